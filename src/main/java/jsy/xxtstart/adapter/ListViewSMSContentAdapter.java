/*
 * Fills list rows from a list of Xxtsms with the view-holder pattern: a new row is inflated and
 * its child views looked up once, and the holder then rides in the row's tag so recycled rows skip
 * findViewById. The adapter keeps the caller's list reference, so changes to that list show after
 * notifyDataSetChanged. getItem and getItemId return null and 0, so callers cannot get the message
 * from the adapter and must read it from the row views instead.
 */
package jsy.xxtstart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jsy.xxtstart.R;
import jsy.xxtstart.bean.Xxtsms;
import jsy.xxtstart.common.StringUtils;

/**
 * Binds each message to a reused row; the title's tag holds the message for Main's item clicks.
 */
public class ListViewSMSContentAdapter extends BaseAdapter {
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView author;
		public TextView date;
		public ImageView flag;
		public TextView stuname;
	}

	private List<Xxtsms> listItems;// 数据集合
	private LayoutInflater listContainer; // 视图容器
	/**
	 * Layout inflated for each new row; it must contain the news_listitem title, author, date and
	 * flag views, while news_listitem_stuname may be absent.
	 */
	private int itemViewResource;// 自定义项视图源

	public ListViewSMSContentAdapter(Context context, List<Xxtsms> data, int resource) {
		this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView.findViewById(R.id.news_listitem_title);
			listItemView.author = (TextView) convertView.findViewById(R.id.news_listitem_author);
			listItemView.date = (TextView) convertView.findViewById(R.id.news_listitem_date);
			listItemView.flag = (ImageView) convertView.findViewById(R.id.news_listitem_flag);
			listItemView.stuname = (TextView) convertView.findViewById(R.id.news_listitem_stuname);
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Xxtsms sms = listItems.get(position);
		listItemView.title.setText(sms.getMsg());
		listItemView.title.setTag(sms);
		listItemView.author.setText(sms.getSender());
		// A time that does not parse as yyyy-MM-dd HH:mm:ss is shown as the raw string, and null
		// as empty.
		listItemView.date.setText(StringUtils.friendly_time(sms.getSendtime()));
		// The personalized row also names the students the message went to.
		if (listItemView.stuname != null)
			listItemView.stuname.setText(sms.getStuname());
		// The flag shows only for messages sent on today's local date; null or unparseable times
		// hide it.
		listItemView.flag.setVisibility(StringUtils.isToday(sms.getSendtime()) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
