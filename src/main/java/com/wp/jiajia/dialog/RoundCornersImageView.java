/*
 * Draws an ImageView clipped to a rounded rectangle that covers the whole view. Each draw rebuilds
 * the clip path from the current width and height, so the corners follow size changes.
 */
package com.wp.jiajia.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

// 圆角 ImageView（头像）
public class RoundCornersImageView extends ImageView {
    private Path path = new Path();
    private RectF rect = new RectF();
    private float radius;

    public RoundCornersImageView(Context context) {
        this(context, null);
    }

    public RoundCornersImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius is 6 dp turned into pixels. For example, density 3.0 gives 18 px.
        radius = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // The path is reused across draws, so it must be reset or each frame's rectangle would add
        // to the last.
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // The clip is applied before the image draws and then undone, so it does not spill into
        // later drawing on the same canvas.
        int save = canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
