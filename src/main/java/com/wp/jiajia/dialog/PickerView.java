/*
 * A vertical wheel that draws up to five strings around its centre, scaling and fading each one
 * with its distance from the middle. Dragging changes the selection. The drag distance builds up
 * in mMoveLen; each time it passes half a row's spacing, the selected index moves by one and the
 * offset drops by a full spacing. On release the offset snaps back to zero and the listener gets
 * the centred string. Looping wraps indices around the list; without it, the ends stop the drag.
 */
package com.wp.jiajia.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// 滚轮选择器：中间一项为选中项，上下拖动切换
public class PickerView extends View {
    private static final int SHOW_COUNT = 2; // 中间项上下各显示几项

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    private Paint mPaint;
    /**
     * Defaults until the first layout; onSizeChanged recomputes both sizes from the view height.
     */
    private float mMaxTextSize = 40;
    private float mMinTextSize = 20;
    private float mLastDownY;
    private float mMoveLen = 0;
    private boolean canScroll = true;
    private boolean isLoop = true;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.parseColor("#333333"));
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    public void setData(List<String> datas) {
        // Resets the selection to the first item, so any setSelected call must come after this
        // one.
        mDataList = datas;
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    public void setSelected(int selected) {
        // Expects an index within the current list.
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    private float spacing() {
        // Row spacing follows the small text size: with a min size of 20 it is 56 px.
        return mMinTextSize * 2.8f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A height of 350 px gives a max of 50 and a min of about 22.7.
        mMaxTextSize = h / 7f;
        mMinTextSize = mMaxTextSize / 2.2f;
    }

    // 第 offset 项（相对选中项）的下标，不循环时越界返回 -1
    private int indexAt(int offset) {
        int size = mDataList.size();
        int index = mCurrentSelected + offset;
        if (isLoop) {
            // The double modulo keeps negative indices in range: with size 5, index -1 gives 4.
            return ((index % size) + size) % size;
        }
        // -1 tells onDraw and the drag code that no item exists at that offset.
        return index < 0 || index >= size ? -1 : index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        // SHOW_COUNT 2 covers offsets -2 to 2, five rows in all.
        for (int i = -SHOW_COUNT; i <= SHOW_COUNT; i++) {
            int index = indexAt(i);
            if (index < 0) {
                continue;
            }
            float y = centerY + i * spacing() + mMoveLen;
            // The scale is 1 at the centre and falls linearly to 0 at half the height away. It
            // drives both the text size and the alpha, which ranges from 80 to 255.
            float scale = 1f - Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f));
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (80 + 175 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifts the baseline so the text's vertical middle sits on y.
            float baseline = y - (fm.top + fm.bottom) / 2;
            canvas.drawText(mDataList.get(index), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList == null || mDataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops parent views from intercepting the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mLastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canScroll) {
                    break;
                }
                // Adds only the change since the last event, then records the new position.
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 向下拖：显示前一项
                while (mMoveLen > spacing() / 2) {
                    // In non-loop mode, the first item ends the drag instead of moving past it.
                    if (!isLoop && mCurrentSelected == 0) {
                        mMoveLen = 0;
                        break;
                    }
                    mCurrentSelected = indexAt(-1);
                    // Subtracting a full spacing keeps the text in place visually after the index
                    // changes. With a spacing of 56, an offset of 30 moves back one item and
                    // leaves an offset of -26.
                    mMoveLen -= spacing();
                }
                // 向上拖：显示后一项
                while (mMoveLen < -spacing() / 2) {
                    if (!isLoop && mCurrentSelected == mDataList.size() - 1) {
                        mMoveLen = 0;
                        break;
                    }
                    mCurrentSelected = indexAt(1);
                    mMoveLen += spacing();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the centred item without animation.
                mMoveLen = 0;
                invalidate();
                // Fires on every release, even a tap without movement, so the listener may get the
                // same value again; a locked wheel reports nothing.
                if (canScroll && mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
        }
        // Returning true keeps the later MOVE and UP events coming to this view.
        return true;
    }
}
