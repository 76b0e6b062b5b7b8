/*
 * Feeds a grid of preview columns, loading each column's picture and title and opening its content
 * URL in a WebView when tapped. While the column list is empty it shows exactly two fixed
 * placeholder cells, each with a bundled image, title and fixed page. notifyDataSetChanged(List)
 * swaps in a new list and redraws, which replaces the placeholders once data arrives.
 */
package net.quatenex.szxy.android.adapter.frame;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.util.BitmapUtils;

public class TBYXListAdapter extends BaseAdapter {
    private final Activity context;
    private List<Column> columnList;

    public TBYXListAdapter(Activity context,List<Column> columnList) {
        super();
        this.context = context;
        this.columnList = columnList;
    }
    @Override
    public int getCount() {
        if(columnList.size()>0){
            return columnList.size();
        }else{
            // Two matches the two cases in the placeholder switch in getView, so no other
            // empty-list position is ever requested.
            return 2;  //页面没打开获得的数据，初始化站位页面
        }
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
    public View getView(int position, View view, ViewGroup parent) {
    	// Recycled cells keep their earlier text, image and listener until this method
    	// overwrites them for the current column.
    	View viewMayCache = getViewMayCache(view, R.layout.gridview_tbyx_item);
    	TextView yuxiText = (TextView) viewMayCache.findViewById(R.id.yuxiText);
    	ImageView yuxiImage = (ImageView)viewMayCache.findViewById(R.id.yuxiImage);
        if(columnList.size()>0){
            final Column column = columnList.get(position);
            // The image loader is configured per column type before each load, so cells of
            // different types may use different loader settings.
            BitmapUtils.initImageLoader(context, column.getColumnType());
            if(column.getPictureUrl()!=null){
                ImageLoader.getInstance().displayImage(columnList.get(position).getPictureUrl(), yuxiImage);
            }else{
                // For a column without a picture, any pending load for this recycled ImageView is
                // cancelled and the image cleared. Otherwise a late earlier load could still fill
                // in a picture belonging to another column.
                ImageLoader.getInstance().cancelDisplayTask(yuxiImage);
                yuxiImage.setImageDrawable(null);
            }
                yuxiText.setText(columnList.get(position).getTitle());
                viewMayCache.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps do nothing unless the content is non-empty and starts with "http".
                        // Only real columns pass the module type extra, as a string.
                        if(!Validators.isEmpty(column.getContent())&&column.getContent().startsWith("http")){
                            Intent intent = new Intent();
                            intent.setClass(context, WebViewActivity.class);
                            intent.putExtra("titileName", "同步预习");
                            intent.putExtra("webUrl", column.getContent());
                            intent.putExtra("moduleType", "" + ModuleType.TONGBU_YUXI.getValue());
                            context.startActivity(intent);
                        }
                    }
                }); 
        }else{
            // Placeholder cells open fixed pages without a moduleType extra.
            switch (position) {
            case 0:
                yuxiImage.setImageResource(R.drawable.fail_tbyx_1);
                yuxiText.setText("第一课 沁园春 长沙");
                viewMayCache.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("titileName", "同步预习");
                        intent.putExtra("webUrl", "http://203.0.113.10/toWapPlay.action?id=2302");
                        context.startActivity(intent);
                    }
                });
                break;
            case 1:
                yuxiImage.setImageResource(R.drawable.fail_tbyx_2);
                yuxiText.setText("第一章 勾股定律 1.探索勾股定理 ");
                viewMayCache.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("titileName", "同步预习");
                        intent.putExtra("webUrl", "http://203.0.113.10/toWapPlay.action?id=7154");
                        context.startActivity(intent);
                    }
                });
                break;
            }
        }
        return viewMayCache;
    }
    /**
     * Reuses the recycled cell when there is one, so callers must reset every field they set in
     * any branch.
     */
    private View getViewMayCache(View view, int layout) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, null);
        }
        return view;
    }

    /**
     * The new list replaces the old reference rather than being copied, so later changes the
     * caller makes to that list show up on the next redraw.
     */
    public void notifyDataSetChanged(List<Column> columnList){
        this.columnList = columnList;
        super.notifyDataSetChanged();
    }
    
}
