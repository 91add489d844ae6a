/*
 * Hosts ReleaseDetailFragment as the root fragment in the shared activity_service container, with
 * no title bar.
 */
package com.wp.jiajia.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.wp.jiajia.fragment.ReleaseDetailFragment;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 放行条详情；审批或拒绝成功后, ReleaseDetailFragment 的 setFragmentResult(1016) 成为本界面的返回结果, 交给 RelFragment
 */
public class ReleaseDetailActivity extends SupportActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service);
        loadRootFragment(R.id.id_content, ReleaseDetailFragment.newInstance());
    }
}
