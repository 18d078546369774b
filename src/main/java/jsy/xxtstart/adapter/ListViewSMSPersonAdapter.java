/*
 * Adds no behaviour of its own; the parent fills the student name whenever the given row layout
 * has news_listitem_stuname.
 */
package jsy.xxtstart.adapter;

import android.content.Context;

import java.util.List;

import jsy.xxtstart.bean.Xxtsms;

/**
 * 个性化信息列表：消息行之外还显示接收的学生姓名（news_listitem_stuname）
 */
public class ListViewSMSPersonAdapter extends ListViewSMSContentAdapter {
	public ListViewSMSPersonAdapter(Context context, List<Xxtsms> data, int resource) {
		super(context, data, resource);
	}
}
