/*
 * Shows a fixed menu of service names, one per row. Both the position and the item id equal the
 * index in NAMES.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;

// 服务列表：0 资产，1 放行条，2 水表，3 电表，4-5 未开放
public class ServiceAdapter extends BaseAdapter {
    /**
     * Order matters: the index of each name is the position a click reports, so reordering changes
     * which service a position means.
     */
    private static final String[] NAMES = {"资产管理", "放行条", "水表读数", "电表读数", "物业缴费", "报事报修"};
    private Context context;

    public ServiceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_text, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.ui_text);
        // Rows never change, so recycled views only need their text reset.
        text.setText(NAMES[position]);
        return convertView;
    }
}
