// Stand-in for the intercom SIP wrapper's MessageStateCustomerImpl (not served): forwards to its CallBack.
package org.linphone.observer.customer.impl;

import org.linphone.observer.CallBack;

public class MessageStateCustomerImpl {

    private final CallBack callBack;

    public MessageStateCustomerImpl(CallBack callBack) {
        this.callBack = callBack;
    }

    public void update(String from, String to, int state, long now) {
        callBack.MessageStateUpdata(from, to, state, now);
    }
}
