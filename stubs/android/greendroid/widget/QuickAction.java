// Stand-in for the outside quick-action item class: only what jsy.xxtstart.ui.Main calls.
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One entry of a QuickActionWidget: an icon and a title. The title can be changed later. */
public class QuickAction {

    public Drawable mDrawable;
    public CharSequence mTitle;

    public QuickAction(Drawable drawable, CharSequence title) {
        mDrawable = drawable;
        mTitle = title;
    }

    public QuickAction(Context context, int drawableId, int titleId) {
        this(context.getDrawable(drawableId), context.getString(titleId));
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
