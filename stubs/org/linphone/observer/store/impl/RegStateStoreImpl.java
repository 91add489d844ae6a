// Stand-in for the intercom SIP wrapper's RegStateStoreImpl (not served): notifies each of its customers.
package org.linphone.observer.store.impl;

import org.linphone.observer.customer.impl.RegStateCustomerImpl;

public class RegStateStoreImpl extends StateStore<RegStateCustomerImpl> {

    public void notifyCustomers(String from, String to, int state) {
        for (RegStateCustomerImpl customer : customers) {
            customer.update(from, to, state);
        }
    }
}
