/*
 * Shows friends in a list, each row holding a display name and a checkbox. The checkbox state
 * comes from a map keyed by row position, which the caller supplies. The map lives in a static
 * field, so getIsSelected returns the map from the most recently constructed adapter, and any code
 * can read it without an instance.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.xmpp.model.Friend;

import java.util.HashMap;
import java.util.List;

// 好友多选列表：每行一个好友 + 勾选框
public class DoorAdapter extends BaseAdapter {
    private Context context;
    private List<Friend> list;
    /**
     * Keys are row positions. A missing key or a null value renders as unchecked, and nothing in
     * this class writes to the map.
     */
    public static HashMap<Integer, Boolean> isSelected;

    public DoorAdapter(Context context, List<Friend> list, HashMap<Integer, Boolean> selected) {
        this.context = context;
        this.list = list;
        // Overwrites the shared static field, so every reader of getIsSelected sees this new map
        // from now on.
        isSelected = selected;
    }

    public static HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return list.size();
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
        ViewHolder holder;
        if (convertView == null) {
            // Inflates and caches the children only for a fresh row; recycled rows reuse the
            // holder kept in their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_door, parent, false);
            holder = new ViewHolder();
            holder.door_name = (TextView) convertView.findViewById(R.id.ui_door_name);
            holder.check_door = (CheckBox) convertView.findViewById(R.id.check_door);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Friend friend = list.get(position);
        // Falls back to the username when the nickname is null or empty.
        holder.door_name.setText(TextUtils.isEmpty(friend.getNickName()) ? friend.getUsername() : friend.getNickName());
        Boolean checked = isSelected.get(position);
        // Unboxing is null-safe, so an absent entry gives false.
        holder.check_door.setChecked(checked != null && checked);
        return convertView;
    }

    public static class ViewHolder {
        public TextView door_name;
        public CheckBox check_door;
    }
}
