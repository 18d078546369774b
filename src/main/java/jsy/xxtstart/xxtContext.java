/*
 * Process-wide state and server access. Login state lives in loginInfo, with a blank LoginInfo
 * meaning logged out; grades, classes and their selected indexes are cached here for the screens
 * and cleared on logout. Every server call goes through post, which sends a form-encoded POST with
 * the uid and turns failures into AppException, then through result and a list parser into a bean.
 * Settings, drafts and the server address are strings in the default shared preferences. Network
 * methods block, so callers run them on worker threads.
 */
package jsy.xxtstart;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jsy.xxtstart.bean.ListClsLetter;
import jsy.xxtstart.bean.ListSendid;
import jsy.xxtstart.bean.LoginInfo;
import jsy.xxtstart.bean.ResultBase;
import jsy.xxtstart.bean.SMSGroup;
import jsy.xxtstart.bean.Sendid;
import jsy.xxtstart.bean.Update;
import jsy.xxtstart.bean.XxtResult;
import jsy.xxtstart.bean.Xxtsmslist;
import jsy.xxtstart.common.JSONHelper;
import jsy.xxtstart.common.StringUtils;

/**
 * 全局应用程序类：保存登录信息、年级班级状态、草稿和设置，并负责与学校短信服务器通讯
 */
public class xxtContext extends Application {
	/** 服务器地址的设置项 */
	public static final String PROP_SERVER_URL = "server_url";
	/**
	 * Used when no server_url preference is set; action names are appended directly, so any stored
	 * address must end with a slash.
	 */
	public static final String DEFAULT_SERVER_URL = "http://localhost:8080/xxt/";
	/** 设置项：左右滑动切换页面、提示声音、启动时检查更新 */
	public static final String PROP_SCROLL = "perf_scroll";
	public static final String PROP_VOICE = "perf_voice";
	public static final String PROP_CHECKUP = "perf_checkup";

	/**
	 * Never null; logout swaps in a fresh blank one instead of clearing fields.
	 */
	private LoginInfo loginInfo = emptyLoginInfo();
	private int curgradeindex = -1;
	private int curclassindex = -1;
	private List<Sendid> gradeinfolist;
	private List<Sendid> classinfolist;

	private static LoginInfo emptyLoginInfo() {
		LoginInfo info = new LoginInfo();
		// The blank info gets only a role string; its uid stays null, which isLogin reads as
		// logged out.
		info.setRoleStr("0000");
		return info;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public boolean isLogin() {
		// A successful login reply without uid still sets uid to an empty string through
		// optString, which counts as logged in.
		return loginInfo.getUid() != null;
	}

	public int getLoginUid() {
		// A missing or non-numeric uid gives 0.
		return StringUtils.toInt(loginInfo.getUid());
	}

	/**
	 * 登录：成功时保存服务器返回的登录信息
	 */
	public XxtResult login(String account, String password) throws AppException {
		JSONObject json = post("login", "account", account, "password", password);
		XxtResult res = result(json, new XxtResult());
		// Session details are replaced only on success; a refusal keeps the previous login.
		if (res.OK()) {
			LoginInfo info = new LoginInfo();
			info.setLogin(account);
			info.setUid(json.optString("uid"));
			info.setUname(json.optString("uname"));
			info.setAccountname(json.optString("accountname"));
			info.setSchId(json.optString("schId"));
			info.setRoleStr(json.optString("roleStr"));
			info.setRole(json.optString("role"));
			info.setMcls(json.optString("mcls"));
			info.setFaceurl(json.optString("faceurl"));
			loginInfo = info;
		}
		return res;
	}

	/**
	 * 注销：清除登录信息及年级、班级状态
	 */
	public void logout() {
		loginInfo = emptyLoginInfo();
		gradeinfolist = null;
		classinfolist = null;
		curgradeindex = -1;
		curclassindex = -1;
	}

	public int getCurgradeindex() {
		return curgradeindex;
	}

	public void setCurgradeindex(int curgradeindex) {
		// Changing the grade drops the class choice, as class indexes belong to the previous
		// grade's list; setting the same grade keeps it.
		if (this.curgradeindex != curgradeindex)
			curclassindex = -1;
		this.curgradeindex = curgradeindex;
	}

	public int getCurclassindex() {
		return curclassindex;
	}

	public void setCurclassindex(int curclassindex) {
		this.curclassindex = curclassindex;
	}

	public List<Sendid> getGradeinfolist() {
		return gradeinfolist;
	}

	public void setGradeinfolist(List<Sendid> gradeinfolist) {
		this.gradeinfolist = gradeinfolist;
	}

	public List<Sendid> getClassinfolist() {
		return classinfolist;
	}

	public void setClassinfolist(List<Sendid> classinfolist) {
		this.classinfolist = classinfolist;
	}

	public ListSendid getGradeList() throws AppException {
		return sendids(post("grades"));
	}

	public ListSendid getClassList(int gradeId) throws AppException {
		return sendids(post("classes", "gradeId", gradeId));
	}

	public ListSendid getDeptList(int schid) throws AppException {
		return sendids(post("depts", "schid", schid));
	}

	/**
	 * 通讯录：dataType 为 ListSendid.DATATYPE_TEACHER 时取部门 idObj 的老师（0 为全部），
	 * 为 ListSendid.DATATYPE_STUDENT 时取班级 idObj 的学生
	 */
	public ListSendid getContactList(int dataType, int idObj) throws AppException {
		return sendids(post("contacts", "type", dataType, "id", idObj));
	}

	public Xxtsmslist getXXTSMSList(int sendType, int idobj, int pageIndex, boolean isRefresh,
			int catalog, String sender) throws AppException {
		// sender goes through String.valueOf, so a null sender reaches the server as the text
		// null.
		return smslist(post("smslist", "sendType", sendType, "idobj", idobj, "page", pageIndex,
				"refresh", isRefresh, "catalog", catalog, "sender", sender));
	}

	public Xxtsmslist getXXTSMSListMy(int sendType, int idobj, int pageIndex, boolean isRefresh,
			int catalog, int destID) throws AppException {
		// Same smslist action as getXXTSMSList, with destID in place of sender.
		return smslist(post("smslist", "sendType", sendType, "idobj", idobj, "page", pageIndex,
				"refresh", isRefresh, "catalog", catalog, "destID", destID));
	}

	public ListClsLetter getClsLetters(int classid, int pageIndex, boolean isRefresh) throws AppException {
		JSONObject json = post("letters", "classid", classid, "page", pageIndex, "refresh", isRefresh);
		ListClsLetter list = result(json, new ListClsLetter());
		try {
			list.getDataFromJson(items(json));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return list;
	}

	public XxtResult SaveNewSMS(xxtContext appContext, SMSGroup smsGroup) throws AppException {
		// Posts through the given appContext, so the uid comes from that instance's login; the
		// whole group travels as one JSON text in the sms field.
		return result(appContext.post("sendsms", "sms", JSONHelper.toJSON(smsGroup)), new XxtResult());
	}

	/**
	 * 服务器上的最新版本
	 */
	public Update getUpdateInfo() throws AppException {
		JSONObject json = post("version");
		Update update = result(json, new Update());
		// Missing fields read as 0 or an empty string, so a reply without versionCode never offers
		// an update.
		update.setVersionCode(json.optInt("versionCode"));
		update.setVersionName(json.optString("versionName"));
		update.setUpdateLog(json.optString("updateLog"));
		update.setDownloadUrl(json.optString("downloadUrl"));
		return update;
	}

	private ListSendid sendids(JSONObject json) throws AppException {
		ListSendid list = result(json, new ListSendid());
		try {
			// Items are parsed even after a refusal; a missing list gives an empty array.
			list.getSendIDFromJson(items(json));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return list;
	}

	private Xxtsmslist smslist(JSONObject json) throws AppException {
		Xxtsmslist list = result(json, new Xxtsmslist());
		try {
			list.getDataFromJson(items(json));
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return list;
	}

	private static JSONArray items(JSONObject json) {
		JSONArray array = json.optJSONArray("list");
		// A missing or non-array list becomes an empty array, so parsers need no null check.
		return array == null ? new JSONArray() : array;
	}

	private static <T extends ResultBase> T result(JSONObject json, T bean) {
		// A reply without ResultCode reads as -1, which is neither success nor not logged in.
		bean.setResultCode(json.optInt("ResultCode", -1));
		bean.setResultDesc(json.optString("ResultDesc"));
		return bean;
	}

	/**
	 * 以表单方式 POST 到服务器的 action，带上登录用户的 uid，返回服务器的 JSON 对象
	 */
	private JSONObject post(String action, Object... params) throws AppException {
		// The body starts with uid, empty when logged out, then name=value pairs from params:
		// post("classes", "gradeId", 3) with uid 42 sends uid=42&gradeId=3. An odd trailing param
		// is ignored, and only values are URL-encoded.
		StringBuilder body = new StringBuilder("uid=");
		HttpURLConnection conn = null;
		try {
			body.append(URLEncoder.encode(isLogin() ? loginInfo.getUid() : "", "UTF-8"));
			for (int i = 0; i + 1 < params.length; i += 2)
				body.append('&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			conn = (HttpURLConnection) new URL(getServerUrl() + action).openConnection();
			// Connecting may wait 10 s and each read 20 s; a timeout is an IOException and becomes
			// a network error.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			// Any status other than 200 becomes an HTTP error carrying that code.
			if (status != HttpURLConnection.HTTP_OK)
				throw AppException.http(status);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Collects all bytes before decoding, so UTF-8 characters split across reads still
			// decode correctly.
			for (int n; (n = in.read(buf)) > 0;)
				text.write(buf, 0, n);
			in.close();
			// The reply must be a JSON object; an array or plain text becomes a JSON error.
			return new JSONObject(text.toString("UTF-8"));
		} catch (IOException e) {
			throw AppException.network(e);
		} catch (JSONException e) {
			throw AppException.json(e);
		} finally {
			// disconnect runs on every path, including thrown errors.
			if (conn != null)
				conn.disconnect();
		}
	}

	public String getServerUrl() {
		return getProperty(PROP_SERVER_URL, DEFAULT_SERVER_URL);
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives false; a network still connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** 是否左右滑动切换页面 */
	public boolean isScroll() {
		// All three switches default to on until the settings screen stores a value.
		return preferences().getBoolean(PROP_SCROLL, true);
	}

	/** 是否开启提示声音 */
	public boolean isAppSound() {
		return preferences().getBoolean(PROP_VOICE, true);
	}

	/** 是否启动时检查更新 */
	public boolean isCheckUp() {
		return preferences().getBoolean(PROP_CHECKUP, true);
	}

	private SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getProperty(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public void setProperty(String key, String value) {
		// apply writes asynchronously and reports no failure.
		preferences().edit().putString(key, value).apply();
	}

	public void removeProperty(String... keys) {
		SharedPreferences.Editor editor = preferences().edit();
		// Removing keys that are absent has no effect.
		for (String key : keys)
			editor.remove(key);
		editor.apply();
	}
}
