/*
 * Resets a forgotten password in two steps: request an SMS code for a phone number, then submit
 * the phone, the code and a new password. For both buttons, onClick checks the network and the
 * phone number first. The code button then starts a 60-second countdown and calls getcode. The
 * submit button checks that the code is not empty and that the password is 6–16 characters before
 * calling retrieve. Both requests wrap a model in ParceSend with a millisecond timestamp and post
 * it under Constract.MAIN.
 */
package com.wp.jiajia.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.wp.jiajia.model.Constract;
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
import com.wp.jiajia.util.TimeCountUtil;
import com.wp.jiajia.util.TitleUtil;
import com.wp.jiajia.util.ToastUtil;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 找回密码：手机号 + 验证码 + 新密码
 */
public class RetrievePasswordActivity extends SupportActivity implements View.OnClickListener {
    private Context context;
    private EditText retrieve_phone, retrieve_code, retrieve_pass;
    private Button retrieve_getcode, retrieve_submit;
    /**
     * Created on each code request in onClick. getcode's failure callback cancels it, so getcode
     * must only run after onClick has set it.
     */
    private TimeCountUtil timeCountUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_retrieve_password);
        context = this;
        new TitleUtil(this).title("找回密码");
        retrieve_phone = (EditText) findViewById(R.id.retrieve_phone);
        retrieve_code = (EditText) findViewById(R.id.retrieve_code);
        retrieve_pass = (EditText) findViewById(R.id.retrieve_pass);
        retrieve_getcode = (Button) findViewById(R.id.retrieve_getcode);
        retrieve_submit = (Button) findViewById(R.id.retrieve_submit);
        retrieve_getcode.setOnClickListener(this);
        retrieve_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = retrieve_phone.getText().toString();
        // These checks come before the button check, so a bad phone number blocks submit as well
        // as the code request.
        if (!NetUtils.isNetworkConnected(context)) {
            ToastUtil.showToast(context, "网络异常，请稍后重试");
        } else if (TextUtils.isEmpty(phone) || !CheckUtil.isValidPhoneNumber(phone)) {
            ToastUtil.showToast(context, "请输入正确的手机号码");
        } else if (v.getId() == R.id.retrieve_getcode) {
            // A new countdown, 60000 ms long in 1000 ms steps, is built for retrieve_getcode on
            // every press and started before the request goes out.
            timeCountUtil = new TimeCountUtil(context, 60000, 1000, retrieve_getcode);
            timeCountUtil.start();
            getcode(phone);
        } else if (v.getId() == R.id.retrieve_submit) {
            String code = retrieve_code.getText().toString();
            String pass = retrieve_pass.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(context, "请输入验证码");
            } else if (pass.length() < 6 || pass.length() > 16) {
                ToastUtil.showToast(context, "密码长度为6-16位");
            } else {
                retrieve(phone, code, pass);
            }
        }
    }

    private void getcode(final String phone) {
        VerificationCode verificationCode = new VerificationCode();
        verificationCode.setMobile(phone);
        ParceSend<VerificationCode> parceSend = new ParceSend<>();
        parceSend.setData(verificationCode);
        parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
        HttpRequest.post(Constract.MAIN + "/verificationCode", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec parceRec) {
                // The base method wraps data in a Packet and calls onSuccess(T), which this
                // callback leaves empty.
                super.onSuccess(parceRec);
                ToastUtil.Toast(context, "验证码发送成功");
            }

            @Override
            public void onResponse(int code) {
                super.onResponse(code);
                // Runs for return code 100001. The same phone is posted again each time that code
                // comes back, while the countdown keeps running.
                getcode(phone);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                timeCountUtil.cancel();
                // Called by hand after cancel so its end-of-countdown handling runs now instead of
                // when the 60 seconds end.
                timeCountUtil.onFinish();
                ToastUtil.showToast(context, "验证码发送失败,请重新发送");
            }
        });
    }

    private void retrieve(String phone, String code, String pass) {
        Regist regist = new Regist();
        regist.setMobile(phone);
        regist.setVerificationCode(code);
        // The password is passed through Decodeutils.setRC4PW, and only that result is put into
        // the model.
        regist.setPassword(Decodeutils.setRC4PW(pass));
        ParceSend<Regist> parceSend = new ParceSend<>();
        parceSend.setData(regist);
        parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));
        HttpRequest.post(Constract.MAIN + "/retrievePassword", RequestParams.getParams(parceSend), new BaseHttpRequestCallback<Packet>() {
            @Override
            public void onSuccess(ParceRec parceRec) {
                super.onSuccess(parceRec);
                ToastUtil.showToast(context, "密码重置成功，请重新登录");
                // The screen closes only on success. On failure it stays open for another try.
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Shows the server message, or "网络连接失败" / "服务器返回错误" from HttpRequest.fail.
                ToastUtil.showToast(context, msg);
            }
        });
    }
}
