/*
 * Loads RegisterFragment as the root when the "welcome" extra is 1, and GuideFragment for any
 * other value, including a missing extra (default 0).
 */
package com.wp.jiajia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.wp.jiajia.fragment.GuideFragment;
import com.wp.jiajia.fragment.RegisterFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 启动页：引导页，或注册页（"welcome" == 1）
 */
public class WelcomeActivity extends SupportActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        if (getIntent().getIntExtra("welcome", 0) == 1) {
            loadRootFragment(R.id.id_content, RegisterFragment.newInstance());
        } else {
            loadRootFragment(R.id.id_content, GuideFragment.newInstance());
        }
    }
}
