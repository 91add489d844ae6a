/*
 * Runs the login screen. It prefills the username from preferences, and the password too when the
 * stored "Memory" flag is set. When login is pressed it checks the input, posts a JSON body to
 * Constract.MAIN + "/login", and on success saves the returned account fields to preferences.
 * Every outcome goes through mhandler, which dismisses the progress dialog and then shows a toast
 * (what 0) or opens the next screen (what 1). The static username_str and password_str are shared
 * by the click listeners, the HTTP callback and the handler, so they must be set before login()
 * runs.
 */
package com.wp.jiajia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.CheckUtil;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private ProgressDialog dialog;
    private Button login;
    private TextView register;
    private Context context;
    private ImageView img_user;
    private EditText username_txt, password_txt;
    /**
     * These are static, so their values outlive this activity instance. initView fills them from
     * preferences, and the login button refreshes them from the fields before calling login().
     */
    private static String username_str, password_str;
    private TextView retrieve_password;
    private CheckBox checkpass;
    /**
     * Holds the "Memory" flag as read at startup. login() uses it offline to go straight to
     * MainActivity.
     */
    private boolean isMemory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        context = this;
        initView();
        onClick();
    }

    /**
     * findViewById
     */
    private void initView() {
        login = (Button) findViewById(R.id.login_btn);
        username_txt = (EditText) findViewById(R.id.username);
        password_txt = (EditText) findViewById(R.id.password);
        checkpass = (CheckBox) findViewById(R.id.check_pass);
        img_user = (ImageView) findViewById(R.id.img_user);
        // Caps the typed password at 16 characters.
        password_txt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        retrieve_password = (TextView) findViewById(R.id.retrieve_password);
        register = (TextView) findViewById(R.id.register);
        username_str = PreferencesUtils.getString(context, "uname");
        username_txt.setText(username_str);
        isMemory = PreferencesUtils.getBoolean(context, "Memory");
        // The box always starts checked, whatever the stored flag says. The flag itself changes
        // only on a box click or a login press.
        checkpass.setChecked(true);
        if (isMemory) {
            PreferencesUtils.putBoolean(context, "Memory", true);
            password_str = PreferencesUtils.getString(context, "password");
            password_txt.setText(password_str);
        }
    }

    /**
     * onClick
     */
    private void onClick() {
        checkpass.setOnClickListener(ocl);
        username_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                /*如果文本长度为0，password_txt里字符为空*/
                if (s.length() == 0) {
                    password_txt.setText("");
                    PreferencesUtils.putString(context, "uname", null);
                    PreferencesUtils.putString(context, "password", null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //register
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, WelcomeActivity.class);
                intent.putExtra("welcome", 1);
                startActivity(intent);
            }
        });
        //button
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username_str = username_txt.getText().toString();
                password_str = password_txt.getText().toString();
                login(username_str, password_str);
                // The flag is written after login() has started, so it is saved even if the
                // request later fails.
                if (checkpass.isChecked()) {
                    PreferencesUtils.putBoolean(context, "Memory", true);
                }
            }
        });
        //onclick img,click five times within one second,go through test service.
        img_user.setOnClickListener(new View.OnClickListener() {
            // Keeps the uptimes of the last five clicks, oldest first.
            long[] mHits = new long[5];

            @Override
            public void onClick(View view) {
                //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间不超过1秒，即连续5次点击
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (SystemClock.uptimeMillis() - mHits[0] <= 1000) {
                    ToastUtil.showToast(LoginActivity.this, "切换到测试环境！");
                    // Replaces the base URL, proxy name and chat host in Constract. Later requests
                    // built from Constract.MAIN, including /login, use the new values.
                    Constract.setMAIN("http://test.crm.example/linphone/api/v1.0");
                    Constract.setPROXY("talk-test");
                    Constract.setServerHost("chat-test.crm.example");
                }
            }
        });
        //retrieve,password
        retrieve_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent()
                        .setClass(LoginActivity.this, RetrievePasswordActivity.class));
            }
        });
    }

    /**
     * Unchecking clears the stored password and the flag. Checking stores the static credentials,
     * which hold the last prefilled or submitted values, not necessarily what is typed now.
     */
    View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View src) {
            boolean tof = ((CheckBox) src).isChecked();
            if (!tof) {
                PreferencesUtils.putString(context, "password", null);
                PreferencesUtils.putBoolean(context, "Memory", false);
            } else {
                //记住密码
                PreferencesUtils.putString(context, "password", password_str);
                PreferencesUtils.putString(context, "uname", username_str);
                PreferencesUtils.putBoolean(context, "Memory", true);
            }
        }
    };

    /**
     * what 0 carries a message in msg.obj to toast, and what 1 signals a successful login. Both
     * cases dismiss dialog, which login() always creates before any message is sent.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    dialog.dismiss();
                    ToastUtil.showToast(LoginActivity.this, "" + msg.obj.toString());
                    break;
                case 1:
                    dialog.dismiss();
                    // A username that passes the phone check opens MainActivity in a cleared new
                    // task, so back cannot return here. Any other username opens GetPhoneActivity,
                    // and this screen stays on the back stack.
                    if (CheckUtil.isValidPhoneNumber(username_str)) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this, GetPhoneActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Login
     */
    public void login(final String username_tx, final String password_tx) {
        // The dialog is shown before validation. Empty-field branches then close it through
        // handler message 0, along with the toast.
        dialog = ProgressDialog.show(context, "登录", "登录中,请稍后...");
        // Checks run in order: empty username, empty password, network available, and finally the
        // offline fallback.
        if (TextUtils.isEmpty(username_tx)) {
            mhandler.sendMessage(mhandler.obtainMessage(0, "用户名不能为空"));
        } else if (TextUtils.isEmpty(password_tx)) {
            mhandler.sendMessage(mhandler.obtainMessage(0, "密码不能为空"));
        } else if (NetUtils.isNetworkConnected(context)) {//判断网络
            Regist regist = new Regist();
            // The body uses the static fields, not the parameters. From the login button both hold
            // the same values.
            regist.setMobile(username_str);
            regist.setPassword(Decodeutils.setRC4PW(password_str));
            regist.setSourceType("android"); //用户类型：android
            ParceSend<Regist> send = new ParceSend();
            send.setData(regist);
            // The timestamp is the current epoch time in milliseconds, sent as a decimal string.
            send.setTimestamp(Long.toString(System.currentTimeMillis()));
            try {
                JSONObject jsonObject = new JSONObject(new Gson().toJson(send));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestParams params = new RequestParams();
            // The request body is the Gson serialization of send, sent as application/json.
            params.applicationJson(new Gson().toJson(send));
            HttpRequest.post(Constract.MAIN + "/login", params, new BaseHttpRequestCallback<Packet>() {
                @Override
                public void onSuccess(ParceRec message) {
                    super.onSuccess(message);
                    // Turns the reply payload into a Login. Its account code, id, token and
                    // company id are stored next to the credentials before the handler is told of
                    // success.
                    Login login = ParceRec.fromJsonObject(message, Login.class);
                    PreferencesUtils.putString(context, "uname", username_str);
                    PreferencesUtils.putString(context, "password", password_str);
                    PreferencesUtils.putString(context, "accountCode", login.getAccountCode());
                    PreferencesUtils.putString(context, "accountId", login.getAccountId());
                    PreferencesUtils.putString(context, "token", login.getToken());
                    PreferencesUtils.putString(context, "company_id", login.getCompanyId());
                    mhandler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    // Passes the failure text to the handler, which dismisses the dialog and shows
                    // the text as a toast.
                    mhandler.sendMessage(mhandler.obtainMessage(0, msg));
                    super.onFailure(errorCode, msg);
                }
            });
        } else {
            // No handler message is posted on this branch, so the dialog is dismissed here.
            if (dialog != null) {
                dialog.dismiss();
            }
            // When the flag was set at startup, being offline still opens MainActivity without
            // contacting the server. Otherwise a toast reports no network.
            if (isMemory) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                ToastUtil.showToast(this, "网络未连接");
            }
        }
    }

    /**
     * Keyboard
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity hides the soft keyboard while a view has focus. The
        // result of the hide call is returned, and super is skipped.
        if (getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing so it does not outlive its window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes any dialog and ends the whole process with System.exit, so the
        // return below is reached only for other keys.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (dialog != null) {
                dialog.dismiss();
            }
            System.exit(0);
        }
        return super.onKeyDown(keyCode, event);
    }
}
