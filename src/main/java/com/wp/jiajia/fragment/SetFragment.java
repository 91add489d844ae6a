/*
 * Shows the settings screen: the stored account name, plus a nickname and avatar fetched over XMPP
 * on a background LoadThread once the enter animation ends. The avatar bitmap passes from load()
 * to result() through the shared bm field and is also written to a file named from the account
 * code. Each settings row opens SetAct through one reused Intent, with a different "set_pos"
 * number telling it which page to show.
 */
package com.wp.jiajia.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.activity.SetAct;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.util.FileUtils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.util.LoadThread;

import org.jivesoftware.smackx.packet.VCard;

public class SetFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Written by load() and read by result(). It is never reset, so if a later load fetches
     * nothing, result() still shows and saves the bitmap from the earlier load.
     */
    Bitmap bm = null;
    private RelativeLayout userinfo_layout;
    private RelativeLayout openpwd_layout;
    private RoundCornersImageView user_pic;
    private TextView nickname;
    private TextView account;
    private RelativeLayout accoutsave_layout;
    private RelativeLayout about_layout;
    private RelativeLayout face_layout;
    private RelativeLayout common_setting_layout;
    /**
     * Built once in initView and shared by all rows. Each click overwrites the same "set_pos"
     * extra before starting the activity, so only the latest value is sent.
     */
    private Intent setActIntent;
    private String loginName;
    private String accountCode;

    public static SetFragment newInstance() {
        Bundle args = new Bundle();
        SetFragment fragment = new SetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id that initView looks up, or the listener setup there
        // fails on a null view.
        View view = inflater.inflate(R.layout.activity_setting, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // These preferences are re-read each time the enter animation ends, so a changed login
        // shows up without rebuilding the view.
        loginName = PreferencesUtils.getString(getActivity(), "uname");
        account.setText(loginName);
        accountCode = PreferencesUtils.getString(getActivity(), "accountCode");
        // Connectivity is checked once on the calling thread and captured as a final value for the
        // background code. When offline, neither fetch runs, so result() gets null, keeps the old
        // nickname text and falls back to the default avatar unless bm still holds an earlier
        // bitmap.
        final boolean online = NetUtils.isNetworkConnected(getActivity());
        new LoadThread(getActivity()) {
            // 在后台取名片和头像
            @Override
            protected Object load() {
                VCard vCard = null;
                if (online) {
                    vCard = XmppConnection.getInstance().getUserInfo(null);
                    if (vCard!=null){
                        // The image is requested only after a non-null card, so a failed card
                        // lookup also skips the avatar.
                        bm = XmppConnection.getInstance().getUserImage(null);
                    }
                }
                return vCard;
            }

            @Override
            protected void result(Object object) {
                if (object!=null){
                    nickname.setText(((VCard) object).getNickName());
                }
                if (bm!=null){
                    user_pic.setImageBitmap(bm);
                    // The file name is the account code plus a fixed suffix: for account code "A1"
                    // the bitmap is saved as "A1png.jpg".
                    FileUtils.saveBitmap(bm,accountCode+"png.jpg");
                }else {
                    user_pic.setImageDrawable(user_pic.getResources().getDrawable(R.drawable.default_useravatar));
                }
            }
        };
    }

    private void initView(View mview) {
        userinfo_layout = (RelativeLayout) mview.findViewById(R.id.userinfo_layout);
        openpwd_layout = (RelativeLayout) mview.findViewById(R.id.openpwd_layout);
        accoutsave_layout = (RelativeLayout) mview.findViewById(R.id.accoutsave_layout);
        about_layout = (RelativeLayout) mview.findViewById(R.id.about_layout);
        face_layout = (RelativeLayout) mview.findViewById(R.id.face_layout);
        common_setting_layout = (RelativeLayout) mview.findViewById(R.id.common_setting_layout);
        user_pic = (RoundCornersImageView) mview.findViewById(R.id.user_pic);
        nickname = (TextView) mview.findViewById(R.id.nickname);
        account = (TextView) mview.findViewById(R.id.account);
        setActIntent = new Intent(getActivity(), SetAct.class);

        userinfo_layout.setOnClickListener(this);
        openpwd_layout.setOnClickListener(this);
        accoutsave_layout.setOnClickListener(this);
        about_layout.setOnClickListener(this);
        face_layout.setOnClickListener(this);
        common_setting_layout.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Row to page number sent as set_pos: user info 0, about 1, general settings 2, account
        // and save 3, password 4, emoticons 5. Clicks on any other view are ignored.
        switch (v.getId()) {
            // 打开个人信息
            case R.id.userinfo_layout:
                setActIntent.putExtra("set_pos",0);
                startActivity(setActIntent);
                break;
            // 打开修改密码
            case R.id.openpwd_layout:
                setActIntent.putExtra("set_pos",4);
                startActivity(setActIntent);
                break;
            // 打开帐号与保存
            case R.id.accoutsave_layout:
                setActIntent.putExtra("set_pos",3);
                startActivity(setActIntent);
                break;
            // 打开关于
            case R.id.about_layout:
                setActIntent.putExtra("set_pos",1);
                startActivity(setActIntent);
                break;
            // 打开表情
            case R.id.face_layout:
                setActIntent.putExtra("set_pos",5);
                startActivity(setActIntent);
                break;
            // 打开通用设置
            case R.id.common_setting_layout:
                setActIntent.putExtra("set_pos",2);
                startActivity(setActIntent);
                break;
        }

    }

}
