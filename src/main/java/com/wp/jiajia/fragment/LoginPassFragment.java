/*
 * Lets the user change the login password. onClick checks the three fields against the stored
 * password and the length rules, then changepw posts the new password in a signed request. Results
 * go through handler, where code 0 shows a toast and code 1 dismisses the dialog and shows the
 * error. Code 2 logs in again, reconnects XMPP and closes the screen. On success the new password
 * is saved locally, copied to Constract.PWD and registered with LinphoneManager under the stored
 * account code.
 */
package com.wp.jiajia.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.model.Regist;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.NetUtils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;
import com.wp.jiajia.xmpp.XmppConnection;

import org.linphone.squirrel.LinphoneManager;

public class LoginPassFragment extends BaseFragment implements View.OnClickListener {
    private EditText login_oldpass;
    private EditText login_newpass;
    private EditText login_renewpass;
    private Button update;
    private TitleUtil titleUtil;
    /**
     * Static, so it holds the activity from the latest onCreateView for every instance.
     */
    private static Context context;
    String password;
    String accountCode;
    /**
     * Created in onClick just before changepw; handler cases 1 and 2 dismiss it, so those messages
     * rely on it having been shown.
     */
    private ProgressDialog dialog;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Used for validation messages only, which are sent before any dialog is showing.
                case 0:
                    ToastUtil.showToast(getActivity(), msg.obj.toString());
                    break;
                case 1:
                    dialog.dismiss();
                    ToastUtil.showToast(context, msg.obj.toString());
                    break;
                case 2:
                    dialog.dismiss();
                    ToastUtil.showToast(context, msg.obj.toString());
                    // On the success path, the re-login and the XMPP reconnect run on the main
                    // thread before the screen is closed; the null check covers a detached
                    // fragment.
                    ParceCode.login();
                    XmppConnection.getInstance().reconnect();
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
            }
        }

    };

    public static LoginPassFragment newInstance() {
        Bundle args = new Bundle();
        LoginPassFragment fragment = new LoginPassFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_updateloginpass, container, false);
        context = this.getActivity();
        titleUtil = new TitleUtil(getActivity());
        titleUtil.title("登录密码修改", view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        accountCode = PreferencesUtils.getString(context, "accountCode");
        login_oldpass = (EditText) view.findViewById(R.id.login_oldpass);
        login_newpass = (EditText) view.findViewById(R.id.login_newpass);
        login_renewpass = (EditText) view.findViewById(R.id.login_renewpass);
        update = (Button) view.findViewById(R.id.update);
        // Input is capped at 16 characters, which matches the upper bound that onClick checks.
        login_newpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        login_oldpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        login_renewpass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update) {
            String oldPass = login_oldpass.getText().toString();
            String newPass = login_newpass.getText().toString();
            String renewpass = login_renewpass.getText().toString();

            // Checks run in order and only the first failure is shown. For example, old abc12345
            // and new abc12345 pass the stored-password match but stop at the same-as-old check.
            if (TextUtils.isEmpty(oldPass)) {
                handler.sendMessage(handler.obtainMessage(0, "旧密码不能为空"));
            } else if (!oldPass.equals(PreferencesUtils.getString(context, "password"))) {
                handler.sendMessage(handler.obtainMessage(0, "输入旧密码不正确"));
            } else if (TextUtils.isEmpty(newPass)) {
                handler.sendMessage(handler.obtainMessage(0, "新密码不能为空"));
            } else if (TextUtils.isEmpty(renewpass)) {
                handler.sendMessage(handler.obtainMessage(0, "再次输入的新密码不能为空"));
            } else if (oldPass.equals(newPass)) {
                handler.sendMessage(handler.obtainMessage(0, "新密码与旧密码相同，请重新输入"));
            } else if (!newPass.equals(renewpass)) {
                handler.sendMessage(handler.obtainMessage(0, "两次输入新密码不同，请重新输入"));
            } else if (oldPass.length() < 6 || oldPass.length() > 16) {
                handler.sendMessage(handler.obtainMessage(0, "旧密码长度应在6-16位之间"));
            } else if (newPass.length() < 6 || newPass.length() > 16) {
                handler.sendMessage(handler.obtainMessage(0, "新密码长度应在6-16位之间"));
            } else {
                // The dialog opens only when a request is actually sent.
                if (NetUtils.isNetworkConnected(context)) {
                    dialog = ProgressDialog.show(context, "提示", "登录密码修改中,请稍后...");
                    changepw(newPass);
                } else {
                    ToastUtil.showToast(getActivity(), "网络未连接！");
                }
            }
        }
    }

    /**
     * Signs a Regist that carries only the new password after it passes through
     * Decodeutils.setRC4PW. The signature covers its JSON, the timestamp and the token joined by
     * '&', plus a fixed suffix. The MD5 is upper-cased.
     */
    private void changepw(final String newpass) {
        Regist regist = new Regist();
        String finalPassword = Decodeutils.setRC4PW(newpass);
        regist.setPassword(finalPassword);
        String timestamp = Long.toString(System.currentTimeMillis());

        // HTML escaping is disabled so that characters such as = or < in the processed password
        // appear literally in the hashed JSON; Gson would otherwise write them as unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(regist);
        String s = new String(json + "&" + timestamp + "&" + PreferencesUtils.getString(context, "token") + "SIGN_SECRET_PLACEHOLDER");
        ParceSend<Object> parceSend = new ParceSend<>();
        parceSend.setData(regist);
        parceSend.setSign(Decodeutils.MD5(s).toUpperCase());
        parceSend.setTimestamp(timestamp);
        parceSend.setToken(PreferencesUtils.getString(context, "token"));
        HttpRequest.post(Constract.MAIN + "/modifyPassword", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec parceRec) {
                super.onSuccess(parceRec);
                dialog.dismiss();
                // The local copy keeps the plain new password, so the next onClick compares
                // against it.
                PreferencesUtils.putString(context, "password", newpass);
                Constract.PWD = newpass;
                handler.sendMessage(handler.obtainMessage(2, parceRec.getMessage()));
                // accountCode is read again if initView got null, before the new password is
                // registered with the call manager.
                if (accountCode == null){
                    accountCode = PreferencesUtils.getString(context, "accountCode");
                }
                LinphoneManager.instance.register(accountCode,newpass);


            }

            @Override
            public void onResponse(int statusCode) {
                super.onResponse(statusCode);
                changepw(newpass);
            }

            @Override
            public void onFailure(int status, String message) {
                super.onFailure(status, message);
                // The failure message goes through code 1, which dismisses the dialog and shows
                // the server's text.
                handler.sendMessage(handler.obtainMessage(1, message));
            }
        });
    }

}
