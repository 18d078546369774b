/*
 * Static helpers the screens call for toasts, navigation, login-dependent menu text and draft
 * saving. Every login check casts the Application to xxtContext, so these only work where that is
 * the application class. Drafts are string properties under a caller-chosen key: getTextWatcher
 * writes on each change and showTempEditContent reads them back, so both sides must use the same
 * key.
 */
package jsy.xxtstart.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import greendroid.widget.QuickAction;

import jsy.xxtstart.R;
import jsy.xxtstart.bean.LoginInfo;
import jsy.xxtstart.ui.LoginDialog;
import jsy.xxtstart.ui.SMS_New;
import jsy.xxtstart.ui.SMS_New_Notice;
import jsy.xxtstart.ui.SMS_New_Person;
import jsy.xxtstart.ui.Setting;
import jsy.xxtstart.xxtContext;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 发送短信：catalog 0 班级，1 年级，2 学校
	 */
	public static void showSendSMS(Context context, int catalog) {
		Intent intent = new Intent(context, SMS_New.class);
		// The target activity reads the catalog from the smscatalog extra; the value is passed as
		// given, with no range check.
		intent.putExtra("smscatalog", catalog);
		context.startActivity(intent);
	}

	/**
	 * 发送校内个人短信
	 */
	public static void showSendNoticeSMS(Context context) {
		context.startActivity(new Intent(context, SMS_New_Notice.class));
	}

	/**
	 * 发送个性化信息
	 */
	public static void showSendPersonSMS(Context context, int catalog) {
		Intent intent = new Intent(context, SMS_New_Person.class);
		intent.putExtra("smscatalog", catalog);
		context.startActivity(intent);
	}

	/**
	 * 显示登录页面
	 */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, LoginDialog.class);
		// Starting an activity from a non-Activity context, such as the Application passed by
		// other screens, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 已登录则注销，未登录则显示登录页面
	 */
	public static void loginOrLogout(Activity activity) {
		xxtContext ac = (xxtContext) activity.getApplication();
		if (ac.isLogin()) {
			// Logging out also clears the cached grades, classes and their selected indexes in
			// xxtContext.
			ac.logout();
			ToastMessage(activity, "已退出登录");
		} else {
			showLoginDialog(activity);
		}
	}

	/**
	 * 显示我的资料，未登录时显示登录页面
	 */
	public static void showUserInfo(Activity activity) {
		xxtContext ac = (xxtContext) activity.getApplication();
		if (!ac.isLogin()) {
			showLoginDialog(activity);
			return;
		}
		// Reached only when logged in, so the fields come from the server's login reply rather
		// than the blank default.
		LoginInfo info = ac.getLoginInfo();
		new AlertDialog.Builder(activity).setTitle(R.string.main_menu_myinfo)
				.setMessage("姓名：" + info.getUname() + "\n账号：" + info.getAccountname() + "\n学校："
						+ info.getSchId() + "\n班级：" + info.getMcls() + "\n角色：" + info.getRole())
				.setPositiveButton("关闭", null).show();
	}

	/**
	 * 显示系统设置界面
	 */
	public static void showSetting(Activity activity) {
		activity.startActivity(new Intent(activity, Setting.class));
	}

	/**
	 * 显示关于：程序名称和版本
	 */
	public static void showAbout(Activity activity) {
		String version = "";
		// A missing package only leaves the version blank; the dialog still shows.
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		new AlertDialog.Builder(activity).setTitle(R.string.main_menu_about)
				.setMessage(activity.getString(R.string.app_name) + "\n版本：" + version)
				.setPositiveButton("关闭", null).show();
	}

	/**
	 * 退出程序的确认
	 */
	public static void Exit(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.main_menu_exit).setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the calling activity finishes; other activities in the task stay.
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * 快捷栏的第一项按登录状态显示登录或注销
	 */
	public static void showSettingLoginOrLogout(Activity activity, QuickAction qa) {
		boolean login = ((xxtContext) activity.getApplication()).isLogin();
		// Reads the login state at call time, so it must be called again after login or logout to
		// keep the title current.
		qa.setTitle(activity.getString(login ? R.string.main_menu_logout : R.string.main_menu_login));
	}

	/**
	 * 菜单的用户项按登录状态显示登录或注销
	 */
	public static void showMenuLoginOrLogout(Activity activity, Menu menu) {
		MenuItem item = menu.findItem(R.id.main_menu_user);
		// Menus without a main_menu_user item are left unchanged.
		if (item != null)
			item.setTitle(((xxtContext) activity.getApplication()).isLogin() ? R.string.main_menu_logout
					: R.string.main_menu_login);
	}

	/**
	 * 点击返回
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 编辑内容改变时保存为草稿
	 */
	public static TextWatcher getTextWatcher(final Activity context, final String temlKey) {
		return new TextWatcher() {
			// Saves the whole text on every change through an asynchronous apply; clearing the
			// field stores an empty string.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((xxtContext) context.getApplication()).setProperty(temlKey, s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * 显示保存的草稿
	 */
	public static void showTempEditContent(Activity context, EditText editer, String temlKey) {
		String tempContent = ((xxtContext) context.getApplication()).getProperty(temlKey, null);
		// Blank drafts, including the empty string left after clearing the field, are not
		// restored; restored text puts the cursor at its end.
		if (!StringUtils.isEmpty(tempContent)) {
			editer.setText(tempContent);
			editer.setSelection(tempContent.length());
		}
	}
}
