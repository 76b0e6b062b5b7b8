/*
 * Feeds a grid of region tiles built from a list of SxRegionInfo. Each tile shows its region's
 * image resource. Tapping a tile opens WebViewActivity, titled "中考季", at the URL that
 * XiaoYuanJiaResource maps to that region's number.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.sx.SxRegionInfo;
import net.quatenex.szxy.android.resourse.XiaoYuanJiaResource;

public class AreaListAdapter extends BaseAdapter {

	private final Activity context;

	private final List<SxRegionInfo> areaList;

	private LoginedUser loginedUser;

	public AreaListAdapter(final Activity context, final List<SxRegionInfo> areaList, LoginedUser loginedUser) {
		this.context = context;
		this.areaList = areaList;
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		// The count follows the list's current size, so the list must not be null.
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new item view is inflated on every call and convertView is not reused, so each
		// listener is bound to a fresh view.
		View view = LayoutInflater.from(context).inflate(R.layout.area_gridview_item, null);

		ImageView photoImage = (ImageView) view.findViewById(R.id.photoImage);

		photoImage.setBackgroundResource(areaList.get(position).getRes());
		// Concatenating with "" turns the region number into the string key the URL map uses, e.g.
		// number 3 becomes "3".
		String regionId = areaList.get(position).getRegionNum() + "";

		// A region with no map entry gets null here, and that null is passed on as the "webUrl"
		// extra when the tile is tapped.
		final String url = XiaoYuanJiaResource.getRegionIdUrlMap().get(regionId);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, WebViewActivity.class);
				// The extra keys "titileName" and "webUrl" must match the names WebViewActivity
				// reads.
				intent.putExtra("titileName", "中考季");
				intent.putExtra("webUrl", url);
				context.startActivity(intent);
				// Called right after startActivity so the new screen slides in from the right.
				context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

			}
		});

		return view;

	}
}
