/*
 * Lists property assets, each row showing a project name above a full building name. A null list
 * yields no rows. Recycled row views are inflated once and then rebound.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.Assets;

import java.util.List;

// 门禁管理：每行一套房产（项目 + 房号）
public class ParentAdapter extends BaseAdapter {
    private List<Assets> list;
    private Context context;

    public ParentAdapter(List<Assets> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Treats a null list as empty instead of failing on size().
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
            // Inflates only when the list view offers no recycled row.
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_house, parent, false);
        }
        TextView project = (TextView) convertView.findViewById(R.id.ui_house_project);
        TextView name = (TextView) convertView.findViewById(R.id.ui_house_name);
        Assets assets = list.get(position);
        // Both texts are set on every bind, so a recycled row never keeps text from its previous
        // asset.
        project.setText(assets.getProjectName());
        name.setText(assets.getBuildingFullName());
        return convertView;
    }
}
