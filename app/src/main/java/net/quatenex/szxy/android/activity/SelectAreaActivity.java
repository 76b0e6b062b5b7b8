/*
 * Shows the regions from ZhongkaoRegions in a grid, and the grid's adapter receives the current
 * user together with the regions; the back button closes the screen with the animation.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.RegionGridAdapter;
import net.quatenex.szxy.android.changelog.ZhongkaoRegions;
import net.quatenex.szxy.android.entity.sx.SxRegionInfo;

public class SelectAreaActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button backButton;

	@InjectView(R.id.title)
	private TextView titleView;

	@InjectView(R.id.albumGridView)
	private GridView gridView;

	private List<SxRegionInfo> regions = new ArrayList<SxRegionInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_gridview);
		initViews();
	}

	private void initViews() {
		titleView.setText("选择地区");
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				finishWithAnim();
			}

		});
		
		// Replaces the empty list created at the field with the region list before it is bound.
		regions = ZhongkaoRegions.getRegionInfos();
		bindRegions(regions);
	}

	/**
	 * 填充地区列表
	 * 
	 * @param regionInfos
	 */
	private void bindRegions(List<SxRegionInfo> regionInfos) {

		// A new adapter is built over the given list each time this method is called.
		RegionGridAdapter adapter = new RegionGridAdapter(SelectAreaActivity.this,
				regionInfos, getCurrentUser());
		gridView.setAdapter(adapter);
	}

}
