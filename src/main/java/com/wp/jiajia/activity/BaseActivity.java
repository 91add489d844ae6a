/*
 * Base activity that connects linphone state notifications to hooks that subclasses override. On
 * creation it stores itself as the static instance and builds the shared static CallBack, which
 * forwards call, registration and message updates to this activity's methods. It then wraps that
 * callback in three customer objects and adds them to the stores held in Constract. On destroy the
 * same three customers are removed. basehandler shows a toast for messages posted to it with what
 * equal to 0.
 */
package com.wp.jiajia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.wp.jiajia.model.Constract;
import com.wp.jiajia.util.ToastUtil;

import me.yokeyword.fragmentation.SupportActivity;

import org.linphone.observer.CallBack;
import org.linphone.observer.customer.impl.CallStateCustomerImpl;
import org.linphone.observer.customer.impl.MessageStateCustomerImpl;
import org.linphone.observer.customer.impl.RegStateCustomerImpl;
import org.linphone.squirrel.LinphoneManager;

public class BaseActivity extends SupportActivity {

    //静态全局变量
    public static CallBack callBack;
    /**
     * Set in onCreate to the most recently created instance, which getInstance returns; nothing
     * here resets it.
     */
    private static BaseActivity activity;
    // 注册状态监听变量
    private RegStateCustomerImpl regState;
    // 电话状态监听变量
    private CallStateCustomerImpl callState;
    // 消息状态监听变量
    private MessageStateCustomerImpl msgState;

    /**
     * Only messages with what 0 are handled, and their obj must be non-null because its toString
     * is taken for the toast text; other values of what are ignored.
     */
    public Handler basehandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 执行Toast方法
            if (msg.what == 0) {
                ToastUtil.showToast(BaseActivity.this, "" + msg.obj.toString());
            }
        }

    };

    public static BaseActivity getInstance() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // callBack() has to run before the three customers are built, because each of them
        // receives the static callBack field as it stands at that moment.
        activity = this;
        // 初始化回调函数
        callBack();
        // 初始化注册状态监听实现
        regState = new RegStateCustomerImpl(callBack);
        // 初始化电话状态监听实现
        callState = new CallStateCustomerImpl(callBack);
        // 初始化消息状态监听实现
        msgState = new MessageStateCustomerImpl(callBack);
        addUpdataState();
    }

    /**
     * 添加观察者
     */
    private void addUpdataState() {
        // 注册注册状态观察者
        Constract.resStateStore.addCustomer(regState);

        // 添加电话状态监听变量
        Constract.callStateStoreImpl.addCustomer(callState);

        // 添加消息状态监听变量
        Constract.messageStateStoreImpl.addCustomer(msgState);
    }

    /**
     * 删除观察者
     */
    private void removeUpdataState() {
        // 删除注册状态
        Constract.resStateStore.removeCustomer(regState);
        // 删除电话状态监听变量
        Constract.callStateStoreImpl.removeCustomer(callState);

        // 删除消息状态监听变量
        Constract.messageStateStoreImpl.removeCustomer(msgState);

    }

    /**
     * 回调
     */
    private void callBack() {
        // Each newly created activity replaces this shared static callback, and its methods
        // forward to that instance's overridable hooks, so a subclass's overrides receive the
        // updates.
        callBack = new CallBack() {
            // 重写CallStateUpdata方法
            @Override
            public void CallStateUpdata(int state, long duration, String from, String to, int calls) {
                BaseActivity.this.CallStateUpdata(state, duration, from, to, calls);
            }

            // 重写RegStateUpdata方法
            @Override
            public void RegStateUpdata(String from, String to, int state) {
                BaseActivity.this.RegStateUpdata(from, to, state);
            }

            // 重写MessageStateUpdata方法
            @Override
            public void MessageStateUpdata(String from, String to, int state, long now) {
                BaseActivity.this.MsgStateUpdata(from, to, state, now);
            }
        };
    }

    /**
     * 注册状态
     */
    public void RegStateUpdata(String from, String to, int state) {

    }

    /**
     * 消息状态
     */
    public void MsgStateUpdata(String from, String to, int state, long now) {

    }

    /**
     * 电话状态
     */
    public void CallStateUpdata(int state, long duration, String from, String to, int calls) {
        // 状态为13时停止响铃
        if (state == 13) {
            // A subclass that overrides CallStateUpdata must call super to keep ringing stopped on
            // state 13.
            LinphoneManager.instance.stopRinging();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the adds made in onCreate so the stores stop reaching this activity's customers.
        removeUpdataState();
        finish();
    }

    /**
     * 获取TextView的文本
     */
    public String toStr(TextView Textview) {
        // Throws NullPointerException if the TextView passed in is null.
        return Textview.getText().toString();
    }
}
