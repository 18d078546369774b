// Stand-in for the outside quick-action popup base class: only what jsy.xxtstart.ui.Main calls.
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup holding a list of QuickActions. Subclasses supply the content view and refresh it in
 * onShow(); they report a tapped item through onItemClicked(position).
 */
public abstract class QuickActionWidget {

    public interface OnQuickActionClickListener {
        void onQuickActionClicked(QuickActionWidget widget, int position);
    }

    protected final Context mContext;
    protected final List<QuickAction> mActions = new ArrayList<QuickAction>();
    private final PopupWindow mPopup;
    private OnQuickActionClickListener mListener;

    protected QuickActionWidget(Context context) {
        mContext = context;
        mPopup = new PopupWindow(context);
        mPopup.setBackgroundDrawable(new ColorDrawable(0xEE333333));
        mPopup.setOutsideTouchable(true);
        mPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addQuickAction(QuickAction action) {
        mActions.add(action);
    }

    public QuickAction getQuickAction(int position) {
        return mActions.get(position);
    }

    public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        show(anchor, false);
    }

    /**
     * Shows the popup above the anchor (below it when the anchor is in the upper half of the
     * screen). A focusable popup takes key events, so Back or Menu closes it.
     */
    public void show(View anchor, boolean focusable) {
        onShow();
        mPopup.setFocusable(focusable);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int rootHeight = anchor.getRootView().getHeight();
        if (location[1] < rootHeight / 2) {
            mPopup.showAsDropDown(anchor);
        } else {
            mPopup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    rootHeight - location[1]);
        }
    }

    public void dismiss() {
        mPopup.dismiss();
    }

    public boolean isShowing() {
        return mPopup.isShowing();
    }

    /** The popup's content, as set by the subclass. */
    public View getContentView() {
        return mPopup.getContentView();
    }

    protected void setContentView(View view) {
        mPopup.setContentView(view);
    }

    protected void setPopupWidth(int width) {
        mPopup.setWidth(width);
    }

    /** Called right before the popup shows, so the content reflects the current actions. */
    protected abstract void onShow();

    /** Dismisses the popup, then tells the listener which item was tapped. */
    protected void onItemClicked(int position) {
        dismiss();
        if (mListener != null) {
            mListener.onQuickActionClicked(this, position);
        }
    }
}
