/*
 * Spinner adapter that shows each item's toString() in the platform's simple_spinner_item row
 * layout.
 */
package net.quatenex.szxy.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 下拉框适配器，每项显示其toString()
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {

	public MyArrayAdapter(Context context, List<T> objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
	}
}
