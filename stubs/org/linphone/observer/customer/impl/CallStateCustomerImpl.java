// Stand-in for the intercom SIP wrapper's CallStateCustomerImpl (not served): forwards to its CallBack.
package org.linphone.observer.customer.impl;

import org.linphone.observer.CallBack;

public class CallStateCustomerImpl {

    private final CallBack callBack;

    public CallStateCustomerImpl(CallBack callBack) {
        this.callBack = callBack;
    }

    public void update(int state, long duration, String from, String to, int calls) {
        callBack.CallStateUpdata(state, duration, from, to, calls);
    }
}
