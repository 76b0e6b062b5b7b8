/*
 * Composes and sends a picture message. The user enters a topic and text, picks receivers in
 * SelectReceiverActivity and adds one picture from the album or the camera. The send button
 * validates the input, recompresses the pictures and uploads the first with the form fields, then
 * shows a success or failure badge for three seconds. Receiver choices live in three structures:
 * per-group lists, per-group all-selected flags and a merged list without duplicates. The
 * per-group ones are handed back to the selector on each visit so it can restore its state.
 */
package net.quatenex.szxy.android.activity.mms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.activity.classShare.album.TempAlbumResource;
import net.quatenex.szxy.android.activity.message.SelectReceiverActivity;
import net.quatenex.szxy.android.adapter.message.MsgAlbumAdapter;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class SendMmsActivity extends TitleBaseActivity {
	/**
	 * Request codes that tell apart the three results arriving in onActivityResult.
	 */
	private static final int REQUESTCODE_GET_RECEIVER = 1;
	private static final int LOAD_IMAGE_FROM_ALBUM = 2;
    private static final int LOAD_IMAGE_FROM_CAMERA = 3;
	@InjectView(R.id.topicInput)
	private EditText topicInput;
	@InjectView(R.id.receiverInput)
	private TextView receiverInput;
	@InjectView(R.id.signInput)
	private TextView signInput;
	@InjectView(R.id.contentInput)
	private EditText contentInput;
	@InjectView(R.id.receiverSelect)
	private ImageButton receiverSelect;

	@InjectView(R.id.albumDisplayView)
	private GridView albumDisplayView;

	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;

	@InjectView(R.id.flag)
	private ImageView flag;
	@InjectView(R.id.text)
	private TextView text;
    /**
     * Holds the Uri returned by CameraUtils.takePhoto; it is null after the activity is recreated,
     * and cameraUri stands in for it then.
     */
    private Result<Uri> result;
    /**
     * The camera Uri kept across recreation of the activity.
     */
    private Uri cameraUri;
	/**
	 * Paths of the chosen pictures, handed to MsgAlbumAdapter in initWidgits; notifyDataSetChanged
	 * is called after each addition.
	 */
	List<String> selectedImageUrlList = new ArrayList<String>();

	private MsgAlbumAdapter msgAlbumAdapter;

	/**
	 * Created on the main thread, so the delayed runnables that hide the status badge run on the
	 * UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Merged receivers; its user ids are what gets sent.
	 */
	private List<EtohUser> allSelectedReceiverList = new ArrayList<EtohUser>();
	/**
	 * Group id to whether the whole group was selected, round-tripped to the selector only.
	 */
	private Map<String, Boolean> groupId2IsAllSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Group id to the receivers picked in that group, round-tripped to the selector and merged
	 * into allSelectedReceiverList.
	 */
	private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap = new HashMap<String, List<EtohUser>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target written by onSaveInstanceState, so a photo taken while the
		// activity was destroyed can still be found.
		if (savedInstanceState != null) {
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}

		setContentView(R.layout.send_mms);

		initWidgits();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Prefers the live camera result and falls back to the restored Uri, so the value survives
		// more than one recreation.
		outState.putParcelable("cameraUri", result != null ? result.getValue() : cameraUri);
	}

	@Override
	protected TitleConfig initTitle() {
		final String titleTxt = "发彩信";
		final String rightBtnTxt = "发送";

		final View.OnClickListener returnBtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		};

		final View.OnClickListener rightBtnListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);

				final String topic = topicInput.getText().toString();
				final String receiver = receiverInput.getText().toString();
				final String content = contentInput.getText().toString();

				// Validation also toasts the first problem, so nothing below runs unless every
				// field passes.
				boolean isLegal = validateIsLegal(topic, receiver, content, selectedImageUrlList);
				if (isLegal) {
					// Each id is followed by a semicolon, e.g. users 7 and 9 give "7;9;".
					String receiverIdsStr = "";
					for (EtohUser teacher : allSelectedReceiverList) {
						receiverIdsStr = receiverIdsStr + teacher.getUserId() + ";";
					}
					String imgSize = "";
					List<String> imageList = new ArrayList<String>();
					// Every chosen picture is rewritten through ImageUtils.dropImageQuality to a
					// new UUID-named .jpg under Constants.IMAGE_PATH, and the uploads use these
					// new paths.
					for(String imagePath : selectedImageUrlList) {
						String savePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".jpg";
						ImageUtils.dropImageQuality(SendMmsActivity.this, imagePath, savePath);
						imageList.add(savePath);
					}
					if (!Validators.isEmpty(imageList)) {
					    BitmapFactory.Options option = new BitmapFactory.Options();
					    // inJustDecodeBounds reads only the dimensions, so imgSize becomes
					    // "width,height" of the first compressed picture, e.g. "640,480", without
					    // loading its pixels.
					    option.inJustDecodeBounds = true;
					    BitmapFactory.decodeFile(imageList.get(0), option);
					    Log.d("picsTip", option.outWidth + "," + option.outHeight);
					    imgSize = option.outWidth + "," + option.outHeight;
					}
					String accountId = getLoginedUser().getAccountId();
					String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/mms/sendClentMms.htm";
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("accountId", accountId);
					paramsMap.put("topic", topic);
					paramsMap.put("receiverIdsStr", receiverIdsStr);
					paramsMap.put("content", content);
					paramsMap.put("imgSize", imgSize);
					HashMap<String, File> fileMap = new HashMap<String, File>();
					// Only the first picture is uploaded, under the form key "fileItem";
					// validation requires at least one, so get(0) cannot fail here.
					fileMap.put("fileItem", new File(imageList.get(0)));

					// The progress dialog is dismissed in both callbacks, so every request outcome
					// closes it.
					final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(SendMmsActivity.this, "正在发送，请稍候...");
					HttpUtils.uploadFile(url, paramsMap, accountId, fileMap, new RequestCallBack<String>() {

						@Override
						public void onSuccess(String retStr) {
						    LogUtils.debug(retStr);
						    progressDialog.dismiss();
							boolean isSuccess = false;
							// The send counts as successful only if the JSON field "success" is
							// the string "1"; unparsable replies or a missing field are logged and
							// treated as failure.
							try {
								isSuccess = "1".equals(new JSONObject(retStr).getString("success"));
							} catch (Exception e) {
								LogUtils.error(e);
							}

							if (isSuccess) {
								msgFlagLayout.setVisibility(View.VISIBLE);
								flag.setBackgroundResource(R.drawable.icon_success);
								text.setText("发送成功");
								// The badge hides itself 3000 ms after being shown; the inputs are
								// not cleared on success.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										msgFlagLayout.setVisibility(View.INVISIBLE);
									}
								}, 3000);
							} else {

								msgFlagLayout.setVisibility(View.VISIBLE);
								flag.setBackgroundResource(R.drawable.icon_failure);
								text.setText("发送失败");
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										msgFlagLayout.setVisibility(View.INVISIBLE);
									}
								}, 3000);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
                            progressDialog.dismiss();
							msgFlagLayout.setVisibility(View.VISIBLE);
							flag.setBackgroundResource(R.drawable.icon_failure);
							text.setText("发送失败");
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									msgFlagLayout.setVisibility(View.INVISIBLE);
								}
							}, 3000);
						}
					});
				}
			}
		};
		return new TitleConfig(titleTxt, returnBtnListener, rightBtnTxt, rightBtnListener);
	}

	private void initWidgits() {
		// Starts with no receivers so the maps and the merged list stay consistent from the first
		// selection.
		groupId2IsAllSelectedMap.clear();
		groupId2SelectedReceiverListMap.clear();
		allSelectedReceiverList.clear();
		signInput.setHint(getLoginedUser().getName());
		receiverSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Previous selections are packed into Bundles keyed by group id and added only
				// when non-empty, so the selector's first visit gets no extras.
				if (groupId2SelectedReceiverListMap.size() != 0) {
					Bundle selectedReceiverBundle = new Bundle();
					Iterator<String> ite = groupId2SelectedReceiverListMap.keySet().iterator();
					while (ite.hasNext()) {
						String groupId = ite.next();
						selectedReceiverBundle.putSerializable(groupId, (Serializable) groupId2SelectedReceiverListMap.get(groupId));
					}
					intent.putExtra("groupId2SelectedReceiverListMap", selectedReceiverBundle);
				}
				if (groupId2IsAllSelectedMap.size() != 0) {
					Bundle isAllSelectedBundle = new Bundle();
					Iterator<String> ite = groupId2IsAllSelectedMap.keySet().iterator();
					while (ite.hasNext()) {
						String groupId = ite.next();
						isAllSelectedBundle.putBoolean(groupId, groupId2IsAllSelectedMap.get(groupId));
					}
					intent.putExtra("groupId2IsAllSelectedMap", isAllSelectedBundle);
				}
				intent.setClass(SendMmsActivity.this, SelectReceiverActivity.class);
				startActivityForResult(intent, REQUESTCODE_GET_RECEIVER);

			}
		});

		final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(SendMmsActivity.this, false);
		selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The limit passed is 1 minus the number already chosen, e.g. 1 with no picture
				// and 0 with one.
				AlbumUtils.gotoAlbumForMulti(SendMmsActivity.this, 1 - selectedImageUrlList.size(), LOAD_IMAGE_FROM_ALBUM);
				selectPhotoDialog.dismiss();
			}
		});
		selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Kept in a field so onActivityResult and onSaveInstanceState can reach the
				// photo's Uri after the camera returns.
				result = CameraUtils.takePhoto(SendMmsActivity.this, LOAD_IMAGE_FROM_CAMERA);
                selectPhotoDialog.dismiss();
			}
		});

		msgAlbumAdapter = new MsgAlbumAdapter(this, albumDisplayView, selectPhotoDialog, selectedImageUrlList, DisplayUtils.getDisplayMetrics(this).widthPixels);
		albumDisplayView.setAdapter(msgAlbumAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from any request are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUESTCODE_GET_RECEIVER:
					if (data != null) {
						// The merged list is rebuilt on every return, but the per-group map is
						// merged into: groups returned overwrite their entries and groups not
						// returned keep their old lists.
						allSelectedReceiverList = new ArrayList<EtohUser>();
						Bundle selectedReceiverBundle = data.getBundleExtra("groupId2SelectedReceiverListMap");
						if (selectedReceiverBundle != null) {
							Iterator<String> ite = selectedReceiverBundle.keySet().iterator();
							while (ite.hasNext()) {
								String groupId = ite.next();
								List<EtohUser> selectedReceiverList = (List<EtohUser>) selectedReceiverBundle.getSerializable(groupId);
								groupId2SelectedReceiverListMap.put(groupId, selectedReceiverList);
							}
							ite = groupId2SelectedReceiverListMap.keySet().iterator();
							while (ite.hasNext()) {
								List<EtohUser> teacherList = groupId2SelectedReceiverListMap.get(ite.next());
								for (EtohUser user : teacherList) {
									// Duplicates are detected through EtohUser equality, so a user
									// picked in two groups appears once only if equals matches
									// them.
									if (!allSelectedReceiverList.contains(user)) {
										allSelectedReceiverList.add(user);
									}
								}
							}

						}
						// Flags are merged the same way as the lists; groups absent from the reply
						// keep their earlier value.
						Bundle isAllSelectedBundle = data.getBundleExtra("groupId2IsAllSelectedMap");
						if (isAllSelectedBundle != null) {
							Iterator<String> ite = isAllSelectedBundle.keySet().iterator();
							while (ite.hasNext()) {
								String groupId = ite.next();
								groupId2IsAllSelectedMap.put(groupId, isAllSelectedBundle.getBoolean(groupId));
							}
						}
						// The label shows one name, or the first name followed by "等" when there
						// are several; it stays empty when nobody is chosen, which then fails
						// validation.
						String receiverNameStr = "";
						if (allSelectedReceiverList.size() == 1) {
							receiverNameStr = allSelectedReceiverList.get(0).getName();
						} else if (allSelectedReceiverList.size() > 1) {
							receiverNameStr = allSelectedReceiverList.get(0).getName() + "等";
						}
						receiverInput.setText(receiverNameStr);
					}
					break;
				case LOAD_IMAGE_FROM_ALBUM:
					// Adds every picture AlbumConfig reports as selected to the list shown by the
					// adapter.
					List<ImageItem> imageItems = AlbumConfig.getSelListAndClear();
					for (ImageItem imageItem : imageItems) {
						selectedImageUrlList.add(imageItem.imagePath);
					}
					msgAlbumAdapter.notifyDataSetChanged();
					break;
				case LOAD_IMAGE_FROM_CAMERA:
				    // Falls back to cameraUri when the activity was recreated while the camera was
				    // open and result was lost.
				    String imagePath = (result != null ? result.getValue() : cameraUri).getPath();
				    net.quatenex.szxy.android.entity.item.ImageItem imageItem = new net.quatenex.szxy.android.entity.item.ImageItem();
	                imageItem.imagePath = imagePath;
	                // The photo is also recorded in the static
	                // TempAlbumResource.mSelectedAlbumList, which outlives this activity.
	                TempAlbumResource.mSelectedAlbumList.add(imageItem);
	                selectedImageUrlList.add(imagePath);
	                if (!Validators.isEmpty(selectedImageUrlList)) {
                        msgAlbumAdapter.notifyDataSetChanged();
                    }
				// The camera case has no break and falls through to default, which only breaks.
				default:
					break;
			}
		}
	}

	/**
	 * Checks run in order and only the first failure is toasted. Lengths are measured after
	 * trimming with StringUtil.getRealLength and compared to 200 for the topic and 2000 for the
	 * content.
	 */
	private boolean validateIsLegal(String topic, String receiver, String content, List<String> selectedImageUrlList) {
		boolean legal = false;
		if (StringUtils.isEmpty(topic)) {
			ToastUtils.displayTextShort(this, "请填写主题");
		} else if (StringUtils.isEmpty(receiver)) {
			ToastUtils.displayTextShort(this, "请选择收件人");
		} else if (Validators.isEmpty(selectedImageUrlList)) {
			ToastUtils.displayTextShort(this, "请选择图片");
		} else if (StringUtils.isEmpty(content)) {
			ToastUtils.displayTextShort(this, "请输入内容");
		} else if (StringUtil.getRealLength(topic.trim()) > 200) {
			ToastUtils.displayTextShort(this, "彩信标题长不能超过100字");
		} else if (StringUtil.getRealLength(content.trim()) > 2000) {
			ToastUtils.displayTextLong(this, "文字不能超过1000字");
		} else {
			legal = true;
		}
		return legal;
	}

}
