/*
 * Re-authenticates with stored credentials and turns a server reply code into calls on a request
 * callback. login reads the saved username and password from preferences and encrypts the password
 * with Decodeutils.setRC4PW. It wraps them with a timestamp and posts them as JSON to MAIN +
 * "/login". A successful reply's token is saved back to preferences under TOKEN. parceCode routes
 * code 0 to onSuccess, code 100001 to onResponse followed by login, and every other code to
 * onFailure with a message.
 */
package com.wp.jiajia.model;

import android.content.Context;

import com.google.gson.Gson;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.util.Decodeutils;
import com.wp.jiajia.util.PreferencesUtils;
import com.wp.jiajia.xmpp.constant.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ParceCode {
    /**
     * Taken once, at class load, from the application instance, so MyApplication must already
     * exist when ParceCode is first used.
     */
    private static Context context = MyApplication.getInstance().getBaseContext();

    public static void login() {
        Regist regist = new Regist();
        regist.setMobile(PreferencesUtils.getString(context, Constract.UNAME));
        regist.setPassword(Decodeutils.setRC4PW(PreferencesUtils.getString(context, Constract.PASSWORD)));
        regist.setSourceType("android");
        ParceSend<Regist> parceSend = new ParceSend<>();
        parceSend.setData(regist);
        // Milliseconds since the epoch, sent as a decimal string.
        parceSend.setTimestamp(Long.toString(System.currentTimeMillis()));

        try {
            String jsonstr = new Gson().toJson(parceSend);
            JSONObject jsonObject = new JSONObject(jsonstr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = new RequestParams();
        requestParams.applicationJson(new Gson().toJson(parceSend));
        // Constract.MAIN must already be set; if it is still null, string concatenation yields a
        // URL starting with the text "null".
        HttpRequest.post(Constract.MAIN + "/login", requestParams, new BaseHttpRequestCallback<Packet>() {

            @Override
            public void onSuccess(ParceRec re) {
                super.onSuccess(re);
                // Converts the reply into a Login; the token is saved only when this callback
                // runs, and it overwrites any earlier one.
                Login login = ParceRec.fromJsonObject(re, Login.class);
                PreferencesUtils.putString(context, Constract.TOKEN, login.getToken());
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Each case ends in break, so exactly one callback method fires per reply, and a null re
     * throws NullPointerException at getCode. For example, code 101001 gives onFailure(101001, the
     * account-or-password message), while an unlisted code such as 100004 falls to default and
     * passes along the server's own message.
     */
    public static void parceCode(ParceRec re, BaseHttpRequestCallback<Object> callback) {
        switch (re.getCode()) {
            case 0: {
                callback.onSuccess(re);
            }
            break;
            case 100001: {
                // This case reports the code through onResponse rather than onFailure and then
                // starts login to refresh the stored token; the original request is not retried
                // here.
                callback.onResponse(re.getCode());
                login();
            }
            break;
            case 100002: {
                callback.onFailure(re.getCode(), "请求签名错误");
            }
            break;
            case 100003: {
                callback.onFailure(re.getCode(), "请求已经过期");
            }
            break;
            case 100005: {
                callback.onFailure(re.getCode(), "处理失败");
            }
            break;
            case 101001: {
                callback.onFailure(re.getCode(), "帐号或者密码错误");
            }
            break;
            case 101002: {
                callback.onFailure(re.getCode(), "该用户已经注销");
            }
            break;
            case 102001: {
                callback.onFailure(re.getCode(), "账户名已经存在");
            }
            break;
            case 102002: {
                callback.onFailure(re.getCode(), "注册失败，手机号码已经存在");
            }
            break;
            case 102003: {
                callback.onFailure(re.getCode(), "注册失败，手机验证码错误");
            }
            break;
            case 103001: {
                callback.onFailure(re.getCode(), "验证码获取失败，请重新获取");
            }
            break;
            case 103002: {
                callback.onFailure(re.getCode(), "验证码获取失败，该手机号已经超过最大发送次数");
            }
            break;
            case 104001: {
                callback.onFailure(re.getCode(), "资产身份信息添加失败，证件信息已经存在");
            }
            break;
            case 104002: {
                callback.onFailure(re.getCode(), "资产身份信息修改失败，证件信息已经存在");
            }
            break;
            case 105001: {
                callback.onFailure(re.getCode(), "找回密码失败，帐号信息错误");
            }
            break;
            case 105002: {
                callback.onFailure(re.getCode(), "找回密码失败，验证码输入错误");
            }
            break;
            case 106001: {
                callback.onFailure(re.getCode(), "授权失败，被授权用户不存在");
            }
            break;
            case 108001: {
                callback.onFailure(re.getCode(), "手机验证码错误，绑定手机号码失败!");
            }
            break;
            case 108002: {
                callback.onFailure(re.getCode(), "该手机号已被绑定，绑定手机号码失败!");
            }
            break;
            default: {
                callback.onFailure(re.getCode(), re.getMessage());
            }
        }
    }
}
