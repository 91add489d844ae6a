/*
 * Runs the welcome screen. It sets the server constants, starts the call service on a background
 * thread, and lets onResume choose between a three-page guide and the login flow. The guide shows
 * only while the saved isguider flag is 0; the button on the last page sets the flag to 1 and
 * opens the login screen. Once the flag is set and the network is up, runnable is posted with a
 * one-second delay. It logs in again with the remembered name and password, then routes to the
 * main, phone-entry or login screen. onDestroy removes the pending runnable.
 */
package com.wp.jiajia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.wp.jiajia.activity.GetPhoneActivity;
import com.wp.jiajia.activity.LoginActivity;
import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.adapter.SlidePagerAdapter;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Login;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.model.Regist;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.CheckUtil;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;

import java.util.ArrayList;

import org.linphone.squirrel.squirrelCallImpl;

public class GuideFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Whether the user chose to remember credentials; it is read from the Memory preference in
     * initViewPager.
     */
    private boolean isMemory;
    private String loginName;
    private String password;
    private Context context;
    ViewPager viewPager;
    LinearLayout layoutDots;
    Button btn_im_exp;
    private ArrayList<View> mList;
    private ImageView[] mImageViews;
    /**
     * Main-thread handler used to delay runnable; onDestroy removes pending posts of it.
     */
    private Handler weHandler = new Handler();
    /**
     * Stays 0 until the guide button has been pressed once; it is read in initViewPager during
     * onCreateView, before onResume checks it.
     */
    private int isGuider = 0;

    public static GuideFragment newInstance() {
        Bundle args = new Bundle();
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_wel, container, false);
        context = this.getActivity();

        // The server base, proxy name and chat host are set first, so the login URL built in
        // runnable from Constract.MAIN uses the base set here.
        Constract.setMAIN("https://service.example/linphone/api/v1.0");
        Constract.setPROXY("talk");
        Constract.setServerHost("chat.service.example");
        // Starts the squirrelCallImpl service off the main thread, once for each view creation.
        new Thread(new Runnable() {


            @Override
            public void run() {
                Intent service = new Intent(getActivity(), squirrelCallImpl.class);
                context.startService(service);
            }
        }).start();
        initViewPager(view);
        return view;
    }

    private void initViewPager(View view) {
        // Saved login state is read during onCreateView so that onResume and runnable can use it;
        // runnable tests password for null before logging in.
        isMemory = PreferencesUtils.getBoolean(this.context, "Memory", false);
        loginName = PreferencesUtils.getString(this.context, "uname");
        password = PreferencesUtils.getString(this.context, "password");
        isGuider = PreferencesUtils.getInt(this.context,"isguider", 0);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        layoutDots = (LinearLayout) view.findViewById(R.id.llyt_dots);
        btn_im_exp = (Button) view.findViewById(R.id.btn_im_exp);
        //实例化存放切换的views
        mList = new ArrayList<View>();
        // There are exactly three pages, and both the dot count and the last-page test in
        // onPageSelected follow mList.size().
        mList.add(inflater.inflate(R.layout.view_pager_first, null));
        mList.add(inflater.inflate(R.layout.view_pager_second, null));
        mList.add(inflater.inflate(R.layout.view_pager_third, null));


        mImageViews = new ImageView[mList.size()];
        for (int i = 0; i < mList.size(); i++) {
            mImageViews[i] = new ImageView(getActivity());
            // Each dot is 20 by 20 pixels, with margins of 7 on the left and right, 10 on top and
            // 20 at the bottom. The first dot starts selected to match page 0.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(20, 20);
            mParams.setMargins(7, 10, 7, 20);
            mImageViews[i].setLayoutParams(mParams);
            if (i == 0) {
                mImageViews[i].setBackgroundResource(R.drawable.ic_indicator_c);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.ic_indicator);
            }
            layoutDots.addView(mImageViews[i]);
        }
        viewPager.setAdapter(new SlidePagerAdapter(mList, getActivity()));
        viewPager.addOnPageChangeListener(new onPageChangeListener());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_im_exp) {
            // Marks the guide as seen, so later runs of onResume hide the pages and take the login
            // branch.
            PreferencesUtils.putInt(context, "isguider", 1);
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        }
    }

    private void onButtonClick() {
        // The button listener is attached only from onPageSelected on the last page, so the button
        // has no click handling before the user reaches that page.
        btn_im_exp.setOnClickListener(this);
    }

    private class onPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected dot gets ic_indicator_c and every other dot gets ic_indicator; for
            // example, position 1 of 3 highlights only the middle dot.
            for (int i = 0; i < mList.size(); i++) {
                if (position == i) {
                    mImageViews[i].setBackgroundResource(R.drawable.ic_indicator_c);
                } else {
                    mImageViews[i].setBackgroundResource(R.drawable.ic_indicator);
                }
            }
            // The button shows only on the last page, index mList.size() - 1, which is 2 for three
            // pages; leaving that page hides it again.
            if (position == mList.size() - 1) {
                btn_im_exp.setVisibility(View.VISIBLE);
                onButtonClick();
            } else {

                btn_im_exp.setVisibility(View.INVISIBLE);

            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Auto-login. With remembered credentials and a stored password, it posts the mobile, the
     * password passed through Decodeutils.setRC4PW and source type android, with a timestamp, to
     * the login endpoint. Otherwise it opens the login screen directly.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            if (isMemory && password != null) {
                Regist regist = new Regist();
                regist.setMobile(loginName);
                regist.setPassword(Decodeutils.setRC4PW(password));
                regist.setSourceType("android");
                ParceSend<Regist> parceSend = new ParceSend();
                parceSend.setData(regist);
                parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
                RequestParams params = new RequestParams();
                Gson gson = new Gson();
                // The body is the JSON of the packet and carries no sign or token, unlike the
                // signed requests in the other fragments.
                params.applicationJson(gson.toJson(parceSend));
                HttpRequest.post(Constract.MAIN + "/login", params, new BaseHttpRequestCallback<Packet>() {
                    @Override
                    public void onSuccess(ParceRec parceRec) {
                        super.onSuccess(parceRec);
                        // The returned account code, account id and token are stored together with
                        // the name and password, replacing earlier values.
                        Login login = ParceRec.fromJsonObject(parceRec, Login.class);
                        PreferencesUtils.putString(context, "uname", loginName);
                        PreferencesUtils.putString(context, "password", password);
                        PreferencesUtils.putString(context, "accountCode", login.getAccountCode());
                        PreferencesUtils.putString(context, "accountId", login.getAccountId());
                        PreferencesUtils.putString(context, "token", login.getToken());

                        // The fragment may have detached during the request; the preferences are
                        // still saved, but no screen is started.
                        if (getActivity() == null) {
                            return;
                        }
                        // Login names that pass the phone-number check go to the main screen; any
                        // other name goes to the phone-entry screen.
                        if (CheckUtil.isValidPhoneNumber(loginName)) {
                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent().setClass(context, GetPhoneActivity.class));
                        }
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        super.onFailure(status, message);

                        if (getActivity() == null) {
                            return;
                        }
                        // Statuses 101001 and 101002 return the user to the login screen. Any
                        // other failure goes on to the same phone check as a success.
                        if (status == 101001 || status == 101002) {
                            Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent1);
                            getActivity().finish();
                        } else {
                            if (CheckUtil.isValidPhoneNumber(loginName)) {
                                Intent intent = new Intent(context, MainActivity.class);
                                // Clearing the task leaves the main screen as the only activity in
                                // it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                startActivity(new Intent().setClass(context, GetPhoneActivity.class));
                            }
                            getActivity().finish();
                        }


                    }
                });
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // With isGuider at 0, the pages and dots show and navigation waits for the button.
        if (isGuider == 0) {
            viewPager.setVisibility(View.VISIBLE);
            layoutDots.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            btn_im_exp.setVisibility(View.INVISIBLE);
            layoutDots.setVisibility(View.GONE);
            // 网络连接的判断
            if (NetUtils.isNetworkConnected(context)) {
                // Waits 1000 ms before running runnable; onDestroy cancels it if the fragment is
                // destroyed first.
                weHandler.postDelayed(runnable, 1000);
            } else if (isMemory) {


                // Offline with remembered credentials, the main screen opens without contacting
                // the server.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            } else {
                // Offline with nothing remembered, the login screen opens.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Prevents a pending delayed login from starting activities after the fragment is
        // destroyed.
        weHandler.removeCallbacks(runnable);
    }
}
