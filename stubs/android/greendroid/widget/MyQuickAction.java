// Stand-in for the outside quick-action item subclass: only what jsy.xxtstart.ui.Main calls.
package greendroid.widget;

import android.content.Context;

public class MyQuickAction extends QuickAction {

    public MyQuickAction(Context context, int drawableId, int titleId) {
        super(context, drawableId, titleId);
    }
}
