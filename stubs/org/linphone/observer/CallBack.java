// Stand-in for the intercom SIP wrapper's org.linphone.observer.CallBack (not served): the three state reports.
package org.linphone.observer;

public interface CallBack {

    void CallStateUpdata(int state, long duration, String from, String to, int calls);

    void RegStateUpdata(String from, String to, int state);

    void MessageStateUpdata(String from, String to, int state, long now);
}
