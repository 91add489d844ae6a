/*
 * Has no getters. RetrievePasswordActivity sets only data and a millisecond timestamp, leaving
 * sign and token null.
 */
package com.wp.jiajia.model;

// 请求信封: {data, sign, timestamp, token}
public class ParceSend<T> {
    private T data;
    private String sign;
    private String timestamp;
    private String token;

    public void setData(T data) {
        this.data = data;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
