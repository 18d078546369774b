// Stand-in for the outside horizontal paging layout widget: only what jsy.xxtstart.ui.Main calls.
package net.oschina.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lays its children side by side, each as wide and high as this layout, and shows one of them
 * (a page) at a time. While scrolling is enabled a horizontal swipe moves one page.
 */
public class ScrollLayout extends ViewGroup {

    public interface OnViewChangeListener {
        void OnViewChange(int view);
    }

    private final int mTouchSlop;
    private final int mFlingVelocity;
    private OnViewChangeListener mListener;
    private boolean mIsScroll = true;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private long mDownTime;
    private int mCurScreen;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFlingVelocity = (int) (600 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
        }
        if (!mDragging) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    public void setIsScroll(boolean isScroll) {
        mIsScroll = isScroll;
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    /**
     * This moves to the page at once, exactly like scrollToScreen; the usual ScrollLayout widget
     * instead animates snapToScreen with a Scroller, so its page change is not finished when the
     * call returns.
     */
    public void snapToScreen(int whichScreen) {
        scrollToScreen(whichScreen);
    }

    /** Jumps to page whichScreen (clamped to the existing pages); tells the listener if it changed. */
    public void scrollToScreen(int whichScreen) {
        int screen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        boolean changed = screen != mCurScreen;
        mCurScreen = screen;
        scrollTo(mCurScreen * getWidth(), 0);
        if (changed && mListener != null) {
            mListener.OnViewChange(mCurScreen);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsScroll) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsScroll) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    int max = Math.max(0, (getChildCount() - 1) * getWidth());
                    int target = getScrollX() + (int) (mLastX - x);
                    scrollTo(Math.max(0, Math.min(target, max)), 0);
                }
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    finishSwipe(x, ev.getEventTime());
                }
                mDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                scrollTo(mCurScreen * getWidth(), 0);
                break;
        }
        return true;
    }

    private void startGesture(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        mDownTime = ev.getEventTime();
        mDragging = false;
    }

    /** Moves one page when the swipe went past a third of the width or was a fling. */
    private void finishSwipe(float x, long time) {
        float dx = x - mDownX;
        long dt = Math.max(1, time - mDownTime);
        boolean fling = Math.abs(dx) * 1000 / dt > mFlingVelocity;
        int target = mCurScreen;
        if (Math.abs(dx) > getWidth() / 3f || fling) {
            target += dx < 0 ? 1 : -1;
        }
        snapToScreen(target);
    }
}
