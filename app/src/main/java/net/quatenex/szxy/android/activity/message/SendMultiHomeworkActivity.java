/*
 * Lets a teacher compose a homework message for one class of a chosen subject and post it to the
 * server as a multipart form, with text, an optional signature, one recorded voice clip and a
 * picture. Subjects, each carrying its own class list, come either from a per-account memory cache
 * or from a background task. Picking a subject fills the class choices, and both choices feed the
 * request. Recording, playback and deletion keep voicePath and voiceLength current, while album
 * and camera results come back through onActivityResult into selectedImagePaths, which the photo
 * grid displays. On send, the first picture is compressed into two copies, the fields are checked,
 * and the request is signed and posted. A successful reply with the group switch on also stores
 * the message locally and pushes it through MessageClient.
 */
package net.quatenex.szxy.android.activity.message;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.album.AlbumUtils;
import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;
import net.quatenex.szxy.android.view.SlipButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter4.PhotoGridAdapter;
import net.quatenex.szxy.android.adapter4.PopupTextAdapter;
import net.quatenex.szxy.android.album.SelectionStore;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.config.VoiceRecorder;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dialog.PhotoSelectDialog;
import net.quatenex.szxy.android.dialog.VoiceDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.b.message.SubjectClassListTask;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.ReceiverUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.VoicePlayer;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgExtMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is held in fields that the click listeners share; the send handler in initTitle
 * reads what the selection, voice and photo handlers have stored there.
 */
public class SendMultiHomeworkActivity extends TitleBaseActivity {
    // ****************************************************************************
    @InjectView(R.id.subjectInput)
    private TextView subjectText;
    @InjectView(R.id.subjectSelect)
    private ImageButton subjectSelectBtn;
    /**
     * Filled from the memory cache in initViews or by loadSubjects when its task succeeds; until
     * then it stays null and the subject button only shows a toast.
     */
    private List<ClazzSubject> subjects;
    /**
     * Error text from a failed subject load, shown by the subject button when no subjects are
     * available.
     */
    private String subjectLoadMessage;
    /**
     * Set when a subject is picked in the popup; its id goes into the request as subjectId.
     */
    private ClazzSubject selectedSubject;
    private PopupWindow subjectPopup;
    private PopupTextAdapter subjectAdapter;
    private ListView subjectList;
    // ****************************************************************************
    @InjectView(R.id.classInput)
    private TextView classText;
    @InjectView(R.id.classSelect)
    private ImageButton classSelectBtn;
    /**
     * Class list of the selected subject, replaced each time a subject is picked.
     */
    private List<Clazz> clazzes;
    /**
     * Set when a class is picked; its id is both the request's classId and the group target for
     * the synced message.
     */
    private Clazz selectedClazz;
    private PopupWindow clazzPopup;
    private PopupTextAdapter clazzAdapter;
    private ListView clazzList;
    // ****************************************************************************
    private File[] attachedFiles;
    @InjectView(R.id.signInput)
    private EditText signText;
    /**
     * Singleton connection used to push the homework to the message server after a successful
     * post.
     */
    private MessageClient messageClient;
    @InjectView(R.id.sendGroupBtn)
    private SlipButton sendGroupSwitch;

    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;
    @InjectView(R.id.rightArrow)
    private ImageView rightArrow;
    @InjectView(R.id.deletebtn)
    private ImageView deleteVoiceBtn;
    @InjectView(R.id.addVoiceLayout)
    private RelativeLayout addVoiceLayout;
    @InjectView(R.id.r1)
    private RelativeLayout voicePlayLayout;
    private VoicePlayer voicePlayer;
    @InjectView(R.id.playImg)
    private ImageView voicePlayImg;
    /**
     * Path of the recorded clip; it is set to an empty string when the clip is deleted, so the
     * send handler then attaches no voice file.
     */
    private String voicePath;
    @InjectView(R.id.addVoiceText)
    private TextView addVoiceText;
    /**
     * Clip length from VoicePlayer.getVoiceDuration, sent as voiceLength and shown with a trailing
     * quote mark, for example 12 shows as 12".
     */
    private int voiceLength;

    /**
     * Adapter over selectedImagePaths; it must be notified after that list changes in
     * onActivityResult.
     */
    private PhotoGridAdapter imageAdapter;
    @InjectView(R.id.albumDisplayView)
    private GridView albumGrid;
    @InjectView(R.id.contentInput)
    private EditText contentText;

    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout msgFlagLayout;
    @InjectView(R.id.flag)
    private ImageView msgFlagIcon;
    @InjectView(R.id.text)
    private TextView msgFlagText;
    // ****************************************************************************
    private BroadcastReceiver screenOffReceiver;
    // ****************************************************************************
    private Result<Uri> cameraResult;
    /**
     * Camera photo Uri restored from the saved state, used when cameraResult was lost because the
     * activity was recreated.
     */
    private Uri savedPhotoUri;
    /**
     * Paths of the compressed pictures; the list is shared with the grid adapter, and only entry 0
     * is uploaded on send.
     */
    List<String> selectedImagePaths = new ArrayList<String>();
    // 同步消息到数据库
    private final MsgDetailDao msgDetailService = DaoRegistry.getMsgDetailDao();
    /**
     * Keeps the conversation list's modify time current after a synced message is sent.
     */
    private final MsgListDao msgListService = DaoRegistry.getMsgListDao();

    /**
     * Created with the activity and used to hide the result banner 3000 ms after each send
     * outcome.
     */
    private final Handler handler = new Handler();
    /**
     * Reused for each record request; it is cleared first so permissions from an earlier tap do
     * not pile up.
     */
    private List<String> permissions = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera Uri before any view is built, so a photo taken before a recreation
        // can still be read in onActivityResult.
        if (savedInstanceState != null) {
            savedPhotoUri = savedInstanceState.getParcelable("cameraPhotoUri");
        }
        setContentView(R.layout.send_homework);
        // The client must be set before initViews, because the send listener uses it for group
        // sync.
        messageClient = MessageClient.getInstance();
        voicePlayer = new VoicePlayer();
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Prefers the live camera result and falls back to the restored Uri, so the photo Uri also
        // survives a second recreation.
        Uri photoUri = cameraResult != null ? cameraResult.getValue() : savedPhotoUri;
        if (photoUri != null) {
            outState.putParcelable("cameraPhotoUri", photoUri);
        }
    }

    /**
     * Builds the title bar: the left button closes the screen with an animation, and the right
     * button runs the whole send flow.
     */
    @Override
    protected TitleConfig initTitle() {
        View.OnClickListener leftBtnListener = new View.OnClickListener() {
            public void onClick(View v) {
                finishWithAnim();
            }
        };

        View.OnClickListener rightBtnListener = new View.OnClickListener() {
            public void onClick(final View v) {
                // Hides the keyboard before any toast or banner appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // This id names the message on the server and is reused as the local MsgDetail id,
                // so both records match.
                final String messageId = UUIDUtils.createId();
                String subject = subjectText.getText().toString();
                String classes = classText.getText().toString();
                String sign = signText.getText().toString();
                String content = contentText.getText().toString();
                String picsTip = "";
                // A separate id used only to name the compressed picture files.
                String MSGUUID = UUIDUtils.createId();
                String smallPicPath = "";
                String bigPicPath = "";
                List<String> crmFiles = new ArrayList<String>();
                // Only the first selected picture is processed; the big copy is made with limits
                // 1500 by 1500 and the small one with 400 by 400.
                if (!Validators.isEmpty(selectedImagePaths) && selectedImagePaths.get(0) != null) {
                    smallPicPath = StoragePaths.imagesPath + MSGUUID + ".jpg";
                    bigPicPath = StoragePaths.imagesPath + MSGUUID + "_big.jpg";
                    ImageUtils2.compressImage(SendMultiHomeworkActivity.this, selectedImagePaths.get(0), bigPicPath, 1500, 1500);
                    ImageUtils2.compressImage(SendMultiHomeworkActivity.this, selectedImagePaths.get(0), smallPicPath, 400, 400);
                    crmFiles.add(smallPicPath);
                    crmFiles.add(bigPicPath);
                    // read picture width and height
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the dimensions of the small file without decoding pixels; for a
                    // 400 by 300 result, picsTip becomes "400,300".
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(smallPicPath, options);
                    Log.d("picsTip", options.outWidth + "," + options.outHeight);
                    picsTip = options.outWidth + "," + options.outHeight;
                }

                // The three checks stop the send with a toast in order: subject, class, then
                // content, so an empty subject is reported first.
                if (StringUtils.isEmpty(subject)) {
                    ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "请选择科目");
                    return;
                }
                if (StringUtils.isEmpty(classes)) {
                    ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "请选择班级");
                    return;
                }
                if (StringUtils.isEmpty(content)) {
                    ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "发送内容不能为空");
                    return;
                }

                // Form fields sent to the server; platformType is fixed at "4".
                final String accountId = getCurrentUser().getAccountId();
                RequestParams params = new RequestParams();
                params.put("accountId", accountId);
                params.put("messageId", messageId);
                params.put("subjectId", selectedSubject.getSubjectId());
                params.put("classId", selectedClazz.getId());
                params.put("content", content);
                params.put("voiceLength", "" + voiceLength);
                params.put("picTip", picsTip);
                params.put("platformType", "4");

                String appVersion = AppVersionInfo.getInstance(SendMultiHomeworkActivity.this).getVersionName();
                // The device number and app version are sent as a pair, and only when the user has
                // an IMEI.
                if (!StringUtils.isEmpty(getCurrentUser().getImei()) && !StringUtils.isEmpty("" + appVersion)) {
                    params.put("deviceNumber", getCurrentUser().getImei());
                    params.put("appVersion", appVersion);
                }

                if (!Validators.isEmpty(sign)) {
                    params.put("smsSign", sign);
                }

                // The signature is computed over a map holding just accountId, with accountId as
                // the key argument; an empty account id sends no securyKey.
                Map<String, String> signParams = new HashMap<String, String>();
                signParams.put("accountId", accountId);
                if (!Validators.isEmpty(accountId)) {
                    String securyKey = SignUtils2.signParams(signParams, accountId);
                    params.put("securyKey", securyKey);
                }

                // The file list is rebuilt from the current state on each tap, so a deleted clip
                // or a removed picture is not carried over.
                List<File> fileItems = new ArrayList<File>();
                if (!Validators.isEmpty(voicePath)) {
                    // The stored voicePath is mapped through MediaFileUtils.voicePath to get the
                    // file that is uploaded.
                    String mMsgVoicePath = MediaFileUtils.voicePath(voicePath);
                    fileItems.add(new File(mMsgVoicePath));
                }
                // Same condition as the compression step, so these two files are the ones written
                // above.
                if (!Validators.isEmpty(selectedImagePaths) && selectedImagePaths.get(0) != null) {
                    File smallFile = new File(smallPicPath);
                    File bigFile = new File(bigPicPath);
                    fileItems.add(smallFile);
                    fileItems.add(bigFile);
                }
                // The fileItems field is added only when there is at least one file.
                if (!Validators.isEmpty(fileItems)) {
                    attachedFiles = fileItems.toArray(new File[fileItems.size()]);
                    try {
                        // If this put throws, the stack trace is printed and the post goes ahead
                        // without the attachment field.
                        params.put("fileItems", attachedFiles);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // With no network there is no request and no progress dialog, just a toast.
                if (!ContextUtils.hasNetwork(SendMultiHomeworkActivity.this)) {
                    ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "请确认网络");
                } else {
                    // The progress dialog is dismissed in both onSuccess and onFailure, so it
                    // never outlives the request.
                    final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(SendMultiHomeworkActivity.this, "正在发送...");
                    AsyncHttpClient client = new AsyncHttpClient();
                    // Posts to the user's configured server; the handler callbacks update this
                    // activity's views.
                    client.post(getCurrentUser().getWebsiteConfig().getServerUrl() + "/message/sendMultiHomework.htm", params, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            progressDialog.dismiss();
                            try {
                                JSONObject res = new JSONObject(responseString);
                                // The server's success field must equal the string "1"; anything
                                // else shows the failure icon with the server's message.
                                if (!"1".equals(res.getString("success"))) {
                                    msgFlagLayout.setVisibility(View.VISIBLE);
                                    msgFlagIcon.setBackgroundResource(R.drawable.icon_failure);
                                    msgFlagText.setText(res.getString("message"));

                                    // Each banner stays visible for 3000 ms before this runnable
                                    // hides it again.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            msgFlagLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }, 3000);
                                } else {
                                    msgFlagLayout.setVisibility(View.VISIBLE);
                                    msgFlagIcon.setBackgroundResource(R.drawable.icon_success);
                                    msgFlagText.setText("发送成功");

                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            msgFlagLayout.setVisibility(View.INVISIBLE);
                                        }
                                    }, 3000);

                                    // Group sync runs only after a successful post and only when
                                    // the switch is on; initViews turns it on by default.
                                    if (sendGroupSwitch.isChecked()) {
                                        // When the client is not logged in, the post has already
                                        // succeeded, so only the sync is skipped and a toast is
                                        // shown.
                                        if (!MessageClient.getInstance().isLogined()) {
                                            ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "同步微信群聊失败,微信服务器连接异常");
                                            return;
                                        }
                                        // next insert to db then send message to
                                        // packet server
                                        MsgDetail mdFinal = new MsgDetail(messageId,
                                                currentUser.getAccountId(), "",
                                                ToType.GROUP.getValue(),
                                                selectedClazz.getId(), true,
                                                MsgType.HOMEWORK.getValue(),
                                                content, new Date(), true, false,
                                                "", getCurrentUser().getAccountId());

                                        // The detail is saved before sending, so a failed send
                                        // still leaves it stored locally, unmarked as sent.
                                        msgDetailService.saveDetails(mdFinal);

                                        // The message text travels as UTF-8 bytes addressed to the
                                        // selected class as a group.
                                        FromClientMsgExtMessage toSvr = new FromClientMsgExtMessage(
                                                mdFinal.getId(),
                                                currentUser.getAccountId(),
                                                ToType.GROUP,
                                                selectedClazz.getId(),
                                                MsgType.HOMEWORK,
                                                StringHelper.encodeToBytes(content, "utf-8"),
                                                "");
                                        // Only when sendMessage returns true is the detail marked
                                        // sent and the list entry's modify time moved to the
                                        // detail's receive time.
                                        if (messageClient.sendMessage(null, null,
                                                toSvr)) {
                                            msgDetailService.markSent(
                                                    mdFinal.getId(),
                                                    currentUser.getAccountId());
                                            msgListService.updateModifyTime(
                                                    selectedClazz.getId(),
                                                    mdFinal.getToType(),
                                                    currentUser.getAccountId(),
                                                    mdFinal.getReceiveTime());
                                        } else {
                                            ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "同步微信群聊失败");
                                            return;
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON or lacks the success field ends
                                // up here with a toast; the progress dialog is already closed.
                                e.printStackTrace();
                                ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "解析json异常");
                            }
                        }

                        // Covers HTTP errors and timeouts; the banner text points the user to the
                        // outbox.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            progressDialog.dismiss();
                            msgFlagLayout.setVisibility(View.VISIBLE);
                            msgFlagIcon.setBackgroundResource(R.drawable.icon_failure);
                            msgFlagText.setText("发送超时，请注意查看发件箱");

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
        // The title bar gets the title text, a left close button and a right send button.
        return new TitleConfig("发家庭作业", leftBtnListener, "发送", rightBtnListener);
    }

    /**
     * Wires every input on the screen; the screen-off receiver registered here is unregistered in
     * onDestroy.
     */
    private void initViews() {
        // Stops any playing clip when the screen turns off and resets the play icon through
        // stopVoice.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    voicePlayer.stopVoice(voicePlayImg);
                }
            }
        };
        ReceiverUtils.registerReceiver(this, screenOffReceiver, android.content.Intent.ACTION_SCREEN_OFF);

        // Focuses the content field and puts the cursor after any existing text.
        contentText.requestFocus();
        contentText.setSelection(contentText.getText().toString().length());
        // Pre-fills the signature from the user's profile; the user can edit it before sending.
        signText.setText(getCurrentUser().getSignature());
        sendGroupSwitch.setChecked(true);

        // The cache key includes the account id, so a different user never reads another user's
        // subjects; loadSubjects writes the same key.
        Object cache = MemoryCacheUtils.get2("teacher.homework.subject" + getCurrentUser().getAccountId());
        if (cache != null) {
            subjects = (List<ClazzSubject>) cache;
        } else {
            // The load runs in the background; until it finishes, tapping the subject button shows
            // subjectLoadMessage instead of a list.
            loadSubjects();
        }
        subjectSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Validators.isEmpty(subjects)) {
                    ToastHelper.showLongToast(SendMultiHomeworkActivity.this, subjectLoadMessage);
                } else {
                    // A new popup is built on every tap, and its list is read from the inflated
                    // popupwindow_list layout.
                    subjectPopup = createPopupWindow();

                    subjectList = (ListView) subjectPopup.getContentView().findViewById(R.id.listView);
                    if (subjectPopup.isShowing()) {
                        subjectPopup.dismiss();
                    } else {
                        // The popup matches the combined width of the text field and its button,
                        // and opens 15 px to the left under the field.
                        subjectPopup.setWidth(subjectText.getWidth() + subjectSelectBtn.getWidth());
                        subjectPopup.showAsDropDown(subjectText, -15, 0);

                        // The names are copied into a final list so the item listener can map a
                        // tapped position back to a name.
                        final List<String> subjectNames = new ArrayList<String>();
                        for (ClazzSubject subject : subjects) {
                            subjectNames.add(subject.getSubjectName());
                        }

                        subjectAdapter = new PopupTextAdapter(SendMultiHomeworkActivity.this, subjectNames);
                        subjectList.setAdapter(subjectAdapter);
                        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The subject is resolved by name; with duplicate names, the last
                                // matching subject wins because the loop does not stop early.
                                String subject = subjectNames.get(position);
                                subjectText.setText(subject);
                                subjectPopup.dismiss();
                                // Clears the shown class, because classes belong to a subject; the
                                // send check on classText then forces a new pick.
                                classText.setText("");
                                for (ClazzSubject temp : subjects) {
                                    if (subject.equals(temp.getSubjectName())) {
                                        selectedSubject = temp;
                                        // The class popup reads this list, so it always offers the
                                        // classes of the most recently picked subject.
                                        clazzes = selectedSubject.getClazzList();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        classSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class button needs a picked subject, because clazzes comes from that
                // subject.
                if (StringUtils.isEmpty(subjectText.getText().toString())) {
                    ToastHelper.showShortToast(SendMultiHomeworkActivity.this, "请选择科目");
                    return;
                }
                clazzPopup = createPopupWindow();

                clazzList = (ListView) clazzPopup.getContentView().findViewById(R.id.listView);
                if (clazzPopup.isShowing()) {
                    clazzPopup.dismiss();
                } else {
                    clazzPopup.setWidth(classText.getWidth() + classSelectBtn.getWidth());
                    clazzPopup.showAsDropDown(classText, -15, 0);

                    final List<String> classNames = new ArrayList<String>();
                    for (Clazz clazz : clazzes) {
                        classNames.add(clazz.getName());
                    }

                    clazzAdapter = new PopupTextAdapter(SendMultiHomeworkActivity.this, classNames);
                    clazzList.setAdapter(clazzAdapter);
                    clazzList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String clazzName = classNames.get(position);
                            classText.setText(clazzName);
                            clazzPopup.dismiss();
                            // As with subjects, the class is matched by name, and the last match
                            // wins.
                            for (Clazz temp : clazzes) {
                                if (clazzName.equals(temp.getName())) {
                                    selectedClazz = temp;
                                }
                            }
                        }
                    });
                }
            }
        });

        addVoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any playback before recording so the player and the recorder do not
                // overlap.
                voicePlayer.stopVoice(voicePlayImg);
                final VoiceDialog voiceDialog = new VoiceDialog(
                        SendMultiHomeworkActivity.this, R.style.dialog);
                // A too-short recording just closes the dialog and leaves any earlier clip and the
                // layout untouched.
                voiceDialog.setRecordCallback(new VoiceRecorder.RecordCallback() {
                    @Override
                    public void onTooShort() {
                        voiceDialog.dismiss();
                    }

                    @Override
                    public void onRecordFinished(boolean success, String voicePath) {
                        voiceDialog.dismiss();
                        // On success the add-voice prompt gives way to the play and delete
                        // controls, and the new path replaces the old one.
                        if (success) {
                            addVoiceText.setVisibility(View.GONE);
                            voicePlayLayout.setVisibility(View.VISIBLE);
                            rightArrow.setVisibility(View.GONE);
                            deleteVoiceBtn.setVisibility(View.VISIBLE);
                            SendMultiHomeworkActivity.this.voicePath = voicePath;

                            // read the recorded file and write it back
                            byte[] content = MediaFileUtils.readVoiceBytes(SendMultiHomeworkActivity.this.voicePath);
                            MediaFileUtils.saveVoice(SendMultiHomeworkActivity.this.voicePath, content);

                            voiceTimeText.setVisibility(View.VISIBLE);
                            // The duration is read after the file has been written back, so it
                            // reflects the saved file.
                            voiceLength = voicePlayer.getVoiceDuration(SendMultiHomeworkActivity.this.voicePath);
                            voiceTimeText.setText(voiceLength + "\"");
                        }
                    }
                });

                permissions.clear();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.RECORD_AUDIO);
                // Request code 8 matches the branch in onOrientationChanged; when this returns
                // false no dialog opens, and that branch only shows a toast, so the user taps
                // again.
                boolean permissionsGranted = PermissionUtils.requestPermissions(SendMultiHomeworkActivity.this, permissions, 8);
                if (permissionsGranted && !voiceDialog.isShowing()) {
                    voiceDialog.show();
                }
            }
        });

        voicePlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback needs read access; request code 7 is answered in onOrientationChanged
                // with a toast only.
                boolean hasPermission = PermissionUtils.requestPermission(SendMultiHomeworkActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, 7);
                if (hasPermission) {
                    voicePlayImg
                            .setBackgroundResource(R.drawable.chatfrom_voice_playing);
                    voicePlayer.playVoice(voicePath, voicePlayImg);
                }
            }
        });

        deleteVoiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the clip file and empties voicePath, so the next send attaches no voice.
                MediaFileUtils.deleteFile(voicePath);
                voicePath = "";
                addVoiceText.setVisibility(View.VISIBLE);
                voicePlayLayout.setVisibility(View.GONE);
                rightArrow.setVisibility(View.VISIBLE);
                deleteVoiceBtn.setVisibility(View.GONE);
                voicePlayer.stopVoice(voicePlayImg);
            }
        });

        // One dialog is shared by the grid adapter and both listeners below, and each listener
        // closes it after acting.
        final PhotoSelectDialog photoSelectDialog = new PhotoSelectDialog(this, false);
        photoSelectDialog.setChooseAlbumListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasPermission = PermissionUtils.requestPermission(SendMultiHomeworkActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, 3);
                if (hasPermission) {
                    // Album picks are capped so the total stays at one: with no picture this asks
                    // for 1, with one picture it asks for 0.
                    int selectImageCount = 1 - selectedImagePaths.size();
                    AlbumUtils.gotoAlbumForMulti(SendMultiHomeworkActivity.this, selectImageCount, 1);
                }
                photoSelectDialog.dismiss();
            }
        });

        photoSelectDialog.setTakePhotoListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hasPermission = PermissionUtils.requestPermission(SendMultiHomeworkActivity.this, Manifest.permission.CAMERA, 4);
                if (hasPermission) {
                    // Request code 2 routes the photo to case 2 of onActivityResult; the returned
                    // Result is what onSaveInstanceState saves.
                    cameraResult = CameraUtils.takePhoto(SendMultiHomeworkActivity.this, 2);
                }
                photoSelectDialog.dismiss();
            }
        });

        // The adapter gets the shared path list and the screen width in pixels to lay out the
        // grid.
        imageAdapter = new PhotoGridAdapter(SendMultiHomeworkActivity.this, albumGrid, photoSelectDialog, selectedImagePaths,
                DisplayUtils.getDisplayMetrics(this).widthPixels);
        albumGrid.setAdapter(imageAdapter);
    }

    /**
     * 下拉选择列表的popup
     *
     * @return
     */
    private PopupWindow createPopupWindow() {
        View layout = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
        // The initial width comes from the subject field's measured width; both callers then reset
        // it with setWidth before showing.
        PopupWindow popup = new PopupWindow(layout, subjectText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setContentView(layout);
        // Being focusable, together with the background drawable, lets the popup take touches and
        // be dismissed from outside.
        popup.setFocusable(true);
        popup.setBackgroundDrawable(this.getResources()
                .getDrawable(R.drawable.user_select_popup_window));
        return popup;
    }

    /**
     * Fetches the teacher's subjects together with their classes; results and errors arrive
     * through the callbacks, not a return value.
     */
    private void loadSubjects() {
        SubjectClassListTask task = new SubjectClassListTask(this, true);
        task.setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(net.quatenex.szxy.android.entity.Result result) {
                // The result object is cast to a list of ClazzSubject and cached under the same
                // per-account key that initViews reads.
                List<ClazzSubject> temp = (List<ClazzSubject>) result.getObject();
                MemoryCacheUtils.put2("teacher.homework.subject" + getCurrentUser().getAccountId(), temp);
                subjects = temp;
            }
        });

        task.setFailureCallback(new ErrorCallback() {
            @Override
            public void onError(net.quatenex.szxy.android.entity.Result response) {
                // Kept so the subject button can explain why no list is shown.
                subjectLoadMessage = response.getMessage();
            }
        });

        // The current user is wrapped as the task's single argument.
        task.execute(new KeyValuePair(getCurrentUser()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album or camera leaves the selection unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Album results come back here; getSelListAndClear empties the album's shared
            // selection, so the next visit starts fresh.
            case 1: {
                List<ImageItem> list = AlbumConfig.getSelListAndClear();
                for (ImageItem item : list) {
                    ImageUtils.readExifRotation(item.imagePath);
                    BitmapFactory.decodeFile(item.imagePath);

                    // Each picked image is stored as a compressed copy with limits 1500 by 1500,
                    // and the returned path is what the grid and the send use.
                    String bigPic = ImageUtils2.saveCompressedImage(
                            SendMultiHomeworkActivity.this, item.imagePath, 1500, 1500);
                    selectedImagePaths.add(bigPic);
                }
                imageAdapter.notifyDataSetChanged();
                break;
            }
            case 2: {
                // cameraResult was set when the camera was launched with request code 2; after
                // recreation the Uri saved in onSaveInstanceState is used instead.
                Uri photoUri = cameraResult != null ? cameraResult.getValue() : savedPhotoUri;
                String cameraPath = photoUri.getPath();
                net.quatenex.szxy.android.entity.item.ImageItem item = new net.quatenex.szxy.android.entity.item.ImageItem();
                item.imagePath = cameraPath;
                // The camera photo is also recorded in the shared SelectionStore list, then
                // compressed like album picks.
                SelectionStore.selectedImages.add(item);

                String bigPic = ImageUtils2.saveCompressedImage(
                        SendMultiHomeworkActivity.this, cameraPath, 1500, 1500);
                selectedImagePaths.add(bigPic);
                // The list was just added to, so the grid is refreshed here.
                if (!Validators.isEmpty(selectedImagePaths)) {
                    imageAdapter.notifyDataSetChanged();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews, and the player's resources are released when
        // the screen goes away.
        ReceiverUtils.unregisterReceiver(SendMultiHomeworkActivity.this, screenOffReceiver);
        voicePlayer.release();
    }

    // request codes match the permission requests made above
    @Override
    public void onOrientationChanged(int requestCode) {
        // Request codes 3 and 4 resume the album or camera action whose permission check first
        // failed, using the same limit and the same camera code as the click listeners.
        super.onOrientationChanged(requestCode);
        if (3 == requestCode) {
            int selectImageCount = 1 - selectedImagePaths.size();
            AlbumUtils.gotoAlbumForMulti(SendMultiHomeworkActivity.this, selectImageCount, 1);
        }

        if (4 == requestCode) {
            // Reassigns cameraResult so case 2 of onActivityResult reads the new photo Uri.
            cameraResult = CameraUtils.takePhoto(SendMultiHomeworkActivity.this, 2);
        }

        if (8 == requestCode) {
            ToastHelper.showLongToast(this, "权限已获取，可正常录音");
        }

        if (7 == requestCode) {
            ToastHelper.showLongToast(this, "权限已获取，可正常播放语音");
        }
    }
}
