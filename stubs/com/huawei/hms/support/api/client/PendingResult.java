// Stand-in for Huawei Mobile Services' PendingResult (not served): a result that never arrives without HMS.
package com.huawei.hms.support.api.client;

public class PendingResult<T> {

    public void setResultCallback(ResultCallback<T> callback) {
    }
}
