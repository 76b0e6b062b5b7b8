/*
 * Turns each ClassPhoto in a list into a feed row. Type 1 posts show one image or a grid of
 * images, type 2 posts show a video thumbnail, and both show the author, time, comments, praising
 * users and counts. getView inflates a fresh row on each call and attaches click handlers that
 * capture the post and its comment and praise lists. Those handlers change the lists in place,
 * store the change through ClassShareModel or ClassPhotoModel, and call the server with
 * AddClassPraiseTask or DeleteClassPhotoTask. A delete also passes the row position to the
 * optional Callback2 so the owner can drop the row.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.VideoActivity;
import net.quatenex.szxy.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.android.asynctask.DeleteClassPhotoTask;
import net.quatenex.szxy.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.android.dialog.CommentDialog;
import net.quatenex.szxy.android.entity.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.interfaces.Callback2;
import net.quatenex.szxy.android.model.ClassPhotoModel;
import net.quatenex.szxy.android.model.group.ClassShareModel;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.ImageLoaderUtils;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

/**
 * @description 班级相册
 */
public class DetailContentListAdapter extends BaseAdapter {
	/**
	 * Activity used to inflate rows, create the comment and confirm dialogs, show toasts and start
	 * ViewImageActivity or VideoActivity.
	 */
	private Activity context;
	/**
	 * Backing list read by getCount and getView; the adapter itself never removes entries from it,
	 * but the comment and praise handlers mutate the lists held by its ClassPhoto objects.
	 */
	private List<ClassPhoto> classPhotoList;
	/**
	 * Current user; its user id decides whether the delete button shows and whether the praise and
	 * comment icons are drawn selected, and its name is searched for in the praise reply.
	 */
	private LoginedUser loginedUser;
	/**
	 * Optional listener told the row position after a post is deleted locally; when null, a delete
	 * only reaches the model and the server.
	 */
	private Callback2 callback;

	public DetailContentListAdapter(Activity context,
			List<ClassPhoto> classPhotoList, LoginedUser loginedUser,Callback2 callback) {
		this.context = context;
		this.classPhotoList = classPhotoList;
		this.loginedUser = loginedUser;
		this.callback =callback;
	}

	/**
	 * Builds an adapter with no delete listener, so deleting a post does not report which position
	 * to drop.
	 */
	public DetailContentListAdapter(Activity context,
			List<ClassPhoto> classPhotoList, LoginedUser loginedUser) {
		this(context, classPhotoList, loginedUser, null);
	}
    @Override
	public int getCount() {
		// One row per ClassPhoto; the list must not be null.
		return classPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so items can't be read back through the adapter; the
		// handlers reach their post through the captured classPhoto instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	int viewWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	int viewHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	/**
	 * Builds the row for one position and chooses the layout by the post's type. Each call ignores
	 * convertView and inflates a new layout, so it also creates a new comment dialog and new
	 * listeners bound to this position's post.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ClassPhoto classPhoto = classPhotoList.get(position);
		final List<ClassSharePraise> classPhotopraiseList = classPhoto
				.getPraiseList();
		final List<ClassComment> classPhotoCommentList = classPhoto
				.getCommentList();
		// Type 1 selects the image layout and type 2 the video layout; the switch has no default
		// branch.
		int type = classPhoto.getType();
		// Joins the praising users' real names, each followed by a comma: praises by Ann and Bo
		// give "Ann,Bo,", and an empty praise list leaves the string empty.
		String praiseName = "";
		for (ClassSharePraise praise : classPhotopraiseList) {
			praiseName += praise.getRealName() + ",";
		}
		final List<String> praiseNameList = new ArrayList<String>();
		// praiseNameList is either empty or holds the whole joined string with its trailing comma;
		// the praise callback uses it as a prefix for the user's own name.
		if (!praiseName.equals("")) {
			praiseNameList.add(praiseName);
		}
		switch (type) {
		case 1:
             
			convertView = LayoutInflater.from(context).inflate(
					R.layout.elec_list_item_photo, null);
			final ImageView photoImageView = (ImageView) convertView
					.findViewById(R.id.photoImageView);
			final ImageView commentImage = (ImageView) convertView
					.findViewById(R.id.commentImage);
			final TextView commentNum = (TextView) convertView
					.findViewById(R.id.commentNum);
			final TextView delete = (TextView) convertView
					.findViewById(R.id.delete);
			final ImageView praiseImage = (ImageView) convertView
					.findViewById(R.id.praiseImage);
			final LinearLayout praiseLayout = (LinearLayout) convertView
					.findViewById(R.id.praiseLayout);
			ImageView lineDividerImage = (ImageView) convertView
					.findViewById(R.id.lineDividerImage);
			final TextView praiseUserName = (TextView) convertView
					.findViewById(R.id.praiseUserName);
			final TextView praiseNum = (TextView) convertView
					.findViewById(R.id.praiseNum);

			RelativeLayout commentAndPraiseLayout = (RelativeLayout) convertView
					.findViewById(R.id.commentAndPraiseLayout);
			RelativeLayout commentPraiseListLayout = (RelativeLayout) convertView
					.findViewById(R.id.commentPraiseListLayout);

			// Shared LayoutParams for the comment-and-praise block; its BELOW rule is added later,
			// once the image count decides whether the block sits under the single image or under
			// the grid.
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			final LinearLayout commentLayout = (LinearLayout) convertView
					.findViewById(R.id.commentLayout);
			// Clearing first drops any child views left in the layout. Each comment is then
			// inserted at index 0, so the list's first comment ends up at the bottom: a list [c1,
			// c2] shows c2 above c1.
			commentLayout.removeAllViews();
			for (ClassComment cc : classPhotoCommentList) {
				TextView commentTextView = new TextView(context);
				commentTextView.setTextColor(context.getResources().getColor(
						R.color.color_white_gray));
				// The commenter's name is wrapped in an HTML font tag with a trailing colon and
				// placed before the comment words, then rendered through HtmlTextHelper.
				String realName = "<font color='#48b5f7'>" + cc.getRealName()
						+ ":</font>";
				HtmlTextHelper.setHtmlText(context, commentTextView,
						realName + cc.getWords(), 30, 30);
				commentLayout.addView(commentTextView, 0);
			}
			// The dialog is created with this post's id; when a comment is posted, its callback
			// receives the new ClassComment as params[0].
			final CommentDialog commentDialog = new CommentDialog(context,
					R.style.dialog2, classPhoto.getId(), null,
                           true,new ActionCallback() {

				@Override
				public void onAction(Object... params) {
					ClassComment classComment = (ClassComment) params[0];
					// The comment goes to the front of the list while its view is appended at the
					// bottom, which matches where a rebuilt row places the first list entry.
					// notifyDataSetChanged then rebuilds the rows so the count and icon catch up,
					// and the model stores the comment.
					classPhotoCommentList.add(0, classComment);
					TextView commentTextView = new TextView(context);
					String realName = "<font color='#48b5f7'>"
							+ classComment.getRealName() + ":</font>";
					HtmlTextHelper.setHtmlText(context, commentTextView,
							realName + classComment.getWords(), 30, 30);
					commentLayout.addView(commentTextView);
					DetailContentListAdapter.this.notifyDataSetChanged();
					ClassShareModel.instance(context).addComment("",
							classComment);

				}
			});
			// The whole comment-and-praise area hides only when both lists are empty.
			if (classPhotopraiseList.isEmpty()
					&& classPhotoCommentList.isEmpty()) {
				commentPraiseListLayout.setVisibility(View.GONE);
			} else {
				commentPraiseListLayout.setVisibility(View.VISIBLE);
			}
			// With no praises, the divider and the name line both hide; with praises, the divider
			// shows only if there are comments too, separating the two blocks.
			if (classPhotopraiseList.size() == 0) {
				lineDividerImage.setVisibility(View.GONE);
				praiseLayout.setVisibility(View.GONE);
			} else {
				// praiseName is exactly "," only for a single praise whose real name is empty, and
				// only then is the name line hidden. Otherwise the trailing comma is cut, so
				// "Ann,Bo," shows as "Ann,Bo".
				if (praiseName.length() != 1) {
					praiseLayout.setVisibility(View.VISIBLE);
					praiseUserName.setText(praiseName.substring(0,
							praiseName.length() - 1));
				} else {
					praiseLayout.setVisibility(View.GONE);
				}

				if (!classPhotoCommentList.isEmpty()) {// 判断评论是否为空
					lineDividerImage.setVisibility(View.VISIBLE);
				} else {
					lineDividerImage.setVisibility(View.GONE);
				}
			}

			// Only the post's author sees the delete button, decided by comparing the post's user
			// id with the current user's id.
			if (classPhoto.getUserId().equals(loginedUser.getUserId())) {
				delete.setVisibility(View.VISIBLE);
			} else {
				delete.setVisibility(View.GONE);
			}

			delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
							context, R.style.dialog, "确定删除该条相册？", "确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Removal happens locally first: the model drops the post and
									// the callback passes the position so the owner can update its
									// list. The server delete then runs asynchronously; on failure
									// only a toast with the message appears, and the row is not
									// put back.
									ClassPhotoModel.instance(context).deleteClassPhotoByUserId(classPhoto);
									if (callback != null) {
										callback.callback(position);
									}
									
									DeleteClassPhotoTask deleteClassPhotoTask = new DeleteClassPhotoTask(context, false);
									deleteClassPhotoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

										@Override
										public void failCallback(Result result) {
											ToastUtils.displayTextShort(context, result.getMessage());
										}
									});
									deleteClassPhotoTask.execute(new Params(classPhoto.getId(), loginedUser));
									
					                
								}
							}, "取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					commonTwoBtnDialog.show();

				}
			});

			commentImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The isShowing check keeps a repeated tap from showing the already open
					// dialog again.
					if (!commentDialog.isShowing()) {
						commentDialog.show();
					}
				}
			});
			// The praise icon is drawn selected when any praise's trimmed user id equals the
			// current user's id; it is drawn normal otherwise or when the list is empty.
			if (!Validators.isEmpty(classPhotopraiseList)) {
				List<String> userIdList = new ArrayList<String>();
				userIdList.clear();
				for (ClassSharePraise p : classPhotopraiseList) {
					userIdList.add(p.getUserId().trim());
				}
				if (userIdList.contains(loginedUser.getUserId())) {
					praiseImage
							.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
				} else {
					praiseImage
							.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
				}
			} else {
				praiseImage
						.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
			}
			// Same test for comments: the comment icon is drawn selected once the current user has
			// commented on this post.
			if (!Validators.isEmpty(classPhotoCommentList)) {
				List<String> userIdList = new ArrayList<String>();
				userIdList.clear();
				for (ClassComment c : classPhotoCommentList) {
					userIdList.add(c.getUserId().trim());
				}
				if (userIdList.contains(loginedUser.getUserId())) {
					
					commentImage.setBackgroundResource(R.drawable.icon_bjxc_pinglun_sel);
				} else {
					commentImage
							.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
				}
			} else {
				commentImage
						.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
			}
			praiseImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {

					// Without a network connection the praise request is not sent, and a toast
					// asks the user to connect.
					if (!ContextUtils.hasNetwork(context)) {
						ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
					} else {
						AddClassPraiseTask task = new AddClassPraiseTask(context, false);

						task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

							@Override
							public void successCallback(
									com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
								// The reply value is split on spaces into the praising users'
								// names, so "Ann Bo Cy" gives three entries, and that count is
								// shown at once.
								String[] praiseArray = result.getValue().split(" ");
								
								
								int praiseIndex = praiseArray.length;
								StringBuffer textContent = new StringBuffer();
								for(int i = 0 ; i <praiseIndex; i++){
									textContent.append(praiseArray[i]);
									if(praiseIndex-1 != i) {
										textContent.append("，");
									}
								}
								// The icon is set to selected before the reply is examined; the
								// cancel branch below resets it.
								v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
                                praiseNum.setText(praiseIndex+"");
								// If the current user's name occurs in the reply, the tap is
								// treated as a new praise, otherwise as a cancel; the test is
								// indexOf on the whole reply string, not a match against single
								// entries.
								if (result.getValue().indexOf(loginedUser.getName()) != -1) {
									List<ClassSharePraise> praiseList = classPhoto
											.getPraiseList();
									if (praiseList == null) {
										praiseList = new ArrayList<ClassSharePraise>();
									}
									// A local praise record is built from the current user and the
									// post, so the row and the local store show the praise without
									// a reload.
									ClassSharePraise csp = new ClassSharePraise();
									csp.setUserId(loginedUser.getUserId());
									csp.setRealName(loginedUser.getName());
									csp.setClassId(classPhoto.getClassId());
									csp.setTopId(classPhoto.getId());
									csp.setTopUserId(classPhoto.getUserId());
									csp.setIsNew(1);
									csp.setCreationTime(new Date().getTime());
									csp.setLoginedUserId("");

									praiseList.add(csp);
									praiseLayout.setVisibility(View.VISIBLE);
									// praiseNameList still holds the names joined when the row was
									// built, trailing comma included, so "Ann,Bo," plus "Cy" shows
									// "Ann,Bo,Cy"; with no earlier praises, only the user's own
									// name shows.
									if (praiseNameList.size() == 0) {
										praiseUserName.setText(csp
												.getRealName());
									} else {
										praiseUserName.setText(praiseNameList.get(0)
												+ csp.getRealName());
									}
									// Image posts store the praise with addClassPhotoPraise, while
									// the video branch uses addPraise instead.
									ClassShareModel
											.instance(context)
											.addClassPhotoPraise(csp);
									 // The count is overwritten with the local list size,
									 // replacing the number taken from the reply above.
									 praiseNum.setText(praiseList != null ? praiseList.size()+ "":"0");
								} else {
									List<ClassSharePraise> praiseList = classPhoto
											.getPraiseList();
									if (praiseList != null) {
										for (ClassSharePraise p : praiseList) {
											if (loginedUser.getUserId().equals(
													p.getUserId().trim())) {
												// Only the first entry with the user's id is
												// removed. The break right after it matters, because
												// continuing the for-each after remove would make
												// the iterator of lists such as ArrayList throw
												// ConcurrentModificationException.
												praiseList.remove(p);
												v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
												if (praiseList.isEmpty()) {
													praiseLayout
															.setVisibility(View.GONE);
												} else {
													praiseLayout
															.setVisibility(View.VISIBLE);
													// Names are rejoined from the praises that remain
													// and the trailing comma is cut, so ["Ann","Bo"]
													// shows "Ann,Bo".
													String praiseName = "";
													for (ClassSharePraise praise : praiseList) {
														praiseName += praise
																.getRealName()
																+ ",";
													}
													praiseUserName
															.setText(praiseName.substring(
																	0,
																	praiseName
																			.length() - 1));
												}
												// The cancel is stored by the post id taken from the
												// removed record.
												ClassShareModel.instance(context).cancelPraise(loginedUser,
														p.getTopId());
												 praiseNum.setText(praiseList != null ? praiseList.size()+ "":"0");
												break;
											}
										}
									}
								}
							}
						});
						task.setAsyncTaskFailCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback<String>() {
							@Override
							public void failCallback(
									com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
								ToastUtils.displayTextLong(context, "发送失败："+result.getMessage());
							}
						});
						// Sends the post id and 1 to the praise task; the video row makes the same
						// call.
						task.execute(classPhoto.getId(),1);
					}
				}
			});

			// A local path is preferred over server URLs: localUrl is used when it is not empty,
			// else content. Both are comma-separated, so "a.jpg,b.jpg" gives two entries and the
			// grid layout.
			String[] imageUrl = null;
			if (!(StringUtils.isEmpty(classPhoto.getLocalUrl()))) {// 如果本地url地址不为空 则直接取出
				imageUrl = classPhoto.getLocalUrl().split(",");
			} else {
				imageUrl = classPhoto.getContent().split(",");
			}
			if(imageUrl == null){
				imageUrl = new String[]{};
			}
			if (imageUrl.length == 1) {// 图片数量=1
				// A single entry gets one ImageView with the comment block below it; an empty
				// string also splits into one empty entry and takes this path.
				params.addRule(RelativeLayout.BELOW, R.id.photoImageView);
				commentAndPraiseLayout.setLayoutParams(params);
				final String url = imageUrl[0];
				AnBitmapUtilsFace.displayLimit100dp(photoImageView, url);
				photoImageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The viewer gets a one-element URL array, index 1, the current user and
						// load type 3 as extras.
						Intent intent = new Intent();
						intent.setClass(context, ViewImageActivity.class);
						intent.setFlags(262144);
						intent.putExtra("image_urls", new String[] { url });
						intent.putExtra("image_index", 1);
						intent.putExtra("param.logined_user",
								loginedUser);
						intent.putExtra("param.loadtype", 3);
						context.startActivity(intent);
					}
				});
			} else {// 多图显示模式
				// Two or more entries go to the grid, whose PhotoGridviewAdapter receives the full
				// URL array, the post and the user; the comment block is placed below the grid.
				MyGridView photoImageGridView = (MyGridView) convertView
						.findViewById(R.id.photoImageGridView);
				params.addRule(RelativeLayout.BELOW, R.id.photoImageGridView);
				commentAndPraiseLayout.setLayoutParams(params);
				PhotoGridviewAdapter photoGridviewAdapter = new PhotoGridviewAdapter(
						context, imageUrl, classPhoto, loginedUser);
				photoImageGridView.setAdapter(photoGridviewAdapter);

			}
			TextView todayTimePhoto = (TextView) convertView
					.findViewById(R.id.todayTimePhoto);
			TextView userNameByImage = (TextView) convertView
					.findViewById(R.id.userNameByImage);

			// Time, author and counts are filled in after the branches, and a null comment or
			// praise list shows "0".
			todayTimePhoto.setText(DateUtils2.formatMinute(classPhoto
					.getCreationTime()));
			userNameByImage.setText(classPhoto.getUserName());
			commentNum
					.setText(classPhoto.getCommentList() != null ? classPhoto
							.getCommentList().size() + "" : "0");
			praiseNum.setText(classPhoto.getPraiseList() != null ? classPhoto.getPraiseList().size()+ "":"0" );
			break;
		case 2:

			// Video rows use their own layout, with the same controls as the image row under
			// video-specific ids.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.elec_list_item_video, null);
			final ImageView commentImageVideo = (ImageView) convertView
					.findViewById(R.id.commentImageVideo);
			final TextView commentNumVideo = (TextView) convertView
					.findViewById(R.id.commentNumVideo);
			final TextView videoPraiseUserName = (TextView) convertView
					.findViewById(R.id.videoPraiseUserName);

			final ImageView praiseImageVideo = (ImageView) convertView
					.findViewById(R.id.praiseImageVideo);
			final LinearLayout praiseVideoLayout = (LinearLayout) convertView
					.findViewById(R.id.praiseVideoLayout);
			final TextView praiseNumVideo = (TextView) convertView
					.findViewById(R.id.praiseNumVideo);

			TextView dayTime = (TextView) convertView
					.findViewById(R.id.todayTimeVideo);
			TextView userNameByVideo = (TextView) convertView
					.findViewById(R.id.userNameByVideo);
			final TextView deleteVideo = (TextView) convertView
					.findViewById(R.id.deleteVideo);

			final ImageView videoImage = (ImageView) convertView
					.findViewById(R.id.videoImage);
			final ImageView videoLineDividerImage = (ImageView) convertView
					.findViewById(R.id.videoLineDividerImage);
			final LinearLayout commentVideoLayout = (LinearLayout) convertView
					.findViewById(R.id.commentVideoLayout);
			RelativeLayout videoCommentPraiseListLayout = (RelativeLayout) convertView
					.findViewById(R.id.videoCommentPraiseListLayout);

			if (classPhotopraiseList.isEmpty()
					&& classPhotoCommentList.isEmpty()) {
				videoCommentPraiseListLayout.setVisibility(View.GONE);
			} else {
				videoCommentPraiseListLayout.setVisibility(View.VISIBLE);
			}

			if (classPhoto.getUserId().equals(loginedUser.getUserId())) {
				deleteVideo.setVisibility(View.VISIBLE);
			} else {
				deleteVideo.setVisibility(View.GONE);
			}

			commentVideoLayout.removeAllViews();
			for (ClassComment cc : classPhotoCommentList) {
				TextView commentTextView = new TextView(context);
				commentTextView.setTextColor(context.getResources().getColor(
						R.color.color_white_gray));
				String realName = "<font color='#48b5f7'>" + cc.getRealName()
						+ ":</font>";
				HtmlTextHelper.setHtmlText(context, commentTextView,
						realName + cc.getWords(), 30, 30);
				commentVideoLayout.addView(commentTextView, 0);
			}
			// Unlike the image row, this callback sets the gray text color and does not call
			// notifyDataSetChanged, so only the appended view changes until the list is redrawn;
			// the comment is still stored through the model.
			final CommentDialog commentVideoDialog = new CommentDialog(context,
					R.style.dialog2, classPhoto.getId(), null,
					true, new ActionCallback() {

						@Override
						public void onAction(Object... params) {
							ClassComment classComment = (ClassComment) params[0];
							classPhotoCommentList.add(0, classComment);
							TextView commentTextView = new TextView(context);
							commentTextView.setTextColor(context
									.getResources().getColor(
											R.color.color_white_gray));
							String realName = "<font color='#48b5f7'>"
									+ classComment.getRealName() + ":</font>";
							HtmlTextHelper
									.setHtmlText(context, commentTextView,
											realName + classComment.getWords(),
											30, 30);
							commentVideoLayout.addView(commentTextView);
							ClassShareModel.instance(context).addComment("",
									classComment);
						}
					});

			// Same visibility rules as the image row for the praise name line and the divider.
			if (classPhotopraiseList.size() == 0) {
				praiseVideoLayout.setVisibility(View.GONE);
				videoLineDividerImage.setVisibility(View.GONE);
			} else {
				if (praiseName.length() != 1) {
					praiseVideoLayout.setVisibility(View.VISIBLE);
					videoPraiseUserName.setText(praiseName.substring(0,
							praiseName.length() - 1));
				} else {
					praiseVideoLayout.setVisibility(View.GONE);

				}
				if (!classPhotoCommentList.isEmpty()) {// 判断评论是否为空
					videoLineDividerImage.setVisibility(View.VISIBLE);
				} else {
					videoLineDividerImage.setVisibility(View.GONE);
				}
			}
			deleteVideo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
							context, R.style.dialog, "确定删除该条相册？", "确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									ClassPhotoModel.instance(context).deleteClassPhotoByUserId(classPhoto);
									if (callback != null) {
										callback.callback(position);
									}
									
									DeleteClassPhotoTask deleteClassPhotoTask = new DeleteClassPhotoTask(context, false);
									deleteClassPhotoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

										@Override
										public void failCallback(Result result) {
											ToastUtils.displayTextShort(context, result.getMessage());
										}
									});
									deleteClassPhotoTask.execute(new Params(classPhoto.getId(), loginedUser));

								}
							}, "取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
					commonTwoBtnDialog.show();
				}
			});
			// 设置图片
			if (!(StringUtils.isEmpty(classPhoto.getLocalUrl()))) {// 如果本地url地址不为空 则直接取出
				String[] urlArray = classPhoto.getLocalUrl().split(",");
				// The first local path is used only if that file still exists on disk; otherwise
				// the first server URL in content is shown through AnBitmapUtilsFace.
				if (new File(urlArray[0]).exists()) {
					ImageLoaderUtils.display(videoImage, urlArray[0]);
				} else {
					AnBitmapUtilsFace.displayLimit100dp(videoImage, classPhoto
							.getContent().split(",")[0]);
				}
			} else {
				AnBitmapUtilsFace.displayLimit100dp(videoImage, classPhoto
						.getContent().split(",")[0]);
			}

			if (!Validators.isEmpty(classPhotopraiseList)) {
				List<String> userIdList = new ArrayList<String>();
				userIdList.clear();
				for (ClassSharePraise p : classPhotopraiseList) {
					userIdList.add(p.getUserId().trim());
				}
				if (userIdList.contains(loginedUser.getUserId())) {
					praiseImageVideo
							.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
				} else {
					praiseImageVideo
							.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
				}
			} else {
				praiseImageVideo
						.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
			}
			if (!Validators.isEmpty(classPhotoCommentList)) {
				List<String> userIdList = new ArrayList<String>();
				userIdList.clear();
				for (ClassComment c : classPhotoCommentList) {
					userIdList.add(c.getUserId().trim());
				}
				if (userIdList.contains(loginedUser.getUserId())) {
					commentImageVideo
							.setBackgroundResource(R.drawable.icon_bjxc_pinglun_sel);
				} else {
					commentImageVideo
							.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
				}
			} else {
				commentImageVideo
						.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
			}
			videoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The local video path is derived from the first content URL's extension:
					// "clip.mp4" gives format "mp4", and FileUtils.getVideoFilePath builds the
					// path from the post id and that format.
					String url = classPhoto.getContent().split(",")[0];
					String format = StringUtils.substringAfterLast(url, ".");

					String filePath = FileUtils.getVideoFilePath(
							classPhoto.getId(), format);
					File f = new File(filePath);
					// A file already on disk is played from its path; otherwise VideoActivity gets
					// the remote URL under "vedio.url" plus the target file path under
					// "video.filePath".
					if (f.exists()) {
						Intent intent = new Intent();
						intent.setFlags(262144);
						intent.putExtra("vedio.url", filePath);
						intent.setClass(context, VideoActivity.class);
						context.startActivity(intent);
					} else {
						final String videoUrl = classPhoto.getContent().split(
								",")[0];

						Intent intent = new Intent();
						intent.setFlags(262144);
						intent.putExtra("vedio.url", videoUrl);
						intent.putExtra("video.filePath", filePath);
						intent.setClass(context, VideoActivity.class);
						context.startActivity(intent);
					}

				}
			});
			commentImageVideo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!commentVideoDialog.isShowing()) {
						commentVideoDialog.show();
					}
				}
			});
			// Video praise follows the image flow. The differences are the count view, addPraise
			// for storing, and a cancel branch that updates the count before the name line.
			praiseImageVideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (!ContextUtils.hasNetwork(context)) {
						ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
					} else {
						AddClassPraiseTask task = new AddClassPraiseTask(context, false);

						task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

							@Override
							public void successCallback(
									com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
								String[] praiseArray = result.getValue().split(" ");
								
								
								int praiseIndex = praiseArray.length;
								StringBuffer textContent = new StringBuffer();
								for(int i = 0 ; i <praiseIndex; i++){
									textContent.append(praiseArray[i]);
									if(praiseIndex-1 != i) {
										textContent.append("，");
									}
								}
								v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
								praiseNumVideo.setText(praiseIndex+"");
								if (result.getValue().indexOf(loginedUser.getName()) != -1) {
									List<ClassSharePraise> praiseList = classPhoto
											.getPraiseList();
									if (praiseList == null) {
										praiseList = new ArrayList<ClassSharePraise>();
									}
									ClassSharePraise csp = new ClassSharePraise();
									csp.setUserId(loginedUser.getUserId());
									csp.setRealName(loginedUser.getName());
									csp.setClassId(classPhoto.getClassId());
									csp.setTopId(classPhoto.getId());
									csp.setTopUserId(classPhoto.getUserId());
									csp.setIsNew(1);
									csp.setCreationTime(new Date().getTime());
									csp.setLoginedUserId("");

									praiseList.add(csp);
									praiseVideoLayout
											.setVisibility(View.VISIBLE);
									if (praiseNameList.size() == 0) {
										videoPraiseUserName.setText(csp
												.getRealName());
									} else {
										videoPraiseUserName
												.setText(praiseNameList.get(0)
														+ csp.getRealName());
									}
									ClassShareModel
											.instance(context)
											.addPraise(loginedUser, csp);
									 praiseNumVideo.setText(praiseList != null ? praiseList.size()+ "":"0");
								} else {
									List<ClassSharePraise> praiseList = classPhoto
											.getPraiseList();
									if (praiseList != null) {
										for (ClassSharePraise p : praiseList) {
											if (loginedUser.getUserId().equals(
													p.getUserId().trim())) {
												// As in the image row, the break after remove ends
												// the loop before the iterator is used again.
												praiseList.remove(p);
												v.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
												ClassShareModel.instance(context).cancelPraise(loginedUser,
														p.getTopId());
												praiseNumVideo.setText(praiseList != null ? praiseList.size()+ "":"0");
												if (praiseList.isEmpty()) {
													praiseVideoLayout
															.setVisibility(View.GONE);
												} else {
													praiseVideoLayout
															.setVisibility(View.VISIBLE);
													String praiseName = "";
													for (ClassSharePraise praise : praiseList) {
														praiseName += praise
																.getRealName()
																+ ",";
													}
													videoPraiseUserName
															.setText(praiseName
																	.substring(
																			0,
																			praiseName
																					.length() - 1));
												}
												break;
											}
										}
									}
								}
							}
						});
						task.setAsyncTaskFailCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback<String>() {
							@Override
							public void failCallback(
									com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
								ToastUtils.displayTextLong(context, "发送失败："+result.getMessage());
							}
						});
						task.execute(classPhoto.getId(),1);
					}
				}

			});
			// Fills time, author and counts for the video row; null lists show "0".
			dayTime.setText(DateUtils2.formatMinute(classPhoto.getCreationTime()));
			userNameByVideo.setText(classPhoto.getUserName());
			commentNumVideo
					.setText(classPhoto.getCommentList() != null ? classPhoto
							.getCommentList().size() + "" : "0");
			praiseNumVideo.setText(classPhoto.getPraiseList() != null ? classPhoto.getPraiseList().size()+ "":"0");
			break;
		}
		
		// Returns the newly inflated row for types 1 and 2; any other type returns the convertView
		// that was passed in.
		return convertView;
	}
}
