/*
 * Collects an entry for an activity: a work name, a description and up to ten photos. Each chosen
 * photo is compressed into three sizes and posted with a fresh uuid to the
 * act/uploadeActEntryFile.htm endpoint under baseUrl. The submit button then sends an
 * AddExActEntryRequest that repeats the same uuid, user id, photo count, user target and IMEI. The
 * two steps share imagePaths, imageFiles, uuid and the uploaded flag, so photos must upload
 * successfully before validateInput lets the submit go through. Phone-state permission is
 * requested at start so the device IMEI can be stored on the current user and sent with both
 * requests.
 */
package net.quatenex.szxy.android.activity.action;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import cz.msebera.android.httpclient.Header;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.AppApplication;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter2.PhotoGridAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity2.AddExActEntryRequest;
import net.quatenex.szxy.android.album.SelectionStore;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.item.ImageItem;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.AppUtil;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.DeviceInfo;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for entering and uploading one entry; views are bound through the InjectView annotations
 * on the fields below.
 */
public class RedDreamUploadActivity extends BaseActivity {
	private String userId;
	private String actName;
	/**
	 * Generated on each photo-upload click and sent again as the fourth positional value of the
	 * final entry request.
	 */
	private String uuid;
	/**
	 * Set by CameraUtils.takePhoto; its Uri path is where the camera result is read under request
	 * code 2 and what onSaveInstanceState stores.
	 */
	private Result<Uri> photoResult;
	/**
	 * Fallback camera path, restored from the saved state bundle when photoResult is null after
	 * the activity is recreated.
	 */
	private String photoPath;
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.rightBtn)
	private Button rightButton;
	@InjectView(R.id.nameLayout)
	private RelativeLayout nameLayout;
	@InjectView(R.id.nameCheckText)
	private TextView nameCheckText;
	@InjectView(R.id.addImageIcon)
	private ImageView addImageIcon;
	@InjectView(R.id.picLayout)
	private RelativeLayout picLayout;
	@InjectView(R.id.uploadImageBtn)
	private Button uploadImageButton;
	@InjectView(R.id.uploadImageCancelBtn)
	private Button uploadImageCancelButton;
	@InjectView(R.id.imageDisplayLayout)
	private RelativeLayout imageDisplayLayout;
	@InjectView(R.id.albumDisplayView)
	private MyGridView albumDisplayView;
	@InjectView(R.id.wordLayout)
	private RelativeLayout wordLayout;
	@InjectView(R.id.wordCheckText)
	private TextView wordCheckText;
	@InjectView(R.id.uploadBtn)
	private Button uploadButton;
	private PhotoGridAdapter photoGridAdapter;
	/**
	 * Stays 0 until the picture layout is first tapped, where it becomes getMaxCount(), which is
	 * 10.
	 */
	private int maxCount;
	private int maxLength;
	private String uploadTitle = "环保活动上传";
	private String uploadWord;
	private String defaultCode = "hbhdsc";
	/**
	 * Holds three files per uploaded photo (full, 292 and 120 sizes), so size() / 3 is the photo
	 * count used by validation and by the entry request.
	 */
	List<File> imageFiles = new ArrayList<File>();
	/**
	 * Paths of compressed local copies of the chosen photos, shared with photoGridAdapter and
	 * cleared by the cancel button.
	 */
	List<String> imagePaths = new ArrayList<String>();
	/**
	 * True only after the photo upload reports success; any change to the photo grid sets it back
	 * to false.
	 */
	private boolean uploaded = false;
	private String baseUrl = "";
	/**
	 * Stays empty unless phone-state permission is granted; it is sent as-is in both requests.
	 */
	private String imei = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera path saved by onSaveInstanceState so request code 2 can still find
		// the photo after the activity is recreated.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		setContentView(R.layout.red_dream_upload);
		userId = getIntent().getStringExtra("userId");
		actName =getIntent().getStringExtra("actName");
		maxLength = getWordMaxLength();
		// Logged-in users upload to their own website URL; everyone else falls back to the URL
		// held by LoginUserStore.
		if (LoginUserStore.isLoggedIn(this)) {
			baseUrl = getCurrentUser().getWebsiteConfig().getWebUrl();
		} else {
			baseUrl = LoginUserStore.getMpWebUrl();
		}
		initViews();
		// Asked for after initViews so the views exist before any permission callback runs.
		requestPhonePermissions();
	}

	/**
	 * 动态获取手机权限
	 */
	private void requestPhonePermissions() {
		// requestEach emits one Permission per name; only the READ_PHONE_STATE result is acted on
		// here, and the camera is asked for again when the user chooses to take a photo.
		new RxPermissions(RedDreamUploadActivity.this).requestEach(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.name.equals(Manifest.permission.READ_PHONE_STATE)) {
							if (permission.granted) {
								imei = DeviceInfo.getInstance(RedDreamUploadActivity.this).getImei();
								// An IMEI made only of zeros, such as "000000000000000", or an
								// empty one is not saved on the user.
								if (getCurrentUser() != null && !StringUtils.isEmpty(imei) && !imei.matches("[0]+")) {
									LoginedUser currentUser = getCurrentUser();
									currentUser.setImei(imei);
									LoginUserStore.saveLastLoginUser(RedDreamUploadActivity.this, currentUser);
								}
							}
						}

					}
				});


	}

	/**
	 * 动态获取权限
	 */
	private void requestCameraPermission() {
		new RxPermissions(this)
				.requestEach(new String[]{Manifest.permission.CAMERA})
				.subscribe(new Consumer<Permission>() {
					@Override
					public void accept(Permission permission) throws Exception {
						if (permission.granted) {
							// Request code 2 matches the camera case in onActivityResult.
							photoResult = CameraUtils.takePhoto(RedDreamUploadActivity.this, 2);
						} else if (permission.shouldShowRequestPermissionRationale) {
							ToastHelper.showShortToast(RedDreamUploadActivity.this, "用户拒绝  没有选择不再询问");
						} else {
							ToastHelper.showShortToast(RedDreamUploadActivity.this, "用户拒绝，不再询问");
						}

					}
				});
	}

	/**
	 * Returns "act" for guests and teachers and the login type name for other users; the same
	 * value goes into the photo upload and the final entry request.
	 */
	public String getUserTarget() {
		String userTarget = "";
		if (!LoginUserStore.isLoggedIn(this)) {
			userTarget = "act";
		} else if (currentUser.isTeacher()) {
			userTarget = "act";
		} else {
			userTarget = currentUser.getLoginTypeName();
		}
		return userTarget;
	}


	private void initViews() {
		rightButton.setVisibility(View.GONE);
		titleView.setText("作品上传");

		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		// Opens the editor for the work name with request code 3 and bounds of 5 to 10 characters;
		// the result fills nameCheckText and uploadWord.
		nameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(RedDreamUploadActivity.this, EpEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("upload_word", nameCheckText.getText().toString());
				intent.putExtra("max_length", 10);
				intent.putExtra("min_length", 5);
				intent.putExtra("is_name", true);
				startActivityForResult(intent, 3);
			}
		});
		addImageIcon.setVisibility(View.VISIBLE);
		// One dialog instance is shared by the grid adapter and the album and camera listeners.
		final PhotoSelectDialog dialog = new PhotoSelectDialog(this, false);
		dialog.setChooseAlbumListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the album for only the remaining slots, e.g. maxCount 10 with 3 already
				// chosen allows 7 more; results return under request code 1.
				AlbumUtils.gotoAlbumForMulti(RedDreamUploadActivity.this, maxCount - imagePaths.size(), 1);
				dialog.dismiss();
			}
		});
		// The callback runs when the grid reports a change, which invalidates the last upload and
		// shows the upload button again.
		photoGridAdapter = new PhotoGridAdapter(this, albumDisplayView, dialog, imagePaths,
				DisplayUtils.getDisplayMetrics(this).widthPixels, maxCount, false, new ActionCallback() {

			@Override
			public void onAction(Object... args) {
				uploaded = false;
				uploadImageButton.setVisibility(View.VISIBLE);
				uploadImageCancelButton.setVisibility(View.GONE);
				picLayout.setOnClickListener(null);
			}
		});
		albumDisplayView.setAdapter(photoGridAdapter);
		dialog.setTakePhotoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCameraPermission();//动态权限申请
				dialog.dismiss();
			}
		});
		// The first tap reveals the grid and sets maxCount; uploading or cancelling later removes
		// this listener.
		picLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addImageIcon.setVisibility(View.GONE);
				uploadImageCancelButton.setVisibility(View.GONE);
				uploadImageButton.setVisibility(View.VISIBLE);
				imageDisplayLayout.setVisibility(View.VISIBLE);
				maxCount = getMaxCount();
				photoGridAdapter.updateData(imagePaths, maxCount, false);
			}
		});

		// Drops all chosen photos and resets the upload state; imageFiles is left as it was until
		// the next upload rebuilds it.
		uploadImageCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				uploaded = false;
				imagePaths.clear();
				photoGridAdapter.updateData(imagePaths, maxCount, false);
				uploadImageCancelButton.setVisibility(View.GONE);
				uploadImageButton.setVisibility(View.VISIBLE);
				picLayout.setOnClickListener(null);
			}
		});

		uploadImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//上传照片
				RequestParams params = new RequestParams();
				//构在上传参数
				uuid = UUIDUtils.createId();
				params.put("accountId", userId);
				params.put("uuid", uuid);
				params.put("actName",actName);
				String userTarget = getUserTarget();
				params.put("userTarget", userTarget);
				params.put("appPlatform", "4");
				params.put("appVersion", String.valueOf(AppUtil.getVersionCode(AppApplication.getInstance())));
				params.put("imei", imei);//用户设备唯一标识
				// 签名参数
				Map<String, String> cMap = new HashMap<>();
				cMap.put("accountId", userId);
				params.put("securyKey", SignUtils2.signParams(cMap, userId));

				try {
					// Stops before any compression when nothing is chosen; the parameters built
					// above are simply discarded.
					if (Validators.isEmpty(imagePaths)) {
						ToastHelper.showShortToast(RedDreamUploadActivity.this, "请先选择图片");
						return;
					}
					// Cleared first so a repeated upload does not send the earlier files twice.
					imageFiles.clear();
					// Files are named by position, so each upload overwrites the same names, e.g.
					// the second photo becomes 2.jpg, 2_292.jpg and 2_120.jpg.
					for (int i = 0; i < imagePaths.size(); i++) {
						String fullPath = StoragePaths.imagesPath + (i + 1)
								+ ".jpg";
						String midPath = StoragePaths.imagesPath + (i + 1)
								+ "_292.jpg";
						String smallPath = StoragePaths.imagesPath + (i + 1)
								+ "_120.jpg";

						// 每张图片生成大、中、小三个尺寸的文件
						ImageUtils2.compressImage(RedDreamUploadActivity.this, imagePaths.get(i), fullPath, 1500, 1500);
						ImageUtils2.compressImage(RedDreamUploadActivity.this, imagePaths.get(i), midPath, 292, 292);
						ImageUtils2.compressImage(RedDreamUploadActivity.this, imagePaths.get(i), smallPath, 120, 120);

						imageFiles.add(new File(fullPath));
						imageFiles.add(new File(midPath));
						imageFiles.add(new File(smallPath));
					}

					// Files are sent in order full, medium, small for each photo in turn.
					params.put("fileItems", imageFiles.toArray(new File[imageFiles.size()]));
					// Created only after all files are attached, so the catch below never has a
					// dialog to dismiss.
					final ProgressDialog dialog = ProgressDialogUtils
							.showProgressDialog(RedDreamUploadActivity.this, "正在上传，请稍候...");
					// Async multipart POST; the handler callbacks close the dialog on success, bad
					// JSON and failure alike.
					new AsyncHttpClient()
							.post(baseUrl + "/act/uploadeActEntryFile.htm",
									params, new TextHttpResponseHandler() {
										@Override
										public void onSuccess(int i,
												Header[] headers, String response) {
											try {
												dialog.dismiss();
												JSONObject result = new JSONObject(
														response);
												// The server signals success with the string "1";
												// otherwise its message is shown and uploaded stays
												// false.
												if ("1".equals(result
														.getString("success"))) {
													uploaded = true;
													ToastHelper
															.showShortToast(
																	RedDreamUploadActivity.this,
																	result.getString("message"));
													uploadImageButton.setVisibility(View.GONE);
													uploadImageCancelButton.setVisibility(View.VISIBLE);
													picLayout
															.setOnClickListener(null);
													// Passing true to the adapter switches the grid into
													// its uploaded state.
													photoGridAdapter
															.updateData(
																	imagePaths,
																	maxCount,
																	true);
												} else {
													ToastHelper
															.showShortToast(
																	RedDreamUploadActivity.this,
																	result.getString("message"));
												}
											} catch (JSONException e) {
												dialog.dismiss();
												e.printStackTrace();
												ToastHelper
														.showShortToast(
																RedDreamUploadActivity.this,
																"解析json异常");
											}

										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											// Covers network errors and non-success HTTP status
											// codes.
											dialog.dismiss();
											ToastHelper
													.showShortToast(
															RedDreamUploadActivity.this,
															"上传失败");
										}
									});
				} catch (FileNotFoundException e) {
					LogUtils.error("文件不存在", e.getMessage());
					ToastHelper
							.showShortToast(RedDreamUploadActivity.this, "文件不存在");
				}
			}
		});

		// Opens the editor for the description with request code 4, limited to maxLength (150) and
		// with no minimum.
		wordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(RedDreamUploadActivity.this, EpEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("upload_word", wordCheckText.getText().toString());
				intent.putExtra("max_length", maxLength);
				intent.putExtra("is_name", false);
				startActivityForResult(intent, 4);
			}
		});

		// Submits the entry only after validateInput passes; on success the screen closes.
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					AddExActEntryRequest request = new AddExActEntryRequest(RedDreamUploadActivity.this, true);
					request.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(net.quatenex.szxy.android.entity.Result result) {
							ToastHelper.showShortToast(RedDreamUploadActivity.this, "提交成功");
							RedDreamUploadActivity.this.finish();
						}
					});
					request.setFailureCallback(new ErrorCallback() {
						@Override
						public void onError(net.quatenex.szxy.android.entity.Result result) {
							ToastHelper.showShortToast(RedDreamUploadActivity.this, result.getMessage());
						}
					});
					String content = wordCheckText.getText().toString();
					// Line breaks become HTML breaks, e.g. "a\nb" is sent as "a<br>b".
					content = content.replaceAll("\\n", "<br>");
					// Values are positional: user id, name, activity name, upload uuid, photo
					// count, base URL, description, user target, IMEI; 9 uploaded files give a
					// count of 3.
					KeyValuePair[] params = new KeyValuePair[]{
							new KeyValuePair(userId), new KeyValuePair(uploadWord),
							new KeyValuePair(actName), new KeyValuePair(uuid),
							new KeyValuePair(Integer.valueOf(imageFiles.size() / 3)), new KeyValuePair(baseUrl), new KeyValuePair(content),
							new KeyValuePair(getUserTarget()), new KeyValuePair(imei)};
					request.execute(params);
				}
			}
		});
	}

	/**
	 * Checks in order name, description, photo count, then upload success, showing a toast for the
	 * first failure.
	 */
	private boolean validateInput() {
		if (StringUtils.isEmpty(nameCheckText.getText().toString())) {
			ToastHelper.showShortToast(RedDreamUploadActivity.this, "请输入作品名称");
			return false;
		}
		if (StringUtils.isEmpty(wordCheckText.getText().toString())) {
			ToastHelper.showShortToast(RedDreamUploadActivity.this, "请输入作品简介");
			return false;
		}
		// Counts photos from the last upload attempt rather than the grid: 0 files fails, 30 files
		// (10 photos) passes, 33 would fail.
		if (imageFiles.size() / 3 == 0 || imageFiles.size() / 3 > 10) {
			ToastHelper.showShortToast(RedDreamUploadActivity.this, "请上传图片,最多10张");
			return false;
		}
		if (!uploaded) {
			ToastHelper.showShortToast(RedDreamUploadActivity.this, "作品图片未上传，请上传");
			return false;
		}
		return true;
	}


	/**
	 * Only request code 999 is handled, which is also the code used when phone-state permission is
	 * asked for again below.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//请求手机状态权限返回
		if (requestCode == 999) {
			for (int i = 0; i < permissions.length; i++) {
				switch (permissions[i]) {
					case Manifest.permission.READ_PHONE_STATE:
						if (Build.VERSION.SDK_INT >= 23) {

							//判断是否允许了该权限
							if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
								String deviceImei = DeviceInfo.getInstance(RedDreamUploadActivity.this).getImei();
								if (!StringUtils.isEmpty(deviceImei) && !deviceImei.matches("[0]+")) {
									LoginedUser currentUser = getCurrentUser();
									currentUser.setImei(deviceImei);
									LoginUserStore.saveLastLoginUser(RedDreamUploadActivity.this, currentUser);
									return;
								}
							}
							//此处再判断用户是否拒绝了权限
							AppOpsManager loManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
							int status = loManager.checkOp(AppOpsManager.OPSTR_READ_CONTACTS, android.os.Process.myUid(), getPackageName());
							switch (status) {
								case AppOpsManager.MODE_ALLOWED: {
									String deviceImei = DeviceInfo.getInstance(RedDreamUploadActivity.this).getImei();
									LoginedUser currentUser = getCurrentUser();
									currentUser.setImei(deviceImei);
									LoginUserStore.saveLastLoginUser(RedDreamUploadActivity.this, currentUser);
									break;
								}
								case AppOpsManager.MODE_IGNORED:
									ToastHelper.showLongToast(RedDreamUploadActivity.this, "您拒绝了读取手机信息的权限,请手动开启权限");
									break;
								case 4: {
									// 重新申请权限
									List<String> permissionsArray = new ArrayList<>();
									permissionsArray.add(Manifest.permission.READ_PHONE_STATE);
									if (PermissionUtils.requestPermissions(RedDreamUploadActivity.this, permissionsArray, 999)) {
										String deviceImei = DeviceInfo.getInstance(RedDreamUploadActivity.this).getImei();
										LoginedUser currentUser = getCurrentUser();
										currentUser.setImei(deviceImei);
										LoginUserStore.saveLastLoginUser(RedDreamUploadActivity.this, currentUser);
									}
									break;
								}
								default:
									break;
							}
						}


						break;
				}
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoResult != null ? photoResult.getValue().getPath() : photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		switch (resultCode) {
			case RESULT_OK: {
				switch (requestCode) {
					case 3: // 作品名称
						if (data != null) {
							uploadWord = data.getStringExtra("upload_word");
							nameCheckText.setText(uploadWord);
						}
						break;
					case 4: // 作品简介
						if (data != null) {
							String upWord = data.getStringExtra("upload_word");
							wordCheckText.setText(upWord);
						}
						break;
					case 2: { // 照相
						// Uses the live camera result when it exists, otherwise the path restored
						// from saved state.
						String imageFullPath = photoResult != null ? photoResult.getValue().getPath() : photoPath;
						ImageItem item = new ImageItem();
						item.imagePath = imageFullPath;
						SelectionStore.selectedImages.add(item);
						// The photo is compressed to fit 1500 by 1500 and the grid shows the
						// copy's path, not the original.
						String imagePath = ImageUtils2.saveCompressedImage(RedDreamUploadActivity.this, item.imagePath, 1500,
								1500);
						imagePaths.add(imagePath);
						photoGridAdapter.updateData(imagePaths, maxCount, false);
					}
					break;
					case 1: { // 从相册选择
						// The album selection is copied into a new list before each image is
						// compressed to fit 1500 by 1500.
						List<com.obnetec.bigappleui.album.entity.ImageItem> datas = new ArrayList<>(
								AlbumConfig.getSelListAndClear());
						for (com.obnetec.bigappleui.album.entity.ImageItem data2 : datas) {
							String imagePath = ImageUtils2.saveCompressedImage(RedDreamUploadActivity.this,
									data2.imagePath, 1500, 1500);
							imagePaths.add(imagePath);
						}
						photoGridAdapter.updateData(imagePaths, maxCount, false);
					}
					break;
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Fixed at 10, matching the ten-photo limit in validateInput.
	 */
	private int getMaxCount() {
		return 10;
	}

	/**
	 * Fixed at 150 characters, passed to the description editor.
	 */
	private int getWordMaxLength() {
		return 150;
	}
}
