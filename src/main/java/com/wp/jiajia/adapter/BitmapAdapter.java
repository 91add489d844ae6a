/*
 * Fills a grid with photo thumbnails from a list of path or URL strings, where the entry "plus"
 * shows an add-photo tile instead of an image. Real entries are loaded by Glide with a stock
 * thumbnail as placeholder and error image.
 */
package com.wp.jiajia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wp.jiajia.activity.R;

import java.util.ArrayList;

public class BitmapAdapter  extends BaseAdapter {

	private ArrayList<String> listUrls;
	private LayoutInflater inflater;
	private Context context;

	public BitmapAdapter(ArrayList<String> listUrls, Context context) {
		this.listUrls = listUrls;
		this.context = context;
		// Only a list of exactly seven drops its last entry, leaving six; the removal also shrinks
		// the caller's list, since it is the same object.
		if (listUrls.size() == 7) {
			listUrls.remove(listUrls.size()-1);
		}
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return listUrls.size();
	}

	@Override
	public Object getItem(int item) {
		return listUrls.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	/**
	 * Prepare the layout for each individual photo
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.bit_item, parent, false);

			holder.image = (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final String item = this.listUrls.get(position);
		// The plus label is looked up on every bind rather than cached in the holder, and must be
		// set both ways because rows are recycled.
		convertView.findViewById(R.id.plusText).setVisibility(item.equals("plus") ? View.VISIBLE : View.GONE);

		if(item.equals("plus")){
			// The "plus" entry shows the add-photo placeholder
			holder.image.setImageResource(R.drawable.plus);
		}else {
			// Glide shows image_thub while loading and on failure, then crops the image to fill
			// the view and fades it in.
			Glide.with(context)
			.load(item)
			.placeholder(R.drawable.image_thub)
			.error(R.drawable.image_thub)
			.centerCrop()
			.crossFade()
			.into(holder.image);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
	}
}
