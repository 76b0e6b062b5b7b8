/*
 * Backs a ListView for a class-circle feed. Row 0 is a header for the logged-in user: avatar, name
 * and an unread-message count. Each later row at position p shows allShareList[p - 1], with its
 * text, images, voice clip, praise names and comments. Row actions start async tasks. Delete
 * removes the entry locally and then calls the server. Praise toggles the like state from the
 * names the server returns, and may then start a praise-times check and a HongbaoActionTask.
 * Comment adds a new comment to the top of the row's list. All rows share one MediaPlayer and the
 * fields that track which row is playing.
 */
package net.quatenex.szxy.android.adapter.classShare;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classShare.NewClassMsgListActivity;
import net.quatenex.szxy.android.activity.classShare.PersonalClassShareListActivity;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.android.asynctask.extend.GetPraiseTimesTask;
import net.quatenex.szxy.android.asynctask.extend.HongbaoActionTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dialog.CommentDialog;
import net.quatenex.szxy.android.entity.ExtendEntry;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.interfaces.Callback2;
import net.quatenex.szxy.android.model.group.ClassShareModel;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.DownLoadFiles;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.ChooseDialog;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.android.view.MyGridView;
import net.quatenex.szxy.android.view.MyListView;
import net.quatenex.szxy.android.view.imageview.AdaptImageView;

/**
 * 班级圈分享
 * 
 */
public class ClassShareAdapter extends BaseAdapter {
	/**
	 * Unread count shown in the header row; set only through the two-argument notifyDataSetChanged
	 * and reset to 0 when the header notice is tapped.
	 */
	private int newNumCount;
	
	/**
	 * Voice layout of the row currently playing, or null; playVoice compares it with the tapped
	 * layout to tell a second tap on the same row from a tap on a new one.
	 */
	private RelativeLayout playingLayout;
	/** 标识 播放状态 */
	private boolean isPlaying;
	/**
	 * Voice icon whose animation was last started; its icon is set back to the static drawable
	 * when playback stops or another row is chosen.
	 */
	private ImageView lastPlayVoiceImage;
	/**
	 * Single player shared by every row, so starting one clip means resetting whatever was loaded
	 * before.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private final LoginedUser loginedUser;
	private final Activity context;
	/**
	 * Backing list for rows 1..n; replaced by the notifyDataSetChanged overloads and changed in
	 * place by the delete actions.
	 */
	private List<ClassShare> allShareList;
	
	/**
	 * List passed fourth to the constructor; read only by getItem.
	 */
	private final List<ClassShare> shareList;

	public ClassShareAdapter(Activity context, LoginedUser loginedUser, List<ClassShare> allShareList, List<ClassShare> shareList) {
		this.context = context;
		this.loginedUser = loginedUser;
		this.allShareList = allShareList;
		this.shareList = shareList;
	}

	/**
	 * Adds one row for the header, so a null or empty list still yields 1, and a list of 3 shares
	 * yields 4 rows.
	 */
	@Override
	public int getCount() {
		int count = 1;
		if (allShareList != null && allShareList.size() != 0) {
			Log.d("classShareList--count", "count" + allShareList.size());
			return allShareList.size() + 1;
		}
		return count;
	}

	/**
	 * All row building goes through drawItem.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return drawItem(position, convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return shareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Builds either the header (type 0) or a share row (type 1), reusing convertView when it is
	 * supplied. All click listeners capture the row's share and position as final locals.
	 */
	private View drawItem(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		View result;
		// Header row: logged-in user's avatar, name and unread notice; tapping the avatar opens
		// the personal share list without a share extra.
		if (type == 0) {
			result = getViewMayCache(convertView, R.layout.class_circle_top);
			ImageView profilePhoto = (ImageView) result.findViewById(R.id.profilePhoto);
			TextView usernameTextView = (TextView) result.findViewById(R.id.usernameTextView);
			final TextView newsNumText = (TextView) result.findViewById(R.id.newsNumText);

			final String headIcon = loginedUser.getHeadIcon();
			if (Validators.isEmpty(headIcon)) {
				profilePhoto.setImageResource(R.drawable.icon_touxiang_default);
			} else {
				String headIconBig;
				// A name ending in "_60.jpg" is switched to the "_160.jpg" form, e.g. "x_60.jpg"
				// becomes "x_160.jpg"; any other value is used unchanged.
				if (headIcon.endsWith("_60.jpg")) {
					headIconBig = headIcon.replace("_60.jpg", "_160.jpg");
				} else {
					headIconBig = headIcon;
				}

				Resources res = context.getResources();
				// The default avatar bitmap is passed twice, as the loading image and as the
				// failure image.
				Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default);
				AnBitmapUtilsFace.displayRound(profilePhoto, headIconBig, bmp, bmp, true);
			}
			profilePhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.setClass(context, PersonalClassShareListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			usernameTextView.setText(loginedUser.getName());

			// The notice is only set up when the count is positive; tapping it opens the
			// new-message list with SHARE_MSG_ISNEW set to "1".
			if (newNumCount > 0) {
				newsNumText.setVisibility(View.VISIBLE);
				newsNumText.setText(newNumCount + "条未读消息");
				newsNumText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(context, NewClassMsgListActivity.class);
						intent.putExtra(NewClassMsgListActivity.SHARE_MSG_ISNEW, "1");
						context.startActivity(intent);
						// 点击后，上一页面该提示语消失
						newsNumText.setVisibility(View.GONE);
						// Clearing the count keeps the notice from coming back on the next redraw,
						// until notifyDataSetChanged supplies a new count.
						newNumCount = 0;
						context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
					}
				});
			}
		} else {
			// Share row: position p maps to allShareList[p - 1] because row 0 is the header.
			result = getViewMayCache(convertView, R.layout.listview_clazzshare_item);

			ImageView beforeImageView = (ImageView) result.findViewById(R.id.beforeImageView);
			final TextView beforeNameText = (TextView) result.findViewById(R.id.beforeNameText);
			TextView beforeTimeText = (TextView) result.findViewById(R.id.beforeTimeText);
			TextView deleteText = (TextView) result.findViewById(R.id.deleteText);

			TextView conterContentText = (TextView) result.findViewById(R.id.conterContentText);
			ImageButton btnPraise = (ImageButton) result.findViewById(R.id.btnPraise);
			ImageButton btnComment = (ImageButton) result.findViewById(R.id.btnComment);

			final ImageView praiseImage = (ImageView) result.findViewById(R.id.praiseImageView);
			final TextView praiseText = (TextView) result.findViewById(R.id.praiseTextView);
			final LinearLayout praiseLayout = (LinearLayout) result.findViewById(R.id.praiseLayout);

			final MyListView commentList = (MyListView) result.findViewById(R.id.commentList);

			MyGridView imageGridView = (MyGridView) result.findViewById(R.id.imageGridView);
			AdaptImageView singleImageView = (AdaptImageView) result.findViewById(R.id.singleImage);

			final RelativeLayout existVoiceLayout = (RelativeLayout) result.findViewById(R.id.r1);
			final ImageView playImg = (ImageView) result.findViewById(R.id.playImg);
			final TextView voiceTimeText = (TextView) result.findViewById(R.id.voiceTimeText);
			ImageView imgLine = (ImageView) result.findViewById(R.id.imgLine);

			// The last share row (position equal to the list size, e.g. 3 of 3) hides its
			// separator line.
			if (position == allShareList.size()) {
				imgLine.setVisibility(View.GONE);
			}
			// Throws if allShareList is null, but getCount only reports share rows when the list
			// is non-empty.
			final ClassShare share = allShareList.get(position - 1);
			// Owner check on trimmed ids; it decides whether the delete link and the long-press
			// delete option appear.
			final boolean isSelf = share.getUserId().trim().equals(loginedUser.getUserId().trim());

			final String realName = share.getRealName();

			String headIcon;
			Resources res = context.getResources();

			Bitmap loadingBmp = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default);

			if (Validators.isEmpty(share.getHeadIconUrl())) {
				beforeImageView.setImageResource(R.drawable.icon_touxiang_default);
			} else {
				// For the user's own shares the avatar comes from the logged-in user rather than
				// the share, so a changed avatar shows at once; this check compares untrimmed ids.
				headIcon = share.getUserId().equals(loginedUser.getUserId()) ? loginedUser.getHeadIcon() : share.getHeadIconUrl();

				AnBitmapUtilsFace.displayRound(beforeImageView, headIcon, loadingBmp, loadingBmp, true);
			}

			// 删除-------------------------------
			deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogUtils.debug("删除：" + position);

					// Confirmation dialog; the positive button deletes, and the cancel button has
					// no listener.
					CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(context, R.style.dialog, "确定删除此条分享？", "确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The entry is removed and the list redrawn before the server call, so
							// the row disappears even if the request later fails; position - 1 is
							// the share's index in allShareList.
							allShareList.remove(position - 1);
							notifyDataSetChanged(allShareList);

							Params params = new Params(share.getId(), loginedUser);
							DeletePersonalShareTask deletePersonalShare = new DeletePersonalShareTask(context, false, ShareTypeEnum.SHARE);
							// The locally stored copy of the share is deleted only after the
							// server reports success.
							deletePersonalShare.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

								@Override
								public void successCallback(Result result) {
									// 删除 对应的消息 内容
									ClassShareModel.instance(context).deleteClassShareById(share.getId());

								}
							});
							deletePersonalShare.execute(params);
						}
					}, "取消", null);
					common2Dialog.show();

				}
			});

			// Tapping the author's avatar or name opens the personal share list with this share as
			// an extra.
			beforeImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra(PersonalClassShareListActivity.PERSONAL_USER_SHARE, share);
					intent.setClass(context, PersonalClassShareListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});
			beforeNameText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					intent.putExtra(PersonalClassShareListActivity.PERSONAL_USER_SHARE, share);
					intent.setClass(context, PersonalClassShareListActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
				}
			});

			// Creation time is epoch milliseconds, shown as a relative time.
			beforeNameText.setText(realName);
			beforeTimeText.setText(DateUtils2.formatRelative(new Date(share.getCreationTime())));
			// 文字
			if (!Validators.isEmpty(share.getWords())) {
				conterContentText.setVisibility(View.VISIBLE);
				conterContentText.setText(share.getWords());
				// A long press on the text offers copy, plus delete when the share belongs to the
				// user.
				conterContentText.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						copyOrDelete(share, isSelf);
						return true;
					}
				});
			} else {
				conterContentText.setVisibility(View.GONE);
			}
			// 图片
			if (share.getIslocal() != null && "true".equals(share.getIslocal())) {
				// 设置图片
				if (!Validators.isEmpty(share.getPics())) {
					// Local shares also show the delete link here, but the isSelf check further
					// down sets its final visibility.
					imageGridView.setVisibility(View.VISIBLE);
					deleteText.setVisibility(View.VISIBLE);

					String imageDm = share.getPics();

					// Pics holds comma-separated paths; one entry uses the single adaptive image
					// view, and two or more use the grid.
					final String[] imagePath = imageDm.split(",");
					if (imagePath.length == 1) {
						singleImageView.setVisibility(View.VISIBLE);
						imageGridView.setVisibility(View.GONE);

						AnBitmapUtilsFace.displayLimit100dp(singleImageView, imagePath[0]);
						singleImageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, ViewImageActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								// The viewer gets a one-element URL array; the index and load-type
								// extras are fixed at 1.
								intent.putExtra("image_urls", new String[] { imagePath[0] });
								intent.putExtra("image_index", 1);
								intent.putExtra("param.loadtype", 1);
								context.startActivity(intent);
							}
						});
					} else {
						singleImageView.setVisibility(View.GONE);
						imageGridView.setVisibility(View.VISIBLE);
						// The third argument is true for local shares and false for remote ones;
						// the grid adapter decides what it means.
						GridImageAdapter gridAdapter = new GridImageAdapter(context, imagePath, true);
						imageGridView.setAdapter(gridAdapter);

						int singleImagePx = (int) context.getResources().getDimension(R.dimen.classShareImages);
						// Four images use a 2x2 grid, and any other count uses 3 columns. The grid
						// is sized square from the cell dimension plus 5 px per column; with a 100
						// px cell that is 210 px for 2 columns and 315 px for 3.
						if (imagePath.length == 4) {
							imageGridView.setNumColumns(2);
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							lp.width = singleImagePx * 2 + 10;
							lp.height = singleImagePx * 2 + 10;
						
							imageGridView.setLayoutParams(lp);
						} else {
							imageGridView.setNumColumns(3);
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							lp.width = singleImagePx * 3 + 15;
							lp.height = singleImagePx * 3 + 15;
							imageGridView.setLayoutParams(lp);
						}
					}
				} else {
					singleImageView.setVisibility(View.GONE);
					imageGridView.setVisibility(View.GONE);
				}
			} else {
				// Same layout rules as the local branch, except that the delete link is left to
				// the ownership check and the grid adapter gets false.
				if (!Validators.isEmpty(share.getPics())) {
					imageGridView.setVisibility(View.VISIBLE);
					String imageDm = share.getPics();
					final String[] imagePath = imageDm.split(",");
					if (imagePath.length == 1) {
						singleImageView.setVisibility(View.VISIBLE);
						imageGridView.setVisibility(View.GONE);

						AnBitmapUtilsFace.displayLimit100dp(singleImageView, imagePath[0]);
						singleImageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(context, ViewImageActivity.class);

								intent.putExtra("image_urls", new String[] { imagePath[0] });
								intent.putExtra("image_index", 1);
								intent.putExtra("param.loadtype", 1);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								context.startActivity(intent);
							}
						});
					} else {
						singleImageView.setVisibility(View.GONE);
						imageGridView.setVisibility(View.VISIBLE);
						// Remote shares pass false to the grid adapter.
						GridImageAdapter gridAdapter = new GridImageAdapter(context, imagePath, false);
						imageGridView.setAdapter(gridAdapter);

						int singleImagePx = (int) context.getResources().getDimension(R.dimen.classShareImages);
						if (imagePath.length == 4) {
							imageGridView.setNumColumns(2);
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							lp.width = singleImagePx * 2 + 10;
							lp.height = singleImagePx * 2 + 10;
							imageGridView.setLayoutParams(lp);
						} else {
							imageGridView.setNumColumns(3);
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageGridView.getLayoutParams();
							lp.width = singleImagePx * 3 + 15;
							lp.height = singleImagePx * 3 + 15;
							imageGridView.setLayoutParams(lp);
						}
					}
				} else {
					singleImageView.setVisibility(View.GONE);
					imageGridView.setVisibility(View.GONE);
				}
			}
			// 语音
			if (!Validators.isEmpty(share.getSounds()) && share.getTimeLength() != 0) {
				// A voice block appears only when the share has a sound reference and a non-zero
				// length; the icon starts on the static drawable.
				existVoiceLayout.setVisibility(View.VISIBLE);
				playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
				// Any clip still playing is stopped and reset before playVoice decides whether to
				// toggle off, play a file on disk or download it first.
				existVoiceLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 先停止正在播放的语音
						if(mediaPlayer.isPlaying()){
							mediaPlayer.stop();
							mediaPlayer.reset();
						}
						playVoice(share, playImg, existVoiceLayout);

					}
				});
				// 显示时间
				voiceTimeText.setVisibility(View.VISIBLE);
				if (share.getTimeLength() != 0) {
					int voiveLengthInt = share.getTimeLength();
					// Length is shown with a trailing double quote, e.g. 12 becomes 12".
					voiceTimeText.setText(voiveLengthInt + "\"");
				}

			} else {
				existVoiceLayout.setVisibility(View.GONE);
			}

			// Ownership sets the final visibility of the delete link, overriding the earlier
			// local-image branch.
			if (isSelf) {
				deleteText.setVisibility(View.VISIBLE);
			} else {
				deleteText.setVisibility(View.GONE);
			}

			// 点赞数
			List<ClassSharePraise> praiseList = share.getPraiseList();

			// Praise ids are trimmed before the membership test; if the user's id is among them,
			// the button shows the selected state.
			if (!Validators.isEmpty(praiseList)) {
				praiseLayout.setVisibility(View.VISIBLE);

				List<String> userIdList = new ArrayList<String>();
				userIdList.clear();
				for (ClassSharePraise praise : praiseList) {
					userIdList.add(praise.getUserId().trim());
				}
				if (userIdList.contains(loginedUser.getUserId())) {
					btnPraise.setBackgroundResource(R.drawable.btn_class_zan_sel);
				} else {
					btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
				}
				// 点赞数
				int praiseIndex = praiseList.size();
				StringBuffer textContent = new StringBuffer();
				// Names are joined with a full-width comma and none after the last, e.g. three
				// praises give "A，B，C".
				for (int i = 0; i < praiseIndex; i++) {
					textContent.append(praiseList.get(i).getRealName());
					if (praiseIndex - 1 != i) {
						textContent.append("，");
					}
				}
				praiseText.setText(textContent);

			} else {
				btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
				praiseLayout.setVisibility(View.GONE);
			}
			// The comment adapter is attached even when the list is empty, so the comment dialog
			// can notify it later and show the first new comment.
			final ShareCommentListAdapter commentAdapter = new ShareCommentListAdapter(context, share.getCommentList(), commentList, loginedUser, false);
			if (!Validators.isEmpty(share.getCommentList())) {
				commentList.setVisibility(View.VISIBLE);
				commentList.setDividerHeight(0);
				commentList.setAdapter(commentAdapter);
			} else {
				commentList.setVisibility(View.GONE);
				commentList.setDividerHeight(0);
				commentList.setAdapter(commentAdapter);
			}

			// 点赞按钮
			btnPraise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// 请判断是否有网
					if (!ContextUtils.hasNetwork(context)) {
						ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
					} else {
						AddClassPraiseTask task = new AddClassPraiseTask(context, false);
						// The server returns the current praise names as one space-separated
						// string. Whether the user's own name appears in it decides if this tap
						// added or removed the praise.
						task.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<String>() {

							@Override
							public void successCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
								// An empty result leaves the layout as it is; "".split(" ") gives
								// one empty element, so the text becomes empty.
								if (result.getValue().length() != 0) {
									praiseLayout.setVisibility(View.VISIBLE);
								}
								// 点赞数
								String[] praiseArray = result.getValue().split(" ");
								// Rebuilds the names text, e.g. "A B" becomes "A，B".
								int praiseIndex = praiseArray.length;
								StringBuffer textContent = new StringBuffer();
								for (int i = 0; i < praiseIndex; i++) {
									textContent.append(praiseArray[i]);
									if (praiseIndex - 1 != i) {
										textContent.append("，");
									}
								}
								// The button is first set to selected; the cancel branch turns it
								// back to normal only when it finds the user's praise entry.
								v.setBackgroundResource(R.drawable.btn_class_zan_sel);// 设置已点赞状态
								praiseText.setText(textContent);
								// 查找该条的内容，更新点赞的人
								// 判断如果是已经点了赞了 ，再次点击就是取消赞了，否则就是增加
								if (result.getValue().indexOf(loginedUser.getName()) != -1) {// 点赞操作
									// img
									praiseImage.setBackgroundResource(R.drawable.icon_class_zan);
									// text
									List<ClassSharePraise> praiseList = share.getPraiseList();
									// Name found: a new praise record stamped with the current
									// time is added to the share's list and to the local model.
									if (praiseList == null) {
										praiseList = new ArrayList<ClassSharePraise>();
									}
									ClassSharePraise csp = new ClassSharePraise();
									csp.setUserId(loginedUser.getUserId());
									csp.setRealName(loginedUser.getName());
									csp.setClassId(share.getClassId());
									csp.setTopId(share.getId());
									csp.setTopUserId(share.getUserId());
									csp.setIsNew(1);
									csp.setCreationTime(new Date().getTime());
									csp.setLoginedUserId(loginedUser.getUserId());
									praiseList.add(csp);
									ClassShareModel.instance(context).addPraise(loginedUser, csp);
									
								} else {// 取消赞
									// Name absent: the praise is treated as withdrawn, and the
									// layout is hidden when no names are left.
									if (result.getValue().length() == 0) {
										// 没有点赞人时隐藏
										praiseLayout.setVisibility(View.GONE);
									}
									List<ClassSharePraise> praiseList = share.getPraiseList();
									if (praiseList != null) {
										// Praise ids are trimmed before comparing with the user's
										// id.
										for (ClassSharePraise praise : praiseList) {
											if (loginedUser.getUserId().equals(praise.getUserId().trim())) {
												// 删除点赞人
												praiseList.remove(praise);
												v.setBackgroundResource(R.drawable.btn_class_zan_normal);
												// 删除点赞表中的该数据
												ClassShareModel.instance(context).cancelPraise(loginedUser, praise.getTopId());
												// Stopping right after the removal is needed,
												// because continuing the for-each after changing the
												// list would throw ConcurrentModificationException.
												break;
											}
										}
									}
								}
								// 可以获得各自的红包
								// 如果已经在点赞人中，那么 就可以获得一个分红包
								if (result.getValue().indexOf(loginedUser.getName()) != -1) {
									// 点赞成功后获取点赞次数
									GetPraiseTimesTask getPraiseTimesTask = new GetPraiseTimesTask(context, false);
									// After a successful praise the praise count is fetched. When
									// the first entry is exactly 1, a HongbaoActionTask runs for
									// the share's author, whose user type is built from the second
									// entry.
									getPraiseTimesTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
										@Override
										public void successCallback(Result result) {
											ExtendEntry extendEntry = (ExtendEntry) result.getObject();

											int praiseTimes = extendEntry.getEntry1();
											int topUserType = extendEntry.getEntry2();

											if (praiseTimes == 1) {
												LoginedUser loginedUser = new LoginedUser();
												loginedUser.setUserId(share.getUserId());
												loginedUser.setUserType(UserType.fromValue(topUserType));
												HongbaoActionTask hongbaoActionTask = new HongbaoActionTask(context, false);
												hongbaoActionTask.execute(new Params(loginedUser));
											}
										}
									});
									// The request object carries the user and author ids, and the
									// website config's getEtohUrl value in its head-icon field.
									ClassSharePraise sharePraise = new ClassSharePraise();
									sharePraise.setUserId(loginedUser.getUserId());
									sharePraise.setTopUserId(share.getUserId());
									sharePraise.setHeadIconUrl(loginedUser.getWebsiteConfig().getEtohUrl());
									getPraiseTimesTask.execute(new Params(sharePraise));

								}

							}
						});
						// On failure only a toast with the server message is shown; the button and
						// the names are left unchanged.
						task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

							@Override
							public void failCallback(com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
								ToastUtils.displayTextLong(context, "发送失败：" + result.getMessage());
							}
						});

						// Runs only when a network is available; without one, a toast appears and
						// no request is made.
						task.execute(share.getId());
					}
				}
			});
			// 评论按钮

			List<ClassComment> classCommentList = share.getCommentList();
			// A null comment list is replaced with an empty one so the dialog callback always has
			// a list to insert into.
			if (classCommentList == null) {
				classCommentList = new ArrayList<ClassComment>();
			}

			final List<ClassComment> usedCommentList = classCommentList;
			// The dialog's callback puts the new comment at index 0, so the newest comes first,
			// and then shows and refreshes the comment list.
			btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommentDialog commentDialog = new CommentDialog(context, R.style.dialog, share.getId(), null, false, new ActionCallback() {

						@Override
						public void onAction(Object... params) {
							ClassComment classComment = (ClassComment) params[0];
							usedCommentList.add(0, classComment);
							commentList.setVisibility(View.VISIBLE);
							commentAdapter.notifyDataSetChanged(usedCommentList);
						}
					});
					commentDialog.show();
				}
			});
		}
		return result;
	}

	/**
	 * Two view types keep recycled header and share rows apart, so getViewMayCache never gets a
	 * convertView of the wrong layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Only position 0 is the header.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	/**
	 * Replaces the backing list and redraws; the unread count is kept.
	 */
	public void notifyDataSetChanged(List<ClassShare> newShareList) {
		allShareList = newShareList;
		super.notifyDataSetChanged();
	}

	/**
	 * Replaces both the unread count and the backing list before redrawing.
	 */
	public void notifyDataSetChanged(int newCount, List<ClassShare> newShareList) {
		newNumCount = newCount;
		allShareList = newShareList;
		super.notifyDataSetChanged();
	}

	/**
	 * Long-press menu: "复制" is always index 0 and "删除" index 1, so the delete case can only be
	 * reached for the user's own shares.
	 */
	private void copyOrDelete(final ClassShare share, boolean isSelf) {
		// 提醒
		List<String> eventsList = new ArrayList<String>();
		eventsList.add("复制");
		if (isSelf) {
			eventsList.add("删除");
		}

		ChooseDialog.Builder builder = new ChooseDialog.Builder(context);

		builder.setItems(eventsList, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				// Copy puts the share's text on the clipboard; delete removes the share object
				// itself, not an index, then calls the server.
				switch (position) {
				case 0:
					ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(share.getWords());
					ToastUtils.displayTextShort(context, "复制成功");
					break;
				case 1:
					// As with the row's delete link, the list updates first and the local copy is
					// deleted only on server success, which also shows a toast.
					allShareList.remove(share);
					notifyDataSetChanged(allShareList);

					Params params = new Params(share.getId(), loginedUser);
					DeletePersonalShareTask deletePersonalShare = new DeletePersonalShareTask(context, false, ShareTypeEnum.SHARE);
					deletePersonalShare.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

						@Override
						public void successCallback(Result result) {
							// 删除 对应的消息 内容
							ClassShareModel.instance(context).deleteClassShareById(share.getId());
							ToastUtils.displayTextShort(context, "删除成功");
						}
					});
					deletePersonalShare.execute(params);
					break;

				default:
					break;
				}

			}
		});

		// The width is set on the window attributes after show(), and the rest of the attributes
		// are kept.
		Dialog dialog = builder.create();
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);// 设置宽度
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * 播放语音
	 * 
	 * @param share
	 * @param image
	 * @param nowLayout
	 */
	private void playVoice(final ClassShare share, final ImageView image, final RelativeLayout nowLayout) {
		// The playing animation is loaded as the icon background before any branch, so each branch
		// can start or stop it.
		image.setBackgroundResource(R.anim.chatfrom_voice_playing);
		final AnimationDrawable anim = (AnimationDrawable) image.getBackground();
		File file;
		// Local shares keep their audio under their sound name, and remote ones under their share
		// id, both as .amr files in VOICE_PATH; the download branch writes to this same path.
		if (share.getIslocal() != null && share.getIslocal().equals("true")) {
			file = new File(Constants.VOICE_PATH + share.getSounds() + ".amr");
		} else {
			file = new File(Constants.VOICE_PATH + share.getId() + ".amr");
		}

		// 如果点击的不是正在播放的语音
		if (nowLayout != null && nowLayout != playingLayout) {
			// A tap on a row other than the one playing clears isPlaying, so the code below loads
			// a new clip instead of stopping.
			isPlaying = false;
			if (lastPlayVoiceImage != null) {
				anim.stop();
				lastPlayVoiceImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			}
		}

		// A second tap on the row that is playing stops and resets the player and returns the icon
		// to its static image.
		if (isPlaying) {
			mediaPlayer.start();
			mediaPlayer.stop();
			// 重置媒体播放器
			mediaPlayer.reset();
			isPlaying = false;
			if (lastPlayVoiceImage != null) {
				anim.stop();
				lastPlayVoiceImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);
			}
		} else if (file.exists()) {// VOICE文件存在，播放语音
			// The file is on disk: the player is reset, given the file's descriptor and prepared
			// asynchronously; playback and the state fields are set only in onPrepared.
			try {
				// 重置媒体播放器
				mediaPlayer.reset();
				FileInputStream fis = new FileInputStream(file);
				mediaPlayer.setDataSource(fis.getFD());
				// Closing the stream right after setDataSource is allowed, because MediaPlayer
				// keeps its own reference to the descriptor.
				fis.close();
				mediaPlayer.prepareAsync();

				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.start();
						image.setBackgroundResource(R.anim.chatfrom_voice_playing);
						anim.start();

						lastPlayVoiceImage = image;
						playingLayout = nowLayout;
						isPlaying = true;

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// When the clip ends, the player is reset and all three tracking fields are cleared,
			// so the next tap starts fresh.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.reset();
					anim.stop();
					isPlaying = false;
					playingLayout = null;
					lastPlayVoiceImage = null;
					image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
				}
			});
		} else {// VOICE文件不存在，下载文件
			// No local file: the sound is downloaded to the same path and played on success. Here
			// the state fields are set as soon as preparation starts, not when it finishes.
			Params params = new Params();
			final File localFile = file;
			DownLoadFiles dowmloadFiles = new DownLoadFiles(context, share.getSounds(), localFile, false);
			dowmloadFiles.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					try {
						FileInputStream fis = new FileInputStream(localFile);
						mediaPlayer.reset();
						mediaPlayer.setDataSource(fis.getFD());
						mediaPlayer.prepareAsync();
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mediaPlayer.start();
							}
						});

						image.setBackgroundResource(R.anim.chatfrom_voice_playing);
						anim.start();
						lastPlayVoiceImage = image;

						isPlaying = true;
						playingLayout = nowLayout;

						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								mp.reset();
								isPlaying = false;
								playingLayout = null;
								anim.stop();
								image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
							}
						});
					} catch (Exception e) {
						isPlaying = false;
						playingLayout = null;
						LogUtils.error("", e);
					}
				}
			});

			// A failed download clears the playing state, restores the icon and shows a toast.
			dowmloadFiles.setAsyncTaskFailCallback(new net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					isPlaying = false;
					playingLayout = null;
					image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
					ToastUtils.displayTextShort(context, "没有找到语音文件，请稍后再试！");
				}

			});
			dowmloadFiles.execute(params);
		}
	}

	/**
	 * Inflates the layout without a parent when there is no view to recycle; otherwise it returns
	 * convertView, which getItemViewType has already matched to this layout.
	 */
	private View getViewMayCache(View convertView, int resource) {
		View result;
		if (convertView == null) {
			result = LayoutInflater.from(context).inflate(resource, null);
		} else {
			result = convertView;
		}
		return result;
	}

}
