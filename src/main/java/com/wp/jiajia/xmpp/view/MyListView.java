package com.wp.jiajia.xmpp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.jiajia.activity.R;

// 带下拉刷新头的 ListView（头部占 position 0）
public class MyListView extends ListView {
    private static final int DONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;
    private static final int RATIO = 2; // 下拉阻尼

    private View headView;
    private TextView tipsText;
    private int headHeight;
    private int state = DONE;
    private boolean recording;
    private float startY;
    private OnRefreshListener refreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headView = LayoutInflater.from(context).inflate(R.layout.ui_list_head, null);
        tipsText = (TextView) headView.findViewById(R.id.ui_head_tips);
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headHeight, 0, 0);
        addHeaderView(headView, null, false);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void onRefreshComplete() {
        state = DONE;
        tipsText.setText("下拉刷新");
        headView.setPadding(0, -headHeight, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                if (recording && state != REFRESHING) {
                    int dist = (int) ((ev.getY() - startY) / RATIO);
                    if (dist > 0) {
                        state = dist >= headHeight ? RELEASE : PULL;
                        tipsText.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                        headView.setPadding(0, dist - headHeight, 0, 0);
                    } else if (state != DONE) {
                        state = DONE;
                        headView.setPadding(0, -headHeight, 0, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE) {
                    state = REFRESHING;
                    tipsText.setText("正在刷新...");
                    headView.setPadding(0, 0, 0, 0);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                } else if (state == PULL) {
                    state = DONE;
                    headView.setPadding(0, -headHeight, 0, 0);
                }
                recording = false;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
