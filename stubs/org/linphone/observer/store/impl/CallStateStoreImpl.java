// Stand-in for the intercom SIP wrapper's CallStateStoreImpl (not served): notifies each of its customers.
package org.linphone.observer.store.impl;

import org.linphone.observer.customer.impl.CallStateCustomerImpl;

public class CallStateStoreImpl extends StateStore<CallStateCustomerImpl> {

    public void notifyCustomers(int state, long duration, String from, String to, int calls) {
        for (CallStateCustomerImpl customer : customers) {
            customer.update(state, duration, from, to, calls);
        }
    }
}
