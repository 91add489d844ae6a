/*
 * Shows a list of Acc_item rows, each with a name, a begin date, an end date and a check icon, and
 * writes every edit the user makes back into the items of the list given to the constructor. Tick
 * state is kept apart from the items in a SparseBooleanArray keyed by row position, while the
 * item's choose value is set at the same time as the icon. Tapping a date opens a DateSelector
 * ranging from the current date to EndTime, and the picked string goes both to the row's TextView
 * and to the item, so a recycled row redisplays it from the item.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.bean.Acc_item;
import com.wp.jiajia.dialog.DateSelector;
import com.wp.jiajia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AccreditaddAdapter extends BaseAdapter {

	/**
	 * Keyed by row position, not by item; a missing key reads as false, so every row starts
	 * unchecked and the state stays with the position if the list is reordered.
	 */
	private SparseBooleanArray checked = new SparseBooleanArray();// 各行是否勾选
	private List<Acc_item> names = new ArrayList<Acc_item>();
	Context mContext;
	/**
	 * Public and static, so one value is shared by every instance; it is the upper bound of both
	 * date pickers.
	 */
	public static String EndTime = "2218-12-31 00:00:00";
	/**
	 * Holds only the most recently opened picker; each date tap replaces it.
	 */
	private DateSelector dateSelector;

	public AccreditaddAdapter(Context mContext , List<Acc_item> names) {
		this.mContext = mContext;
		// The caller's list is kept by reference, so the setters called in the listeners change
		// the caller's items directly.
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AccHolder accredit;
		if (convertView == null) {
			accredit = new AccHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_accreditadd, null);
			accredit.begin_date = (TextView) convertView.findViewById(R.id.begin_date);
			accredit.end_date = (TextView) convertView.findViewById(R.id.end_date);
			accredit.acc_name = (TextView) convertView.findViewById(R.id.acc_name);
			accredit.acc_choose = (ImageView) convertView.findViewById(R.id.acc_choose);

			convertView.setTag(accredit);
		} else {

			accredit = (AccHolder) convertView.getTag();
		}

		accredit.acc_name.setText(names.get(position).getAcc_name());
		// 行视图会被复用, 按本行的状态重新显示
		accredit.acc_choose.setImageResource(checked.get(position) ? R.drawable.check_on : R.drawable.check_off);
		accredit.begin_date.setText(names.get(position).getBegin_date());
		accredit.end_date.setText(names.get(position).getEnd_date());
		// Java needs a final copy for the anonymous listeners, because accredit is assigned in
		// both branches above.
		final AccHolder finalHolder = accredit;
		// Listeners are set on every bind so they capture this row's position; a recycled row
		// would otherwise edit the item it showed before.
		accredit.acc_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		// Example: row 2 unchecked, first tap shows check_on, sets choose 0 and stores
            		// true; a second tap shows check_off, sets choose 1 and stores false.
            		if(!checked.get(position)){
            			finalHolder.acc_choose.setImageResource(R.drawable.check_on);
            			names.get(position).setChoose(0);
            		}else{
            			finalHolder.acc_choose.setImageResource(R.drawable.check_off);
            			names.get(position).setChoose(1);
            		}
            		// The old value is read before the flip, so the icon and choose above match
            		// the new state stored here.
            		checked.put(position, !checked.get(position));
            }
		});
		
		accredit.begin_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelector = new DateSelector(mContext,
                        new DateSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                finalHolder.begin_date.setText(time);
                                names.get(position).setBegin_date(time);
                            }
                        }, TimeUtil.getCurrentDate(0), EndTime);
                dateSelector.show();
            }
        });
		
		accredit.end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelector = new DateSelector(mContext,
                        new DateSelector.ResultHandler() {
                            @Override
                            public void handle(String time) {
                                finalHolder.end_date.setText(time);
                                names.get(position).setEnd_date(time);
                            }
                        }, TimeUtil.getCurrentDate(0), EndTime);
                dateSelector.show();
            }
        });

		return convertView;
	}

	class AccHolder {
		TextView begin_date;
		TextView end_date;
		TextView acc_name;
		ImageView acc_choose;
	}
	
}
