/*
 * Compose screen for one reply: the intent supplies stuid, stuname and classid, and the button
 * checks the text and the login, builds an SMSGroup from the intent and session state, and posts
 * it on a worker thread through xxtContext.SaveNewSMS. The result returns to the UI thread through
 * a Handler; only success closes the screen, so a failed reply keeps its text for another try.
 */
package jsy.xxtstart.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jsy.xxtstart.AppException;
import jsy.xxtstart.R;
import jsy.xxtstart.bean.SMSGroup;
import jsy.xxtstart.bean.Sendid;
import jsy.xxtstart.bean.XxtResult;
import jsy.xxtstart.bean.Xxtsmslist;
import jsy.xxtstart.common.StringUtils;
import jsy.xxtstart.common.UIHelper;
import jsy.xxtstart.xxtContext;

/**
 * 回复家长的班级信件：以个性化信息（sendType 2，通知类）发给班级 classid 的学生 stuid 的家长
 */
public class LetterFeedBack extends BaseActivity {
	private xxtContext appContext;
	private EditText mContent;
	private String stuid;
	private String stuname;
	private int classid;
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.letter_feedback);
		appContext = (xxtContext) getApplication();
		stuid = getIntent().getStringExtra("stuid");
		stuname = getIntent().getStringExtra("stuname");
		// Without a classid extra the reply is sent with class -1.
		classid = getIntent().getIntExtra("classid", -1);
		((TextView) findViewById(R.id.feedback_title)).setText("回复" + stuname + "的家长");
		mContent = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SMSGroup smsGroup = valideUserInput(v);
				if (smsGroup != null)
					send(v, smsGroup);
			}
		});
	}

	private SMSGroup valideUserInput(View v) {
		String content = mContent.getText().toString();
		if (StringUtils.isEmpty(content)) {
			UIHelper.ToastMessage(v.getContext(), "请输入内容");
			return null;
		}
		// Checked after the content, so an empty reply never opens the login screen.
		if (!appContext.isLogin()) {
			UIHelper.showLoginDialog(appContext);
			return null;
		}
		SMSGroup smsGroup = new SMSGroup();
		smsGroup.setClassid(classid);
		int gradeid = -1;
		List<Sendid> grades = appContext.getGradeinfolist();
		// The grade id stays -1 unless a grade list is cached and one is selected; the index must
		// lie inside that list.
		if (grades != null && appContext.getCurgradeindex() > -1)
			gradeid = grades.get(appContext.getCurgradeindex()).getID();
		smsGroup.setGradeId(String.valueOf(gradeid));
		smsGroup.setNameList(stuname);
		// Ids go out as a comma-terminated list, so stuid 7 is sent as "7,".
		smsGroup.setIdlist(stuid + ",");
		smsGroup.setMsgType(Xxtsmslist.SMS_SINGLESMSTYPE_INFO);
		// Requires the schId from the login reply to be numeric, or parseInt throws.
		smsGroup.setSchid(Integer.parseInt(appContext.getLoginInfo().getSchId()));
		smsGroup.setMsg(content);
		smsGroup.setAssigin(appContext.getLoginInfo().getAccountname());
		// The due date is the current device time in the same pattern StringUtils parses.
		smsGroup.setDueDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		smsGroup.setIsHurry(3);
		smsGroup.setSendType(2);
		return smsGroup;
	}

	private void send(View v, final SMSGroup smsGroup) {
		// Indeterminate and cancelable, so back can hide it while the request keeps running.
		mProgress = ProgressDialog.show(v.getContext(), null, "提交中···", true, true);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mProgress.dismiss();
				if (msg.what == 1) {
					XxtResult res = (XxtResult) msg.obj;
					UIHelper.ToastMessage(LetterFeedBack.this, res.getResultDesc());
					// The server's description is shown for both success and refusal.
					if (res.OK())
						finish();
					else if (res.getResultCode() == 1)
						UIHelper.showLoginDialog(appContext);
				} else {
					((AppException) msg.obj).makeToast(LetterFeedBack.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.SaveNewSMS(appContext, smsGroup);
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
