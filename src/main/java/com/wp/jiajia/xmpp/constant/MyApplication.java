/*
 * Application subclass that keeps a static reference to itself, set in onCreate. It also holds a
 * list of registered Activities that removeALLActivity finishes together and then clears.
 */
package com.wp.jiajia.xmpp.constant;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    // 需要一起关闭的界面
    private List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        // Entries stay in the list until removeALLActivity runs, including Activities that have
        // already finished on their own.
        activities.add(activity);
    }

    // 关闭所有界面
    public void removeALLActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
