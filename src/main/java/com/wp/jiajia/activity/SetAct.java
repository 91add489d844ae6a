/*
 * Hosts one fragment picked by the "set_pos" intent extra, 0 to 6, as the root of R.id.id_content
 * via loadRootFragment, reusing the activity_service layout. It is created only when there is no
 * saved state, so a recreated activity keeps the system-restored fragment. Positions outside 0 to
 * 6 load nothing.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.wp.jiajia.fragment.AboutFragment;
import com.wp.jiajia.fragment.CommonSettingFragment;
import com.wp.jiajia.fragment.DoorpassFragment;
import com.wp.jiajia.fragment.FaceFragment;
import com.wp.jiajia.fragment.GroupDetailFragment;
import com.wp.jiajia.fragment.PasswordUpdateFragment;
import com.wp.jiajia.fragment.PersonalInfoFragment;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

public class SetAct extends SupportActivity {
	private Context context;
	private int setpos = 0;
	/**
	 * One slot per position, with each index equal to the set_pos value that fills it.
	 */
	private SupportFragment[] mFragments = new SupportFragment[7];
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_service);
		context = this;
		Intent intent = getIntent();
		setpos = intent.getIntExtra("set_pos", 0);
		if (savedInstanceState == null) { // 重建时Fragment已由系统恢复
			initUI(setpos);
		}
	}

	/**
	 * An absent extra defaults to 0, loading PersonalInfoFragment; each case creates a new
	 * instance and makes it the root fragment.
	 */
	private void initUI(int pos) {

		switch (pos) {
			case 0:
				mFragments[0] = PersonalInfoFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[0]);
				break;
			case 1:
				mFragments[1] = AboutFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[1]);
				break;
			case 2:
				mFragments[2] = CommonSettingFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[2]);
				break;
			case 3:
				mFragments[3] = PasswordUpdateFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[3]);
				break;
			case 4:
				mFragments[4] = DoorpassFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[4]);
				break;
			case 5:
				mFragments[5] = FaceFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[5]);
				break;
			case 6:
				mFragments[6] = GroupDetailFragment.newInstance();
				loadRootFragment(R.id.id_content, mFragments[6]);
				break;
		}
	}
}
