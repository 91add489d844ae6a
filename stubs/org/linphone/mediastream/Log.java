// Stand-in for linphone's org.linphone.mediastream.Log (not served): hands on to android.util.Log.
package org.linphone.mediastream;

import android.text.TextUtils;

public class Log {

    public static void e(Object... objects) {
        android.util.Log.e("Linphone", TextUtils.join(" ", objects));
    }
}
