/*
 * Holds one untyped value. BaseHttpRequestCallback puts a response's data in it before calling
 * onSuccess(T).
 */
package com.wp.jiajia.model;

// 插件接口返回的数据
public class Packet {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
