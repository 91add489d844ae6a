/*
 * Pages through a fixed list of prebuilt views. Each page's view is itself the key the pager
 * tracks: instantiateItem adds it and returns it, isViewFromObject compares by identity, and
 * destroyItem removes it from the container.
 */
package com.wp.jiajia.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

// 引导页
public class SlidePagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private Activity activity;

    public SlidePagerAdapter(ArrayList<View> views, Activity activity) {
        this.views = views;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so a page must have been removed by destroyItem before
        // it is added again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
