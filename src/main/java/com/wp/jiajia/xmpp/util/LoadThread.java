package com.wp.jiajia.xmpp.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 创建即开始: load() 在后台执行, result() 在界面线程收到结果
 */
public abstract class LoadThread {

    public LoadThread(Context context) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return load();
            }

            @Override
            protected void onPostExecute(Object object) {
                result(object);
            }
        }.execute();
    }

    protected abstract Object load();

    protected abstract void result(Object object);
}
