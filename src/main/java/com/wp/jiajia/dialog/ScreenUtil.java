/*
 * Reads the display width in pixels from a context's resources.
 */
package com.wp.jiajia.dialog;

import android.content.Context;
import android.util.DisplayMetrics;

// 屏幕尺寸
public class ScreenUtil {
    private Context context;

    private ScreenUtil(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new wrapper around the given context; no instance is shared or cached.
     */
    public static ScreenUtil getInstance(Context context) {
        return new ScreenUtil(context);
    }

    public int getScreenWidth() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
