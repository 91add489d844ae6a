/*
 * Provides a chat input bar with a text field, an emoji button and an emoji panel. The panel
 * writes into the field only when the "bind_to_edittext" argument is true. The field and button
 * are hidden when the second argument is true. The button toggles the panel. A touch on the bound
 * content view, or a back press, closes the panel.
 */
package com.wp.jiajia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.xmpp.expression.ExpressionView;

/**
 * 表情输入板：输入框 + 表情按钮 + 表情面板
 * 参数 "bind_to_edittext"：表情插入栏中的输入框；"hide bar's editText and btn"：隐藏输入框和按钮
 */
public class EmotionFragment extends BaseFragment {
    /**
     * Must be set through bindToContentView before onCreateView runs; otherwise no touch listener
     * is installed.
     */
    private View contentView;
    private ExpressionView emotion_panel;

    // 绑定主内容（如聊天列表），点击内容时收起表情面板
    public void bindToContentView(View contentView) {
        this.contentView = contentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emotion, container, false);
        EditText emotion_edit = (EditText) view.findViewById(R.id.emotion_edit);
        View emotion_btn = view.findViewById(R.id.emotion_btn);
        emotion_panel = (ExpressionView) view.findViewById(R.id.emotion_panel);
        // Both flags are read only when args is not null; a missing key reads as false.
        if (args != null && args.getBoolean("bind_to_edittext")) {
            emotion_panel.setEditText(emotion_edit);
        }
        if (args != null && args.getBoolean("hide bar's editText and btn")) {
            emotion_edit.setVisibility(View.GONE);
            emotion_btn.setVisibility(View.GONE);
        }
        emotion_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emotion_panel.setVisibility(emotion_panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        if (contentView != null) {
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    emotion_panel.setVisibility(View.GONE);
                    // Returning false lets the content view still handle the touch after the panel
                    // closes.
                    return false;
                }
            });
        }
        return view;
    }

    /**
     * 返回键：面板打开时先收起面板
     */
    public boolean isInterceptBackPress() {
        if (emotion_panel != null && emotion_panel.getVisibility() == View.VISIBLE) {
            emotion_panel.setVisibility(View.GONE);
            // Returns true when the back press was used to close the panel, and false when the
            // caller should handle it.
            return true;
        }
        return false;
    }
}
