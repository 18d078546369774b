/*
 * Sends a personal in-school message to staff picked from a department. On start a department list
 * is requested through GradeClassHelper. The reply is prepended with an "所有" entry of ID 0 and
 * fills an indented spinner. Tapping the recipients row opens FastContactSearch for the chosen
 * department with request code 2, and onActivityResult keeps the returned ids and shows the names.
 * Publish validates department, content, recipients and login, then uploads the SMSGroup on a
 * worker thread and handles the result on the UI thread.
 */
package jsy.xxtstart.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import jsy.xxtstart.common.GradeClassHelper;
import jsy.xxtstart.common.JSONHelper;
import jsy.xxtstart.common.StringUtilOS;
import jsy.xxtstart.common.StringUtils;
import jsy.xxtstart.common.UIHelper;
import jsy.xxtstart.xxtContext;

/**
 * 教师通讯录发短信页
 * 
 */
public class SMS_New_Notice extends BaseActivity {
  xxtContext appContext;// 全局Context
  private InputMethodManager imm;
  private ImageView mBack;
  private TextView mTitle, user_list;
  private Button mPublish;
  private Spinner mdept;
  private LinearLayout ll_userlist;
  private EditText mContent;
  private SMSGroup smsGroup;
  private String roleString = "0000";
  private ProgressDialog mProgress;
  /**
   * Null until FastContactSearch returns with RESULT_OK; it is passed back to that screen so
   * earlier picks can be shown.
   */
  private String useridString;
  /**
   * Null until the department reply arrives; afterwards its first entry is the added "所有" row.
   */
  ListSendid deptList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sms_editsend_noticesms);
    appContext = (xxtContext) getApplication();
    roleString = appContext.getLoginInfo().getRoleStr();
    initView();//初始化视图
    
    Handler handler = new Handler();
    // The fetch is posted to the UI thread's queue, so it starts only after onCreate has returned.
    handler.post(new Runnable()
    {
      public void run()
      {
        initdeptinfo();//发送查询网络命令
      }
    });
  }

  @Override
  protected void onResume() {  
      super.onResume();  
  } 
  /**
   * 初始化视图
   */
  private void initView() {
    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 从系统服务获取该类的实例，获取输入法服务
    mBack = (ImageView) findViewById(R.id.sms_editsend_head_back);
    mPublish = (Button) findViewById(R.id.sms_editsend_pub_publish);
    mTitle = (TextView) findViewById(R.id.sms_editsend_head_title);
    mContent = (EditText) findViewById(R.id.sms_editnew_content);
    mdept = (Spinner) findViewById(R.id.sms_editsms_dept);
    ll_userlist = (LinearLayout) findViewById(R.id.sms_editnew_userlist_ll);
    mBack.setOnClickListener(UIHelper.finish(this));
    mPublish.setOnClickListener(publishClickListener);
    user_list = (TextView) findViewById(R.id.sms_editnew_user_list);// 接收人列表
    ll_userlist.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (getCurrentFocus() != null)// 隐藏键盘
        {
          ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
              .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                  InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
        int deptid = -1;
        int curdeptindex = mdept.getSelectedItemPosition();
        // Before the department reply fills the spinner, the position is -1 and deptList is not
        // touched. Position 0 is "所有" with ID 0, which passes the check below.
        if (curdeptindex > -1) {
          deptid = deptList.getIDList().get(curdeptindex).getID();
        }
        if (deptid > -1) {
          Intent intent = new Intent(SMS_New_Notice.this, FastContactSearch.class);
          intent.putExtra("DataType", ListSendid.DATATYPE_TEACHER);// 选择人员Activity
          intent.putExtra("IdObj", deptid);// 部门编号
          intent.putExtra("idstr", useridString);// 已选接收人编号
          startActivityForResult(intent, 2);// 跳转到指定Activity并返回结果
        } else {
          UIHelper.ToastMessage(appContext, "请选择部门");
        }
      }
    });
    initSMSSendView();
    mContent.addTextChangedListener(UIHelper
        .getTextWatcher(this, "temp_tachernotice_content_"));
    UIHelper.showTempEditContent(this, mContent, "temp_tachernotice_content_");// 编辑内容显示
  }

  /**
   * 接收选人页面返回的接收人
   * 
   * @param requestCode
   * @param resultCode
   * @param data
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the contact picker started with code 2 is handled. A cancelled pick keeps the previous
    // recipients.
    if (requestCode == 2 && resultCode == RESULT_OK)// 联系人页面返回
    {
      useridString = data.getStringExtra("idstr");// 接收人列表
      user_list.setText(data.getStringExtra("namestr"));// 显示接收人列表
    }
  }

  private void initSMSSendView() {
    // 设置标题
    mTitle.setText("发送校内个人短信");
  }

  /** 发布按钮监听器 */
  private View.OnClickListener publishClickListener = new View.OnClickListener() {
    public void onClick(final View v) {
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
      if (valideUserInput(v)) {
        mProgress = ProgressDialog.show(v.getContext(), null, "提交中···", true, true);
        Log.v("mo", JSONHelper.toJSON(smsGroup));
        final Handler publishHandler = new Handler() {
          public void handleMessage(Message msg) {
            if (mProgress != null) {
              mProgress.dismiss();
            }
            if (msg.what == 1) {// 提交已返回结果
              XxtResult res = (XxtResult) msg.obj;
              UIHelper.ToastMessage(SMS_New_Notice.this, res.getResultDesc());
              if (res.OK()) {
                appContext.removeProperty("temp_tachernotice_content_");// 删除保存的草稿
                finish();// 返回发送校内信息主界面
              } else {
                if (res.getResultCode() == 1) {
                  UIHelper.showLoginDialog(appContext);
                }
              }
            } else {
              ((AppException) msg.obj).makeToast(SMS_New_Notice.this);
            }
          }
        };
        new Thread() {
          public void run() {
            Message msg = new Message();
            try {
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

  private Boolean valideUserInput(View v) {
    smsGroup = new SMSGroup();
    int curdeptindex = mdept.getSelectedItemPosition();// 获取当前部门下标
    // Publishing before the department list arrives is stopped here, since deptList is still null.
    if (deptList == null || curdeptindex < 0) {
      UIHelper.ToastMessage(v.getContext(), "请选择部门");
      return false;
    }
    int deptid = deptList.getIDList().get(curdeptindex).getID();
    smsGroup.setClassid(deptid);
    // Personal messages always send gradeId "0", unlike SMS_New, which sends "" or the grade id.
    smsGroup.setGradeId("0");

    String content = mContent.getText().toString();// 短信内容
    if (StringUtils.isEmpty(content)) {
      UIHelper.ToastMessage(v.getContext(), "请输入内容");
      return false;
    }
    // Recipients can only come from onActivityResult, so at least one successful pick is required.
    if (StringUtils.isEmpty(useridString)) {
      UIHelper.ToastMessage(v.getContext(), "请选择接收人");
      return false;
    }
    if (!appContext.isLogin()) {
      UIHelper.showLoginDialog(appContext);// 没有登录显示登录界面
      return false;
    }
    // Names are taken from the label filled by onActivityResult, so they match the ids in
    // useridString.
    String usernameString = user_list.getText().toString();
    smsGroup.setNameList(usernameString);// 接收人姓名列表
    // A comma is always appended to the returned id string.
    smsGroup.setIdlist(useridString + ",");// 接收人编号列表
    smsGroup.setMsgType(Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS);// 校内短信
    smsGroup.setSchid(Integer.parseInt(appContext.getLoginInfo().getSchId()));
    smsGroup.setMsg(content);

    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    smsGroup.setAssigin(appContext.getLoginInfo().getAccountname());
    smsGroup.setDueDate(sdf.format(new Date()));

    smsGroup.setIsHurry(3);
    // Send type 2 here, where SMS_New always sends 1. The IsHurry value 3 is the same in both.
    smsGroup.setSendType(2);
    return true;
  }

  private void initdeptspinner() {// 初始化部门选择
    // Only called from the department reply after deptList is set.
    List<Sendid> depts = deptList.getIDList();
    if (depts != null) {
      List<String> deptnameList = new ArrayList<String>();
      for (Sendid id : depts) {
        deptnameList.add(id.getNAME());
      }
      ArrayAdapter<String> deptnameAdapter = new ArrayAdapter<String>(
          this, android.R.layout.simple_spinner_item, deptnameList) {
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
          // Each drop-down row is inflated anew rather than reusing convertView.
          View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dept_spinner_item,
              parent, false);
          TextView label = (TextView) v.findViewById(R.id.label);
          // Uses the same list the names came from, including the added "所有" row, so positions
          // line up.
          Sendid deptSendid = deptList.getIDList().get(position);
          // 按部门层级缩进
          label.setText(StringUtilOS.padding(deptSendid.getLevel() * 2) + getItem(position));
          // Only the row matching the current selection gets the highlight colours and the visible
          // icon.
          if (mdept.getSelectedItemPosition() == position) {

            label.setTextColor(getColorStateList(R.drawable.listview_item_selector));
            v.setBackgroundResource(R.drawable.listview_item_selector_bg);
            v.findViewById(R.id.icon).setVisibility(View.VISIBLE);
          }
          return v;
        }
      };
      deptnameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mdept.setAdapter(deptnameAdapter);
    }
  }

  /**
   * 取得部门信息
   */
  private void initdeptinfo() {
    final Handler depthandler = new Handler() {
      public void handleMessage(Message msg) {
        if (msg.what > -1) {
           deptList = (ListSendid) msg.obj;
           // Result code 0 means success. Inserting at index 0 shifts every department down one
           // position, which is why the spinner index and getIDList share the same indexes.
           if (deptList.getResultCode()==0){
             Sendid sendid = new Sendid();
             sendid.setID(0);
             sendid.setLevel(0);
             sendid.setNAME("所有");
             deptList.getIDList().add(0, sendid);
             initdeptspinner();
           } else{
             UIHelper.ToastMessage(appContext, deptList.getResultDesc());
             // Result code 1 also opens the login dialog after the toast.
             if(deptList.getResultCode()==1) {
              UIHelper.showLoginDialog(appContext);
          }
         }
        } else {
          ((AppException) msg.obj).makeToast(SMS_New_Notice.this);
        }
      }
    };
    // The request is started through the helper; depthandler, built on the UI thread, receives the
    // reply.
    GradeClassHelper.initDeptInfo(depthandler, appContext);
  }
}
