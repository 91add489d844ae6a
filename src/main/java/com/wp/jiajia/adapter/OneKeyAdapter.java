/*
 * Lists door-access gates for one-tap opening, each row showing the gate's address. A null list
 * counts as empty.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.Gate;

import java.util.List;

// 一键开门：每行一个门禁
public class OneKeyAdapter extends BaseAdapter {
    private Context context;
    private List<Gate> list;

    public OneKeyAdapter(Context context, List<Gate> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are not reached in that case.
        return list == null ? 0 : list.size();
    }

    /**
     * Returns Gate rather than Object, so click handlers can use the entry without casting.
     */
    @Override
    public Gate getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_onekey, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.ui_onekey_name);
        // Only the gating address is shown; any other Gate data stays out of the row.
        name.setText(list.get(position).getGatingAddress());
        return convertView;
    }
}
