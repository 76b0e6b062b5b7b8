/*
 * Lets a user pick a local mp4 of at most 15 seconds, compress it, upload it, and then submit a
 * named, described entry that refers to the upload by a generated uuid. Picking a video in
 * onActivityResult fills videoPath and videoDuration and shows the upload button. The upload
 * listener compresses on a pool thread, returns to the main thread through handler, and posts the
 * file to serverUrl. Only a successful upload response sets uploaded, which isFormValid requires,
 * so submission must follow an upload. The cancel and delete buttons reset the path and duration
 * and bring back the add button.
 */
package net.quatenex.szxy.android.activity.action;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.VideoActivity;
import net.quatenex.szxy.android.activity2.AddBlueDreamEntryRequest;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.ThreadPools;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UriUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝梦行动上传页面
 */
public class BlueDreamUploadActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnButton;// 返回按钮
	@InjectView(R.id.title)
	private TextView titleView;// 标题文本框
	@InjectView(R.id.rightBtn)
	private Button rightButton;// 右侧按钮

	@InjectView(R.id.nameEdit)
	private EditText nameEdit;// 名称编辑框
	@InjectView(R.id.contentEdit)
	private EditText contentEdit;// 内容编辑框
	@InjectView(R.id.videoImg)
	private ImageView videoImage;
	@InjectView(R.id.playImg)
	private ImageView playImage;

	@InjectView(R.id.addBtn)
	private ImageView addImage;// 添加视频按钮
	@InjectView(R.id.uploadVideoBtn)
	private Button uploadVideoButton;// 上传按钮
	@InjectView(R.id.uploadVideoCancelBtn)
	private Button uploadVideoCancelButton;// 上传取消按钮
	@InjectView(R.id.applyBtn)
	private Button applyButton;// 提交按钮
	@InjectView(R.id.album_item_delete)
	private Button deleteButton;// 删除按钮

	private String userId;// 用户id

	private String videoPath;// 上传的视频路径

	private int videoDuration;// 视频的时长

	/**
	 * Set true only by a successful upload response; isFormValid refuses submission while it is
	 * false.
	 */
	private boolean uploaded = false;// 视频是否已经上传，取消上传时设为false

	/**
	 * Generated anew on each upload attempt and later passed to the entry request, so the entry
	 * refers to the most recently posted file.
	 */
	private String uuid;// 视频生成的uuid

	private boolean pendingUpload = false;

	/**
	 * Base address for both the file upload and the entry submission, chosen once in onCreate from
	 * the login state.
	 */
	private String serverUrl = "";

	/**
	 * Created when the activity is instantiated, so it posts to the main thread's looper; the
	 * compression worker uses it to update views and start the HTTP request.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blue_dream_upload);

		// 获取参数
		userId = getIntent().getStringExtra("userId");
		// A logged-in user's website configuration supplies the address; otherwise the address
		// kept by LoginUserStore is used.
		if (LoginUserStore.isLoggedIn(this)) {
			serverUrl = getCurrentUser().getWebsiteConfig().getWebsiteUrl();
		} else {
			serverUrl = LoginUserStore.getMpWebUrl();
		}

		initViews();
	}

	/**
	 * Gives "act" when no one is logged in or the current user is a teacher, otherwise the login
	 * type name; the same value goes into both the upload parameters and the entry request.
	 */
	public String getUserTarget() {
		if (!LoginUserStore.isLoggedIn(this)) {
			return "act";
		} else {
			if (currentUser.isTeacher())
				return "act";
			else
				return currentUser.getLoginTypeName();
		}
	}

	/**
	 * Wires up the title bar and every click listener, and initialises the LanSo SDK that
	 * compression needs.
	 */
	private void initViews() {
		rightButton.setVisibility(View.GONE);
		titleView.setText("作品上传");
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		addImage.setVisibility(View.VISIBLE);
		addImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查权限
				if (PermissionUtils.requestPermission(BlueDreamUploadActivity.this,
						Manifest.permission.READ_EXTERNAL_STORAGE, 3)) {
					Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
					getAlbum.addCategory(Intent.CATEGORY_OPENABLE);
					getAlbum.setType("video/*");
					startActivityForResult(getAlbum, 1);
				}
			}
		});

		// 取消上传按钮
		LanSoEditor.initSDK(getApplicationContext());
		uploadVideoCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the flag makes isFormValid fail again, so a new video must be uploaded
				// before submitting; the old uuid stays until the next upload replaces it.
				uploaded = false;

				uploadVideoCancelButton.setVisibility(View.GONE);
				uploadVideoButton.setVisibility(View.VISIBLE);

				videoPath = "";
				videoDuration = 0;

				addImage.setVisibility(View.VISIBLE);
				videoImage.setVisibility(View.GONE);
				playImage.setVisibility(View.GONE);
				uploadVideoButton.setVisibility(View.GONE);
				uploadVideoCancelButton.setVisibility(View.GONE);
			}
		});

		// Only visible before a successful upload, since the success handler hides it; it clears
		// the selection without touching uploaded.
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				videoPath = "";
				videoDuration = 0;

				deleteButton.setVisibility(View.GONE);
				addImage.setVisibility(View.VISIBLE);
				videoImage.setVisibility(View.GONE);
				playImage.setVisibility(View.GONE);
				uploadVideoButton.setVisibility(View.GONE);
			}
		});

		// Shared by the thumbnail and the play overlay; it plays the current videoPath, which
		// after compression is the compressed file, and shows a toast if that file no longer
		// exists.
		View.OnClickListener showVideoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File fileExists = new File(videoPath);
				if (fileExists.exists()) {
					Intent aintent = new Intent();
					aintent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					aintent.putExtra("vedio.url", videoPath);
					aintent.putExtra("screenMode", "0");
					aintent.setClass(BlueDreamUploadActivity.this, VideoActivity.class);
					startActivity(aintent);
				} else {
					ToastHelper.showShortToast(BlueDreamUploadActivity.this, "播放文件不存在");
				}
			}
		};
		videoImage.setOnClickListener(showVideoClickListener);
		playImage.setOnClickListener(showVideoClickListener);

		// 上传按钮：先压缩视频，压缩完成后上传
		uploadVideoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ProgressDialog showDialog = new ProgressDialog(BlueDreamUploadActivity.this);
				showDialog.setMessage("视频压缩中：0%");
				// Made non-cancelable so the dialog stays up until the worker dismisses it on the
				// main thread.
				showDialog.setCancelable(false);
				showDialog.show();
				final ProgressDialog progressDialog = showDialog;

				// The compression result is used as soon as the call returns, so the call runs on
				// the pool rather than on the UI thread.
				ThreadPools.schedule(new Runnable() {
					@Override
					public void run() {
						VideoEditor videoEditor = new VideoEditor();
						videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
							@Override
							public void onProgress(VideoEditor arg0, int arg1) {
								// Progress only updates the dialog text; the upload starts once the
								// compression call has returned.
								progressDialog.setMessage("视频压缩中：" + arg1 + "%");
							}
						});

						// A null or empty result is reported as a failure below; otherwise the
						// compressed path replaces videoPath, so later playback and upload use the
						// compressed file.
						final String resultPath = videoEditor.executeVideoCompress(videoPath, 0.0f);

						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								if (StringUtils.isEmpty(resultPath)) {
									ToastHelper.showShortToast(BlueDreamUploadActivity.this, "视频压缩失败");
								} else {
									videoPath = resultPath;

									RequestParams params = new RequestParams();
									uuid = UUIDUtils.createId();
									params.put("accountId", userId);
									params.put("uuid", uuid);
									params.put("userTarget", getUserTarget());
									params.put("duration", videoDuration);

									// signParams receives a map holding only accountId, plus
									// userId; its result is sent as securyKey alongside the other
									// fields.
									Map<String, String> parameters = new HashMap<String, String>();
									parameters.put("accountId", userId);
									params.put("securyKey", SignUtils2.signParams(parameters, userId));

									try {
										// params.put declares FileNotFoundException; if it is
										// thrown, no request is sent and the catch below shows a
										// toast.
										params.put("fileItem", new File(videoPath));
										final ProgressDialog dialog = ProgressDialogUtils
												.showProgressDialog(BlueDreamUploadActivity.this, "正在上传，请稍候...");
										dialog.setCancelable(false);
										AsyncHttpClient client = new AsyncHttpClient();
										client.post(serverUrl + "/act/uploadBlueDreamFile.htm", params,
												new TextHttpResponseHandler() {
													@Override
													public void onSuccess(final int statusCode, final Header[] headers,
															final String responseString) {
														try {
															dialog.dismiss();
															JSONObject jsonObject = new JSONObject(responseString);
															// The server reports success with the string "1" in
															// the success field; any other value shows the
															// server's message and leaves uploaded false. A body
															// that is not JSON or lacks these keys goes to the
															// JSONException branch.
															boolean loginSuccess = "1"
																	.equals(jsonObject.getString("success"));

															if (!loginSuccess) {
																ToastHelper.showShortToast(BlueDreamUploadActivity.this,
																		jsonObject.getString("message"));
															} else {

																uploaded = true;
																ToastHelper.showShortToast(BlueDreamUploadActivity.this,
																		jsonObject.getString("message"));

																// After success only the cancel button remains for
																// this video, so the uploaded selection can be
																// cleared only through cancel.
																uploadVideoButton.setVisibility(View.GONE);
																uploadVideoCancelButton.setVisibility(View.VISIBLE);

																deleteButton.setVisibility(View.GONE);
															}
														} catch (JSONException e) {
															dialog.dismiss();
															e.printStackTrace();
															ToastHelper.showShortToast(BlueDreamUploadActivity.this,
																	"解析json异常");
														}
													}

													@Override
													public void onFailure(final int statusCode, final Header[] headers,
															final String responseString, final Throwable throwable) {
														dialog.dismiss();
														ToastHelper.showShortToast(BlueDreamUploadActivity.this, "上传失败");
													}
												});
									} catch (FileNotFoundException e) {
										LogUtils.error("文件不存在", e.getMessage());
										ToastHelper.showShortToast(BlueDreamUploadActivity.this, "文件不存在");
									}
								}
							}
						});
					}
				}, 2L);
			}
		});

		// 提交按钮
		applyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// When validation fails, the else branch picks the first failing rule in the same
				// order isFormValid checks them, so one toast is always shown.
				if (isFormValid()) {

					// 发送按钮点击的时候
					KeyValuePair[] paramData = new KeyValuePair[7];
					paramData[0] = new KeyValuePair(userId);

					String name = nameEdit.getText().toString();

					// 替换换行符为<br>
					name = name.replaceAll("\\n", "<br>");
					paramData[1] = new KeyValuePair(name);

					paramData[2] = new KeyValuePair(Integer.valueOf(videoDuration));

					paramData[3] = new KeyValuePair(uuid);

					paramData[4] = new KeyValuePair(serverUrl);

					String desc = contentEdit.getText().toString();

					// 替换换行符为<br>
					desc = desc.replaceAll("\\n", "<br>");
					paramData[5] = new KeyValuePair(desc);

					paramData[6] = new KeyValuePair(getUserTarget());

					AddBlueDreamEntryRequest addBlueDreamEntryRequest = new AddBlueDreamEntryRequest(
							BlueDreamUploadActivity.this, true, getCurrentUser());
					addBlueDreamEntryRequest.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							// On success the server message is shown and the screen closes; on
							// error only the message is shown and the form keeps its contents.
							ToastHelper.showShortToast(BlueDreamUploadActivity.this, result.getMessage());
							// 自动关闭当前界面
							BlueDreamUploadActivity.this.finish();
						}
					});

					addBlueDreamEntryRequest.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(Result error) {
							ToastHelper.showShortToast(BlueDreamUploadActivity.this, error.getMessage());
						}
					});

					addBlueDreamEntryRequest.execute(paramData);

				} else {
					// 校验不正确，给出相应提示
					String name = nameEdit.getText().toString();
					String desc = contentEdit.getText().toString();
					if (!uploaded) {
						ToastHelper.showShortToast(BlueDreamUploadActivity.this, "视频未上传，请先上传");
					} else if (StringUtils.isEmpty(name) || StringHelper.getRealLength(name) > 20
							|| StringHelper.getRealLength(name) < 10) {
						ToastHelper.showShortToast(BlueDreamUploadActivity.this, "作品名称需为5-10个汉字");
					} else if (StringUtils.isEmpty(desc) || StringHelper.getRealLength(desc) > 100) {
						ToastHelper.showShortToast(BlueDreamUploadActivity.this, "作品描述最长为50个汉字");
					}
				}
			}
		});
	}

	/**
	 * 表单验证
	 */
	private boolean isFormValid() {
		String name = nameEdit.getText().toString();
		String desc = contentEdit.getText().toString();
		// The name must measure 10 to 20 by StringHelper.getRealLength, both ends included, and
		// the description at most 100; a name measuring 9 or 21 fails, while 10 and 20 pass.
		if (uploaded && !StringUtils.isEmpty(name) && !StringUtils.isEmpty(desc)
				&& StringHelper.getRealLength(name) <= 20 && StringHelper.getRealLength(name) >= 10
				&& StringHelper.getRealLength(desc) <= 100) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Cancelled or failed picks return early, leaving any earlier selection unchanged.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		if (1 == requestCode) {
			Uri uri = data.getData();
			String filePath = "";
			if (uri.toString().startsWith("file://")) {
				filePath = uri.getPath();
				// 判断文件
				if (!filePath.endsWith(".mp4")) {
					ToastHelper.showShortToast(BlueDreamUploadActivity.this, "不支持该格式，请选择mp4格式的视频");
					return;
				}
			} else {
				filePath = UriUtil.getFilePath(BlueDreamUploadActivity.this, uri);
				if (!filePath.endsWith(".mp4")) {
					ToastHelper.showShortToast(BlueDreamUploadActivity.this, "不支持该格式，请选择mp4格式的视频");
					return;
				}
			}
			videoPath = filePath;

			// The duration is treated as milliseconds: a 12,500 ms clip passes the 15,000 limit
			// and is stored as 12 seconds by integer division, while 15,001 ms is rejected with a
			// toast.
			int videoDuration2 = Integer.valueOf(MediaUtils.getVideoDuration(videoPath));
			// 15秒之内
			if (videoDuration2 <= 15 * 1000) {
				videoDuration = videoDuration2 / 1000;
				Bitmap videoFrame = MediaUtils.getVideoFrame(videoPath);

				videoImage.setVisibility(View.VISIBLE);
				playImage.setVisibility(View.VISIBLE);

				// The add button is hidden and the upload and delete buttons shown, so the user
				// can either upload or discard this selection.
				addImage.setVisibility(View.GONE);
				uploadVideoButton.setVisibility(View.VISIBLE);
				videoImage.setImageBitmap(videoFrame);

				deleteButton.setVisibility(View.VISIBLE);
			} else {
				ToastHelper.showShortToast(BlueDreamUploadActivity.this, "只支持上传15秒之内的视频");
			}
		}
	}
}
