/*
 * Holds one page of ClsLetter records parsed from a JSON array, together with its own result code
 * and description that override ResultBase's accessors. getDataFromJson empties the list and
 * records the array length before filling it, so after a full parse getCount and getPageSize
 * return the same number.
 */
package jsy.xxtstart.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListClsLetter extends ResultBase {
	private static final long serialVersionUID = -7436326582012715997L;
	private List<ClsLetter> list = new ArrayList<ClsLetter>();

	private int itemCount;

	private int ResultCode;

	private String ResultDesc;

	public int getCount() {
		return this.itemCount;
	}

	@Override
	public int getResultCode() {
		return ResultCode;
	}

	@Override
	public void setResultCode(int resultCode) {
		ResultCode = resultCode;
	}

	@Override
	public String getResultDesc() {
		return ResultDesc;
	}

	@Override
	public void setResultDesc(String resultDesc) {
		ResultDesc = resultDesc;
	}

	public List<ClsLetter> getList() {
		return list;
	}

	public int getPageSize() {
		return this.list.size();
	}

	public void getDataFromJson(JSONArray jsonArray) throws JSONException {

		list.clear();

		// Set before the loop: if an element fails to parse, the JSONException leaves itemCount at
		// the full array length while the list holds only the items read so far.
		itemCount = jsonArray.length();

		for (int i = 0; i < jsonArray.length(); i++) {
			// Every key below is read with getString or getInt, which throw JSONException when the
			// key is missing, so one incomplete element aborts the whole parse.
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			ClsLetter obj = new ClsLetter();

			obj.setGenid(jsonObject.getString("genid"));

			obj.setId(jsonObject.getString("id"));

			obj.setIsreply(jsonObject.getInt("isreply"));

			obj.setMsg(jsonObject.getString("msg"));

			obj.setReplytime(jsonObject.getString("replytime"));

			obj.setRepmsg(jsonObject.getString("repmsg"));

			obj.setRepusername(jsonObject.getString("repusername"));

			obj.setStuid(jsonObject.getString("stuid"));
			obj.setStuname(jsonObject.getString("stuname"));

			obj.setSendtime(jsonObject.getString("sendtime"));

			list.add(obj);
		}

	}

}
