/*
 * Mutable bean for a message sent to a set of students, storing the school id, text, due date,
 * urgency value and student array.
 */
package jsy.xxtstart.bean;

public class SendSMSContent {
	 private int schid;
	 private String assigin;
	 private String[] stu;
	 private String msg;
	 private String dueDate;
	 private int isHurry;
	 
	 
	public int getSchid() {
		return schid;
	}
	public void setSchid(int schid) {
		this.schid = schid;
	}
	
	
	public String[] getStu() {
		return stu;
	}
	/**
	 * Stores the caller's array itself, so later changes to that array show up through getStu.
	 */
	public void setStu(String[] stu) {
		this.stu = stu;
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
}
