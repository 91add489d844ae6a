/*
 * Shows release slips from the ArrayAdapter's own list: project, status, apply time and contents.
 * A ViewHolder is cached in each row's tag. The status text is derived by state() from two
 * strings, the verify status and the process status.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.GetRelease;

// 放行条列表：项目、状态、申请时间、物品
public class ReleaseAdapter extends ArrayAdapter<GetRelease> {
    private Context context;

    public ReleaseAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The holder is built only for a newly inflated row; recycled rows read it back from
            // their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_release, parent, false);
            holder = new ViewHolder();
            holder.project = (TextView) convertView.findViewById(R.id.ui_rel_project);
            holder.state = (TextView) convertView.findViewById(R.id.ui_rel_state);
            holder.date = (TextView) convertView.findViewById(R.id.ui_rel_date);
            holder.content = (TextView) convertView.findViewById(R.id.ui_rel_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GetRelease release = getItem(position);
        holder.project.setText(release.getProjectName());
        // The verify status decides the text first; the process status only matters when verify is
        // "1.0".
        holder.state.setText(state(release.getVerifyStatus(), release.getProcessStatus()));
        holder.date.setText(release.getApplyTime());
        holder.content.setText(release.getContent());
        return convertView;
    }

    // 与详情页相同的状态文字（状态值经 Gson 成为 "1.0" 等）
    private String state(String verify, String process) {
        // The comparisons are exact string matches, so "1" would not match "1.0". Verify "1.0"
        // with process "0.0" gives "待放行"; verify "1.0" with any other process value, null
        // included, gives "已放行".
        if ("1.0".equals(verify)) {
            return "0.0".equals(process) ? "待放行" : "已放行";
        } else if ("0.0".equals(verify)) {
            return "待审批";
        } else if ("2.0".equals(verify)) {
            return "已失效";
        } else if ("3.0".equals(verify)) {
            return "已拒绝";
        } else if ("4.0".equals(verify)) {
            return "已过期";
        }
        // Any other verify value, null included, shows an empty status.
        return "";
    }

    static class ViewHolder {
        TextView project, state, date, content;
    }
}
