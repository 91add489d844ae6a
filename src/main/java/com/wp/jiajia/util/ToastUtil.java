/*
 * Shows a short Toast from any thread. On the main thread it shows at once; on other threads the
 * same call is posted to a shared main-looper Handler that is created on first need.
 */
package com.wp.jiajia.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 提示 (可在子线程调用, 总在主线程显示)
 */
public class ToastUtil {

    private static Handler handler;

    public static void showToast(Context context, final String msg) {
        // The application context is preferred so that a posted Toast does not keep an Activity
        // referenced.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.widget.Toast.makeText(app, msg, android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        // Locking on the class means that concurrent first calls from several threads create only
        // one Handler.
        synchronized (ToastUtil.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(app, msg, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Toast and ShowToast only forward to showToast.
     */
    public static void Toast(Context context, String msg) {
        showToast(context, msg);
    }

    public static void ShowToast(Context context, String msg) {
        showToast(context, msg);
    }
}
