/*
 * Loads grade, class and department lists through xxtContext on background threads and reports
 * each result to the caller's Handler. Every reply is a Message with what 0 on success, or -1 on
 * AppException with the exception in obj. The grade list must be loaded first, because the class
 * request reads the grade at the current grade index.
 */
package jsy.xxtstart.common;

import android.os.Handler;
import android.os.Message;

import jsy.xxtstart.AppException;
import jsy.xxtstart.bean.ListSendid;
import jsy.xxtstart.bean.LoginInfo;
import jsy.xxtstart.xxtContext;

public class GradeClassHelper {
	static final int IDTYPE_DEPT = 1;
	static final int IDTYPE_GRADE = 2;
	static final int IDTYPE_CLASS = 3;
    //显示班级列表
    public static void initClassInfo(final Handler handler,final xxtContext appContext)
    {
    	getIdList(handler,appContext,IDTYPE_CLASS);
    }
    public static void initDeptInfo(final Handler handler,final xxtContext appContext)
    {
    	getIdList(handler,appContext,IDTYPE_DEPT);
    }
    private static void getIdList(final Handler handler,final xxtContext appContext,final int gettype)
    {
    	new Thread(){
			public void run() {
				ListSendid idlist;
				Message msg = new Message();
				// On success the class request leaves 1 here, since its list is stored in
				// appContext instead.
				msg.obj = 1;
				msg.what = -1;
				try {
					if (gettype == IDTYPE_CLASS)
					{
						final int curgradeindex = appContext.getCurgradeindex();
						// Requires a valid grade index; with index -1 or an empty grade list, get
						// fails.
						final ListSendid classes = appContext.getClassList(appContext.getGradeinfolist().get(curgradeindex).getID());
						// Stored on the handler's thread just before the reply, where the spinners
						// are built from it, and only while its grade is still the chosen one.
						handler.post(new Runnable() {
							public void run() {
								if (curgradeindex != appContext.getCurgradeindex())
									return;
								int curclassindex = appContext.getCurclassindex();
								appContext.setClassinfolist(classes.getIDList());
								// Only a missing selection is set; for example, index -1 with
								// three classes becomes 0, while an existing index is kept.
								if(curclassindex==-1&&classes.getIDList().size()>0)
									appContext.setCurclassindex(0);
							}});
					}
					else if (gettype == IDTYPE_DEPT)
					{
						LoginInfo user = appContext.getLoginInfo();
						int schid = StringUtils.toInt(user.getSchId());
						idlist = appContext.getDeptList(schid);
						// Only the department request returns its list through msg.obj.
						msg.obj = idlist;
					}
					msg.what = 0;//返回0表示正确
				} catch (AppException e) {
					msg.obj = e;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}}.start();
    }
    //初始化年级列表
    public static void InitGradeInfo(final Handler handler,final xxtContext appContext)
    {
    	new Thread(){
        public void run() {
            Message msg = new Message();
            int curgradeindex;
            // Unlike the class list, the grade list is stored directly from this worker thread,
            // before the reply is sent.
            msg.obj = 0;
            msg.what = -1;
            try {
                ListSendid idlist = appContext.getGradeList();
                curgradeindex = appContext.getCurgradeindex();
                appContext.setGradeinfolist(idlist.getIDList());
                // The first grade is chosen only when none was chosen and the list is not empty.
                if(curgradeindex==-1&&idlist.getIDList().size()>0)
                {
                	curgradeindex =0;
                	appContext.setCurgradeindex(curgradeindex);
                }
                msg.what = 0;//返回0表示正确
            } catch (AppException e) {
                msg.obj = e;
                e.printStackTrace();
            }
            handler.sendMessage(msg);
        }}.start();
    }
}
