// Stand-in for the intercom SIP wrapper's RegStateCustomerImpl (not served): forwards to its CallBack.
package org.linphone.observer.customer.impl;

import org.linphone.observer.CallBack;

public class RegStateCustomerImpl {

    private final CallBack callBack;

    public RegStateCustomerImpl(CallBack callBack) {
        this.callBack = callBack;
    }

    public void update(String from, String to, int state) {
        callBack.RegStateUpdata(from, to, state);
    }
}
