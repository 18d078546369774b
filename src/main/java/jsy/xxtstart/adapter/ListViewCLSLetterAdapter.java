/*
 * Binds a list of ClsLetter records to the rows of a ListView and inflates a row layout only when
 * no recycled view is offered, keeping its child widgets in a holder stored as the view's tag.
 * Each bind shows the message, the student name, a friendly send time, either a replied marker or
 * a reply button, and a flag for letters sent today. Tapping the reply button reads the letter
 * attached to the button's tag and starts LetterFeedBack with the student's id and name plus the
 * ID of the class selected in the application context.
 */
package jsy.xxtstart.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jsy.xxtstart.R;
import jsy.xxtstart.bean.ClsLetter;
import jsy.xxtstart.common.StringUtils;
import jsy.xxtstart.ui.LetterFeedBack;
import jsy.xxtstart.xxtContext;

public class ListViewCLSLetterAdapter extends BaseAdapter {
	/**
	 * Caches the row's widgets so findViewById runs once per inflated row; later binds fetch this
	 * holder from the row's tag.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView title;
		public TextView author;
		public TextView isreply;
		public TextView date;
		public ImageView flag;
		public Button btnreplay;
	}

	private Context context;
	/**
	 * Held by reference, so getCount and getView always see the caller's current list contents.
	 */
	private List<ClsLetter> listItems;// 数据集合
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源

	public ListViewCLSLetterAdapter(Context context, List<ClsLetter> data,
			int resource) {
		this.context = context;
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
			// Inflated with a null parent, so the row is not attached here; the ListView attaches
			// the returned view itself.
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();
			listItemView.title = (TextView) convertView
					.findViewById(R.id.news_listitem_title);
			listItemView.author = (TextView) convertView
					.findViewById(R.id.news_listitem_author);
			listItemView.isreply = (TextView) convertView
					.findViewById(R.id.news_listitem_commentCount);
			listItemView.date = (TextView) convertView
					.findViewById(R.id.news_listitem_date);
			listItemView.flag = (ImageView) convertView
					.findViewById(R.id.news_listitem_flag);
			listItemView.btnreplay = (Button) convertView
					.findViewById(R.id.news_listitem_btn_reply);
			// The listener is attached once per inflated row, not per bind; it finds its letter
			// through the button's tag, which each unreplied bind refreshes, so a recycled row
			// opens the letter it currently shows.
			listItemView.btnreplay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClsLetter mClsLetter = (ClsLetter) v.getTag();
					// The tag is null only on a button never bound to an unreplied letter; such a
					// button is hidden, so the check guards against a stray click.
					if (mClsLetter != null) {
						Intent intent = new Intent(context,
								LetterFeedBack.class);
						intent.putExtra("stuid", mClsLetter.getStuid());

						intent.putExtra("stuname", mClsLetter.getStuname());

						xxtContext appContext = (xxtContext) context
								.getApplicationContext();

						// The extra carries the current class's ID, not its position in
						// classinfolist.
						int classid = appContext.getClassinfolist()
								.get(appContext.getCurclassindex()).getID();

						intent.putExtra("classid", classid);

						Log.v("mo", String.format(
								"stuid：%s,stuname:%s,classid:%d！",
								mClsLetter.getStuid(), mClsLetter.getStuname(),
								classid));

						context.startActivity(intent);
					}
				}
			});
			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		ClsLetter news = listItems.get(position);
		listItemView.title.setText(news.getMsg());
		listItemView.title.setTag(news);
		listItemView.author.setText(news.getStuname());
		listItemView.date.setText(StringUtils.friendly_time(news.getSendtime()));				

		// A positive isreply marks a replied letter: the replied text shows and the reply button
		// is hidden.
		if (news.getIsreply() > 0) {
			listItemView.isreply.setVisibility(View.VISIBLE);
			listItemView.btnreplay.setVisibility(View.GONE);
		}else{
			// recycled views may still carry the replied state
			listItemView.isreply.setVisibility(View.GONE);
			listItemView.btnreplay.setVisibility(View.VISIBLE);
			// This tag is what the click listener reads to build the LetterFeedBack intent.
			listItemView.btnreplay.setTag(news);
		}

		// Both branches set visibility because a recycled row may still show the flag from a
		// letter bound earlier.
		if(StringUtils.isToday(news.getSendtime())){
			listItemView.flag.setVisibility(View.VISIBLE);
		}else{
			listItemView.flag.setVisibility(View.GONE);
		}
				
		return convertView;
	}

}
