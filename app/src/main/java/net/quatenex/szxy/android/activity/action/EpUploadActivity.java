/*
 * Lets a user submit a work in two stages: chosen images are compressed into three sizes and
 * posted as files under a fresh entry UUID, then a second request sends the name, type,
 * description and that UUID. Name and description text come back from EpEditActivity through
 * onActivityResult under request codes 3 and 4. Camera and album picks come back under codes 2 and
 * 1. The chosen type must be set before images can be handled, and it fixes the groupType sent in
 * both requests. The shared imagePaths, uploadFiles, entryUuid and uploaded fields carry state
 * from the image upload to the final submit, which canSubmit checks.
 */
package net.quatenex.szxy.android.activity.action;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter2.PhotoGridAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.album.SelectionStore;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.dialog.WorkUploadDialog;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.item.ImageItem;
import net.quatenex.szxy.android.enums.EpEntryGroupTypeEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.activity2.AddEpEntryRequest;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：环保作品上传<br/>
 */
public class EpUploadActivity extends TitleBaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnButton5;
	@InjectView(R.id.title)
	private TextView titleText;
	@InjectView(R.id.rightBtn)
	private Button rightButton5;
	@InjectView(R.id.nameLayout)
	private RelativeLayout nameLayout;
	@InjectView(R.id.nameCheckText)
	private TextView nameCheckText;
	@InjectView(R.id.typeLayout)
	private RelativeLayout typeLayout;
	@InjectView(R.id.typeCheckText)
	private TextView typeCheckText;
	@InjectView(R.id.wordLayout)
	private RelativeLayout wordLayout;
	@InjectView(R.id.wordCheckText)
	private TextView wordCheckText;
	@InjectView(R.id.addImageIcon)
	private ImageView addImageIcon;
	@InjectView(R.id.picLayout)
	private RelativeLayout picLayout;
	@InjectView(R.id.albumDisplayView)
	private MyGridView albumGridView;
	@InjectView(R.id.uploadImageBtn)
	private Button uploadImageButton;
	@InjectView(R.id.uploadImageCancelBtn)
	private Button uploadImageCancelButton;
	@InjectView(R.id.imageDisplayLayout)
	private RelativeLayout imageDisplayLayout;
	@InjectView(R.id.uploadBtn)
	private Button uploadButton;
	/**
	 * 图片选择适配器
	 */
	private PhotoGridAdapter albumAdapter;
	/**
	 * Set only from the name editor's result (request code 3) and sent as the work name on submit.
	 */
	private String workName;
	private String userId;
	private String canUseType;
	private String moduleName = "环保活动上传";
	private String moduleCode = "hbhdsc";
	/**
	 * Intent extra keys a caller must fill; onCreate skips setupViews when either value is empty,
	 * leaving the screen unwired.
	 */
	public static String userIdKey = "ex.sx.userid";
	public static String canUseTypeKey = "ex.can.use.type";
	/**
	 * Camera target returned by CameraUtils.takePhoto; it is null after the activity is recreated,
	 * so photoPath is the fallback.
	 */
	private Result<Uri> imageResult;
	private String photoPath;
	/**
	 * Holds three compressed files per image in the order full, 292 and 120, so size()/3 is the
	 * image count, e.g. 12 files means 4 images.
	 */
	List<File> uploadFiles = new ArrayList<File>();
	/**
	 * Source paths of the picked images, shared with the grid adapter and rebuilt into uploadFiles
	 * on each image upload.
	 */
	List<String> imagePaths = new ArrayList<String>();
	private int maxWordLength;
	private int maxImageCount;
	/**
	 * True only after the image upload server reply reports success; cleared on cancel or when the
	 * grid adapter's callback fires, and required by canSubmit.
	 */
	private boolean uploaded = false;
	/**
	 * Base URL for the image upload post, also passed to the entry request.
	 */
	private String serverUrl = "";
	/**
	 * Generated anew on every image upload press and sent with both requests, so the entry refers
	 * to the files from the latest successful upload.
	 */
	private String entryUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path when the activity was recreated while the camera was open,
		// since imageResult does not survive that.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		this.setContentView(R.layout.upload_works);
		this.userId = getIntent().getStringExtra(userIdKey);
		this.canUseType = getIntent().getStringExtra(canUseTypeKey);
		maxWordLength = getMaxWordLength();

		// Logged-in users post to their own site configuration's server; others fall back to a
		// stored web URL.
		if (LoginUserStore.isLoggedIn(this)) {
			serverUrl = getCurrentUser().getWebsiteConfig().getServerUrl();
		} else {
			serverUrl = LoginUserStore.getMpWebUrl();
		}

		if (Validators.isEmpty(userId) || Validators.isEmpty(canUseType)) {
			ToastHelper.showShortToast(this, "数据不全，请重新进入");
		} else {
			setupViews();
		}
	}


	/**
	 * Returns "act" when not logged in or when the login type is "act", otherwise the login type
	 * name; sent with both requests and appended to the result page URL.
	 */
	public String getUserTarget() {
        if (!LoginUserStore.isLoggedIn(this)) {
            return "act";
        } else if ("act".equals(currentUser.getLoginTypeName())) {
            return "act";
        } else {
            return currentUser.getLoginTypeName();
        }
    }
	/**
	 * 设置Views对象
	 */
	private void setupViews() {
		{
			rightButton5.setVisibility(View.GONE);
			titleText.setText("作品上传");
			returnButton5.setVisibility(View.VISIBLE);

			returnButton5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finishWithAnim();
				}
			});
		}
		nameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EpUploadActivity.this, EpEditActivity.class);
				// Keeps onUserLeaveHint from firing on this activity as it launches the editor.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("upload_word", nameCheckText.getText()
						.toString());
				// The name editor gets limits of 5 to 10 with is_name true; its result returns
				// under request code 3.
				intent.putExtra("max_length", 10);
				intent.putExtra("min_length", 5);
				intent.putExtra("is_name", true);
				startActivityForResult(intent, 3);

			}
		});
		typeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new WorkUploadDialog(EpUploadActivity.this, "作品属性", 6, "",
						new ActionCallback() {

							@Override
							public void onAction(Object... params) {
								// An empty choice from the dialog leaves everything unchanged.
								if (StringUtils.isEmpty(params[0].toString())) {
								} else {
									typeCheckText.setText(params[0].toString());
									// 清空选择文件
									imagePaths.clear();
									uploadFiles.clear();
									addImageIcon.setVisibility(View.GONE);
									uploadImageCancelButton
											.setVisibility(View.GONE);
									uploadImageButton
											.setVisibility(View.VISIBLE);
									imageDisplayLayout
											.setVisibility(View.VISIBLE);
									// maxImageCount stays 0 until a type is chosen here or through
									// picLayout.
									maxImageCount = getMaxImageCount();
									albumAdapter.updateData(imagePaths, maxImageCount,false);
								}
							}
						}).show();
			}
		});

		addImageIcon.setVisibility(View.VISIBLE);
		final PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(
				EpUploadActivity.this, false);
		photoSelectDialog
				.setChooseAlbumListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Requests only the remaining slots, e.g. 10 - 3 chosen = 7; the album
						// result comes back under request code 1.
						AlbumUtils.gotoAlbumForMulti(EpUploadActivity.this,
								maxImageCount - imagePaths.size(),
								1);
						photoSelectDialog.dismiss();
					}
				});
		// When the adapter invokes this callback the uploaded images are treated as stale:
		// uploaded is cleared and the upload button shown again.
		albumAdapter = new PhotoGridAdapter(this, albumGridView,
				photoSelectDialog, imagePaths, DisplayUtils
						.getDisplayMetrics(this).widthPixels, maxImageCount,
				false, new ActionCallback() {

					@Override
					public void onAction(Object... params) {
						uploaded = false;
						uploadImageButton.setVisibility(View.VISIBLE);
						uploadImageCancelButton.setVisibility(View.GONE);
						picLayout.setOnClickListener(null);
					}
				});
		albumGridView.setAdapter(albumAdapter);
		photoSelectDialog
				.setTakePhotoListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Camera request code 2; the returned Uri is kept for onActivityResult and
						// onSaveInstanceState.
						imageResult = CameraUtils.takePhoto(
								EpUploadActivity.this, 2);
						photoSelectDialog.dismiss();

					}
				});
		picLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Images can be handled only after a type has been chosen.
				if (StringUtils.isEmpty(typeCheckText.getText().toString())) {
					ToastHelper.showShortToast(EpUploadActivity.this, "请先选择作品属性");
				} else {
					addImageIcon.setVisibility(View.GONE);
					uploadImageCancelButton.setVisibility(View.GONE);
					uploadImageButton.setVisibility(View.VISIBLE);
					imageDisplayLayout.setVisibility(View.VISIBLE);
					maxImageCount = getMaxImageCount();
					albumAdapter.updateData(imagePaths, maxImageCount,false);
				}
			}
		});
		uploadImageCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the paths and the uploaded flag; uploadFiles keeps its entries, but
				// canSubmit still fails without uploaded.
				uploaded = false;
				imagePaths.clear();
				albumAdapter.updateData(imagePaths, maxImageCount,false);
				uploadImageCancelButton.setVisibility(View.GONE);
				uploadImageButton.setVisibility(View.VISIBLE);
				picLayout.setOnClickListener(null);
			}
		});
		uploadImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(typeCheckText.getText().toString())) {
					ToastHelper.showShortToast(EpUploadActivity.this, "请先选择作品属性");
				} else {
					RequestParams params = new RequestParams();
					// A new UUID per press means a retried upload is filed under a new entry id.
					entryUuid = UUIDUtils.createId();
					// Maps the displayed type text to its enum and takes its upload type code for
					// the request.
					int groupType = EpEntryGroupTypeEnum.fromDisplayName(typeCheckText.getText().toString()).getUploadType();
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("accountId", userId);
					params.put("accountId", userId);
					params.put("uuid", entryUuid);
					params.put("userTarget", getUserTarget());
					params.put("groupType", groupType);
					// The signature is computed from a map holding only accountId, together with
					// userId.
					params.put("securyKey", SignUtils2.signParams(paramsMap,
							userId));

					try {
						if (Validators.isEmpty(imagePaths)) {
							ToastHelper.showShortToast(EpUploadActivity.this,
									"请先选择图片");
						} else {
							// Cleared first so repeated presses do not accumulate files from
							// earlier attempts.
							uploadFiles.clear();
							for (int i = 0; i < imagePaths.size(); i++) {
								// For index 0 the outputs are imagesPath + "1.jpg", "1_292.jpg"
								// and "1_120.jpg", fitted to 1500, 292 and 120 pixels, so files
								// for the same index are overwritten on each upload.
								String filePathName = StoragePaths.imagesPath
										+ (i + 1) + ".jpg";
								String filePathName2 = StoragePaths.imagesPath
										+ (i + 1) + "_292.jpg";
								String filePathName3 = StoragePaths.imagesPath
										+ (i + 1) + "_120.jpg";
								String path = imagePaths.get(i);
								// A FileNotFoundException from any compression lands in the catch
								// below, and no request is sent.
								ImageUtils2.compressImage(EpUploadActivity.this,
										path, filePathName, 1500, 1500);
								ImageUtils2.compressImage(EpUploadActivity.this,
										path, filePathName2, 292, 292);
								ImageUtils2.compressImage(EpUploadActivity.this,
										path, filePathName3, 120, 120);
								uploadFiles.add(new File(filePathName));
								uploadFiles.add(new File(filePathName2));
								uploadFiles.add(new File(filePathName3));
							}
							params.put("fileItems", uploadFiles
									.toArray(new File[uploadFiles.size()]));
							final ProgressDialog dialog = ProgressDialogUtils
									.showProgressDialog(EpUploadActivity.this,
											"正在上传，请稍候...");
							AsyncHttpClient client = new AsyncHttpClient();
							client.post(serverUrl+"/act/uploadeEpEntryFile.htm",
									params, new TextHttpResponseHandler() {

										@Override
										public void onSuccess(int arg0,
												Header[] arg1, String arg2) {
											try {
												dialog.dismiss();
												JSONObject json = new JSONObject(
														arg2);
												// Only a "success" value of "1" counts; any other
												// value just shows the server message and leaves
												// uploaded false.
												if ("1".equals(json
														.getString("success"))) {
													// After success the upload button becomes a cancel
													// button and the grid is redrawn with true,
													// presumably in its uploaded mode.
													uploaded = true;
													ToastHelper.showShortToast(
															EpUploadActivity.this,
															json.getString("message"));
													uploadImageButton
															.setVisibility(View.GONE);
													uploadImageCancelButton
															.setVisibility(View.VISIBLE);
													picLayout
															.setOnClickListener(null);
													albumAdapter.updateData(
															imagePaths,
															maxImageCount,true);

												} else {
													ToastHelper.showShortToast(
															EpUploadActivity.this,
															json.getString("message"));
												}
											} catch (JSONException e) {
												// The dialog is dismissed on every path, including a
												// reply that is not valid JSON.
												dialog.dismiss();
												e.printStackTrace();
												ToastHelper
														.showShortToast(
																EpUploadActivity.this,
																"解析json异常");
											}
										}

										@Override
										public void onFailure(
												int arg0,
												Header[] arg1,
												String arg2,
												Throwable arg3) {
											dialog.dismiss();
											ToastHelper.showShortToast(
													EpUploadActivity.this, "上传失败");
										}
									});
						}
					} catch (FileNotFoundException e) {
						LogUtils.error("文件不存在", e.getMessage());
						ToastHelper.showShortToast(EpUploadActivity.this, "文件不存在");
					}
				}
			}
		});
		// The description editor gets a 150 character limit and is_name false; its result returns
		// under request code 4.
		wordLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EpUploadActivity.this,
						EpEditActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.putExtra("upload_word",
						wordCheckText.getText().toString());
				intent.putExtra("max_length", maxWordLength);
				intent.putExtra("is_name", false);
				startActivityForResult(intent,
						4);
			}
		});
		uploadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Name and type are checked first because the type text is needed to compute
				// groupType.
				if(StringUtils.isEmpty(nameCheckText.getText().toString()) ||StringUtils.isEmpty(typeCheckText.getText().toString())){
					ToastHelper.showShortToast(EpUploadActivity.this, "请先输入作品名称和作品属性");
					return;
				}
				int groupType = EpEntryGroupTypeEnum.fromDisplayName(typeCheckText.getText().toString()).getUploadType();
				if (canSubmit()) {
					// The request reads these values by position: user id, name, group type, entry
					// UUID, image count (files / 3), server URL, description with newlines turned
					// into <br> (e.g. "a\nb" becomes "a<br>b"), and user target.
					KeyValuePair[] keyValues = new KeyValuePair[]{new KeyValuePair(userId),new KeyValuePair(workName),
					new KeyValuePair(groupType),new KeyValuePair(entryUuid),new KeyValuePair(uploadFiles.size()/3),new KeyValuePair(serverUrl),
					new KeyValuePair(wordCheckText.getText().toString().replaceAll("\\n", "<br>")),
					new KeyValuePair(getUserTarget())
					};

					AddEpEntryRequest request = new AddEpEntryRequest(EpUploadActivity.this, true);

					request.setSuccessCallback(new SuccessCallback() {

						@Override
						public void onSuccess(net.quatenex.szxy.android.entity.Result result) {
							ToastHelper.showShortToast(EpUploadActivity.this, "提交成功");
							// The result page URL joins the website URL, the user's entry path,
							// userId and userTarget; this activity then finishes.
							String url = LoginUserStore.getWebsiteUrl()
									+ LoginUserStore.getMyEntryUrl(EpUploadActivity.this)+ "&userId=" + userId +"&userTarget="+getUserTarget();
							WebViewActivity.start(EpUploadActivity.this, "我的作品",
									url, false, "", "");
							finish();

						}
					});

					request.setFailureCallback(new ErrorCallback() {

						@Override
						public void onError(net.quatenex.szxy.android.entity.Result result) {
							// Shows the message from the failed result; all entered data stays on
							// screen for a retry.
							ToastHelper.showShortToast(EpUploadActivity.this,
									result.getMessage());
						}
					});

					request.execute(keyValues);
				} else {
					ToastHelper
							.showShortToast(EpUploadActivity.this, "提交所需内容不全或未点击上传按钮，请检查");
				}
			}
		});
	}

	private boolean canSubmit() {
		// Requires 1 to 10 images, counted as uploadFiles.size()/3 (e.g. 33 files gives 11 and
		// fails), non-empty description and name, and a successful image upload.
		return	 uploadFiles.size()/3>0 && uploadFiles.size()/3<=10 && !StringUtils.isEmpty(wordCheckText.getText().toString()) && !StringUtils.isEmpty(nameCheckText.getText().toString())&& uploaded ;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera file path so onCreate can restore it into photoPath if the activity is
		// recreated.
		outState.putString("photoPath", imageResult != null ? imageResult.getValue().getPath() : photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (3 == requestCode) {
			if (data != null) {
				workName = data.getStringExtra("upload_word");
				nameCheckText.setText(workName);
			}
		}
		if (4 == requestCode) {
			if (data != null) {
				String str = data.getStringExtra("upload_word");
				wordCheckText.setText(str);
			}
		}
		if (2 == requestCode) {
			// Falls back to photoPath when imageResult was lost through recreation.
			String path = imageResult != null ? imageResult.getValue().getPath() : photoPath;

			// 将照片加入全局变量中
			ImageItem item = new ImageItem();
			item.imagePath = path;
			// The camera photo is also recorded in the shared SelectionStore list, not only in
			// imagePaths.
			SelectionStore.selectedImages.add(item);
			imagePaths.add(path);
			albumAdapter.updateData(imagePaths, maxImageCount,false);
		}
		if (1 == requestCode) {
			// Takes the album selection and clears it, so a later pick does not add the same
			// images again.
			List<com.obnetec.bigappleui.album.entity.ImageItem> list = AlbumConfig
					.getSelListAndClear();
			for (com.obnetec.bigappleui.album.entity.ImageItem item : list) {
				imagePaths.add(item.imagePath);
			}
			albumAdapter.updateData(imagePaths, maxImageCount,false);
		}

	}

	/**
	 * A fixed limit of 10, matching canSubmit's upper bound.
	 */
	private int getMaxImageCount() {
		return 10;
	}

	/**
	 * A fixed limit of 150 characters, passed to the description editor.
	 */
	private int getMaxWordLength() {
		return 150;
	}
}
