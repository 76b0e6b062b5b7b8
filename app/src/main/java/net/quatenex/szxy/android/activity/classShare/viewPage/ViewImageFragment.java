/*
 * Shows one image in a zoomable PhotoView and loads it in one of three ways, chosen by loadType,
 * which the newInstance factories store in the arguments Bundle and onCreate reads back.
 * onCreateView wires the listeners: a single tap closes the host activity, and a long press opens
 * a save or share menu that also depends on loadType. onActivityCreated starts the load. Shared
 * and album images go through ImageLoader2, whose callback fills the bitmap field; chat images are
 * read from a local file or downloaded on a worker thread that posts view updates through handler.
 * savePicture and getLocalUrl later write the in-memory pixels to a timestamped file under
 * Constants.IMAGE_DOWNLOAD_PATH and ask the media scanner to index it.
 */
package net.quatenex.szxy.android.activity.classShare.viewPage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.view.photoview.PhotoView;
import com.obnetec.bigappleui.view.photoview.PhotoViewAttacher;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.SystemGroupListActivity;
import net.quatenex.szxy.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.android.activity.classShare.ClassCircleEditActivity;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.SystemGroup;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.message.MsgList4SystemGroup;
import net.quatenex.szxy.android.helper.PhotoSharer;
import net.quatenex.szxy.android.model.weixin.SystemGroupModel;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.message2.MessageCallback;
import net.quatenex.szxy.android.util.DisplayConfigs;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.FileUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.ChooseDialog;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ImageMessage;

public class ViewImageFragment extends Fragment {

	private static final String LOAD_TYPE = "load.type";

	// 传入要显示的图片路径
	private static final String IMAGE_URL = "image.url";

	private static final String TO_TYPEID = "to.typeId";
	private static final String MSG_ID = "msg.id";
	private static final String MSG_IS_OUT = "param.msg.is.out";
	private static final String ACCOUNT_ID = MSG_ID;
	private static final String LOGINED_USER = "logined_user";
	
	private static final String CLASS_ID = "class.id";

	private int loadType;
	private String imageUrl;

	private PhotoView imageView;
	private ProgressBar progressBar;
	private TextView progressTextView;
	private Thread imageGetThread;
	/**
	 * Bound to the looper of the thread that constructs the fragment; imageGetThread routes every
	 * progress and result update through it, because views may only be touched on the UI thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Set only by the loader's loadCompleted callback, so it stays null until that load finishes
	 * and is never set for chat images; savePicture reads the view's drawable in that case
	 * instead.
	 */
	private Bitmap bitmap;
	private int toTypeId;
	private String msgId;
	private LoginedUser loginedUser;
	// 本地消息
	private List<MsgList> msgLists = Collections.emptyList();

	protected MsgListDao msgListDaoAdapter = DaoRegistry.getMsgListDao();
	private MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
	private boolean msgIsOut;

	/**
	 * Built in onCreate and passed to every ImageLoader2 call; it caps decoding at 300 by 300 and
	 * routes the results to the callback that hides the progress bar.
	 */
	public BitmapDisplayConfig config;

	public static ViewImageFragment newInstance(String imageUrl, int loadType) {
		ViewImageFragment f = new ViewImageFragment();

		Bundle args = new Bundle();
		args.putString(IMAGE_URL, imageUrl);
		args.putInt(LOAD_TYPE, loadType);
		f.setArguments(args);

		return f;
	}

	public static ViewImageFragment newInstance(String imageUrl, int loadType,
			LoginedUser loginedUser) {
		ViewImageFragment f = new ViewImageFragment();

		Bundle args = new Bundle();
		args.putString(IMAGE_URL, imageUrl);
		args.putInt(LOAD_TYPE, loadType);
		args.putSerializable(LOGINED_USER, loginedUser);
		f.setArguments(args);

		return f;
	}

	/**
	 * Only this factory supplies the chat fields; with the other two, onCreate reads 0 for
	 * toTypeId, null for msgId and false for msgIsOut.
	 */
	public static ViewImageFragment newInstance(String imageUrl, int loadType,
			int toTypeId, String msgId, boolean msgIsOut,
			LoginedUser loginedUser) {
		ViewImageFragment f = new ViewImageFragment();
		f.loginedUser = loginedUser;

		Bundle args = new Bundle();
		args.putSerializable(LOGINED_USER, loginedUser);
		args.putString(IMAGE_URL, imageUrl);
		args.putInt(LOAD_TYPE, loadType);
		args.putInt(TO_TYPEID, toTypeId);
		args.putString(MSG_ID, msgId);
		args.putBoolean(MSG_IS_OUT, msgIsOut);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments must be non-null, so the fragment has to be created through one of the
		// newInstance factories; onCreate also reassigns loginedUser from the Bundle, overriding
		// the direct assignment above.
		imageUrl = getArguments().getString(IMAGE_URL);
		loadType = getArguments().getInt(LOAD_TYPE);
		toTypeId = getArguments().getInt(TO_TYPEID);
		msgId = getArguments().getString(MSG_ID);
		loginedUser = (LoginedUser) getArguments()
				.getSerializable(LOGINED_USER);
		msgIsOut = getArguments().getBoolean(MSG_IS_OUT);

		config = new BitmapDisplayConfig();
		config.setBitmapMaxHeight(300);
		config.setBitmapMaxWidth(300);
		config.setImageLoadCallBack(new ImageLoadCallBack() {
			@Override
			public void loadFailed(ImageView imageView,
					BitmapDisplayConfig config) {
				// Both callbacks use progressBar, which is assigned only in onCreateView; the load
				// is started in onActivityCreated, after the view exists.
				ToastUtils.displayTextShort(getActivity(), "图片下载失败");
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void loadCompleted(ImageView imageView, Bitmap bitmap,
					BitmapDisplayConfig config) {
				imageView.setImageBitmap(bitmap);
				// Keeping the decoded bitmap lets savePicture and getLocalUrl write exactly the
				// pixels on screen without decoding again.
				ViewImageFragment.this.bitmap = bitmap;
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	// 图片长按存储功能
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.viewimage_fragment, container, false);
		imageView = (PhotoView) view.findViewById(R.id.imageView);
		progressTextView = (TextView) view.findViewById(R.id.progressTextView);
		// A single tap anywhere on the photo closes the whole hosting activity, not just this
		// page.
		imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				getActivity().finish();
			}
		});

		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The menu offered depends on loadType; any other value shows nothing, and the
				// method returns false, so the long press is never reported as consumed.
				switch (loadType) {
				case ViewImageActivity.LOADTYPE_SHARE_SELECTED_IMAGE:
					List<String> eventsList = new ArrayList<String>();
					eventsList.add("保存图片");
					ChooseDialog.Builder builder = new ChooseDialog.Builder(getActivity());
					builder.setItems(eventsList,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									savePicture();
								}
							});
					Dialog dialog = builder.create();
					dialog.show();
					WindowManager.LayoutParams lp = dialog.getWindow()
							.getAttributes();
					// The dialog is shown first and then widened, via DisplayUtils.getRealPx with
					// 600, by rewriting its window attributes.
					lp.width = DisplayUtils.getRealPx(getActivity(), 600);
					dialog.getWindow().setAttributes(lp);
					break;
				case ViewImageActivity.LOADTYPE_CHAT_SELECTED_IMAGE:
					// Group chats get a two-button dialog (save, share to the class album); every
					// other chat target gets only the one-item save menu built in the else branch.
					if (toTypeId == ToType.GROUP.getValue()) {// 看群聊的资料
						final SelectPhotoDialog selectPhotoDialogChat = new SelectPhotoDialog(
								getActivity(), 2);
						selectPhotoDialogChat
								.setChooseAlbumBtnListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										savePicture();
										selectPhotoDialogChat.dismiss();
									}
								});

						selectPhotoDialogChat
								.setTakePhotoBtnListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// classId holds comma-separated ids: "12,34" splits into 2
										// and opens the class chooser with a local copy of the
										// image, while a single id such as "12" leads straight to
										// a confirmation that uploads to that class.
										String[] classIdArr = loginedUser
												.getClassId().split(",");
										if (classIdArr.length > 1) {
											Intent intent = new Intent();
											intent.setClass(getActivity(),
													ChangeClassListActivity.class);
											intent.putExtra(
													ChangeClassListActivity.SHARE_IMAGE_URL_EXTRA,
													getLocalUrl(imageUrl));
											getActivity().startActivity(intent);
											getActivity()
													.overridePendingTransition(
															R.anim.pull_in_right,
															R.anim.push_out_left);
										} else {
											CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
													getActivity(),
													R.style.dialog,
													"确定分享到班级相册",
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {

															// Unlike the chooser path, this upload passes the
															// original imageUrl rather than getLocalUrl's copy,
															// and the whole classId string as the target.
															PhotoSharer shareHelper = new PhotoSharer(
																	getActivity());
															shareHelper
																	.uploadClassPhoto(
																			loginedUser,
																			imageUrl,
																			loginedUser
																					.getClassId());

														}
													}, "取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															dialog.cancel();

														}
													});
											commonTwoBtnDialog.show();
										}

									}
								});

						selectPhotoDialogChat.show();
					}else{
						List<String> eventsList2 = new ArrayList<String>();
						eventsList2.add("保存图片");
						ChooseDialog.Builder builder2 = new ChooseDialog.Builder(getActivity());
						builder2.setItems(eventsList2,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										savePicture();
									}
								});
						Dialog dialog2 = builder2.create();
						dialog2.show();
						WindowManager.LayoutParams lp2 = dialog2.getWindow()
								.getAttributes();
						lp2.width = DisplayUtils.getRealPx(getActivity(), 600);
						dialog2.getWindow().setAttributes(lp2);
					}
					break;
				case ViewImageActivity.LOADTYPE_ELECGROW_SELECTED_IMAGE:
					// Album images get a three-button dialog: save, open ClassCircleEditActivity
					// with a local copy, or share to a system group.
					final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(
							getActivity(), 1);
					selectPhotoDialog
							.setChooseAlbumBtnListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									savePicture();
									selectPhotoDialog.dismiss();
								}
							});

					selectPhotoDialog
							.setTakePhotoBtnListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											ClassCircleEditActivity.class);
									intent.putExtra("loadImageUrl",
											getLocalUrl(imageUrl));
									getActivity().startActivity(intent);
									selectPhotoDialog.dismiss();

								}
							});

					selectPhotoDialog
							.setTakeVideoBtnListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Message lists are reloaded from the DAO for this account on
									// every press, then narrowed to those whose target is one of
									// the account's system groups.
									msgLists = msgListDaoAdapter
											.loadMsgLists(loginedUser
													.getAccountId());
									List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();
									systemGroupList = getSystemGroupList(msgLists);
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									
									// More than one group opens a chooser, none shows a toast, and
									// exactly one asks for confirmation and shares directly to
									// that group; size is tested before emptiness, so the final
									// else sees exactly one element.
									if (systemGroupList.size() > 1) {
										intent.setClass(getActivity(),
												SystemGroupListActivity.class);
										intent.putExtra("systemGroupList",
												(Serializable) systemGroupList);
										intent.putExtra(
												"share_sysgroup_imageUrl",
												getLocalUrl(imageUrl));

										getActivity().startActivity(intent);
										getActivity()
												.overridePendingTransition(
														R.anim.pull_in_right,
														R.anim.push_out_left);

									} else if (Validators
											.isEmpty(systemGroupList)) {
										ToastUtils.displayTextShort(
												getActivity(), "暂无班级群组");
									} else {
										final MsgList4SystemGroup m = systemGroupList
												.get(0);
										CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
												getActivity(),
												R.style.dialog,
												"确定分享给:" + m.getName(),
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														PhotoSharer shareHelper = new PhotoSharer(
																getActivity());
														shareHelper
																.sharePhoto(
																		loginedUser,
																		getLocalUrl(imageUrl),
																		m);
													}
												}, "取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														dialog.cancel();
													}
												});
										commonTwoBtnDialog.show();
									}
								

									// The selection dialog closes in all three branches, right
									// after the chooser starts or the confirmation appears.
									selectPhotoDialog.dismiss();
								}
							});
					selectPhotoDialog.show();
					break;
				}
				return false;
			}
		});
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so imageView, progressBar and progressTextView are already
		// bound when loading begins.
		switch (loadType) {
		case ViewImageActivity.LOADTYPE_SHARE_SELECTED_IMAGE:
			// A thumbnail already cached under thumbnailConfig is used as the placeholder, so the
			// small version shows while the 300-pixel load runs; on a cache miss the default
			// placeholder is kept.
			Bitmap smallbitmap = ImageLoader2.getBitmapFromCache2(imageUrl,
					DisplayConfigs.thumbnailConfig);
			if (smallbitmap != null) {
				config.setLoadingBitmap(smallbitmap);
			}
			ImageLoader2.displayWithConfig(imageView, imageUrl, config);

			break;
		case ViewImageActivity.LOADTYPE_CHAT_SELECTED_IMAGE:
			// Whatever local file exists is shown at once; a download starts only when the file is
			// missing and the message was received rather than sent.
			boolean exists = FileUtils.isDrawableExists(imageUrl);
			imageView.setImageDrawable(FileUtils.getDrawable(imageUrl));
			if (!exists && !msgIsOut) {
				progressBar.setVisibility(View.VISIBLE);
				progressTextView.setText("0%");
				imageGetThread = new Thread() {

					@Override
					public void run() {
						// The result comes back on this worker thread, so the branches below can
						// act on success; the callback reports percentages while the transfer
						// runs.
						boolean success = MessageClient.getInstance()
								.sendWithProgress(
										null,
										new ImageMessage(ToType
												.valueOf(toTypeId), msgId),
										new MessageCallback() {
											@Override
											public void onChanged(
													final int percent) {
												// onChanged is not assumed to run on the UI thread,
												// so each percentage is posted to handler before it
												// touches the text view.
												handler.post(new Runnable() {
													@Override
													public void run() {
														progressTextView
																.setText(percent
																		+ "%");
													}
												});

											}
										});

						// An interrupt flag on the thread takes priority over the result: progress
						// UI is cleared silently, without the failure toast.
						if (Thread.currentThread().isInterrupted()) {
							ViewImageFragment.this.handler
									.post(new Runnable() {
										public void run() {
											progressBar
													.setVisibility(View.GONE);
											progressTextView.setText("");
										}
									});
						} else if (!success) {
							ViewImageFragment.this.handler
									.post(new Runnable() {
										public void run() {
											progressBar
													.setVisibility(View.GONE);
											progressTextView.setText("");
											ToastUtils.displayTextShort(
													getActivity(),
													"下载图片失败，请稍后重试");
										}
									});
						} else {
							// The drawable is decoded here on the worker thread, and only the view
							// update is posted, which keeps file decoding off the UI thread.
							final Drawable drawable = FileUtils
									.getDrawable(imageUrl);
							handler.post(new Runnable() {
								public void run() {
									imageView.setImageDrawable(drawable);
									progressBar.setVisibility(View.GONE);
									progressTextView.setText("");
								}
							});
						}

					}
				};
				imageGetThread.start();
			}

			break;

		case ViewImageActivity.LOADTYPE_ELECGROW_SELECTED_IMAGE:
			Bitmap bitmap = ImageLoader2.getBitmapFromCache2(imageUrl,
					DisplayConfigs.thumbnailConfig);
			if (bitmap != null) {
				config.setLoadingBitmap(bitmap);
			}
			ImageLoader2.displayWithConfig(imageView, imageUrl, config);
			break;

		}
	}

	/**
	 * Wraps each message list whose toId is a key in the account's system-group map and copies
	 * that group's type onto the wrapper, keeping input order. Matched entries are removed from
	 * the passed list through the iterator, so afterwards it holds only non-group conversations.
	 * Empty input gives an empty result.
	 */
	public List<MsgList4SystemGroup> getSystemGroupList(List<MsgList> msgLists) {

		List<MsgList4SystemGroup> systemGroupList = new ArrayList<MsgList4SystemGroup>();
		Map<String, SystemGroup> systemGroupMap = SystemGroupModel
				.getSystemGroup(getActivity(), loginedUser.getAccountId());
		Iterator<MsgList> iter = msgLists.iterator();
		while (iter.hasNext()) {
			MsgList msgList = iter.next();
			if (systemGroupMap.containsKey(msgList.getToId())) {
				SystemGroup sg = systemGroupMap.get(msgList.getToId());
				MsgList4SystemGroup msg4Sg = new MsgList4SystemGroup(msgList);
				msg4Sg.setType(sg.getType());
				systemGroupList.add(msg4Sg);
				iter.remove();
			}
		}
		return systemGroupList;

	}

	/**
	 * Any url starting with "http" (which also covers https) is treated as remote, and the
	 * in-memory bitmap is written to IMAGE_DOWNLOAD_PATH plus the current epoch milliseconds plus
	 * ".jpg", which is returned. Anything else, such as "/sdcard/a.jpg", is taken as a local path
	 * and returned unchanged.
	 */
	private String getLocalUrl(String url) {
		String saveUrl = Constants.IMAGE_DOWNLOAD_PATH + new Date().getTime()
				+ ".jpg";

		if (url.startsWith("http")) {
			// 直接保存内存中的图片到指定路径
			BitmapUtils.saveBitmap2FileName(bitmap, saveUrl);

			MediaScannerConnection.scanFile(getActivity(),
					new String[] { saveUrl }, null, null);
		} else {
			saveUrl = url;
		}
		return saveUrl;
	}

	/**
	 * Chooses which in-memory image to write, then saves it under a millisecond-timestamp name and
	 * triggers a media scan; it returns silently when nothing has loaded yet.
	 */
	private void savePicture() {
		Bitmap saveBitmap = bitmap;
		// Chat images are set as drawables and never pass through loadCompleted, so the bitmap
		// field is null for them and the pixels are taken from the view's BitmapDrawable instead.
		if (loadType == ViewImageActivity.LOADTYPE_CHAT_SELECTED_IMAGE && imageView.getDrawable() instanceof BitmapDrawable) {
			saveBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		}
		if (saveBitmap == null) {
			return;
		}
		// 照片默认路径 + 使用当前时间作为文件名字
		String saveUrl = Constants.IMAGE_DOWNLOAD_PATH + new Date().getTime()
				+ ".jpg";
		// 直接保存内存中的图片到指定路径
		BitmapUtils.saveBitmap2FileName(saveBitmap, saveUrl);

		// 保存图片后刷新相册
		MediaScannerConnection.scanFile(getActivity(),
				new String[] { saveUrl }, null, null);

		// The toast names only the target directory, not the timestamped file name created above.
		ToastUtils.displayTextShort(getActivity(), "图片已保存至"
				+ Constants.IMAGE_DOWNLOAD_PATH);
	}
}
