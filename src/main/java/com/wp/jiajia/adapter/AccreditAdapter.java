/*
 * Feeds a list of Accredit records to a list view, one row per record, showing the authorized
 * account's head image and the nickname from its XMPP vCard. Rows are recycled: on first inflation
 * a holder caching the row's views is stored as the view's tag, and later binds read it back
 * instead of searching the view again.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wp.jiajia.activity.R;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.dialog.RoundCornersImageView;
import com.wp.jiajia.xmpp.XmppConnection;
import com.wp.jiajia.xmpp.constant.ImgConfig;

import java.util.List;

import org.jivesoftware.smackx.packet.VCard;

public class AccreditAdapter extends BaseAdapter {

	private Context mContext;
	private List<Accredit> list;
	
	public AccreditAdapter(Context mContext, List<Accredit> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		if (list.size() > 0) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AccHolder accredit;
		if (convertView == null) {
			accredit = new AccHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_accredit_item, null);

			accredit.accredit_headImg = (RoundCornersImageView) convertView.findViewById(R.id.accredit_headImg);
			accredit.accredit_name = (TextView) convertView.findViewById(R.id.accredit_name);
			accredit.countView = (TextView) convertView.findViewById(R.id.countView);

			// The later else branch casts this tag back to a holder, so every recycled view must
			// carry it.
			convertView.setTag(accredit);
		} else {
			accredit = (AccHolder) convertView.getTag();
		}
		// The count badge is hidden on every row, including recycled ones.
		accredit.countView.setVisibility(View.GONE);
		// The vCard is requested on every bind of a row, since the adapter keeps no cache of user
		// info.
		VCard card = XmppConnection.getInstance().getUserInfo(list.get(position).getAuthorizedAccountCode());
		ImgConfig.showHead(list.get(position).getAuthorizedAccountCode(), accredit.accredit_headImg);
		accredit.accredit_name.setText(card.getNickName());
		return convertView;
	}
	
	class AccHolder {
		RoundCornersImageView accredit_headImg;
        TextView accredit_name;
        TextView countView;
	}
}
