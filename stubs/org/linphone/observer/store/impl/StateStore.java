// Stand-in for the intercom SIP wrapper's observer stores (not served): a store holds its customers.
package org.linphone.observer.store.impl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class StateStore<T> {

    protected final List<T> customers = new CopyOnWriteArrayList<T>();

    public void addCustomer(T customer) {
        customers.add(customer);
    }

    public void removeCustomer(T customer) {
        customers.remove(customer);
    }
}
