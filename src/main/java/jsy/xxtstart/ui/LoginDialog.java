/*
 * Checks that both fields are non-blank, disables the button and shows the progress bar, then runs
 * xxtContext.login on a worker thread and handles the XxtResult on the UI thread through a
 * Handler. The controls are restored on every outcome, so a refusal or network error lets the user
 * retry. xxtContext stores the login details itself on success; this screen only reports and
 * navigates.
 */
package jsy.xxtstart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import jsy.xxtstart.AppException;
import jsy.xxtstart.R;
import jsy.xxtstart.bean.XxtResult;
import jsy.xxtstart.common.StringUtils;
import jsy.xxtstart.common.UIHelper;
import jsy.xxtstart.xxtContext;

/**
 * 登录对话框：成功后保存登录信息并通知主界面（LOGIN）重新加载
 */
public class LoginDialog extends BaseActivity {
	private xxtContext appContext;
	private EditText mAccount;
	private EditText mPwd;
	private Button btn_login;
	private ProgressBar mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		appContext = (xxtContext) getApplication();
		mAccount = (EditText) findViewById(R.id.login_account);
		mPwd = (EditText) findViewById(R.id.login_password);
		mProgress = (ProgressBar) findViewById(R.id.login_progress);
		btn_login = (Button) findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String account = mAccount.getText().toString();
				String pwd = mPwd.getText().toString();
				if (StringUtils.isEmpty(account)) {
					UIHelper.ToastMessage(v.getContext(), "请输入用户名");
					return;
				}
				if (StringUtils.isEmpty(pwd)) {
					UIHelper.ToastMessage(v.getContext(), "请输入密码");
					return;
				}
				// Disabling the button stops a second tap from starting a parallel login.
				btn_login.setEnabled(false);
				mProgress.setVisibility(View.VISIBLE);
				login(account, pwd);
			}
		});
	}

	private void login(final String account, final String pwd) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				btn_login.setEnabled(true);
				mProgress.setVisibility(View.GONE);
				if (msg.what == 1) {
					XxtResult res = (XxtResult) msg.obj;
					if (res.OK()) {
						UIHelper.ToastMessage(LoginDialog.this, "登录成功");
						// 通知主界面重新加载年级、班级和列表
						Intent intent = new Intent(LoginDialog.this, Main.class);
						intent.putExtra("LOGIN", true);
						// CLEAR_TOP with SINGLE_TOP brings an existing Main forward, closes
						// activities above it and delivers the intent to its onNewIntent instead
						// of creating a new Main.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
					} else {
						// A refusal keeps the dialog open and shows the server's description.
						UIHelper.ToastMessage(LoginDialog.this, res.getResultDesc());
					}
				} else {
					((AppException) msg.obj).makeToast(LoginDialog.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.login(account, pwd);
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
}
