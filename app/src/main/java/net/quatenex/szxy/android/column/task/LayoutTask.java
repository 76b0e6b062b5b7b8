package net.quatenex.szxy.android.column.task;

import android.content.Context;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;

/**
 * Layout sync called with (version, moduleHashMap, user, caller). The module hash map is not
 * sent; the request and the saving are those of LayoutTask2, which takes (version, user, caller).
 */
public class LayoutTask extends LayoutTask2 {

	public LayoutTask(Context context, boolean showProgressDialog) {
		super(context, showProgressDialog);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		return super.doRequest(params[0], params[2], params[3]);
	}
}
