/*
 * Composes and submits a class, grade or school-wide message; the smscatalog intent extra sets the
 * title, the pickers shown and the draft key suffix. Grade and class lists and indexes live in the
 * application object. A new grade starts a background fetch whose UI-thread reply stores the class
 * list and rebuilds the class spinner. Publish runs valideUserInput, which builds a fresh
 * SMSGroup; if it passes, a worker thread calls SaveNewSMS and a Handler on the UI thread reports
 * the result and, on success, deletes the drafts and closes.
 */
package jsy.xxtstart.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jsy.xxtstart.AppException;
import jsy.xxtstart.R;
import jsy.xxtstart.bean.ListSendid;
import jsy.xxtstart.bean.SMSGroup;
import jsy.xxtstart.bean.Sendid;
import jsy.xxtstart.bean.XxtResult;
import jsy.xxtstart.bean.Xxtsmslist;
import jsy.xxtstart.common.JSONHelper;
import jsy.xxtstart.common.StringUtils;
import jsy.xxtstart.common.UIHelper;
import jsy.xxtstart.xxtContext;

/**
 * 发短信页
 * 
 */
public class SMS_New extends BaseActivity {
  xxtContext appContext;// 全局Context
  private InputMethodManager imm;
  private ImageView mBack;
  private TextView mTitle;
  private Button mPublish;
  private Spinner mclass;
  private LinearLayout ll_class, ll_grade;
  private int sendType = 1;
  private EditText mContent;
  /**
   * Rebuilt by valideUserInput on every publish tap, then read by the upload thread started right
   * after.
   */
  private SMSGroup smsGroup;
  private Spinner mgrade;
  /**
   * Comes from the intent and is compared with the Xxtsmslist group types; it is also the suffix
   * of every draft key, so each catalog keeps its own draft.
   */
  private int smscatalog = 0;
  private String roleString = "0000";
  /**
   * Kept as a field so the reply Handler can dismiss the dialog shown before the upload started.
   */
  private ProgressDialog mProgress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sms_editsend_classsms);
    appContext = (xxtContext) getApplication();

    // A missing extra gives 0. Only a value equal to one of the three constants tested in
    // initSMSSendView sets a title or hides a picker.
    smscatalog = getIntent().getIntExtra("smscatalog", 0);
    roleString = appContext.getLoginInfo().getRoleStr();
    initView();
  }

  private void initView() {
    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 从系统服务获取该类的实例，获取输入法服务
    mBack = (ImageView) findViewById(R.id.sms_editsend_head_back);
    mPublish = (Button) findViewById(R.id.sms_editsend_pub_publish);
    mTitle = (TextView) findViewById(R.id.sms_editsend_head_title);
    mContent = (EditText) findViewById(R.id.sms_editnew_content);
    mgrade = (Spinner) findViewById(R.id.sms_editnew_grade);
    mclass = (Spinner) findViewById(R.id.sms_editsms_class);
    ll_class = (LinearLayout) findViewById(R.id.sms_editnew_ll_class);
    ll_grade = (LinearLayout) findViewById(R.id.sms_editnew_ll_grade);
    mBack.setOnClickListener(UIHelper.finish(this));
    mPublish.setOnClickListener(publishClickListener);
    initSMSSendView();
    // Catalog 2, for example, gives the key "temp_smsnew_content_2". The same key is removed from
    // appContext after a successful send.
    mContent.addTextChangedListener(UIHelper.getTextWatcher(this,
        "temp_smsnew_content_" + smscatalog));
    UIHelper.showTempEditContent(this, mContent, "temp_smsnew_content_"
        + smscatalog);// 编辑内容显示
  }

  private void initSMSSendView() {
    // 按短信类别设置标题和可选项
    if (smscatalog == Xxtsmslist.SMS_GROUPMSGTYPE_CLASSSMS) {
      mTitle.setText("发送班级信息");
      // Listeners are attached before the spinners are filled. The first selection event then
      // finds the grade already equal to the stored index and starts no fetch.
      mclass.setOnItemSelectedListener(classSelectedListener);
      mgrade.setOnItemSelectedListener(gradeSelectedListener);
      initgradespinner();
      // Fills the class spinner from the list already stored in appContext; no fetch happens at
      // setup.
      initclassspinner();
    } else if (smscatalog == Xxtsmslist.SMS_GROUPMSGTYPE_GRADESMS) {
      mTitle.setText("发送年级信息");
      mgrade.setOnItemSelectedListener(gradeSelectedListener);
      initgradespinner();
      // For grade messages the class row is hidden and the class spinner never gets an adapter.
      ll_class.setVisibility(View.GONE);
    } else if (smscatalog == Xxtsmslist.SMS_GROUPMSGTYPE_SCHOOLSMS) {
      mTitle.setText("发送校园通知");
      ll_class.setVisibility(View.GONE);
      ll_grade.setVisibility(View.GONE);
    }
  }

  private AdapterView.OnItemSelectedListener classSelectedListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Stores the choice in the application object; valideUserInput reads the spinner position
      // itself.
      appContext.setCurclassindex(position);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  };
  private AdapterView.OnItemSelectedListener gradeSelectedListener = new AdapterView.OnItemSelectedListener() {
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Example: the stored index is 1 and the spinner reports 1 when it first lays out, so
      // nothing is fetched. Choosing 2 stores 2 and fetches that grade's classes.
      if (position != appContext.getCurgradeindex()) {// 如果选择的和原来不同
        appContext.setCurgradeindex(position);
        initclassinfo();
      }
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
  };
  /** 发布按钮监听器 */
  private View.OnClickListener publishClickListener = new View.OnClickListener() {
    public void onClick(final View v) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
      if (valideUserInput(v)) {
        // The dialog is cancelable. The upload thread keeps running and its reply still reaches
        // the Handler, which checks mProgress for null before dismissing it.
        mProgress = ProgressDialog.show(v.getContext(), null, "提交中···", true, true);
        Log.v("mo", JSONHelper.toJSON(smsGroup));
        // Created inside onClick on the UI thread, so handleMessage also runs there and may touch
        // views and call finish.
        final Handler publishHandler = new Handler() {
          public void handleMessage(Message msg) {
            if (mProgress != null) {
              mProgress.dismiss();
            }
            // what is 1 when SaveNewSMS returned a result and -1 when it threw AppException, whose
            // obj is then the exception.
            if (msg.what == 1) {// 提交已返回结果
              XxtResult res = (XxtResult) msg.obj;
              UIHelper.ToastMessage(SMS_New.this, res.getResultDesc());
              if (res.OK()) {
                // Three keys are removed at once, each with the catalog suffix, including the
                // content key used by the text watcher.
                appContext.removeProperty("temp_smsnew_class_" + smscatalog,
                    "temp_smsnew_content_" + smscatalog, "temp_smsnew_grade_" + smscatalog);// 删除保存的草稿
                finish();
              } else {
                // Result code 1 opens the login dialog. Other failures only show the toast above.
                if (res.getResultCode() == 1) {
                  UIHelper.showLoginDialog(appContext);// 弹出登录
                }
              }
            } else {
              ((AppException) msg.obj).makeToast(SMS_New.this);
            }
          }
        };
        new Thread() {
          public void run() {
            Message msg = new Message();
            try {
              // The network call runs off the UI thread. Only AppException is caught and turned
              // into a message.
              XxtResult res = appContext.SaveNewSMS(appContext, smsGroup);
              msg.what = 1;
              msg.obj = res;
            } catch (AppException e) {
              e.printStackTrace();
              msg.what = -1;
              msg.obj = e;
            }
            publishHandler.sendMessage(msg);

          }
        }.start();
      }
    }
  };

  /**
   * Starts with classid 0 and gradeId "" so a school message carries neither. It returns false
   * after a toast or a login dialog at the first failed check, in this order: picker, content,
   * login.
   */
  private Boolean valideUserInput(View v) {
    smsGroup = new SMSGroup();
    smsGroup.setClassid(0);
    smsGroup.setGradeId("");

    if (smscatalog == Xxtsmslist.SMS_GROUPMSGTYPE_CLASSSMS)// 班级
    {// 班级
      int curclassindex = mclass.getSelectedItemPosition();
      int classid = -1;
      // getSelectedItemPosition is -1 when the spinner has no items, and the list may be null, so
      // classid stays -1 and the user is asked to choose a class.
      if (appContext.getClassinfolist() != null && curclassindex != -1) {
        classid = appContext.getClassinfolist().get(curclassindex).getID();
      }

      if (classid == -1) {
        UIHelper.ToastMessage(v.getContext(), "请选择班级");
        return false;
      }
      smsGroup.setClassid(classid);
    } else if (smscatalog == Xxtsmslist.SMS_GROUPMSGTYPE_GRADESMS) {
      int curgradeindex = mgrade.getSelectedItemPosition();
      int gradeid = -1;
      if (appContext.getGradeinfolist() != null && curgradeindex != -1) {
        gradeid = appContext.getGradeinfolist().get(curgradeindex).getID();
      }

      if (gradeid == -1) {
        UIHelper.ToastMessage(v.getContext(), "请选择年级");
        return false;
      }
      // The grade id goes into both fields. Grade 5 gives gradeId "5" and classid 5.
      smsGroup.setGradeId(String.valueOf(gradeid));
      smsGroup.setClassid(gradeid);
    }

    String content = mContent.getText().toString();
    if (StringUtils.isEmpty(content)) {
      UIHelper.ToastMessage(v.getContext(), "请输入内容");
      return false;
    }

    if (!appContext.isLogin()) {
      UIHelper.showLoginDialog(appContext);
      return false;
    }

    smsGroup.setSchid(Integer.parseInt(appContext.getLoginInfo().getSchId()));
    smsGroup.setMsg(content);
    // A new formatter is made per call; the pattern gives 24-hour local time with seconds.
    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    smsGroup.setAssigin(appContext.getLoginInfo().getAccountname());
    smsGroup.setDueDate(sdf.format(new Date()));

    smsGroup.setIsHurry(3);
    smsGroup.setSendType(1);
    // The message type is the catalog value from the intent, so one SMSGroup shape serves all
    // three kinds.
    smsGroup.setMsgType(smscatalog);
    return true;
  }

  private void initgradespinner() {// 初始化年级选择
    List<Sendid> gradelist = appContext.getGradeinfolist();
    int gradeindex = appContext.getCurgradeindex();
    if (gradelist != null) {
      List<String> gradenameList = new ArrayList<String>();
      for (Sendid id : gradelist) {
        gradenameList.add(id.getNAME());
      }
      ArrayAdapter<String> gradenameAdapter = new ArrayAdapter<String>(
          this, android.R.layout.simple_spinner_item, gradenameList);
      gradenameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mgrade.setAdapter(gradenameAdapter);
      // Restores the grade index stored in the application object.
      mgrade.setSelection(gradeindex);// 设置位置年级
    }
  }

  private void initclassspinner() {// 初始化班级选择
    List<Sendid> classlist = appContext.getClassinfolist();
    int curclassindex = appContext.getCurclassindex();
    if (classlist != null) {
      List<String> classnameList = new ArrayList<String>();
      for (Sendid id : classlist) {
        classnameList.add(id.getNAME());
      }
      ArrayAdapter<String> classnameAdapter = new ArrayAdapter<String>(
          this, android.R.layout.simple_spinner_item, classnameList);
      classnameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mclass.setAdapter(classnameAdapter);
      appContext.setCurclassindex(curclassindex);// 设置当前选中位置班级
      // After a grade change, initclassinfo's reply has already set the stored index to 0 before
      // this runs.
      mclass.setSelection(curclassindex);// 设置位置班级
    }
  }

  private void initclassinfo() {
    // Built on the UI thread, so the list and spinner are updated there and not on the fetch
    // thread.
    final Handler smsnewclasshandler = new Handler() {
      public void handleMessage(Message msg) {
        if (msg.what > -1) {
          // The reply of a grade no longer chosen is dropped; the chosen grade's own fetch follows.
          if (msg.arg1 != appContext.getCurgradeindex())
            return;
          // The list is stored here on the UI thread, together with the spinner built from it.
          List<Sendid> classlist = (List<Sendid>) msg.obj;
          appContext.setClassinfolist(classlist);
          // An empty list leaves the stored class index as it was.
          if (classlist.size() > 0)
            appContext.setCurclassindex(0);// 设置当前索引为0
          initclassspinner();
          // The toast appears after each successful fetch for the current grade.
          UIHelper.ToastMessage(appContext, "取得班级信息");
        } else {
          ((AppException) msg.obj).makeToast(SMS_New.this);
        }
      }
    };
    new Thread() {
      public void run() {
        Message msg = new Message();
        // These defaults describe failure. Success overwrites them, and a caught AppException
        // replaces obj with the exception.
        msg.obj = -1;
        msg.what = -1;
        try {
          // The grade index is read once and sent back in arg1, so the reply can be matched
          // against the grade chosen by then.
          int curgradeindex = appContext.getCurgradeindex();
          ListSendid idlist = appContext.getClassList(appContext
              .getGradeinfolist().get(curgradeindex).getID());
          msg.obj = idlist.getIDList();// 取得班级信息成功
          msg.arg1 = curgradeindex;
          msg.what = 0;
        } catch (AppException e) {
          msg.obj = e;
          e.printStackTrace();
        }
        smsnewclasshandler.sendMessage(msg);// 发送消息
      }
    }.start();
  }
}
