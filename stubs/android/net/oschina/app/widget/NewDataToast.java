// Stand-in for the outside new-data toast widget: only what jsy.xxtstart.ui.Main calls.
package net.oschina.app.widget;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Toast;

/** Shows a short toast and, if asked, plays the default notification sound. */
public class NewDataToast {

    private final Context mContext;
    private final CharSequence mText;
    private final boolean mSound;

    private NewDataToast(Context context, CharSequence text, boolean sound) {
        mContext = context;
        mText = text;
        mSound = sound;
    }

    public static NewDataToast makeText(Context context, CharSequence text, boolean sound) {
        return new NewDataToast(context, text, sound);
    }

    public void show() {
        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
        if (mSound) {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(mContext, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }
}
