/*
 * Renders a list of new activity entries: each row shows the user's name and avatar, a relative
 * time, either the comment text or a praise icon, and a preview of the shared piece as text,
 * picture or a voice label. Rows are built from the ClassShareNewNums list, and the
 * ShareContentDto map is read only when a row is tapped, to open ClassMsgDetailActivity for that
 * entry's share. The adapter only reads the list and map it is given, so callers must keep every
 * entry's share id present in the map; a missing id sends null as the clicked share.
 */
package net.quatenex.szxy.android.adapter.classShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classShare.ClassMsgDetailActivity;
import net.quatenex.szxy.android.entity.classCircle.ClassShareNewNums;
import net.quatenex.szxy.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.android.enums.SharePieceEnum;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HtmlTextHelper;

/**
 * 新消息列表
 */
public class NewClassMsgListAdapter extends BaseAdapter {
    /**
     * Held as an Activity because the click handler calls overridePendingTransition; the
     * constructor casts, so it must be given an Activity or it throws ClassCastException.
     */
    private final Activity context;
    private final List<ClassShareNewNums> classShareNewNums;
    /**
     * Keyed by share id; looked up once per bind to find the full share that a tapped row opens.
     */
    private final Map<String, ShareContentDto> shareId2ShareMap;

    public NewClassMsgListAdapter(Context context, List<ClassShareNewNums> classShareNewNums, Map<String, ShareContentDto> shareId2ShareMap) {
        this.context = (Activity) context;
        this.classShareNewNums = classShareNewNums;
        this.shareId2ShareMap = shareId2ShareMap;
    }

    /**
     * One row per entry, with no header or footer rows.
     */
    public int getCount() {
        return classShareNewNums.size();
    }

    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {

        return 0;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses the recycled row when there is one, but still looks up every child view on each
        // bind.
        View viewMayCache = getViewMayCache(view, R.layout.new_classmsg_list_item);
        final ImageView leftImageView = (ImageView) viewMayCache.findViewById(R.id.leftImageView);
        final TextView nameText = (TextView) viewMayCache.findViewById(R.id.nameText);
        final TextView contentText = (TextView) viewMayCache.findViewById(R.id.contentText);
        final ImageView praiseImageView = (ImageView) viewMayCache.findViewById(R.id.praiseImageView);
        final TextView beforeTimeText = (TextView) viewMayCache.findViewById(R.id.beforeTimeText);
        final ImageView rightImageView = (ImageView) viewMayCache.findViewById(R.id.rightImageView);
        final TextView rightContetText = (TextView) viewMayCache.findViewById(R.id.rightContetText);
        final ClassShareNewNums shareNewNum  = classShareNewNums.get(position);
        nameText.setText(shareNewNum.getUserName());
        // A praise entry hides the text with INVISIBLE rather than GONE, so the row keeps the same
        // layout space whether it shows text or the praise icon.
        if (ShareTypeEnum.PARISE.getValue() == shareNewNum.getShareType()) {
            contentText.setVisibility(View.INVISIBLE);
            praiseImageView.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.VISIBLE);
            HtmlTextHelper.setHtmlText(context, contentText, shareNewNum.getCommentContent(), 30, 30);
            praiseImageView.setVisibility(View.INVISIBLE);
        }
        beforeTimeText.setText(DateUtils2.formatRelative(shareNewNum.getCreationTime()));

        String headIcon = shareNewNum.getHeadIconUrl();
        if (Validators.isEmpty(headIcon)) {
            leftImageView.setImageResource(R.drawable.img_photo01);
        } else {
            // Asks for the larger avatar variant by swapping the size suffix; for example
            // "u/7_60.jpg" becomes "u/7_160.jpg", while URLs with any other ending are used
            // unchanged.
            if (headIcon.endsWith("_60.jpg")) {
                headIcon = headIcon.replace("_60.jpg", "_160.jpg");
            }
            // The same img_photo01 drawable used for an empty URL is passed to the loader as well.
            BitmapUtils.loadImg4Url(context, leftImageView, headIcon,R.drawable.img_photo01);
        }
        // The piece type decides which right-hand view shows: words and voice use the text view,
        // and pictures use the image view with img_photo00 when no URL is set.
        if (SharePieceEnum.WORD.getValue() == shareNewNum.getSharePieceType()) {
            rightImageView.setVisibility(View.INVISIBLE);
            rightContetText.setVisibility(View.VISIBLE);
            rightContetText.setText(shareNewNum.getSharePiece());
        } else if (SharePieceEnum.PIC.getValue() == shareNewNum.getSharePieceType()) {
            rightImageView.setVisibility(View.VISIBLE);
            rightContetText.setVisibility(View.INVISIBLE);

            String pic = shareNewNum.getSharePiece();
            if (Validators.isEmpty(pic)) {
                rightImageView.setImageResource(R.drawable.img_photo00);
            } else {
                BitmapUtils.loadImg4Url(context, rightImageView, pic,R.drawable.img_photo00);
            }
        } else if (SharePieceEnum.VOICE.getValue() == shareNewNum.getSharePieceType()) {
            rightImageView.setVisibility(View.INVISIBLE);
            rightContetText.setVisibility(View.VISIBLE);
            rightContetText.setGravity(Gravity.CENTER);
            rightContetText.setText("[语音]");
        }
        // Resolved at bind time and captured by the listener, so a tap opens the share the map
        // held when this row was last bound.
        final ShareContentDto clickShare = shareId2ShareMap.get(shareNewNum.getShareId());
        viewMayCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from receiving
                // onUserLeaveHint for this launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                Bundle bundle = new Bundle();
                bundle.putSerializable("clickShare", clickShare);
                // Marks the launch with "from_new_nums" under "fromWhere"; the personal grid sends
                // a different value under the same key.
                intent.putExtra("fromWhere", "from_new_nums");
                intent.putExtras(bundle);
                intent.setClass(context, ClassMsgDetailActivity.class);
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        return viewMayCache;
    }

    /**
     * Inflates the given layout without a parent only when no recycled view is supplied.
     */
    private View getViewMayCache(View view, int resourse) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resourse, null);
        }
        return view;
    }

}
