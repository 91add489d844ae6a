/*
 * Hosts one second-level settings fragment chosen by the "setsecond" extra: 0 (also the default)
 * loads TwoCodeFragment, 3 loads LoginPassFragment and 5 loads FriendFragment.
 */
package com.wp.jiajia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.wp.jiajia.fragment.FriendFragment;
import com.wp.jiajia.fragment.LoginPassFragment;
import com.wp.jiajia.fragment.TwoCodeFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 二级设置页：0 二维码，3 登录密码修改，5 好友资料
 */
public class SetSecondAct extends SupportActivity {
    /**
     * Overwritten on every onCreate, so they hold the latest launch's values, or null when those
     * extras are absent.
     */
    public static String username;
    public static String userimage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        Intent intent = getIntent();
        // 先设置好静态变量，再创建fragment的界面
        username = intent.getStringExtra("username");
        userimage = intent.getStringExtra("userimage");
        // Any other value loads no fragment and leaves the container empty.
        switch (intent.getIntExtra("setsecond", 0)) {
            case 0:
                loadRootFragment(R.id.id_content, TwoCodeFragment.newInstance());
                break;
            case 3:
                loadRootFragment(R.id.id_content, LoginPassFragment.newInstance());
                break;
            case 5:
                loadRootFragment(R.id.id_content, FriendFragment.newInstance());
                break;
        }
    }
}
