/*
 * Lets the user set a quantity for each goods name with minus and plus buttons. The counts sit in
 * an int array that runs parallel to the names list. Button clicks change the array and redraw the
 * list. getVals turns the names and counts into Vals objects through Gson, the static removegood
 * then drops entries whose quantity is empty or "0", and reset sets every count back to zero.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.AttrList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 抽屉里的物品行：名称 + 数量（- / +）
public class RightSideslipLayChildAdapter extends BaseAdapter {
    private Context context;
    private List<String> goods;
    /**
     * counts[i] is the quantity for goods.get(i); the array is sized once, from the list's length
     * at construction.
     */
    private int[] counts;

    public RightSideslipLayChildAdapter(Context context, List<String> goods) {
        this.context = context;
        this.goods = goods;
        // Every count starts at zero, as Java zero-fills new int arrays.
        this.counts = new int[goods.size()];
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_goods, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.ui_goods_name);
            holder.minus = (TextView) convertView.findViewById(R.id.ui_goods_minus);
            holder.num = (TextView) convertView.findViewById(R.id.ui_goods_num);
            holder.plus = (TextView) convertView.findViewById(R.id.ui_goods_plus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(goods.get(position));
        holder.num.setText(String.valueOf(counts[position]));
        // The listeners are replaced on every bind, so the buttons of a recycled row act on the
        // position the row now shows.
        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at zero, so a count never goes negative.
                if (counts[position] > 0) {
                    counts[position]--;
                    // Redraws so the number text shows the new count.
                    notifyDataSetChanged();
                }
            }
        });
        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Has no upper bound.
                counts[position]++;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void reset() {
        // Zeroes every quantity in place and keeps the array's length.
        Arrays.fill(counts, 0);
        notifyDataSetChanged();
    }

    // 全部物品及其数量（v = 名称，num = 数量）
    public List<AttrList.Attr.Vals> getVals() {
        // Each entry is built as a JSON object {"v": name, "num": count as a string}, and Gson
        // maps it onto a Vals. Names ["box","chair"] with counts [2,0] give two Vals whose num
        // values are "2" and "0".
        Gson gson = new Gson();
        List<AttrList.Attr.Vals> list = new ArrayList<AttrList.Attr.Vals>();
        for (int i = 0; i < goods.size(); i++) {
            JsonObject object = new JsonObject();
            object.addProperty("v", goods.get(i));
            object.addProperty("num", String.valueOf(counts[i]));
            list.add(gson.fromJson(object, AttrList.Attr.Vals.class));
        }
        return list;
    }

    // 去掉数量为 0 的物品
    public static List<AttrList.Attr.Vals> removegood(List<AttrList.Attr.Vals> list) {
        // A null input returns null, not an empty list.
        if (list == null) {
            return null;
        }
        List<AttrList.Attr.Vals> result = new ArrayList<AttrList.Attr.Vals>();
        for (AttrList.Attr.Vals vals : list) {
            String num = vals.getNum();
            // getVals writes counts with String.valueOf, so a zero from there arrives as "0" and
            // is dropped. For example, nums "2", "0" and "" keep only the first entry.
            if (num != null && !num.equals("") && !num.equals("0")) {
                result.add(vals);
            }
        }
        return result;
    }

    static class ViewHolder {
        TextView name, minus, num, plus;
    }
}
