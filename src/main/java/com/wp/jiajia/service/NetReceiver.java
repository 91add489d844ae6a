/*
 * Turns each broadcast it receives into a NetEvent on the default EventBus, carrying NetUtils'
 * current connected answer.
 */
package com.wp.jiajia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wp.jiajia.bean.NetEvent;
import com.wp.jiajia.util.NetUtils;

import de.greenrobot.event.EventBus;

// 网络变化广播 → EventBus 的 NetEvent
public class NetReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetEvent(NetUtils.isNetworkConnected(context)));
    }
}
