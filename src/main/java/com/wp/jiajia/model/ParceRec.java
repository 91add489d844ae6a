package com.wp.jiajia.model;

import com.google.gson.Gson;

// 返回信封: {code, message, data}; data 保持 Gson 的无类型树 (数字为 Double)
public class ParceRec<T> {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    // 把 data 转成指定的对象
    public static <E> E fromJsonObject(ParceRec rec, Class<E> clazz) {
        // Round-trips data through JSON so the untyped tree, with Double numbers, maps onto the
        // fields of clazz. Null data gives null.
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(rec.getData()), clazz);
    }
}
