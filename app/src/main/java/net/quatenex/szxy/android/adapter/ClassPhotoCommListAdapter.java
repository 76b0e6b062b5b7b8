/*
 * Builds one comment row per entry in the supplied list, showing the commenter's avatar, name,
 * comment text and a relative creation time. Every getView call inflates a fresh row instead of
 * reusing the passed view. getItem and getItemId return null and 0 for any position, so the list
 * itself is the only way to reach an entry.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HtmlTextHelper;

/**
 * 班级圈评论列表适配器
 * 
 */

public class ClassPhotoCommListAdapter extends BaseAdapter {

	/** 上下文对象 */
	private final Activity context;
	/** 课堂评论list */
	private final List<ClassComment> commentList;

	/**
	 * 适配器构造器
	 * @param context 上下文对象 
	 * @param commentList 课堂评论list
	 */
	public ClassPhotoCommListAdapter(Activity context, List<ClassComment> commentList) {
		this.context = context;
		this.commentList = commentList;
	}

	@Override
	public int getCount() {
		return commentList.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		
		final ClassComment classComment = commentList.get(position);
		
		view = LayoutInflater.from(context).inflate(R.layout.comment_listview_item, null);
		
		// 头像
		final ImageView headIcon = (ImageView) view.findViewById(R.id.headIcon);
		// 名称
		TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
		// 评论
		TextView commentTextView = (TextView) view.findViewById(R.id.commentTextView);
		// 时间
		TextView timeTextView = (TextView) view.findViewById(R.id.timeTextView);

		// When a head icon address exists, the cached copy is cleared first. The load from that
		// address is started only inside the afterClearCache callback, so it runs once clearCache
		// reports back, and handleType is not read. Without an address, the default avatar is set
		// as the background instead.
		if(classComment != null && !Validators.isEmpty(classComment.getHeadIcon())) {
			AnBitmapUtilsFace.clearCache(classComment.getHeadIcon(), new AfterClearCacheListener() {
				@Override
				public void afterClearCache(int handleType) {
					BitmapUtils.loadImg4Url(context, headIcon, classComment.getHeadIcon(), R.drawable.icon_touxiang_default);
				}
			});
		}else {
			headIcon.setBackgroundResource(R.drawable.icon_touxiang_default);
		}

		nameTextView.setText(classComment.getRealName());
		HtmlTextHelper.setHtmlText(context, commentTextView, classComment.getWords(),30, 30);
		// getCreationTime is handed to new Date(long), so it is read as milliseconds since the
		// epoch before relative formatting.
		timeTextView.setText(DateUtils2.formatRelative(new Date(classComment.getCreationTime())));
		
		return view;
	}
}
