/*
 * Shows the fixed set of chat background images in a grid and marks one of them with a check view,
 * the one whose position equals selectItem. The caller moves the mark with setSelectItem and then
 * refreshes the grid.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.wp.jiajia.activity.R;

// 聊天背景网格，选中项打勾
public class MyGridAdapter extends BaseAdapter {
    /**
     * Public and static, so other code can map a chosen position to its drawable. The row count
     * and the items come from this array.
     */
    public static int[] imgs = {R.drawable.chat_bg0, R.drawable.chat_bg1, R.drawable.chat_bg2,
            R.drawable.chat_bg3, R.drawable.chat_bg4, R.drawable.chat_bg5};

    private Context context;
    private int selectItem;

    public MyGridAdapter(Context context, int selectItem) {
        this.context = context;
        this.selectItem = selectItem;
    }

    /**
     * Does not redraw anything; the check only moves after notifyDataSetChanged.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return imgs.length;
    }

    @Override
    public Object getItem(int position) {
        return imgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_bg, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.ui_bg_img);
        View check = convertView.findViewById(R.id.ui_bg_check);
        img.setImageResource(imgs[position]);
        // A selectItem outside 0..5, such as -1, leaves every check hidden. GONE frees the check's
        // space.
        check.setVisibility(position == selectItem ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
