/*
 * Base adapter that leaves getCount and getView to subclasses and uses each row's position as its
 * id.
 */
package net.quatenex.szxy.android.adapter;

import android.widget.BaseAdapter;

/**
 * 只需实现 getCount 与 getView 的适配器基类
 */
public abstract class MBaseAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
