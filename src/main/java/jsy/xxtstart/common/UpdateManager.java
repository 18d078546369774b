/*
 * Checks the server for a newer build off the UI thread: a worker thread calls
 * xxtContext.getUpdateInfo and posts either the Update (what 1) or the AppException (what -1) to a
 * Handler, which compares versionCode with the installed one and may show the update dialog.
 * isShowMsg decides whether outcomes other than an available update are reported to the user.
 */
package jsy.xxtstart.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import jsy.xxtstart.AppException;
import jsy.xxtstart.bean.Update;
import jsy.xxtstart.xxtContext;

/**
 * 应用程序更新工具包
 */
public class UpdateManager {
	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null)
			updateManager = new UpdateManager();
		return updateManager;
	}

	/**
	 * 检查App更新：有新版本时显示更新对话框；isShowMsg 为 true 时提示已是最新版本或检查失败
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		final xxtContext appContext = (xxtContext) context.getApplicationContext();
		// Bound to the calling thread's Looper, so checkAppUpdate must run on a thread that has
		// one, normally the UI thread, for the dialog and toasts to show.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Update update = (Update) msg.obj;
					// A server refusal is shown only on request and never leads to the dialog,
					// even if a version came back.
					if (update.getResultCode() != 0) {
						if (isShowMsg)
							UIHelper.ToastMessage(context, update.getResultDesc());
					} else if (update.getVersionCode() > getCurrentVersionCode(context)) {
						showNoticeDialog(context, update);
					} else if (isShowMsg) {
						UIHelper.ToastMessage(context, "您当前已经是最新版本");
					}
				} else if (isShowMsg) {
					((AppException) msg.obj).makeToast(context);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.getUpdateInfo();
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private int getCurrentVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown installed version counts as 0, so any positive server versionCode offers
			// an update.
			return 0;
		}
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog(final Context context, final Update update) {
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage("发现新版本 " + update.getVersionName() + "\n" + update.getUpdateLog())
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
