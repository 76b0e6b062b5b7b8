/*
 * Builds rows of a personal share list from ShareContentDto items and picks one of two layouts per
 * item. An item with pictures gets a small image grid, a picture count, its text and a voice
 * marker. An item without pictures gets a voice icon and plain text. Each row's grid gets its own
 * PersonalMsgGridImageAdapter, fed at most four paths. Tapping a row opens the detail activity for
 * a result and passes it the item.
 */
package net.quatenex.szxy.android.adapter.classShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.android.view.MyGridView;

/**
 * 我的日志列表
 */
public class DayMsgListAdapter extends BaseAdapter {
    /**
     * Needs an Activity rather than a plain Context, because setViewOnclick calls
     * startActivityForResult and overridePendingTransition.
     */
    private final Activity context;

    private final List<ShareContentDto> classShareList;

    public DayMsgListAdapter(Activity context, List<ShareContentDto> classShareList) {
        this.context = context;
        this.classShareList = classShareList;
    }

    @Override
    public int getCount() {
        return classShareList.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are shared between items, so both branches below set the visibility of all
        // six fields. This keeps one item's layout from leaking into the next.
        convertView = getViewMayCache(convertView, R.layout.day_msg_item);
        TextView voiceText1 = (TextView) convertView.findViewById(R.id.voiceText1);// 仅语音图标
        TextView dayMsgText = (TextView) convertView.findViewById(R.id.dayMsgText);// 仅文字
        RelativeLayout albumTextLayout = (RelativeLayout) convertView.findViewById(R.id.albumTextLayout);// 图片、文字布局
        MyGridView albumGridView = (MyGridView) convertView.findViewById(R.id.albumGridView);// 图片
        TextView rightMsgText = (TextView) convertView.findViewById(R.id.rightMsgText);// 文字
        TextView voiceText2 = (TextView) convertView.findViewById(R.id.voiceText2);// 语音图标
        TextView albumNumText = (TextView) convertView.findViewById(R.id.albumNumText);// 多少张图片

        // Declared final so the click listener captures this row's item.
        final ShareContentDto shareContentDto = classShareList.get(position);
        String pics = shareContentDto.getPics();
        String words = shareContentDto.getWords();
        String sounds = shareContentDto.getSounds();
        // pics is a comma-separated path list; for example, "a.jpg,b.jpg" splits into two paths.
        if ((!Validators.isEmpty(pics)) && (pics.split(",").length > 0)) {// 图片不为空时
            voiceText1.setVisibility(View.GONE);
            dayMsgText.setVisibility(View.GONE);
            albumNumText.setVisibility(View.VISIBLE);
            rightMsgText.setVisibility(View.VISIBLE);
            albumTextLayout.setVisibility(View.VISIBLE);

            // The grid box is two image cells plus a 10 px gap on each side. A dimension of 100 px
            // gives a box of 210 by 210.
            int singleImagePx = (int) context.getResources().getDimension(R.dimen.personalShareImages);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) albumGridView.getLayoutParams();
            lp.width = singleImagePx * 2 + 10;
            lp.height = singleImagePx * 2 + 10;
            albumGridView.setLayoutParams(lp);

            String[] imagePaths = pics.split(",");
            String[] dispayImagePaths = null;

            // One or two pictures allow one line of text, and three allow four lines. With four or
            // more, only the first four go into the grid, while the count still shows the full
            // total: six paths show 4 images and "共6张".
            if (imagePaths.length <= 2) {
                rightMsgText.setMaxLines(1);
                dispayImagePaths = imagePaths;
            }
            else if (imagePaths.length < 4) {
                rightMsgText.setMaxLines(4);
                dispayImagePaths = imagePaths;
            }
            else {
                rightMsgText.setMaxLines(4);
                dispayImagePaths = new String[] { imagePaths[0], imagePaths[1], imagePaths[2], imagePaths[3] };
            }

            // A new grid adapter is made on each bind, so the grid always matches this row's item.
            PersonalMsgGridImageAdapter gridAdapter = new PersonalMsgGridImageAdapter(context, dispayImagePaths,
                    shareContentDto);
            albumGridView.setAdapter(gridAdapter);
            albumNumText.setText("共" + imagePaths.length + "张");

            // Falls back to an empty string, so setText overwrites any text left from a recycled
            // row.
            if (Validators.isEmpty(words)) {
                words = "";
            }
            rightMsgText.setText(words);
            // voiceText2 marks that the item has sound, shown next to its pictures.
            if (!Validators.isEmpty(sounds)) {
                voiceText2.setVisibility(View.VISIBLE);
            }
            else {
                voiceText2.setVisibility(View.GONE);
            }
        }
        else {// 无图片时
            voiceText2.setVisibility(View.GONE);
            albumTextLayout.setVisibility(View.GONE);
            albumNumText.setVisibility(View.GONE);
            rightMsgText.setVisibility(View.GONE);

            if (!Validators.isEmpty(sounds)) {
                voiceText1.setVisibility(View.VISIBLE);
            }
            else {
                voiceText1.setVisibility(View.GONE);
            }

            // The visibility is decided again just below; in effect, the text shows only when
            // words is non-empty.
            dayMsgText.setVisibility(View.VISIBLE);
            if (!Validators.isEmpty(words)) {
                dayMsgText.setVisibility(View.VISIBLE);
                dayMsgText.setText(words);
            }
            else {
                dayMsgText.setVisibility(View.GONE);
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                setViewOnclick(shareContentDto);
            }
        });
        return convertView;
    }

    /**
     * 监听
     * 
     * @param shareContentDto
     */
    protected void setViewOnclick(ShareContentDto shareContentDto) {
        // REORDER_TO_FRONT brings an existing detail activity forward instead of stacking a new
        // one.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        bundle.putSerializable("shareContentDto", shareContentDto);
        // fromWhere tells the detail screen where it was opened from. The request code lets the
        // host activity tell this result apart in onActivityResult.
        intent.putExtra("fromWhere", "from_personal_share");
        intent.putExtras(bundle);
        intent.setClass(context, ClassMsgDetailActivity.class);
        context.startActivityForResult(intent, Constants.PERSONALTOMSGDETAILCODE);
        // The slide animation applies to the activity start just before it, so it must follow that
        // call.
        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

    }

    /**
     * Inflates only when there is no recycled view to reuse.
     */
    private View getViewMayCache(View convertView, int layout) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, null);
        }
        return convertView;
    }

}
