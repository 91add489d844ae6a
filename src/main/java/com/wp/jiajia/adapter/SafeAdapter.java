/*
 * Renders the ArrayAdapter's string items as plain text, one per row, reusing recycled row views.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;

// 帐号安全列表（"修改登录密码"）
public class SafeAdapter extends ArrayAdapter<String> {
    private Context context;

    public SafeAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows always inflate ui_item_text, whatever resource id the constructor was given.
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_text, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.ui_text);
        // Takes the text from the inherited item list, filled through ArrayAdapter's add methods.
        text.setText(getItem(position));
        return convertView;
    }
}
