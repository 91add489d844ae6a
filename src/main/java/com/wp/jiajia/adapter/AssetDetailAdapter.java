/*
 * Binds a list of Owners to list rows showing each owner's name and phone. Inflated rows keep a
 * holder with their two text views in the view tag, so recycled rows skip the view lookups.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.model.Owners;

import java.util.List;

public class AssetDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<Owners> list;
	
	public AssetDetailAdapter(Context mContext, List<Owners> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows, so getView is never called for it.
		if (list.size() == 0) {
			return 0;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the position, not an id taken from the owner.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AccHolder accdetail;
		if (convertView == null) {
			accdetail = new AccHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_assetdetail_item, null);

			accdetail.asset_text = (TextView) convertView.findViewById(R.id.asset_text);
			accdetail.asset_phone = (TextView) convertView.findViewById(R.id.asset_phone);

			convertView.setTag(accdetail);
		} else {
			accdetail = (AccHolder) convertView.getTag();
		}
		// Appending an empty string turns a non-String or null value into text, so a null name
		// shows as "null".
		accdetail.asset_text.setText(list.get(position).getName() + "");
		accdetail.asset_phone.setText(list.get(position).getPhone() + "");
		return convertView;
	}
	
	class AccHolder {
		TextView asset_text,asset_phone;
	}
}
