/*
 * Screen for writing a personalized SMS to chosen students of one class. Grade and class spinners
 * are filled from lists and saved indices held in the application context. Tapping the recipient
 * row opens FastContactSearch for the selected class, and the ids and names it returns are kept
 * here. On publish, the input is checked and packed into an SMSGroup, which a background thread
 * sends, with the result handed back to the UI thread through a Handler. Picking a new grade
 * reloads class info through GradeClassHelper and refills the class spinner. Draft text is saved
 * under a key and removed once sending succeeds.
 */
package jsy.xxtstart.ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
import jsy.xxtstart.common.GradeClassHelper;
import jsy.xxtstart.common.JSONHelper;
import jsy.xxtstart.common.StringUtils;
import jsy.xxtstart.common.UIHelper;
import jsy.xxtstart.xxtContext;

public class SMS_New_Person extends BaseActivity{
	xxtContext appContext;

	private LinearLayout ll_grade;

	private LinearLayout ll_class;

	private LinearLayout ll_userlist;
	private Button mPublish;
	private ImageView mBack;
	private TextView mTitle;
	private EditText mContent;
	private Spinner msgcatalogView;
	private Spinner mgrade;
	private Spinner mclass;//班级选择
	private TextView user_list;//选择人员列表
	/**
	 * Recipient ids returned as "idstr" by FastContactSearch and passed back to it when it is
	 * reopened; null until the first successful pick, and validation rejects it while empty.
	 */
	private String stuidString;
	/**
	 * Set once in initView; it is not recomputed if the catalog selection changes later.
	 */
	private String draftKey;
	
	
	private String roleString="0000";
	
	private InputMethodManager imm;
	
	private SMSGroup smsGroup;//短信群组
	private ProgressDialog mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_person_editsend_classsms);
		appContext=(xxtContext)getApplication();
		roleString=appContext.getLoginInfo().getRoleStr();

			
		initView();
	}
	private void initView(){
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		mBack=(ImageView)findViewById(R.id.sms_editsend_head_back);
		
		mPublish=(Button)findViewById(R.id.sms_editsend_pub_publish);
		mTitle=(TextView) findViewById(R.id.sms_editsend_head_title);
		mContent=(EditText)findViewById(R.id.sms_editnew_content);
		mgrade=(Spinner) findViewById(R.id.sms_editnew_grade);
		mclass=(Spinner) findViewById(R.id.sms_editsms_class);
		ll_class = (LinearLayout) findViewById(R.id.sms_editnew_ll_class);
		ll_grade=(LinearLayout) findViewById(R.id.sms_editnew_ll_grade);
		ll_userlist=(LinearLayout) findViewById(R.id.sms_editnew_userlist_ll);
		mBack.setOnClickListener(UIHelper.finish(this));
		mPublish.setOnClickListener(publishClickListener);
		user_list=(TextView)findViewById(R.id.sms_editnew_user_list);
		msgcatalogView=(Spinner) findViewById(R.id.sms_editnewperson_catalogspinner);
		
		
		ll_userlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when some view has focus, because the window token
				// comes from that focused view.
				if(SMS_New_Person.this.getCurrentFocus()!=null)
				{
					InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(SMS_New_Person.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
				}
										
				// classid stays 0 when nothing is selected or the class list is null. The spinner
				// position indexes appContext's class list directly, which holds because
				// initclassspinner builds the adapter in the same order.
				int classid=0;										
				int curclassindex=mclass.getSelectedItemPosition();									
				if(curclassindex>-1){
					if(appContext.getClassinfolist()!=null){
						classid=appContext.getClassinfolist().get(curclassindex).getID();
					}
				}
										
				// Request code 1 must match the case handled in onActivityResult.
				if(classid>0){
					//启动FastContactSearch通讯录选择
											
					final Intent intent=new Intent(SMS_New_Person.this,FastContactSearch.class);
					intent.putExtra("DataType",ListSendid.DATATYPE_STUDENT);
					intent.putExtra("IdObj", classid);//传班级参数
					intent.putExtra("idstr", stuidString);
					startActivityForResult(intent, 1);
											
				}else{
					UIHelper.ToastMessage(appContext, "请选择班级");
				}
										
			}
		});
		//显示短信
		initSMSSendView();
		// The key takes the catalog spinner position at this moment, e.g. position 0 gives
		// "temp_smsnewperson_content_0". The watcher saves typed text under it, and
		// showTempEditContent puts any saved draft back into the box.
		draftKey = "temp_smsnewperson_content_"+msgcatalogView.getSelectedItemPosition();
		mContent.addTextChangedListener(UIHelper.getTextWatcher(this, draftKey));
		UIHelper.showTempEditContent(this, mContent, draftKey);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:
			// A cancelled pick leaves the earlier recipients and names unchanged.
			if(resultCode == RESULT_OK){
				stuidString=data.getStringExtra("idstr");
					user_list.setText(data.getStringExtra("namestr"));
				
			}
			break;
		}
		
	}
	
	private void initSMSSendView() {
		mTitle.setText("发送班级个性化信息");
		mclass.setOnItemSelectedListener(classSelectedListener);
		mgrade.setOnItemSelectedListener(gradeSelectedListener);
		
		// Both spinners restore the indices stored in appContext, so a returning user sees the
		// last grade and class.
		initgradespinner();
		initclassspinner();

	}
	
	private AdapterView.OnItemSelectedListener classSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored so initclassspinner can restore this class next time.
			appContext.setCurclassindex(position);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		};
		
		private AdapterView.OnItemSelectedListener gradeSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Guard against needless reloads: restoring the saved grade fires this listener
				// with the same position, which must not trigger a new class fetch.
				if(position!=appContext.getCurgradeindex()){
					appContext.setCurgradeindex(position);
					initclassinfo();
				}
				
					
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			};
			
	private View.OnClickListener publishClickListener = new View.OnClickListener() {

		@Override
			public void onClick(final View v) {
			// The keyboard is hidden before validation so toasts and the progress dialog are not
			// covered.
			imm.hideSoftInputFromWindow(
					v.getWindowToken(), 0);
				// valideUserInput fills the smsGroup field as a side effect, and the thread below
				// sends that same object.
				if(valideUserInput(v)){		
					  mProgress = ProgressDialog.show(v.getContext(), null, "提交中···", true,true);
					  Log.v("mo", JSONHelper.toJSON(smsGroup));
					  // Built on the UI thread, so handleMessage runs there. what 1 carries an
					  // XxtResult, anything else an AppException.
					  final Handler handler=new Handler(){
						  //定义一个Handler，用于处理后台线程与UI间通讯  
			              public void handleMessage(Message msg) {  
			                  if(mProgress!=null){
			                  	mProgress.dismiss();
			                  }
			                  if(msg.what==1){
			                  	final XxtResult res = (XxtResult)msg.obj;
			                      UIHelper.ToastMessage(SMS_New_Person.this,res.getResultDesc());
			                      if(res.OK()){
			                      	appContext.removeProperty(draftKey);//清除保存的缓存
			                      	finish();
			                      }
			                      else if(res.getResultCode()==1){
			                      	UIHelper.showLoginDialog(appContext);
			                      }
			                  }
			                  else{
			                      ((AppException)msg.obj).makeToast(SMS_New_Person.this);
			                      }
			              }
				  };  
				  
					 new Thread(){  
					      public void run() {  
					          Message msg = new Message();  
					          try{
					              // The network save runs off the UI thread; either outcome is
					              // posted to the handler, which also dismisses the dialog.
					              XxtResult res = appContext.SaveNewSMS(appContext,smsGroup);
					              msg.what = 1;
					              msg.obj = res;
					          }catch(AppException e){
					          	e.printStackTrace();
					              msg.what = -1;
					              msg.obj = e;
					          }
					          handler.sendMessage(msg);
					      }  
					      }.start();
					      
				  
			}
		}
	};
	/**
	 * Checks run in order: class, content, recipients, login. The first failure shows a toast and
	 * returns false. True is returned only after every smsGroup field is set, and a missing grade
	 * is not rejected but sent as "-1".
	 */
	private Boolean valideUserInput(View v){
		//判断班级是否选择
		smsGroup=new SMSGroup();
		int curclassindex=mclass.getSelectedItemPosition();
		int mclassid=-1;
		if(appContext.getClassinfolist()!=null && curclassindex!=-1){
			mclassid = appContext.getClassinfolist().get(curclassindex).getID();
		}

		// -1 means the class list is null or no class is selected.
		if(mclassid==-1){
			UIHelper.ToastMessage(v.getContext(), "请选择班级");
			return false;
		}else{
			smsGroup.setClassid(mclassid);
			//适用年级
			int curgradeindex=mgrade.getSelectedItemPosition();
			int mgradeid=-1;
			if(appContext.getGradeinfolist()!=null && curgradeindex!=-1){
				mgradeid = appContext.getGradeinfolist().get(curgradeindex).getID();
			}
			smsGroup.setGradeId(String.valueOf( mgradeid));
			
			//判断短信内容是否为空
			String contentString=mContent.getText().toString();
			if(StringUtils.isEmpty(contentString)){
				UIHelper.ToastMessage(v.getContext(), "请输入内容");
				return false;
			}else{
				//判断接收人是否为空
				if(StringUtils.isEmpty(stuidString)){
					UIHelper.ToastMessage(v.getContext(), "请选择接收人");
					return false;								
				}else{
					if(!appContext.isLogin()){
						UIHelper.showLoginDialog(appContext);
						return false;
					}else{
						String stunameString=user_list.getText().toString();
						smsGroup.setNameList(stunameString);
						// A trailing comma is appended, e.g. "12,34" becomes "12,34,".
						smsGroup.setIdlist(stuidString+",");
						// The message type is the catalog spinner position itself.
						smsGroup.setMsgType( msgcatalogView.getSelectedItemPosition());
						// A school id that is not a number makes parseInt throw
						// NumberFormatException, which is not caught here.
						smsGroup.setSchid( Integer.parseInt(appContext.getLoginInfo().getSchId()));
						smsGroup.setMsg(contentString);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						smsGroup.setAssigin(appContext.getLoginInfo().getAccountname());
						// The due date is the current time in the pattern above.
						smsGroup.setDueDate(sdf.format(new Date()));
						smsGroup.setIsHurry(3);
						smsGroup.setSendType(2);
						return true;
						
					}
				}
			}
			
			
		}
		
		
	}
	//初始化年级spinner
		private void initgradespinner() {
			// When the grade list is null, the spinner gets no adapter and stays empty.
			List<Sendid> gradelist = appContext.getGradeinfolist();
			int gradeindex = appContext.getCurgradeindex();
			if(gradelist != null){
				List<String> gradenameList = new ArrayList<String>();
				for(Sendid s:gradelist){
					gradenameList.add(s.getNAME());
				}
				ArrayAdapter<String> gradenameAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, gradenameList);
				gradenameAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mgrade.setAdapter(gradenameAdapter);
				// The stored index must lie within the list, or setSelection fails.
				mgrade.setSelection(gradeindex);
			}

		}
		//初始化班级spinner
		private void initclassspinner() {
			List<Sendid> classlist = appContext.getClassinfolist();
			int curclassindex = appContext.getCurclassindex();
			if(classlist != null){
				List<String> classnameList = new ArrayList<String>();
				for(Sendid s:classlist){
					classnameList.add(s.getNAME());
				}
				ArrayAdapter<String> classnameAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, classnameList);
				classnameAdapter.setDropDownViewResource(
						android.R.layout.simple_spinner_dropdown_item);
				mclass.setAdapter(classnameAdapter);	
				// Restores the saved class; after a grade change the saved index may point to a
				// different class in the new list.
				mclass.setSelection(curclassindex);
			}

		}
		/**
		 * Reloads classes after a grade change. GradeClassHelper reports through this handler:
		 * what above -1 rebuilds the class spinner from whatever class list appContext now holds,
		 * otherwise the AppException in obj is shown as a toast.
		 */
		private void initclassinfo(){
			Handler smsnewclasshandler = new Handler(){
				  //定义一个Handler，用于处理后台线程与UI间通讯  
		        public void handleMessage(Message msg) {  
		            if(msg.what > -1){
		        			
		            	initclassspinner();		            	
		            	UIHelper.ToastMessage(appContext, "取得班级信息");	            		
		            			
		            }
		            else{
		                ((AppException)msg.obj).makeToast(SMS_New_Person.this);
		                }
		        }
			  
			  };
			  GradeClassHelper.initClassInfo(smsnewclasshandler, appContext);
		}

}
