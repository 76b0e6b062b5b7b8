/*
 * Builds the rows of a list of class album posts, where each post is shown either as a photo entry
 * or as a video entry depending on its type. For each row, getView inflates a new layout and fills
 * in the author, time, praise names, comments and counts. It then wires click handlers for
 * deleting, commenting, praising, opening images and playing video. Those handlers change the
 * shared ClassPhoto objects and start background tasks. Praise and comment results are written
 * back into the post's own praise and comment lists, and then notifyDataSetChanged makes getView
 * rebuild the row from those lists. submitPraiseIntegral is called after a comment is added or a
 * praise is added, and it awards points only to parent users.
 */
package net.quatenex.szxy.android.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.VideoActivity;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.ClassPhotoDao;
import net.quatenex.szxy.android.classcircle.ClassCircleManager;
import net.quatenex.szxy.android.dialog.CommentDialog;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.entity.clazz.ClassPhoto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.android.task.DeleteClassPhotoTask;
import net.quatenex.szxy.android.task.classcircle.PraiseTask;
import net.quatenex.szxy.android.task.score.AddIntegralTask;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ImageLoaderUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.NetworkUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;

/**
 * The adapter keeps the caller's list object itself rather than a copy made here, so changes the
 * caller makes to it show up on the next notifyDataSetChanged.
 */
public class ClassPhotoAdapter extends BaseAdapter {
	private final Activity activity;
	/**
	 * 相册列表
	 */
	private final List<ClassPhoto> photos;
	/**
	 * 当前用户对象
	 */
	private final LoginedUser user;
	
	/**
	 * Receives the row position after a post is removed from local storage; this adapter never
	 * removes the entry from photos itself, so dropping it from the list is left to whatever this
	 * callback does.
	 */
	private final ActionCallback deleteCallback;
	/**
	 * Created on the thread that constructs the adapter, so runnables posted from task success
	 * callbacks run on that thread's looper and may touch views there.
	 */
	Handler handler = new Handler();
	
	public ClassPhotoAdapter(Activity activity, List<ClassPhoto> photos,
			LoginedUser user,ActionCallback deleteCallback) {
		this.activity = activity;
		this.photos = photos;
		this.user = user;
		this.deleteCallback = deleteCallback;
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
	public int getCount() {
		// The row count comes straight from the shared list, so it changes as soon as the list is
		// modified, even before notifyDataSetChanged is called.
		return photos.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh layout in the type branches and ignores any recycled view,
		// so no state from an earlier row can leak into this one.
		final ClassPhoto photo = photos.get(position);
		final List<ClassSharePraise> praises = photo.getPraiseList();
		final List<ClassComment> comments = photo.getCommentList();
		int type = photo.getType();
		// Joins every praiser's real name with a trailing comma; for two praises named A and B
		// this gives "A,B,", and for no praises it stays empty.
		String userName = "";
		for (ClassSharePraise classSharePraise : praises) {
			userName += classSharePraise.getRealName()+",";
		}
		// Holds at most one entry, the comma-terminated name string from row build time, so a new
		// praise can be shown as that prefix plus the current user's name, for example "A,B," plus
		// "C" giving "A,B,C".
		final List<String> stringList = new ArrayList<String>();
		if(!userName.equals("")){
			stringList.add(userName);
		}
		// Type 1 builds a photo row and type 2 a video row; any other type skips both branches and
		// returns convertView exactly as it was passed in.
		switch(type) {
		case 1: {
			convertView = LayoutInflater.from(activity).inflate(R.layout.elec_list_item_photo, null);
			final ImageView image = (ImageView) convertView.findViewById(R.id.photoImageView);
			final ImageView commentImage = (ImageView) convertView.findViewById(R.id.commentImage);
			final TextView commentNumTextView = (TextView) convertView.findViewById(R.id.commentNum);
			final TextView delete = (TextView) convertView.findViewById(R.id.delete);
			final ImageView praiseImage = (ImageView) convertView.findViewById(R.id.praiseImage);
			final LinearLayout praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
			final ImageView lineDividerImage = (ImageView) convertView.findViewById(R.id.lineDividerImage);
			final TextView praiseUserNameTextView = (TextView) convertView.findViewById(R.id.praiseUserName);
			final TextView praiseNumTextView = (TextView) convertView.findViewById(R.id.praiseNum);
			final LinearLayout commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
			final RelativeLayout commentAndPraiseLayout = (RelativeLayout) convertView.findViewById(R.id.commentAndPraiseLayout);
			final RelativeLayout commentPraiseListLayout = (RelativeLayout) convertView.findViewById(R.id.commentPraiseListLayout);
			// Width fills the parent; a BELOW rule is added further down so the comment and praise
			// bar sits under either the single image or the grid.
			final RelativeLayout.LayoutParams  rl_Params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			commentLayout.removeAllViews();
			// Each comment is inserted at index 0, so the list order is reversed on screen: for
			// comments [c1, c2, c3] the layout shows c3, c2, c1 from top to bottom.
			for (ClassComment classComment : comments) {
				final TextView newCommentTextView = new TextView(activity);
				newCommentTextView.setTextColor(activity.getResources().getColor(R.color.color_white_gray));
				// The author's name is wrapped in a colored font tag with a colon and placed
				// before the comment words, and HtmlTextHelper renders the combined markup into
				// the TextView.
				String commentUserNamecolor = "<font color='#48b5f7'>"+classComment.getRealName()+":</font>";
				
				HtmlTextHelper.setHtmlText(activity, newCommentTextView, commentUserNamecolor + classComment.getWords(),30,30);
				commentLayout.addView(newCommentTextView,0);
			}
			// On a new comment, it is put at index 0 of the post's list and its view is appended
			// at the bottom of the layout. Because the rebuild loop reverses the list, index 0
			// also ends up at the bottom after notifyDataSetChanged, so the two placements agree.
			// Points are submitted first and the comment is passed to ClassCircleManager last.
			final CommentDialog commentDialog = new CommentDialog(activity, R.style.dialog2, photo.getId(), null, true, new ActionCallback(){
				@Override
				public void onAction(Object... objects) {
					final ClassComment classComment = (ClassComment) objects[0];
					comments.add(0,classComment);
					final TextView newCommentTextView = new TextView(activity);
					String commentUserNamecolor = "<font color='#48b5f7'>"+classComment.getRealName()+":</font>";
					submitPraiseIntegral();
					HtmlTextHelper.setHtmlText(activity, newCommentTextView, commentUserNamecolor+classComment.getWords(),30,30);
					commentLayout.addView(newCommentTextView);
					notifyDataSetChanged();
					ClassCircleManager.getInstance(activity).sendComment("", classComment);
				}
			});
			// The whole praise and comment area is hidden only when the post has neither praises
			// nor comments.
			if(praises.isEmpty() && comments.isEmpty()){
				commentPraiseListLayout.setVisibility(View.GONE);
			}else{
				commentPraiseListLayout.setVisibility(View.VISIBLE);
			}
			
			//初始化时
			if(praises.size() == 0){
				lineDividerImage.setVisibility(View.GONE);
				praiseLayout.setVisibility(View.GONE);
			}else{
				// Each name adds a comma, so a length of exactly 1 happens only for a single
				// praise whose real name is empty. Otherwise substring drops the final comma, for
				// example "A,B," becomes "A,B".
				if(userName.length() != 1){
					praiseLayout.setVisibility(View.VISIBLE);
					praiseUserNameTextView.setText(userName.substring(0, userName.length() - 1));
				}else{
					praiseLayout.setVisibility(View.GONE);
				}
				// The divider is shown only when both praises and comments exist, so it separates
				// the two lists.
				if(!comments.isEmpty()){
					lineDividerImage.setVisibility(View.VISIBLE);
				} else {
					lineDividerImage.setVisibility(View.GONE);
				}
			}
			// Only the post's author gets the delete button.
			if(photo.getUserId().equals(user.getUserId())) {
				delete.setVisibility(View.VISIBLE);
			}else {
				delete.setVisibility(View.GONE);
			}
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final TwoButtonDialog dialog = new TwoButtonDialog(activity, R.style.dialog, "\u786e\u5b9a\u5220\u9664\u8be5\u6761\u76f8\u518c\uff1f", "\u786e\u5b9a", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The local record is removed and the owner is notified before the
							// server task runs. If the task fails, a toast shows the message but
							// the removed row is not restored.
							ClassPhotoDao.getInstance(activity).deletePhoto(photo);
							deleteCallback.onAction(position);
							final DeleteClassPhotoTask task = new DeleteClassPhotoTask(activity,false);
							task.setFailureCallback(new ErrorCallback() {
								@Override
								public void onError(Result result) {
									ToastHelper.showShortToast(activity, result.getMessage());
								}
							});
							// The task gets the post id paired with the current user in one
							// KeyValuePair.
							task.execute(new KeyValuePair(photo.getId(), user));
						}
					}, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					dialog.show();
				}
			});
			commentImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One dialog is created per getView call, and the isShowing check keeps a
					// second tap from showing it again while it is open.
					if(!commentDialog.isShowing()){
						commentDialog.show();
					}
				}
			});
			
			//当前用户是否对此图像进行点赞操作
			if(!Validators.isEmpty(praises)) {
				final List<String> userList = new ArrayList<String>();
				userList.clear();
				for (ClassSharePraise classSharePraise : praises) {
					userList.add(classSharePraise.getUserId().trim());
				}
				if(userList.contains(user.getUserId())){
					praiseImage.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
				}else{
					praiseImage.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
				}
			} else {
				praiseImage.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
			}
			//是否有评论操作
			if(!Validators.isEmpty(comments)) {
				List<String> userList = new ArrayList<String>();
				userList.clear();
				for (ClassComment classcomment : comments) {
					userList.add(classcomment.getUserId().trim());
				}
				if(userList.contains(user.getUserId())){
					commentImage.setBackgroundResource(R.drawable.icon_bjxc_pinglun_sel);
				} else {
					commentImage.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
				}
			} else {
				commentImage.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
			}
			//点赞
			praiseImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View praiseView) {
					// Without a network the click only shows a toast and sends nothing, so the
					// list and icon stay unchanged.
					boolean network = NetworkUtils.isNetworkAvailable(activity);
					if(!network) {
						ToastHelper.showShortToast(activity, "\u8bf7\u5148\u8fde\u63a5Wifi\u6216\u8702\u7a9d\u7f51\u7edc");
						return;
					}
					final PraiseTask pTask = new PraiseTask(activity,false);
					pTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(final Result result) {
							// The task may report success off the UI thread, so every view and
							// list change below is posted through the handler.
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The server's reply is treated as a string of names. When it
									// is empty, splitting yields one empty part, so count is 1 and
									// the number text is set to 1 until a later line or a row
									// rebuild overwrites it.
									String commentString = (String) result.getObject();
									if(commentString.length() != 0){
										praiseLayout.setVisibility(View.VISIBLE);
									}else {
										String[] str = commentString.trim().split(" ");
										int count = str.length;
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < str.length; i++) {
											if(!Validators.isEmpty(str[i])){
												sb.append(str[i]);
											}
											if(count-1 != i){
												sb.append("\uff0c");
											}
										}
										praiseView.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
										praiseNumTextView.setText(""+count);
									}
									//添加到数据对象中
									if(commentString.indexOf(user.getName()) != -1) {
										List<ClassSharePraise> praises = photo.getPraiseList();
										// Falls back to a fresh list when the post has no praise
										// list, so the add below always has a target.
										if(praises == null) {
											praises = new ArrayList<ClassSharePraise>();
										}
										ClassSharePraise praise = new ClassSharePraise();
										praise.setUserId(user.getUserId());
										praise.setRealName(user.getName());
										praise.setClassId(photo.getClassId());
										praise.setTopId(photo.getId());
										praise.setTopUserId(photo.getUserId());
										praise.setIsNew(1);
										praise.setCreationTime(new Date().getTime());
										praise.setRemark("");
										// The new praise is appended to the post's list so that
										// the rebuild triggered at the end of this runnable shows
										// it in the names, count and selected icon.
										praises.add(praise);
										
										//显示点赞列表
										praiseLayout.setVisibility(View.VISIBLE);
										
										// Uses the names captured when the row was built, not the
										// current list, so praises added since then by other
										// clicks are not part of this text.
										if(stringList.size() == 0) {
											praiseUserNameTextView.setText(praise.getRealName());
										} else {
											praiseUserNameTextView.setText(stringList.get(0)+praise.getRealName());
										}
										submitPraiseIntegral();
										
										//保存点赞记录
										ClassCircleManager.getInstance(activity).savePraise(praise);
										// The count is taken from the list after the add, so a
										// post that had two praises shows 3.
										praiseNumTextView.setText(praises!=null ? ""+praises.size():"0");
									} else {
										List<ClassSharePraise> praises = photo.getPraiseList();
										if(praises != null) {
											// Only the first praise by the current user is
											// removed, and the loop breaks right away because
											// continuing a for-each after removing from the list
											// would throw ConcurrentModificationException.
											for(ClassSharePraise classSharePraise : praises) {
												if(user.getUserId().equals(classSharePraise.getUserId().trim())) {
													praises.remove(classSharePraise);
													praiseView.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
													if(praises.isEmpty()){
														praiseLayout.setVisibility(View.GONE);
													}else{
														praiseLayout.setVisibility(View.VISIBLE);
														// Rebuilds the comma-joined names from the remaining
														// praises; the list is known to be non-empty here,
														// so ss has at least one character and the substring
														// that drops the trailing comma is valid.
														String ss = "";
														for (ClassSharePraise classSharePraise2 : praises) {
															ss += classSharePraise2.getRealName()+",";
														}
														praiseUserNameTextView.setText(ss.substring(0,ss.length()-1));
													}
													ClassCircleManager.getInstance(activity).deleteComment(user,classSharePraise.getTopId());
													praiseNumTextView.setText(praises!=null ? ""+praises.size():"0");
													break;
												}
											}
										}
									}
									// Asks the list to rebuild every row from the updated post
									// lists, which replaces the direct view edits made above.
									notifyDataSetChanged();
								}
							});
						}
					});
					pTask.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							ToastHelper.showLongToast(activity, "\u53d1\u9001\u5931\u8d25\uff1a" + result.getMessage());
						}
					});
					// The same request is sent for both praising and withdrawing a praise. It
					// carries only the post id, the post author's id and praise type 1, and the
					// reply string decides which case happened.
					final ClassSharePraise classSharePraise = new ClassSharePraise();
					classSharePraise.setTopId(photo.getId());
					classSharePraise.setTopUserId(photo.getUserId());
					classSharePraise.setPraiseType(1);
					pTask.execute(new KeyValuePair(classSharePraise));
				}

			});
			
			String[] strs;
			//检查是否存在本地的照片地址，若有则显示,若没有则显示网络告片地址
			if(!StringUtils.isEmpty(photo.getLocalUrl())) {
				strs = photo.getLocalUrl().split(",");
			} else {
				strs = photo.getContent().split(",");
			}
			if(strs == null) {
				strs = new String[0];
			}
			//若只有一张图片显示大图，若两张或以上显示缩略图
			if(strs.length == 1) {
				rl_Params.addRule(RelativeLayout.BELOW,R.id.photoImageView);
				commentAndPraiseLayout.setLayoutParams(rl_Params);
				final String photoUrl = strs[0];
				ImageLoader2.displayWithDefaults(image, photoUrl);
				
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer gets the one address as a one-element array, together with
						// the logged-in user and fixed index and load-type values.
						final Intent intent = new Intent();
						intent.setClass(activity, ViewImageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("image_urls", new String[]{photoUrl});
						intent.putExtra("image_index", 1);
						intent.putExtra("param.logined_user", user);
						intent.putExtra("param.loadtype", 3);
						activity.startActivity(intent);
					}
				});
			} else {
				final MyGridView gridView = (MyGridView) convertView.findViewById(R.id.photoImageGridView);
				rl_Params.addRule(RelativeLayout.BELOW,R.id.photoImageGridView);
				commentAndPraiseLayout.setLayoutParams(rl_Params);
				// Two or more addresses go to a grid whose adapter gets every address plus the
				// post and user.
				final PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(activity, strs, photo, user);
				gridView.setAdapter(photoGridAdapter);
			}
			final TextView timeTextView = (TextView) convertView.findViewById(R.id.todayTimePhoto);
			final TextView userNameTextView = (TextView) convertView.findViewById(R.id.userNameByImage);
			timeTextView.setText(DateUtils2.formatTime(photo.getCreationTime()));
			userNameTextView.setText(photo.getUserName());
			// Counts are read from the post's lists at build time, so after notifyDataSetChanged
			// they reflect any praise or comment added through the handlers above.
			commentNumTextView.setText(photo.getCommentList()!=null ? ""+photo.getCommentList().size():"0");
			praiseNumTextView.setText(photo.getPraiseList()!=null ? ""+photo.getPraiseList().size():"0");
			break;
		}
		case 2: {
			// The video row repeats the photo row's logic with the video layout's view ids.
			convertView = LayoutInflater.from(activity).inflate(R.layout.elec_list_item_video, null);
			final ImageView commentImageVideo = (ImageView) convertView.findViewById(R.id.commentImageVideo);
			final TextView commentNumTextVideo = (TextView) convertView.findViewById(R.id.commentNumVideo);
			final TextView VideopraiseUserName = (TextView) convertView.findViewById(R.id.videoPraiseUserName);
			final ImageView praiseImageVideo = (ImageView) convertView.findViewById(R.id.praiseImageVideo);
			final LinearLayout praiseVideoLayout = (LinearLayout) convertView.findViewById(R.id.praiseVideoLayout);
			final TextView praiseNumTextVideo = (TextView) convertView.findViewById(R.id.praiseNumVideo);
			final TextView timeTextViewVideo = (TextView) convertView.findViewById(R.id.todayTimeVideo);
			final TextView userNameTextViewVideo = (TextView) convertView.findViewById(R.id.userNameByVideo);
			final TextView deleteVideo = (TextView) convertView.findViewById(R.id.deleteVideo);
			final ImageView VideiImageShow = (ImageView) convertView.findViewById(R.id.videoImage);
			final ImageView videoLineDividerImage = (ImageView) convertView.findViewById(R.id.videoLineDividerImage);
			final LinearLayout commentVideoLayout = (LinearLayout) convertView.findViewById(R.id.commentVideoLayout);
			final RelativeLayout videoCommentPraiseListLayout = (RelativeLayout) convertView.findViewById(R.id.videoCommentPraiseListLayout);
			if(praises.isEmpty() && comments.isEmpty()){
				videoCommentPraiseListLayout.setVisibility(View.GONE);
			}else{
				videoCommentPraiseListLayout.setVisibility(View.VISIBLE);
			}
			if(photo.getUserId().equals(user.getUserId())){
				deleteVideo.setVisibility(View.VISIBLE);
			}else{
				deleteVideo.setVisibility(View.GONE);
			}
			//加载评论内容
			commentVideoLayout.removeAllViews();
			for (ClassComment classComment : comments) {
				final TextView newCommentTextView = new TextView(activity);
				newCommentTextView.setTextColor(activity.getResources().getColor(R.color.color_white_gray));
				String commentUserNamecolor = "<font color='#48b5f7'>"+classComment.getRealName()+":</font>";
				HtmlTextHelper.setHtmlText(activity, newCommentTextView, commentUserNamecolor + classComment.getWords() ,30,30);
				commentVideoLayout.addView(newCommentTextView,0);
			}
			//评论Dialog
			final CommentDialog commentDialog = new CommentDialog(activity, R.style.dialog2, photo.getId(), null, true, new ActionCallback(){
				@Override
				public void onAction(Object... objects) {
					final ClassComment classComment = (ClassComment) objects[0];
					comments.add(0,classComment);
					final TextView newCommentTextView = new TextView(activity);
					newCommentTextView.setTextColor(activity.getResources().getColor(R.color.color_white_gray));
					String commentUserNamecolor = "<font color='#48b5f7'>"+classComment.getRealName()+":</font>";
					submitPraiseIntegral();
					HtmlTextHelper.setHtmlText(activity, newCommentTextView, commentUserNamecolor + classComment.getWords(),30,30);
					commentVideoLayout.addView(newCommentTextView);
					notifyDataSetChanged();
					ClassCircleManager.getInstance(activity).sendComment("", classComment);
				}
			});
			
			// Same visibility rules as the photo row: names are hidden for a single empty name,
			// and the divider appears only when praises and comments both exist.
			if(praises.size() == 0){
				praiseVideoLayout.setVisibility(View.GONE);
				videoLineDividerImage.setVisibility(View.GONE);
			}else{
				if(userName.length() != 1){
					praiseVideoLayout.setVisibility(View.VISIBLE);
					VideopraiseUserName.setText(userName.substring(0, userName.length() - 1));
				}else{
					praiseVideoLayout.setVisibility(View.GONE);
				}
				if(!comments.isEmpty()){
					videoLineDividerImage.setVisibility(View.VISIBLE);
				} else {
					videoLineDividerImage.setVisibility(View.GONE);
				}
			}
			deleteVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final TwoButtonDialog dialog = new TwoButtonDialog(activity, R.style.dialog, "\u786e\u5b9a\u5220\u9664\u8be5\u6761\u76f8\u518c\uff1f", "\u786e\u5b9a", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Same order as the photo delete: local removal and the owner callback
							// come before the server task, and a failure only shows a toast.
							ClassPhotoDao.getInstance(activity).deletePhoto(photo);
							deleteCallback.onAction(position);
							final DeleteClassPhotoTask task = new DeleteClassPhotoTask(activity,false);
							task.setFailureCallback(new ErrorCallback() {
								@Override
								public void onError(Result result) {
									ToastHelper.showShortToast(activity, result.getMessage());
								}
							});
							task.execute(new KeyValuePair(photo.getId(), user));
						}
					}, "\u53d6\u6d88", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					});
					dialog.show();
				}
			});
			// The thumbnail is taken from the first two comma-separated entries: the first if it
			// ends with "jpg", otherwise the second. For "clip.mp4,cover.jpg" the second entry is
			// chosen.
			String vedioPicUrl = "";
			
			if(!StringUtils.isEmpty(photo.getLocalUrl())) {
				String[] str = photo.getLocalUrl().split(",");
				if(str[0].endsWith("jpg")){
					vedioPicUrl = str[0];
				}else{
					vedioPicUrl = str[1];
				}
				
				// The local thumbnail is used only if the file is still on disk; otherwise the
				// remote content list is tried with the same selection rule.
				if(new File(vedioPicUrl).exists()) {
					ImageLoaderUtils.display(VideiImageShow, vedioPicUrl);
				} else {
					str = photo.getContent().split(",");
					// Remote content needs at least two entries before a thumbnail is picked; with
					// fewer, only a toast is shown and the image stays empty.
					if(str.length > 1) {
						if(str[0].endsWith("jpg")){
							vedioPicUrl = str[0];
						}else{
							vedioPicUrl = str[1];
						}
						ImageLoader2.displayWithDefaults(VideiImageShow, vedioPicUrl);
					} else {
						ToastHelper.showShortToast(activity, "\u89c6\u9891\u5730\u5740\u5f02\u5e38");
					} 
				}
			} else {
				String[] str = photo.getContent().split(",");
				if(str.length > 1) {
					if(str[0].endsWith("jpg")){
						vedioPicUrl = str[0];
					}else{
						vedioPicUrl = str[1];
					}
					ImageLoader2.displayWithDefaults(VideiImageShow, vedioPicUrl);
				} else {
					ToastHelper.showShortToast(activity, "\u89c6\u9891\u5730\u5740\u5f02\u5e38");
				}
			}
			
			if(!Validators.isEmpty(praises)) {
				List<String> userList = new ArrayList<String>();
				userList.clear();
				for (ClassSharePraise classSharePraise: praises) {
					userList.add(classSharePraise.getUserId().trim());
				}
				if(userList.contains(user.getUserId())){
					praiseImageVideo.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
				}else{
					praiseImageVideo.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
				}
			} else {
				praiseImageVideo.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
			}
			
			if(!Validators.isEmpty(comments)) {
				List<String> userList = new ArrayList<String>();
				userList.clear();
				for (ClassComment classcomment : comments) {
					userList.add(classcomment.getUserId().trim());
				}
				if(userList.contains(user.getUserId())){
					commentImageVideo.setBackgroundResource(R.drawable.icon_bjxc_pinglun_sel);
				} else {
					commentImageVideo.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
				}
			} else {
				commentImageVideo.setBackgroundResource(R.drawable.icon_bjxc_pinglun_normal);
			}
			VideiImageShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The playback address comes from the remote content: the first entry if it
					// ends with "mp4", otherwise the second. For "cover.jpg,clip.mp4" the url is
					// clip.mp4 and the extension is "mp4".
					String[] vedioDownload = photo.getContent().split(",");
					String url = "";
					if(vedioDownload[0].endsWith("mp4")) {
						url = vedioDownload[0];
					} else if(vedioDownload.length > 1) {
						url = vedioDownload[1];
					} else {
						ToastHelper.showShortToast(activity, "\u89c6\u9891\u5730\u5740\u5f02\u5e38");
						return;
					}
					final String extension = StringUtils.substringAfterLast(url,".");
					// If a file for this post id and extension already exists at the media path,
					// that local path is played; otherwise the player gets the remote url.
					final String vedioName= MediaFileUtils.videoPath(photo.getId(), extension);
					final File file = new File(vedioName);
					if(file.exists()) {
						final Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("vedio.url",vedioName);
						intent.setClass(activity, VideoActivity.class);
						activity.startActivity(intent);
					} else {
						final Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.putExtra("vedio.url",url);
						intent.setClass(activity, VideoActivity.class);
						activity.startActivity(intent);
					}
				}
			});
			commentImageVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!commentDialog.isShowing()){
						commentDialog.show();
					}
				}
			});
			praiseImageVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View praiseView) {
					// The praise flow is the same as the photo row's, except that a new praise
					// goes through sendPraise, and points are submitted after the count is
					// updated.
					boolean network = NetworkUtils.isNetworkAvailable(activity);
					if(!network) {
						ToastHelper.showShortToast(activity, "\u8bf7\u5148\u8fde\u63a5Wifi\u6216\u8702\u7a9d\u7f51\u7edc");
						return;
					}
					final PraiseTask pTask = new PraiseTask(activity,false);
					pTask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(final Result result) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									String commentString = (String) result.getObject();
									// A non-empty reply only reveals the praise area; the
									// empty-reply branch counts space-separated parts exactly as
									// in the photo row.
									if(commentString.length() != 0){
										praiseVideoLayout.setVisibility(View.VISIBLE);
									}else {
										String[] str = commentString.trim().split(" ");
										int count = str.length;
										StringBuffer sb = new StringBuffer();
										for (int i = 0; i < str.length; i++) {
											if(!Validators.isEmpty(str[i])){
												sb.append(str[i]);
											}
											if(count-1 != i){
												sb.append("\uff0c");
											}
										}
										praiseView.setBackgroundResource(R.drawable.icon_bjxc_dianzan_sel);
										praiseNumTextVideo.setText(""+count);
									}
									// The reply containing the current user's name counts as a new
									// praise; otherwise the user's first praise is removed from
									// the list.
									if(commentString.indexOf(user.getName()) != -1) {
										List<ClassSharePraise> praises = photo.getPraiseList();
										if(praises == null) {
											praises = new ArrayList<ClassSharePraise>();
										}
										final ClassSharePraise classSharePraise = new ClassSharePraise();
										classSharePraise.setUserId(user.getUserId());
										classSharePraise.setRealName(user.getName());
										classSharePraise.setClassId(photo.getClassId());
										classSharePraise.setTopId(photo.getId());
										classSharePraise.setTopUserId(photo.getUserId());
										classSharePraise.setIsNew(1);
										classSharePraise.setCreationTime(new Date().getTime());
										classSharePraise.setRemark("");
										praises.add(classSharePraise);
										
										//显示点赞列表
										praiseVideoLayout.setVisibility(View.VISIBLE);
										
										if(stringList.size() == 0) {
											VideopraiseUserName.setText(classSharePraise.getRealName());
										} else {
											VideopraiseUserName.setText(stringList.get(0)+classSharePraise.getRealName());
										}
										//发送点赞
										ClassCircleManager.getInstance(activity).sendPraise(user, classSharePraise);
										praiseNumTextVideo.setText(praises!=null ? ""+praises.size():"0");
										//提交点赞积分
										submitPraiseIntegral();
									} else {
										List<ClassSharePraise> praises = photo.getPraiseList();
										if(praises != null) {
											// Breaking right after the removal keeps the for-each
											// from touching the modified list again.
											for(ClassSharePraise classSharePraise : praises) {
												if(user.getUserId().equals(classSharePraise.getUserId().trim())) {
													praises.remove(classSharePraise);
													//按钮背景变回
													praiseView.setBackgroundResource(R.drawable.icon_bjxc_dianzan_normal);
													ClassCircleManager.getInstance(activity).deleteComment(user,classSharePraise.getTopId());
													praiseNumTextVideo.setText(praises!=null ? ""+praises.size():"0");
													// When no praises are left the names area is hidden;
													// otherwise the names are rejoined with commas and
													// the trailing one is cut.
													if(praises.isEmpty()){
														praiseVideoLayout.setVisibility(View.GONE);
													}else{
														//显示点赞列表
														praiseVideoLayout.setVisibility(View.VISIBLE);
														String ss = "";
														for (ClassSharePraise classSharePraise2 : praises) {
															ss += classSharePraise2.getRealName()+",";
														}
														VideopraiseUserName.setText(ss.substring(0,ss.length()-1));
													}
													ClassCircleManager.getInstance(activity).deleteComment(user,classSharePraise.getTopId());
													praiseNumTextVideo.setText(praises!=null ? ""+praises.size():"0");
													break;
												}
											}
										}
									}
									// Rebuilds the rows from the updated lists, replacing the
									// direct view edits made above.
									notifyDataSetChanged();
								}
							});
						}
					});
					pTask.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(Result result) {
							ToastHelper.showLongToast(activity, "\u53d1\u9001\u5931\u8d25\uff1a" + result.getMessage());
						}
					});
					final ClassSharePraise classSharePraise = new ClassSharePraise();
					classSharePraise.setTopId(photo.getId());
					classSharePraise.setTopUserId(photo.getUserId());
					classSharePraise.setPraiseType(1);
					pTask.execute(new KeyValuePair(classSharePraise));
				}
			});
			// Time, author and counts are filled last, from the post as it stands when the row is
			// built.
			timeTextViewVideo.setText(DateUtils2.formatTime(photo.getCreationTime()));
			userNameTextViewVideo.setText(photo.getUserName());
			commentNumTextVideo.setText(photo.getCommentList()!=null ? ""+photo.getCommentList().size():"0");
			praiseNumTextVideo.setText(photo.getPraiseList()!=null ? ""+photo.getPraiseList().size():"0");
			break;
		}
		}
		// Returns a freshly inflated row for types 1 and 2, or the incoming convertView for any
		// other type.
		return convertView;
	}
	/**
	 * 家长用户提交班级相册点赞积分
	 */
	private void submitPraiseIntegral(){
		// Only parent users earn points. The task gets the user and the integer value of the
		// class-photo praise activity, and it is called both after a comment is added and after a
		// praise is added.
		if(user.isParent()){
			new AddIntegralTask(activity, false)
			.execute(new KeyValuePair(user), new KeyValuePair(Integer.valueOf(IntegralActivityEnum.CLIENT_CLASSPHOTO_PAR_PRAISE.getValue())));
		}
	}
}
