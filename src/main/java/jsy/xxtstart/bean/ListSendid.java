/*
 * Parses a JSON array of Sendid entries into a list and exposes either the entries themselves or
 * just their names, in the same order. The DATATYPE constants, per their own comments, label
 * teacher, grade, class, organisation and student entries.
 */
package jsy.xxtstart.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListSendid extends ResultBase {
	
	public final static int DATATYPE_TEACHER = 1; // 老师
	public final static int DATATYPE_GRADE = 2; // 年级
	public final static int DATATYPE_CLASS = 3; // 班级
	public final static int DATATYPE_DEPT = 4; // 组织机构
	public final static int DATATYPE_STUDENT = 5; // 学生

	private static final long serialVersionUID = 2913411703432806958L;

	public List<Sendid> getIDList() {
		return list;
	}

	private List<Sendid> list = new ArrayList<Sendid>();

	/**
	 * Builds a new list on each call; index i here names the same entry as index i of getIDList.
	 */
	public List<String> getTexts() {
		List<String> alllist = new ArrayList<String>();

		for (Sendid temp : list) {

			alllist.add(temp.getNAME());
		}
		return alllist;
	}
        
	public void getSendIDFromJson(JSONArray jsonArray) throws JSONException {

		// Cleared first, so calling the parser again replaces the entries instead of appending to
		// them.
		list.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			Sendid obj = new Sendid();

			obj.setID(jsonObject.getInt("ID"));
			obj.setNAME(jsonObject.getString("NAME"));
			obj.setPID(jsonObject.getInt("PID"));
			obj.setPy1(jsonObject.getString("py1"));
			obj.setLevel(jsonObject.getInt("level"));
			obj.setMobileNum(jsonObject.getString("MobileNum"));
			
			list.add(obj);
		}

	}

}
