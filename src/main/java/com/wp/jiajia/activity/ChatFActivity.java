/*
 * Chat screen that shows a message list and hosts an EmotionFragment as its input panel. onCreate
 * reads the conversation extras, finds the list and then adds the fragment bound to it. Back
 * presses go to the fragment first, and the screen closes only when the fragment does not
 * intercept them.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.ChatAdapter;
import com.wp.jiajia.fragment.EmotionFragment;
import com.wp.jiajia.xmpp.constant.MyApplication;

public class ChatFActivity extends AppCompatActivity {

    private Context context;

    private ListView listView;
    private TextView titleView;
    private ChatAdapter adapter;
    private String chatName;
    private String chatnickname;

    /**
     * Set in initEmotionFragment during onCreate, so the back handlers can use it.
     */
    private EmotionFragment emotionMainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatf);
        chatName = getIntent().getStringExtra("chatName");
        chatnickname = getIntent().getStringExtra("chatNickName");

        // initView must come first, because the fragment is bound to listView.
        initView();
        initListentener();
        initDatas();
    }

    private void initDatas() {
        initEmotionFragment();
    }

    public void initEmotionFragment() {
        //把表情输入板加到Activity中
        Bundle bundle = new Bundle();
        //绑定主内容编辑框
        bundle.putBoolean("bind_to_edittext", true);
        //不隐藏栏中的编辑框和按钮
        bundle.putBoolean("hide bar's editText and btn", false);
        //创建实例
        emotionMainFragment = (EmotionFragment) EmotionFragment.newInstance(EmotionFragment.class, bundle);
        emotionMainFragment.bindToContentView(listView);

        //替换fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        // The transaction joins the back stack, but onBackPressed never calls super, so back does
        // not pop it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.listView);

    }

    public void initListentener() {
    }

    @Override
    public void onBackPressed() {
        // Finishes only when the fragment does not consume the press.
        if (!emotionMainFragment.isInterceptBackPress()) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike onBackPressed, this path also broadcasts "Chatdown" before finishing. False is
        // returned for every key.
        if (KeyEvent.KEYCODE_BACK == keyCode && !emotionMainFragment.isInterceptBackPress()) {
            MyApplication.getInstance().sendBroadcast(new Intent("Chatdown"));
            finish();
        }
        return false;
    }
}
