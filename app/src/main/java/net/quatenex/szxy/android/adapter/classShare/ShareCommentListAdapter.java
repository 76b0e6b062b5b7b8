/*
 * Shows a share's comments newest first, because row position p reads list index size-1-p. Each
 * row renders the commenter's name in color, plus the replied-to name for replies, as HTML text.
 * Tapping someone else's comment opens a CommentDialog to reply, while tapping your own comment or
 * long-pressing any comment opens a copy or copy/delete chooser. Replies and deletions change the
 * shared list in place and then refresh through the adapter of commentList, so that MyListView
 * must be bound to this adapter class.
 */
package net.quatenex.szxy.android.adapter.classShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.android.dialog.CommentDialog;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.interfaces.Callback2;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.ChooseDialog;
import net.quatenex.szxy.android.view.MyListView;

public class ShareCommentListAdapter extends BaseAdapter {

	private final Context context;
	private List<ClassComment> classCommentList;
	/**
	 * The list view this adapter feeds; rows make it visible and callbacks reach its adapter
	 * through it to refresh.
	 */
	private final MyListView commentList;
	private final LoginedUser loginedUser;
	/**
	 * When true, every row's click area centers its content.
	 */
	private final boolean isDetail;

	public ShareCommentListAdapter(Context context,
			List<ClassComment> classCommentList, MyListView commentList,
			LoginedUser loginedUser, boolean isDetail) {
		this.context = context;
		this.classCommentList = classCommentList;
		this.commentList = commentList;
		this.loginedUser = loginedUser;
		this.isDetail = isDetail;
	}

	public void notifyDataSetChanged(List<ClassComment> classCommentList) {
		this.classCommentList = classCommentList;
		super.notifyDataSetChanged();
	}

	public int getCount() {
		// A null list yields zero rows instead of failing.
		return (classCommentList != null) ? classCommentList.size() : 0;
	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		return drawItem(position, view, viewGroup);
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	private View drawItem(final int position, View view, ViewGroup viewGroup) {
		view = LayoutInflater.from(context).inflate(
				R.layout.listview_share_comment_item, null);
		final LinearLayout clickLayout = (LinearLayout) view
				.findViewById(R.id.clickLayout);
		// Forces the hosting list visible whenever any row is drawn.
		commentList.setVisibility(View.VISIBLE);
		final TextView wordsText = (TextView) view.findViewById(R.id.wordsText);
		if (isDetail) {
			clickLayout.setGravity(Gravity.CENTER);
		}
		// Reversed indexing: with five comments, position 0 shows index 4 and position 4 shows
		// index 0.
		final ClassComment classComment = classCommentList
				.get(classCommentList.size() - 1 - position);
		final String realName = "<font color='#00a0e9'>"
				+ classComment.getRealName() + "</font>";
		// The same dimension is passed as both size arguments to HtmlTextHelper.
		final int width = (int) context.getResources().getDimension(
				R.dimen.shareEmojiwidth);
		// An empty reply user id means a plain comment, "name： words"; otherwise the text reads
		// "name回复replyName ：words", with both names in the colored font tag.
		if (Validators.isEmpty(classComment.getReplyUserId())) {
			wordsText.setVisibility(View.VISIBLE);
			HtmlTextHelper.setHtmlText(context, wordsText, realName
					+ "： " + classComment.getWords(), width, width);
		} else {
			wordsText.setVisibility(View.VISIBLE);
			final String replyName = "<font color='#00a0e9'>"
					+ classComment.getReplyName() + "</font>";
			HtmlTextHelper.setHtmlText(context, wordsText, realName
					+ "回复" + replyName + " ：" + classComment.getWords(),
					width, width);
		}

		// True when the comment belongs to someone else; the logged-in user's id must be non-null
		// or equals throws.
		final boolean replyFlag = !loginedUser.getUserId().equals(
				classComment.getUserId());
		clickLayout.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				copyOrDelete(classComment, replyFlag);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		clickLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (replyFlag) {
					final CommentDialog commentDialog = new CommentDialog(
							context, R.style.dialog,
							classComment.getTopId(), classComment
									.getUserId(), replyFlag,
							classComment.getRealName(), new ActionCallback() {

								@Override
								public void onAction(Object... params) {
									ClassComment classComment = (ClassComment) params[0];
									// Inserting at index 0 puts the new reply at the last
									// displayed row because of the reversed indexing; for example,
									// with four comments it becomes index 0 and shows at position
									// 4.
									classCommentList.add(0, classComment);
									((ShareCommentListAdapter) commentList
											.getAdapter())
											.notifyDataSetChanged(classCommentList);
								}
							});
					commentDialog.show();
				} else {
					// Your own comment gets the chooser with the delete option included.
					copyOrDelete(classComment, false);
				}
			}
		});
		return view;
	}

	private void copyOrDelete(final ClassComment classComment,
			boolean replyFlag) {
		// Option order matches the switch below: index 0 copies and index 1 deletes, and delete is
		// added only for your own comments, so case 1 cannot be chosen for others' comments.
		final List<String> eventsList = new ArrayList<String>();
		eventsList.add("复制");
		if (!replyFlag) {
			eventsList.add("删除");
		}
		ChooseDialog.Builder builder = new ChooseDialog.Builder(
				context);
		builder.setItems(eventsList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int position) {
				switch (position) {
				case 0:
					ClipboardManager cmb = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(classComment.getWords());
					ToastUtils.displayTextShort(context, "复制成功");
					break;
				case 1:
					// Identifies the comment to delete by its id together with the logged-in user.
					final Params params = new Params(classComment.getId(),
							loginedUser);
					DeletePersonalShareTask delClassCircleTask = new DeletePersonalShareTask(
							context, true, ShareTypeEnum.COMMENT);
					delClassCircleTask
							.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
								@Override
								public void successCallback(Result result) {
									// Removes the same object from the shared list and refreshes
									// only after the server task reports success, so a failed
									// delete leaves the row shown.
									classCommentList.remove(classComment);
									((ShareCommentListAdapter) commentList
											.getAdapter())
											.notifyDataSetChanged(classCommentList);
									ToastUtils.displayTextShort(context, "删除成功");
								}
							});
					delClassCircleTask
							.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
								@Override
								public void failCallback(Result result) {
									ToastUtils.displayTextShort(context, "删除失败");
								}
							});
					delClassCircleTask.execute(params);
					break;
				}
			}
		});
		Dialog dialog = builder.create();
		// The width is changed after show, so the window's attributes exist when they are read and
		// rewritten.
		dialog.show();
		// 设置宽度
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Converts 600 through DisplayUtils for the dialog width, which needs the context to be an
		// Activity.
		lp.width = DisplayUtils.getRealPx((Activity) context, 600);
		dialog.getWindow().setAttributes(lp);
	}
}
