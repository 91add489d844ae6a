// Stand-in for Huawei Mobile Services' ResultCallback (not served).
package com.huawei.hms.support.api.client;

public interface ResultCallback<T> {
    void onResult(T result);
}
