/*
 * Renders the chat rooms held in the ArrayAdapter's own list, one name per row, and reuses
 * recycled row views. Rooms are added through the inherited ArrayAdapter methods.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.ChatRoom;

// 群聊列表：每行一个群
public class GroupAdapter extends ArrayAdapter<ChatRoom> {
    private Context context;

    public GroupAdapter(Context context) {
        // No layout id is given to the base class; rows are inflated in getView instead.
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_group, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.ui_group_name);
        ChatRoom room = getItem(position);
        // Uses the room's natural name, or its plain name when the natural name is null or empty.
        name.setText(TextUtils.isEmpty(room.getNaturalName()) ? room.getName() : room.getNaturalName());
        return convertView;
    }
}
