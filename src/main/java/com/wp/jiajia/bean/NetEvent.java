/*
 * Carries a single flag that says whether the network is available.
 */
package com.wp.jiajia.bean;

// 网络状态变化事件 (EventBus)
public class NetEvent {
    private boolean net;

    public NetEvent(boolean net) {
        this.net = net;
    }

    public boolean isNet() {
        return net;
    }
}
