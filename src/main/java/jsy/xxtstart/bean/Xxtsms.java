/*
 * Plain holder for one message row. The list adapter shows msg, sender and stuname, and turns
 * sendtime, a yyyy-MM-dd HH:mm:ss string, into a relative time and a today flag; id and msgtype
 * are carried but not read there.
 */
package jsy.xxtstart.bean;

/**
 * 一条短信
 */
public class Xxtsms extends Base {
	private static final long serialVersionUID = 1L;
	private int id;
	private String msg;
	private String sender;
	private String sendtime;
	private String msgtype;
	private String stuname;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getStuname() {
		return stuname;
	}

	public void setStuname(String stuname) {
		this.stuname = stuname;
	}
}
