/*
 * A single-choice list of strings in which one check view marks selectedPosition. The caller sets
 * or reads the selection; the adapter never changes it by itself, because no click handling is
 * attached here.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;

import java.util.ArrayList;

// 单选列表（项目 / 房产）
public class PopAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> list;
    private int selectedPosition = 0; // 未预选时为第一项

    public PopAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelectedPosition(int position) {
        // No redraw happens here, so notifyDataSetChanged has to follow. A position outside the
        // list marks nothing.
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        // Returns 0 if nothing was ever set.
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_pop, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.ui_pop_name);
        View check = convertView.findViewById(R.id.ui_pop_check);
        name.setText(list.get(position));
        // INVISIBLE keeps the check's space, unlike GONE, so the row text stays in the same place
        // whether or not the row is checked.
        check.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
