// Stand-in for the JPush SDK's cn.jiguang.log.Logger (not served): hands on to android.util.Log.
package cn.jiguang.log;

import android.util.Log;

public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
