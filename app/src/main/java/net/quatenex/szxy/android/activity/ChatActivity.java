/*
 * Runs one chat conversation, either with a single user or with a group, as chosen by the toType
 * and toId intent extras. Messages are read from the local store into msgDetailList and drawn by
 * the inner adapter. New incoming messages arrive as a broadcast and are appended on the UI
 * thread. Outgoing text, image and voice go through sendMessage, which stores the message and then
 * sends it on a background thread through MessageClient. Video and file messages first go through
 * uploadFile over HTTP and then through sendVideoAndFileMessage. The shared waitSendList,
 * sendingList and single sendPercent value drive each row's spinner, percent text and resend
 * button, and sendFailed resets them when a send fails.
 */
package net.quatenex.szxy.android.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnetec.bigappleui.fileexplorer.theme.DefaultFileExplorerTheme;
import com.obnetec.bigappleui.fileexplorer.theme.FileExplorerThemeUtils;
import com.obnetec.bigappleui.fileexplorer.widget.FileExplorerActivity;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.action.SendBlessActivity;
import net.quatenex.szxy.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.adapter.WeixinImageAdapter;
import net.quatenex.szxy.android.asynctask.extend.GetMsgAndBonusDetailTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.db.EtohUserDaoAdapter;
import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupDaoAdapter;
import net.quatenex.szxy.android.db.MsgGroupMemberDaoAdapter;
import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.dialog.BlessBonusDialog;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.helper.ChatActivityHelper;
import net.quatenex.szxy.android.helper.FrameHelper;
import net.quatenex.szxy.android.helper.PhotoSharer;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.config.VoiceRecorder;
import net.quatenex.szxy.android.resourse.ImagesResource;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.message2.MessageCallback;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaUtils;
import net.quatenex.szxy.android.util.FileOpener;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.szxy.android.util.SzxyHttpUtils;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.util.VoiceManager;
import net.quatenex.szxy.android.view.ChooseDialog;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.android.view.RelativeLayout2;
import net.quatenex.szxy.android.view.imageview.AdaptImageView;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends BaseActivity
{
    /** 私有： {@value} */
    private static final String DIR_FILE = "/android/file/";

    /** 私有： {@value} */
    private static final String DIR_VIDEO = "/android/video/";

    /** 从照片库读取照片 */
    private static final int REQUEST_LOAD_IMAGE = 1;

    /** 拍照 */
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 2;

    /** 视频拍照 */
    private static final int REQUEST_VIDEO_CAPTURE = 3;

    /** 读取文件 */
    private static final int REQUEST_LOAD_FILE = 4;

    /** 用户信息更新间隔：单位 {@value} 分 */
    private static final int USER_UPDATE_BETWEEN_TIME = 5;

    /** 公共*/
    public static final String PARAM_TO_TYPE = "toType", PARAM_TO_ID = "toId", PARAM_TO_USER = "to.user";

    public String systemGroupType = "";

    /**
     * Created when the activity is constructed, so posted runnables run on the main thread. The
     * recording callbacks, the background send threads and sendFailed all use it to touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Shared player: a new recording stops it if it is playing, and the adapter passes it to
     * MediaUtils.getAudioDuration to read voice message lengths.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    private final VoiceRecorder mediaRecorderModel = new VoiceRecorder();

    @InjectView(R.id.listView)
    private ListView listView;

    @InjectView(R.id.content)
    private EditText content;

    @InjectView(R.id.sendBtn)
    private Button sendBtn;

    @InjectView(R.id.rootLayout)
    private RelativeLayout2 rootLayout;

    @InjectView(R.id.plusBtn)
    private Button plusBtn;

    @InjectView(R.id.toTextBtn)
    private Button toTextBtn;

    @InjectView(R.id.toVoiceBtn)
    private Button toVoiceBtn;

    @InjectView(R.id.voiceBtn)
    private Button voiceBtn;

    @InjectView(R.id.errorTextView)
    private TextView errorTextView;

    @InjectView(R.id.speakImg)
    private View speakImg;

    @InjectView(R.id.voice_speak)
    private View voiceSpeakLayout;

    @InjectView(R.id.progressBar)
    private ProgressBar progressBar;

    @InjectView(R.id.weixinTool)
    private View weixinTool;

    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;

    @InjectView(R.id.weixinBgGridView)
    private GridView weixinBgGridView;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.emojiBtn)
    private Button emojiBtn;

    @InjectView(R.id.rightBtn)
    private Button toChatButton;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    /**
     * Set only for USER conversations, from the local user store. It stays null if the peer is not
     * stored yet, so the title and the forward prompt fall back to other sources.
     */
    private EtohUser toUser;

    /** 私有：语音 */
    private VoiceManager voiceManager;

    /** 私有 */
    private String toId;

    /** 私有 */
    private ToType toType;

    /** 私有 */
    private MessageClient msgClient;

    /** 私有 */
    private BroadcastReceiver newMessageReceiver;

    /** 私有 */
    private String msgDetailId;

    /** 转发来源 */
    private boolean isForward;

    /** 私有：聊天内容 */
    private List<MsgDetail> msgDetailList;

    /** 私有：适配器 */
    private MyBaseAdapter msgListAdapter;

    /** 等待发送的消息 */
    private final List<MsgDetail> waitSendList = new ArrayList<MsgDetail>();

    /** 正在发送的消息 */
    private final List<MsgDetail> sendingList = new ArrayList<MsgDetail>();

    /**
     * Starts as an empty map so adapter lookups before loading return null and show the default
     * avatar or "[未知]". It is replaced in initWidgits and again on each group onResume.
     */
    private Map<String, EtohUser> accountId2EtohUserMap = Collections.emptyMap();

    /**
     * Kept in step by the rootLayout keyboard listener; showSoftInput compares against it so it
     * asks the input method to act only on a real change.
     */
    private boolean isKeyboardShowing = false;

    /**
     * A single progress value shared by every in-flight send. Each send resets it to 0 and its
     * progress callback overwrites it, and any row in sendingList shows this same number.
     */
    private int sendPercent = 0;

    /** 私有：消息图片 */
    private final List<String> messageIdList = new ArrayList<String>();

    /** 私有：消息图片 */
    private final List<String> contentList = new ArrayList<String>();

    /** 私有：相机 */
    private String photaPth = null;

    private final EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();

    private final MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

    private final MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();

    private final MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();

    private final MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter(
        this);

    /**
     * Milliseconds added to the device clock when stamping outgoing messages. With a device time
     * of 12:00:00.000 and a difference of 2000, a message is stamped 12:00:02.000.
     */
    private long timeDifference;

    /**
     * Lock held by every sendMessage worker thread so those sends run one after another.
     */
    private final Object object = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the camera output path saved by onSaveInstanceState, so a camera result can
        // still be found if the activity was recreated while the camera app was open.
        if (savedInstanceState != null) {
            photaPth = savedInstanceState.getString("photoPath");
        }
        setContentView(R.layout.chat);
        voiceManager = new VoiceManager();
        // The cached value is cast to Long; when nothing is cached, outgoing timestamps use the
        // plain device time.
        if (MemoryCacheUtils.get2("time.difference") != null) {
            // 获取时间差
            timeDifference = (Long) MemoryCacheUtils.get2("time.difference");
        }
        else {
            timeDifference = 0;
        }

        // 设置全局文件浏览主题
        FileExplorerThemeUtils.setTheme(new DefaultFileExplorerTheme() {
            @Override
            public Drawable defaultFileIcon()
            {
                return getResources().getDrawable(R.drawable.icon_file_default);
            }

            @Override
            public Map<String, Drawable> fileIconMap()
            {
                return ImagesResource.getFileExt2IconMap(ChatActivity.this);
            }
        });

        // Reads the intent, wires the listeners, loads the conversation, and registers the
        // new-message receiver.
        initWidgits();
    }

    /**
     * 方法描述：初始化 <br>
     */
    private void initWidgits()
    {
        voiceBtn.setText("按住    说话");

        // An int extra that, when absent, defaults to 0 and is mapped through ToType.valueOf. The
        // toType and toId fields must be set before initListener, which passes them to the
        // tool-grid image list.
        toType = ToType.valueOf(getIntent().getIntExtra(PARAM_TO_TYPE, 0));
        toId = getIntent().getStringExtra(PARAM_TO_ID);
        isForward = getIntent().getBooleanExtra("isForward", false);
        msgDetailId = getIntent().getStringExtra("msgDetailId");
        // Called here, after toType and toId are read and before the list is loaded, because it
        // builds the tool grid from them and creates msgClient.
        initListener();

        // 标记聊天消息为已读：文本、图片
        msgDetailDaoAdapter.modifyMsgReadedOfAllImageOrTextMsgs(getLoginedUser().getAccountId(),
            toType.getValue(), toId);
        // 获取所有的聊天记录
        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(),
            toType.getValue(), toId);

        // 获取需要更新（且超过时间间隔）的用户
        if (ToType.USER == toType) {
            // For a private chat the map holds at most the peer, looked up by toId, and the title
            // is set from the stored name if one exists.
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(toId);
            toUser = accountId2EtohUserMap.get(toId);
            final String accountId = toId;
            if (toUser != null) {
                title.setText(toUser.getName());
            }
            // Refetches the peer when it is missing or its stored record is older than
            // USER_UPDATE_BETWEEN_TIME minutes. Updated at 10:00, it is refetched at 10:06 but not
            // at 10:04.
            if (toUser == null
                || DateUtils2.addMinutes(toUser.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(
                    new Date())) {
                tryUpdateUser(accountId);
            }
        }
        else if (ToType.GROUP == toType) {
            // For a group, the right button opens the member list (UserListActivity) with the
            // group id, and the title comes from the stored group, which must exist here because
            // getName is called on it directly.
            toChatButton.setBackgroundResource(R.drawable.btn_to_chat_group);
            final View.OnClickListener toMultiPerson = new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // 跳转到群组成员
                    final Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, UserListActivity.class);
                    intent.putExtra(PARAM_TO_TYPE, toType.getValue());
                    intent.putExtra("groupId", toId);
                    startActivity(intent);
                }
            };
            toChatButton.setOnClickListener(toMultiPerson);
            final String groupId = toId;
            final MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(groupId);
            title.setText(msgGroup.getName());
            // 群组所有成员customer ID数组
            final Set<String> accountIds = new HashSet<String>(
                msgGroupMemberDaoAdapter.getMemberAccountIds(groupId));

            // Also collects senders of incoming messages who are not in the stored member list, so
            // their names and avatars can be resolved in the rows.
            for (final MsgDetail msgDetail : msgDetailList) {
                if (!msgDetail.isOut()) {
                    accountIds.add(msgDetail.getFromAccountId());
                }
            }

            // 联系人（API接口中可以不包含群组成员）
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(accountIds
                .toArray(new String[accountIds.size()]));

            // 更新accountIds
            for (final Map.Entry<String, EtohUser> etohUser : accountId2EtohUserMap.entrySet()) {
                // Removes accounts whose stored record is still inside the 5-minute window.
                // Accounts with no stored record are not in the map, so they stay in the set and
                // are fetched.
                if (DateUtils2.addMinutes(etohUser.getValue().getUpdateTime(), USER_UPDATE_BETWEEN_TIME).after(
                    new Date())) {
                    // 在更新间隔内，越过（更新）此accountId
                    accountIds.remove(etohUser.getKey());
                }
            }

            // Fetches the remaining accounts in the background; an empty set still starts the
            // thread with no ids.
            tryUpdateUser(accountIds.toArray(new String[accountIds.size()]));
        }

        // The adapter reads msgDetailList directly, so later reassignment of that field in
        // onResume is picked up on the next refresh.
        msgListAdapter = new MyBaseAdapter();
        listView.setAdapter(msgListAdapter);
        listView.post(new Runnable() {
            @Override
            public void run()
            {
                // Posted so it runs after the list has laid out its new adapter, scrolling to the
                // last message.
                listView.setSelection(listView.getAdapter().getCount() - 1);
            }
        });

        // 注册新消息分发器
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Ignores broadcasts meant for other conversations by comparing the extra "toId"
                // with this activity's toId. The message body is then reloaded from the store by
                // its "id" extra, and a missing row is dropped.
                final String toId = intent.getStringExtra("toId");
                if (StringUtils.equals(toId, ChatActivity.this.toId)) {
                    final String id = intent.getStringExtra("id");
                    final MsgDetail msgDetail = msgDetailDaoAdapter.getMsgDetail(id);
                    if (msgDetail == null) {
                        return;
                    }
                    // 标记此消息为已读消息
                    if (msgDetail.getMsgType() != MsgType.VOICE.getValue()) {
                        // Text, image and other non-voice messages count as read as soon as they
                        // appear; voice messages stay unread until tapped, which drives the
                        // new-message dot in the row.
                        msgDetailDaoAdapter.modifyMsgReaded(id);
                        msgDetail.setReaded(true);
                    }
                    // The list change and refresh are posted to the main thread, then the scroll
                    // to the bottom is posted again so it happens after the list has taken the new
                    // count.
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            msgDetailList.add(msgDetail);
                            msgListAdapter.notifyDataSetChanged();
                            listView.post(new Runnable() {
                                @Override
                                public void run()
                                {
                                    listView.setSelection(listView.getAdapter().getCount() - 1);
                                }
                            });
                        }
                    });
                }
            }
        };
        // Must be matched by the unregisterReceiver in onDestroy.
        registerReceiver(newMessageReceiver, new IntentFilter(
            "action.new.weixin.message"));

        // 按住说话
        speakImg.setBackgroundResource(R.anim.chat_speak_playing);
        // The animation comes from the background just set on speakImg and is started and stopped
        // by the press-to-talk handler below.
        final AnimationDrawable anim = (AnimationDrawable) speakImg.getBackground();
        // Press-to-talk: a press starts recording, a release stops it, and a successful recording
        // becomes a VOICE message. The delayed runnable shows the speaking animation 500 ms after
        // recording starts, unless onTooShort cancels it.
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            private final Runnable delayed = new Runnable() {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.INVISIBLE);
                    speakImg.setVisibility(View.VISIBLE);
                    anim.start();
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // 判断设备网络
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    // Returning true here consumes the touch without recording when there is no
                    // network or SD card; the same check runs for both press and release.
                    return true;
                }
                // 判断是否安装SDCard
                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this,
                        "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return true;
                }

                // The press shows the recording overlay with its spinner and stops any voice that
                // is playing, so playback and recording do not overlap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // down
                    LogUtils.debug("down");
                    voiceBtn.setText("松开    结束");
                    voiceSpeakLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // 停止播放
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    // The speaking image replaces the spinner only 500 ms after the recorder
                    // reports it has started.
                    mediaRecorderModel.start(new VoiceRecorder.StartCallback() {
                        @Override
                        public void onStart()
                        {
                            handler.postDelayed(delayed, 500);
                        }
                    });
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The release resets the label and animation before asking the recorder to
                    // stop; the recorder then reports through one of the two callbacks below.
                    LogUtils.debug("up");
                    voiceBtn.setText("按住    说话");
                    anim.stop();
                    // The recorder answers either with onTooShort or with onRecordFinished
                    // carrying the success flag and the recorded file id.
                    mediaRecorderModel.stop(new VoiceRecorder.RecordCallback() {

                        @Override
                        public void onTooShort()
                        {
                            // For a too-short recording the button is disabled and an error is
                            // shown. The pending delayed runnable is removed so the speaking image
                            // does not appear after the error.
                            voiceBtn.setEnabled(false);
                            speakImg.setVisibility(View.INVISIBLE);
                            errorTextView.setVisibility(View.VISIBLE);
                            // 阻止 showTalk
                            handler.removeCallbacks(delayed);
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onRecordFinished(boolean success, String fileId)
                        {
                            // Re-enables the button and hides the overlay. On success, the
                            // returned file id is the message id, its content and its contentObj,
                            // and sendMessage later reads the voice bytes through that contentObj.
                            voiceBtn.setEnabled(true);
                            errorTextView.setVisibility(View.INVISIBLE);
                            speakImg.setVisibility(View.INVISIBLE);
                            voiceSpeakLayout.setVisibility(View.INVISIBLE);
                            if (success) {
                                // 发送 .amr 文件
                                final MsgDetail detail = new MsgDetail(fileId,
                                    getLoginedUser().getAccountId(), "", toType.getValue(), toId,
                                    true, MsgType.VOICE.getValue(), fileId, new Date(new Date()
                                        .getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId());
                                // sendMessage and the adapter cast contentObj to String for voice
                                // messages, so it must hold the file id here.
                                detail.setContentObj(fileId);
                                sendMessage(detail, false);
                            }
                        }
                    });
                }

                // Returning false leaves the event to the button's own handling.
                return false;
            }
        });
    }

    /**
     * Finds the list position of a message by equals, scanning from the start. Progress callbacks
     * use it to map a message to its row.
     */
    public int getItemIndex(MsgDetail msgDetail)
    {
        int index = 0;
        for (int i = 0; i < msgDetailList.size(); i++) {
            MsgDetail m = msgDetailList.get(i);
            if (msgDetail.equals(m)) {
                index = i;
                break;

            }
        }
        return index;
    }

    /**
     * 方法描述：初始化事件 <br>
     */
    private void initListener()
    {
        // Sets up the header, the input box, the mode toggles, the tool and emoji grids, and the
        // send button, and gets the shared MessageClient instance.
        listView.setDividerHeight(0);
        // 获取连接服务
        msgClient = MessageClient.getInstance();

        // 返回键和退出键
        returnBtn.setVisibility(View.VISIBLE);
        // Hides the keyboard before going back.
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                showSoftInput(false);
                onBackPress();
            }
        });

        // 输入框事件
        content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                    final int count)
            {
                // to do nothing
            }

            // The send button's tag is a Boolean flag read in afterTextChanged. It is set to TRUE
            // whenever an edit replaces no characters (count 0), as with plain insertion.
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                    final int after)
            {
                if (count == 0) {
                    sendBtn.setTag(Boolean.TRUE);
                }
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                // An empty box swaps back to the plus button. Otherwise, while the flag is TRUE,
                // the send button is shown and the flag is cleared.
                if (s.length() == 0) {
                    sendBtn.setVisibility(View.INVISIBLE);
                    plusBtn.setVisibility(View.VISIBLE);
                    sendBtn.setTag(Boolean.TRUE);
                }

                else if ((Boolean) sendBtn.getTag()) {
                    sendBtn.setVisibility(View.VISIBLE);
                    plusBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setTag(Boolean.FALSE);
                }
            }
        });
        // Tapping the input box brings up the keyboard and closes the tool panel if it is open.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showSoftInput(true);
                if (weixinTool.isShown()) {
                    weixinTool.setVisibility(View.GONE);
                }
            }
        });

        // Switching to text mode shows the input box and emoji button, and picks the send or plus
        // button by whether text is already typed. It then focuses the box and opens the keyboard.
        toTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                toTextBtn.setVisibility(View.INVISIBLE);
                toVoiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.INVISIBLE);

                if (Validators.isEmpty(content.getEditableText().toString())) {
                    plusBtn.setVisibility(View.VISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                }
                else {
                    plusBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.VISIBLE);
                }
                emojiBtn.setVisibility(View.VISIBLE);
                hidenWeixinTool();
                content.requestFocus();
                showSoftInput(true);
            }
        });

        // Switching to voice mode shows the press-to-talk button, hides the input box and emoji
        // button, always shows plus, and closes the keyboard and panel. Typed text is kept in the
        // hidden box.
        toVoiceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                toVoiceBtn.setVisibility(View.INVISIBLE);
                toTextBtn.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);

                plusBtn.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.INVISIBLE);

                emojiBtn.setVisibility(View.INVISIBLE);
                hidenWeixinTool();
                showSoftInput(false);
            }
        });

        // Any touch on the message list closes the keyboard and the tool panel; returning false
        // keeps scrolling working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                showSoftInput(false);
                hidenWeixinTool();
                return false;
            }
        });

        // This is the only place that updates isKeyboardShowing.
        rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {
            @Override
            public void onKeyBoardStateChanged(boolean isShow)
            {
                isKeyboardShowing = isShow;
            }
        });

        // 发送
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // 判断设备网络
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }

                // The box is cleared before sending, and only a non-empty string is sent.
                final String conStr = content.getEditableText().toString();

                if (!StringUtils.isEmpty(conStr)) {
                    content.setText("");
                    hidenWeixinTool();
                    // Each text message gets a fresh UUID, is marked outgoing, sent and unread
                    // flags are passed as in the other sends, and it is stamped with device time
                    // plus timeDifference.
                    sendMessage(new MsgDetail(UUIDUtils.createId(), getLoginedUser().getAccountId(),
                        "", toType.getValue(), toId, true, MsgType.TEXT.getValue(), conStr,
                        new Date(new Date().getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId()), false);
                }
            }
        });
        // 文件选择
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Plus toggles the tool panel, but only with network and SD card available; the
                // keyboard is hidden first in every case.
                showSoftInput(false);
                // 判断设备网络
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastUtils.displayTextShort(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                }
                // 判断是否安装SDCard
                else if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(ChatActivity.this,
                        "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                }
                else {
                    if (weixinTool.getVisibility() == View.GONE) {
                        showWeixinTool();
                    }
                    else {
                        hidenWeixinTool();
                    }
                }
            }
        });
        // 表情图标
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            // The emoji button reuses the tool panel. It hides the tool grid, shows the emoji grid
            // on white, and forces text mode; hidenWeixinTool later restores the tool grid and
            // background.
            @Override
            public void onClick(View arg0)
            {
                showSoftInput(false);
                showWeixinTool();
                weixinToolGridView.setVisibility(View.GONE);
                weixinBgGridView.setVisibility(View.VISIBLE);
                weixinBgGridView.setAdapter(new WeixinImageAdapter(ChatActivity.this, ImagesResource
                    .getBgImages()));
                weixinTool.setBackgroundColor(Color.WHITE);

                toTextBtn.setVisibility(View.INVISIBLE);
                toVoiceBtn.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                voiceBtn.setVisibility(View.INVISIBLE);
                content.requestFocus();
            }
        });
        // 文件选择工具
        weixinToolGridView.setAdapter(new WeixinImageAdapter(this, ImagesResource
            .getWeiXinToolImages(getLoginedUser(), toType, toId, this)));
        // Each grid position maps to an action: 0 opens the album, 1 the camera, 2 video
        // recording, 3 the file explorer, and 4 the blessing page. Other positions do nothing.
        weixinToolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3)
            {
                Intent intent = null;
                switch (postion) {
                    case 0: {
                        weixinTool.setVisibility(View.GONE);
                        CameraUtils.openAlbum(ChatActivity.this, REQUEST_LOAD_IMAGE);
                        break;
                    }
                    case 1: {
                        weixinTool.setVisibility(View.GONE);
                        // The camera writes to a new UUID-named jpg in the temporary image folder,
                        // which is created if missing.
                        final String photoFilePath = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId()
                            + ".jpg";
                        final File file = new File(Constants.IMAGE_PATH_TEMP);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // 选择照相机
                        Intent photoIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                        photoIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Uri uri = Uri.fromFile(new File(photoFilePath));
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(photoIntent, REQUEST_LOAD_IMAGE_CAMERA);
                        // The path is kept in photaPth because the camera result comes back to
                        // onActivityResult without it, and onSaveInstanceState preserves it across
                        // recreation.
                        photaPth = uri.getPath();
                        break;
                    }
                    case 2: {
                        // 视频拍摄
                        intent = new Intent();
                        intent.setClass(ChatActivity.this, RecorderVideoActivity.class);
                        startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
                        break;
                    }
                    case 3: {
                        // 文件管理器
                        intent = new Intent();
                        intent.setClass(ChatActivity.this, FileExplorerActivity.class);
                        // Asks the file explorer for up to 5 files with multiple choice; the
                        // chosen paths come back in "param.result".
                        intent.putExtra("param.limiti.count", 5);
                        intent.putExtra("param.if.multiple.choice", true);
                        startActivityForResult(intent, REQUEST_LOAD_FILE);
                        break;
                    }
                    case 4: {
                        // 群祝福
                        intent = new Intent();
                        // The blessing screen is opened without a result; nothing is sent from
                        // this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(ChatActivity.this, SendBlessActivity.class);
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

        // 表情
        weixinBgGridView
            .setAdapter(new WeixinImageAdapter(this, ImagesResource.getBgImages()));
        weixinBgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int n, long arg3)
            {
                // The clicked position is padded to two digits to form the emoji key: position 3
                // becomes "03" and 12 stays "12". The key gives both the resource id and the tag
                // text that is inserted as an image span at the cursor.
                String imageKey = StringUtil.addStringLeft(String.valueOf(n), "0", 2);
                int resid = ImagesResource.getWeiXinToolImages2ResidMap().get(imageKey);
                String imgStr = StringUtil.getImgTag(imageKey);
                SpannableString spannableString = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(ChatActivity.this, imgStr, resid);
                content.getEditableText().insert(content.getSelectionStart(), spannableString);
            }
        });
    }

    /**
     * 
     * 方法描述：尝试更新用户信息 <br>
     * 
     * @param accountIds
     */
    private void tryUpdateUser(final String... accountIds)
    {
        // The server query runs on a new thread. Results are written to the store, and for a
        // private chat the title is updated on the main thread from the first returned user.
        new Thread() {
            @Override
            public void run()
            {
                // 请求服务端数据
                final List<EtohUser> users = SzxyHttpUtils.queryAccounts(getLoginedUser(), accountIds);
                // 添加用户
                if (!Validators.isEmpty(users) && etohUserDaoAdapter != null) {
                    etohUserDaoAdapter
                        .addOrModifyEtohUsers(users.toArray(new EtohUser[users.size()]));
                    // 发送用户数据
                    if (toType == ToType.USER) {
                        handler.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                // For USER conversations only one account id is queried, so the
                                // first result is the peer.
                                title.setText(users.get(0).getName());
                            }
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * 方法描述：显示软键盘 <br>
     * 
     * @param isShow
     */
    public void showSoftInput(final boolean isShow)
    {
        // 如果显示状态与isShow不相同才处理
        if (isShow != isKeyboardShowing) {
            // Showing targets the content box; hiding uses the window token with HIDE_NOT_ALWAYS.
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (isShow) {
                imm.showSoftInput(content, InputMethodManager.SHOW_IMPLICIT);
            }
            else {
                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; a cancelled pick or capture sends nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOAD_IMAGE_CAMERA) {
                // The camera photo is read from the saved path, scaled into a new jpg named by a
                // fresh id, and sent as an IMAGE message whose content is that id.
                final String filePath = photaPth;
                try {
                    final String id = UUIDUtils.createId();
                    final String fileName = Constants.IMAGE_PATH + id + ".jpg";
                    // saveScaledJpeg gets the decoded photo with the limits 900 and 900 and writes
                    // it under Constants.IMAGE_PATH.
                    ImageUtils.saveScaledJpeg(BitmapFactory.decodeFile(filePath), fileName, 900, 900);

                    final MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "",
                        toType.getValue(), toId, true, MsgType.IMAGE.getValue(), id, new Date(
                            new Date().getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId());
                    // The drawable is reloaded from the saved id so the row can show it at once.
                    detail.setContentObj(FileUtils.getDrawable(detail.getContent()));
                    sendMessage(detail, false);
                }
                catch (final Exception e) {
                    LogUtils.error("", e);
                }
                // 删除临时文件
                new File(filePath).delete();
            }
            else if (requestCode == REQUEST_LOAD_IMAGE) {
                // A gallery pick is resolved to a file path through the MediaStore DATA column,
                // then saved and sent like a camera photo.
                if (data == null) return;
                final Uri selectedImage = data.getData();
                final Cursor cursor = getContentResolver().query(selectedImage, null, null, null,
                    null);
                String filePath = null;
                if (cursor != null && cursor.moveToNext()) {
                    // filePath stays null when the cursor is null or empty.
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }

                final String id = UUIDUtils.createId();
                final String fileName = Constants.IMAGE_PATH + id + ".jpg";
                try {
                    final InputStream in = getContentResolver().openInputStream(selectedImage);
                    LogUtils.debug("in.size():" + in.available());
                    ImageUtils.saveScaledJpeg(BitmapFactory.decodeFile(filePath), fileName, 900, 900);

                }
                catch (final IOException e) {
                    LogUtils.error("", e);
                }
                // From here filePath holds the id, because IMAGE messages store the saved image's
                // id as their content.
                filePath = id;

                // 消息发送
                final MsgDetail detail = new MsgDetail(id, getLoginedUser().getAccountId(), "",
                    toType.getValue(), toId, true, MsgType.IMAGE.getValue(), filePath, new Date(
                        new Date().getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId());
                detail.setContentObj(FileUtils.getDrawable(detail.getContent()));
                sendMessage(detail, false);
            }
            // 视频拍摄
            if (requestCode == REQUEST_VIDEO_CAPTURE) {
                // The recorder screen returns the file path and the video id. A mini thumbnail is
                // stored under the video id and kept as the message's contentObj.
                String filePath = data.getStringExtra("filePath");
                String videoId = data.getStringExtra("videoId");
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);

                try {
                    if (bitmap != null) {
                        final byte[] bitmapBytes = FileUtils.getBitmapBytes(bitmap);
                        // Saving the thumbnail under the message id lets it be reloaded later by
                        // id, as forwarding does with FileUtils.getDrawable.
                        FileUtils.saveDrawable(videoId, bitmapBytes);
                    }
                    // 消息发送
                    final MsgDetail detail = new MsgDetail(videoId, getLoginedUser().getAccountId(),
                        "", toType.getValue(), toId, true, MsgType.VIDEO.getValue(), filePath,
                        new Date(new Date().getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId());

                    detail.setContentObj(new BitmapDrawable(bitmap));
                    // Videos are uploaded over HTTP first; only a successful upload leads to
                    // sendVideoAndFileMessage.
                    uploadFile(videoId, filePath, detail, false);
                }
                catch (Exception e) {
                    LogUtils.error("", e);
                }
            }
            // 选择文件
            if (requestCode == REQUEST_LOAD_FILE) {
                // Each chosen file gets its own id, a copy in the app's file folder, and its own
                // upload. A failure in one is logged and the rest continue.
                final List<String> selPathList = new ArrayList<String>();
                selPathList.addAll(data
                    .getStringArrayListExtra("param.result"));
                for (int i = 0; i < selPathList.size(); i++) {
                    try {
                        final String fileId = UUIDUtils.createId();
                        final String srcFilePath = selPathList.get(i);
                        // For "/sdcard/Download/report.pdf" the format is "pdf" and the copy goes
                        // to FileUtils.getFilePath(id, "pdf").
                        final String fileFormat = StringUtils.substringAfterLast(srcFilePath, ".");
                        final String destFilePath = FileUtils.getFilePath(fileId, fileFormat);
                        // 复制文件至该路径
                        if (FileUtils.isFileExists(srcFilePath)) {
                            final File srcFile = new File(srcFilePath);
                            final File destFile = new File(destFilePath);
                            FileUtils.copyFile(srcFile, destFile);
                        }

                        // The part after the last "/" becomes the message content, "report.pdf" in
                        // the example above, while the full source path goes into the message's
                        // file name field.
                        String[] splits = srcFilePath.split("/");
                        final String originalFileName = splits[splits.length - 1];

                        // 发送FILE类型的消息
                        final MsgDetail detail = new MsgDetail(fileId,
                            getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                            MsgType.FILE.getValue(), originalFileName, new Date(new Date().getTime()
                                + timeDifference), true, false, srcFilePath, getLoginedUser().getAccountId());
                        // The upload reads from the source path, not the copy.
                        uploadFile(fileId, srcFilePath, detail, false);
                    }
                    catch (final Exception e) {
                        LogUtils.error("", e);
                    }
                }
            }
        }
    }

    /**
     * 
     * 方法描述：发送 视频/文件 消息<br>
     * 
     * @param detail
     */
    private void sendVideoAndFileMessage(final MsgDetail detail)
    {
        // Runs the network send for a video or file after its upload succeeded. The payload
        // carries a small body and a file format naming the uploaded file, and the result is
        // applied on the main thread.
        new Thread() {
            @Override
            public void run()
            {
                try {
                    sendingList.add(detail);
                    sendPercent = 0;

                    byte[] bs = null;
                    String fileFormat = "";
                    // For a video whose file exists, the body is the thumbnail bytes and the
                    // format is id plus extension: id "abc" and "/x/v.mp4" give "abc.mp4".
                    // Otherwise the body stays null and the format is empty.
                    if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                        final String videoFileName = detail.getContent();
                        // 1:文件不存在
                        // 2: 文件存在，缩略图不存在
                        // 3：都存在
                        if (FileUtils.isFileExists(videoFileName)) {
                            bs = FileUtils.getBitmapBytes(((BitmapDrawable) detail.getContentObj())
                                .getBitmap());
                            fileFormat = detail.getId() + "."
                                + StringUtils.substringAfterLast(videoFileName, ".");
                        }
                    }
                    else if (detail.getMsgType() == MsgType.FILE.getValue()) {
                        // For a file, the body is the UTF-8 bytes of the original name and the
                        // format is id plus extension: id "abc" and "report.pdf" give "abc.pdf".
                        final String fileName = detail.getContent();
                        bs = StringUtil.getBytes(detail.getContent(), "utf-8");
                        fileFormat = detail.getId() + "."
                            + StringUtils.substringAfterLast(fileName, ".");
                    }

                    final FromClientMsgMessage message = new FromClientMsgMessage(
                        getLoginedUser().getAccountId(), toType, toId, MsgType.valueOf(detail
                            .getMsgType()), bs, fileFormat);
                    // The message is split into chunks and sent with a progress callback that
                    // stores the percent and refreshes only that row.
                    final AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);

                    final boolean sendSuccess = msgClient.sendSplited(null, null,
                        new MessageCallback() {
                            // 发送进度监听
                            @Override
                            public void onChanged(final int percent)
                            {
                                sendPercent = percent;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        msgListAdapter.updateViewBySending(detail,
                                            getItemIndex(detail));
                                    }
                                });
                            }
                        }, messages);
                    // Applied on the main thread: success clears both lists and marks the message
                    // sent in memory and in the store, while failure goes through sendFailed.
                    handler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (sendSuccess) {
                                sendingList.remove(detail);
                                waitSendList.remove(detail);

                                sendPercent = 0;
                                // 修改发送状态
                                detail.setSent(true);
                                detail.setSending(false);
                                // The matching entry is found by equals because onResume replaces
                                // msgDetailList with objects read fresh from the store, so the row
                                // may hold a different instance than detail.
                                for (final MsgDetail msgDetail : msgDetailList) {
                                    if (msgDetail.equals(detail)) {
                                        msgDetail.setSent(true);
                                        break;
                                    }
                                }
                                if (msgDetailDaoAdapter != null) {
                                    msgDetailDaoAdapter.modifyMsgSending(detail.getId(), false);
                                    msgDetailDaoAdapter.modifyMsgSent(detail.getId());
                                }
                            }
                            else {
                                sendingList.remove(detail);
                                sendFailed(detail);
                            }
                            msgListAdapter.notifyDataSetChanged();
                        }
                    });
                }
                catch (Exception e) {
                    // 消息发送失败，修改状态
                    sendFailed(detail);
                    LogUtils.error(e);
                }
            }
        }.start();
    }

    /**
     * 方法描述：发送消息 <br>
     * 
     * @param detail
     * @param isResend
     */
    private void sendMessage(final MsgDetail detail, final boolean isResend)
    {
        // 加入消息列表
        detail.setSending(true);
        // The sending flag is written to the store before anything else, so a reload during the
        // send still shows the message as in progress.
        msgDetailDaoAdapter.modifyMsgSending(detail.getId(), true);

        // A new message is stored, bumps its conversation's modify time, and is appended with the
        // list set to scroll to the bottom. A resend is already listed, so scrolling is disabled
        // to keep the user's position.
        if (!isResend) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // 保存到数据库
            msgDetailDaoAdapter.addDetails(detail);
            msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(),
                getLoginedUser().getAccountId(), detail.getReceiveTime());

            msgDetailList.add(detail);
        }
        else {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        // Joining waitSendList makes the row show its spinner until the send ends.
        waitSendList.add(detail);
        msgListAdapter.notifyDataSetChanged();

        new Thread() {
            @Override
            public void run()
            {
                // Every sendMessage thread takes the same lock, so text, image and voice sends run
                // one at a time; the UI work inside is only posted and runs later on the main
                // thread.
                synchronized (object) {
                    try {
                        sendingList.add(detail);
                        sendPercent = 0; //恢复进度条为0

                        byte[] bs = null;
                        String fileFormat = "";
                        // The body depends on type. TEXT is UTF-8 content with no format, IMAGE is
                        // the stored image bytes by id with "jpg", and VOICE is the recorded bytes
                        // by file id with "amr". VIDEO and FILE are built as in
                        // sendVideoAndFileMessage.
                        if (detail.getMsgType() == MsgType.TEXT.getValue()) {
                            bs = StringUtil.getBytes(detail.getContent(), "utf-8");
                        }
                        else if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                            bs = FileUtils.getDrawableBytes(detail.getContent());
                            fileFormat = "jpg";
                        }
                        else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
                            bs = FileUtils.getVoiceBytes((String) detail.getContentObj());
                            fileFormat = "amr";
                        }
                        else if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                            final String videoFileName = detail.getContent();
                            // 1:文件不存在
                            // 2: 文件存在，缩略图不存在
                            // 3：都存在
                            if (FileUtils.isFileExists(videoFileName)) {
                                bs = FileUtils.getBitmapBytes(((BitmapDrawable) detail
                                    .getContentObj()).getBitmap());
                                fileFormat = detail.getId() + "."
                                    + StringUtils.substringAfterLast(videoFileName, ".");
                            }

                        }
                        else if (detail.getMsgType() == MsgType.FILE.getValue()) {
                            final String fileName = detail.getContent();
                            bs = StringUtil.getBytes(detail.getContent(), "utf-8");
                            fileFormat = detail.getId() + "."
                                + StringUtils.substringAfterLast(fileName, ".");
                        }

                        final FromClientMsgMessage message = new FromClientMsgMessage(
                            getLoginedUser().getAccountId(), toType, toId, MsgType.valueOf(detail
                                .getMsgType()), bs, fileFormat);
                        final AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);

                        // sendSplited blocks this thread until all chunks are handled and returns
                        // whether the send succeeded; progress updates are posted to the main
                        // thread for this row only.
                        final boolean sendSuccess = msgClient.sendSplited(null, null,
                            new MessageCallback() {
                                // 发送进度监听
                                @Override
                                public void onChanged(final int percent)
                                {
                                    sendPercent = percent;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            msgListAdapter.updateViewBySending(detail,
                                                getItemIndex(detail));
                                        }
                                    });

                                }
                            }, messages);

                        // 更新发送结果
                        handler.post(new Runnable() {
                            @Override
                            public void run()
                            {
                                // On success the message leaves both lists, the percent resets,
                                // and the sent and sending flags are updated in memory, on the
                                // list's matching instance, and in the store.
                                if (sendSuccess) {
                                    sendingList.remove(detail);
                                    waitSendList.remove(detail);
                                    sendPercent = 0;
                                    // 修改发送状态
                                    detail.setSent(true);
                                    detail.setSending(false);
                                    for (final MsgDetail msgDetail : msgDetailList) {
                                        if (msgDetail.equals(detail)) {
                                            msgDetail.setSent(true);
                                            break;
                                        }
                                    }
                                    if (msgDetailDaoAdapter != null) {
                                        msgDetailDaoAdapter.modifyMsgSending(detail.getId(), false);
                                        msgDetailDaoAdapter.modifyMsgSent(detail.getId());
                                    }
                                }
                                else {
                                    // On failure the message leaves sendingList here, and
                                    // sendFailed removes it from waitSendList so the row shows the
                                    // resend button.
                                    sendingList.remove(detail);
                                    sendFailed(detail);
                                }
                                msgListAdapter.notifyDataSetChanged();

                                // 记录日志
                                String eventName = "";
                                String eventTag = "";
                                // A USER toType is logged as a personal message and GROUP as a group
                                // message; any other value is logged with empty names.
                                if (detail.getToType() == ToType.USER.getValue()) {
                                    eventName = "发送个人消息";
                                    eventTag = "sendmsg";
                                }
                                else if (detail.getToType() == ToType.GROUP.getValue()) {
                                    eventName = "发送群组消息";
                                    eventTag = "sendmsg_grp";
                                }
                                FrameHelper.recordEventLog(eventName, eventTag,
                                    MsgType.valueOf(detail.getMsgType()).getDescription(),
                                    sendSuccess ? "TRUE" : "FALSE");
                            }
                        });
                    }
                    catch (Exception e) {
                        // 消息发送失败，修改状态
                        sendFailed(detail);
                        LogUtils.error(e);
                    }
                }
            }
        }.start();
    }

    /**
     * 
     * 方法描述：更新消息列表 <br>
     * 
     * @param detail
     * @param isResend
     */
    private void refreshAdapter(final MsgDetail detail, final boolean isResend)
    {
        // 加入消息列表
        detail.setSending(true);
        // Adds or re-marks a message in the list exactly as sendMessage does, but without sending.
        // uploadFile calls it before the HTTP upload so the row appears right away.
        msgDetailDaoAdapter.modifyMsgSending(detail.getId(), true);

        if (!isResend) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            // 保存到数据库
            msgDetailDaoAdapter.addDetails(detail);
            msgListDaoAdapter.modifyModifyTime(toId, toType.getValue(),
                getLoginedUser().getAccountId(), detail.getReceiveTime());

            msgDetailList.add(detail);
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
        else {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
        waitSendList.add(detail);
        msgListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters the receiver registered in initWidgits and stops any voice playback.
        if (newMessageReceiver != null) {
            unregisterReceiver(newMessageReceiver);
            newMessageReceiver = null;
        }
        voiceManager.onDestroyPlaying();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs right after onCreate, so a forward prompt appears on first display.
        // The message list is then reloaded from the store each time the screen returns.
        if (isForward) {
            // 消息转发提示框
            forwardAlert();
        }
        // 获取所有的聊天记录
        msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getAccountId(),
            toType.getValue(), toId);

        // 获取需要更新用户
        if (toType == ToType.GROUP) {
            // 群组所有成员customer ID数组
            final Set<String> accountIds = new HashSet<String>(
                msgGroupMemberDaoAdapter.getMemberAccountIds(toId));
            // For groups, the sender map is rebuilt the same way as in initWidgits but without
            // fetching users from the server.
            for (final MsgDetail msgDetail : msgDetailList) {
                if (!msgDetail.isOut()) {
                    accountIds.add(msgDetail.getFromAccountId());
                }
            }
            // 联系人（API接口中可以不包含群组成员）
            accountId2EtohUserMap = etohUserDaoAdapter.getEtohUsers(accountIds
                .toArray(new String[accountIds.size()]));
        }
    }

    /**
     * 
     * 方法描述：隐藏微信工具 <br>
     */
    private void hidenWeixinTool()
    {
        // Closing the panel also resets it to the tool grid and its normal background, undoing
        // what the emoji button changed.
        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.VISIBLE);
        weixinBgGridView.setVisibility(View.GONE);
        weixinTool.setBackgroundResource(R.drawable.weixin_bq_bg);
    }

    /**
     * 
     * 方法描述：显示微信工具 <br>
     */
    private void showWeixinTool()
    {
        weixinTool.setVisibility(View.VISIBLE);
    }

    /**
     * 类描述：适配器
     */
    private class MyBaseAdapter extends BaseAdapter
    {

        /**
         * Rows are not selectable as list items; taps and long presses are handled by listeners on
         * each row's bubble instead.
         */
        @Override
        public boolean isEnabled(final int position)
        {
            return false;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            // Each row is inflated from scratch, from the right-hand layout for outgoing messages
            // and the left-hand one for incoming. It is then filled by message type and given
            // click and long-press actions.
            final MsgDetail msgDetail = msgDetailList.get(position);
            int res;
            if (msgDetail.isOut()) {
                res = R.layout.msg_right_item;
            }
            else {
                res = R.layout.msg_left_item;
            }

            final View view = getLayoutInflater().inflate(res, null);
            final ImageView newMsgView = (ImageView) view.findViewById(R.id.newMsgView);
            // The new-message dot appears only on incoming voice messages not yet played.
            if (!msgDetail.isOut() && !msgDetail.isReaded()
                && msgDetail.getMsgType() == MsgType.VOICE.getValue()) {
                newMsgView.setVisibility(View.VISIBLE);
            }

            final ImageView icon = (ImageView) view.findViewById(R.id.icon);
            // The avatar is sized to 100 units converted by DisplayUtils.getRealPx, and the pixel
            // size is stored as the view's tag.
            final int px100 = DisplayUtils.getRealPx(ChatActivity.this, 100);
            icon.getLayoutParams().width = px100;
            icon.getLayoutParams().height = px100;
            icon.setTag(px100);

            final TextView time = (TextView) view.findViewById(R.id.time);
            final TextView content = (TextView) view.findViewById(R.id.content);
            final TextView fileContent = (TextView) view.findViewById(R.id.fileContent);
            final ImageView videoStartBtn = (ImageView) view.findViewById(R.id.videoStartBtn);
            final TextView voicelength = (TextView) view.findViewById(R.id.vioce_length);
            content.setMaxWidth(DisplayUtils.getRealPx(ChatActivity.this, 450));
            final ImageView image = (ImageView) view.findViewById(R.id.image);
            final AdaptImageView image_pic = (AdaptImageView) view.findViewById(R.id.image_pic);
            final View itemView = view.findViewById(R.id.r1);
            final ImageView blessImgView = (ImageView) view.findViewById(R.id.blessImgView);

            itemView.setVisibility(View.VISIBLE);
            blessImgView.setVisibility(View.GONE);

            // A time label is shown only when at least 3 minutes passed since the previous
            // message. 10:00:00 then 10:02:59 is a 179000 ms gap, under 180000, so it is hidden;
            // the first row always shows its time.
            if (position > 0) {
                // 修正时间显示规格：超过3分钟才显示
                final MsgDetail previous = msgDetailList.get(position - 1);
                if (msgDetail.getReceiveTime().getTime() - previous.getReceiveTime().getTime() < 1000 * 60 * 3) {
                    time.setVisibility(View.GONE);
                }
            }
            time.setText(DateUtils2.formatRelative(msgDetail.getReceiveTime()));
            // 显示名称（仅限于群版）
            if (toType == ToType.GROUP && !msgDetail.isOut()) {
                final TextView name = (TextView) view.findViewById(R.id.name);
                // Group messages from teacher senders use the red bubble with white
                // text. Senders not found are shown as [未知].
                final EtohUser user = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
                // 教师用户的消息使用红色背景、白色文字
                if (user != null && user.getOwnerType() == UserType.TEACHER.getValue()) {
                    content.setTextColor(getResources().getColor(R.color.color_white));
                    itemView.setBackgroundResource(R.drawable.msg_item_other_teacher_red);
                }
                // In groups, incoming rows show the sender's name, or "[未知]" when the sender is
                // not in the map.
                name.setText(user == null ? "[未知]" : user.getName());
                name.setVisibility(View.VISIBLE);
            }
            // 头像
            final String url = getLoginedUser().getHeadIcon();
            // Outgoing rows load the logged-in user's head icon through
            // AnBitmapUtilsFace.displayRound with the default avatar bitmap, and incoming rows
            // load the sender's icon from the map. Without an icon, the default resource is set
            // directly.
            if (msgDetail.isOut()) {
                if (!Validators.isEmpty(getCurrentUser().getHeadIcon())) {
                    final Resources resource = getResources();
                    final Bitmap bitmap = BitmapFactory.decodeResource(resource,
                        R.drawable.icon_touxiang_default);
                    AnBitmapUtilsFace.displayRound(icon, url, bitmap, bitmap, true);
                }
                else {
                    icon.setImageResource(R.drawable.icon_touxiang_default);
                }
            }
            else {
                final EtohUser user = accountId2EtohUserMap.get(msgDetail.getFromAccountId());
                if (user != null && !Validators.isEmpty(user.getHeadIconUrl())) {
                    final Resources resource = getResources();
                    final Bitmap bitmap = BitmapFactory.decodeResource(resource,
                        R.drawable.icon_touxiang_default);
                    AnBitmapUtilsFace.displayRound(icon, user.getHeadIconUrl(), bitmap, bitmap, true);
                }
                else {
                    icon.setImageResource(R.drawable.icon_touxiang_default);
                }
            }

            // 显示发送状态
            if (msgDetail.isOut() && !msgDetail.isSent()) {
                final ProgressBar progressBar = (ProgressBar) view
                    .findViewById(R.id.progressBar);
                final ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);
                final TextView progressTextView = (TextView) view
                    .findViewById(R.id.progressTextView);

                // For an unsent outgoing message, a row still in waitSendList shows the spinner,
                // plus the shared percent for image, video or file messages in sendingList. A row
                // no longer waiting and not sending shows the resend button.
                if (waitSendList.contains(msgDetail)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // 图片的发送进度
                    if (msgDetail.getMsgType() == MsgType.IMAGE.getValue()
                        || msgDetail.getMsgType() == MsgType.VIDEO.getValue()
                        || msgDetail.getMsgType() == MsgType.FILE.getValue()) {
                        if (sendingList.contains(msgDetail)) {
                            progressTextView.setVisibility(View.VISIBLE);
                            progressTextView.setText(sendPercent + "%");
                        }
                    }
                }
                else if (!msgDetail.isSending()) {
                    // Resend takes each type's own path. Video uploads its content path, file
                    // uploads its stored source path, and everything else goes back through
                    // sendMessage with isResend true.
                    resendBtn.setVisibility(View.VISIBLE);
                    resendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v)
                        {
                            if (msgDetail.getMsgType() == MsgType.VIDEO.getValue()) {
                                // 视频重新上传
                                uploadFile(msgDetail.getId(), msgDetail.getContent(), msgDetail, true);
                            }
                            else if (msgDetail.getMsgType() == MsgType.FILE.getValue()) {
                                // 文件重新上传
                                uploadFile(msgDetail.getId(), msgDetail.getFileName(), msgDetail, true);
                            }
                            else {
                                // 其他消息重新发送
                                sendMessage(msgDetail, true);
                            }
                        }
                    });
                }
            }

            // Newlines become <br/> because the text is shown as HTML, with emoji images sized by
            // R.dimen.emojiwidth.
            if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                HtmlTextHelper.setHtmlText(ChatActivity.this, content, msgDetail.getContent().replaceAll("\n", "<br/>"), (int) getResources().
                    getDimension(R.dimen.emojiwidth), (int) getResources().getDimension(R.dimen.emojiwidth));
            }
            else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                // 显示图片
                content.setVisibility(View.GONE);
                image_pic.setVisibility(View.VISIBLE);
                image_pic.setActivityContext(ChatActivity.this);
                image_pic.setImageMode(3);
                // Image rows draw the drawable kept in contentObj, which the senders and loaders
                // place there for IMAGE messages.
                image_pic.setImageDrawable((BitmapDrawable) msgDetail.getContentObj());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        final Intent intent = new Intent();
                        intent.setClass(ChatActivity.this, ViewImageActivity.class);
                        // The viewer gets this message's id plus the ids and contents of all image
                        // messages, collected in getCount, so it can page through the
                        // conversation's images.
                        intent.putExtra("param.loadtype", 2);
                        intent.putExtra("param.toType", toType.getValue());
                        intent.putExtra("param.msg.id", msgDetail.getId());
                        intent.putExtra("param.logined_user", getCurrentUser());
                        intent.putExtra("param.msg.id.list",
                            (Serializable) messageIdList);
                        intent.putExtra("param.msg.content.list",
                            (Serializable) contentList);
                        intent.putExtra("image_urls", msgDetail.getContent());
                        intent.putExtra("param.msg.is.out", msgDetail.isOut());
                        startActivity(intent);
                    }
                });
            }
            else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                // 显示点击播放器
                content.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                image
                    .setBackgroundResource(msgDetail.isOut() ? R.drawable.chatto_voice_playing
                        : R.drawable.chatfrom_voice_playing);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        // For voice messages contentObj holds the voice file id. The first play of
                        // an incoming one marks it read in the store and hides the dot.
                        final String id = (String) msgDetail.getContentObj();
                        LogUtils.debug("VOICE_ID:" + id);
                        if (!msgDetail.isOut() && !msgDetail.isReaded()) {
                            msgDetailDaoAdapter.modifyMsgReaded(id);
                            msgDetail.setReaded(true);
                            newMsgView.setVisibility(View.INVISIBLE);
                        }
                        // 显示动画
                        voiceManager.playVoiceByIsOutTag(id, image, msgDetail.isOut());

                    }
                });
                // 微信时长效果
                voicelength.setVisibility(View.VISIBLE);
                // The duration is read with the shared player and shown followed by a double-quote
                // mark; ChatActivityHelper then widens the bubble from that length.
                int voiveLengthInt = MediaUtils.getAudioDuration(mediaPlayer,
                    (String) msgDetail.getContentObj());
                voicelength.setText(voiveLengthInt + "\"");
                ChatActivityHelper.fixVoiceLayoutWidth(ChatActivity.this, view, voiveLengthInt);
            }
            else if (MsgType.VIDEO.getValue() == msgDetail.getMsgType()) {
                // 显示点击播放器
                content.setVisibility(View.GONE);
                image_pic.setVisibility(View.VISIBLE);
                videoStartBtn.setVisibility(View.VISIBLE);
                image_pic.setActivityContext(ChatActivity.this);
                image_pic.setImageMode(3);
                image_pic.setImageDrawable((BitmapDrawable) msgDetail.getContentObj());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        // The content is either a path with an extension or, for received videos,
                        // the extension itself. "/x/a.mp4" gives "mp4", and "mp4" has no dot so it
                        // gives "" and the content is used as the format.
                        String fileFormat = StringUtils.substringAfterLast(msgDetail.getContent(),
                            ".");
                        // HTTP文件
                        if (fileFormat.equals("")) {
                            fileFormat = msgDetail.getContent();
                        }
                        // 优先播放本地文件
                        final String videoFilePath = FileUtils.getVideoFilePath(msgDetail.getId(),
                            fileFormat);
                        final File file = new File(videoFilePath);
                        if (file.exists()) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("vedio.url", videoFilePath);
                            intent.putExtra("screenMode", "0");
                            intent.setClass(ChatActivity.this, VideoActivity.class);
                            startActivity(intent);
                        }
                        else {
                            // When no local copy exists, the player gets a remote URL. It is the
                            // login user's file prefix plus DIR_VIDEO, today's date from
                            // DateUtils2.nowDate() with dashes removed, and id.content, along with
                            // the local path.
                            String today = DateUtils2.nowDate().replaceAll("-", "");
                            final String videoUrl = getLoginedUser().getFileUrlPrefix()
                                + DIR_VIDEO + today + "/" + msgDetail.getId() + "."
                                + msgDetail.getContent();
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.putExtra("vedio.url", videoUrl);
                            intent.putExtra("screenMode", "0");
                            intent.putExtra("video.filePath", videoFilePath);
                            intent.setClass(ChatActivity.this, VideoActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
            else if (MsgType.FILE.getValue() == msgDetail.getMsgType()) {
                // 显示文件
                fileContent.setVisibility(View.VISIBLE);
                image_pic.setVisibility(View.VISIBLE);
                image_pic.setActivityContext(ChatActivity.this);
                image_pic.setImageMode(3);
                image_pic.setImageResource(R.drawable.icon_file_default);
                fileContent.setText(msgDetail.getContent());

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v)
                    {
                        // Incoming files take the message's receive date, not today's date, so the
                        // URL folder matches the day the message arrived.
                        String filePath;
                        Uri fileUri;
                        // Outgoing files open from their source path. Incoming ones open from the
                        // file server under the file folder, the message's date with dashes removed,
                        // and the id plus extension.
                        if (msgDetail.isOut()) {
                            filePath = msgDetail.getFileName();
                            final File file = new File(filePath);

                            fileUri = Uri.fromFile(file);
                        }
                        else {
                            String dateStr = DateUtils2.formatDate(msgDetail.getReceiveTime()).replaceAll("-", "");
                            final String fileFormat = StringUtils.substringAfterLast(
                                msgDetail.getContent(), ".");
                            filePath = getLoginedUser().getFileUrlPrefix() + DIR_FILE + dateStr + "/"
                                + msgDetail.getId() + "." + fileFormat;

                            fileUri = Uri.parse(filePath);
                        }
                        // 调用系统组件打开
                        FileOpener.openFile(ChatActivity.this, filePath,fileUri);
                    }
                });
            }
            else if (MsgType.BLESS.getValue() == msgDetail.getMsgType()) {
                itemView.setVisibility(View.GONE);
                blessImgView.setVisibility(View.VISIBLE);
                final String groupId = msgDetail.getToId();
                final String msgId = msgDetail.getId();
                blessImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View arg0)
                    {
                        // Teachers fetch the blessing details with a task and see them in a
                        // dialog, or a "消息不存在" toast when no object comes back; task failures show
                        // the result message.
                        if (getLoginedUser().isTeacher()) {
                            final GetMsgAndBonusDetailTask getMsgAndBonusDetailTask = new GetMsgAndBonusDetailTask(
                                ChatActivity.this, false);
                            getMsgAndBonusDetailTask
                                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                    @Override
                                    public void successCallback(final Result result)
                                    {
                                        final MpGroupMessageDto mpGroupMessageDto = (MpGroupMessageDto) result
                                            .getObject();
                                        if (mpGroupMessageDto != null) {
                                            final BlessBonusDialog blessBonusDialog = new BlessBonusDialog(
                                                ChatActivity.this, R.style.dialog,
                                                mpGroupMessageDto, getLoginedUser());
                                            blessBonusDialog.show();
                                        }
                                        else {
                                            ToastUtils.displayTextShort(ChatActivity.this, "消息不存在");
                                        }
                                    }
                                });
                            getMsgAndBonusDetailTask
                                .setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                    @Override
                                    public void failCallback(final Result result)
                                    {
                                        ToastUtils
                                            .displayTextShort(ChatActivity.this, result.getMessage());
                                    }
                                });
                            // The message id reaches the task through the login user's extend
                            // field.
                            final LoginedUser loginedUserExt = getLoginedUser();
                            loginedUserExt.setExtend(msgDetail.getId());
                            getMsgAndBonusDetailTask.execute(new Params(loginedUserExt));
                        }
                        else {
                            // Other users open a web page in WebViewActivity whose address carries
                            // the group id and message id; the base address depends on
                            // ApplicationConfigHelper.isDevMode().
                            String url;
                            if (ApplicationConfigHelper.isDevMode()) {
                                url = "http://203.0.113.75:8080/school/";
                            }
                            else {
                                url = "http://school.example";
                            }
                            final String realUrl = url + "/wishesMessages.htm?groupId=" + groupId
                                + "&msgId=" + msgId + "&token=";
                            final Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(ChatActivity.this, WebViewActivity.class);
                            intent.putExtra("titileName", "祝福留言板");
                            intent.putExtra("webUrl", realUrl);
                            intent.putExtra("moduleType", ModuleType.TEACHER_ACTION.toString());
                            startActivity(intent);
                        }
                    }
                });
            }

            // 长按事件
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v)
                {
                    // The menu is built per type, and each switch below relies on the order the
                    // items were added. Delete is always first, forward is second for text, image
                    // and video, and resend is added for unsent outgoing messages except images,
                    // which add it later.
                    final List<String> eventsList = new ArrayList<String>();
                    eventsList.add("删除信息");
                    // 仅visible的可视聊天信息可以被转发 
                    if (MsgType.TEXT.getValue() == msgDetail.getMsgType()
                        || MsgType.IMAGE.getValue() == msgDetail.getMsgType()
                        || MsgType.VIDEO.getValue() == msgDetail.getMsgType()) {
                        eventsList.add("转发");
                    }
                    if (msgDetail.isOut() && !msgDetail.isSent()
                        && MsgType.IMAGE.getValue() != msgDetail.getMsgType()) {
                        eventsList.add("重新发送");
                    }

                    final ChooseDialog.Builder builder = new ChooseDialog.Builder(ChatActivity.this);
                    if (MsgType.TEXT.getValue() == msgDetail.getMsgType()) {
                        if (msgDetail.isOut()  && !msgDetail.isSent()) {
                            // For an unsent outgoing text the list is [删除信息, 转发, 重新发送]. Copying
                            // element 2 to the end and overwriting it gives [删除信息, 转发, 复制信息,
                            // 重新发送], matching cases 0 to 3; a sent text gets [删除信息, 转发, 复制信息].
                            eventsList.add(eventsList.get(2));
                            eventsList.set(2, "复制信息");
                        }
                        else {
                            eventsList.add("复制信息");
                        }
                        builder.setItems(eventsList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                switch (which) {
                                    case 0: {
                                        // 删除信息
                                        msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                        msgDetailList.remove(msgDetail);
                                        msgListAdapter.notifyDataSetChanged();
                                        break;
                                    }

                                    case 1:
                                        // 转发
                                        gotoForword(msgDetail.getId(), msgDetail.getToId());
                                        break;
                                    case 2: {
                                        // 复制信息
                                        final ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setText(msgDetail.getContent());
                                    }
                                        break;
                                    case 3:
                                        //重新发送
                                        sendMessage(msgDetail, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    else if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                        if (msgDetail.isOut() && !msgDetail.isSent()) {
                            // Images skip the earlier resend, so the order is delete, forward,
                            // share and, when unsent and outgoing, resend, matching cases 0 to 3.
                            eventsList.add("分享到班级相册");
                            eventsList.add("重新发送");
                        }
                        else {
                            eventsList.add("分享到班级相册");
                        }
                        builder.setItems(eventsList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                switch (which) {
                                    case 0: {
                                        // 删除信息
                                        msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                        FileUtils.deleteDrawable(msgDetail.getContent());
                                        msgDetailList.remove(msgDetail);
                                        msgListAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 1: {
                                        // 转发
                                        gotoForword(msgDetail.getId(), msgDetail.getToId());
                                        break;
                                    }
                                    case 2: {
                                        // 分享到相册
                                        final String[] classIdArr = getCurrentUser().getClassId().split(
                                            ",");
                                        if (classIdArr.length > 1) {
                                            final Intent intent = new Intent();
                                            intent.setClass(ChatActivity.this, ChangeClassListActivity.class);
                                            intent.putExtra(ChangeClassListActivity.SHARE_IMAGE_URL_EXTRA, msgDetail.getContent());
                                            startActivity(intent);
                                        }
                                        else {
                                            final CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(
                                                ChatActivity.this,
                                                R.style.dialog,
                                                "确定分享到班级相册",
                                                "确定",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int id) {
                                                        PhotoSharer shareHelper = new PhotoSharer(
                                                            ChatActivity.this);
                                                        shareHelper.uploadClassPhoto(
                                                            getCurrentUser(), msgDetail.getContent(),
                                                            getCurrentUser().getClassId());
                                                    }
                                                },
                                                "取消",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                            commonTwoBtnDialog.show();
                                        }
                                        break;
                                    }
                                    case 3:
                                        //重新发送
                                        sendMessage(msgDetail, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                        // Voice messages get no forward item, so resend, when present, sits at
                        // index 1. Deleting also removes the recorded file by its id.
                        builder.setItems(eventsList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                switch (which) {
                                    case 0: {
                                        // 删除信息
                                        msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                        FileUtils.deleteVoice((String) msgDetail.getContentObj());
                                        msgDetailList.remove(msgDetail);
                                        msgListAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 1:
                                        //重新发送
                                        sendMessage(msgDetail, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    else if (MsgType.VIDEO.getValue() == msgDetail.getMsgType()) {
                        // Videos have delete, forward and, when unsent, resend at index 2. Delete
                        // removes both the store row and the local video file named by id and
                        // extension.
                        builder.setItems(eventsList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                switch (which) {
                                    case 0: {
                                        // 删除信息
                                        msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                        FileUtils.deleteVideo(
                                            msgDetail.getId(),
                                            StringUtils.substringAfterLast(msgDetail.getContent(),
                                                "."));
                                        msgDetailList.remove(msgDetail);
                                        msgListAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 1:
                                        // 转发
                                        gotoForword(msgDetail.getId(), msgDetail.getToId());
                                        break;
                                    case 2:
                                        //重新发送
                                        uploadFile(msgDetail.getId(), msgDetail.getContent(), msgDetail, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    else if (MsgType.FILE.getValue() == msgDetail.getMsgType()) {
                        // Files have no forward item, so resend sits at index 1 and uploads from
                        // the stored source path.
                        builder.setItems(eventsList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                switch (which) {
                                    case 0: {
                                        // 删除信息
                                        msgDetailDaoAdapter.removeMsg(msgDetail.getId());
                                        FileUtils.deleteFile(msgDetail.getId(),
                                            StringUtils.substringAfterLast(msgDetail.getContent(),
                                                "."));
                                        msgDetailList.remove(msgDetail);
                                        msgListAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                    case 1:
                                        //重新发送
                                        uploadFile(msgDetail.getId(), msgDetail.getFileName(), msgDetail, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                    final Dialog dialog = builder.create();
                    dialog.show();
                    // The width is applied after show, when the dialog window exists, as 600 units
                    // converted by DisplayUtils.getRealPx.
                    final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = DisplayUtils.getRealPx(ChatActivity.this, 600);
                    dialog.getWindow().setAttributes(lp);
                    return true;
                }
            });

            return view;
        }

        @Override
        public int getCount()
        {
            // Each call rebuilds the image id and content lists used by the image viewer, so they
            // follow the current list without separate bookkeeping.
            messageIdList.clear();
            contentList.clear();
            for (int i = 0; i < msgDetailList.size(); i++) {
                final MsgDetail ms = msgDetailList.get(i);
                if (MsgType.IMAGE.getValue() == ms.getMsgType()) {
                    messageIdList.add(ms.getId());
                    contentList.add(ms.getContent());
                }
            }
            return msgDetailList.size();
        }

        @Override
        public long getItemId(final int position)
        {
            return 0;
        }

        @Override
        public Object getItem(final int position)
        {
            return null;
        }

        public void updateView(final int index, final boolean isSuccess)
        {
            // Row views exist only for visible rows, so the adapter index is shifted by the first
            // visible position: index 12 with first visible 9 is child 3. Off-screen rows give
            // null and are left for the next full refresh.
            int visiblePos = listView.getFirstVisiblePosition();
            final View view = listView.getChildAt(index - visiblePos);
            Log.e("", "index=" + index + ", visiblePos=" + visiblePos);
            if (view != null) {
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                final ImageButton resendBtn = (ImageButton) view.findViewById(R.id.resendBtn);
                progressBar.setVisibility(View.GONE);
                if (isSuccess) {
                    resendBtn.setVisibility(View.GONE);
                }
                else {
                    resendBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        public void updateViewBySending(MsgDetail msgDetail, int index)
        {
            int visiblePos = listView.getFirstVisiblePosition();
            final View view = listView.getChildAt(index - visiblePos);
            Log.e("", "index=" + index + ", visiblePos=" + visiblePos);
            if (view != null) {
                final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
                final TextView progressTextView = (TextView) view
                    .findViewById(R.id.progressTextView);
                // Updates only the spinner and percent of a visible row, avoiding a full list
                // refresh on every progress tick.
                if (waitSendList.contains(msgDetail)) {
                    progressBar.setVisibility(View.VISIBLE);
                    // 显示发送进度
                    if ((msgDetail.getMsgType() == MsgType.IMAGE.getValue()
                        || msgDetail.getMsgType() == MsgType.VIDEO.getValue() || msgDetail
                        .getMsgType() == MsgType.FILE.getValue()) && msgDetail.isSending()) {
                        progressTextView.setVisibility(View.VISIBLE);
                        progressTextView.setText(sendPercent + "%");
                    }
                }
            }
        }
    }

    /**
     * 私有 ：消息转发页面
     * 
     * @param msgDetailId
     * @param toId
     */
    private void gotoForword(String msgDetailId, String toId)
    {
        // Opens the address book in forward mode with the message id, its target id and the
        // current conversation type; the chosen contact's chat then shows the forward prompt.
        final Intent intent = new Intent();
        intent.putExtra("msgDetailId", msgDetailId);
        intent.putExtra("msgDetailToId", toId);
        intent.putExtra("forwardType", String.valueOf(toType.getValue()));
        intent.putExtra("isForward", true);
        intent.setClass(this, AddressBookActivity.class);
        startActivity(intent);
    }

    /**
     * 方法描述：转发提示框 <br>
     */
    private void forwardAlert()
    {
        // Loads the message to forward and builds the prompt name from the group or the stored
        // peer. A USER peer that is not stored leaves the name empty.
        final MsgDetail detail = msgDetailDaoAdapter.getMsgDetail(msgDetailId);
        String name = "";
        if (toType == ToType.GROUP) {
            // 获取GroupName
            final MsgGroup group = msgGroupDaoAdapter.getGroup(toId);
            name = group.getName();
        }
        if (toType == ToType.USER && toUser != null) {
            name = toUser.getName();
        }
        if (isForward) {
            final CommonTwoBtnDialog commonTwoBtnDialog = new CommonTwoBtnDialog(this, R.style.dialog,
                "确定转发给:" + name, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        // An image forward creates a new message whose content is the original
                        // image's id, so both messages point at the same stored image.
                        if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                            // 消息发送
                            final MsgDetail msgdetail = new MsgDetail(UUIDUtils.createId(),
                                getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                                MsgType.IMAGE.getValue(), detail.getContent(), new Date(new Date()
                                    .getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId());
                            msgdetail
                                .setContentObj(FileUtils.getDrawable(detail.getContent()));
                            sendMessage(msgdetail, false);
                        }
                        else if (detail.getMsgType() == MsgType.TEXT.getValue()) {
                            sendMessage(new MsgDetail(UUIDUtils.createId(),
                                getLoginedUser().getAccountId(), "", toType.getValue(), toId, true,
                                MsgType.TEXT.getValue(), detail.getContent(), new Date(new Date()
                                    .getTime() + timeDifference), true, false, "", getLoginedUser().getAccountId()), false);
                        }
                        // 视频转发
                        else if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                            // A video is forwarded only when its file exists locally. It is
                            // uploaded again under a new id, and otherwise the user is told and
                            // the screen closes.
                            final String videoId = UUIDUtils.createId();
                            final String fileFormat = StringUtils.substringAfterLast(
                                detail.getContent(), ".");
                            // 仅转发已下载到本地的视频
                            if (FileUtils.isFileExists(FileUtils.getVideoFilePath(detail.getId(),
                                fileFormat))) {
                                final MsgDetail videoDetail = new MsgDetail(videoId,
                                    getLoginedUser().getAccountId(), "", toType.getValue(), toId,
                                    true, MsgType.VIDEO.getValue(), FileUtils.getVideoFilePath(
                                        detail.getId(), fileFormat), new Date(new Date().getTime()
                                        + timeDifference), true, false, "", getLoginedUser().getAccountId());
                                // The thumbnail stored under the original message id is copied to
                                // the new id so the new row can show it.
                                if (FileUtils.getDrawable(msgDetailId) != null) {
                                    final byte[] bitmapBytes = FileUtils
                                        .getBitmapBytes(((BitmapDrawable) FileUtils
                                            .getDrawable(msgDetailId)).getBitmap());
                                    FileUtils.saveDrawable(videoId, bitmapBytes);
                                }
                                videoDetail.setContentObj(FileUtils.getDrawable(videoId));
                                uploadFile(videoDetail.getId(), videoDetail.getContent(),
                                    videoDetail, false);
                            }
                            else {
                                ToastUtils.displayTextShort(ChatActivity.this,
                                    "视频转发失败，当前视频未下载成功");
                                finish();
                                dialog.cancel();
                            }
                        }
                        // Cleared after the confirm action so a later onResume does not prompt
                        // again; cancelling closes the screen instead.
                        isForward = false;
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id)
                    {
                        finish();
                        dialog.cancel();
                    }
                });
            commonTwoBtnDialog.show();
        }
    }

    /**
     * 方法描述：上传文件接口<br>
     * 
     * @param fileId
     * @param filePath
     * @param detail
     * @param isReUploadFile
     */
    private void uploadFile(final String fileId, final String filePath,
            final MsgDetail detail, final boolean isReUploadFile)
    {
        // The message is listed before the upload starts, so its row shows progress while the file
        // is sent over HTTP.
        refreshAdapter(detail, isReUploadFile);
        // 请求参数
        final String accountId = getLoginedUser().getAccountId();
        // The upload URL is the login user's site base plus "/user/uploadFile.htm". The form
        // carries the account, file id, extension, message type and class id, with the file under
        // "fileItem".
        final String url = getLoginedUser().getWebsiteConfig().getEtohUrl()
            + "/user/uploadFile.htm";
        final HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);
        paramsMap.put("fileId", fileId);
        // The extension is taken from the path: "/x/v.mp4" gives "mp4".
        paramsMap.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
        paramsMap.put("msgType", detail.getMsgType() + "");
        paramsMap.put("classId", getLoginedUser().getClassId());

        // 请求描述文件
        final HashMap<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem", new File(filePath));

        HttpUtils.uploadFile(url, paramsMap, accountId, fileMap, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String retStr)
            {
                LogUtils.debug(retStr);
                boolean isSuccess = false;
                try {
                    final JSONObject jsonObject = new JSONObject(retStr);
                    // Only a "success" value of exactly "1" counts. A body such as
                    // {"success":"0"}, a missing key or unparsable JSON marks the message failed
                    // and shows the toast.
                    isSuccess = "1".equals(jsonObject.getString("success"));
                }
                catch (Exception e) {
                    LogUtils.error(e);
                }
                if (isSuccess) {
                    // 视频、文件消息发送
                    sendVideoAndFileMessage(detail);
                }
                else {
                    // 消息发送失败，修改状态
                    sendFailed(detail);
                    ToastUtils.displayTextShort(ChatActivity.this, "上传失败，请检查网络是否稳定");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                // 消息发送失败，修改状态
                sendFailed(detail);
                // A transport failure marks the message failed with a shorter toast.
                ToastUtils.displayTextShort(ChatActivity.this, "上传失败");
            }
        });
    }

    /**
     * 
     * 方法描述：修改消息状态 <br>
     * 
     * @param detail
     */
    private void sendFailed(final MsgDetail detail)
    {
        // Clears the sending flag in memory and in the store, then finds the listed message by
        // equals. It drops it from waitSendList and posts the row update, since it is also called
        // from background threads.
        detail.setSending(false);
        msgDetailDaoAdapter.modifyMsgSending(detail.getId(), false);
        for (int i = 0; i < msgDetailList.size(); i++) {
            final MsgDetail m = msgDetailList.get(i);
            if (detail.equals(m)) {
                final int index = i;
                final MsgDetail msgdetail = msgDetailList.get(i);
                msgdetail.setSending(false);
                waitSendList.remove(detail);
                // updateView hides the spinner and shows the resend button if the row is on
                // screen.
                handler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        msgListAdapter.updateView(index, false);
                    }
                });
                break;
            }
        }
    }

    /**
     * 
     * 方法描述：异常退出 保存相机路径<br>
     * 
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path so onCreate can restore it if the activity is recreated
        // before the camera result arrives.
        outState.putString("photoPath", photaPth);
    }
}
