package com.wp.jiajia.xmpp.util;

import android.content.Intent;
import android.os.AsyncTask;

import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.xmpp.constant.MyApplication;
import com.wp.jiajia.xmpp.XmppConnection;

/**
 * 后台登录 XMPP (帐号 accountCode, 明文密码)
 */
public class XmppThread extends AsyncTask<Void, Void, Boolean> {

    private String accountCode;
    private String password;
    private String loginName;

    public XmppThread(String accountCode, String password, String loginName) {
        this.accountCode = accountCode;
        this.password = password;
        this.loginName = loginName;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return XmppConnection.getInstance().login(accountCode, password);
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) {
            MainActivity.xmppLogin = true;
            // 登录时已取到好友列表, 已加载的通讯录页据此刷新
            MyApplication.getInstance().sendBroadcast(new Intent("friendChange"));
        }
    }
}
