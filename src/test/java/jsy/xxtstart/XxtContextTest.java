package jsy.xxtstart;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

import jsy.xxtstart.bean.ListClsLetter;
import jsy.xxtstart.bean.ListSendid;
import jsy.xxtstart.bean.SMSGroup;
import jsy.xxtstart.bean.Xxtsmslist;
import jsy.xxtstart.common.GradeClassHelper;
import jsy.xxtstart.common.StringUtils;

public class XxtContextTest extends AppTestBase {
	/**
	 * Replies collect in arrival order across every lookup in one test, so a reply is found by its
	 * position: get(2) is read after the third lookup.
	 */
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// The copy is needed because the looper recycles the original Message once
			// handleMessage returns. Keeping msg itself could later show reset what and obj
			// fields.
			replies.add(Message.obtain(msg));
		}
	};

	/**
	 * Builds a message group for school 1001, grade "7" and assigner "admin". Only the send type,
	 * message type, class id, recipient id list (comma-terminated, as in "70101,") and text vary
	 * between calls.
	 */
	private static SMSGroup sms(int sendType, int msgType, int classid, String idlist, String text) {
		SMSGroup g = new SMSGroup();
		g.setSendType(sendType);
		g.setMsgType(msgType);
		g.setClassid(classid);
		g.setSchid(1001);
		g.setGradeId("7");
		g.setIdlist(idlist);
		g.setAssigin("admin");
		g.setMsg(text);
		return g;
	}

	/**
	 * Asserts result code 0 before reading entry 0. A failed call then fails on its code rather
	 * than on an index error from an empty list.
	 */
	private static String first(Xxtsmslist list) {
		assertEquals(0, list.getResultCode());
		return list.getSmsList().get(0).getMsg();
	}

	@Test
	public void loginThenGradeClassAndDepartmentLists() throws Exception {
		// A wrong password gives result code 2 and leaves the app logged out. The admin login that
		// follows yields uid 101 and role string "1111".
		assertEquals(2, app.login("admin", "wrong").getResultCode());
		assertFalse(app.isLogin());
		login("admin");
		assertEquals(101, app.getLoginUid());
		assertEquals("1111", app.getLoginInfo().getRoleStr());

		GradeClassHelper.InitGradeInfo(handler, app);
		settle();
		assertEquals(0, replies.get(0).what);
		assertEquals("七年级", app.getGradeinfolist().get(app.getCurgradeindex()).getNAME());
		GradeClassHelper.initClassInfo(handler, app);
		settle();
		assertEquals(0, app.getCurclassindex());
		assertEquals(701, app.getClassinfolist().get(0).getID());
		assertEquals(2, app.getClassinfolist().size());
		GradeClassHelper.initDeptInfo(handler, app);
		settle();
		// The department list arrives as the obj of the reply. Its texts keep the server's order,
		// and the third entry has level 1.
		ListSendid depts = (ListSendid) replies.get(2).obj;
		assertEquals("[校长室, 教务处, 语文组, 数学组, 政教处]", depts.getTexts().toString());
		assertEquals(1, depts.getIDList().get(2).getLevel());
	}

	@Test
	public void sendsAreListedWhereTheyBelong() throws Exception {
		login("admin");
		// A class message (send type 1) for class 701 heads page 1 of class 701. Class 702 gets an
		// empty page, which shows as a page size of 0.
		assertTrue(app.SaveNewSMS(app, sms(1, Xxtsmslist.SMS_GROUPMSGTYPE_CLASSSMS, 701, "", "班会")).OK());
		assertEquals("班会", first(app.getXXTSMSList(1, 701, 1, false, 0, "")));
		assertEquals(0, app.getXXTSMSList(1, 702, 1, false, 0, "").getPageSize());

		// A score message to student 70101 comes first when the fifth argument is 1 or -1. With 0
		// it does not head the list.
		app.SaveNewSMS(app, sms(2, Xxtsmslist.SMS_SINGLESMSTYPE_SCORE, 701, "70101,", "成绩单"));
		assertEquals("成绩单", first(app.getXXTSMSList(2, 701, 1, false, 1, "")));
		assertEquals("成绩单", first(app.getXXTSMSList(2, 701, 1, false, -1, "")));
		assertNotEquals("成绩单", first(app.getXXTSMSList(2, 701, 1, false, 0, "")));

		// A school notice sent to users 102 and 103 is listed with filter 3 for sender "admin".
		// After logging in as "class", the per-uid list with filter 4 shows it, while filter 3 for
		// sender "class" finds nothing.
		app.SaveNewSMS(app, sms(2, Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS, 0, "102,103,", "开会"));
		assertEquals("开会", first(app.getXXTSMSList(2, -1, 1, false, 3, "admin")));
		login("class");
		assertEquals("开会", first(app.getXXTSMSListMy(2, -1, 1, false, 4, app.getLoginUid())));
		assertEquals(0, app.getXXTSMSList(2, -1, 1, false, 3, "class").getPageSize());
	}

	@Test
	public void pagesHoldTwentyNewestFirst() throws Exception {
		login("admin");
		// Class 701 holds 25 messages, giving pages of 20 and 5. Newest first means page 1 opens
		// with id 25 and page 2 with id 5.
		Xxtsmslist page1 = app.getXXTSMSList(1, 701, 1, false, 0, "");
		Xxtsmslist page2 = app.getXXTSMSList(1, 701, 2, true, 0, "");
		assertEquals(20, page1.getPageSize());
		assertEquals(5, page2.getPageSize());
		assertEquals(25, page1.getSmsList().get(0).getId());
		assertEquals(5, page2.getSmsList().get(0).getId());
		// The class letter page holds 4 letters, and the newest, id "4", comes first.
		ListClsLetter letters = app.getClsLetters(701, 1, false);
		assertEquals(4, letters.getPageSize());
		assertEquals("4", letters.getList().get(0).getId());
	}

	@Test
	public void callsWithoutLoginAnswerCodeOne() throws Exception {
		// Every call made before login answers with code 1 and a login prompt in place of data.
		// The list comes back empty, saving is refused too, and the role string reads "0000" in
		// place of admin's "1111".
		ListSendid grades = app.getGradeList();
		assertEquals(1, grades.getResultCode());
		assertEquals("请先登录", grades.getResultDesc());
		assertTrue(grades.getIDList().isEmpty());
		assertEquals(1, app.SaveNewSMS(app, sms(1, 0, 701, "", "x")).getResultCode());
		assertEquals("0000", app.getLoginInfo().getRoleStr());
	}

	@Test
	public void failedCallsThrowAppException() throws Exception {
		// Pointing the base URL at a path the server lacks makes it answer 404. That surfaces as
		// TYPE_HTTP_CODE carrying the status code 404.
		app.setProperty(xxtContext.PROP_SERVER_URL, server.url() + "none/");
		try {
			app.getGradeList();
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_HTTP_CODE, e.getType());
			assertEquals(404, e.getCode());
		}
		// The URL is restored before the server stops, so the second failure comes from the
		// refused connection (TYPE_NETWORK) and not from another 404.
		app.setProperty(xxtContext.PROP_SERVER_URL, server.url());
		server.stop();
		try {
			app.getGradeList();
			fail();
		} catch (AppException e) {
			assertEquals(AppException.TYPE_NETWORK, e.getType());
		}
	}

	@Test
	public void beansKeepWhatParsedBeforeAMissingKey() throws Exception {
		ListClsLetter letters = new ListClsLetter();
		// The first item has every key, but the second has only "id". Parsing therefore throws on
		// the second item, yet the count still matches the array length of 2, while the page size
		// counts only the one item parsed before the throw.
		JSONArray items = new JSONArray("[{\"genid\":\"1\",\"id\":\"1\",\"isreply\":0,\"msg\":\"m\",\"replytime\":\"\","
				+ "\"repmsg\":\"\",\"repusername\":\"\",\"stuid\":\"7\",\"stuname\":\"s\",\"sendtime\":\"\"},{\"id\":\"2\"}]");
		try {
			letters.getDataFromJson(items);
			fail();
		} catch (JSONException e) {
			assertEquals(2, letters.getCount());
			assertEquals(1, letters.getPageSize());
		}
	}

	@Test
	public void timesAndNumbersReadAsTheListsShowThem() {
		// The pattern matches the timestamp form that friendly_time and isToday read.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// A time of now reads as "just now", one full day back as "yesterday" and three days back
		// as "3 days ago". An old date shows as its date part only, and isToday holds only for the
		// current day.
		assertEquals("刚刚", StringUtils.friendly_time(f.format(new Date(now))));
		assertEquals("2020-01-02", StringUtils.friendly_time("2020-01-02 08:00:00"));
		assertEquals("3天前", StringUtils.friendly_time(f.format(new Date(now - 3 * 86400000L))));
		assertEquals("昨天", StringUtils.friendly_time(f.format(new Date(now - 86400000L))));
		assertTrue(StringUtils.isToday(f.format(new Date(now))));
		assertFalse(StringUtils.isToday("2020-01-02 08:00:00"));
		// toInt takes any object and gives 0 for text that is not a number. isEmpty counts a
		// string of only whitespace as empty.
		assertEquals(3, StringUtils.toInt(3));
		assertEquals(0, StringUtils.toInt("abc"));
		assertTrue(StringUtils.isEmpty(" "));
	}
}
