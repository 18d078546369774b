/*
 * Plain data holder for a parent's letter about one student (stuid, stuname, msg, sendtime) and
 * the teacher's reply (repmsg, repusername, replytime). Every field is text except isreply, so ids
 * and times keep the form they were given and nothing here parses or checks them.
 */
package jsy.xxtstart.bean;

/**
 * 一封家长的班级信件及其回复
 */
public class ClsLetter extends Base {
	private static final long serialVersionUID = 1L;
	private String genid;
	private String id;
	/**
	 * Reply flag kept as an int; its values are not checked here.
	 */
	private int isreply;
	private String msg;
	private String replytime;
	private String repmsg;
	private String repusername;
	private String stuid;
	private String stuname;
	/**
	 * Send time as text; StringUtils only formats times written as yyyy-MM-dd HH:mm:ss.
	 */
	private String sendtime;

	public String getGenid() {
		return genid;
	}

	public void setGenid(String genid) {
		this.genid = genid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsreply() {
		return isreply;
	}

	public void setIsreply(int isreply) {
		this.isreply = isreply;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public String getRepmsg() {
		return repmsg;
	}

	public void setRepmsg(String repmsg) {
		this.repmsg = repmsg;
	}

	public String getRepusername() {
		return repusername;
	}

	public void setRepusername(String repusername) {
		this.repusername = repusername;
	}

	public String getStuid() {
		return stuid;
	}

	public void setStuid(String stuid) {
		this.stuid = stuid;
	}

	public String getStuname() {
		return stuname;
	}

	public void setStuname(String stuname) {
		this.stuname = stuname;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
}
