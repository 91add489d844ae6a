package com.wp.jiajia.okhttpfinal;

// 下载回调, 都在主线程执行
public class FileDownloadCallback {

    // progress: 0-100, networkSpeed: 字节/秒
    public void onProgress(int progress, long networkSpeed) {
    }

    /**
     * Called once, after the file has been fully written and closed.
     */
    public void onDone() {
    }

    public void onFailure() {
    }
}
