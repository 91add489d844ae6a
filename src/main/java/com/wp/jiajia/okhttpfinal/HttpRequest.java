/*
 * Runs its requests on one shared OkHttpClient and delivers every callback on the main thread
 * through one Handler. post sends a RequestParams body, parses the reply as a ParceRec, and routes
 * it by params.isForm(): envelope requests go through ParceCode, form requests go to onSuccess or
 * onFailurepacket. Transport, HTTP and parse errors go through fail with the same split. download
 * streams a response into a file, posting progress only when the percentage changes. The downloads
 * map ties each url to its target so delete can remove that file, and every request is tagged with
 * its url, which cancel matches.
 */
package com.wp.jiajia.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.wp.jiajia.model.ParceCode;
import com.wp.jiajia.model.ParceRec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 网络请求 (OkHttp 3), 回调都切回主线程
public class HttpRequest {
    /**
     * One client, so cancel can find every request in this single dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * OkHttp runs its callbacks on background threads, so every caller callback is posted through
     * this main-looper handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    // 下载中的文件, 按地址
    private static final Map<String, File> downloads = new HashMap<>();

    /**
     * The url doubles as the tag, so two posts to the same url are both cancelled by cancel(url).
     */
    public static void post(String url, final RequestParams params, final BaseHttpRequestCallback<?> callback) {
        Request request = new Request.Builder().url(url).tag(url).post(params.getBody()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp also reports a cancelled call here, so a cancelled post still gets a
                // failure with code -1.
                fail(params, callback, -1, "网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body;
                try {
                    // string() reads the whole body and closes it. A read error is reported like a
                    // connection failure, with code -1.
                    body = response.body().string();
                } catch (IOException e) {
                    fail(params, callback, -1, "网络连接失败");
                    return;
                }
                // A non-2xx status is passed on as the code (for example 500), with a generic
                // message, and the body is dropped.
                if (!response.isSuccessful()) {
                    fail(params, callback, response.code(), "服务器返回错误");
                    return;
                }
                // Malformed JSON is caught and an empty body makes Gson return null. Either way
                // rec stays null and the request fails with the HTTP code, for example 200.
                ParceRec rec = null;
                try {
                    rec = new Gson().fromJson(body, ParceRec.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (rec == null) {
                    fail(params, callback, response.code(), "服务器返回错误");
                    return;
                }
                // Final copy so the Runnable can capture it.
                final ParceRec re = rec;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(params, callback, re, body);
                    }
                });
            }
        });
    }

    /**
     * Always runs on the main thread, posted from post's onResponse.
     */
    private static void dispatch(RequestParams params, BaseHttpRequestCallback callback, ParceRec re, String body) {
        // Envelope requests are routed by ParceCode.parceCode, with no check on code or data in
        // this method.
        if (!params.isForm()) {
            // {code, message, data} 信封
            ParceCode.parceCode(re, callback);
        } else if (re.getCode() == 0 && re.getData() != null) {
            // Form success needs code 0 and non-null data. The raw body is delivered first, then
            // the parsed envelope.
            callback.onSuccess(body);
            callback.onSuccess(re);
        } else {
            // Everything else, including code 0 with null data, goes here, for example
            // onFailurepacket(0, message).
            callback.onFailurepacket(re.getCode(), re.getMessage());
        }
    }

    /**
     * Chooses the failure method by request kind, so form callers never see onFailure and envelope
     * callers never see onFailurepacket.
     */
    private static void fail(final RequestParams params, final BaseHttpRequestCallback<?> callback,
                             final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (params.isForm()) {
                    callback.onFailurepacket(code, msg);
                } else {
                    callback.onFailure(code, msg);
                }
            }
        });
    }

    /**
     * The target is registered before the call is queued, so delete(url) finds it even before any
     * bytes arrive. A second download of the same url replaces the entry.
     */
    public static void download(final String url, final File target, final FileDownloadCallback callback) {
        synchronized (downloads) {
            downloads.put(url, target);
        }
        Request request = new Request.Builder().url(url).tag(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                // On a non-2xx status the target is never opened, so no file is created before
                // failing.
                if (!response.isSuccessful()) {
                    body.close();
                    failed();
                    return;
                }
                // contentLength is -1 when the length is unknown. Progress then stays 0 and is
                // posted once.
                long total = body.contentLength();
                long start = System.currentTimeMillis();
                long done = 0;
                int last = -1;
                InputStream in = body.byteStream();
                OutputStream out = null;
                try {
                    out = new FileOutputStream(target);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // Integer percent. With total 1,000,000, done 8192 gives 0 and 16384 gives
                        // 1. A post happens only when the value changes, so at most one post per
                        // percent step.
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != last) {
                            last = progress;
                            final int p = progress;
                            // Average bytes per second since the start. Math.max keeps the divisor
                            // at least 1 within the first millisecond; for example, 500,000 bytes
                            // after 2000 ms gives 250,000.
                            final long speed = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(p, speed);
                                }
                            });
                        }
                    }
                    // Closed before the map entry is removed and onDone is posted, so the file is
                    // complete when onDone runs and delete(url) no longer touches it.
                    out.close();
                    synchronized (downloads) {
                        downloads.remove(url);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDone();
                        }
                    });
                } catch (IOException e) {
                    // A read or write error, including one caused by cancel(url), ends in
                    // failed().
                    failed();
                } finally {
                    // Runs on every path. Closing out a second time after the close on success has
                    // no effect.
                    body.close();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Shared by the connection-failure, non-2xx and I/O-error paths: it drops the map
            // entry, then posts onFailure.
            private void failed() {
                synchronized (downloads) {
                    downloads.remove(url);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure();
                    }
                });
            }
        });
    }

    // 删除该地址正在下载的文件
    public static void delete(String url) {
        // The entry is removed under the lock and the file is deleted outside it. Nothing happens
        // if the url is not registered, whether it finished, failed or never started. This does
        // not stop the transfer; cancel does.
        File file;
        synchronized (downloads) {
            file = downloads.remove(url);
        }
        if (file != null) {
            file.delete();
        }
    }

    // 取消该地址的请求
    public static void cancel(String url) {
        // Checks queued calls, then running ones, comparing each tag with equals. Each cancelled
        // call reaches its callback's failure path: fail with -1 for post, failed() for download.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (url.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
