/*
 * Mutable bean describing one group message: school and class ids, recipient ids and names each
 * held as a single string, the message text, grade id, due date, and int values for urgency,
 * message type and send type. It only stores values; the int fields start at 0 and the string
 * fields at null, apart from the two lists.
 */
package jsy.xxtstart.bean;

public class SMSGroup {
    private int schid;
    
    private String assigin;
    private int classid;
    
    /**
     * Both lists start as empty strings, so reading them before any set returns "" rather than
     * null.
     */
    private String idlist = "";
    private String nameList = "";
    private String msg;
    
    private String gradeId;
	 private String dueDate;
	 private int isHurry;
	 private int msgType;
	 private int sendType;
	 
	 public int getSchid() {
		return schid;
	}
	public void setSchid(int schid) {
		this.schid = schid;
	}
	 
	 
	 
	public String getGradeId() {
		return gradeId;
	}
	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public int getIsHurry() {
		return isHurry;
	}
	public void setIsHurry(int isHurry) {
		this.isHurry = isHurry;
	}
	public String getAssigin() {
		return assigin;
	}
	public void setAssigin(String assigin) {
		this.assigin = assigin;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public int getClassid() {
		return classid;
	}
	public void setClassid(int classid) {
		this.classid = classid;
	}
	public String getIdlist() {
		return idlist;
	}
	public void setIdlist(String idlist) {
		this.idlist = idlist;
	}
	public String getNameList() {
		return nameList;
	}
	public void setNameList(String nameList) {
		this.nameList = nameList;
	}
	
	
	
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	
	
	
	public int getSendType() {
		return sendType;
	}
	public void setSendType(int sendType) {
		this.sendType = sendType;
	}
	    
}
