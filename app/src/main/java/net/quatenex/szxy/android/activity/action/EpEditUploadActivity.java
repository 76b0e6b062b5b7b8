/*
 * Lets a user edit an existing activity entry (its name, a group type, a text description and up
 * to ten images) and then submit the changes. Intent extras fill in the starting values, and any
 * images the entry already has are downloaded on a worker thread and shown in the grid. Images go
 * through two steps. The upload button compresses each one into three sizes and posts them,
 * setting isUploaded on a success reply; only after that does the submit button, gated by
 * canSubmit, send the entry details and image count through ModifyEpEntryRequest. Name and
 * description edits from EpEditActivity, camera shots and album picks all come back through
 * onActivityResult under request codes 3, 4, 2 and 1.
 */
package net.quatenex.szxy.android.activity.action;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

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
import net.quatenex.szxy.android.activity2.ModifyEpEntryRequest;
import net.quatenex.szxy.android.album.SelectionStore;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.dialog.WorkUploadDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.item.ImageItem;
import net.quatenex.szxy.android.enums.EpEntryGroupTypeEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传作品
 */
public class EpEditUploadActivity extends TitleBaseActivity {

    private int           maxImageCount;             //最多能上传的图片数量
    private int           maxContentLength;          //文字说明最大字数

    /**
     * Account id from the intent. It is sent as accountId and is both the signed value and the
     * signing key for the file upload.
     */
    private String        userId;

    /**
     * Entry id from the intent, sent as uuid with the file upload and as the fourth submit
     * parameter.
     */
    private String        epId;

    /**
     * Group passed in the intent, or -1 when absent; a non-negative value sets the starting type
     * label through EpEntryGroupTypeEnum.fromUploadType.
     */
    private int           groupType;

    /**
     * Description text, with each <br> from the intent turned into a newline for display.
     */
    private String        content;

    /**
     * URL prefix under which the entry's existing images are fetched as 1.jpg, 2.jpg and so on.
     */
    private String        httpPrefix;

    /**
     * Number of images the entry already has, or -1 when absent; only a value above zero starts
     * the download in initView.
     */
    private int           imageNum;

    /**
     * Only checked for presence in onCreate; an empty value stops the screen from being set up.
     */
    private String        canUseType;

    /**
     * Entry name that is submitted; onActivityResult keeps it equal to nameCheckText.
     */
    private String        entryName;

    @InjectView(R.id.returnBtn)
    private Button        returnButton4;

    @InjectView(R.id.title)
    private TextView      titleText;

    private String        defaultTitle = "环保活动编辑";

    @InjectView(R.id.rightBtn)
    private Button        rightButton4;

    @InjectView(R.id.nameLayout)
    private RelativeLayout      nameLayout;

    @InjectView(R.id.nameCheckText)
    private TextView      nameCheckText;

    @InjectView(R.id.typeLayout)
    private RelativeLayout      typeLayout;
    @InjectView(R.id.typeCheckText)
    private TextView      typeCheckText;

    @InjectView(R.id.addImageIcon)
    private ImageView     addImageIcon;

    @InjectView(R.id.picLayout)
    private RelativeLayout      picLayout;

    @InjectView(R.id.uploadImageBtn)
    private Button        uploadImageButton;

    @InjectView(R.id.uploadImageCancelBtn)
    private Button        uploadImageCancelButton;

    @InjectView(R.id.imageDisplayLayout)
    private RelativeLayout      imageDisplayLayout;

    @InjectView(R.id.albumDisplayView)
    private MyGridView    albumGridView;

    @InjectView(R.id.wordLayout)
    private RelativeLayout      wordLayout;

    @InjectView(R.id.wordCheckText)
    private TextView      wordCheckText;

    @InjectView(R.id.uploadBtn)
    private Button        uploadButton;

    private String        fallbackKey  = "hbhdbj";

    /**
     * Files for the upload, always three per image, so size() / 3 is used everywhere as the image
     * count.
     */
    List<File>            imageFiles   = new ArrayList<File>();
    /**
     * Local paths of the images shown in the grid, in display order.
     */
    List<String>          imagePaths   = new ArrayList<String>();
    private boolean       isUploaded   = false;                      //标记是否上传文件

    private ImageLoader   imageLoader  = ImageLoader.getInstance();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * download thread run on the UI thread.
     */
    private Handler       handler      = new Handler();

    private PhotoGridAdapter imageAdapter; //显示图片adapter

    @InjectView(R.id.line1)
    private ImageView     line1Image;

    @InjectView(R.id.line2)
    private ImageView     line2Image;

    @InjectView(R.id.line3)
    private ImageView     line3Image;

    @InjectView(R.id.line4)
    private ImageView     line4Image;

    private Result<Uri>   uploadResult;                              //拍照得到的图片Uri
    private String         baseUrl ="";                       // 基础url
    private String         photoPath;                          // 拍照图片路径（界面重建后使用）

    /**
     * Reads the intent and chooses the server base URL; views are only wired when userId and
     * canUseType are present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the activity is rebuilt, for example while the camera app was in front, the saved
        // photo path is the only link back to the shot.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.upload_works);
        userId = getIntent().getStringExtra("userId");
        epId = getIntent().getStringExtra("epId");
        entryName = getIntent().getStringExtra("entryName");
        groupType = getIntent().getIntExtra("group", -1);
        // Newlines are turned back into <br> when the description is submitted, so the text
        // round-trips.
        content = getIntent().getStringExtra("content").replaceAll("<br>", "\n");
        httpPrefix = getIntent().getStringExtra("httpPre");
        imageNum = getIntent().getIntExtra("imgNum", -1);
        canUseType = getIntent().getStringExtra("canUseType");
        // A logged-in user's website config supplies the base URL; otherwise the stored mobile web
        // URL is used for both the upload and the submit.
        if(LoginUserStore.isLoggedIn(this)) {
	       	baseUrl = getCurrentUser().getWebsiteConfig().getBaseUrl();
	    }else {
	       	baseUrl =  LoginUserStore.getMpWebUrl();
	    }
        // On missing data the activity stays on screen with only a toast, and none of the
        // listeners below are attached.
        if (Validators.isEmpty(userId) || Validators.isEmpty(canUseType)) {
            ToastHelper.showShortToast(this, "数据不全");
        }else {
            initView();
        }
    }
    
    
    /**
     * Keeps the camera target path so that request code 2 in onActivityResult can still find the
     * photo when uploadResult was lost with the old instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uploadResult != null && uploadResult.getValue() != null) {
            outState.putString("photoPath", uploadResult.getValue().getPath());
        }
    }

    /**
     * Returns the login type name, with "act" for a user who is not logged in; the value is sent
     * as userTarget and appended to the entry list URL.
     */
    public String getUserTarget(){
    	if(!LoginUserStore.isLoggedIn(this)) {
    		return "act";
    	}
    	if("act".equals(currentUser.getLoginTypeName())){
    		return "act";
    	}
    	return currentUser.getLoginTypeName();
    }

    /**
     * Wires every control. The limits are read before the adapter is built and before the album
     * listener runs, because both use maxImageCount.
     */
    private void initView() {
        rightButton4.setVisibility(View.GONE);
        titleText.setText("作品编辑");
        returnButton4.setVisibility(View.VISIBLE);
        returnButton4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });

        nameCheckText.setText(entryName);
        showEditViews();

        maxContentLength = getMaxContentLength();
        maxImageCount = getMaxImageCount();

        // Opens the shared text editor for the name with a length range of 5 to 10; the result
        // comes back under request code 3.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EpEditUploadActivity.this, EpEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("upload_word", nameCheckText.getText().toString());
                intent.putExtra("max_length", 10);
                intent.putExtra("min_length", 5);
                intent.putExtra("is_name", true);
                startActivityForResult(intent, 3);
            }
        });

        // With -1 the type label stays empty, so both upload and submit ask the user to choose a
        // type first.
        if(groupType != -1){
            typeCheckText.setText(EpEntryGroupTypeEnum.fromUploadType(groupType).getDisplayName());
        }

        // Choosing a new type discards the images picked so far and returns the grid to its
        // not-uploaded state, so images have to be uploaded again under the new type.
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new WorkUploadDialog(EpEditUploadActivity.this, "作品属性", 6, "", new ActionCallback() {
                    @Override
                    public void onAction(Object... params) {
                        if(!StringUtils.isEmpty(params[0].toString())){
                            typeCheckText.setText(params[0].toString());
                            imagePaths.clear();//清除之前上传东西
                            imageFiles.clear();
                            addImageIcon.setVisibility(View.GONE);
                            uploadImageCancelButton.setVisibility(View.GONE);
                            uploadImageButton.setVisibility(View.VISIBLE);
                            imageDisplayLayout.setVisibility(View.VISIBLE);
                            maxImageCount = getMaxImageCount();
                            imageAdapter.updateData(imagePaths, maxImageCount, false);//更新数据
                        }
                    }
                }).show();
            }
        });

        addImageIcon.setVisibility(View.VISIBLE);
        // One selection dialog is shared by the album and camera listeners and is passed to the
        // adapter, which shows it.
        final PhotoSelectDialog photoDialog = new PhotoSelectDialog(EpEditUploadActivity.this, false);
        photoDialog.setChooseAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for only the free slots. For example, with a limit of 10 and 3 images
                // shown, at most 7 more can be picked; the pick is read in onActivityResult under
                // request code 1.
                AlbumUtils.gotoAlbumForMulti(EpEditUploadActivity.this, maxImageCount - imagePaths.size(), 1);
                photoDialog.dismiss();
            }
        });

        // 加载已经选择的相册图片
        imageAdapter = new PhotoGridAdapter(EpEditUploadActivity.this, albumGridView, photoDialog, imagePaths, DisplayUtils.getDisplayMetrics(EpEditUploadActivity.this).widthPixels, maxImageCount, false, new ActionCallback() {
            // Whenever the adapter calls back, the shown images count as not uploaded, so submit
            // stays blocked until the upload button succeeds again.
            @Override
            public void onAction(Object... params) {
                isUploaded = false;
                uploadImageButton.setVisibility(View.VISIBLE);
                uploadImageCancelButton.setVisibility(View.GONE);
            }
        });

        albumGridView.setAdapter(imageAdapter);

        photoDialog.setTakePhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera result arrives under request code 2, and the Uri kept here tells
                // onActivityResult where the photo was written.
                uploadResult = CameraUtils.takePhoto(EpEditUploadActivity.this, 2);
                photoDialog.dismiss();
            }
        });

        //传入已有图片数量时，下载已上传的图片并显示
        if (imageNum > 0) {
            // Images already on the server count as uploaded, so the entry can be submitted
            // without uploading them again. The path list is replaced by a new one, which reaches
            // the adapter through updateData when the download finishes.
            isUploaded = true;
            imagePaths = new ArrayList<String>();

            final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(this, "正在获取数据，请稍候...");
            progressDialog.setCancelable(false);//设置进度条不能被取消

            new Thread() {
                @Override
                public void run() {
                    // Image numbers start at 1 to match the server names. For example, imageNum 3
                    // fetches 1.jpg, 2.jpg and 3.jpg into the local http2local folder.
                    for (int i = 1; i <= imageNum; i++) {
                        String localUrl = StoragePaths.imagesPath + "http2local/" + i + ".jpg";
                        ImageUtils.download(httpPrefix + "/" + i + ".jpg", localUrl);
                        imagePaths.add(localUrl);

                        String localUrla = StoragePaths.imagesPath + "/http2local/" + i + "a.jpg";
                        String localUrlb = StoragePaths.imagesPath + "/http2local/" + i + "b.jpg";

                        // Three files are added per image, so the count still works out. For
                        // example, imageNum 3 gives 9 entries, and 9 / 3 = 3 is the image count
                        // that submit sends.
                        imageFiles.add(new File(localUrl));
                        imageFiles.add(new File(localUrla));
                        imageFiles.add(new File(localUrlb));
                    }
                    // Views may only be touched on the UI thread, so the grid and the buttons are
                    // updated through the handler once every image has been fetched.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            maxImageCount = getMaxImageCount();
                            imageAdapter.updateData(imagePaths, maxImageCount, false);
                            addImageIcon.setVisibility(View.GONE);
                            uploadImageCancelButton.setVisibility(View.VISIBLE);
                            uploadImageButton.setVisibility(View.GONE);
                            imageDisplayLayout.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();
                        }
                    });
                }
            }.start();
        }

        // Clears the shown images and marks them as not uploaded; imageFiles keeps its old
        // entries, but canSubmit still fails because isUploaded is false.
        uploadImageCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUploaded = false;
                imagePaths.clear();
                imageAdapter.updateData(imagePaths, maxImageCount, false);
                uploadImageCancelButton.setVisibility(View.GONE);
                uploadImageButton.setVisibility(View.VISIBLE);
            }
        });

        uploadImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An upload type is required because the server receives groupType alongside the
                // files.
                if(!StringUtils.isEmpty(typeCheckText.getText().toString())){
                    TwoButtonDialog dialog = new TwoButtonDialog(EpEditUploadActivity.this, R.style.dialog,"确定要上传吗？将会修改你已经上传的图片资源", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The label shown is mapped back to the numeric upload type expected
                            // by the server.
                            int uploadType = EpEntryGroupTypeEnum.fromDisplayName(typeCheckText.getText().toString()).getUploadType();
                            RequestParams params = new RequestParams();
                            params.put("accountId", userId);
                            params.put("uuid", epId);
                            params.put("userTarget", getUserTarget());
                            params.put("groupType", uploadType);
                            // The security key signs only accountId, using userId as the key.
                            Map<String, String> signParams = new HashMap<String, String>();
                            signParams.put("accountId", userId);
                            params.put("securyKey", SignUtils2.signParams(signParams, userId));

                            try {
                                if (Validators.isEmpty(imagePaths)){
                                    ToastHelper.showShortToast(EpEditUploadActivity.this, "请先选择图片");
                                }else {
                                    // imageFiles is rebuilt from the current paths, so each upload
                                    // replaces the previous file set.
                                    imageFiles.clear();
                                    for (int i = 0; i < imagePaths.size(); i++) {
                                        // Output names use the 1-based position, so a new upload
                                        // overwrites earlier local files with the same position.
                                        String imgUrl = StoragePaths.imagesPath + (i + 1) + ".jpg";
                                        String imgUrlS = StoragePaths.imagesPath + (i + 1) + "_292.jpg";
                                        String imgUrlP = StoragePaths.imagesPath + (i + 1) + "_120.jpg";
                                        String imgUrl2 = imagePaths.get(i);

                                        // Each image is written in three bounded sizes, 1500, 292
                                        // and 120 pixels. The order full, 292, 120 repeats for
                                        // every image and keeps imageFiles a multiple of three.
                                        ImageUtils2.compressImage(EpEditUploadActivity.this, imgUrl2, imgUrl, 1500, 1500);
                                        ImageUtils2.compressImage(EpEditUploadActivity.this, imgUrl2, imgUrlS, 292, 292);
                                        ImageUtils2.compressImage(EpEditUploadActivity.this, imgUrl2, imgUrlP, 120, 120);

                                        imageFiles.add(new File(imgUrl));
                                        imageFiles.add(new File(imgUrlS));
                                        imageFiles.add(new File(imgUrlP));
                                    }
                                    // All files go in one request under fileItems.
                                    params.put("fileItems", imageFiles.toArray(new File[imageFiles.size()]));
                                    final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(EpEditUploadActivity.this, "正在上传，请稍候...");
                                    progressDialog.setCancelable(false);//设置进度条不能被取消

                                    AsyncHttpClient client = new AsyncHttpClient();
                                    // Posts the signed fields and files to the base URL's entry
                                    // file upload endpoint; the progress dialog is dismissed on
                                    // every outcome below.
                                    client.post(baseUrl+"/act/uploadeEpEntryFile.htm", params, new TextHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int arg0, Header[] arg1, String responseBody) {
                                            try {
                                                progressDialog.dismiss();
                                                JSONObject data = new JSONObject(responseBody);
                                                // Only success equal to "1" marks the images as
                                                // uploaded; any other reply shows the server message
                                                // and leaves the upload button in place.
                                                if ("1".equals(data.getString("success"))) {
                                                    isUploaded = true;
                                                    ToastHelper.showShortToast(EpEditUploadActivity.this, data.getString("message"));
                                                    uploadImageButton.setVisibility(View.GONE);
                                                    uploadImageCancelButton.setVisibility(View.VISIBLE);
                                                    // Unlike the other updateData calls in this file,
                                                    // this one passes true, and only after a successful
                                                    // upload.
                                                    imageAdapter.updateData(imagePaths, maxImageCount, true);
                                                } else {
                                                    ToastHelper.showShortToast(EpEditUploadActivity.this, data.getString("message"));
                                                }
                                            } catch (JSONException e2) {
                                                // A body that is not JSON or has no success or
                                                // message field ends here, with the dialog already
                                                // closed.
                                                progressDialog.dismiss();
                                                e2.printStackTrace();
                                                ToastHelper.showShortToast(EpEditUploadActivity.this, "解析json异常");
                                            }
                                        }

                                        @Override
                                        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                                            // Network or HTTP errors leave isUploaded unchanged,
                                            // so the user can retry.
                                            progressDialog.dismiss();
                                            ToastHelper.showShortToast(EpEditUploadActivity.this, "上传失败");
                                        }
                                    });
                                }
                            } catch (FileNotFoundException e) {
                                // A file that cannot be found while the request is being built
                                // stops the upload before anything is sent.
                                LogUtils.error("文件不存在", e.getMessage());
                                ToastHelper.showShortToast(EpEditUploadActivity.this, "文件不存在");
                            }
                        }
                    }, "取消", null);
                    dialog.show();

                }else {
                    ToastHelper.showShortToast(EpEditUploadActivity.this, "请先选择作品属性");
                }
            }
        });
        wordCheckText.setText(content);

        // Opens the shared editor for the description, limited to maxContentLength characters,
        // with the result returned under request code 4.
        wordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EpEditUploadActivity.this, EpEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("upload_word", wordCheckText.getText().toString());
                intent.putExtra("max_length", maxContentLength);
                intent.putExtra("is_name", false);
                startActivityForResult(intent, 4);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the name and the type label must be set; the type label is turned into the
                // numeric upload type sent as the third parameter.
                if(!StringUtils.isEmpty(nameCheckText.getText().toString()) && !StringUtils.isEmpty(typeCheckText.getText().toString())){
                    int uploadType = EpEntryGroupTypeEnum.fromDisplayName(typeCheckText.getText().toString()).getUploadType();
                    if(canSubmit()){
                        // The request reads its arguments by position: account, name, type, entry
                        // id, image count, base URL, description, user target.
                        KeyValuePair[] params = new KeyValuePair[8];
                        params[0] = new KeyValuePair(userId);
                        params[1] = new KeyValuePair(entryName);
                        params[2] = new KeyValuePair(Integer.valueOf(uploadType));
                        params[3] = new KeyValuePair(epId);
                        // The image count is the file count divided by three. For example, 12
                        // files give 4 images.
                        params[4] = new KeyValuePair(Integer.valueOf(imageFiles.size() / 3));
                        params[5] = new KeyValuePair(baseUrl);
                        // Newlines are turned back into <br>, reversing the change made in
                        // onCreate.
                        String img = wordCheckText.getText().toString().replaceAll("\\n", "<br>");
                        params[6] = new KeyValuePair(img);
                        params[7] = new KeyValuePair(getUserTarget());
                        ModifyEpEntryRequest request = new ModifyEpEntryRequest(EpEditUploadActivity.this, true);
                        request.setSuccessCallback(new SuccessCallback() {
                            @Override
                            public void onSuccess(net.quatenex.szxy.android.entity.Result resultData) {
                                ToastHelper.showShortToast(EpEditUploadActivity.this, "提交成功");
                                // On success, the user's entry list opens in a web view filtered
                                // by userId and userTarget, and this screen closes.
                                String url = LoginUserStore.getWebsiteUrl()+LoginUserStore.getMyEntryUrl(EpEditUploadActivity.this)+"&userId="+userId+"&userTarget=" + getUserTarget();
                                WebViewActivity.start(EpEditUploadActivity.this, "我的作品", url, false, "", "");
                                EpEditUploadActivity.this.finish();
                            }
                        });
                        request.setFailureCallback(new ErrorCallback() {
                            @Override
                            public void onError(net.quatenex.szxy.android.entity.Result resultData) {
                                ToastHelper.showShortToast(EpEditUploadActivity.this, resultData.getMessage());

                            }
                        });
                        request.execute(params);
                    }else{
                        ToastHelper.showShortToast(EpEditUploadActivity.this, "提交所需内容不全或未上传，请检查");
                    }
                }else{
                    ToastHelper.showShortToast(EpEditUploadActivity.this, "请先选择活动类别和作品属性");
                }
            }
        });
    }

    /**
     * Submit needs 1 to 10 images, a description, a name and a finished upload. For example, 12
     * files give 4 images and pass, while 33 files give 11 and fail.
     */
    private boolean canSubmit() {

        return imageFiles.size() / 3 > 0 && imageFiles.size() / 3 <= 10
                && StringUtils.isEmpty(wordCheckText.getText().toString()) == false && StringUtils.isEmpty(nameCheckText.getText().toString()) == false
                && isUploaded == true;

    }

    /**
     * Shows the picture and description sections and their separator lines.
     */
    private void showEditViews() {
        picLayout.setVisibility(View.VISIBLE);
        wordLayout.setVisibility(View.VISIBLE);
        line1Image.setVisibility(View.VISIBLE);
        line2Image.setVisibility(View.VISIBLE);
        line3Image.setVisibility(View.VISIBLE);
        line4Image.setVisibility(View.VISIBLE);
    }

    /**
     * Results without RESULT_OK are ignored, so a cancelled editor, camera or album leaves the
     * screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            return;
        }
        // The name editor's result updates both the stored entryName and its label, so submit
        // sends what is shown.
        if (3 == requestCode) {
            if (null != data) {
                entryName = data.getStringExtra("upload_word");
                nameCheckText.setText(entryName);
            }
        }

        if (4 == requestCode) {
            if (null != data) {
                String img = data.getStringExtra("upload_word");
                wordCheckText.setText(img);
            }
        }

        // A camera result is used when either the live Uri or the restored path exists.
        if (2 == requestCode && (null != uploadResult || null != photoPath)) {
            // The live Uri is used first; after the activity is rebuilt only the path saved in
            // onSaveInstanceState is left.
            String path = null != uploadResult ? uploadResult.getValue().getPath() : photoPath;
            //保存“拍摄”的图片对象
            ImageItem item = new ImageItem();
            item.imagePath = path;
            // The shot is also recorded in the shared selection store, besides being shown in this
            // screen's grid.
            SelectionStore.selectedImages.add(item);
            imagePaths.add(path);
            imageAdapter.updateData(imagePaths, maxImageCount, false);
        }

       // Album picks are appended after the current images; reading the selection also clears it,
       // so a later pick does not add the same images again.
       if (1 == requestCode) {
            List<com.obnetec.bigappleui.album.entity.ImageItem> imageItems = AlbumConfig.getSelListAndClear();
            for (com.obnetec.bigappleui.album.entity.ImageItem imageItem : imageItems) {
                imagePaths.add(imageItem.imagePath);
            }

            imageAdapter.updateData(imagePaths, maxImageCount, false);
        }
    }

    /**
     * Fixed limit of 10 images, which matches the upper bound checked in canSubmit.
     */
    private int getMaxImageCount() {
        return 10;
    }

    /**
     * Fixed limit of 150 characters, passed to the description editor.
     */
    private int getMaxContentLength() {
        return 150;
    }
}
