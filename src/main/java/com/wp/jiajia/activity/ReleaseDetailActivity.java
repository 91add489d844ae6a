package com.wp.jiajia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;

import com.wp.jiajia.fragment.ReleaseDetailFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 放行条详情；审批或拒绝成功后把结果1016交给RelFragment
 */
public class ReleaseDetailActivity extends SupportActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        // VerifyRelease成功后会改写release_state，此时设置返回结果
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                ReleaseDetailFragment.release_state.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        setResult(1016, new Intent().putExtra("UUID", "uuId"));
                    }
                });
            }
        }, false);
        loadRootFragment(R.id.id_content, ReleaseDetailFragment.newInstance());
    }
}
