/*
 * Multi-select contact picker. Contacts load on a worker thread; the full list stays in contacts,
 * the filtered rows in shown (the adapter's backing list) and the chosen ids in picked, which
 * outlives filtering, so choices stay when the search text changes. Rows take their checked state
 * from picked, not from the ListView's own choice state. On confirm the result lists contacts in
 * loaded order, not in the order they were picked.
 */
package jsy.xxtstart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jsy.xxtstart.AppException;
import jsy.xxtstart.R;
import jsy.xxtstart.bean.ListSendid;
import jsy.xxtstart.bean.Sendid;
import jsy.xxtstart.common.UIHelper;
import jsy.xxtstart.xxtContext;

/**
 * 选择接收人：DataType 1 为部门 IdObj 的老师（0 为全部），5 为班级 IdObj 的学生；idstr 为已选的编号。
 * 确定时返回 idstr（编号，逗号分隔）和 namestr（姓名，同样顺序）
 */
public class FastContactSearch extends BaseActivity {
	private xxtContext appContext;
	private EditText mSearchKey;
	private ListView mList;
	/** 全部联系人 */
	private List<Sendid> contacts = new ArrayList<Sendid>();
	/** 按搜索条件显示的联系人 */
	private List<Sendid> shown = new ArrayList<Sendid>();
	/** 已选的编号 */
	private Set<String> picked = new HashSet<String>();
	/**
	 * Wraps shown directly, so every change to shown must be followed by notifyDataSetChanged.
	 */
	private ArrayAdapter<Sendid> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fast_contact_search);
		appContext = (xxtContext) getApplication();
		String idstr = getIntent().getStringExtra("idstr");
		if (idstr != null) {
			// Ids arrive as a comma list; blanks and spaces are dropped, so "12, 15," gives 12 and
			// 15.
			for (String id : idstr.split(","))
				if (id.trim().length() > 0)
					picked.add(id.trim());
		}
		mSearchKey = (EditText) findViewById(R.id.contact_search_key);
		mList = (ListView) findViewById(R.id.contact_list);
		adapter = new ArrayAdapter<Sendid>(this, android.R.layout.simple_list_item_multiple_choice, shown) {
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView v = (CheckedTextView) super.getView(position, convertView, parent);
				Sendid s = getItem(position);
				v.setText(s.getNAME());
				// Ids are compared as strings, so picked must hold the plain decimal form that
				// String.valueOf gives.
				v.setChecked(picked.contains(String.valueOf(s.getID())));
				return v;
			}
		};
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String sid = String.valueOf(shown.get(position).getID());
				// remove returns false when the id was not picked, so one call toggles it.
				if (!picked.remove(sid))
					picked.add(sid);
				adapter.notifyDataSetChanged();
			}
		});
		mSearchKey.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		findViewById(R.id.contact_btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder ids = new StringBuilder();
				StringBuilder names = new StringBuilder();
				// Walking contacts rather than picked drops incoming ids that have no loaded
				// contact, and gives an empty result if loading failed.
				for (Sendid s : contacts) {
					if (picked.contains(String.valueOf(s.getID()))) {
						if (ids.length() > 0) {
							ids.append(',');
							names.append(',');
						}
						ids.append(s.getID());
						names.append(s.getNAME());
					}
				}
				Intent data = new Intent();
				data.putExtra("idstr", ids.toString());
				data.putExtra("namestr", names.toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Missing extras mean teachers with IdObj 0.
		loadContacts(getIntent().getIntExtra("DataType", ListSendid.DATATYPE_TEACHER),
				getIntent().getIntExtra("IdObj", 0));
	}

	/**
	 * 按姓名或拼音首字母过滤
	 */
	private void filter(String key) {
		// Lowercasing lets the pinyin initials match in any case; an empty key matches every
		// contact, since every string contains the empty string.
		key = key.trim().toLowerCase();
		shown.clear();
		for (Sendid s : contacts) {
			if (s.getNAME().contains(key) || (s.getPy1() != null && s.getPy1().toLowerCase().contains(key)))
				shown.add(s);
		}
		adapter.notifyDataSetChanged();
	}

	private void loadContacts(final int dataType, final int idObj) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ListSendid list = (ListSendid) msg.obj;
					if (list.getResultCode() == 0) {
						// Replaces the list reference; filter then rebuilds shown from it using
						// any text already typed.
						contacts = list.getIDList();
						filter(mSearchKey.getText().toString());
					} else {
						UIHelper.ToastMessage(FastContactSearch.this, list.getResultDesc());
						// Passing the Application makes showLoginDialog add
						// FLAG_ACTIVITY_NEW_TASK.
						if (list.getResultCode() == 1)
							UIHelper.showLoginDialog(appContext);
					}
				} else {
					((AppException) msg.obj).makeToast(FastContactSearch.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = appContext.getContactList(dataType, idObj);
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
