package com.wp.jiajia.okhttpfinal;

import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;

/**
 * 请求回调, 都在主线程执行.
 * JSON 信封请求: 返回码经 ParceCode.parceCode 分发 (0 → onSuccess(ParceRec), 100001 → onResponse, 其它 → onFailure);
 * onSuccess(ParceRec) 默认再把 data 包成 Packet 交给 onSuccess(T).
 * 表单请求 (搜索用户, 上传图片): 成功 → onSuccess(String 原文) 和 onSuccess(T); 失败 → onFailurepacket.
 */
public class BaseHttpRequestCallback<T> {

    /**
     * The cast is unchecked, so subclasses should use T = Packet, as the shown callers do.
     */
    public void onSuccess(ParceRec<T> rec) {
        Packet packet = new Packet();
        packet.setData(rec.getData());
        onSuccess((T) packet);
    }

    protected void onSuccess(T t) {
    }

    protected void onSuccess(String body) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onFailurepacket(int errorCode, String msg) {
    }

    public void onResponse(int code) {
    }
}
