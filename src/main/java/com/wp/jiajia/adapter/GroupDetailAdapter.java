/*
 * Shows group members in a grid, each cell holding an avatar and the account part of a "user@host"
 * id. Cells are recycled through a ViewHolder. The stripped account name is both displayed and
 * handed to ImgConfig.showHead, which fills the cell's image.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.xmpp.constant.ImgConfig;

import java.util.List;

// 群成员网格：头像 + 帐号（"user@host" 的 user）
public class GroupDetailAdapter extends BaseAdapter {
    private List<String> members;
    private Context context;

    public GroupDetailAdapter(List<String> members, Context context) {
        this.members = members;
        this.context = context;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_member, parent, false);
            holder = new ViewHolder();
            holder.head = (RoundCornersImageView) convertView.findViewById(R.id.ui_member_head);
            holder.name = (TextView) convertView.findViewById(R.id.ui_member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Keeps the text before the first "@", so "bob@server" gives "bob". An id without "@" is
        // shown whole.
        String username = members.get(position).split("@")[0];
        holder.name.setText(username);
        // Runs on every bind, recycled cells included, so the avatar is set again for the member
        // the cell now shows.
        ImgConfig.showHead(username, holder.head);
        return convertView;
    }

    /**
     * Caches the child views in the row's tag so findViewById runs only when a cell is first
     * inflated.
     */
    static class ViewHolder {
        RoundCornersImageView head;
        TextView name;
    }
}
