/*
 * Drives the Main screen through its settings grid, options menu, back key and startup update
 * check, and checks login, logout, dialogs and preference switches against the server that
 * AppTestBase starts. The helpers build Main with Robolectric, click footer or grid items, then
 * read toasts, dialogs and the next started intent. Anything that starts worker threads is
 * followed by settle(), because results reach the views only after the main looper runs what those
 * threads post. serveVersion2 must run before startMain for the update dialog to appear at launch.
 */
package jsy.xxtstart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import greendroid.widget.QuickActionWidget;
import jsy.xxtstart.ui.LoginDialog;
import jsy.xxtstart.ui.Main;
import jsy.xxtstart.ui.Setting;
import net.oschina.app.widget.ScrollLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import schoolserver.SchoolServer;

public class AccountTest extends AppTestBase {

	/**
	 * Builds and settles Main, then drains every intent it started (for example LoginDialog when
	 * nobody is logged in), so that later next() calls see only intents caused by the test's own
	 * actions.
	 */
	private ActivityController<Main> startMain() {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		settle();
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		return c;
	}

	/**
	 * Opens the grid through the footer's setting button and reads it from Main's private field
	 * mGrid by reflection, so renaming that field breaks these tests.
	 */
	private static QuickActionWidget grid(Main main) {
		main.findViewById(R.id.main_footbar_setting).performClick();
		return ReflectionHelpers.getField(main, "mGrid");
	}

	/**
	 * Clicks the grid cell at pos, passing pos as both position and id.
	 */
	private static void tap(QuickActionWidget grid, int pos) {
		((GridView) grid.getContentView()).performItemClick(null, pos, pos);
	}

	/**
	 * Pops the next started intent and asserts its target class; if nothing was started, the
	 * getComponent call throws instead of failing cleanly.
	 */
	private Intent next(Class<?> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Drags left from x=300 to x=60: one DOWN, six MOVEs at 260, 220, … 60 spaced 100 ms apart,
	 * then UP at 60, and returns the screen index. With scrolling on, this 240-pixel drag moves
	 * screen 0 to screen 1; with it off, the screen stays at 0.
	 */
	private static int swipe(Main main) {
		ScrollLayout sl = main.findViewById(R.id.main_scrolllayout);
		long t = 0;
		sl.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		for (int x = 260; x >= 60; x -= 40)
			sl.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, x, 200, 0));
		sl.dispatchTouchEvent(MotionEvent.obtain(0, t + 100, MotionEvent.ACTION_UP, 60, 200, 0));
		return sl.getCurScreen();
	}

	/**
	 * Fills both fields, clicks login and settles, since the login request runs on a worker thread
	 * and its toast and finish arrive through the looper.
	 */
	private static void login(LoginDialog d, String account, String pwd) {
		((EditText) d.findViewById(R.id.login_account)).setText(account);
		((EditText) d.findViewById(R.id.login_password)).setText(pwd);
		d.findViewById(R.id.login_btn_login).performClick();
		settle();
	}

	/**
	 * Both calls must return true; onPrepareOptionsMenu is what sets login-dependent titles such
	 * as the user item.
	 */
	private static Menu menu(Main main) {
		Menu menu = new RoboMenu(main);
		assertTrue(main.onCreateOptionsMenu(menu) && main.onPrepareOptionsMenu(menu));
		return menu;
	}

	private void serveVersion2() throws Exception {
		JSONObject seed = SchoolServer.seed();
		seed.getJSONObject("version").put("versionCode", 2).put("versionName", "2.0");
		server.stop();
		server = new SchoolServer(seed).start();
		app.setProperty(xxtContext.PROP_SERVER_URL, server.url());
	}

	/**
	 * A wrong password leaves the dialog open and starts nothing; the right one finishes the
	 * dialog and sends Main an intent with LOGIN=true that is delivered to the existing Main,
	 * which only then loads its grade spinner.
	 */
	@Test
	public void gridItem0LogsInThroughLoginDialogAndMainReloads() {
		ActivityController<Main> c = startMain();
		Main main = c.get();
		QuickActionWidget g = grid(main);
		assertEquals("登录", g.getQuickAction(0).getTitle());
		tap(g, 0);
		LoginDialog d = Robolectric.buildActivity(LoginDialog.class, next(LoginDialog.class)).setup().get();
		login(d, "admin", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isLogin() || d.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		login(d, "admin", "123456");
		assertTrue(app.isLogin());
		assertTrue(d.isFinishing());
		Intent i = next(Main.class);
		assertTrue(i.getBooleanExtra("LOGIN", false));
		// Masking checks that both CLEAR_TOP and SINGLE_TOP are set while ignoring any other
		// flags.
		int f = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(f, i.getFlags() & f);
		assertEquals(0, ((Spinner) main.findViewById(R.id.sms_list_grade_spinner)).getCount());
		// Until the intent is delivered, the grade spinner is still empty, as asserted just above.
		c.newIntent(i);
		settle();
		Spinner grades = main.findViewById(R.id.sms_list_grade_spinner);
		assertEquals(2, grades.getCount());
		assertEquals("七年级", grades.getSelectedItem());
	}

	/**
	 * The menu key opens the same grid; when logged in its first item logs out, after which both
	 * the grid and the menu title switch back to login.
	 */
	@Test
	public void gridItem0LogsOutAndThenReadsLogin() throws Exception {
		login("admin");
		Main main = startMain().get();
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		QuickActionWidget g = ReflectionHelpers.getField(main, "mGrid");
		assertTrue(g.isShowing());
		assertEquals("注销", g.getQuickAction(0).getTitle());
		tap(g, 0);
		assertFalse(app.isLogin());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertEquals("登录", grid(main).getQuickAction(0).getTitle());
		assertEquals("登录", menu(main).findItem(R.id.main_menu_user).getTitle());
	}

	/**
	 * Grid position 1 shows the user info dialog and position 3 the exit confirmation; the user
	 * menu item logs out when logged in and opens LoginDialog when logged out.
	 */
	@Test
	public void optionsMenuAndGridOpenAboutInfoSettingsAndExit() throws Exception {
		login("class");
		Main main = startMain().get();
		Menu menu = menu(main);
		assertEquals(4, menu.size());
		assertEquals("注销", menu.findItem(R.id.main_menu_user).getTitle());
		main.onOptionsItemSelected(menu.findItem(R.id.main_menu_about));
		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(about, about.contains("校讯通") && about.contains("1.0"));
		tap(grid(main), 1);
		String info = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(info, info.contains("李丽") && info.contains("七(1)班"));
		main.onOptionsItemSelected(menu.findItem(R.id.main_menu_setting));
		next(Setting.class);
		tap(grid(main), 3);
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Clears the latest dialog so the next assertion proves the exit menu item opened its own
		// confirmation, not the one the grid left.
		ShadowAlertDialog.reset();
		main.onOptionsItemSelected(menu.findItem(R.id.main_menu_exit));
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		main.onOptionsItemSelected(menu.findItem(R.id.main_menu_user));
		assertFalse(app.isLogin());
		main.onOptionsItemSelected(menu.findItem(R.id.main_menu_user));
		next(LoginDialog.class);
	}

	/**
	 * With a newer server version the update dialog shows at launch; after both checkboxes are
	 * turned off, a fresh Main neither swipes nor shows the update dialog, although the server is
	 * still newer.
	 */
	@Test
	public void settingsSwitchOffSwipingAndUpdateCheck() throws Exception {
		login("admin");
		serveVersion2();
		ActivityController<Main> c = startMain();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.reset();
		assertEquals(1, swipe(c.get()));
		tap(grid(c.get()), 2);
		Setting s = Robolectric.buildActivity(Setting.class, next(Setting.class)).setup().get();
		PreferenceScreen ps = s.getPreferenceScreen();
		ListView lv = s.getListView();
		for (String key : new String[] { xxtContext.PROP_SCROLL, xxtContext.PROP_CHECKUP }) {
			CheckBoxPreference p = (CheckBoxPreference) ps.findPreference(key);
			assertTrue(p.isChecked());
			// The preference's order is used as its list row position, which holds only while the
			// screen lists these preferences in their declared order.
			int pos = p.getOrder();
			lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
			assertFalse(p.isChecked());
		}
		assertFalse(app.isScroll());
		assertFalse(app.isCheckUp());
		assertTrue(app.isAppSound());
		// The first Main is destroyed before a second one is started.
		c.pause().stop().destroy();
		Main main = startMain().get();
		assertEquals(0, swipe(main));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The seeded version does not trigger the dialog; only the reseeded versionCode 2 does.
	 */
	@Test
	public void updateDialogAtStartOnlyWhenServerVersionIsNewer() throws Exception {
		startMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		serveVersion2();
		startMain();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("软件版本更新", shadowOf(d).getTitle());
		assertTrue(shadowOf(d).getMessage().toString().contains("2.0"));
	}

	/**
	 * The back key is consumed and only asks for confirmation; Main finishes once the positive
	 * button is clicked and the looper has settled.
	 */
	@Test
	public void backKeyAsksToExitAndConfirmFinishesMain() {
		Main main = startMain().get();
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(d).getMessage());
		assertFalse(main.isFinishing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());
	}
}
