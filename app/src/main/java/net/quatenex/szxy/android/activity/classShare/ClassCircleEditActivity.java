/*
 * Lets the user compose a class share from text, pictures and an optional recorded voice clip,
 * then submits it through AddClassShareTask. Pictures from the camera or the multi-select album
 * picker collect in selectedImageUrlList, which the AlbumAdapter grid shows and which the send
 * handler recompresses into new files before joining their paths. The voice clip's file id lives
 * in voiceFileId: the recorder callback sets it and the delete button resets it. After a
 * successful send the form is reset, a new shareId is made, and after a short delay
 * ClassCircleActivity is opened with the locally built share. The camera's output path is saved
 * across recreation so onActivityResult can still find the photo.
 */
package net.quatenex.szxy.android.activity.classShare;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.classShare.album.TempAlbumResource;
import net.quatenex.szxy.android.adapter.classShare.AlbumAdapter;
import net.quatenex.szxy.android.asynctask.classShare.AddClassShareTask;
import net.quatenex.szxy.android.asynctask.extend.HongbaoActionTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dialog.SelectPhotoDialog;
import net.quatenex.szxy.android.dialog.VoiceDialog;
import net.quatenex.szxy.android.entity.item.ImageItem;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.OTSHelper;
import net.quatenex.szxy.android.config.VoiceRecorder;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.util.VoiceManager;

public class ClassCircleEditActivity extends BaseActivity{
	
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.rightBtn)
	private Button rightBtn;
	
	@InjectView(R.id.shareContentText)
	private EditText shareContentText;
	
	@InjectView(R.id.albumDisplayView)
	private GridView albumDisplayView;
	
	private AlbumAdapter albumAdapter; 
	
	@InjectView(R.id.addVoiceLayout)
	private RelativeLayout addVoiceLayout;
	
	@InjectView(R.id.addVoiceText)
	private TextView addVoiceText;
	
	@InjectView(R.id.voiceTimeText)
	private TextView voiceTimeText;
	
	@InjectView(R.id.r1)
	private RelativeLayout existVoiceLayout;
	
	@InjectView(R.id.playImg)
	private ImageView playImg;
	
	@InjectView(R.id.deletebtn)
	private ImageView deleteBtn;
	//语音文件Id
	private String voiceFileId;
	/**
	 * Used only to delay opening the share list after a successful send.
	 */
	private final Handler handler = new Handler();
	
	@InjectView(R.id.rightArrow)
	private ImageView rightArrow;
	
	//图片路径
	public static final String SHARE_IMAGE_URL = "loadImageUrl";
	/**
	 * Request codes passed to the album picker and the camera, and matched again in
	 * onActivityResult.
	 */
	private static final int LOAD_IMAGE_FROM_ALBUM = 1;
	private static final int LOAD_IMAGE_FROM_CAMERA = 3;
	
	private String shareId; //分享Id
	
	/**
	 * Holds the camera's target Uri from CameraUtils.takePhoto. It does not survive recreation,
	 * which is why cameraImagePath is kept as a fallback.
	 */
	private Result<Uri> result;
	//重建后恢复的拍照路径
	private String cameraImagePath;
	//分享图片的地址
	private String shareImageUrl = null;
	//当天日期，用于按天记录红包次数标记
	private String dateByDay;
	private PreferenceStore preferenceModel;
	//语音管理类
	private VoiceManager voiceManager = new VoiceManager();
	//相册数据
	List<String> selectedImageUrlList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_circle_edit);
		// Restores the photo path stored by onSaveInstanceState, for when the activity is rebuilt
		// while the camera is open and result is null again.
		if (savedInstanceState != null) {
			cameraImagePath = savedInstanceState.getString("cameraImagePath");
		}
		preferenceModel = PreferenceStore.getInstance(this);
		// Read once at creation, so the daily bonus key below uses the day the screen was opened,
		// not the day of sending.
		dateByDay = DateUtils2.nowDate();
		shareImageUrl = this.getIntent().getStringExtra(SHARE_IMAGE_URL);
		// A picture handed in by the caller becomes the first selected image.
		if( shareImageUrl!=null){
			selectedImageUrlList.add(shareImageUrl);
		}
		initWidgets();
	}
	
	private void initWidgets(){
		title.setText("分享这一刻");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		// An id is made for each share. It becomes the local share's id and is also sent to the
		// server task, so both refer to the same share.
		shareId = UUIDUtils.createId();
		returnBtn.setVisibility(View.VISIBLE);
		shareContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		
		String word = getIntent().getStringExtra("words");
		if (!Validators.isEmpty(word)) {
			shareContentText.setText(word);
			// Places the cursor after the prefilled text.
			shareContentText.setSelection(word.length());
		}
		
		final SelectPhotoDialog selectPhotoDialog = new SelectPhotoDialog(ClassCircleEditActivity.this, false);
		
		selectPhotoDialog.setChooseAlbumBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The picker is only offered the remaining room, e.g. with 2 images already chosen
				// it allows 4 more.
				AlbumUtils.gotoAlbumForMulti(ClassCircleEditActivity.this, 6 - selectedImageUrlList.size(), LOAD_IMAGE_FROM_ALBUM);
				selectPhotoDialog.dismiss();
			}
		});
		//拍照
		selectPhotoDialog.setTakePhotoBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The returned Result carries the Uri the photo is written to; onActivityResult
				// reads its path.
				result = CameraUtils.takePhoto(ClassCircleEditActivity.this, LOAD_IMAGE_FROM_CAMERA);
				selectPhotoDialog.dismiss();
			}
		});
		//创建适配器
		albumAdapter = new AlbumAdapter(this, albumDisplayView, selectPhotoDialog, selectedImageUrlList, 
				DisplayUtils.getDisplayMetrics(this).widthPixels);
		
		albumDisplayView.setAdapter(albumAdapter);
		addVoiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//停止播放当前语音
				voiceManager.stopVoicePlaying(playImg);
				//新建语音对话框
				final VoiceDialog voiceDialog = new VoiceDialog(ClassCircleEditActivity.this, R.style.dialog);
				voiceDialog.setRecordCallback(new VoiceRecorder.RecordCallback() {
					
					@Override
					public void onTooShort() {
						voiceDialog.dismiss();
					}
					
					@Override
					public void onRecordFinished(boolean success, String fileId) {
						voiceDialog.dismiss();
						if (success) {
							addVoiceText.setVisibility(View.GONE);
							existVoiceLayout.setVisibility(View.VISIBLE);
							rightArrow.setVisibility(View.GONE);
							deleteBtn.setVisibility(View.VISIBLE);
							voiceFileId = fileId;
							// Reads the recorded bytes for fileId and writes them back through
							// FileUtils.saveVoice under the same id.
							byte[] bs = FileUtils.getVoiceBytes(fileId);
							FileUtils.saveVoice(fileId, bs);
							voiceTimeText.setVisibility(View.VISIBLE);
							int voiveLengthInt = voiceManager.getVoiceLength(voiceFileId);
							// The shown seconds are the measured length plus one, e.g. a length of
							// 4 is shown as 5".
							voiceTimeText.setText((voiveLengthInt +1) + "\"");
							
						}
					}
				});
				voiceDialog.show();
			}
		});
		//语音播放
		existVoiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
				voiceManager.playRecordVoice(voiceFileId, playImg);
			}
		});
		//语音删除
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileUtils.deleteVoice(voiceFileId);
				// The send handler tests the voice with Validators.isEmpty, so the empty string
				// means no voice is attached.
				voiceFileId = "";
				addVoiceText.setVisibility(View.VISIBLE);
				existVoiceLayout.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
				deleteBtn.setVisibility(View.GONE);
				voiceManager.stopVoicePlaying(playImg);
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//界面返回需要的bean
				final ClassShare localShare = new ClassShare();
				//将按钮置灰，等待用户响应
				rightBtn.setEnabled(false);
				//用户输入的文字内容
				final String words = ClassCircleEditActivity.this.shareContentText.getText().toString();
				//语音Id
				final String sounds = voiceFileId;
				//分享类型
				final int shareType = ShareTypeEnum.SHARE.getValue();
				//压缩后的图片列表
				final List<String> imageList = new ArrayList<String>();
				// Every selected picture is written again at lower quality to a new randomly named
				// file under Constants.IMAGE_PATH; only these copies are sent, never the
				// originals.
				for (String path : selectedImageUrlList) {
					final String savePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".jpg";
					ImageUtils.dropImageQuality(ClassCircleEditActivity.this, path, savePath);
					imageList.add(savePath);
				}
				//只有一张图片时记录其尺寸
				if (imageList.size() == 1 && !Validators.isEmpty(imageList)) {
					// A bounds-only decode reads the width and height without loading pixels; the
					// values are only logged.
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(imageList.get(0),option);
					Log.d("picsTip", option.outWidth + ","+ option.outHeight);
				}
				
				//语音长度
				int timeLength = 0;
				// Without a voice clip the length stays 0, which always passes the one-minute
				// check.
				if (!Validators.isEmpty(voiceFileId)) {
					timeLength = voiceManager.getVoiceLength(voiceFileId);
				}
				
				//图片路径以逗号拼接
				StringBuffer pics = new StringBuffer();
				// Each path is followed by a comma, e.g. two images give "a.jpg,b.jpg," with a
				// trailing comma; no images give "", which the emptiness checks below rely on.
				for (int i = 0; i < imageList.size(); i++) {
					pics.append(imageList.get(i) + ",");
				}
				
				//限制输入模块
				if (StringUtil.getRealLength(words.trim()) > 1000) {
					ToastUtils.displayTextLong(ClassCircleEditActivity.this, "亲，文字不能超过500字哦");
					rightBtn.setEnabled(true);
				} 
				// 语音限制1分钟
				else if (timeLength > 60) {
					ToastUtils.displayTextLong(ClassCircleEditActivity.this, "亲，语音长度不能超过1分钟，请点击删除后重新输入哦");
					rightBtn.setEnabled(true);
				}
				//没有输入文字、图片、语音
				else if (Validators.isEmpty(words) && Validators.isEmpty(pics.toString()) && Validators.isEmpty(sounds)) {
					ToastUtils.displayTextLong(ClassCircleEditActivity.this, "亲，写点啥嘛~");
					rightBtn.setEnabled(true);
				} else {
					// The local share is built for immediate display; pics, sounds and words are
					// set only when non-empty, so absent parts stay unset.
					localShare.setClassId("11111111111111111111111111111111");
					localShare.setUserId(getCurrentUser().getUserId());
					localShare.setTopId("00000000000000000000000000000000");
					//当前时间
					localShare.setCreationTime(new Date().getTime());
					//分享图片路径
					if (!Validators.isEmpty(pics.toString())) {
						localShare.setPics(pics.toString());
					}
					//分享音频id
					if (!Validators.isEmpty(sounds)) {
						localShare.setSounds(sounds);
					}
					// The same shareId is passed to the task below, tying the local copy to the
					// uploaded share.
					localShare.setId(shareId);
					//分享内容
					if (!Validators.isEmpty(words)) {
						localShare.setWords(words);
					}
					//语音时长
					localShare.setTimeLength(timeLength);
					//分享类型
					localShare.setShareType(shareType);
					//界面头像显示需要的Bean
					localShare.setLoginedUserId(getCurrentUser().getUserId());
					localShare.setRealName(getCurrentUser().getName());
					localShare.setHeadIconUrl(getCurrentUser().getHeadIcon());
					//标记是本地的数据
					localShare.setIslocal("true");
					// Starts a timing entry that each callback closes with addDelayEndLog, true on
					// success and false on failure.
					OTSHelper.addDelayStartLog("班级相册发布消息", "bjxcfbxx");
					//开启异步任务
					AddClassShareTask task = new AddClassShareTask(ClassCircleEditActivity.this);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<Object>() {

						@Override
						public void successCallback(Result<Object> result) {
							OTSHelper.addDelayEndLog("班级相册发布消息", "bjxcfbxx", true);
							//当天第一条带图片的班级分享成功时，增加分享的红包领取次数
							if (!(Boolean) preferenceModel.get("has.add.chance.for.share.photo" + getLoginedUser().getAccountId() + dateByDay, false, Types.BOOLEAN)
									&& !Validators.isEmpty(localShare.getPics()) && new Date().before(DateUtils2.parse("2015-08-31 23:59:59", "yyyy-MM-dd HH:mm:ss"))) {
								preferenceModel.put("has.add.chance.for.share.photo" + getLoginedUser().getAccountId() + dateByDay, true, Types.BOOLEAN);
								HongbaoActionTask hongbaoActionTask = new HongbaoActionTask(ClassCircleEditActivity.this, false);
								hongbaoActionTask.execute(new Params(getLoginedUser()));
							}
							ToastUtils.displayTextShort(ClassCircleEditActivity.this, result.getMessage());
							//清空存储用户选中的相册
							TempAlbumResource.mSelectedAlbumList.clear();
							selectedImageUrlList.clear();
							albumAdapter.notifyDataSetChanged();
							imageList.clear();
							ClassCircleEditActivity.this.shareContentText.setText("");
							shareId = UUIDUtils.createId();
							// localShare was built before the lists were cleared, so it still
							// holds the pics string when passed to ClassCircleActivity 800 ms
							// later.
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									rightBtn.setEnabled(true);
									Intent intent = new Intent();
									intent.putExtra("fromWhere", "from_edit");
									Bundle bundle = new Bundle();
									bundle.putSerializable("localShare", localShare);
									intent.putExtras(bundle);
									intent.setClass(ClassCircleEditActivity.this, ClassCircleActivity.class);
									ClassCircleEditActivity.this.startActivity(intent);
								}
							}, 800);
						}
					});
					task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<Object>() {

						@Override
						public void failCallback(Result<Object> result) {
							OTSHelper.addDelayEndLog("班级相册发布消息", "bjxcfbxx", false);
							rightBtn.setEnabled(true);
							ToastUtils.displayTextLong(ClassCircleEditActivity.this, result.getMessage());
						}
					});
					
					// Arguments are positional: the pics string with its trailing comma, and the
					// same shareId as the local share.
					task.execute(words, shareType, sounds, pics.toString(), timeLength, "00000000000000000000000000000000", shareId);
				}
					
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<com.obnetec.bigappleui.album.entity.ImageItem> temp2 = null;
		// A cancelled camera or picker leaves the selection unchanged.
		if (resultCode == RESULT_OK) { // 判断是否选择相片
			switch (requestCode) {
	            case LOAD_IMAGE_FROM_CAMERA:
	            	// Uses the live camera Uri when present, otherwise the path restored after
	            	// recreation.
	            	String imagePath = result != null ? result.getValue().getPath() : cameraImagePath;
	            	ImageItem imageItem = new ImageItem();
	            	imageItem.imagePath = imagePath;
	            	// Camera photos are also added to TempAlbumResource.mSelectedAlbumList, which
	            	// album picks are not; the success callback and onDestroy clear that list.
	            	TempAlbumResource.mSelectedAlbumList.add(imageItem);
	            	//选中照片数量加一张
	            	selectedImageUrlList.add(imagePath);
	            	albumAdapter.notifyDataSetChanged();
	            	break;
		        case LOAD_IMAGE_FROM_ALBUM: //从相册选择
		        	// The picker's chosen images are appended in the order returned.
		        	temp2 = AlbumConfig.getSelListAndClear();
		        	for (com.obnetec.bigappleui.album.entity.ImageItem t2 : temp2) {
		        		selectedImageUrlList.add(t2.imagePath);
		        	}
		        	albumAdapter.notifyDataSetChanged();
		            break;
			} 
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A path is saved only once a photo has been requested, so onCreate restores it only then.
		if (result != null && result.getValue() != null) {
			outState.putString("cameraImagePath", result.getValue().getPath());
		}
	}
	
	@Override protected void onDestroy() {
		// Clears the static selection so it does not carry over to the next editor, and ends any
		// voice playback.
		TempAlbumResource.mSelectedAlbumList.clear();
		voiceManager.onDestroyPlaying();
		super.onDestroy();
	}
}
