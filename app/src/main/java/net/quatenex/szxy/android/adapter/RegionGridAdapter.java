/*
 * Shows a grid of region images; tapping a cell opens WebViewActivity with that region's page,
 * looked up by region number in the code-to-URL map from ZhongkaoRegions.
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
import net.quatenex.szxy.android.changelog.ZhongkaoRegions;
import net.quatenex.szxy.android.entity.sx.SxRegionInfo;
import net.quatenex.szxy.android.entity.user.LoginedUser;

/**中考季数据适配器
 */
public class RegionGridAdapter extends BaseAdapter {
    private final Activity activity;// 获取上下文
    /**
     * The regions list is fixed for the adapter's lifetime; there is no setter.
     */
    private final List<SxRegionInfo> regions;
    private LoginedUser loginUser;

    public RegionGridAdapter(Activity activity, List<SxRegionInfo> regions, LoginedUser loginUser) {
        this.activity = activity;
        this.regions = regions;
        this.loginUser = loginUser;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each cell is inflated anew and convertView is ignored.
        View view = LayoutInflater.from(activity).inflate(R.layout.area_gridview_item, null);
        ImageView photoImage = (ImageView) view.findViewById(R.id.photoImage);

        // The region's drawable is set as the background, not as the image source.
        photoImage.setBackgroundResource(regions.get(position).getRes());

        // 得到当前regionCode
        String regionCode = regions.get(position).getRegionNum() + "";
        // The number becomes a string key, so region 12 is looked up as "12"; a code absent from
        // the map gives null, which is passed on unchanged.
        final String url = ZhongkaoRegions.getRegionUrls().get(regionCode);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setClass(activity, WebViewActivity.class);
                // The title extra is the same for every region; only webUrl differs.
                intent.putExtra("titileName", "中考季");
                intent.putExtra("webUrl", url);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        return view;
    }

    @Override
    public Object getItem(int position) {
        // Cells are built from regions by position, so no item object is returned.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
