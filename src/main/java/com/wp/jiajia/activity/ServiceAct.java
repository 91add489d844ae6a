/*
 * Hosts one root fragment chosen by the "frag_pos" intent extra, 0 to 5, loaded into
 * R.id.id_content through loadRootFragment. The fragment is created only on a fresh start, so a
 * recreated activity keeps the restored one. Any other position leaves the container empty.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.wp.jiajia.fragment.AccessFragment;
import com.wp.jiajia.fragment.AddFriendFragment;
import com.wp.jiajia.fragment.AssetsFrament;
import com.wp.jiajia.fragment.GroupFragment;
import com.wp.jiajia.fragment.NewFriendFragment;
import com.wp.jiajia.fragment.RelFragment;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

public class ServiceAct extends SupportActivity {
	private Context context;
	private int servicepos = 0;
	/**
	 * Ten slots, but only indices 0 to 5 are filled, each at the index equal to its position.
	 */
	private SupportFragment[] mFragments = new SupportFragment[10];
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_service);
		context = this;
		Intent intent = getIntent();
		servicepos = intent.getIntExtra("frag_pos", 0);
		if (savedInstanceState == null) { // 重建时Fragment已由系统恢复
			initUI(servicepos);
		}
	}

	/**
	 * An absent extra defaults to 0, which loads AssetsFrament; each case creates a new instance.
	 */
	private void initUI(int pos) {

		switch (pos) {
			case 0:
				mFragments[0] = AssetsFrament.newInstance();
				loadRootFragment(R.id.id_content, mFragments[0]);
				break;
			case 1:
				mFragments[1] = RelFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[1]);
				break;
			case 2:
				mFragments[2] = NewFriendFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[2]);
				break;
			case 3:
				mFragments[3] = GroupFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[3]);
				break;
			case 4:
				mFragments[4] = AccessFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[4]);
				break;
			case 5:
				mFragments[5] = AddFriendFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[5]);
				break;
		}
	}
}
