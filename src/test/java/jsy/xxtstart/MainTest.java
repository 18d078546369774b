/*
 * Exercises Main's list pages, footer and catalog buttons, spinners, paging, row dialogs, swiping,
 * header permission checks and new intents against the seeded server data. start optionally logs
 * in before Main is built so the first load sees the session, and send posts messages through the
 * app's own API so later refreshes have something new. The list helpers read rows straight from
 * each ListView adapter, where the first and last positions are not data rows, so count subtracts
 * 2 and data rows start at position 1.
 */
package jsy.xxtstart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import net.oschina.app.widget.ScrollLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jsy.xxtstart.bean.SMSGroup;
import jsy.xxtstart.ui.LoginDialog;
import jsy.xxtstart.ui.Main;
import jsy.xxtstart.ui.SMS_New;
import jsy.xxtstart.ui.SMS_New_Person;

public class MainTest extends AppTestBase {
	/**
	 * Kept so tests can pause and resume Main or deliver new intents to it.
	 */
	private ActivityController<Main> ctl;
	private Main main;

	private void start(String account) throws Exception {
		if (account != null)
			login(account);
		ctl = Robolectric.buildActivity(Main.class).setup();
		main = ctl.get();
		settle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		settle();
	}

	private ListView lv(int id) {
		return (ListView) main.findViewById(id);
	}

	/**
	 * For example, 20 messages give an adapter count of 22 and a result of 20.
	 */
	private int count(int list) {
		return lv(list).getAdapter().getCount() - 2;
	}

	private String row(int list, int pos) {
		ListView lv = lv(list);
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(R.id.news_listitem_title)).getText().toString();
	}

	/**
	 * Clicks the row with id 0 and returns the message of the dialog that the click opened; it
	 * throws if no dialog was shown.
	 */
	private String tap(int list, int pos) {
		ListView lv = lv(list);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Posts through the app and asserts success; as used below, (1, 0, 701, "", text) adds a
	 * message to class 701's list and (2, 3, 0, "101,", text) shows up under received school
	 * notices.
	 */
	private void send(int sendType, int msgType, int classid, String ids, String msg) throws Exception {
		SMSGroup g = new SMSGroup();
		g.setSendType(sendType);
		g.setMsgType(msgType);
		g.setClassid(classid);
		g.setIdlist(ids);
		g.setMsg(msg);
		assertTrue(app.SaveNewSMS(app, g).OK());
	}

	/**
	 * A fast drag from x=300 to x=20 starting at the current uptime, then settle for any page load
	 * the switch triggers.
	 */
	private void swipe() {
		long t = SystemClock.uptimeMillis();
		pages().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pages().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 150, 100, 0));
		pages().dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 20, 100, 0));
		settle();
	}

	private ScrollLayout pages() {
		return (ScrollLayout) main.findViewById(R.id.main_scrolllayout);
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.main_head_title)).getText().toString();
	}

	/**
	 * Logged out, Main shows a toast, starts LoginDialog and leaves the message list empty.
	 */
	@Test
	public void startLoggedOutShowsServerWordAndOpensLogin() throws Exception {
		start(null);
		assertTrue(ShadowToast.showedToast("请先登录"));
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginDialog.class.getName(), login.getComponent().getClassName());
		assertEquals(0, count(R.id.frame_listview_smssend));
	}

	/**
	 * Both spinners default to their first entry, and the newest message is on row 1; class 701
	 * holds 25 messages, so the first page shows numbers 25 down to 6.
	 */
	@Test
	public void startLoggedInLoadsGradesClassesAndFirstPage() throws Exception {
		start("admin");
		Spinner grade = (Spinner) main.findViewById(R.id.sms_list_grade_spinner);
		Spinner cls = (Spinner) main.findViewById(R.id.sms_list_class_spinner);
		assertEquals(2, grade.getCount());
		assertEquals("七年级", grade.getSelectedItem());
		assertEquals(2, cls.getCount());
		assertEquals("七(1)班", cls.getSelectedItem());
		assertEquals(0, pages().getCurScreen());
		assertEquals(20, count(R.id.frame_listview_smssend));
		assertTrue(row(R.id.frame_listview_smssend, 1).startsWith("七(1)班通知第25条"));
	}

	/**
	 * The message is sent before Main starts, so the first load already includes it; each catalog
	 * button reloads the same list with its own filter.
	 */
	@Test
	public void catalogButtonsLoadTheirLists() throws Exception {
		login("admin");
		send(2, 3, 0, "101,", "王校长请查收");
		start(null);
		int sms = R.id.frame_listview_smssend, notice = R.id.frame_listview_schnotic, person = R.id.frame_listview_smssend_person;
		click(R.id.frame_btn_sms_grade);
		assertEquals(3, count(sms));
		assertEquals("七年级家长会定于周六上午九点。", row(sms, 1));
		click(R.id.frame_btn_sms_schsms);
		assertEquals(2, count(sms));
		assertEquals("清明节放假三天，请注意安全。", row(sms, 1));
		click(R.id.frame_btn_smssend_lastest);
		assertEquals(20, count(sms));
		click(R.id.main_footbar_schoolnotice);
		assertEquals(2, count(notice));
		assertEquals("请李丽老师周三下午到校长室开会。", row(notice, 2));
		click(R.id.frame_btn_schoolnotice_reveive);
		assertEquals(1, count(notice));
		assertEquals("王校长请查收", row(notice, 1));
		click(R.id.main_footbar_personsms);
		assertEquals(2, count(person));
		click(R.id.frame_btn_sms_person_score);
		assertEquals("王五期中数学成绩：92分。", row(person, 1));
		click(R.id.frame_btn_sms_person_info);
		assertEquals("张三、李四本周表现良好。", row(person, 1));
		click(R.id.frame_btn_sms_person_behavoir);
		assertEquals(0, count(person));
		click(R.id.frame_btn_smssend_person_all);
		assertEquals(2, count(person));
	}

	/**
	 * The refresh toast counts only the one message added after the first load; a second click on
	 * the letters footer finds nothing new.
	 */
	@Test
	public void refreshToastCountsOnlyNewItems() throws Exception {
		start("admin");
		send(1, 0, 701, "", "新的班级通知");
		click(R.id.main_footbar_news);
		assertEquals("1条新信息", ShadowToast.getTextOfLatestToast());
		assertEquals("新的班级通知", row(R.id.frame_listview_smssend, 1));
		click(R.id.main_footbar_schmail);
		assertEquals(4, count(R.id.frame_listview_clslettter));
		click(R.id.main_footbar_schmail);
		assertEquals(main.getString(R.string.new_data_toast_none), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The class account starts with an empty notice page; clicking the same footer again refreshes
	 * it and reports one new item.
	 */
	@Test
	public void footerOfEmptyPageRefreshesOnce() throws Exception {
		start("class");
		click(R.id.main_footbar_schoolnotice);
		assertEquals(0, count(R.id.frame_listview_schnotic));
		send(2, 3, 0, "101,", "请交本周教案");
		click(R.id.main_footbar_schoolnotice);
		assertEquals("1条新信息", ShadowToast.getTextOfLatestToast());
		assertEquals("请交本周教案", row(R.id.frame_listview_schnotic, 1));
	}

	/**
	 * The class spinner is moved away from its first entry first, to show that choosing a new
	 * grade resets it to that grade's first class.
	 */
	@Test
	public void newGradeStartsOnItsFirstClass() throws Exception {
		login("admin");
		send(1, 0, 801, "", "八(1)班下周春游");
		start(null);
		Spinner grade = (Spinner) main.findViewById(R.id.sms_list_grade_spinner);
		Spinner cls = (Spinner) main.findViewById(R.id.sms_list_class_spinner);
		cls.setSelection(1);
		settle();
		grade.setSelection(1);
		settle();
		assertEquals("八(1)班", cls.getSelectedItem());
		assertEquals(1, count(R.id.frame_listview_smssend));
		assertEquals("八(1)班下周春游", row(R.id.frame_listview_smssend, 1));
	}

	/**
	 * Selecting the footer row and then reporting an idle scroll loads the next page: 20 rows
	 * become 25, and because that page brought only 5 more, the footer shows the load_full text.
	 */
	@Test
	public void loadMoreAtTwenty() throws Exception {
		start("admin");
		ListView lv = lv(R.id.frame_listview_smssend);
		lv.setSelection(lv.getAdapter().getCount() - 1);
		settle();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(25, count(R.id.frame_listview_smssend));
		assertEquals("七(1)班通知第1条：请家长督促孩子按时完成作业。", row(R.id.frame_listview_smssend, 25));
		assertEquals(main.getString(R.string.load_full), ((TextView) lv.getAdapter().getView(26, null, lv).findViewById(R.id.listview_foot_more)).getText().toString());
	}

	/**
	 * An unreplied letter ends with the not-replied line; the replied one is matched with a
	 * pattern because its reply time varies.
	 */
	@Test
	public void tappedRowShowsItsDialog() throws Exception {
		start("admin");
		assertEquals("七(1)班通知第25条：请家长督促孩子按时完成作业。", tap(R.id.frame_listview_smssend, 1));
		click(R.id.main_footbar_schmail);
		assertEquals("请问下周家长会几点开始？\n未回复", tap(R.id.frame_listview_clslettter, 1));
		assertTrue(tap(R.id.frame_listview_clslettter, 2).matches("王五的数学成绩最近有些下滑。\n王建国于.*回复：已安排课后辅导。"));
		click(R.id.main_footbar_personsms);
		assertEquals("王五期中数学成绩：92分。\n\n发给：王五", tap(R.id.frame_listview_smssend_person, 1));
	}

	/**
	 * The footer moves to screen 1 and swaps the header buttons; a swipe then moves on to screen
	 * 2.
	 */
	@Test
	public void footerAndSwipeSwitchPages() throws Exception {
		start("admin");
		click(R.id.main_footbar_schoolnotice);
		assertEquals(1, pages().getCurScreen());
		assertEquals("学校通知", title());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_head_pub_notice).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_head_sms_send).getVisibility());
		assertEquals(1, count(R.id.frame_listview_schnotic));
		swipe();
		assertEquals("班级信件", title());
		// commit writes synchronously, and pause/resume makes Main read the scroll setting again,
		// so the next swipe leaves the screen at 2.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(xxtContext.PROP_SCROLL, false).commit();
		ctl.pause().resume();
		swipe();
		assertEquals(2, pages().getCurScreen());
		click(R.id.main_footbar_news);
		assertEquals(0, pages().getCurScreen());
		assertEquals("消息列表", title());
	}

	/**
	 * The class account may send class messages (catalog 0) and personal messages, but gets
	 * refusal toasts for the grade catalog and for school notices, and no activity is started.
	 */
	@Test
	public void headerButtonsFollowRoleCharacters() throws Exception {
		start("class");
		click(R.id.main_head_sms_send);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(SMS_New.class.getName(), send.getComponent().getClassName());
		assertEquals(0, send.getIntExtra("smscatalog", -1));
		click(R.id.frame_btn_sms_grade);
		click(R.id.main_head_sms_send);
		assertEquals("你没有发送年级信息的权限！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		click(R.id.main_footbar_schoolnotice);
		click(R.id.main_head_pub_notice);
		assertEquals("你没有发送学校通知的权限！", ShadowToast.getTextOfLatestToast());
		click(R.id.main_footbar_personsms);
		click(R.id.main_head_sms_person);
		assertEquals(SMS_New_Person.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The LoginDialog intent from the logged-out start is discarded; LOGIN=true then reloads the
	 * lists, and NOTICE=true switches to screen 3 with its list loaded.
	 */
	@Test
	public void loginAndNoticeIntents() throws Exception {
		start(null);
		shadowOf(app).getNextStartedActivity();
		login("admin");
		ctl.newIntent(new Intent(app, Main.class).putExtra("LOGIN", true));
		settle();
		assertEquals(20, count(R.id.frame_listview_smssend));
		ctl.newIntent(new Intent(app, Main.class).putExtra("NOTICE", true));
		settle();
		assertEquals(3, pages().getCurScreen());
		assertEquals("个性化信息", title());
		assertEquals(2, count(R.id.frame_listview_smssend_person));
	}
}
