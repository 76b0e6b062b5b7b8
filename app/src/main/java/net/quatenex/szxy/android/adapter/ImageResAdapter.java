/*
 * Shows a list of drawable resource ids as plain ImageViews, building a new view for every
 * position without reusing convertView.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageResAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<Integer> imageResIds;

	public ImageResAdapter(Context context, ArrayList<Integer> imageResIds) {
		this.context = context;
		this.imageResIds = imageResIds;
	}

	public int getCount() {
		return imageResIds.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageResIds.get(position));
		return imageView;
	}

	/**
	 * Replaces the list by reference and calls notifyDataSetChanged, so the attached view redraws
	 * with the new ids and count.
	 */
	public void setImageResIds(ArrayList<Integer> imageResIds) {
		this.imageResIds = imageResIds;
		this.notifyDataSetChanged();
	}
}
