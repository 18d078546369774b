// Stand-in for the outside pull-to-refresh ListView widget: only what jsy.xxtstart.ui.Main calls.
package net.oschina.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a header row (position 0). Dragging down while the list is at its top shows the
 * row; releasing after dragging far enough starts a refresh and calls the listener.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private final LinearLayout mHeader;
    private final LinearLayout mRow;
    private final ProgressBar mProgress;
    private final TextView mTips;
    private final TextView mLastUpdated;
    private final int mThreshold;
    private OnRefreshListener mListener;
    private int mState = -1;
    private int mFirstItem;
    private int mScrollState;
    private boolean mTracking;
    private float mStartY;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mThreshold = (int) (80 * getResources().getDisplayMetrics().density);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mTips = new TextView(context);
        mLastUpdated = new TextView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.addView(mTips);
        texts.addView(mLastUpdated);
        mRow = new LinearLayout(context);
        mRow.setGravity(Gravity.CENTER);
        mRow.addView(mProgress);
        mRow.addView(texts);
        mHeader = new LinearLayout(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.addView(mRow);
        addHeaderView(mHeader, null, false);
        setState(DONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Shows the refreshing header and calls the listener at once. */
    public void clickRefresh() {
        setState(REFRESHING);
        setSelection(0);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    public void onRefreshComplete(String lastUpdated) {
        mLastUpdated.setText(lastUpdated);
        onRefreshComplete();
    }

    public void onRefreshComplete() {
        setState(DONE);
    }

    /** Forwarded by the owner's scroll listener. */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        mFirstItem = firstVisibleItem;
    }

    /** Forwarded by the owner's scroll listener. */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = canPull();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking && canPull()) {
                    mTracking = true;
                    mStartY = ev.getY();
                }
                if (mTracking) {
                    int pull = (int) (ev.getY() - mStartY);
                    if (pull <= 0) {
                        setState(DONE);
                    } else {
                        // The header only gains top padding (half the drag) and swaps its tip
                        // text; no arrow image or flip animation is shown, unlike the oschina
                        // widget, whose header shows an arrow that turns when the pull passes the
                        // threshold.
                        mHeader.setPadding(0, pull / 2, 0, 0);
                        setState(pull >= mThreshold ? RELEASE : PULL);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTracking) {
                    mTracking = false;
                    if (mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        clickRefresh();
                    } else if (mState != REFRESHING) {
                        setState(DONE);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean canPull() {
        return mState != REFRESHING && mFirstItem == 0 && getFirstVisiblePosition() == 0;
    }

    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        mRow.setVisibility(state == DONE ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        mLastUpdated.setVisibility(mLastUpdated.length() == 0 ? View.GONE : View.VISIBLE);
        if (state == DONE || state == REFRESHING) {
            mHeader.setPadding(0, 0, 0, 0);
        }
        if (state == RELEASE) {
            mTips.setText("松开刷新");
        } else if (state == REFRESHING) {
            mTips.setText("正在刷新...");
        } else {
            mTips.setText("下拉刷新");
        }
    }
}
