/*
 * Mutable bean holding nine string fields of a login, each with a plain getter and setter. Nothing
 * is validated or converted, and every field stays null until its setter is called.
 */
package jsy.xxtstart.bean;

public class LoginInfo {
	private String login;
	private String role;
	private String schId;
	private String uid;
	private String roleStr;
	private String mcls;
	private String uname;
	private String faceurl;
	private String accountname;
	
	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getSchId() {
		return schId;
	}

	public void setSchId(String schId) {
		this.schId = schId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRoleStr() {
		return roleStr;
	}

	public void setRoleStr(String roleStr) {
		this.roleStr = roleStr;
	}

	public String getMcls() {
		return mcls;
	}

	public void setMcls(String mcls) {
		this.mcls = mcls;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getAccountname() {
		return accountname;
	}

	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

}
