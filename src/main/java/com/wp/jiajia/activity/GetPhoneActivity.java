/*
 * Binds the user's phone number to their account, then logs in again with that number. One tap on
 * the code button validates the number, starts a 60-second countdown on that button and asks the
 * server to text a code. The bind button sends the number and code in a signed request. On success
 * the number is saved as "uname" and, 500 ms later, the runnable logs in with it and the stored
 * password. That login refreshes the saved account data and returns to MainActivity.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Login;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.model.Regist;
import com.wp.jiajia.model.VerificationCode;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.CheckUtil;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TimeCountUtil;
import com.wp.jiajia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述 :获取手机号
 */
public class GetPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText getphone_num, getphone_code;
    private String phonenum, phonecode;
    private Button getcode, getphone;
    private Context context;
    private ImageView getphone_back;
    private TextView gettext;
    /**
     * Both are read from preferences in onCreate. loginName is only shown in the notice text,
     * while password is reused for the automatic login after binding.
     */
    private String password, loginName;
    private boolean isMemory;
    /**
     * A new timer is created on each valid code request, and the failure callback of getcode
     * cancels it.
     */
    private TimeCountUtil timeCountUtil;
    /**
     * Created on the activity's thread, so the delayed login runnable runs there too; onDestroy
     * removes any pending post.
     */
    private Handler weHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_getphone);
        context = this;
        // Read before initViewPager because the notice text built there embeds loginName.
        loginName = PreferencesUtils.getString(context, "uname");
        password = PreferencesUtils.getString(context, "password");
        initViewPager();
    }

    /**
     * Looks up the views, sends clicks on the two buttons and the back image to onClick, and fills
     * the notice with the old account name.
     */
    private void initViewPager() {
        getcode = (Button) findViewById(R.id.getcode);
        getphone = (Button) findViewById(R.id.getphone);
        gettext = (TextView) findViewById(R.id.gettext);
        getphone_num = (EditText) findViewById(R.id.getphone_num);
        getphone_code = (EditText) findViewById(R.id.getphone_code);
        getphone_back = (ImageView) findViewById(R.id.getphone_back);
        getcode.setOnClickListener(this);
        getphone.setOnClickListener(this);
        getphone_back.setOnClickListener(this);
        gettext.setText("\t\t亲，为了更好的保护您的信息安全，请您绑定，您留在物业管理处的手机号码。\n"
                + "绑定手机号码后，由于系统更新，原有帐号“" + loginName
                + "”,将不再使用。下次登录时请使用该手机号码登录，也可以通过该手机号码找回密码等功能。"
                + "对此给您引起的不便，我们深感歉意。");
    }

    /**
     * 获取验证码
     */
    public void getcode(final String phonenum) {
        // This request carries only the number and a timestamp, with no sign or token, unlike the
        // one built in setphone.
        VerificationCode verificationCode = new VerificationCode();
        verificationCode.setMobile(phonenum);
        ParceSend send = new ParceSend();
        send.setData(verificationCode);
        send.setTimestamp(Long.toString(System.currentTimeMillis()));
        HttpRequest.post(Constract.MAIN + "/verificationCode", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onResponse(int errorCode) {
                super.onResponse(errorCode);
                getcode(phonenum);
            }

            @Override
            public void onSuccess(ParceRec message) {
                super.onSuccess(message);
                ToastUtil.Toast(GetPhoneActivity.this, "验证码发送成功");
                VerificationCode verificationCodes = ParceRec.fromJsonObject(message, VerificationCode.class);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Stops the countdown started in onClick. onClick always creates timeCountUtil
                // just before calling getcode, so it is set when this runs.
                timeCountUtil.cancel();
                timeCountUtil.onFinish();
                ToastUtil.showToast(GetPhoneActivity.this, "验证码发送失败,请重新发送");
            }
        });
    }

    /**
     * Back
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the task and opens MainActivity instead of returning to the previous
        // screen, the same as the back image in onClick.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
        return false;
    }

    /**
     * 获取存到服务器
     */
    private void setphone(final String mobile, final String code) {
        // One timestamp is used both inside the sign and as the sent field, so the server can
        // rebuild the same string.
        String timestamp = Long.toString(System.currentTimeMillis());
        VerificationCode verificationCode = new VerificationCode();
        verificationCode.setMobile(mobile);
        verificationCode.setVerificationCode(code);
        ParceSend<VerificationCode> send = new ParceSend();
        send.setData(verificationCode);
        // The sign is the uppercase MD5 of the code data as JSON, then "&", the timestamp, "&",
        // the saved token and a fixed suffix. A change to any of these parts changes the hash.
        send.setSign(Decodeutils.MD5(new String(new Gson().toJson(verificationCode)
                + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "YOUR_SIGN_SALT")).toUpperCase());
        send.setTimestamp(timestamp);
        send.setToken(PreferencesUtils.getString(context, "token"));
        HttpRequest.post(Constract.MAIN + "/resetMobile", RequestParams.getParams(send), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onResponse(int errorCode) {
                super.onResponse(errorCode);
                setphone(mobile, code);
            }

            @Override
            public void onSuccess(final ParceRec message) {
                super.onSuccess(message);
                // Must be stored before the runnable runs, because the runnable reads "uname" to
                // get the number it logs in with.
                PreferencesUtils.putString(context, "uname", mobile);
                // The login is posted 500 ms later instead of being run here.
                weHandler.postDelayed(runnable, 500);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                ToastUtil.showToast(GetPhoneActivity.this, msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read on every click, including the back image, so each case sees the current input.
        phonenum = getphone_num.getText().toString();
        switch (v.getId()) {
            // 获取验证码
            case R.id.getcode:
                boolean networkConnected = NetUtils.isNetworkConnected(context);
                if (networkConnected) {
                    // An empty field fails fast before the format check. For example, "" or an
                    // 11-digit string that isValidPhoneNumber rejects both show the same toast.
                    boolean torF = !TextUtils.isEmpty(phonenum) && CheckUtil.isValidPhoneNumber(phonenum);
                    if (torF) {
                        // 60000 ms total with a 1000 ms tick gives 60 ticks of one second, driven
                        // on the getcode button.
                        timeCountUtil = new TimeCountUtil(context, 60000, 1000, getcode);// 构造倒计时对象
                        timeCountUtil.start();
                        getcode(phonenum);
                    } else {
                        ToastUtil.showToast(this, "请输入正确的手机号码");
                    }
                } else {
                    ToastUtil.showToast(this, "网络异常，请稍后重试");
                }
                break;
            // 获取手机号 存到服务器
            case R.id.getphone:
                phonecode = getphone_code.getText().toString();
                // Only emptiness is checked here. The number's format is checked only when a code
                // is requested.
                if (TextUtils.isEmpty(phonenum)) {
                    ToastUtil.showToast(this, "手机号码不能为空");
                } else if (TextUtils.isEmpty(phonecode)) {
                    ToastUtil.showToast(this, "验证码不能为空");
                } else {
                    setphone(phonenum, phonecode);
                }
                break;
            case R.id.getphone_back:
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a login posted just before the activity closes could still run and start
        // MainActivity.
        weHandler.removeCallbacks(runnable);
    }

    //execute the task
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 绑定成功的号码 (setphone 已存为 uname), 不是输入框里后来改的
            final String mobile = PreferencesUtils.getString(context, "uname");
            Regist regist = new Regist();
            regist.setMobile(mobile);
            // Uses the password read in onCreate, encoded with setRC4PW before sending.
            regist.setPassword(Decodeutils.setRC4PW(password));
            regist.setSourceType("android");
            ParceSend<Regist> send = new ParceSend();
            send.setData(regist);
            send.setTimestamp(Long.toString(System.currentTimeMillis()));
            try {
                JSONObject jsonObject = new JSONObject(new Gson().toJson(send));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams();
            // Unlike the two requests above, which use RequestParams.getParams, this one sends the
            // whole envelope as a JSON body.
            params.applicationJson(new Gson().toJson(send));
            HttpRequest.post(Constract.MAIN + "/login", params, new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec message) {
                    super.onSuccess(message);
                    Login login = ParceRec.fromJsonObject(message, Login.class);
                    // Saves the new number, the password and the returned account code, id and
                    // token. The token replaces the old one that later signed requests read.
                    PreferencesUtils.putString(context, "uname", mobile);
                    PreferencesUtils.putString(context, "password", password);
                    PreferencesUtils.putString(context, "accountCode", login.getAccountCode());
                    PreferencesUtils.putString(context, "accountId", login.getAccountId());
                    PreferencesUtils.putString(context, "token", login.getToken());
                    Intent intent = new Intent(GetPhoneActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    GetPhoneActivity.this.finish();
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    super.onFailure(errorCode, msg);
                    // Even when login fails, "uname" already holds the new number, so the user is
                    // sent to MainActivity either way.
                    Intent intent = new Intent(GetPhoneActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    GetPhoneActivity.this.finish();
                }
            });
        }
    };
}
