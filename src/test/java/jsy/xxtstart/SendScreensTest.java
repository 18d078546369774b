/*
 * Opens each send screen from Main's header buttons and checks that the message reached the server
 * by reading it back through the app's list calls. Recipients are chosen in FastContactSearch: the
 * sender's user-list row starts it for a result, picker() builds it from that intent, tap() checks
 * rows by name, and done() clicks OK and hands the picker's result back to the sender. The fields
 * asked and code keep the last picker request so tests can assert what the sender asked for. Every
 * test starts logged in as admin with Main already loaded.
 */
package jsy.xxtstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import jsy.xxtstart.bean.ClsLetter;
import jsy.xxtstart.bean.Sendid;
import jsy.xxtstart.bean.Xxtsms;
import jsy.xxtstart.ui.FastContactSearch;
import jsy.xxtstart.ui.LetterFeedBack;
import jsy.xxtstart.ui.Main;
import jsy.xxtstart.ui.SMS_New;
import jsy.xxtstart.ui.SMS_New_Notice;
import jsy.xxtstart.ui.SMS_New_Person;

public class SendScreensTest extends AppTestBase {
	private ActivityController<Main> ctl;
	private Main main;

	@Before
	public void startMain() throws AppException {
		login("admin");
		ctl = Robolectric.buildActivity(Main.class).setup();
		main = ctl.get();
		settle();
	}

	/**
	 * Scans only the data rows, skipping the first and last positions, and matches the ClsLetter
	 * tagged on each row's title by student name.
	 */
	private View letterRow(String stuname) {
		ListView lv = (ListView) main.findViewById(R.id.frame_listview_clslettter);
		for (int p = 1; p < lv.getAdapter().getCount() - 1; p++) {
			View row = lv.getAdapter().getView(p, null, lv);
			if (stuname.equals(((ClsLetter) row.findViewById(R.id.news_listitem_title).getTag()).getStuname()))
				return row;
		}
		throw new AssertionError("no letter of " + stuname);
	}

	/**
	 * Clicks a header button on Main, asserts which screen it started and builds that screen from
	 * the same intent, then settles so its spinners and lists finish loading.
	 */
	private <T extends Activity> T open(int button, Class<T> cls) {
		main.findViewById(button).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, i).setup().get();
		settle();
		return a;
	}

	private static EditText content(Activity a) {
		return (EditText) a.findViewById(R.id.sms_editnew_content);
	}

	/**
	 * A successful send shows the success toast and finishes the screen; this helper asserts both.
	 */
	private static void send(Activity a, String text) {
		content(a).setText(text);
		a.findViewById(R.id.sms_editsend_pub_publish).performClick();
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/**
	 * Returns the first message of the list the app fetches for these arguments, which is the
	 * newest one, as MainTest's row order shows.
	 */
	private Xxtsms newest(int sendType, int id, int catalog) throws AppException {
		return app.getXXTSMSList(sendType, id, 1, true, catalog, "").getSmsList().get(0);
	}

	/** Opens the picker the send screen asked for, taps the named rows and hands back its answer. */
	private FastContactSearch pick(Activity sender, String... names) {
		sender.findViewById(R.id.sms_editnew_userlist_ll).performClick();
		FastContactSearch p = picker(sender);
		for (String n : names)
			tap(p, n);
		return done(sender, p);
	}

	/**
	 * Intent and request code of the last picker the sender started; set by picker() and reused by
	 * done() and the assertions.
	 */
	private Intent asked;
	private int code;

	/**
	 * Must follow the sender's click directly; if nothing was started for a result, r is null and
	 * this throws.
	 */
	private FastContactSearch picker(Activity sender) {
		ShadowActivity.IntentForResult r = shadowOf(sender).getNextStartedActivityForResult();
		asked = r.intent;
		code = r.requestCode;
		FastContactSearch p = Robolectric.buildActivity(FastContactSearch.class, asked).setup().get();
		settle();
		return p;
	}

	/**
	 * The picker's result code and data are delivered to the sender as if the picker had returned.
	 */
	private FastContactSearch done(Activity sender, FastContactSearch p) {
		p.findViewById(R.id.contact_btn_ok).performClick();
		assertTrue(p.isFinishing());
		shadowOf(sender).receiveResult(asked, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		return p;
	}

	private static ListView list(Activity p) {
		return (ListView) p.findViewById(R.id.contact_list);
	}

	/**
	 * Joins the visible row texts and marks checked rows with "+", for example "张三 李四 王五+".
	 */
	private static String rows(FastContactSearch p) {
		StringBuilder b = new StringBuilder();
		ListView l = list(p);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			CheckedTextView v = (CheckedTextView) l.getAdapter().getView(i, null, l);
			b.append(v.getText()).append(v.isChecked() ? "+" : "").append(' ');
		}
		return b.toString().trim();
	}

	/**
	 * Matches the adapter item's getNAME(), not the text shown, and clicks the first matching row.
	 */
	private static void tap(FastContactSearch p, String name) {
		ListView l = list(p);
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (((Sendid) l.getAdapter().getItem(i)).getNAME().equals(name)) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Empty content is refused; text left in an unfinished screen shows up again in a new SMS_New,
	 * but is gone after a successful send. The catalog chosen on Main decides the smscatalog extra
	 * and where the message is stored.
	 */
	@Test
	public void smsNewSendsByCatalogRefusesEmptyAndKeepsDraft() throws AppException {
		SMS_New a = open(R.id.main_head_sms_send, SMS_New.class);
		a.findViewById(R.id.sms_editsend_pub_publish).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		content(a).setText("明天放假");
		a = open(R.id.main_head_sms_send, SMS_New.class);
		assertEquals("明天放假", content(a).getText().toString());
		send(a, "明天放假一天");
		assertEquals("明天放假一天", newest(1, 701, 0).getMsg());
		assertEquals("", content(open(R.id.main_head_sms_send, SMS_New.class)).getText().toString());

		main.findViewById(R.id.frame_btn_sms_grade).performClick();
		settle();
		SMS_New g = open(R.id.main_head_sms_send, SMS_New.class);
		assertEquals(1, g.getIntent().getIntExtra("smscatalog", -1));
		send(g, "年级大会");
		assertEquals("年级大会", newest(1, 7, 1).getMsg());

		main.findViewById(R.id.frame_btn_sms_schsms).performClick();
		settle();
		send(open(R.id.main_head_sms_send, SMS_New.class), "全校运动会");
		assertEquals("全校运动会", newest(1, 1001, 2).getMsg());
	}

	/** The user picks another grade; its class fetch ends, but its reply has not reached the UI thread yet. */
	private static void pickGradeWhileClassesLoad(Activity a, int grade) throws InterruptedException {
		((Spinner) a.findViewById(R.id.sms_editnew_grade)).setSelection(grade);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-"))
				t.join();
	}

	/**
	 * Both screens must keep using the class currently shown: SMS_New still sends to 701, and the
	 * person screen's picker is asked for class 801.
	 */
	@Test
	public void classShownIsUsedWhileNewGradeLoads() throws Exception {
		SMS_New a = open(R.id.main_head_sms_send, SMS_New.class);
		pickGradeWhileClassesLoad(a, 1);
		send(a, "七(1)班放学");
		assertEquals("七(1)班放学", newest(1, 701, 0).getMsg());

		SMS_New_Person p = open(R.id.main_head_sms_person, SMS_New_Person.class);
		assertEquals("八(1)班", ((Spinner) p.findViewById(R.id.sms_editsms_class)).getSelectedItem());
		pickGradeWhileClassesLoad(p, 0);
		p.findViewById(R.id.sms_editnew_userlist_ll).performClick();
		assertEquals(801, shadowOf(p).getNextStartedActivityForResult().intent.getIntExtra("IdObj", 0));
	}

	/**
	 * The department spinner defaults to its first of 6 entries; the picker is started with
	 * request code 2 and DataType 1, and the chosen names appear joined by commas.
	 */
	@Test
	public void noticeReachesBothPickedTeachers() throws AppException {
		main.findViewById(R.id.main_footbar_schoolnotice).performClick();
		settle();
		SMS_New_Notice a = open(R.id.main_head_pub_notice, SMS_New_Notice.class);
		Spinner dept = (Spinner) a.findViewById(R.id.sms_editsms_dept);
		assertEquals("所有", dept.getSelectedItem());
		assertEquals(6, dept.getCount());
		pick(a, "李丽", "赵明");
		assertEquals(2, code);
		assertEquals(1, asked.getIntExtra("DataType", 0));
		assertEquals("李丽,赵明", ((TextView) a.findViewById(R.id.sms_editnew_user_list)).getText().toString());
		send(a, "下午三点开会");
		// Logging in as another account changes whose received notices the app reads, so each
		// teacher's list is checked under their own login.
		login("class");
		assertEquals("下午三点开会", app.getXXTSMSListMy(2, -1, 1, true, 4, 102).getSmsList().get(0).getMsg());
		login("none");
		assertEquals("下午三点开会", app.getXXTSMSListMy(2, -1, 1, true, 4, 103).getSmsList().get(0).getMsg());
	}

	/**
	 * Catalog index 1 is stored as catalog 1; the picker gets request code 1 with IdObj 701, and
	 * the sent message lists both students. After sending, the draft is gone.
	 */
	@Test
	public void personSendsScoreToPickedStudentsAndDropsDraft() throws AppException {
		SMS_New_Person a = open(R.id.main_head_sms_person, SMS_New_Person.class);
		((Spinner) a.findViewById(R.id.sms_editnewperson_catalogspinner)).setSelection(1);
		pick(a, "王五", "陈晨");
		assertEquals(1, code);
		assertEquals(701, asked.getIntExtra("IdObj", 0));
		send(a, "期中数学90分");
		Xxtsms s = newest(2, 701, 1);
		assertEquals("期中数学90分", s.getMsg());
		assertEquals("王五,陈晨", s.getStuname());
		assertEquals("", content(open(R.id.main_head_sms_person, SMS_New_Person.class)).getText().toString());
	}

	/**
	 * Filtering with "Z" and then "王" keeps the picks made under each filter, and clearing the key
	 * shows all rows with both still checked.
	 */
	@Test
	public void pickerFiltersAndKeepsEarlierPicks() {
		SMS_New_Person a = open(R.id.main_head_sms_person, SMS_New_Person.class);
		a.findViewById(R.id.sms_editnew_userlist_ll).performClick();
		FastContactSearch p = picker(a);
		assertEquals("张三 李四 王五 赵六 陈晨", rows(p));
		EditText key = (EditText) p.findViewById(R.id.contact_search_key);
		key.setText("Z");
		assertEquals("张三 赵六", rows(p));
		tap(p, "赵六");
		key.setText("王");
		assertEquals("王五", rows(p));
		tap(p, "王五");
		key.setText("");
		assertEquals("张三 李四 王五+ 赵六+ 陈晨", rows(p));
		done(a, p);

		a.findViewById(R.id.sms_editnew_userlist_ll).performClick();
		p = picker(a);
		// The earlier picks come back as idstr in list order (王五 before 赵六), not in the order they
		// were tapped, and the rows start checked; tapping a checked row unchecks it.
		assertEquals("70103,70104", asked.getStringExtra("idstr"));
		assertEquals("张三 李四 王五+ 赵六+ 陈晨", rows(p));
		tap(p, "王五");
		tap(p, "张三");
		done(a, p);
		assertEquals("张三,赵六", ((TextView) a.findViewById(R.id.sms_editnew_user_list)).getText().toString());
	}

	/**
	 * The reply button on 李四's letter starts LetterFeedBack with that letter's student id, name
	 * and class.
	 */
	@Test
	public void letterReplyMarksLetterReplied() throws AppException {
		main.findViewById(R.id.main_footbar_schmail).performClick();
		settle();
		View row = letterRow("李四");
		row.findViewById(R.id.news_listitem_btn_reply).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals("70102", i.getStringExtra("stuid"));
		assertEquals("李四", i.getStringExtra("stuname"));
		assertEquals(701, i.getIntExtra("classid", 0));
		LetterFeedBack f = Robolectric.buildActivity(LetterFeedBack.class, i).setup().get();
		((EditText) f.findViewById(R.id.feedback_content)).setText("已准假");
		f.findViewById(R.id.feedback_send).performClick();
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(f.isFinishing());
		// pause/resume makes Main reload the letters, so the row now shows the reply count and
		// hides the reply button, and its tag carries the reply text and the replying user.
		ctl.pause().resume();
		settle();
		row = letterRow("李四");
		assertEquals(View.VISIBLE, row.findViewById(R.id.news_listitem_commentCount).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.news_listitem_btn_reply).getVisibility());
		ClsLetter l = (ClsLetter) row.findViewById(R.id.news_listitem_title).getTag();
		assertEquals("已准假", l.getRepmsg());
		assertEquals("王建国", l.getRepusername());
	}
}
