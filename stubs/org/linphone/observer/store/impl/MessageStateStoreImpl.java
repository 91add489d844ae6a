// Stand-in for the intercom SIP wrapper's MessageStateStoreImpl (not served): notifies each of its customers.
package org.linphone.observer.store.impl;

import org.linphone.observer.customer.impl.MessageStateCustomerImpl;

public class MessageStateStoreImpl extends StateStore<MessageStateCustomerImpl> {

    public void notifyCustomers(String from, String to, int state, long now) {
        for (MessageStateCustomerImpl customer : customers) {
            customer.update(from, to, state, now);
        }
    }
}
