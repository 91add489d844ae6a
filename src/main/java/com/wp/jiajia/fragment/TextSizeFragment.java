/*
 * Lets the user pick a text size with a seek bar and previews it on three text views. The saved
 * "textsize" preference sets the starting size and seek position. Dragging resizes the preview
 * live, and releasing the bar writes the new size back to preferences. The same linear mapping
 * links size and progress in both directions.
 */
package com.wp.jiajia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.xmpp.constant.ImgConfig;

public class TextSizeFragment extends BaseFragment {

    private Context context;
    private TextView text;
    private SeekBar skb;
    private int size;
    private TextView text0;
    private TextView text1;
    private TitleUtil util;
    private RoundCornersImageView mine_pic;

    public static TextSizeFragment newInstance() {
        Bundle args = new Bundle();
        TextSizeFragment fragment = new TextSizeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_textsize, container, false);
        // Context must be set before initView, which reads preferences through it.
        context = getActivity();
        initView(view);
        onClick();
        return view;
    }

    private void initView(View view) {
        util = new TitleUtil(getActivity());
        util.title("字体设置",view);
        text = (TextView) view.findViewById(R.id.text);
        text1 = (TextView) view.findViewById(R.id.text1);
        text0 = (TextView) view.findViewById(R.id.text0);
        mine_pic = (RoundCornersImageView) view.findViewById(R.id.mine_pic);
        skb = (SeekBar) view.findViewById(R.id.seekBar);

        // The stored size sets both the preview text size and the initial seek position below.
        size = PreferencesUtils.getInt(context,"textsize");
        Logger.e(size+"!@!@");
        text.setTextSize(size);
        text0.setTextSize(size);
        text1.setTextSize(size);

        // Inverse of the listener's formula: a stored size of 15 gives (15-13)*5+10 = 20.
        skb.setProgress((size - 13) * 5 + 10);

        ImgConfig.showHead(PreferencesUtils.getString(context, "accountCode"),
                mine_pic);
    }

    private void onClick() {
        skb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step adds 0.2 to the size, and the cast truncates. Progress 20
                // gives 13+2 = 15, progress 12 gives 13.4, which becomes 13, and progress 0 gives
                // 11.
                text.setTextSize((int) (13 + (progress - 10) * 0.2));
                text1.setTextSize((int) (13 + (progress - 10) * 0.2));
                text0.setTextSize((int) (13 + (progress - 10) * 0.2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size is saved only when the drag ends, using the same formula, so reopening
                // restores the matching seek position.
                PreferencesUtils.
                        putInt(context,"textsize", (int) (13 + (seekBar.getProgress() - 10) * 0.2));

            }
        });
    }
}
