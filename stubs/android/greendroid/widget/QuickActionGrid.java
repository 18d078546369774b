// Stand-in for the outside quick-action grid popup: only what jsy.xxtstart.ui.Main calls.
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/** Shows the actions in a GridView (icon above title, up to four per row) inside a popup. */
public class QuickActionGrid extends QuickActionWidget {

    private static final int MAX_COLUMNS = 4;

    private final GridView mGrid;
    private final int mColumnWidth;

    public QuickActionGrid(Context context) {
        super(context);
        mColumnWidth = (int) (72 * context.getResources().getDisplayMetrics().density);
        mGrid = new GridView(context);
        mGrid.setColumnWidth(mColumnWidth);
        mGrid.setStretchMode(GridView.NO_STRETCH);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(position);
            }
        });
        setContentView(mGrid);
    }

    @Override
    protected void onShow() {
        int columns = Math.max(1, Math.min(mActions.size(), MAX_COLUMNS));
        mGrid.setNumColumns(columns);
        setPopupWidth(columns * mColumnWidth);
        mGrid.setAdapter(new ActionAdapter());
    }

    private class ActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mActions.size();
        }

        @Override
        public Object getItem(int position) {
            return mActions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuickAction action = mActions.get(position);
            // Each cell is built in code as a white-text TextView with its icon on top, and
            // convertView is never reused; GreenDroid's grid instead inflates its cell from a
            // layout resource.
            TextView item = new TextView(mContext);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.WHITE);
            item.setPadding(4, 8, 4, 8);
            item.setText(action.mTitle);
            item.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
            return item;
        }
    }
}
