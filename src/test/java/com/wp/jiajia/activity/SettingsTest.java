package com.wp.jiajia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wp.jiajia.model.Constract;
import com.wp.jiajia.util.TimeUtil;
import com.wp.jiajia.xmpp.dao.MsgDbHelper;
import com.wp.jiajia.xmpp.model.ChatItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void textSizeAndBackgroundChosenInSettingsApplyToTheChat() {
        Application app = RuntimeEnvironment.getApplication();
        // 设置 → 通用设置 (SetAct 2)
        SetAct set = Robolectric.buildActivity(SetAct.class, new Intent(app, SetAct.class).putExtra("set_pos", 2))
                .setup().get();
        ListView menu = (ListView) set.findViewById(R.id.passwordup_list);
        menu.performItemClick(null, 0, 0); // 字体设置
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = (SeekBar) set.findViewById(R.id.seekBar);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        set.onBackPressed();
        menu.performItemClick(null, 1, 1); // 聊天背景
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) set.findViewById(R.id.grid)).performItemClick(null, 3, 3);

        Constract.USER_NAME = "jj1001";
        MsgDbHelper.getInstance(app).saveChatMsg(new ChatItem(0, "jj1002", "jj1002", "李四", "", "早上好",
                TimeUtil.now_MM_dd_HH_mm_ss(), 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)
                .putExtra("chatName", "jj1002").putExtra("chatType", 0)).setup().get();
        ListView list = (ListView) chat.findViewById(R.id.listView);
        TextView msg = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msgView);
        // 进度 50 → 13 + (50 - 10) * 0.2 = 21sp
        float sp21 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21, app.getResources().getDisplayMetrics());
        assertEquals(sp21, msg.getTextSize(), 0.01);
        assertEquals(R.drawable.chat_bg3, shadowOf(list.getBackground()).getCreatedFromResId());
    }
}
