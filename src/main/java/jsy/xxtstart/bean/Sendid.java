/*
 * Plain bean for one selectable entry, filled by ListSendid.getSendIDFromJson from the keys ID,
 * NAME, PID, py1, level and MobileNum. It adds no logic beyond getters and setters, and getTexts
 * in ListSendid reads only its name.
 */
package jsy.xxtstart.bean;

public class Sendid extends Base {

	private static final long serialVersionUID = 2461841047097231016L;
	private int ID;
	private String NAME;
	private String py1;
	private int PID;
	private int level;
	private String MobileNum;

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String name) {
		NAME = name;
	}

	public String getPy1() {
		return py1;
	}

	public void setPy1(String py1) {
		this.py1 = py1;
	}

	public int getPID() {
		return PID;
	}

	public void setPID(int pID) {
		PID = pID;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getMobileNum() {
		return MobileNum;
	}

	public void setMobileNum(String mobileNum) {
		MobileNum = mobileNum;
	}

}
