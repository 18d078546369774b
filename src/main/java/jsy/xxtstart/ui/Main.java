/*
 * Main screen of the app: a paged layout with four lists (group messages, school notices, class
 * letters and personalised messages), each built from a PullToRefreshListView, an adapter over a
 * list field, a footer and a Handler from getLvHandler. Each loadLv* method fetches one page on a
 * new thread through the application context. It posts the result to that Handler, tagged with the
 * action in arg1 and the data type in arg2, and the Handler merges it on the main thread through
 * handleLvData. Grade and class spinners share one current grade index and one class index stored
 * in the application context, and changing either one reloads the list on the visible screen.
 * onCreate builds the views in a fixed order because later steps capture fields that earlier steps
 * set.
 */
package jsy.xxtstart.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import greendroid.widget.MyQuickAction;
import greendroid.widget.QuickActionGrid;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jsy.xxtstart.AppException;
import jsy.xxtstart.R;
import jsy.xxtstart.adapter.ListViewCLSLetterAdapter;
import jsy.xxtstart.adapter.ListViewSMSContentAdapter;
import jsy.xxtstart.adapter.ListViewSMSPersonAdapter;
import jsy.xxtstart.bean.ClsLetter;
import jsy.xxtstart.bean.ListClsLetter;
import jsy.xxtstart.bean.ResultBase;
import jsy.xxtstart.bean.Sendid;
import jsy.xxtstart.bean.Xxtsms;
import jsy.xxtstart.bean.Xxtsmslist;
import jsy.xxtstart.common.GradeClassHelper;
import jsy.xxtstart.common.StringUtils;
import jsy.xxtstart.common.UIHelper;
import jsy.xxtstart.common.UpdateManager;
import jsy.xxtstart.xxtContext;

import net.oschina.app.bean.Notice;
import net.oschina.app.widget.BadgeView;
import net.oschina.app.widget.NewDataToast;
import net.oschina.app.widget.PullToRefreshListView;
import net.oschina.app.widget.ScrollLayout;

/**
 * State is mostly per screen: each screen has its own catalog field, data list, summed count,
 * footer and handler. The grade and class selection is shared by all screens through appContext.
 */
public class Main extends BaseActivity {

    public static BadgeView bv_atme;
    public static BadgeView bv_message;
    public static BadgeView bv_active;
    public static BadgeView bv_review;

    /**
     * There are three grade/class spinner pairs, one for each screen that filters by class:
     * messages on screen 0, class letters on screen 2 and personalised messages on screen 3.
     * InitGradeSpinner and initclassspinner pick the pair to bind from mCurSel.
     */
    private Spinner sms_list_class, sms_list_grade, sms_person_list_grade,
            sms_Person_list_class, clsletter_list_class,
            clsletter_list_grade;
    private RadioButton fbSMSs, fbSchoolNotice, fbClsLetter, fbpersonsms;
    private ImageButton mHeadPub_Notice, mHeadSMS_Person, mHeadSMS_send;
    private ImageView fbSetting;
    private TextView mHeadTitle, sms_list_grade_classlabel;
    private LinearLayout fram_ll_gradeclass;
    private ImageView mHeadLogo;
    private ProgressBar mHeadProgress;
    private Button framebtn_smsclass, framebtn_smsgrade, framebtn_smschool,
            framebtn_smssend_person_all, framebtn_smssend_person_score,
            framebtn_smssend_person_info, framebtn_smssend_person_behavior,
            framebtn_noticereceive, framebtn_noticesend;

    private QuickActionWidget mGrid;// 快捷栏控件

    private View lvNews_footer, lvsmsperson_footer, lvnotice_footer,
            lvclsletter_footer;
    private TextView lvNews_foot_more, lvSMSPerson_foot_more,
            lvnotice_footer_more, lvclsletter_footer_more;
    private ProgressBar lvNews_foot_progress, lvSMSPerson_foot_progress,
            lvnotice_footer_progress, lvclsletter_footer_progress;
    private PullToRefreshListView lvsmssend, lvPersonSMS, lvschoolnotice,
            lvsclsletter;

    private ListViewSMSContentAdapter lvSMSAdapter, lvScoolNoticeAdapter;// 消息列表
    private ListViewSMSPersonAdapter lvPersonsmsAdapter;// 个性化信息列表
    private ListViewCLSLetterAdapter lvClsLetterAdapter;
    /**
     * Running item counts for each list, taken from msg.what and summed across loads. The scroll
     * listeners divide them by 20 to get the next page: 20 and then 20 more gives 40, so the next
     * request is page 3.
     */
    private int lvSMSSumData, lvPersonSMSSumData, lvNoticeSumData,
            lvClsLetterSumData;
    /**
     * Main-thread handlers built by getLvHandler, one per list. The loader threads post their
     * results only to these.
     */
    private Handler lvSMSHandler, lvPersonSMSHandler, lvNoticeHandler,
            lvClsLetterHandler;//消息事件
    // 消息列表的查询类型 0：班级，1：年级，2：学校
    private int curSMSCatalog = Xxtsmslist.SMS_GROUPMSGTYPE_CLASSSMS;
    // 个性化信息的类别 -1：全部，0：静校信息，1：成绩，2：行为
    private int curPersonSMSCatalog = Xxtsmslist.SMS_SINGLESMSTYPE_ALL;
    // 学校通知的列表类型 3：发信列表，4：收信列表
    private int curSMSSCHNOTICECatalog = Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS;

    private int curClsLetterCatalog = 0;

    /**
     * Not read: the send button's permission toast names the catalog by curSMSCatalog.
     */
    private int curActiveCatalog = 1;

    /**
     * These are the adapters' backing lists. handleLvData clears and refills them, or appends to
     * them, in place, and the handler then calls notifyDataSetChanged. None of them is ever
     * reassigned, so each adapter keeps seeing the same object.
     */
    private List<Xxtsms> lvSMSData = new ArrayList<Xxtsms>();// 消息列表
    private List<Xxtsms> lvSchoolNoticeData = new ArrayList<Xxtsms>();
    private List<Xxtsms> lvPersonSMSData = new ArrayList<Xxtsms>();
    private List<ClsLetter> lvClsLetterData = new ArrayList<ClsLetter>();
    /**
     * Set in onCreate from getApplication(). It supplies login info, the grade and class lists,
     * the current indexes and every fetch used here.
     */
    private xxtContext appContext;// 全局Context

    private boolean isClearNotice = false;
    private int curClearNoticeType = 0;

    /**
     * Positions of the quick-action grid items. initQuickActionGrid adds the actions in this same
     * order, which is what lets position numbers stand for actions.
     */
    public static final int QUICKACTION_LOGIN_OR_LOGOUT = 0;
    public static final int QUICKACTION_USERINFO = 1;
    public static final int QUICKACTION_SETTING = 2;
    public static final int QUICKACTION_EXIT = 3;

    /**
     * Receives the results of GradeClassHelper's grade and class loads. Creategradeclasshandler
     * creates it before the first InitGradeInfo call.
     */
    private Handler gradeclasshandler;

    /**
     * 快捷栏item的点击事件处理
     */
    private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
        @Override
        public void onQuickActionClicked(QuickActionWidget widget, int position) {
            // position is the index of the tapped action. It equals a QUICKACTION_* constant only
            // because of the order in which initQuickActionGrid adds the actions.
            switch (position) {
                case QUICKACTION_LOGIN_OR_LOGOUT:
                    UIHelper.loginOrLogout(Main.this);
                    break;
                case QUICKACTION_USERINFO:
                    UIHelper.showUserInfo(Main.this);
                    break;
                case QUICKACTION_SETTING:
                    UIHelper.showSetting(Main.this);
                    break;
                case QUICKACTION_EXIT:
                    UIHelper.Exit(Main.this);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Must come first, because every loader, listener and helper call in this class reads
        // appContext.
        appContext = (xxtContext) getApplication();

        // This only warns. Loading still goes ahead, and a fetch that throws AppException later
        // shows up as the list handler's error toast.
        if (!appContext.isNetworkConnected())
            UIHelper.ToastMessage(this, R.string.network_not_connected);

        // Header views must exist before any load, since every loadLv* call shows mHeadProgress
        // and setCurPoint changes the title, logo and head buttons.
        initHeadView();

        // 初始化底部按钮
        initFootBar();

        // Fills mButtons, mViewCount and mCurSel and registers the page-change listener, which
        // later loads lists and rebinds spinners.
        initPageScroll();

        // The frame buttons must exist before any grade or class callback arrives, because the
        // refresh methods call performClick on them.
        initFrameButton();

        initQuickActionGrid();

        // 初始化frame内容
        initFrameListView();

        // Runs last: it starts the grade load, and that load's callback can reload lists through
        // the handlers built just above.
        initGradeclassview();

        // 检查新版本
        if (appContext.isCheckUp())
            UpdateManager.getUpdateManager().checkAppUpdate(this, false);
    }

    /*
     * 初始化快捷栏的数据和事件
     */
    private void initQuickActionGrid() {
        // The actions are added in QUICKACTION_* order (login/logout, user info, setting, exit).
        // mActionListener and getQuickAction(QUICKACTION_LOGIN_OR_LOGOUT) both look them up by
        // position.
        mGrid = new QuickActionGrid(this);
        mGrid.addQuickAction(new MyQuickAction(this, R.drawable.ic_menu_login,
                R.string.main_menu_login));
        mGrid.addQuickAction(new MyQuickAction(this, R.drawable.ic_menu_myinfo,
                R.string.main_menu_myinfo));
        mGrid.addQuickAction(new MyQuickAction(this,
                R.drawable.ic_menu_setting, R.string.main_menu_setting));
        mGrid.addQuickAction(new MyQuickAction(this, R.drawable.ic_menu_exit,
                R.string.main_menu_exit));
        mGrid.setOnQuickActionClickListener(mActionListener);
    }

    private void initGradeclassview() {
        // All three grade spinners share gradeSelectedListener and all three class spinners share
        // classSelectedListener. A choice on any screen therefore updates the single grade or
        // class index kept in appContext.
        sms_list_class = (Spinner) findViewById(R.id.sms_list_class_spinner);
        sms_list_grade = (Spinner) findViewById(R.id.sms_list_grade_spinner);
        sms_list_grade.setOnItemSelectedListener(gradeSelectedListener);
        sms_list_class.setOnItemSelectedListener(classSelectedListener);
        // 班级查询时显示
        sms_list_grade_classlabel = (TextView) findViewById(R.id.sms_list_grade_classlabel);
        fram_ll_gradeclass = (LinearLayout) findViewById(R.id.fram_ll_gradeclass);
        // 个性化信息显示
        sms_person_list_grade = (Spinner) findViewById(R.id.sms_person_grade_spinner);
        sms_Person_list_class = (Spinner) findViewById(R.id.sms_person_class_spinner);
        sms_person_list_grade.setOnItemSelectedListener(gradeSelectedListener);
        sms_Person_list_class.setOnItemSelectedListener(classSelectedListener);
        // 班级信件显示
        clsletter_list_grade = (Spinner) findViewById(R.id.clsletter_list_grade_spinner);
        clsletter_list_class = (Spinner) findViewById(R.id.clsletter_list_class_spinner);
        clsletter_list_grade.setOnItemSelectedListener(gradeSelectedListener);
        clsletter_list_class.setOnItemSelectedListener(classSelectedListener);

        // The handler must exist before InitGradeInfo reports back to it. When a grade is current,
        // that report in turn requests class info through the same handler.
        Creategradeclasshandler();
        GradeClassHelper.InitGradeInfo(gradeclasshandler, appContext);
    }

    /**
     * 绑定年级spinner地指定数据
     */
    private void InitGradeSpinner() {
        // Screen 1 (school notices) has no grade spinner, so gradespinner stays null there and
        // nothing is bound.
        Spinner gradespinner = null;
        if (mCurSel == 0)
            gradespinner = sms_list_grade;
        else if (mCurSel == 3)
            gradespinner = sms_person_list_grade;
        else if (mCurSel == 2)
            gradespinner = clsletter_list_grade;

        if (gradespinner != null) {
            // A null grade list gives an empty adapter instead of an error. The selection is set
            // only for a non-negative stored index, and -1 means no grade.
            List<Sendid> gradelist = appContext.getGradeinfolist();
            int gradeindex = appContext.getCurgradeindex();
            List<String> gradenameList = new ArrayList<String>();
            if (gradelist != null) {
                for (Sendid id : gradelist)
                    gradenameList.add(id.getNAME());
            }

            // 建立Adapter并且绑定数据源
            ArrayAdapter<String> gradenameAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.simple_spinner_item, gradenameList);
            // 设置下拉列表的风格
            gradenameAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Binding an adapter makes the spinner report a selection. gradeSelectedListener
            // ignores positions equal to the stored index, so rebinding does not start a second
            // load.
            gradespinner.setAdapter(gradenameAdapter);
            // 将年级.显示当前年级
            if (gradeindex > -1)
                gradespinner.setSelection(gradeindex);
        }
    }

    /**
     * 绑定班级spinner地指定数据
     */
    private void initclassspinner() {
        // Works like InitGradeSpinner for the class spinners, but returns early on screen 1
        // instead of checking for null.
        Spinner classspinner = null;
        if (mCurSel == 3)
            // 个性化信息
            classspinner = sms_Person_list_class;
        else if (mCurSel == 2)
            // 班级信件
            classspinner = clsletter_list_class;
        else if (mCurSel == 0)
            // 消息列表
            classspinner = sms_list_class;
        else
            return;

        List<Sendid> classlist = appContext.getClassinfolist();
        int curclassindex = appContext.getCurclassindex();
        List<String> classnameList = new ArrayList<String>();
        if (classlist != null) {
            for (Sendid id : classlist)
                classnameList.add(id.getNAME());
        }
        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> classnameAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, classnameList);
        // 设置下拉列表的风格
        classnameAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classspinner.setAdapter(classnameAdapter);
        // The stored class index is written back unchanged and then applied to the spinner when it
        // is not -1.
        appContext.setCurclassindex(curclassindex);
        if (curclassindex > -1)
            classspinner.setSelection(curclassindex);
    }

    /**
     * 创建处理年级、班级信息的Handler
     */
    private void Creategradeclasshandler() {
        // Created on the main thread, so GradeClassHelper results are handled there. A msg.what of
        // -1 or lower carries an AppException in obj. Otherwise obj is an Integer: 0 means grade
        // data and any other value means class data.
        gradeclasshandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what > -1) {
                    int actiontype = (Integer) msg.obj;
                    // Grade result: if a grade is current, class info for it is requested at once.
                    // The grade spinner is rebound even without a grade, so an empty list replaces
                    // stale names.
                    if (actiontype == 0) {
                        int curgradeindex = appContext.getCurgradeindex();
                        String msgString = "没有年级信息数据！";
                        if (curgradeindex > -1) {// 有年级信息
                            GradeClassHelper.initClassInfo(gradeclasshandler,
                                    appContext);
                            msgString = "取得年级信息";
                        }
                        UIHelper.ToastMessage(appContext, msgString);
                        //初始化年级spinner的数据
                        InitGradeSpinner();

                        // Reloads only when a grade exists. RefreshDatabyGradeChange then acts
                        // only on screen 0 in grade mode.
                        if (curgradeindex > -1)
                            //年级信息有变化，刷新数据
                            RefreshDatabyGradeChange();
                    } else {// 班级信息
                        String msgString = "没有班级信息数据！";
                        int curclassindex = appContext.getCurclassindex();
                        if (curclassindex > -1) {
                            msgString = "取得班级信息";
                            // The class spinner is rebound only when a class index exists. With -1
                            // it keeps the items it had.
                            initclassspinner();
                        }
                        UIHelper.ToastMessage(appContext, msgString);
                        // Reloads whichever class-filtered list is on screen.
                        if (curclassindex > -1)
                            //班级数据有修改--刷新数据
                            RefreshDatabyClassChange();
                    }
                } else {
                    ((AppException) msg.obj).makeToast(Main.this);
                }
            }
        };
    }

    /**
     * Shared by the three grade spinners. On a new position it stores the index, requests that
     * grade's classes (the reply goes to gradeclasshandler) and reloads grade-mode messages. A
     * repeat of the stored position does nothing.
     */
    private AdapterView.OnItemSelectedListener gradeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (position != appContext.getCurgradeindex()) {
                // 初始化班级信息
                appContext.setCurgradeindex(position);
                GradeClassHelper.initClassInfo(gradeclasshandler, appContext);
                //刷新相关的数据
                RefreshDatabyGradeChange();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Shared by the three class spinners. It stores a changed position and reloads the
     * class-filtered list on screen, and ignores a repeat of the stored position.
     */
    private AdapterView.OnItemSelectedListener classSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (position != appContext.getCurclassindex()) {
                appContext.setCurclassindex(position);
                //刷新班级相关的数据
                RefreshDatabyClassChange();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /***
     * 年级信息有变化，刷新数据
     */
    private void RefreshDatabyGradeChange() {
        // A grade change affects only the message list in grade mode. performClick runs the same
        // listener as a tap, so button states are applied again and page 1 loads with action 4.
        if (mCurSel == 0 && curSMSCatalog == Xxtsmslist.SMS_GROUPMSGTYPE_GRADESMS) {// 按年级查询
            //按钮触发
            framebtn_smsgrade
                    .performClick();
        }
    }

    /**
     * 班级数据有修改--刷新数据
     */
    private void RefreshDatabyClassChange() {
        // The message list in class mode is reloaded through its button. The personalised list
        // (screen 3) and class letters (screen 2) are reloaded directly. All use page 1 with
        // action 4, which replaces the list and scrolls to the top, and screen 1 is left as it is.
        if (mCurSel == 0 && curSMSCatalog == Xxtsmslist.SMS_GROUPMSGTYPE_CLASSSMS) {// 按班级查询
            //按钮触发
            framebtn_smsclass
                    .performClick();
        } else if (mCurSel == 3) {//个性化消息
            loadLvPersonSMSData(curPersonSMSCatalog, 1, lvPersonSMSHandler,
                    4);
        } else if (mCurSel == 2) {//班级信件
            loadLvClsLetterData(curClsLetterCatalog, 1, lvClsLetterHandler,
                    4);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // 第一次进入时mViewCount不会大于0，在此做个判断
        if (mViewCount == 0) {
            // A zero count is replaced by 4, the number of screens the switch statements in this
            // class handle.
            mViewCount = 4;
        }
        //判断当前显示是否是默认的：班级列表，默认选中转班级查询
        if (mCurSel == 0 && !fbSMSs.isChecked()) {
            // When screen 0 is current but its footer button is unchecked, the footer is forced to
            // show screen 0 as the selected one.
            fbSMSs.setChecked(true);
            fbpersonsms.setChecked(false);
            fbSchoolNotice.setChecked(false);
            fbClsLetter.setChecked(false);
        }
        // The scroll setting is read again on every resume, so a change made on another screen
        // takes effect on return. The spinners are then rebound and the visible list refreshed.
        mScrollLayout.setIsScroll(appContext.isScroll());

        //初始化年级列表
        InitGradeSpinner();
        //刷新年级相关的数据
        RefreshDatabyGradeChange();

        //初始化班级列表
        initclassspinner();
        //刷新班级相关的数据
        RefreshDatabyClassChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The LOGIN extra reloads grade info, which cascades through gradeclasshandler to class
        // info and list reloads. The NOTICE extra jumps to screen 3, the personalised-message page
        // in the order setCurPoint uses.
        if (intent.getBooleanExtra("LOGIN", false))
            // 登录成功，重新加载年级信息
            GradeClassHelper.InitGradeInfo(gradeclasshandler, appContext);
        else if (intent.getBooleanExtra("NOTICE", false)) {
            mScrollLayout.scrollToScreen(3);// 跳转界面
        }
    }

    /**
     * Header titles indexed by screen. setCurPoint shows mHeadTitles[index], so the array needs an
     * entry for every screen.
     */
    private String[] mHeadTitles;

    private void initHeadView() {
        mHeadLogo = (ImageView) this.findViewById(R.id.main_head_logo);
        mHeadTitle = (TextView) this.findViewById(R.id.main_head_title);
        mHeadProgress = (ProgressBar) this.findViewById(R.id.main_head_progress);
        mHeadSMS_send = (ImageButton) this.findViewById(R.id.main_head_sms_send);
        mHeadPub_Notice = (ImageButton) this
                .findViewById(R.id.main_head_pub_notice);
        mHeadSMS_Person = (ImageButton) this
                .findViewById(R.id.main_head_sms_person);
        // The send button checks permission against the message catalog that is current when it is
        // tapped.
        mHeadSMS_send.setOnClickListener(sms_SendListener());
        mHeadPub_Notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 发学校通知
                // The role string is read as a row of flags: a '1' as the first character allows
                // sending school notices.
                if (appContext.getLoginInfo().getRoleStr().substring(0, 1).equals("1")) {
                    UIHelper.showSendNoticeSMS(v.getContext());
                } else {
                    UIHelper.ToastMessage(Main.this, "你没有发送学校通知的权限！");
                }
            }
        });
        mHeadSMS_Person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 发个性化信息
                // The fourth character of the role string gates personalised messages. The current
                // personalised category is passed on, so the send screen opens on it.
                if (appContext.getLoginInfo().getRoleStr().substring(3, 4).equals("1")) {
                    UIHelper.showSendPersonSMS(Main.this, curPersonSMSCatalog);
                } else {
                    UIHelper.ToastMessage(Main.this, "你没有发送个性化信息的权限！");
                }
            }
        });
    }

    /**
     * 消息发送的事件响应，根据不同的消息类型发送相应的消息
     * @return 事件响应对象
     */
    private View.OnClickListener sms_SendListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 各消息类型在权限串中对应的位置（从1开始）
                int[] roleCharPositions = {4, 3, 2};
                // curSMSCatalog indexes roleCharPositions, so it must be 0 to 2 (class, grade,
                // school). Example: grade catalog 1 gives position 3 and reads substring(2, 3),
                // the third character. Class reads the fourth character and school the second.
                String roleString = appContext.getLoginInfo().getRoleStr();
                if (roleString.substring(roleCharPositions[curSMSCatalog] - 1, roleCharPositions[curSMSCatalog]).equalsIgnoreCase("1")) {
                    UIHelper.showSendSMS(v.getContext(), curSMSCatalog);
                } else {
                    // On refusal, the catalog's display name comes from the sms_catalog array at
                    // the same index, and %S upper-cases it.
                    String[] sms_catalogarray = getResources().getStringArray(R.array.sms_catalog);
                    UIHelper.ToastMessage(Main.this, String.format("你没有发送%S的权限！", sms_catalogarray[curSMSCatalog]));
                }
            }
        };
    }

    /**
     * 初始化底部按钮
     */
    private void initFootBar() {
        fbSMSs = (RadioButton) this.findViewById(R.id.main_footbar_news);
        fbSchoolNotice = (RadioButton) this.findViewById(R.id.main_footbar_schoolnotice);
        fbClsLetter = (RadioButton) this.findViewById(R.id.main_footbar_schmail);
        fbpersonsms = (RadioButton) this.findViewById(R.id.main_footbar_personsms);
        fbSetting = (ImageView) this.findViewById(R.id.main_footbar_setting);

        // The settings icon passes the login/logout action to UIHelper.showSettingLoginOrLogout
        // and then opens the quick-action grid anchored to the icon.
        fbSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置快捷栏依靠的Anchor,设置Action监听器
                UIHelper.showSettingLoginOrLogout(Main.this,
                        mGrid.getQuickAction(QUICKACTION_LOGIN_OR_LOGOUT));

                mGrid.show(v);
            }
        });
    }

    /**
     * One footer RadioButton per screen, indexed in the same order as the ScrollLayout children.
     */
    private RadioButton[] mButtons;// 底部标题按钮数组

    /**
     * mViewCount is the number of screens and mCurSel is the index of the screen shown. Many
     * methods branch on mCurSel to choose the spinners and the list to act on.
     */
    private int mViewCount;
    private int mCurSel;

    /**
     * 滚动Layout初始化
     */
    private void initPageScroll() {
        mScrollLayout = (ScrollLayout) this.findViewById(R.id.main_scrolllayout);
        LinearLayout linearLayout = (LinearLayout) this.findViewById(R.id.main_linearlayout_footer);
        mHeadTitles = this.getResources().getStringArray(R.array.head_titles);
        // 当前分页索引和分页数量的设置
        mViewCount = mScrollLayout.getChildCount();
        // The button array is sized from the scroll layout's child count. The footer therefore
        // needs a RadioButton at every even child index up to 2 × (count − 1).
        mButtons = new RadioButton[mViewCount];

        for (int i = 0; i < mViewCount; i++) {
            // 按钮之间隔有分隔视图，所以取偶数位置的子视图
            mButtons[i] = (RadioButton) linearLayout.getChildAt(i * 2);
            // The tag carries the screen index into the click logic shared by all the buttons.
            mButtons[i].setTag(i);
            mButtons[i].setChecked(false);
            mButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    // Tapping the current screen's button triggers that list's pull-to-refresh.
                    // snapToScreen is still called with the same index.
                    if (mCurSel == pos) {
                        // 再次点击当前页时刷新
                        switch (pos) {
                            case 0:
                                lvsmssend.clickRefresh();
                                break;
                            case 1:
                                lvschoolnotice.clickRefresh();
                                break;
                            case 2:
                                lvsclsletter.clickRefresh();
                                break;
                            case 3:
                                lvPersonSMS.clickRefresh();
                                break;
                        }
                    }
                    // The page change itself is left to the scroll layout. Its view-change
                    // callback then updates mCurSel, the header and the data.
                    mScrollLayout.snapToScreen(pos);
                }
            });
        }
        // 设置第一显示屏
        mCurSel = 0;
        // Screen 0 starts selected, matching curSMSCatalog's class default and the class button
        // that initFrameButton disables.
        mButtons[mCurSel].setChecked(true);

        // Runs after every page change.
        mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
            @Override
            public void OnViewChange(int viewIndex) {
                Log.v("mo", "切换列表视图-如果列表数据为空：加载数据=>indexview=" + String.valueOf(viewIndex));
                switch (viewIndex) {
                    case 0:
                        // Each screen loads page 1 with action 1 only while its list is still
                        // empty, so returning to a page keeps its data.
                        if (lvSMSData.isEmpty()) {
                            loadLvSMSData(curSMSCatalog, 1,
                                    lvSMSHandler, 1);
                        }
                        break;
                    case 1:
                        if (lvSchoolNoticeData.isEmpty()) {
                            loadLvNoticeData(curSMSSCHNOTICECatalog, 1,
                                    lvNoticeHandler, 1);
                        }
                        break;
                    case 2:
                        if (lvClsLetterData.isEmpty()) {
                            loadLvClsLetterData(curClsLetterCatalog, 1,
                                    lvClsLetterHandler, 1);
                        }
                        break;
                    case 3:
                        if (lvPersonSMSData.isEmpty()) {
                            loadLvPersonSMSData(curPersonSMSCatalog, 1,
                                    lvPersonSMSHandler, 1);
                        }
                        break;
                }

                // setCurPoint must run before the spinner rebinds, because both rebinds choose
                // their spinner from mCurSel, which setCurPoint updates.
                setCurPoint(viewIndex);
                InitGradeSpinner();
                initclassspinner();
            }
        });
    }

    /**
     * 滚动条头部以及按钮的事件绑定
     *
     * @param index 对应的索引
     */
    private void setCurPoint(int index) {
        // An out-of-range index or the current index is ignored, so the header is rebuilt only on
        // a real change of screen.
        if (index < 0 || index > mViewCount - 1 || mCurSel == index)
            return;
        //滚动条：warning：---如果新加入的模块在序号中间位置，序号更改
        mButtons[mCurSel].setChecked(false);
        mButtons[index].setChecked(true);

        mHeadTitle.setText(mHeadTitles[index]);
        mCurSel = index;
        //绑定头部按键的新信息--主要是图标
        mHeadSMS_send.setVisibility(View.GONE);
        mHeadPub_Notice.setVisibility(View.GONE);
        mHeadSMS_Person.setVisibility(View.GONE);
        if (index == 0) {
            mHeadLogo.setImageResource(R.drawable.frame_logo_sms);
            mHeadSMS_send.setVisibility(View.VISIBLE);
        } else if (index == 1) {
            mHeadLogo.setImageResource(R.drawable.frame_logo_post);
            mHeadPub_Notice.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            mHeadLogo.setImageResource(R.drawable.frame_logo_tweet);
            mHeadSMS_Person.setVisibility(View.VISIBLE);
        } else if (index == 3) {
            mHeadLogo.setImageResource(R.drawable.frame_logo_active);
            mHeadSMS_Person.setVisibility(View.VISIBLE);
        }
    }

    private ScrollLayout mScrollLayout;// 滚动显示的层

    /**
     * 加载短信数据
     *
     * @param catalog   查询类型 0：班级，1：年级，2：学校
     * @param pageIndex 列表显示的页索引
     * @param handler   列表显示时主线程的处理器
     * @param action    对列表的操作 1：初始加载，2：刷新，3：加载更多，4：切换类型
     */
    private void loadLvSMSData(final int catalog, final int pageIndex,
                               final Handler handler, final int action) {
        // Shown here on the caller's thread. The list handler hides it once the result message
        // arrives.
        mHeadProgress.setVisibility(ProgressBar.VISIBLE);

        // The fetch runs on a plain background thread. Results come back only through handler,
        // which must belong to the main thread because it changes views.
        new Thread() {
            public void run() {
                Message msg = new Message();
                String sender = "";
                boolean isRefresh = false;
                // Refresh (2) and load-more (3) pass true as the refresh flag to the fetch, while
                // initial load (1) and type switch (4) pass false.
                if (action == 2 || action == 3)
                    isRefresh = true;
                try {
                    int pageindex = pageIndex;
                    // Page 0 is treated as page 1.
                    if (pageIndex == 0)
                        pageindex = 1;
                    // idobj stays -1 when no class or grade is current. School mode takes it from
                    // the login's school id, parsed as an integer.
                    int idobj = -1;
                    if (catalog == Xxtsmslist.SMS_GROUPMSGTYPE_CLASSSMS) {//班级
                        int curclassindex = appContext.getCurclassindex();
                        if (curclassindex > -1) {
                            idobj = appContext.getClassinfolist()
                                    .get(curclassindex).getID();
                        }
                    } else if (catalog == Xxtsmslist.SMS_GROUPMSGTYPE_GRADESMS) {//年级
                        int curgradeindex = appContext.getCurgradeindex();
                        if (curgradeindex > -1) {
                            idobj = appContext.getGradeinfolist()
                                    .get(curgradeindex).getID();
                        }
                    } else if (catalog == Xxtsmslist.SMS_GROUPMSGTYPE_SCHOOLSMS) {//学校
                        idobj = Integer.parseInt(appContext.getLoginInfo()
                                .getSchId());
                    }
                    Log.v("mo", String.format("catalog:%d,idobj:%d,pageindex:%d", catalog, idobj, pageindex));
                    Xxtsmslist list = appContext.getXXTSMSList(1, idobj, pageindex,
                            isRefresh, catalog, sender);

                    // msg.what carries this page's item count, and getLvHandler compares it with
                    // 20 to decide whether more pages exist.
                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    // -1 marks failure, with the exception in obj, which the list handler shows as
                    // a toast.
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;// 告知handler当前进行的是什么操作
                msg.arg2 = 1;// 数据类型：消息列表
                // The message is also sent after an AppException, so the handler hides the
                // progress bars in that case too.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 绑定底部frame的相关按钮的触发事件
     */
    private void initFrameButton() {
        framebtn_smsgrade = (Button) this.findViewById(R.id.frame_btn_sms_grade);
        framebtn_smschool = (Button) this.findViewById(R.id.frame_btn_sms_schsms);
        framebtn_smsclass = (Button) this.findViewById(R.id.frame_btn_smssend_lastest);
        framebtn_smssend_person_all = (Button) this.findViewById(R.id.frame_btn_smssend_person_all);
        framebtn_smssend_person_score = (Button) this.findViewById(R.id.frame_btn_sms_person_score);
        framebtn_smssend_person_info = (Button) this.findViewById(R.id.frame_btn_sms_person_info);
        framebtn_smssend_person_behavior = (Button) this.findViewById(R.id.frame_btn_sms_person_behavoir);
        framebtn_noticereceive = (Button) this.findViewById(R.id.frame_btn_schoolnotice_reveive);
        framebtn_noticesend = (Button) this.findViewById(R.id.frame_btn_schoolnotice_send);

        // --消息列表按钮触发
        framebtn_smsclass.setEnabled(false);
        // A disabled button marks the active filter. The class button starts disabled because
        // curSMSCatalog starts in class mode, and each listener is built with its own button and
        // catalog.
        framebtn_smsclass.setOnClickListener(frameSMSBtnClick(framebtn_smsclass, Xxtsmslist.SMS_GROUPMSGTYPE_CLASSSMS));
        framebtn_smschool.setOnClickListener(frameSMSBtnClick(framebtn_smschool, Xxtsmslist.SMS_GROUPMSGTYPE_SCHOOLSMS));
        framebtn_smsgrade.setOnClickListener(frameSMSBtnClick(framebtn_smsgrade, Xxtsmslist.SMS_GROUPMSGTYPE_GRADESMS));
        // --个性化信息按钮触发
        framebtn_smssend_person_all.setOnClickListener(frameSMSPersonBtnClick(framebtn_smssend_person_all, Xxtsmslist.SMS_SINGLESMSTYPE_ALL));//SMS_PERSON全部
        framebtn_smssend_person_info.setOnClickListener(frameSMSPersonBtnClick(framebtn_smssend_person_info, Xxtsmslist.SMS_SINGLESMSTYPE_INFO));//SMS_PERSON静校
        framebtn_smssend_person_score.setOnClickListener(frameSMSPersonBtnClick(framebtn_smssend_person_score, Xxtsmslist.SMS_SINGLESMSTYPE_SCORE));//SMS_PERSON成绩
        framebtn_smssend_person_behavior.setOnClickListener(frameSMSPersonBtnClick(framebtn_smssend_person_behavior, Xxtsmslist.SMS_SINGLESMSTYPE_BEHAVIOR));//SMS_PERSON行为
        // --学校通知按钮触发
        framebtn_noticereceive.setOnClickListener(frameSMSNoticeBtnClick(framebtn_noticereceive, Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS_REC));//收到的消息
        // Received notices use SCHNOTICESMS_REC and sent notices use SCHNOTICESMS.
        // loadLvNoticeData maps these to a recipient id or a sender name.
        framebtn_noticesend.setOnClickListener(frameSMSNoticeBtnClick(framebtn_noticesend, Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS));//发送的消息
    }

    private void initBadgeView() {
    }

    /**
     * The list views are built before their handlers, because getLvHandler captures each list,
     * adapter and footer field at creation time.
     */
    private void initFrameListView() {
        initSMSListView();// 消息列表初始化
        initSMSPersonListView();// 个性化信息初始化
        initSMSNoticeListView();// 学校通知初始化
        initCLSLetterListView();//班级信件初始化
        // 初始化相关的数据
        initFrameListViewData();
    }

    // 初始化listview相关
    private void initFrameListViewData() {
        // --SMS的处理handler
        lvSMSHandler = this.getLvHandler(lvsmssend, lvSMSAdapter,
                lvNews_foot_more, lvNews_foot_progress,
                20);
        // --个性化信息的处理handler
        lvPersonSMSHandler = this.getLvHandler(lvPersonSMS,
                lvPersonsmsAdapter,
                lvSMSPerson_foot_more, lvSMSPerson_foot_progress,
                20);
        // --通知列表的处理handler
        lvNoticeHandler = this.getLvHandler(lvschoolnotice,
                lvScoolNoticeAdapter,
                lvnotice_footer_more, lvnotice_footer_progress,
                20);
        // --班级信件的处理handler
        lvClsLetterHandler = this.getLvHandler(lvsclsletter,
                lvClsLetterAdapter,
                lvclsletter_footer_more, lvclsletter_footer_progress,
                20);
        // 加载数据
        if (lvSMSData.isEmpty()) {
            // Only the message list loads at start. The other lists load when their page is first
            // shown, through the page-change listener, or on a class change while they are on
            // screen.
            loadLvSMSData(curSMSCatalog, 1, lvSMSHandler,
                    1);
        }

    }

    /**
     * 消息列表的初始化动作
     */
    private void initSMSListView() {
        // 为消息列表绑定adapter
        lvSMSAdapter = new ListViewSMSContentAdapter(this, lvSMSData,
                R.layout.sms_listitem);
        // Each list gets its own inflated footer with a text label and a progress bar. The scroll
        // listener and getLvHandler both update them.
        lvNews_footer = getLayoutInflater().inflate(R.layout.listview_footer,
                null);
        lvNews_foot_more = (TextView) lvNews_footer
                .findViewById(R.id.listview_foot_more);
        lvNews_foot_progress = (ProgressBar) lvNews_footer
                .findViewById(R.id.listview_foot_progress);

        lvsmssend = (PullToRefreshListView) findViewById(R.id.frame_listview_smssend);
        lvsmssend.addFooterView(lvNews_footer);// 添加底部视图 必须在setAdapter前
        lvsmssend.setAdapter(lvSMSAdapter);
        // Each scroll event goes first to the list's pull-to-refresh logic. Then, when scrolling
        // stops with the footer as the last visible row and the tag saying more data exists, a
        // load-more starts.
        lvsmssend.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                lvsmssend.onScrollStateChanged(view, scrollState);

                // 数据为空--不用继续下面代码了
                if (lvSMSData.isEmpty())
                    return;

                // 判断是否滚动到底部
                boolean scrollEnd = false;
                // Any exception from the position lookup counts as not being at the end.
                try {
                    if (view.getPositionForView(lvNews_footer) == view
                            .getLastVisiblePosition())
                        scrollEnd = true;
                } catch (Exception e) {
                    scrollEnd = false;
                }

                // Only state 1 starts a load. Setting 2 at once blocks repeat loads until the
                // handler sets the tag again.
                int lvDataState = StringUtils.toInt(lvsmssend
                        .getTag());
                if (scrollEnd && lvDataState == 1) {// 还有更多数据
                    lvsmssend
                            .setTag(2);// 加载中
                    lvNews_foot_more.setText(R.string.load_ing);
                    lvNews_foot_progress.setVisibility(View.VISIBLE);
                    // 当前pageIndex
                    int pageIndex = lvSMSSumData / 20 + 1;
                    // The next page is the summed count divided by 20, plus 1: with 20 loaded it
                    // asks for page 2, with 40 for page 3. Action 3 makes handleLvData append
                    // instead of replace.
                    loadLvSMSData(curSMSCatalog, pageIndex, lvSMSHandler, 3);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 下拉刷新的控制参数
                lvsmssend.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });
        // Pull-to-refresh reloads page 1 with action 2, which replaces the list and reports how
        // many ids are new.
        lvsmssend
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        loadLvSMSData(curSMSCatalog, 1, lvSMSHandler,
                                2);
                    }
                });
        // Item clicks open a dialog with the message text only, without the student name.
        lvsmssend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击头部、底部栏无效
                if (position == 0 || view == lvNews_footer)
                    return;

                Xxtsms news = null;
                // 点击listview获取数据
                if (view instanceof TextView) {
                    // The clicked Xxtsms is read from the row's own tag, or from its title
                    // TextView's tag when the row is a container. A null tag ends the click.
                    news = (Xxtsms) view.getTag();
                } else {
                    TextView tv = (TextView) view
                            .findViewById(R.id.news_listitem_title);
                    news = (Xxtsms) tv.getTag();
                }
                if (news == null)
                    return;

                // 显示消息内容
                showsmscontent(view.getContext(), news, false);
            }
        });

    }

    /**
     * 显示短消息内容
     *
     * @param context     消息的上下文
     * @param sms         短消息数据
     * @param showstuname 是否显示学生名字
     */
    private void showsmscontent(Context context, Xxtsms sms, boolean showstuname) {
        // The student-name line is added only when requested and non-empty. Only the personalised
        // list requests it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = sms.getMsg();
        if (showstuname) {
            if (!StringUtils.isEmpty(sms.getStuname()))
                message += "\n\n" + "发给：" + sms.getStuname();
        }

        builder.setMessage(message);
        builder.setTitle("短信内容");
        // The close button's listener is empty, because a positive button dismisses the
        // AlertDialog on its own.
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    /**
     * 显示班级信件内容及回复情况
     * @param context     消息的上下文
     * @param sms         班级信件数据
     */
    private void showsmscontent(Context context, ClsLetter sms) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = sms.getMsg();
        // A letter whose isreply is 1 gets the replier, the reply time and the reply text
        // appended. Any other value marks it as unanswered.
        if (sms.getIsreply() == 1)
            message += String.format("\n%s于%s回复：%s", sms.getRepusername(), sms.getReplytime(), sms.getRepmsg());
        else
            message += "\n" + "未回复";
        builder.setMessage(message);
        builder.setTitle("短信内容");
        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();

    }

    /**
     * 对加载回来的信息进行分类，并做处理，放入相应的列表区域
     *
     * @param what       结果对象个数
     * @param obj        数据对象
     * @param objtype    数据类型 1：消息列表，2：学校通知，3：班级信件，4：个性化信息
     * @param actiontype 操作 1：初始加载，2：刷新，3：加载更多，4：切换类型
     */
    private Notice handleLvData(int what, Object obj, int objtype,
                                int actiontype) {
        Notice notice = null;

        // When data is present but no user is logged in, the result's description is shown as a
        // ResultBase and the login dialog opens. The lists stay unchanged, though the calling
        // handler still updates the footer.
        if (obj != null && !appContext.isLogin()) {// 未登录--转到登录界面
            UIHelper.ToastMessage(appContext, ((ResultBase) obj).getResultDesc());
            UIHelper.showLoginDialog(appContext);
            return notice;
        }
        // Actions 1, 2 and 4 replace a list with the fetched page and set the summed count to
        // what. Action 3 appends and adds what to the count.
        switch (actiontype) {
            case 1:
            case 2:
            case 4:
                int newdata = 0;// 新加载数据-只有刷新动作才会使用到
                switch (objtype) {
                    case 1:
                        Xxtsmslist nlist = (Xxtsmslist) obj;
                        lvSMSSumData = what;
                        // On refresh, new items are those whose id is absent from the current
                        // list, counted before the list is cleared. Example: current ids 5, 4, 3
                        // and fetched ids 7, 6, 5 give 2 new. If the list was empty, all what
                        // items count as new.
                        if (actiontype == 2) {
                            if (lvSMSData.size() > 0) {
                                for (Xxtsms newsItem1 : nlist.getSmsList()) {
                                    boolean b = false;
                                    for (Xxtsms newsItem2 : lvSMSData) {
                                        if (newsItem1.getId() == newsItem2.getId()) {
                                            b = true;
                                            break;
                                        }
                                    }
                                    if (!b)
                                        newdata++;
                                }
                            } else {
                                newdata = what;
                            }
                        }
                        lvSMSData.clear();// 先清除原有数据
                        lvSMSData.addAll(nlist.getSmsList());
                        break;
                    case 2:
                        Xxtsmslist noticelist = (Xxtsmslist) obj;
                        // School notices follow the same replace-and-count steps, matching on
                        // Xxtsms ids.
                        lvNoticeSumData = what;
                        if (actiontype == 2) {
                            if (lvSchoolNoticeData.size() > 0) {
                                for (Xxtsms newsItem1 : noticelist.getSmsList()) {
                                    boolean b = false;
                                    for (Xxtsms newsItem2 : lvSchoolNoticeData) {
                                        if (newsItem1.getId() == newsItem2.getId()) {
                                            b = true;
                                            break;
                                        }
                                    }
                                    if (!b)
                                        newdata++;
                                }
                            } else {
                                newdata = what;
                            }
                        }
                        lvSchoolNoticeData.clear();// 先清除原有数据
                        lvSchoolNoticeData.addAll(noticelist.getSmsList());

                        break;
                    case 3:
                        ListClsLetter letterlist = (ListClsLetter) obj;
                        lvClsLetterSumData = what;
                        if (actiontype == 2) {
                            if (lvClsLetterData.size() > 0) {
                                for (ClsLetter newsItem1 : letterlist.getList()) {
                                    boolean b = false;
                                    for (ClsLetter newsItem2 : lvClsLetterData) {
                                        // Letter ids are compared with equals, unlike the Xxtsms
                                        // ids, which are compared with ==.
                                        if (newsItem1.getId().equals(newsItem2.getId())) {
                                            b = true;
                                            break;
                                        }
                                    }
                                    if (!b)
                                        newdata++;
                                }
                            } else {
                                newdata = what;
                            }
                        }
                        lvClsLetterData.clear();// 先清除原有数据
                        lvClsLetterData.addAll(letterlist.getList());
                        break;
                    case 4:
                        Xxtsmslist personsmslist = (Xxtsmslist) obj;
                        // Personalised messages follow the same replace-and-count steps.
                        lvPersonSMSSumData = what;
                        if (actiontype == 2) {
                            if (lvPersonSMSData.size() > 0) {
                                for (Xxtsms newsItem1 : personsmslist.getSmsList()) {
                                    boolean b = false;
                                    for (Xxtsms newsItem2 : lvPersonSMSData) {
                                        if (newsItem1.getId() == newsItem2.getId()) {
                                            b = true;
                                            break;
                                        }
                                    }
                                    if (!b)
                                        newdata++;
                                }
                            } else {
                                newdata = what;
                            }
                        }
                        lvPersonSMSData.clear();// 先清除原有数据
                        lvPersonSMSData.addAll(personsmslist.getSmsList());
                        break;
                }

                // Only a refresh shows a toast. The new-data toast plays sound according to the
                // app's sound setting, and the no-new-data toast is silent.
                if (actiontype == 2) {
                    if (newdata > 0) {
                        NewDataToast.makeText(
                                this,
                                this.getString(
                                        R.string.new_data_toast_message,
                                        newdata), appContext.isAppSound())
                                .show();
                    } else {
                        NewDataToast.makeText(this,
                                this.getString(R.string.new_data_toast_none),
                                false).show();
                    }
                }
                break;
            // Load-more appends only fetched items whose id is not already listed, so overlapping
            // pages do not duplicate rows. The summed count still grows by the full what, keeping
            // page numbers in step with the server. Example: 20 listed, a next page of 20 with 1
            // repeat gives 39 rows and a count of 40, so the next request is page 3.
            case 3:
                switch (objtype) {
                    case 1:
                        Xxtsmslist list = (Xxtsmslist) obj;
                        lvSMSSumData += what;
                        if (lvSMSData.size() > 0) {
                            // Each fetched item is checked against the whole list, so the work
                            // grows with the list size times the page size.
                            for (Xxtsms smsItem1 : list.getSmsList()) {
                                boolean b = false;
                                for (Xxtsms smsItem2 : lvSMSData) {
                                    if (smsItem1.getId() == smsItem2.getId()) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    lvSMSData.add(smsItem1);
                            }
                        } else {
                            lvSMSData.addAll(list.getSmsList());
                        }
                        break;
                    case 2:
                        Xxtsmslist noticesmslist = (Xxtsmslist) obj;
                        lvNoticeSumData += what;
                        if (lvSchoolNoticeData.size() > 0) {
                            for (Xxtsms smsItem1 : noticesmslist.getSmsList()) {
                                boolean b = false;
                                for (Xxtsms smsItem2 : lvSchoolNoticeData) {
                                    if (smsItem1.getId() == smsItem2.getId()) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    lvSchoolNoticeData.add(smsItem1);
                            }
                        } else {
                            lvSchoolNoticeData.addAll(noticesmslist.getSmsList());
                        }
                        break;
                    case 3:
                        // Letters again match on the id using equals.
                        ListClsLetter Lettersmslist = (ListClsLetter) obj;
                        lvClsLetterSumData += what;
                        if (lvClsLetterData.size() > 0) {
                            for (ClsLetter smsItem1 : Lettersmslist.getList()) {
                                boolean b = false;
                                for (ClsLetter smsItem2 : lvClsLetterData) {
                                    if (smsItem1.getId().equals(smsItem2.getId())) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    lvClsLetterData.add(smsItem1);
                            }
                        } else {
                            lvClsLetterData.addAll(Lettersmslist.getList());
                        }
                        break;
                    case 4:
                        Xxtsmslist personsmslist = (Xxtsmslist) obj;
                        lvPersonSMSSumData += what;
                        if (lvPersonSMSData.size() > 0) {
                            for (Xxtsms smsItem1 : personsmslist.getSmsList()) {
                                boolean b = false;
                                for (Xxtsms smsItem2 : lvPersonSMSData) {
                                    if (smsItem1.getId() == smsItem2.getId()) {
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b)
                                    lvPersonSMSData.add(smsItem1);
                            }
                        } else {
                            lvPersonSMSData.addAll(personsmslist.getSmsList());
                        }
                        break;
                }
                break;
        }
        return notice;
    }

    /**
     * Builds one main-thread Handler per list that turns a loader message into list and footer
     * state. pageSize is 20 for every list here, the same divisor the scroll listeners use for
     * page numbers.
     */
    private Handler getLvHandler(
            final PullToRefreshListView lv,
            final BaseAdapter adapter,
            final TextView more,
            final ProgressBar progress, final int pageSize) {
        return new Handler() {
            public void handleMessage(Message msg) {
                // 列表状态标记 1：还有更多，2：加载中，3：已全部加载，4：无数据
                if (msg.what >= 0) {
                    // listview数据处理：保存到相应的列表项
                    handleLvData(msg.what, msg.obj, msg.arg2,
                            msg.arg1);
                    // A short page means the end, so the tag becomes 3 and the footer says all is
                    // loaded. A page of exactly pageSize sets the tag to 1, so the next scroll to
                    // the footer loads more.
                    if (msg.what < pageSize) {
                        lv.setTag(3);
                        adapter.notifyDataSetChanged();// 通知数据源已变化
                        more.setText(R.string.load_full);
                    } else if (msg.what == pageSize) {
                        lv.setTag(1);
                        adapter.notifyDataSetChanged();
                        more.setText(R.string.load_more);
                    }
                } else if (msg.what == -1) {
                    // 有异常--显示加载出错 & 弹出错误消息
                    lv.setTag(1);
                    // After an error the tag goes back to 1, so scrolling to the footer tries the
                    // load again.
                    more.setText(R.string.load_error);
                    ((AppException) msg.obj).makeToast(Main.this);
                }
                // Checked after every message. An empty adapter overrides the state set above with
                // 4 and the empty text.
                if (adapter.getCount() == 0) {
                    lv.setTag(4);
                    more.setText(R.string.load_empty);
                }
                // Both the footer and header progress bars are hidden whatever the outcome.
                progress.setVisibility(ProgressBar.GONE);
                mHeadProgress.setVisibility(ProgressBar.GONE);
                // A refresh (2) closes the pull-to-refresh header with an updated-time label, and
                // a type switch (4) closes it without one. Both jump to the top, where the new
                // page 1 starts.
                if (msg.arg1 == 2) {
                    lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    lv.setSelection(0);
                } else if (msg.arg1 == 4) {
                    lv.onRefreshComplete();
                    lv.setSelection(0);
                }
            }
        };
    }

    /**
     * 消息列表frame按钮的点击事件
     *
     * @param btn     被点击的按钮
     * @param catalog 查询类型
     * @return 点击事件
     */
    private View.OnClickListener frameSMSBtnClick(final Button btn, final int catalog) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // The class spinner and its label show only in class mode, and the whole
                // grade/class row hides in school mode. The tapped button is disabled to mark the
                // active mode and the others are enabled again.
                if (btn == framebtn_smsclass) {// 班级查询时显示
                    framebtn_smsclass.setEnabled(false);
                    sms_list_grade_classlabel.setVisibility(View.VISIBLE);
                    sms_list_class.setVisibility(View.VISIBLE);
                } else {
                    framebtn_smsclass.setEnabled(true);
                    sms_list_class.setVisibility(View.GONE);
                    sms_list_grade_classlabel.setVisibility(View.GONE);
                }
                if (btn == framebtn_smschool) {
                    fram_ll_gradeclass.setVisibility(View.GONE);
                    framebtn_smschool.setEnabled(false);
                } else {
                    fram_ll_gradeclass.setVisibility(View.VISIBLE);
                    framebtn_smschool.setEnabled(true);
                }
                if (btn == framebtn_smsgrade) {
                    framebtn_smsgrade.setEnabled(false);
                } else {
                    framebtn_smsgrade.setEnabled(true);
                }
                // 短信类型 search_catalog
                curSMSCatalog = catalog;
                // The catalog is stored before loading, since the send button, the scroll listener
                // and the refresh listener all read curSMSCatalog. Action 4 replaces the list and
                // scrolls to the top.
                loadLvSMSData(curSMSCatalog, 1, lvSMSHandler,
                        4);
            }
        };
    }

    /**
     * 个性化信息frame按钮的点击事件
     *
     * @param btn     被点击的按钮
     * @param catalog 个性化信息类别
     * @return 点击事件
     */
    private View.OnClickListener frameSMSPersonBtnClick(final Button btn, final int catalog) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Exactly one of the four category buttons ends up disabled: the tapped one.
                if (btn == framebtn_smssend_person_all) {
                    framebtn_smssend_person_all.setEnabled(false);
                } else {
                    framebtn_smssend_person_all.setEnabled(true);
                }
                if (btn == framebtn_smssend_person_info) {
                    framebtn_smssend_person_info.setEnabled(false);
                } else {
                    framebtn_smssend_person_info.setEnabled(true);
                }
                if (btn == framebtn_smssend_person_score) {
                    framebtn_smssend_person_score.setEnabled(false);
                } else {
                    framebtn_smssend_person_score.setEnabled(true);
                }
                if (btn == framebtn_smssend_person_behavior) {
                    framebtn_smssend_person_behavior.setEnabled(false);
                } else {
                    framebtn_smssend_person_behavior.setEnabled(true);
                }
                // 短信类型 search_catalog
                curPersonSMSCatalog = catalog;
                // Loads page 1 of the chosen category with action 4. The stored category is also
                // what the personalised send screen opens on.
                loadLvPersonSMSData(curPersonSMSCatalog, 1,
                        lvPersonSMSHandler, 4);
            }
        };
    }

    /**
     * 学校通知frame按钮的点击事件
     * @param btn     被点击的按钮
     * @param catalog 列表类型
     * @return 点击事件
     */
    private View.OnClickListener frameSMSNoticeBtnClick(final Button btn, final int catalog) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                // Only the tapped one of the two notice buttons stays disabled.
                if (btn == framebtn_noticereceive) {
                    framebtn_noticereceive.setEnabled(false);
                } else {
                    framebtn_noticereceive.setEnabled(true);
                }
                if (btn == framebtn_noticesend) {
                    framebtn_noticesend.setEnabled(false);
                } else {
                    framebtn_noticesend.setEnabled(true);
                }
                // 短信类型 search_catalog
                curSMSSCHNOTICECatalog = catalog;
                // The list type is stored before loading because later load-more and refresh calls
                // read curSMSSCHNOTICECatalog.
                loadLvNoticeData(curSMSSCHNOTICECatalog, 1, lvNoticeHandler,
                        4);
            }
        };
    }

    /**
     * 个性化消息列表的初始化动作
     */
    private void initSMSPersonListView() {
        // 为消息列表绑定adapter
        lvPersonsmsAdapter = new ListViewSMSPersonAdapter(this,
                lvPersonSMSData, R.layout.sms_person_listitem);
        lvsmsperson_footer = getLayoutInflater().inflate(
                R.layout.listview_footer, null);
        lvSMSPerson_foot_more = (TextView) lvsmsperson_footer
                .findViewById(R.id.listview_foot_more);
        lvSMSPerson_foot_progress = (ProgressBar) lvsmsperson_footer
                .findViewById(R.id.listview_foot_progress);

        lvPersonSMS = (PullToRefreshListView) findViewById(R.id.frame_listview_smssend_person);
        lvPersonSMS.addFooterView(lvsmsperson_footer);// 添加底部视图 必须在setAdapter前
        lvPersonSMS.setAdapter(lvPersonsmsAdapter);
        // Same scroll, refresh and click handling as the message list, with its own footer, tag
        // and summed count.
        lvPersonSMS
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        lvPersonSMS.onScrollStateChanged(view, scrollState);

                        // 数据为空--不用继续下面代码了
                        if (lvPersonSMSData.isEmpty())
                            return;

                        // 判断是否滚动到底部
                        boolean scrollEnd = false;
                        try {
                            if (view.getPositionForView(lvsmsperson_footer) == view
                                    .getLastVisiblePosition())
                                scrollEnd = true;
                        } catch (Exception e) {
                            scrollEnd = false;
                        }

                        int lvDataState = StringUtils.toInt(lvPersonSMS
                                .getTag());
                        if (scrollEnd
                                && lvDataState == 1) {// 还有更多数据
                            lvPersonSMS
                                    .setTag(2);// 加载中
                            lvSMSPerson_foot_more
                                    .setText(R.string.load_ing);
                            lvSMSPerson_foot_progress
                                    .setVisibility(View.VISIBLE);
                            // 当前pageIndex
                            int pageIndex = lvPersonSMSSumData / 20
                                    + 1;
                            // The page number comes from the personalised count in the same way:
                            // 20 loaded gives page 2.
                            loadLvPersonSMSData(curPersonSMSCatalog, pageIndex, lvPersonSMSHandler, 3);
                        }
                    }

                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // 下拉刷新的控制参数
                        lvPersonSMS.onScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);
                    }
                });
        lvPersonSMS
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        loadLvPersonSMSData(curPersonSMSCatalog, 1, lvPersonSMSHandler, 2);
                    }
                });
        lvPersonSMS
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // 点击头部、底部栏无效
                        if (position == 0
                                || view == lvsmsperson_footer)
                            return;

                        Xxtsms news = null;
                        // 点击listview获取数据
                        if (view instanceof TextView) {
                            news = (Xxtsms) view
                                    .getTag();
                        } else {
                            TextView tv = (TextView) view
                                    .findViewById(R.id.news_listitem_title);
                            news = (Xxtsms) tv
                                    .getTag();
                        }
                        // Unlike the other lists, the dialog here also names the student the
                        // message was sent to.
                        if (news == null)
                            return;

                        // 显示消息内容
                        showsmscontent(view.getContext(), news, true);
                    }
                });
    }

    /**
     * 加载个性化短信数据
     *
     * @param catalog   短信类型
     * @param pageIndex 列表显示的页索引
     * @param handler   列表显示时主线程的处理器
     * @param action    对列表的操作，如：刷新，加载更多
     */
    private void loadLvPersonSMSData(final int catalog, final int pageIndex,
                                     final Handler handler, final int action) {
        mHeadProgress.setVisibility(ProgressBar.VISIBLE);

        new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                if (action == 2 || action == 3)
                    isRefresh = true;
                try {
                    int pageindex = pageIndex;
                    if (pageIndex == 0)
                        pageindex = 1;
                    // This list is filtered by the current class in every load, and idobj is -1
                    // when no class is current.
                    int idobj = -1;
                    int curclassindex = appContext.getCurclassindex();
                    if (curclassindex > -1) {
                        idobj = appContext.getClassinfolist()
                                .get(curclassindex).getID();
                    }
                    String sender = "";
                    // The fetch uses type 2 with an empty sender, and the personalised category is
                    // the catalog.
                    Xxtsmslist list = appContext.getXXTSMSList(
                            2, idobj,
                            pageindex, isRefresh, catalog, sender);

                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;// 告知handler当前进行的是什么操作
                msg.arg2 = 4;// 数据类型：个性化信息
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 学校通知列表的初始化动作
     */
    private void initSMSNoticeListView() {
        // 为消息列表绑定adapter
        lvScoolNoticeAdapter = new ListViewSMSContentAdapter(
                this, lvSchoolNoticeData,
                R.layout.sms_schnotice_listitem);
        lvnotice_footer = getLayoutInflater().inflate(
                R.layout.listview_footer, null);
        lvnotice_footer_more = (TextView) lvnotice_footer
                .findViewById(R.id.listview_foot_more);
        lvnotice_footer_progress = (ProgressBar) lvnotice_footer
                .findViewById(R.id.listview_foot_progress);

        // Same pattern for school notices. The list type in curSMSSCHNOTICECatalog is reused for
        // refresh and load-more.
        lvschoolnotice = (PullToRefreshListView) findViewById(R.id.frame_listview_schnotic);
        lvschoolnotice.addFooterView(lvnotice_footer);// 添加底部视图 必须在setAdapter前
        lvschoolnotice.setAdapter(lvScoolNoticeAdapter);
        lvschoolnotice
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        lvschoolnotice.onScrollStateChanged(view,
                                scrollState);

                        // 数据为空--不用继续下面代码了
                        if (lvSchoolNoticeData.isEmpty())
                            return;

                        // 判断是否滚动到底部
                        boolean scrollEnd = false;
                        try {
                            if (view.getPositionForView(lvnotice_footer) == view
                                    .getLastVisiblePosition())
                                scrollEnd = true;
                        } catch (Exception e) {
                            scrollEnd = false;
                        }

                        int lvDataState = StringUtils
                                .toInt(lvschoolnotice.getTag());
                        if (scrollEnd
                                && lvDataState == 1) {// 还有更多数据
                            lvschoolnotice
                                    .setTag(2);// 加载中
                            lvnotice_footer_more
                                    .setText(R.string.load_ing);
                            lvnotice_footer_progress
                                    .setVisibility(View.VISIBLE);
                            // 当前pageIndex
                            int pageIndex = lvNoticeSumData
                                    / 20 + 1;
                            // The page number comes from the notice count, as in the other lists.
                            loadLvNoticeData(curSMSSCHNOTICECatalog, pageIndex, lvNoticeHandler, 3);
                        }
                    }

                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // 下拉刷新的控制参数
                        lvschoolnotice.onScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);
                    }
                });
        lvschoolnotice
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        loadLvNoticeData(curSMSSCHNOTICECatalog, 1, lvNoticeHandler, 2);
                    }
                });
        lvschoolnotice
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // 点击头部、底部栏无效
                        if (position == 0 || view == lvnotice_footer)
                            return;

                        Xxtsms news = null;
                        // 点击listview获取数据
                        if (view instanceof TextView) {
                            news = (Xxtsms) view.getTag();
                        } else {
                            TextView tv = (TextView) view
                                    .findViewById(R.id.news_listitem_title);
                            news = (Xxtsms) tv.getTag();
                        }
                        if (news == null)
                            return;

                        // 显示消息内容
                        showsmscontent(view.getContext(), news, false);
                    }
                });
    }

    //班级信件的-列表视图
    private void initCLSLetterListView() {
        // 为消息列表绑定adapter
        lvClsLetterAdapter = new ListViewCLSLetterAdapter(this,
                lvClsLetterData, R.layout.sms_clsletter_listitem);
        lvclsletter_footer = getLayoutInflater().inflate(
                R.layout.listview_footer, null);
        lvclsletter_footer_more = (TextView) lvclsletter_footer
                .findViewById(R.id.listview_foot_more);
        lvclsletter_footer_progress = (ProgressBar) lvclsletter_footer
                .findViewById(R.id.listview_foot_progress);

        // Same pattern for class letters. Items are ClsLetter objects and a click shows the
        // letter's reply status.
        lvsclsletter = (PullToRefreshListView) findViewById(R.id.frame_listview_clslettter);
        lvsclsletter.addFooterView(lvclsletter_footer);// 添加底部视图 必须在setAdapter前
        lvsclsletter.setAdapter(lvClsLetterAdapter);
        lvsclsletter
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        lvsclsletter.onScrollStateChanged(view, scrollState);

                        // 数据为空--不用继续下面代码了
                        if (lvClsLetterData.isEmpty())
                            return;

                        // 判断是否滚动到底部
                        boolean scrollEnd = false;
                        try {
                            if (view.getPositionForView(lvclsletter_footer) == view
                                    .getLastVisiblePosition())
                                scrollEnd = true;
                        } catch (Exception e) {
                            scrollEnd = false;
                        }

                        int lvDataState = StringUtils.toInt(lvsclsletter
                                .getTag());
                        if (scrollEnd
                                && lvDataState == 1) {// 还有更多数据
                            lvsclsletter
                                    .setTag(2);// 加载中
                            lvclsletter_footer_more
                                    .setText(R.string.load_ing);
                            lvclsletter_footer_progress
                                    .setVisibility(View.VISIBLE);
                            // 当前pageIndex
                            int pageIndex = lvClsLetterSumData / 20
                                    + 1;
                            // Letters page the same way, using lvClsLetterSumData.
                            loadLvClsLetterData(curClsLetterCatalog, pageIndex, lvClsLetterHandler, 3);
                        }
                    }

                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // 下拉刷新的控制参数
                        lvsclsletter.onScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);
                    }
                });
        lvsclsletter
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        loadLvClsLetterData(curClsLetterCatalog, 1, lvClsLetterHandler, 2);
                    }
                });
        lvsclsletter
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        // 点击头部、底部栏无效
                        if (position == 0 || view == lvclsletter_footer)
                            return;

                        // The letter is read from the row's tag or from its title TextView's tag,
                        // like the other lists.
                        ClsLetter news = null;
                        // 点击listview获取数据
                        if (view instanceof TextView) {
                            news = (ClsLetter) view.getTag();
                        } else {
                            TextView tv = (TextView) view
                                    .findViewById(R.id.news_listitem_title);
                            news = (ClsLetter) tv.getTag();
                        }
                        if (news == null)
                            return;

                        // 显示消息内容
                        showsmscontent(view.getContext(), news);
                    }
                });
    }

    /**
     * 加载学校通知数据
     *
     * @param catalog   列表类型 3：发信列表，4：收信列表
     * @param pageIndex 列表显示的页索引
     * @param handler   列表显示时主线程的处理器
     * @param action    对列表的操作，如：刷新，加载更多
     */
    private void loadLvNoticeData(final int catalog, final int pageIndex,
                                  final Handler handler, final int action) {
        mHeadProgress.setVisibility(ProgressBar.VISIBLE);

        new Thread() {
            public void run() {
                Message msg = new Message();
                String sender = "";
                int destID = 0;
                boolean isRefresh = false;
                if (action == 2 || action == 3)
                    isRefresh = true;
                try {
                    int pageindex = pageIndex;
                    if (pageIndex == 0)
                        pageindex = 1;
                    // idobj stays -1 for notices. The owner of the list is given instead by sender
                    // or destID.
                    int idobj =  -1;
                    // Sent notices are filtered by the login's account name, and received notices
                    // by the logged-in user id.
                    if (catalog == Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS) {
                        sender = appContext.getLoginInfo().getAccountname();
                    } else if (catalog == Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS_REC) {
                        destID = appContext.getLoginUid();
                    }
                    Log.v("mo", String.format("catalog:%d,sender:%s,destID:%d", catalog, sender, destID));
                    Xxtsmslist list;
                    // Received lists go through getXXTSMSListMy with the recipient id. Sent lists
                    // go through getXXTSMSList with the sender name.
                    if (catalog == Xxtsmslist.SMS_SINGLESMSTYPE_SCHNOTICESMS_REC)
                        //查看收信列表：接收人为当前用户
                        list = appContext.getXXTSMSListMy(2, idobj,
                                pageindex, isRefresh, catalog, destID);
                    else
                        //查看发信列表：发送人为当前用户
                        list = appContext.getXXTSMSList(
                                2, idobj,
                                pageindex, isRefresh, catalog, sender);
                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;// 告知handler当前进行的是什么操作
                msg.arg2 = 2;// 数据类型：学校通知
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 加载班级信件数据
     *
     * @param catalog   信件类型
     * @param pageIndex 列表显示的页索引
     * @param handler   列表显示时主线程的处理器
     * @param action    对列表的操作，如：刷新，加载更多
     */
    private void loadLvClsLetterData(final int catalog, final int pageIndex,
                                     final Handler handler, final int action) {
        mHeadProgress.setVisibility(ProgressBar.VISIBLE);

        new Thread() {
            public void run() {
                Message msg = new Message();
                boolean isRefresh = false;
                if (action == 2 || action == 3)
                    isRefresh = true;
                // idobj is the current class id, or -1 when no class is current.
                int idobj = -1;
                try {
                    int curclassindex = appContext.getCurclassindex();
                    if (curclassindex > -1) {
                        idobj = appContext.getClassinfolist()
                                .get(curclassindex).getID();
                    }
                    Log.v("mo", String.format("catalog:%d,idobj:%d", catalog, idobj));
                    // pageIndex is passed as given, without the page-0 to page-1 mapping the other
                    // loaders apply.
                    ListClsLetter list = appContext.getClsLetters(idobj, pageIndex, isRefresh);

                    msg.what = list.getPageSize();
                    msg.obj = list;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                msg.arg1 = action;// 告知handler当前进行的是什么操作
                msg.arg2 = 3;// 数据类型：班级信件
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * 准备菜单
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is handed to UIHelper.showMenuLoginOrLogout each time before it opens.
        UIHelper.showMenuLoginOrLogout(this, menu);
        return true; // 必须返回true
    }

    /**
     * 选项菜单事件处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id maps to the same UIHelper call as the matching quick action, and the event is
        // consumed whichever item is chosen.
        switch (item.getItemId()) {// 被点击的item的itemId
            case R.id.main_menu_user:
                UIHelper.loginOrLogout(this);
                break;
            case R.id.main_menu_about:
                UIHelper.showAbout(this);
                break;
            case R.id.main_menu_setting:
                UIHelper.showSetting(this);
                break;
            case R.id.main_menu_exit:
                UIHelper.Exit(this);
                break;
        }

        return true;// 捕获此消息
    }

    // 软件退出按钮的监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls UIHelper.Exit instead of returning to the previous screen. Menu opens the
        // quick-action grid anchored on the settings icon, as tapping the icon does. Both keys are
        // consumed, and other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下BACK键
            UIHelper.Exit(this);
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            UIHelper.showSettingLoginOrLogout(this, mGrid.getQuickAction(QUICKACTION_LOGIN_OR_LOGOUT));
            mGrid.show(fbSetting, true);
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

}
