/*
 * Carries the newest version the server reports on top of the result status; UpdateManager offers
 * it only when versionCode is above the installed versionCode, and opens downloadUrl when the user
 * accepts.
 */
package jsy.xxtstart.bean;

/**
 * 服务器上的最新版本信息
 */
public class Update extends ResultBase {
	private static final long serialVersionUID = 1L;
	private int versionCode;
	private String versionName;
	private String updateLog;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateLog() {
		return updateLog;
	}

	public void setUpdateLog(String updateLog) {
		this.updateLog = updateLog;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
