/*
 * Holds one page of SMS entries parsed from a JSON array, plus integer codes for group and single
 * message types. getDataFromJson empties the list, records the array length as the count, then
 * builds one Xxtsms per element. After a complete parse, getNewsCount and getPageSize report the
 * same number.
 */
package jsy.xxtstart.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//一个sms列表
public class Xxtsmslist extends ResultBase {
	public static final int SMS_GROUPMSGTYPE_CLASSSMS = 0;//班级短信
	public static final int SMS_GROUPMSGTYPE_GRADESMS = 1;//年级短信
	public static final int SMS_GROUPMSGTYPE_SCHOOLSMS = 2;//学校短信
	public static final int SMS_GROUPMSGTYPE_SCHNOTICESMS = 3;//学校内部通知
	public static final int SMS_GROUPMSGTYPE_SCHNOTICESMS_REC = 4;//学校内部通知回执
	
	public static final int SMS_SINGLESMSTYPE_INFO=0;
	public static final int SMS_SINGLESMSTYPE_SCORE=1;
	public static final int SMS_SINGLESMSTYPE_BEHAVIOR=2;
	public static final int SMS_SINGLESMSTYPE_SCHNOTICESMS=3;//内部通知
	public static final int SMS_SINGLESMSTYPE_SCHNOTICESMS_REC=4;//内部通知回执
	/**
	 * -1 sits outside the 0 to 4 range of the single types, so it can mean every type.
	 */
	public static final int SMS_SINGLESMSTYPE_ALL=-1;//全部短信
	
	private static final long serialVersionUID = 2351553550853841970L;
	private int catalog;
	private int smsCount;
	/**
	 * Created once and reused, so getSmsList hands out the list that the next parse clears.
	 */
	private List<Xxtsms> smslist = new ArrayList<Xxtsms>();
    public int getCatalog() {
		return catalog;
	}
	public int getNewsCount() {
		return smsCount;
	}
	public List<Xxtsms> getSmsList() {
		return smslist;
	}
	public int getPageSize() {
		return smslist.size();
	}
	/**
	 * getString and getInt throw JSONException when a key is missing. One bad element therefore
	 * stops the parse, with smsCount already set to the full length while the list holds only the
	 * elements before it.
	 */
	public void getDataFromJson(JSONArray jsonArray) throws JSONException{
		smslist.clear();
		this.smsCount = jsonArray.length();
		for (int i = 0; i < jsonArray.length(); i++) {
			// opt returns a plain Object, so an array element that is not an object fails this
			// cast.
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			Xxtsms obj = new Xxtsms();
			//text 	内容
			obj.setMsg(jsonObject.getString("msg"));
			obj.setSender(jsonObject.getString("sender"));
			obj.setSendtime(jsonObject.getString("sendtime"));
			obj.setId(jsonObject.getInt("msgid"));
			obj.setMsgtype(jsonObject.getString("msgtype"));
			obj.setStuname(jsonObject.getString("stuname"));
			smslist.add(obj);
		}
		
	}
}
