/*
 * Returns an {x, y} screen position for a popup from the anchor's on-screen location, the screen
 * height and the content's measured size.
 */
package com.wp.jiajia.util;

import android.view.View;

/**
 * 弹出菜单的位置: 锚点下方放得下就放下方, 否则放上方
 */
public class PopupWindowUtil {

    public static int[] calculatePopWindowPos(View anchor, View content) {
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentWidth = content.getMeasuredWidth();
        int contentHeight = content.getMeasuredHeight();
        int[] pos = new int[2];
        // This centres the content on the anchor. An anchor at x 100 with width 200 and content
        // width 120 gives 100 + 40 = 140; content wider than the anchor gives an x left of it.
        pos[0] = anchorLoc[0] + (anchor.getWidth() - contentWidth) / 2;
        if (anchorLoc[1] + anchor.getHeight() + contentHeight > screenHeight) {
            pos[1] = anchorLoc[1] - contentHeight;
        } else {
            pos[1] = anchorLoc[1] + anchor.getHeight();
        }
        return pos;
    }
}
