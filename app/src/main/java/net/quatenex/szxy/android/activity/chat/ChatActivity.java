/*
 * Runs one chat screen, either private or group as picked by the toType extra, that lists the
 * stored messages for one target and sends text, voice, image, video, file and group-mute messages
 * to it. Every outgoing message becomes a MsgDetail that sendMessage or addMessage saves, appends
 * to messages and records in sendingMessages. A worker thread then encodes it and sends it through
 * the message client. Video and file messages first go through an HTTP upload in uploadFile and
 * then through uploadMessage. Results come back to the UI thread through uiHandler, which marks
 * the row sent or failed in memory and in the database. MessageAdapter draws each row from
 * messages, sendingMessages, uploadingMessages and uploadProgress, while a broadcast receiver
 * appends incoming messages and one shared MediaPlayer plays voice clips.
 */
package net.quatenex.szxy.android.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnetec.bigappleui.fileexplorer.theme.DefaultFileExplorerTheme;
import com.obnetec.bigappleui.fileexplorer.theme.FileExplorerThemeUtils;
import com.obnetec.bigappleui.fileexplorer.widget.FileExplorerActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.helper.ImageSpanUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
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
import net.quatenex.szxy.android.adapter.ImageResAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.VideoActivity;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.activity.message.MultiHomeworkDetailActivity;
import net.quatenex.szxy.android.activity.video.VideoRecorderActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.changelog.ChatResources;
import net.quatenex.szxy.android.changelog.NoticeUtils;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.message.EntityMapCache;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.dao.MsgGroupDao;
import net.quatenex.szxy.android.dao.MsgGroupMemberDao;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.dao.UserDao;
import net.quatenex.szxy.android.dialog.BlessBonusDialog;
import net.quatenex.szxy.android.dialog.ListDialog;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.message.MpGroupMessageDto;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.helper.VoiceBubbleHelper;
import net.quatenex.szxy.android.message2.MessageCallback;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.message2.MessageClientApi;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.task.activity.MsgAndBonusDetail;
import net.quatenex.szxy.android.b.group.GroupInfoTask;
import net.quatenex.szxy.android.util.CameraUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DialogUtils;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.FileOpener;
import net.quatenex.szxy.android.util.HtmlTextHelper;
import net.quatenex.szxy.android.util.ImageUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.szxy.android.util.MediaUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.ReceiverUtils;
import net.quatenex.szxy.android.util.SignUtils2;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UserApi;
import net.quatenex.szxy.android.view.RelativeLayout2;
import net.quatenex.szxy.android.view.imageview.AdaptImageView;
import net.quatenex.szxy.android.view.voice.VoiceInputController;
import net.quatenex.szxy.android.view.voice.VoiceInputController.PlaybackInterruptListener;
import net.quatenex.szxy.android.view.voice.VoiceInputController.VoiceResultCallback;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天功能组件
 */
public class ChatActivity extends BaseActivity {
    /*-----start component-----*/
    @InjectView(R.id.returnBtn)
    private Button returnBtn;
    @InjectView(R.id.toTextBtn)
    private Button toTextBtn;
    @InjectView(R.id.toVoiceBtn)
    private Button toVoiceBtn;
    /**
     * While the input is empty this button is shown. It is swapped for sendBtn once text is typed,
     * and the content watcher and the text/voice toggles keep the two in step.
     */
    @InjectView(R.id.plusBtn)
    private Button plusBtn;
    @InjectView(R.id.emojiBtn)
    private Button emojiBtn;
    /**
     * The tag on this button holds a Boolean that the content watcher sets. True means the next
     * non-empty edit should still swap sendBtn in for plusBtn.
     */
    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    @InjectView(R.id.voiceBtn)
    private Button voiceBtn; // 语音按住说话
    @InjectView(R.id.content)
    private EditText contentEdit; // 聊天输入框
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.rightBtn)
    private Button rightBtn; // 右上角 "查看成员"
    @InjectView(R.id.listView)
    private ListView listView;
    /**
     * hideToolPanel resets this panel so that toolGrid is visible and emojiGrid is gone. That
     * makes a later plus tap show tools even if the emoji picker was the last thing shown.
     */
    @InjectView(R.id.weixinTool)
    private View toolPanel; // 底部滑出工具面板
    @InjectView(R.id.weixinToolGridView)
    private GridView toolGrid; // 底部滑出工具面板
    @InjectView(R.id.weixinBgGridView)
    private GridView emojiGrid; // 表情面板--表情列表显示
    /**
     * The root layout also reports keyboard show/hide events, which initListeners stores in
     * keyboardShown.
     */
    @InjectView(R.id.rootLayout)
    private RelativeLayout2 rootLayout; // 为了获得输入框的坐标/高度,便于实现ActionSheet
                                        // (例如录音时的弹窗)
    /*-----end component-----*/

    /* type-特殊标识 type=user表示私聊窗口,  type=group表示群聊窗口*/
    private ToType toType;
    /**
     * Used together with toType as the conversation key in every repository query and in every
     * outgoing MsgDetail.
     */
    private String toId; // 私聊: 对方Id 群聊: 班级Id 或 群组Id
    private EtohUser chatUser; // 单聊用户信息
    /**
     * Read from the launching intent. While it is true, each onResume opens the forward
     * confirmation, and confirming clears it so the dialog is not shown again.
     */
    private boolean isForward;
    /**
     * The id of the stored message that showForwardDialog copies into this conversation.
     */
    private String forwardMsgId; // 待转发消息Id

    /**
     * In-memory copy of the conversation in display order. onResume replaces it from the
     * repository. Sending and the new-message receiver append to it. MessageAdapter indexes into
     * it directly, so adapter positions are positions in this list.
     */
    private List<MsgDetail> messages; // 聊天消息列表
    /**
     * It reads the activity's lists at call time rather than holding copies, so replacing messages
     * needs no new adapter.
     */
    private MessageAdapter messageAdapter;
    public String inputText = "";
    /**
     * Created on the main thread along with the activity, so Runnables that worker threads post
     * here run on the UI thread, where views may be touched.
     */
    private final Handler uiHandler = new Handler();
    /**
     * One player serves voice playback and the voice input panel. It is released only in
     * onDestroy.
     */
    private final MediaPlayer mediaPlayer2 = new MediaPlayer();
    /**
     * Holds messages whose payload is currently being pushed over the message client. Together
     * with sendingMessages it decides whether a media row shows a percentage.
     */
    private final List<MsgDetail> uploadingMessages = new ArrayList<MsgDetail>(); // 上传图片之类的消息
    /**
     * Holds messages still waiting for a send result. Rows in it show a spinner. Outgoing, unsent
     * rows that are neither in it nor flagged sending show the resend button. Membership is tested
     * with MsgDetail.equals.
     */
    private final List<MsgDetail> sendingMessages = new ArrayList<MsgDetail>();
    private final UserDao userRepo;
    private final MsgDetailDao messageRepo;
    private final MsgListDao msgListRepo;
    private final MsgGroupDao groupRepo;
    private final MsgGroupMemberDao memberRepo;
    /**
     * Rebuilt on every MessageAdapter.getCount call from the image messages in list order. It is
     * passed to the image viewer together with imageContents so the viewer can page through every
     * image in the chat.
     */
    private final List<String> imageIds = new ArrayList<String>();
    /**
     * Kept index-aligned with imageIds: entry i is the content of the image whose id is imageIds
     * entry i.
     */
    private final List<String> imageContents = new ArrayList<String>();
    private VoiceInputController voicePanel; // 语音面板
    /**
     * Held by each sendMessage worker thread for its whole body, so only one such thread encodes
     * and sends at a time.
     */
    private final Object sendLock = new Object();
    /**
     * Taken from MessageClient.getInstance in initListeners and used for the split,
     * progress-reporting sends of non-text messages.
     */
    private MessageClient messageSender; // 消息发送
    /**
     * Registered in initChat and unregistered in onDestroy.
     */
    private BroadcastReceiver newMessageReceiver;
    /**
     * Stops voice playback when the screen turns off. It is unregistered in onDestroy.
     */
    private BroadcastReceiver screenOffReceiver;
    /**
     * The image view whose background animates while a clip plays. It is null until the first
     * playback, and stopVoicePlayback and playVoice check it before touching the player.
     */
    private ImageView playingVoiceView; // 正在播放语音
    /**
     * Records whether the playing clip was outgoing, so the restored icon matches the bubble side.
     */
    private boolean playingFromSelf;
    /**
     * Lets playVoice tell a second tap on the same clip, which only stops it, from a tap on
     * another clip.
     */
    private String playingVoiceId;
    /**
     * Sender profiles keyed by account id. It starts as an immutable empty map so that lookups
     * made before any load return null, and the adapter then shows a placeholder name.
     */
    private Map<String, EtohUser> userMap = Collections.emptyMap();// 好友列表
    /**
     * Updated by the root layout's keyboard listener; true while the soft keyboard is on screen.
     */
    private boolean keyboardShown = false;
    /**
     * setMuzzle and a successful mute message rebuild this list and append an open or close icon
     * to it. The grid click handler treats position 4 as the mute toggle.
     */
    private ArrayList<Integer> toolIcons; // 加号图标
    private ImageResAdapter toolAdapter;

    // 服务器同步时间差
    private long timeDifference;

    /**
     * Holds the first-run flags for the system group, group chat and private chat hints.
     */
    private PreferenceStore settings;

    /**
     * One value shared by every upload. Each progress callback overwrites it, and every row that
     * shows a percentage displays the current value.
     */
    private int uploadProgress = 0;

    /**
     * Path the camera writes to. It is saved in onSaveInstanceState and restored in onCreate, so
     * the request-code-2 result can still find the file if the activity is rebuilt while the
     * camera app is in front.
     */
    private String photoPath = null;
    /**
     * Scratch list for multi-permission requests; each caller clears it before adding its
     * permissions.
     */
    private List<String> permissionList = new ArrayList<String>();

    /**
     * The repositories come from DaoRegistry once per activity instance and are final, so every
     * later call uses the same instances.
     */
    public ChatActivity() {
        this.userRepo = DaoRegistry.getUserDao();
        this.messageRepo = DaoRegistry.getMsgDetailDao();
        this.msgListRepo = DaoRegistry.getMsgListDao();
        this.groupRepo = DaoRegistry.getMsgGroupDao();
        this.memberRepo = DaoRegistry.getMsgGroupMemberDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state bundle means the activity is being recreated, possibly during a camera
        // capture, so the pending photo path is restored before any result arrives.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        // The layout must be set before initChat runs, because the injected views it uses belong
        // to this layout.
        this.setContentView(R.layout.chat);
        // 加载服务器同步时间差
        if (MemoryCacheUtils.get2("time.difference") != null) {
            // The cached server time difference in milliseconds is added to the device clock on
            // every outgoing message. For example, device time T and a cached value of -2000 stamp
            // the message at T minus two seconds. With no cached value the offset is 0.
            timeDifference = (Long) MemoryCacheUtils.get2("time.difference");
        } else {
            timeDifference = 0l;
        }
        // Sets the theme the file explorer uses when tool position 3 opens it: a default file icon
        // plus an extension-to-icon map from ChatResources.
        FileExplorerThemeUtils.setTheme(new DefaultFileExplorerTheme() {

            @SuppressWarnings("deprecation")
            @Override
            public Drawable defaultFileIcon() {
                return ChatActivity.this.getResources().getDrawable(R.drawable.icon_file_default);
            }

            @Override
            public Map<String, Drawable> fileIconMap() {
                return ChatResources.getFileIconMap(ChatActivity.this);
            }
        });
        // settings must be ready before initChat, which reads and clears the first-run hint flags.
        this.settings = PreferenceStore.getInstance(ChatActivity.this);
        this.initChat();
        // Runs last, after the chat is set up; see initStrictMode.
        this.initStrictMode();
    }

    /**
     * Reads the target from the intent, wires the listeners, shows the first-run hints, loads
     * stored messages and sender profiles, sets the title, then registers the receivers and the
     * voice panel. The steps that follow depend on toType and toId, so those are read first.
     */
    private void initChat() {
        // 初始化"按下 说话"
        this.voiceBtn.setText("按住    说话");

        // The toType extra is an int that ToType.valueOf maps back to the enum. A missing extra
        // falls back to 0.
        this.toType = ToType.valueOf(this.getIntent().getIntExtra("toType", 0));
        this.toId = this.getIntent().getStringExtra("toId");
        // The isForward and msgDetailId extras are set by a caller that wants a stored message
        // forwarded here. onResume acts on them.
        this.isForward = this.getIntent().getBooleanExtra("isForward", false);
        this.forwardMsgId = this.getIntent().getStringExtra("msgDetailId");

        // 初始化界面 组件的监听器
        this.initListeners();

        // 进入群聊显示信息
        if (this.toType == ToType.GROUP && (EntityMapCache.getEntityMap(this, currentUser.getAccountId())).containsKey(this.toId)) {
            // The flag defaults to true and is stored as false right after the hint is shown, so
            // the hint appears once per installation.
            final boolean first = (Boolean) this.settings.get("new.install.login.systemgroup", true, Types.BOOLEAN);
            if (first) {
                DialogUtils.showDialog(this, "温馨提示", NoticeUtils.getNoticeText("new.install.login.systemgroup"), "确定", null);
                this.settings.put("new.install.login.systemgroup", false, Types.BOOLEAN);
            }

            // 登录用户是否禁言
            GroupInfoTask groupTask = new GroupInfoTask(ChatActivity.this, false);
            // On success the task's data is the member record for this group. A muzzled value of 1
            // locks the input and 0 unlocks it, and setMuzzle also saves that state locally.
            groupTask.setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(Result result) {
                    MessageGroupMember group = (MessageGroupMember) result.getData();
                    if (group.isMuzzled() == 1) {
                        ChatActivity.this.setMuzzle(true);
                    } else {
                        ChatActivity.this.setMuzzle(false);
                    }

                }
            });
            groupTask.setFailureCallback(new ErrorCallback() {

                @Override
                public void onError(Result result) {
                    ToastHelper.showShortToast(ChatActivity.this, result.getMessage());

                }
            });
            // The group id travels to the task in the current user's extend field, set just before
            // execute.
            LoginedUser user = this.getCurrentUser();
            user.setExtend(this.toId);
            groupTask.execute(new KeyValuePair(user));

        }
        // Groups whose id is not a key in the account's entity map skip the mute-status request
        // and get only their own first-run hint.
        if (this.toType == ToType.GROUP && !(EntityMapCache.getEntityMap(this, currentUser.getAccountId())).containsKey(this.toId)) {
            // 首次进入群聊的提示
            final boolean first = (Boolean) this.settings.get("new.install.login.groupchat", true, Types.BOOLEAN);
            if (first) {
                DialogUtils.showDialog(this, "温馨提示", NoticeUtils.getNoticeText("new.install.login.groupchat"), "确定", null);
                this.settings.put("new.install.login.groupchat", false, Types.BOOLEAN);
            }
        }

        // Messages are marked read before they are loaded, so the list built next already shows
        // them as read.
        this.messageRepo.markTargetReaded(this.getCurrentUser().getAccountId(), this.toType.getValue(), this.toId, currentUser.getAccountId());
        this.messages = this.messageRepo.listByTarget(this.getCurrentUser().getAccountId(), this.toType.getValue(), this.toId,
                currentUser.getAccountId());

        // Private chat: the title comes from the stored profile of the other party and is
        // refreshed from the server if it is missing or stale.
        if (ToType.USER == this.toType) {
            final boolean first = (Boolean) this.settings.get("new.install.login.privatechat", true, Types.BOOLEAN);
            if (first) {
                DialogUtils.showDialog(this, "温馨提示", NoticeUtils.getNoticeText("new.install.login.privatechat"), "确定", null);
                this.settings.put("new.install.login.privatechat", false, Types.BOOLEAN);
            }

            // With a single id, userMap holds at most the one profile of the other party.
            this.userMap = this.userRepo.loadUsersByAccountIds(this.toId);
            this.chatUser = this.userMap.get(this.toId);
            final String userId = this.toId;
            if (this.chatUser != null) {
                this.titleView.setText(this.chatUser.getName());
            }
            // A profile counts as stale 5 minutes after its update time. For example, updated at
            // 10:00 and now 10:07 gives 10:05 before 10:07, so it is reloaded. A missing profile
            // is always reloaded.
            if (this.chatUser == null || DateUtils2.addMinutes(this.chatUser.getUpdateTime(), 5).before(new Date())) {
                this.loadUsers(userId);
            }
        } else if (ToType.GROUP == this.toType) {
            // 群聊消息查看成员资料
            this.rightBtn.setBackgroundResource(R.drawable.btn_to_chat_group);
            // In group chat the right-hand button opens the member list.
            this.rightBtn.setVisibility(View.VISIBLE);

            // Passes the type and the group id so UserListActivity can list this group's members.
            OnClickListener groupClick = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(ChatActivity.this, UserListActivity.class);
                    intent.putExtra("toType", ChatActivity.this.toType.getValue());
                    intent.putExtra("groupId", ChatActivity.this.toId);
                    ChatActivity.this.startActivity(intent);
                }
            };
            this.rightBtn.setOnClickListener(groupClick);

            final String groupId = this.toId;
            // The title is the group's stored name.
            MessageGroupMember group = this.groupRepo.findGroup(groupId);
            this.titleView.setText(group.getName());

            // Senders to resolve: every stored member plus the sender of every incoming message.
            // This covers people who posted and are no longer members. Outgoing messages are
            // skipped because they come from the current user.
            Set<String> userIds = new HashSet<String>(this.memberRepo.listMemberIds(groupId));
            for (MsgDetail item : this.messages) {
                if (item.isOut()) {
                    continue;
                }
                userIds.add(item.getFromAccountId());
            }

            this.userMap = this.userRepo.loadUsersByAccountIds(userIds.toArray(new String[userIds.size()]));
            // Profiles updated within the last 5 minutes are dropped from the reload set. What
            // stays, either unknown or stale ids, is fetched in one background call.
            for (Map.Entry<String, EtohUser> item : this.userMap.entrySet()) {
                EtohUser user = item.getValue();
                if (DateUtils2.addMinutes(user.getUpdateTime(), 5).after(new Date())) {
                    userIds.remove(item.getKey());
                }
            }
            // The reload saves fresh profiles to the database. userMap itself is refreshed on the
            // next onResume or incoming broadcast.
            this.loadUsers(userIds.toArray(new String[userIds.size()]));
        }

        // The adapter is attached only after messages and userMap are loaded, because getView
        // reads both.
        this.messageAdapter = new MessageAdapter();
        this.listView.setAdapter(this.messageAdapter);
        // Scrolling is posted so it runs after the list has laid out its rows. Otherwise the last
        // position would not yet exist.
        this.listView.post(new Runnable() {
            @Override
            public void run() {
                ChatActivity.this.listView.setSelection(ChatActivity.this.listView.getAdapter().getCount() - 1);
            }
        });

        // 所有新消息均会发送到该receiver
        this.newMessageReceiver = new BroadcastReceiver() {
            @SuppressWarnings({ "unchecked" })
            @Override
            public void onReceive(Context context, Intent intent) {
                // In a group, the sender map is rebuilt before the target filter below, using the
                // same members-plus-incoming-senders rule as initChat. This happens on every
                // new-message broadcast, including ones for other chats.
                if (ChatActivity.this.toType == ToType.GROUP) {
                    Set<String> userIds = new HashSet<String>(ChatActivity.this.memberRepo.listMemberIds(ChatActivity.this.toId));
                    for (MsgDetail item : ChatActivity.this.messages) {
                        if (item.isOut()) {
                            continue;
                        }
                        userIds.add(item.getFromAccountId());
                    }

                    ChatActivity.this.userMap = ChatActivity.this.userRepo
                            .loadUsersByAccountIds(userIds.toArray(new String[userIds.size()]));
                }
                // The broadcast is sent for every new message, so anything addressed to another
                // target stops here.
                if (!StringUtils.equals(intent.getStringExtra("toId"), ChatActivity.this.toId)) {
                    return;
                }

                final String msgId = intent.getStringExtra("id");
                // The message is read back from the database by the broadcast id, so the row
                // matches what was stored.
                final MsgDetail detail = ChatActivity.this.messageRepo.findDetail(msgId, currentUser.getAccountId());
                // Non-voice messages count as read as soon as they appear. Voice messages stay
                // unread, keeping their unread dot until the clip is tapped.
                if (detail.getMsgType() != MsgType.VOICE.getValue()) {
                    ChatActivity.this.messageRepo.markReaded(msgId, currentUser.getAccountId());
                    detail.setReaded(true);
                }

                // Appended at the end and scrolled into view after layout, the same way as the
                // initial load.
                ChatActivity.this.messages.add(detail);
                ChatActivity.this.messageAdapter.notifyDataSetChanged();
                ChatActivity.this.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        ChatActivity.this.listView.setSelection(ChatActivity.this.listView.getAdapter().getCount() - 1);
                    }
                });

                // Mute messages from others switch this screen's input lock and tool icons, just
                // as a successful send of one does for the sender.
                if (detail.getMsgType() == MsgType.OPENMUZZLE.getValue()) {
                    ChatActivity.this.setMuzzle(true);
                }
                if (detail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {
                    ChatActivity.this.setMuzzle(false);
                }
            }
        };
        // Registered here and unregistered in onDestroy, so new messages are only applied while
        // the activity exists.
        this.registerReceiver(this.newMessageReceiver, new IntentFilter("action.new.weixin.message"));

        this.screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    ChatActivity.this.stopVoicePlayback();
                }
            }
        };
        // Screen-off stops any playing clip and restores its static icon.
        ReceiverUtils.registerReceiver(this, this.screenOffReceiver, Intent.ACTION_SCREEN_OFF);

        // The voice panel drives the hold-to-talk button. Its interrupt callback stops the row
        // animation and restores the static icon, so a row never stays animated after the panel
        // takes over the player.
        this.voicePanel = new VoiceInputController(this, this.rootLayout, this.voiceBtn, new PlaybackInterruptListener() {
            @Override
            public void onPlaybackInterrupted() {
                // playingVoiceView is null until some clip has played once, and then there is no
                // animation to stop.
                if (ChatActivity.this.playingVoiceView != null) {
                    ((AnimationDrawable) ChatActivity.this.playingVoiceView.getBackground()).stop();
                    ChatActivity.this.playingVoiceView
                            .setBackgroundResource(ChatActivity.this.playingFromSelf ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                }
            }
        });
        // The panel shares mediaPlayer2 with row playback. Each finished recording arrives as a
        // voice id, a length and a file path.
        this.voicePanel.attachPlayerAndCallback(this.mediaPlayer2, new VoiceResultCallback() {
            @Override
            public void onVoiceResult(final String voiceId, final int timeLen, final String filePath) {
                // For a voice message the voice id serves as message id, as content and, through
                // setContentObj, as the key sendMessage uses to read the recorded bytes.
                MsgDetail dto = new MsgDetail(voiceId, ChatActivity.this.getCurrentUser().getAccountId(), "", ChatActivity.this.toType.getValue(),
                        ChatActivity.this.toId, true, MsgType.VOICE.getValue(), voiceId, new Date(new Date().getTime() + ChatActivity.this.timeDifference),
                        true, false, "", currentUser.getAccountId());
                dto.setContentObj(voiceId);
                ChatActivity.this.sendMessage(dto, false);
            }
        });

    }

    /**
     * Wires every input control and the tool and emoji grids. initChat calls it before messages
     * load, so these handlers must not need the message list at wiring time.
     */
    private void initListeners() {
        this.listView.setDividerHeight(0);
        // Kept for the split sends; sendMessage and uploadMessage both use this one instance.
        this.messageSender = MessageClient.getInstance();

        this.returnBtn.setVisibility(View.VISIBLE);
        this.returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareHelper.setKeyboardVisible(ChatActivity.this, ChatActivity.this.contentEdit, false);
                ChatActivity.this.finishWithAnim();
            }
        });

        // 输入框内容变化--- 发送键/加号切换
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            // Unused hook; the button swap happens in beforeTextChanged and afterTextChanged.
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Here count is the number of characters being replaced, so 0 means a pure
                // insertion. It re-arms the swap flag. Trace: empty, type "a", tag true, then
                // after with length 1 shows send and clears the tag.
                if (count == 0) {
                    ChatActivity.this.sendBtn.setTag(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the text, including the setText("") after a send, brings the plus
                // button back and re-arms the swap.
                if (editable.length() == 0) {
                    ChatActivity.this.sendBtn.setVisibility(View.INVISIBLE);
                    ChatActivity.this.plusBtn.setVisibility(View.VISIBLE);
                    ChatActivity.this.sendBtn.setTag(true);
                } else {
                    // Only an armed tag swaps the buttons. A deletion that leaves text behind does
                    // not re-arm it, so nothing changes.
                    if ((Boolean) ChatActivity.this.sendBtn.getTag()) {
                        ChatActivity.this.sendBtn.setVisibility(View.VISIBLE);
                        ChatActivity.this.plusBtn.setVisibility(View.INVISIBLE);
                        ChatActivity.this.sendBtn.setTag(false);
                    }
                }

            }
        });

        // 点击键盘聊天键如果工具面板已弹出，则隐藏之
        this.contentEdit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input shows the keyboard and closes the tool or emoji panel so the
                // two do not stack.
                ShareHelper.setKeyboardVisible(ChatActivity.this, ChatActivity.this.contentEdit, true);
                if (ChatActivity.this.toolPanel.isShown()) {
                    ChatActivity.this.toolPanel.setVisibility(View.GONE);
                }
            }
        });

        // 文字语音切换监听事件
        this.toTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.toTextBtn.setVisibility(View.INVISIBLE);
                ChatActivity.this.toVoiceBtn.setVisibility(View.VISIBLE);
                ChatActivity.this.contentEdit.setVisibility(View.VISIBLE);
                ChatActivity.this.voiceBtn.setVisibility(View.INVISIBLE);
                // Returning to text mode restores the send or plus button to match whatever text
                // is already in the box.
                if (Validators.isEmpty(ChatActivity.this.contentEdit.getEditableText().toString())) {
                    ChatActivity.this.plusBtn.setVisibility(View.VISIBLE);
                    ChatActivity.this.sendBtn.setVisibility(View.INVISIBLE);
                } else {
                    ChatActivity.this.plusBtn.setVisibility(View.INVISIBLE);
                    ChatActivity.this.sendBtn.setVisibility(View.VISIBLE);
                }
                ChatActivity.this.emojiBtn.setVisibility(View.VISIBLE);
                // The tool panel is hidden and reset to the tool grid, then focus and keyboard go
                // to the input.
                ChatActivity.this.hideToolPanel();
                ChatActivity.this.contentEdit.requestFocus();
                ShareHelper.setKeyboardVisible(ChatActivity.this, ChatActivity.this.contentEdit, true);

            }
        });
        this.toVoiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice mode needs storage and microphone permission, requested together under
                // code 8.
                ChatActivity.this.permissionList.clear();
                ChatActivity.this.permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ChatActivity.this.permissionList.add(Manifest.permission.RECORD_AUDIO);
                boolean hasPermission = PermissionUtils.requestPermissions(ChatActivity.this,
                        ChatActivity.this.permissionList, 8);
                // When permission is not yet granted nothing changes here. onOrientationChanged
                // with code 8 applies the same voice-mode layout later.
                if (hasPermission) {
                    ChatActivity.this.toVoiceBtn.setVisibility(View.INVISIBLE);
                    ChatActivity.this.toTextBtn.setVisibility(View.VISIBLE);
                    ChatActivity.this.voiceBtn.setVisibility(View.VISIBLE);
                    ChatActivity.this.contentEdit.setVisibility(View.INVISIBLE);
                    ChatActivity.this.plusBtn.setVisibility(View.VISIBLE);
                    ChatActivity.this.sendBtn.setVisibility(View.INVISIBLE);
                    ChatActivity.this.emojiBtn.setVisibility(View.INVISIBLE);
                    ChatActivity.this.hideToolPanel();
                    ShareHelper.setKeyboardVisible(ChatActivity.this, ChatActivity.this.contentEdit, false);

                }

            }
        });

        // 点击聊天历史列表--- 隐藏软键盘
        this.listView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the history hides the keyboard and the panel. Returning false lets the
                // list still scroll and deliver clicks.
                ShareHelper.setKeyboardVisible(ChatActivity.this, ChatActivity.this.contentEdit, false);
                ChatActivity.this.hideToolPanel();
                return false;
            }
        });

        // 监听键盘隐藏和显示事件
        this.rootLayout.setOnKeyBoardStateChangListener(new RelativeLayout2.OnKeyBoardStateChangListener() {
            @Override
            public void onKeyBoardStateChanged(boolean shown) {
                ChatActivity.this.keyboardShown = shown;
            }
        });

        // 发送消息功能
        this.sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the text stays in the box and nothing is queued.
                if (!ContextUtils.hasNetwork(ChatActivity.this)) {
                    ToastHelper.showShortToast(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                String content = ChatActivity.this.contentEdit.getEditableText().toString();
                // Empty input sends nothing. The check runs before the box is cleared so the text
                // is not lost.
                if (StringUtils.isEmpty(content)) {
                    return;
                }
                // Clearing the box before sending triggers the content watcher, which brings back
                // the plus button.
                ChatActivity.this.contentEdit.setText("");
                ChatActivity.this.hideToolPanel();

                // Each text gets a new random id and a receive time on the server clock (device
                // time plus timeDifference). It is sent through sendMessage as a new message, not
                // a resend.
                final MsgDetail dto = new MsgDetail(UUIDUtils.createId(), ChatActivity.this.getCurrentUser().getAccountId(), "",
                        ChatActivity.this.toType.getValue(), ChatActivity.this.toId, true, MsgType.TEXT.getValue(), content,
                        new Date(new Date().getTime() + ChatActivity.this.timeDifference), true, false, "", currentUser.getAccountId());

                ChatActivity.this.sendMessage(dto, false);
            }
        });

        // 加号功能
        this.plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before anything else so the panel does not open under it.
                ShareHelper.setKeyboardVisible(ChatActivity.this, ChatActivity.this.contentEdit, false);

                if (!ContextUtils.hasNetwork(ChatActivity.this)) { // 网络检测
                    ToastHelper.showShortToast(ChatActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                // The tools write to external storage paths, so they are refused when no SD card
                // is present.
                if (!ContextUtils.hasSdCard()) {
                    ToastHelper.showShortToast(ChatActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return;
                }
                // The plus button toggles the panel: opening it if it is gone, otherwise hiding
                // and resetting it.
                if (ChatActivity.this.toolPanel.getVisibility() == View.GONE) { // 显示工具面板
                    ChatActivity.this.showToolPanel();
                } else { // 隐藏工具面板
                    ChatActivity.this.hideToolPanel();
                }

            }
        });

        this.emojiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.setKeyboardVisible(ChatActivity.this, ChatActivity.this.contentEdit, false);
                // The emoji picker reuses the tool panel. It is shown, the tool grid is swapped
                // for the emoji grid, and the panel gets a white background that hideToolPanel
                // later replaces.
                ChatActivity.this.showToolPanel();

                ChatActivity.this.toolGrid.setVisibility(View.GONE);
                ChatActivity.this.emojiGrid.setVisibility(View.VISIBLE);

                // A fresh adapter is set on each tap.
                ChatActivity.this.emojiGrid.setAdapter(new ImageResAdapter(ChatActivity.this, ChatResources.getEmojiIcons()));
                ChatActivity.this.toolPanel.setBackgroundColor(Color.WHITE);

                // 文字语音切换
                ChatActivity.this.toTextBtn.setVisibility(View.INVISIBLE);
                // Opening emoji also forces text mode, because emoji go into the text box.
                ChatActivity.this.toVoiceBtn.setVisibility(View.VISIBLE);
                ChatActivity.this.contentEdit.setVisibility(View.VISIBLE);
                ChatActivity.this.voiceBtn.setVisibility(View.INVISIBLE);
                // Focus moves to the input so the emoji click handler inserts at a valid cursor
                // position.
                ChatActivity.this.contentEdit.requestFocus();
            }
        });

        // 工具面板
        this.toolIcons = ChatResources.getChatToolIcons(this.getCurrentUser(), this.toType, this.toId, this);
        this.toolAdapter = new ImageResAdapter(this, this.toolIcons);
        this.toolGrid.setAdapter(this.toolAdapter);
        this.toolGrid.setOnItemClickListener(new OnItemClickListener() {

            @SuppressLint("InlinedApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position maps to one tool: 0 album, 1 camera, 2 video recorder, 3 file
                // picker, 4 class mute toggle. Each permission request code matches a branch in
                // onOrientationChanged that repeats the action later.
                switch (position) {
                case 0:
                    // The album opens with request code 1 only when read permission is already
                    // granted; code 3 covers the deferred case.
                    ChatActivity.this.toolPanel.setVisibility(View.GONE);
                    boolean hasPermission = PermissionUtils.requestPermission(ChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE,
                            3);
                    if (hasPermission) {
                        CameraUtils.openAlbum(ChatActivity.this, 1);
                    }
                    break;

                case 1:
                    ChatActivity.this.toolPanel.setVisibility(View.GONE);
                    hasPermission = PermissionUtils.requestPermission(ChatActivity.this, Manifest.permission.CAMERA,
                            4);
                    if (hasPermission) {
                        // The photo goes to a uniquely named file in the temp images folder. The
                        // folder is created first because the camera app will not create it.
                        String filePath = StoragePaths.tempImagesPath + UUIDUtils.createId() + ".jpg";
                        File tempDir = new File(StoragePaths.tempImagesPath);
                        if (!tempDir.exists()) tempDir.mkdirs();

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The camera writes straight to this file Uri, and the request-code-2
                        // result reads the photo from photoPath.
                        Uri imageUri = Uri.fromFile(new File(filePath));
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        ChatActivity.this.startActivityForResult(cameraIntent, 2);

                        // The path is stored in a field, and in onSaveInstanceState, because the
                        // camera result intent does not carry it back.
                        ChatActivity.this.photoPath = imageUri.getPath();
                    }
                    break;

                case 2:
                    ChatActivity.this.permissionList.clear();
                    ChatActivity.this.permissionList.add(Manifest.permission.CAMERA);
                    ChatActivity.this.permissionList.add(Manifest.permission.RECORD_AUDIO);
                    // The recorder needs camera and microphone, requested together under code 5.
                    // It reports back under request code 3.
                    hasPermission = PermissionUtils.requestPermissions(ChatActivity.this, ChatActivity.this.permissionList, 5);
                    if (hasPermission) {
                        Intent cameraIntent = new Intent();
                        cameraIntent.setClass(ChatActivity.this, VideoRecorderActivity.class);
                        ChatActivity.this.startActivityForResult(cameraIntent, 3);
                    }
                    break;
                case 3:
                    Intent browseIntent = new Intent();
                    browseIntent.setClass(ChatActivity.this, FileExplorerActivity.class);
                    // Asks the file explorer for at most 5 files with multiple choice. Request
                    // code 4 receives the chosen paths.
                    browseIntent.putExtra("param.limiti.count", 5);
                    browseIntent.putExtra("param.if.multiple.choice", true);
                    ChatActivity.this.startActivityForResult(browseIntent, 4);
                    break;
                case 4:
                    // 开启或关闭班级讨论
                    MessageGroupMember group = ChatActivity.this.groupRepo.findGroup(ChatActivity.this.toId);
                    // A muzzled value of 1 means discussion is closed. Confirming then sends
                    // CLOSEMUZZLE, which lifts the mute. Otherwise the dialog sends OPENMUZZLE,
                    // which imposes it.
                    if (group.isMuzzled() == 1) {
                        // 开启班级讨论
                        new TwoButtonDialog(ChatActivity.this, R.style.dialog, "确定要开启班级讨论吗？", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Mute messages are always group messages and are sent through
                                // sendMessage like text. A successful send then stores the new
                                // state and swaps the toggle icon.
                                MsgDetail dto = new MsgDetail(UUIDUtils.createId(), currentUser.getAccountId(), "",
                                        ToType.GROUP.getValue(), ChatActivity.this.toId, true, MsgType.CLOSEMUZZLE.getValue(), "班级讨论已开启",
                                        new Date(new Date().getTime() + ChatActivity.this.timeDifference), true, false, "", currentUser.getAccountId());
                                ChatActivity.this.sendMessage(dto, false);
                            }
                        }, "取消", null).show();
                    } else {
                        // 关闭班级讨论
                        new TwoButtonDialog(ChatActivity.this, R.style.dialog, "确定要关闭班级讨论吗？（关闭后，仅允许班主任和任课老师发言）", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The mute-imposing message. After it is sent the stored group
                                // state becomes 1 and the toggle icon becomes the one that offers
                                // to reopen.
                                MsgDetail dto = new MsgDetail(UUIDUtils.createId(), currentUser.getAccountId(), "",
                                        ToType.GROUP.getValue(), ChatActivity.this.toId, true, MsgType.OPENMUZZLE.getValue(), "班级讨论已关闭",
                                        new Date(new Date().getTime() + ChatActivity.this.timeDifference), true, false, "", currentUser.getAccountId());
                                ChatActivity.this.sendMessage(dto, false);
                            }
                        }, "取消", null).show();
                    }

                default:
                    break;
                }
            }

        });
        // Grid positions are turned into two-digit emoji codes in the click handler below, so the
        // icon order must match the code map.
        this.emojiGrid.setAdapter(new ImageResAdapter(this, ChatResources.getEmojiIcons()));
        this.emojiGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Pads the position to two digits: position 7 gives "07" and position 12 gives
                // "12". That string is the key into the emoji code map.
                String index = StringHelper.padLeft(String.valueOf(position), "0", 2);
                int resId = ChatResources.getEmojiCodeMap().get(index);
                // The text inserted is an image-tag string, shown as the emoji bitmap through an
                // ImageSpan, so the sent content carries the tag and the receiver renders it.
                String strContent = StringHelper.toImgTag(index);
                SpannableString ss = ImageSpanUtils.getSpannableStringByTextReplaceBitmap(ChatActivity.this, strContent, resId);
                // Inserted at the cursor rather than appended, so the emoji lands where the user
                // is typing.
                ChatActivity.this.contentEdit.getEditableText().insert(ChatActivity.this.contentEdit.getSelectionStart(), ss);
            }
        });
    }

    /**
     * Installs the VM policy built here for the whole process. The camera branches in this class
     * pass file Uris made with Uri.fromFile.
     */
    @SuppressLint("NewApi")
    private void initStrictMode() {
        StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(vmBuilder.build());
        vmBuilder.detectFileUriExposure();
    }

    /**
     * Stores the group's mute flag as 1 or 0 and updates the screen to match. The charge teacher
     * of this class gets the toggle icon that reverses the current state, and a parent gets the
     * input locked or unlocked. Other users only get the stored flag.
     */
    private void setMuzzle(boolean muzzled) {
        if (muzzled) {
            // The group is saved with only its id and mute flag, through the same path the
            // send-success handler uses.
            MessageGroupMember group = new MessageGroupMember(this.toId, 1);
            this.groupRepo.saveGroup(group);
            // The toggle is rebuilt from the base icon list each time, so repeated calls do not
            // keep appending icons.
            if (this.getCurrentUser().isClassChargeTeacher() && this.getCurrentUser().getChargeClassId().contains(this.toId)) {

                this.toolIcons = ChatResources.getChatToolIcons(this.getCurrentUser(), this.toType, this.toId, this);
                this.toolIcons.add(R.drawable.chat_tool_openmsg);
                this.toolAdapter.setImageResIds(this.toolIcons);

            }
            // While muzzled a parent sees text mode with every input control disabled and a hint
            // in the box. Any typed text is cleared and the keyboard and panel are closed.
            if (this.getCurrentUser().isParent()) {
                this.toTextBtn.setVisibility(View.INVISIBLE);

                this.toVoiceBtn.setVisibility(View.VISIBLE);
                this.toVoiceBtn.setEnabled(false);
                this.contentEdit.setVisibility(View.VISIBLE);
                this.contentEdit.setText("");
                this.contentEdit.setHint("班级讨论已关闭");
                this.contentEdit.setEnabled(false);
                this.voiceBtn.setVisibility(View.INVISIBLE);

                this.plusBtn.setVisibility(View.VISIBLE);
                this.plusBtn.setEnabled(false);
                this.sendBtn.setVisibility(View.INVISIBLE);
                this.emojiBtn.setVisibility(View.VISIBLE);
                this.emojiBtn.setEnabled(false);
                this.hideToolPanel();
                ShareHelper.setKeyboardVisible(this, ChatActivity.this.contentEdit, false);

            }

        } else {
            // Unmuting reverses the lock. For the charge teacher the appended icon now offers to
            // close discussion.
            MessageGroupMember group = new MessageGroupMember(this.toId, 0);
            this.groupRepo.saveGroup(group);
            if (this.getCurrentUser().isClassChargeTeacher() && this.getCurrentUser().getChargeClassId().contains(this.toId)) {
                this.toolIcons = ChatResources.getChatToolIcons(this.getCurrentUser(), this.toType, this.toId, this);
                this.toolIcons.add(R.drawable.chat_tool_closemsg);
                this.toolAdapter.setImageResIds(this.toolIcons);

            }
            if (this.getCurrentUser().isParent()) {
                this.toTextBtn.setVisibility(View.INVISIBLE);
                this.toVoiceBtn.setVisibility(View.VISIBLE);
                this.toVoiceBtn.setEnabled(true);
                this.contentEdit.setVisibility(View.VISIBLE);
                this.contentEdit.setHint("");
                this.contentEdit.setEnabled(true);
                this.voiceBtn.setVisibility(View.INVISIBLE);

                // When unlocking, the send or plus button is picked from the current text, as in
                // the toTextBtn handler.
                if (Validators.isEmpty(this.contentEdit.getEditableText().toString())) {
                    this.plusBtn.setVisibility(View.VISIBLE);
                    this.plusBtn.setEnabled(true);
                    this.sendBtn.setVisibility(View.INVISIBLE);
                } else {
                    this.plusBtn.setVisibility(View.INVISIBLE);
                    this.sendBtn.setVisibility(View.VISIBLE);
                }
                this.emojiBtn.setVisibility(View.VISIBLE);
                this.emojiBtn.setEnabled(true);
                this.hideToolPanel();
                this.contentEdit.requestFocus();
            }
        }
    }

    /**
     * Fetches profiles for the given ids on a background thread and stores them in the database.
     * Network calls cannot run on the UI thread. A private chat also gets its title refreshed.
     */
    private void loadUsers(final String... accountIds) {
        new Thread() {
            public void run() {
                final List<EtohUser> users = UserApi.queryAccounts(ChatActivity.this.getCurrentUser(), accountIds);
                // An empty result, for example when the network fails, leaves the stored profiles
                // unchanged.
                if (Validators.isEmpty(users) || ChatActivity.this.userRepo == null) {
                    return;
                }

                ChatActivity.this.userRepo.saveUsers(users.toArray(new EtohUser[users.size()]));
                // In a private chat only one id is requested, so the first returned profile is the
                // other party. The title change is posted because views belong to the UI thread.
                if (ChatActivity.this.toType == ToType.USER) {
                    // 需要更新界面标题
                    ChatActivity.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChatActivity.this.titleView.setText(users.get(0).getName());
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Handles the four launches from the tool grid: 1 album, 2 camera, 3 video recorder, 4 file
     * picker. Images are sent at once; video and files go through uploadFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick does nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The camera photo is compressed into the images folder under a new id. That id becomes
        // both message id and content, and the image is loaded back by id as the row's drawable.
        if (requestCode == 2) { // 照相完毕
            String filePath = this.photoPath;

            try {
                String id = UUIDUtils.createId();
                ImageUtils2.compressImage(this, filePath, StoragePaths.imagesPath + id + ".jpg");

                MsgDetail dto = new MsgDetail(id, this.getCurrentUser().getAccountId(), "", this.toType.getValue(), this.toId, true, MsgType.IMAGE.getValue(),
                        id, new Date(new Date().getTime() + this.timeDifference), true, false, "", this.getCurrentUser().getAccountId());
                dto.setContentObj(MediaFileUtils.getImageDrawable(dto.getContent()));
                this.sendMessage(dto, false);
            } catch (Exception e) {
                LogUtils.error("sxzy", e.getMessage());
            }
            // The uncompressed temp photo is deleted even when compression or sending threw.
            new File(filePath).delete();
        }

        // 从图库选择图片完毕
        if (requestCode == 1 && data != null) {
            // The album result carries a content Uri. The file path is read from its DATA column
            // and stays null if the query returns no row.
            Uri uri = data.getData();
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
            String srcFilePath = null;
            if (cursor != null && cursor.moveToNext()) {
                srcFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            }

            // Same steps as the camera branch, except the source is the picked file, which is left
            // in place.
            String id = UUIDUtils.createId();
            ImageUtils2.compressImage(this, srcFilePath, StoragePaths.imagesPath + id + ".jpg");

            MsgDetail dto = new MsgDetail(id, this.getCurrentUser().getAccountId(), "", this.toType.getValue(), this.toId, true, MsgType.IMAGE.getValue(),
                    id, new Date(new Date().getTime() + this.timeDifference), true, false, "", this.getCurrentUser().getAccountId());
            dto.setContentObj(MediaFileUtils.getImageDrawable(dto.getContent()));
            this.sendMessage(dto, false);

        }

        // 从录视频选择视频完毕
        if (requestCode == 3) {
            // The video recorder returns the file path and an id; that id is used as the message
            // id.
            String filePath = data.getStringExtra("filePath");
            String id = data.getStringExtra("videoId");

            // A mini thumbnail is taken from the video. It is saved under the message id when
            // available and also becomes the row's drawable.
            Bitmap video = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            try {
                if (video != null) {
                    MediaFileUtils.saveImage(id, MediaFileUtils.bitmapToBytes(video));
                }

                // For video the content is the local file path. uploadMessage and the resend
                // handlers take its extension from there.
                MsgDetail dto = new MsgDetail(id, this.getCurrentUser().getAccountId(), "", this.toType.getValue(), this.toId, true, MsgType.VIDEO.getValue(),
                        filePath, new Date(new Date().getTime() + this.timeDifference), true, false, "", this.getCurrentUser().getAccountId());
                dto.setContentObj(new BitmapDrawable(video));
                // Video goes through uploadFile, which adds the row and uploads the file over HTTP
                // before the message is sent.
                this.uploadFile(id, filePath, dto, false);
            } catch (Exception e) {
                LogUtils.error("sxzy", e.getMessage());
            }

        }
        // 从文件夹选择文件完毕
        if (requestCode == 4) {
            // The picker returns a list of paths. Each file is handled on its own, so one failing
            // file does not stop the rest.
            List<String> filepathList = new ArrayList<String>();

            filepathList.addAll(data.getStringArrayListExtra("param.result"));

            for (int i = 0; i < filepathList.size(); i++) {
                try {
                    String id = UUIDUtils.createId();

                    String filePath = filepathList.get(i);

                    // Each file is copied into the documents folder under a new id, keeping its
                    // extension. For example "/files/report.pdf" gives extension "pdf", and
                    // content becomes "report.pdf" from the last path segment.
                    String fileTo = MediaFileUtils.documentPath(id, StringUtils.substringAfterLast(filePath, "."));
                    if (MediaFileUtils.fileExists(filePath))
                        MediaFileUtils.copyFile(new File(filePath), new File(fileTo));
                    String[] sArray = filePath.split("/");
                    String content = sArray[sArray.length - 1];

                    // For file messages content is the bare name and fileName keeps the original
                    // path, which uploadFile and the open and resend handlers use.
                    MsgDetail dto = new MsgDetail(id, this.getCurrentUser().getAccountId(), "", this.toType.getValue(), this.toId, true, MsgType.FILE.getValue(),
                            content, new Date(new Date().getTime() + this.timeDifference), true, false, filePath, this.getCurrentUser().getAccountId());
                    this.uploadFile(id, filePath, dto, false);
                } catch (Exception e) {
                    LogUtils.error("sxzy", e.getMessage());
                }

            }
        }
    }

    /**
     * 文件上传成功后，向服务器发送视频或文件消息
     * 
     * @param detail
     */
    private void uploadMessage(final MsgDetail detail) {
        // Runs on a new thread without sendLock. It sends the small message that follows a
        // successful HTTP upload: a video carries its thumbnail bytes and a file carries its name,
        // both with an id-plus-extension format string.
        new Thread() {
            public void run() {
                try {
                    // Re-marks the message as uploading and zeroes the shared progress so the
                    // percentage restarts.
                    ChatActivity.this.uploadingMessages.add(detail);
                    ChatActivity.this.uploadProgress = 0;
                    byte[] contents = null;

                    String formatStr = "";
                    if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                        // 视频，发送缩略图bytes
                        String videoPath = detail.getContent();
                        // A video whose local file is gone is sent with no thumbnail and an empty
                        // format string.
                        if (MediaFileUtils.fileExists(videoPath)) {
                            contents = MediaFileUtils.bitmapToBytes(((BitmapDrawable) detail.getContentObj()).getBitmap());// 缩略图
                            formatStr = detail.getId() + "." + StringUtils.substringAfterLast(videoPath, ".");
                        }

                    } else if (detail.getMsgType() == MsgType.FILE.getValue()) {
                        // 文件，按照文件原名发给服务器
                        String filePath = detail.getContent();
                        // For a file the payload is the UTF-8 bytes of its name, and the format is
                        // id plus extension. For example id X and "report.pdf" give "X.pdf".
                        contents = StringHelper.encodeToBytes(detail.getContent(), "utf-8");
                        formatStr = detail.getId() + "." + StringUtils.substringAfterLast(filePath, ".");
                    }

                    FromClientMsgMessage message = new FromClientMsgMessage(ChatActivity.this.getCurrentUser().getAccountId(), ChatActivity.this.toType,
                            ChatActivity.this.toId, MsgType.valueOf(detail.getMsgType()), contents, formatStr);
                    // The message is split into parts. sendSplited reports progress while sending
                    // and returns whether it succeeded.
                    AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);

                    final boolean sent = ChatActivity.this.messageSender.sendSplited(null, null, new MessageCallback() {
                        @Override
                        public void onChanged(int progress) {
                            // Progress goes into the shared field, and the row redraw is posted
                            // because the callback is not on the UI thread.
                            ChatActivity.this.uploadProgress = progress;
                            ChatActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatActivity.this.messageAdapter.updateUploadProgress(detail, ChatActivity.this.indexOfMessage(detail));
                                }
                            });
                        }
                    }, messages);

                    // The outcome is applied on the UI thread: success removes both markers and
                    // marks sent in memory and in the database; failure goes to markSendFailed.
                    ChatActivity.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sent) {
                                ChatActivity.this.uploadingMessages.remove(detail);
                                ChatActivity.this.sendingMessages.remove(detail);
                                ChatActivity.this.uploadProgress = 0;
                                detail.setSent(true);
                                detail.setSending(false);
                                // Marks the list's equal entry as sent in case it is a separate
                                // instance from detail.
                                for (MsgDetail item : ChatActivity.this.messages) {
                                    if (item.equals(detail)) {
                                        item.setSent(true);
                                        break;
                                    }
                                }
                                // 更新SQLite中此条消息的状态标识
                                if (ChatActivity.this.messageRepo != null) {
                                    ChatActivity.this.messageRepo.updateSending(detail.getId(), false, currentUser.getAccountId());
                                    ChatActivity.this.messageRepo.markSent(detail.getId(), currentUser.getAccountId());
                                }
                            } else {
                                ChatActivity.this.uploadingMessages.remove(detail);
                                ChatActivity.this.markSendFailed(detail);
                            }
                            ChatActivity.this.messageAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    // On an exception the row is marked failed so it shows resend. The message
                    // stays in uploadingMessages.
                    ChatActivity.this.markSendFailed(detail);
                    LogUtils.error("sxzy", e.getMessage());
                }

            }
        }.start();

    }

    /**
     * 发送消息,向后台发这个请求
     * 
     * @param detail
     */
    private void sendMessage(final MsgDetail detail, final boolean resend) {
        // Marks the message sending in memory and in the database before anything else, so a
        // restart mid-send still shows the spinner state.
        detail.setSending(true);
        this.messageRepo.updateSending(detail.getId(), true, currentUser.getAccountId()); // 添加一个正在发送的标识

        // A new message is saved, bumps the conversation's modify time and is appended, and the
        // list is set to follow new rows. A resend is already stored and listed, so scrolling is
        // turned off to keep the view still.
        if (!resend) { // 保存一条 已出站的消息
            this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            this.messageRepo.saveDetails(detail);
            this.msgListRepo.updateModifyTime(this.toId, this.toType.getValue(), this.getCurrentUser().getAccountId(), detail.getReceiveTime());
            this.messages.add(detail);
        } else { // 重发
            this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }

        // From here until a result arrives the row shows a spinner instead of a resend button.
        this.sendingMessages.add(detail); // 添加一个正在发送的标识

        // Redraws now so the new or resent row shows its sending state before the worker starts.
        this.messageAdapter.notifyDataSetChanged();

        new Thread() {
            public void run() {
                // Sends run one at a time under this lock, so a burst of messages goes out one
                // after another.
                synchronized (ChatActivity.this.sendLock) {
                    try {
                        // Added even for text, but the progress text is only drawn for image,
                        // video and file rows.
                        ChatActivity.this.uploadingMessages.add(detail); // 添加一个正在上传的标识
                        ChatActivity.this.uploadProgress = 0;

                        String formatStr = "";
                        byte[] contents = null;
                        // Text, both mute messages and the envelope type are sent as the UTF-8
                        // bytes of their content, with no format string.
                        if (detail.getMsgType() == MsgType.TEXT.getValue() || detail.getMsgType() == MsgType.OPENMUZZLE.getValue()
                                || detail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()
                                || detail.getMsgType() == MsgType.SPRINGFESTENVELOPE.getValue()) {
                            // 发送文本信息
                            contents = StringHelper.encodeToBytes(detail.getContent(), "utf-8");

                        } else if (detail.getMsgType() == MsgType.IMAGE.getValue()) {// 发送图片信息
                            // For an image, content is the image id, the bytes are read from the
                            // stored compressed file, and the format is "jpg".
                            contents = MediaFileUtils.readImageBytes(detail.getContent());
                            formatStr = "jpg";
                        } else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
                            // 语音，音频文件格式为收发方定
                            contents = MediaFileUtils.readVoiceBytes((String) detail.getContentObj());
                            formatStr = "amr";
                        } else if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                            // 视频，发送缩略图bytes
                            String videoPath = detail.getContent();
                            // These video and file branches match uploadMessage.
                            if (MediaFileUtils.fileExists(videoPath)) {
                                contents = MediaFileUtils.bitmapToBytes(((BitmapDrawable) detail.getContentObj()).getBitmap());// 缩略图
                                formatStr = detail.getId() + "." + StringUtils.substringAfterLast(videoPath, ".");
                            }

                        } else if (detail.getMsgType() == MsgType.FILE.getValue()) {
                            // 文件，按照文件原名发给服务器
                            String filePath = detail.getContent();
                            contents = StringHelper.encodeToBytes(detail.getContent(), "utf-8");
                            formatStr = detail.getId() + "." + StringUtils.substringAfterLast(filePath, ".");
                        }

                        // One client message is built from the current account, chat type, target,
                        // message type, payload bytes and format.
                        FromClientMsgMessage message = new FromClientMsgMessage(ChatActivity.this.getCurrentUser().getAccountId(), ChatActivity.this.toType,
                                ChatActivity.this.toId, MsgType.valueOf(detail.getMsgType()), contents, formatStr);
                        // 文本消息用 请求响应，其他消息用 发送
                        if (detail.getMsgType() == MsgType.TEXT.getValue()) {
                            // Text uses a blocking request/response call. A response of the right
                            // class with type 1 means success; anything else, including null,
                            // counts as failure.
                            AbstractMessage respMessage = MessageClientApi.request(null, message);
                            if (respMessage != null && respMessage instanceof FromClientMsgRespMessage) {
                                FromClientMsgRespMessage representation = (FromClientMsgRespMessage) respMessage;
                                if (representation.getType() == 1) {
                                    // 消息发送成功
                                    String msgId = representation.getMessage();
                                    // On success the response's message string replaces the
                                    // content. It is written back with updateContent after the
                                    // sending and sent flags.
                                    detail.setContent(msgId);
                                    ChatActivity.this.uploadingMessages.remove(detail);
                                    ChatActivity.this.sendingMessages.remove(detail);
                                    ChatActivity.this.uploadProgress = 0;
                                    detail.setSent(true);
                                    detail.setSending(false);
                                    for (MsgDetail item : ChatActivity.this.messages) {
                                        if (item.equals(detail)) {
                                            item.setSent(true);
                                            break;
                                        }
                                    }
                                    // 更新SQLite中此条消息的状态标识
                                    if (ChatActivity.this.messageRepo != null) {
                                        ChatActivity.this.messageRepo.updateSending(detail.getId(), false, currentUser.getAccountId());
                                        ChatActivity.this.messageRepo.markSent(detail.getId(), currentUser.getAccountId());
                                        ChatActivity.this.messageRepo.updateContent(detail.getId(), detail.getContent(), currentUser.getAccountId());
                                    }
                                } else { // 消息发送失败
                                    // A reply whose type is not 1 fails the message. It leaves
                                    // uploadingMessages here and gets the resend button through
                                    // markSendFailed.
                                    ChatActivity.this.uploadingMessages.remove(detail);
                                    ChatActivity.this.markSendFailed(detail);
                                }
                            } else {
                                ChatActivity.this.uploadingMessages.remove(detail);
                                ChatActivity.this.markSendFailed(detail);
                            }

                            // The list is redrawn on the UI thread in both the success and the
                            // failure case.
                            ChatActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ChatActivity.this.messageAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            // Every non-text type, including mute and envelope messages, is split
                            // and sent with progress, like uploadMessage.
                            AbstractMessage[] messages = AbstractMessage.splitBigMessage(message);
                            final boolean sent = ChatActivity.this.messageSender.sendSplited(null, null, new MessageCallback() {
                                @Override
                                public void onChanged(int progress) {
                                    ChatActivity.this.uploadProgress = progress;
                                    ChatActivity.this.uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ChatActivity.this.messageAdapter.updateUploadProgress(detail, ChatActivity.this.indexOfMessage(detail));
                                        }
                                    });
                                }
                            }, messages);

                            ChatActivity.this.uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The result is applied on the UI thread because it changes
                                    // the tool grid as well as list rows.
                                    if (sent) {
                                        // A sent OPENMUZZLE stores the group as muzzled (1) and
                                        // swaps the toggle to its reopen icon, without waiting for
                                        // the broadcast.
                                        if (detail.getMsgType() == MsgType.OPENMUZZLE.getValue()) {
                                            MessageGroupMember group = new MessageGroupMember(detail.getToId(), 1);
                                            ChatActivity.this.groupRepo.saveGroup(group);

                                            // Built from the base list and then given one extra
                                            // icon, so repeated toggles do not pile up icons.
                                            ChatActivity.this.toolIcons = ChatResources.getChatToolIcons(ChatActivity.this.getCurrentUser(), ChatActivity.this.toType, ChatActivity.this.toId,  ChatActivity.this);
                                                ChatActivity.this.toolIcons.add(R.drawable.chat_tool_openmsg);
                                                ChatActivity.this.toolAdapter.setImageResIds(ChatActivity.this.toolIcons);
                                            
                                        }
                                        // A sent CLOSEMUZZLE stores the group as open (0) and
                                        // swaps the toggle back to the close icon.
                                        if (detail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {
                                            MessageGroupMember group = new MessageGroupMember(detail.getToId(), 0);
                                            ChatActivity.this.groupRepo.saveGroup(group);

                                            ChatActivity.this.toolIcons = ChatResources.getChatToolIcons(ChatActivity.this.getCurrentUser(), ChatActivity.this.toType, ChatActivity.this.toId, ChatActivity.this);
                                                ChatActivity.this.toolIcons.add(R.drawable.chat_tool_closemsg);
                                                ChatActivity.this.toolAdapter.setImageResIds(ChatActivity.this.toolIcons);
                                            
                                        }
                                        // Same success bookkeeping as the text branch, except
                                        // content is not replaced.
                                        ChatActivity.this.uploadingMessages.remove(detail);
                                        ChatActivity.this.sendingMessages.remove(detail);
                                        ChatActivity.this.uploadProgress = 0;
                                        detail.setSent(true);
                                        detail.setSending(false);
                                        for (MsgDetail item : ChatActivity.this.messages) {
                                            if (item.equals(detail)) {
                                                item.setSent(true);
                                                break;
                                            }
                                        }
                                        // 更新SQLite中此条消息的状态标识
                                        if (ChatActivity.this.messageRepo != null) {
                                            ChatActivity.this.messageRepo.updateSending(detail.getId(), false, currentUser.getAccountId());
                                            ChatActivity.this.messageRepo.markSent(detail.getId(), currentUser.getAccountId());
                                        }
                                    } else {
                                        ChatActivity.this.uploadingMessages.remove(detail);
                                        ChatActivity.this.markSendFailed(detail);
                                    }
                                    ChatActivity.this.messageAdapter.notifyDataSetChanged();

                                }
                            });
                        }
                    } catch (Exception e) {
                        // Any exception while encoding or sending marks the message failed so the
                        // user can resend it.
                        ChatActivity.this.markSendFailed(detail);
                        LogUtils.error("sxzy", e.getMessage());
                    }
                }

            }
        }.start();
    }

    /**
     * 增加一条发送中的记录（不发送）
     */
    private void addMessage(final MsgDetail detail, final boolean resend) {
        // Does the same bookkeeping as sendMessage without starting a send. uploadFile calls it so
        // the row appears with a spinner while the HTTP upload runs and uploadMessage sends later.
        detail.setSending(true);
        this.messageRepo.updateSending(detail.getId(), true, currentUser.getAccountId()); // 添加一个正在发送的标识

        if (!resend) { // 保存一条 已出站的消息
            this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            this.messageRepo.saveDetails(detail);
            this.msgListRepo.updateModifyTime(this.toId, this.toType.getValue(), this.getCurrentUser().getAccountId(), detail.getReceiveTime());
            this.messages.add(detail);
            // Set a second time after the append; the mode is already set above.
            this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else { // 重发
            this.listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }

        // The row shows a spinner until uploadMessage or markSendFailed removes it from this list.
        this.sendingMessages.add(detail); // 添加一个正在发送的标识

        this.messageAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered before super.onDestroy so none fires into a dead
        // activity.
        ReceiverUtils.unregisterReceiver(this, this.newMessageReceiver);
        ReceiverUtils.unregisterReceiver(this, this.screenOffReceiver);
        // The shared player is released only here. After this any use of it would fail, which is
        // why this runs at teardown.
        this.mediaPlayer2.release();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The forward confirmation opens on every resume while isForward is true; confirming
        // clears it.
        if (this.isForward) {
            this.showForwardDialog();
        }
        // Reloads the list from the database on every resume, including the first one right after
        // onCreate. Changes made while away, such as a message deleted elsewhere, are picked up.
        this.messages = this.messageRepo.listByTarget(this.getCurrentUser().getAccountId(), this.toType.getValue(), this.toId, currentUser.getAccountId());
        if (this.toType == ToType.GROUP) {
            // Rebuilds the group's sender map with the same members-plus-incoming-senders rule as
            // initChat.
            Set<String> userIds = new HashSet<String>(this.memberRepo.listMemberIds(this.toId));
            for (MsgDetail item : this.messages) {
                if (item.isOut()) {
                    continue;
                }
                userIds.add(item.getFromAccountId());
            }

            this.userMap = this.userRepo.loadUsersByAccountIds(userIds.toArray(new String[userIds.size()]));
        }
    }

    /**
     * Besides hiding the panel, this restores the tool grid and the default background. That
     * undoes the emoji picker's grid swap and white background.
     */
    private void hideToolPanel() {
        this.toolPanel.setVisibility(View.GONE);
        this.toolGrid.setVisibility(View.VISIBLE);
        this.emojiGrid.setVisibility(View.GONE);
        this.toolPanel.setBackgroundResource(R.drawable.weixin_bq_bg);
    }

    /**
     * Shows the panel with whichever grid was left visible; emojiBtn swaps the grids after calling
     * this.
     */
    private void showToolPanel() {
        this.toolPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 标志消息发送失败状态
     */
    private void markSendFailed(final MsgDetail detail) {
        // Called from worker threads as well as the UI thread. The flags and database update
        // happen right away, and the view change is posted to uiHandler.
        detail.setSending(false);
        this.messageRepo.updateSending(detail.getId(), false, currentUser.getAccountId());

        // 显示发送失败标志
        for (int i = 0; i < this.messages.size(); i++) {
            // Only a message found in the list leaves sendingMessages, and only its row gets the
            // resend button.
            if (detail.equals(this.messages.get(i))) {
                this.messages.get(i).setSending(false);
                this.sendingMessages.remove(detail);
                final int position = i;
                this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The position is captured before posting. setSendState turns it into a
                        // visible child and does nothing if that row is off screen.
                        ChatActivity.this.messageAdapter.setSendState(position, false);
                    }
                });
                break;
            }

        }

    }

    /**
     * 转发信息
     * 
     * @param msgDetailId
     * @param msgDetailToId
     */
    private void forwardMessage(String msgDetailId, String msgDetailToId) {
        // Opens the address book with the message id, its target and this chat's type as a string,
        // plus isForward, so the chosen chat can forward the message.
        Intent intent = new Intent();
        intent.putExtra("msgDetailId", msgDetailId);
        intent.putExtra("msgDetailToId", msgDetailToId);
        intent.putExtra("forwardType", String.valueOf(this.toType.getValue()));
        intent.putExtra("isForward", true);
        intent.setClass(this, AddressBookActivity.class);
        this.startActivity(intent);
    }

    /**
     * 转发弹出对话框
     */
    private void showForwardDialog() {
        // Loads the message to forward and names the receiver for the prompt. The name stays empty
        // for a private chat whose profile is not loaded.
        final MsgDetail forwardDetail = this.messageRepo.findDetail(this.forwardMsgId, currentUser.getAccountId());

        String receiveName = "";
        if (this.toType == ToType.GROUP) {
            receiveName = this.groupRepo.findGroup(this.toId).getName();
        }
        if (this.toType == ToType.USER && this.chatUser != null) {
            receiveName = this.chatUser.getName();
        }
        // Confirming copies the message here by type. Text and images go through sendMessage, and
        // video goes through uploadFile when its local file exists. Other types are not copied,
        // but the flag is still cleared. Cancelling closes this chat.
        if (this.isForward) {
            new TwoButtonDialog(this, R.style.dialog, "确定转发给:" + receiveName, "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A forwarded image gets a new id but reuses the original content, so both
                    // messages refer to the same stored image file.
                    if (forwardDetail.getMsgType() == MsgType.IMAGE.getValue()) {
                        MsgDetail dto = new MsgDetail(UUIDUtils.createId(), ChatActivity.this.getCurrentUser().getAccountId(), "", ChatActivity.this.toType.getValue(),
                                ChatActivity.this.toId, true, MsgType.IMAGE.getValue(), forwardDetail.getContent(),
                                new Date(new Date().getTime() + ChatActivity.this.timeDifference), true, false, "", ChatActivity.this.getCurrentUser().getAccountId());
                        dto.setContentObj(MediaFileUtils.getImageDrawable(forwardDetail.getContent()));
                        ChatActivity.this.sendMessage(dto, false);
                    } else if (forwardDetail.getMsgType() == MsgType.TEXT.getValue()) {
                        MsgDetail dto = new MsgDetail(UUIDUtils.createId(), ChatActivity.this.getCurrentUser().getAccountId(), "", ChatActivity.this.toType.getValue(),
                                ChatActivity.this.toId, true, MsgType.TEXT.getValue(), forwardDetail.getContent(),
                                new Date(new Date().getTime() + ChatActivity.this.timeDifference), true, false, "", ChatActivity.this.getCurrentUser().getAccountId());

                        ChatActivity.this.sendMessage(dto, false);
                    } else if (forwardDetail.getMsgType() == MsgType.VIDEO.getValue()) {
                        // A forwarded video gets a new id. The local file is looked up by the
                        // original id and the extension from its content, and it must exist
                        // because it is uploaded again.
                        String id = UUIDUtils.createId();
                        String postfix = StringUtils.substringAfterLast(forwardDetail.getContent(), ".");
                        if (MediaFileUtils.fileExists(MediaFileUtils.videoPath(forwardDetail.getId(), postfix))) {

                            MsgDetail dto = new MsgDetail(id, ChatActivity.this.getCurrentUser().getAccountId(), "", ChatActivity.this.toType.getValue(), ChatActivity.this.toId,
                                    true, MsgType.VIDEO.getValue(), MediaFileUtils.videoPath(forwardDetail.getId(), postfix), new Date(new Date().getTime() + ChatActivity.this.timeDifference),
                                    true, false, "", ChatActivity.this.getCurrentUser().getAccountId());
                            // The original thumbnail, stored under the original id, is saved again
                            // under the new id, so the new row's drawable can be loaded by its own
                            // id.
                            if (MediaFileUtils.getImageDrawable(ChatActivity.this.forwardMsgId) != null) {
                                MediaFileUtils.saveImage(id, MediaFileUtils.bitmapToBytes(
                                        ((BitmapDrawable) MediaFileUtils.getImageDrawable(ChatActivity.this.forwardMsgId)).getBitmap()));
                            }

                            dto.setContentObj(MediaFileUtils.getImageDrawable(id));
                            ChatActivity.this.uploadFile(dto.getId(), dto.getContent(), dto, false);
                        } else {
                            // Without a downloaded local copy there is nothing to upload. The user
                            // is told, and the chat closes.
                            ToastHelper.showShortToast(ChatActivity.this, "视频转发失败，当前视频未下载成功");
                            ChatActivity.this.finish();
                            dialog.cancel();
                        }

                    }
                    // Clearing the flag stops the next onResume from asking again.
                    ChatActivity.this.isForward = false;

                }
            }, "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ChatActivity.this.finish();
                    dialog.cancel();

                }
            }).show();
        }
    }

    /**
     * 上传文件
     * 
     * @param id
     * @param filePath
     * @param detail
     * @param resend
     */
    private void uploadFile(String id, String filePath, final MsgDetail detail, boolean resend) {
        // Adds the row first, then uploads the file as multipart form data. On a JSON reply with
        // success "1" it calls uploadMessage to send the follow-up message; other replies and HTTP
        // failures mark it failed.
        this.addMessage(detail, resend);
        String accountId = this.getCurrentUser().getAccountId();

        RequestParams params = new RequestParams();
        params.put("accountId", accountId);
        params.put("fileId", id);
        // The format is the text after the last dot of the path. For example "/files/clip.mp4"
        // gives "mp4", and a path with no dot gives an empty string.
        params.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
        params.put("msgType", "" + detail.getMsgType());
        params.put("classId", this.getCurrentUser().getClassId());
        // If the file is missing the user is warned, and the request still goes out without the
        // file part.
        try {
            File file = new File(filePath);
            params.put("fileItem", file);
        } catch (FileNotFoundException e) {
            LogUtils.error("sxzy", "文件不存在" + e.getMessage());
            ToastHelper.showShortToast(this, "文件不存在");
        }

        // This map repeats the plain form fields, without the file. SignUtils2 signs it with the
        // account id, and the result goes in as securyKey, but only when the account id is not
        // empty.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("accountId", accountId);
        map.put("fileId", id);
        map.put("fileFormat", StringUtils.substringAfterLast(filePath, "."));
        map.put("msgType", "" + detail.getMsgType());
        map.put("classId", this.getCurrentUser().getClassId());
        if (!Validators.isEmpty(accountId)) {
            String securyKey = SignUtils2.signParams(map, accountId);
            params.put("securyKey", securyKey);
        }

        // The progress dialog is modal while the request runs and is dismissed in both callbacks.
        final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(this, "正在发送...");

        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The upload endpoint sits under the user's configured base URL.
        String url = this.getCurrentUser().getWebsiteConfig().getBaseUrl() + "/user/uploadFile.htm";
        httpClient.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                progressDialog.dismiss();

                try {
                    JSONObject resultObj = new JSONObject(responseString);
                    String success = resultObj.getString("success");
                    // Only the string "1" counts as success. Any other value marks the message
                    // failed and shows a toast.
                    if ("1".equals(success)) {
                        ChatActivity.this.uploadMessage(detail);
                    } else {
                        ChatActivity.this.markSendFailed(detail);
                        ToastHelper.showShortToast(ChatActivity.this, "上传失败，请检查网络是否稳定");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // On a reply that is not valid JSON only a toast is shown.
                    ToastHelper.showShortToast(ChatActivity.this, "解析json异常");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progressDialog.dismiss();
                // An HTTP failure marks the row failed so the user can resend it.
                ChatActivity.this.markSendFailed(detail);

            }

        });

    }

    /**
     * 停止播放语音
     */
    private void stopVoicePlayback() {
        // Acts only when a row is animating and the player is playing. reset puts the player back
        // to idle so the next setDataSource is accepted.
        if ((this.playingVoiceView != null) && this.mediaPlayer2.isPlaying()) {
            this.mediaPlayer2.stop();
            this.mediaPlayer2.reset();
            ((AnimationDrawable) this.playingVoiceView.getBackground()).stop();
            this.playingVoiceView
                    .setBackgroundResource(this.playingFromSelf ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
        }
    }

    /**
     * 播放语音
     */
    private void playVoice(final String voiceId, final ImageView voiceView, final MsgDetail detail) {
        // 停止播放语音
        if ((this.playingVoiceView != null) && this.mediaPlayer2.isPlaying()) {
            this.mediaPlayer2.stop();
            this.mediaPlayer2.reset();
            ((AnimationDrawable) this.playingVoiceView.getBackground()).stop();
            this.playingVoiceView
                    .setBackgroundResource(this.playingFromSelf ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
            if (voiceId.equals(this.playingVoiceId)) { // 相同则停止完成
                return;
            }
        }

        // 播放另一个语音
        try {
            // Clips are read from the voices folder as voiceId plus ".amr". setDataSource needs an
            // idle player, which stop/reset and the completion listener provide.
            this.mediaPlayer2.setDataSource(StoragePaths.voicesPath + voiceId + ".amr");
            this.mediaPlayer2.prepare();
            this.mediaPlayer2.start();
            // The playing animation is an anim resource, while the idle image is a drawable of the
            // same name. The bubble side picks the "to" or "from" variant.
            voiceView.setBackgroundResource(detail.isOut() ? R.anim.chatto_voice_playing : R.anim.chatfrom_voice_playing);// 播放动画
            final AnimationDrawable animation = (AnimationDrawable) voiceView.getBackground();
            animation.start();
            // These fields let stopVoicePlayback, the interrupt listener and a second tap find and
            // restore this row.
            this.playingVoiceView = voiceView;
            this.playingFromSelf = detail.isOut();
            this.playingVoiceId = voiceId;
            // When the clip ends the player is reset to idle for the next clip and the row goes
            // back to its static icon.
            this.mediaPlayer2.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.reset();
                    animation.stop();
                    // 播放完毕后设置成没播放前的图片
                    voiceView.setBackgroundResource(detail.isOut() ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                }
            });
        } catch (Exception e) {
            LogUtils.error("sxzy", "语音播放异常" + e.getMessage());
        }

    }

    /* 消息列表适配器 */
    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rebuilds imageIds and imageContents from scratch on every call, so the image viewer
            // always gets the current set of images.
            ChatActivity.this.imageIds.clear();
            ChatActivity.this.imageContents.clear();
            for (int i = 0; i < ChatActivity.this.messages.size(); i++) {
                MsgDetail msg = ChatActivity.this.messages.get(i);
                if (MsgType.IMAGE.getValue() == msg.getMsgType()) {
                    ChatActivity.this.imageIds.add(msg.getId());
                    ChatActivity.this.imageContents.add(msg.getContent());
                }
            }
            return ChatActivity.this.messages.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up in messages by position, so no item or id is needed here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Whole rows are disabled as list items. Taps and long presses come from child views
            // such as clickView.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            // convertView is not reused, so each call inflates a new row.
            final MsgDetail detail = ChatActivity.this.messages.get(position);
            View itemView = null;
            // Mute messages use a centered layout showing time and text, with a spinner or resend
            // button when unsent.
            if (detail.getMsgType() == MsgType.OPENMUZZLE.getValue() || detail.getMsgType() == MsgType.CLOSEMUZZLE.getValue()) {

                itemView = ChatActivity.this.getLayoutInflater().inflate(R.layout.msg_middle_item, null);
                TextView timeView = (TextView) itemView.findViewById(R.id.time);
                TextView contentView = (TextView) itemView.findViewById(R.id.content);
                timeView.setText(DateUtils2.formatRelative(detail.getReceiveTime()));
                contentView.setText(detail.getContent());

                // 如果是发出去的消息，且尚未发送成功，则显示等待或提示
                if (detail.isOut() && !detail.isSent()) {
                    // A mute message with no send result shows a spinner while in sendingMessages.
                    // Once not sending it shows a resend button that calls sendMessage again.
                    ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    ImageButton resendBtn = (ImageButton) itemView.findViewById(R.id.resendBtn);

                    // 如果消息在发送中
                    if (ChatActivity.this.sendingMessages.contains(detail)) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    // 如果消息不是发送中的状态，则显示重发按钮，单击时重发之
                    else if (!detail.isSending()) {
                        resendBtn.setVisibility(View.VISIBLE);
                        resendBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View paramView) {

                                ChatActivity.this.sendMessage(detail, true);

                            }
                        });
                    }
                }

            } else {
                // Outgoing rows use the right-hand layout and incoming rows the left-hand one.
                int resId = detail.isOut() ? R.layout.msg_right_item : R.layout.msg_left_item;
                itemView = ChatActivity.this.getLayoutInflater().inflate(resId, null);

                // 未读语音标记
                final ImageView newMsgView = (ImageView) itemView.findViewById(R.id.newMsgView);
                // Only incoming, unread voice messages show the unread dot. Other types are marked
                // read as they arrive.
                if (!detail.isOut() && !detail.isReaded()) {
                    if (detail.getMsgType() == MsgType.VOICE.getValue())
                        newMsgView.setVisibility(View.VISIBLE);

                }

                ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
                // The avatar is a 100-unit square scaled by screen width, and the size is also
                // kept in the view's tag.
                int size = DisplayUtils.scaleByWidth(ChatActivity.this, 100);
                iconView.getLayoutParams().width = size;
                iconView.getLayoutParams().height = size;
                iconView.setTag(size);

                TextView timeView = (TextView) itemView.findViewById(R.id.time);
                final TextView contentView = (TextView) itemView.findViewById(R.id.content);
                final TextView fileContentView = (TextView) itemView.findViewById(R.id.fileContent);
                ImageView videoStartView = (ImageView) itemView.findViewById(R.id.videoStartBtn);
                TextView voiceLengthView = (TextView) itemView.findViewById(R.id.vioce_length);
                // Text bubbles are capped at 450 units scaled by screen width.
                contentView.setMaxWidth(DisplayUtils.scaleByWidth(ChatActivity.this, 450));
                final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
                AdaptImageView imagePicView = (AdaptImageView) itemView.findViewById(R.id.image_pic);
                View clickView = itemView.findViewById(R.id.r1);
                ImageView blessImgView = (ImageView) itemView.findViewById(R.id.blessImgView);
                ImageView homeworkImgView = (ImageView) itemView.findViewById(R.id.homeworkImgView);
                RelativeLayout sprFestLayout = (RelativeLayout) itemView.findViewById(R.id.sprFestView);
                TextView sprFestTextView = (TextView) itemView.findViewById(R.id.sprFestText);
                // Optional views are reset to their defaults so each type below only turns on its
                // own.
                clickView.setVisibility(View.VISIBLE);
                blessImgView.setVisibility(View.GONE);
                homeworkImgView.setVisibility(View.GONE);
                sprFestLayout.setVisibility(View.GONE);

                // 显示时间
                if (position > 0) {
                    MsgDetail prevMsg = ChatActivity.this.messages.get(position - 1);
                    // The time is hidden when the previous message arrived less than 3 * 60 * 1000
                    // = 180000 ms earlier. For example, 10:00:00 then 10:02:30 gives 150000, so
                    // the time is hidden. The first row always shows it.
                    long timeGap = detail.getReceiveTime().getTime() - prevMsg.getReceiveTime().getTime();
                    if (timeGap < 3 * 60 * 1000) { // 3分钟
                        timeView.setVisibility(View.GONE);
                    }
                }
                timeView.setText(DateUtils2.formatRelative(detail.getReceiveTime()));
                // 群聊:: 显示发送方名字
                if (ChatActivity.this.toType == ToType.GROUP && !detail.isOut()) {

                    // In a group, incoming rows show the sender's name, or a placeholder when the
                    // profile is not in userMap.
                    TextView nameView = (TextView) itemView.findViewById(R.id.name);
                    EtohUser user = ChatActivity.this.userMap.get(detail.getFromAccountId());
                    // Teacher senders get the red bubble with white text.
                    if (user != null && user.getOwnerType() == UserType.TEACHER.getValue()) {
                        contentView.setTextColor(ChatActivity.this.getResources().getColor(R.color.color_white));
                        clickView.setBackgroundResource(R.drawable.msg_item_other_teacher_red);
                    }
                    nameView.setText(user == null ? "[未知]" : user.getName());
                    nameView.setVisibility(View.VISIBLE);
                }

                iconView.setImageResource(R.drawable.icon_touxiang_default);

                // 如果是发出去的消息，且尚未发送成功，则显示等待或提示
                if (detail.isOut() && !detail.isSent()) {
                    // Outgoing, unsent rows show a spinner while sending; image, video and file
                    // rows also show the shared percentage while uploading.
                    ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                    ImageButton resendBtn = (ImageButton) itemView.findViewById(R.id.resendBtn);
                    final TextView progressTextView = (TextView) itemView.findViewById(R.id.progressTextView);

                    // 如果消息在发送中
                    if (ChatActivity.this.sendingMessages.contains(detail)) {
                        progressBar.setVisibility(View.VISIBLE);
                        // Progress text needs both markers: the row is in sendingMessages, and in
                        // uploadingMessages from the worker or uploadMessage.
                        if ((detail.getMsgType() == MsgType.IMAGE.getValue() || detail.getMsgType() == MsgType.VIDEO.getValue() || detail.getMsgType() == MsgType.FILE
                                .getValue())
                                && ChatActivity.this.uploadingMessages.contains(detail)) {// 图片、视频或文件
                            progressTextView.setVisibility(View.VISIBLE);
                            progressTextView.setText(ChatActivity.this.uploadProgress + "%");
                        }
                    }
                    // 如果消息不是发送中的状态，则显示重发按钮，单击时重发之
                    else if (!detail.isSending()) {
                        // Resend depends on the type. Video uploads its content path again, a file
                        // uploads its original path from fileName, and everything else goes back
                        // through sendMessage.
                        resendBtn.setVisibility(View.VISIBLE);
                        resendBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View paramView) {
                                if (detail.getMsgType() == MsgType.VIDEO.getValue()) {
                                    ChatActivity.this.uploadFile(detail.getId(), detail.getContent(), detail, true);
                                } else if (detail.getMsgType() == MsgType.FILE.getValue()) {
                                    ChatActivity.this.uploadFile(detail.getId(), detail.getFileName(), detail, true);
                                } else
                                    ChatActivity.this.sendMessage(detail, true);
                            }
                        });
                    }
                }

                if (MsgType.IMAGE.getValue() == detail.getMsgType()) {
                    contentView.setVisibility(View.GONE);
                    imagePicView.setVisibility(View.VISIBLE);
                    imagePicView.setActivityContext(ChatActivity.this);
                    imagePicView.setImageMode(3);
                    // Images show the drawable held in contentObj. Tapping opens the viewer with
                    // the image lists rebuilt in getCount.
                    imagePicView.setImageDrawable((BitmapDrawable) detail.getContentObj());
                    clickView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ChatActivity.this, ViewImageActivity.class);
                            intent.putExtra("param.loadtype", 2);
                            intent.putExtra("param.toType", ChatActivity.this.toType.getValue());
                            intent.putExtra("param.msg.id", detail.getId());
                            intent.putExtra("param.logined_user", currentUser);
                            // Both lists are ArrayLists, so they can be passed as Serializable
                            // extras.
                            intent.putExtra("param.msg.id.list", (Serializable) ChatActivity.this.imageIds);
                            intent.putExtra("param.msg.content.list", (Serializable) ChatActivity.this.imageContents);
                            intent.putExtra("image_urls", detail.getContent());
                            intent.putExtra("param.msg.is.out", detail.isOut());
                            ChatActivity.this.startActivity(intent);
                        }
                    });

                } else if (MsgType.VOICE.getValue() == detail.getMsgType()) {
                    // Voice rows show a static speaker icon that playVoice swaps for an animation.
                    contentView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(detail.isOut() ? R.drawable.chatto_voice_playing : R.drawable.chatfrom_voice_playing);
                    clickView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            // 对方发给我的声音且没有点击过
                            String voiceId = (String) detail.getContentObj();
                            // The first tap on an incoming clip marks it read under the voice id
                            // from contentObj and hides the unread dot.
                            if (!detail.isOut() && !detail.isReaded()) {
                                ChatActivity.this.messageRepo.markReaded(voiceId, currentUser.getAccountId());
                                detail.setReaded(true);
                                newMsgView.setVisibility(View.INVISIBLE);
                            }

                            // Playing needs storage read permission (code 7). If it is not granted
                            // now, onOrientationChanged only reports it later and the user taps
                            // again.
                            boolean hasPermission = PermissionUtils.requestPermission(ChatActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE,
                                    7);
                            if (hasPermission) {
                                ChatActivity.this.playVoice(voiceId, imageView, detail);
                            }

                        }
                    });

                    // 声音时间
                    voiceLengthView.setVisibility(View.VISIBLE);
                    // The duration is read with a separate short-lived MediaPlayer, on every
                    // bind of a voice row.
                    MediaPlayer durationPlayer = new MediaPlayer();
                    int length = MediaUtils.getAudioDuration(durationPlayer, (String) detail.getContentObj());
                    // The helper player is released right away, so each bind creates and frees its
                    // own instance.
                    durationPlayer.release();
                    voiceLengthView.setText(length + "\"");
                    // The bubble width grows with the clip length in seconds.
                    VoiceBubbleHelper.setVoiceBubbleWidth(ChatActivity.this, itemView, length);

                } else if (MsgType.VIDEO.getValue() == detail.getMsgType()) {
                    contentView.setVisibility(View.GONE);
                    imagePicView.setVisibility(View.VISIBLE);
                    videoStartView.setVisibility(View.VISIBLE);
                    imagePicView.setActivityContext(ChatActivity.this);
                    imagePicView.setImageMode(3);
                    // Video rows show the thumbnail from contentObj with a play overlay.
                    imagePicView.setImageDrawable((BitmapDrawable) detail.getContentObj());

                    clickView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            String postfix = StringUtils.substringAfterLast(detail.getContent(), ".");
                            // Content may be a full path or a bare extension. For example
                            // "/x/a.mp4" gives "mp4", while "mp4" has no dot, so it gives "" and
                            // the whole content "mp4" is used.
                            if(postfix.equals("")){
                                postfix = detail.getContent();
                            }
                            String videoFilePath = MediaFileUtils.videoPath(detail.getId(), postfix);
                            File videoFile = new File(videoFilePath);
                            // A local copy is played from disk. Otherwise a URL is built from the
                            // file prefix, "/android/video/", the receive date with hyphens
                            // removed, and id plus "." plus content.
                            if (videoFile.exists()) {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.putExtra("vedio.url", videoFilePath);
                                intent.putExtra("screenMode", "0");
                                intent.setClass(ChatActivity.this, VideoActivity.class);
                                ChatActivity.this.startActivity(intent);
                            } else {
                                String dateStr = DateUtils2.formatDate(detail.getReceiveTime());
                                dateStr = dateStr.replaceAll("-", "");
                                String videoPath = ChatActivity.this.getCurrentUser().getFileUrlPrefix() + "/android/video/" + dateStr + "/" + detail.getId() + "."
                                        + detail.getContent();
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.putExtra("vedio.url", videoPath);
                                intent.putExtra("screenMode", "0");
                                intent.setClass(ChatActivity.this, VideoActivity.class);
                                ChatActivity.this.startActivity(intent);
                            }

                        }
                    });
                } else if (MsgType.FILE.getValue() == detail.getMsgType()) {
                    // File rows show a generic icon and the file name. Tapping opens the local
                    // original for outgoing files, or the server copy for incoming ones.
                    fileContentView.setVisibility(View.VISIBLE);
                    imagePicView.setVisibility(View.VISIBLE);
                    imagePicView.setActivityContext(ChatActivity.this);
                    imagePicView.setImageMode(3);
                    imagePicView.setImageResource(R.drawable.icon_file_default);
                    fileContentView.setText(detail.getContent());
                    clickView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            String filePath = "";
                            Uri uri = null;
                            if (detail.isOut()) {
                                // 发送途中表示 发送的文件路径
                                filePath = detail.getFileName();
                                // For outgoing files fileName holds the original local path, which
                                // is opened as a file Uri.
                                uri = Uri.fromFile(new File(filePath));
                            } else {
                                String dateStr = DateUtils2.formatDate(detail.getReceiveTime());
                                dateStr = dateStr.replaceAll("-", "");
                                String postfix = StringUtils.substringAfterLast(detail.getContent(), ".");
                                // The server path mirrors the video one: the prefix,
                                // "/android/file/", the date without hyphens, then id plus "."
                                // plus the extension from the file name.
                                filePath = ChatActivity.this.getCurrentUser().getFileUrlPrefix() + "/android/file/" + dateStr + "/" + detail.getId() + "."
                                        + postfix;
                                // url路径
                                uri = Uri.parse(filePath);
                            }

                            FileOpener.openFile(ChatActivity.this, filePath, uri);

                        }
                    });

                } else if (MsgType.BLESS.getValue() == detail.getMsgType()) {
                    // Bless messages replace the bubble with an image. Teachers open the message
                    // detail in a dialog; other users open a web page for the group and message.
                    clickView.setVisibility(View.GONE);
                    blessImgView.setVisibility(View.VISIBLE);
                    final String groupId = detail.getToId();
                    final String msgId = detail.getId();
                    blessImgView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if (ChatActivity.this.getCurrentUser().isTeacher()) {

                                MsgAndBonusDetail task = new MsgAndBonusDetail(ChatActivity.this, false);
                                task.setSuccessCallback(new SuccessCallback() {
                                    @Override
                                    public void onSuccess(Result result) {
                                        MpGroupMessageDto message = (MpGroupMessageDto) result.getData();
                                        if (message != null) {
                                            BlessBonusDialog dialog = new BlessBonusDialog(ChatActivity.this, R.style.dialog, message, ChatActivity.this.getCurrentUser());
                                            dialog.show();
                                        } else {
                                            ToastHelper.showShortToast(ChatActivity.this, "消息不存在");
                                        }
                                    }
                                });
                                task.setFailureCallback(new ErrorCallback() {
                                    @Override
                                    public void onError(Result result) {
                                        ToastHelper.showShortToast(ChatActivity.this, result.getMessage());
                                    }
                                });

                                LoginedUser user = ChatActivity.this.getCurrentUser();
                                // The message id is handed to the task through the current user's
                                // extend field, like the group id in initChat.
                                user.setExtend(detail.getId());
                                task.execute(new KeyValuePair(user));
                            } else {
                                String url = LoginUserStore.getWebsiteUrl() + "/wishesMessages.htm?groupId=" + groupId + "&msgId=" + msgId + "&token=";
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                intent.setClass(ChatActivity.this, WebViewActivity.class);
                                intent.putExtra("titileName", "祝福留言板");
                                intent.putExtra("webUrl", url);
                                intent.putExtra("moduleType", ModuleType.TEACHER_ACTION.toString());
                                ChatActivity.this.startActivity(intent);
                            }
                        }
                    });
                } else if (MsgType.HOMEWORK.getValue() == detail.getMsgType()) {
                    // Homework messages replace the bubble with an image that opens the homework
                    // detail by message id.
                    clickView.setVisibility(View.GONE);
                    homeworkImgView.setVisibility(View.VISIBLE);
                    final String homeworkMsgId = detail.getId();
                    homeworkImgView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            intent.setClass(ChatActivity.this, MultiHomeworkDetailActivity.class);
                            intent.putExtra("msg.id", homeworkMsgId);
                            ChatActivity.this.startActivity(intent);
                        }
                    });
                } else if (MsgType.SPRINGFESTENVELOPE.getValue() == detail.getMsgType()) {
                    // Envelope messages show their content in a dedicated layout instead of the
                    // bubble.
                    clickView.setVisibility(View.GONE);
                    sprFestLayout.setVisibility(View.VISIBLE);
                    sprFestTextView.setText(detail.getContent());
                } else {
                    // Remaining types are rendered as HTML with emoji-sized images. Newlines
                    // become <br/>, and empty content shows the type name in brackets.
                    HtmlTextHelper.setHtmlText(ChatActivity.this, contentView, Validators.isEmpty(detail.getContent()) ? "["
                            + MsgType.valueOf(detail.getMsgType()).toString() + "]" : detail.getContent().replaceAll("\n", "<br/>"),
                            (int) ChatActivity.this.getResources().getDimension(R.dimen.emojiwidth), (int) ChatActivity.this.getResources()
                                    .getDimension(R.dimen.emojiwidth));
                }
                // The long-press menu always starts with delete. It adds forward for text, image
                // and video, and resend for unsent outgoing messages. Each type then maps list
                // positions to actions, so the order of additions defines the meaning of each
                // index.
                clickView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        List<String> strList = new ArrayList<String>();
                        strList.add("删除信息");

                        if (MsgType.TEXT.getValue() == detail.getMsgType() || MsgType.IMAGE.getValue() == detail.getMsgType() || MsgType.VIDEO.getValue() == detail.getMsgType()) {
                            strList.add("转发");
                        }

                        // Images are left out here and get their resend entry in the image branch
                        // below, after forward.
                        if (detail.isOut() && !detail.isSent() && MsgType.IMAGE.getValue() != detail.getMsgType()) {
                            strList.add("重新发送");
                        }
                        // 消息长按弹出框
                        ListDialog.Builder build = new ListDialog.Builder(ChatActivity.this);
                        if (MsgType.TEXT.getValue() == detail.getMsgType()) { // 文本

                            if (detail.isOut() && !detail.isSent()) {
                                // For an unsent text the list is [delete, forward, resend]. The
                                // resend entry is copied to the end and index 2 becomes copy,
                                // giving [delete, forward, copy, resend] to match cases 0 to 3. A
                                // sent text just appends copy.
                                strList.add(strList.get(2));
                                strList.set(2, "复制信息");
                            } else {
                                strList.add("复制信息");
                            }
                            build.setItems(strList, new DialogInterface.OnClickListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onClick(DialogInterface arg0, int position) {
                                    switch (position) {
                                    case 0:// 删除信息
                                        // Deleting removes the database row and the list entry,
                                        // then redraws. Text has no media file to remove.
                                        ChatActivity.this.messageRepo.deleteDetail(detail.getId(), currentUser.getAccountId());
                                        ChatActivity.this.messages.remove(detail);
                                        ChatActivity.this.messageAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        ChatActivity.this.forwardMessage(detail.getId(), detail.getToId());
                                        break;
                                    case 2:// 复制信息
                                        ClipboardManager clip = (ClipboardManager) ChatActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clip.setText(detail.getContent());
                                        break;
                                    case 3:// 重新发送
                                        ChatActivity.this.sendMessage(detail, true);
                                        break;
                                    }

                                }
                            });
                        } else if (MsgType.IMAGE.getValue() == detail.getMsgType()) { // 图片

                            if (detail.isOut() && !detail.isSent()) {// 图片本身发送失败的重新发送功能

                                // An unsent image's menu becomes [delete, forward, resend],
                                // matching the cases below.
                                strList.add("重新发送");
                            }
                            build.setItems(strList, new DialogInterface.OnClickListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onClick(DialogInterface arg0, int position) {
                                    // Image delete also removes the stored image file named by
                                    // content.
                                    switch (position) {
                                    case 0:// 删除信息
                                        ChatActivity.this.messageRepo.deleteDetail(detail.getId(), currentUser.getAccountId());
                                        MediaFileUtils.deleteImage(detail.getContent());
                                        ChatActivity.this.messages.remove(detail);
                                        // 刷新adapter
                                        ChatActivity.this.messageAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:// 转发
                                        ChatActivity.this.forwardMessage(detail.getId(), detail.getToId());
                                        break;
                                    case 2:// 重新发送
                                        ChatActivity.this.sendMessage(detail, true);
                                        break;
                                    }
                                }
                            });

                        } else if (MsgType.VOICE.getValue() == detail.getMsgType()) {// 语音
                            // Voice messages get no forward entry, so index 1 is resend and
                            // appears only for unsent outgoing clips.
                            build.setItems(strList, new DialogInterface.OnClickListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                    case 0:// 删除信息
                                        ChatActivity.this.messageRepo.deleteDetail(detail.getId(), currentUser.getAccountId());
                                        MediaFileUtils.deleteVoice((String) detail.getContentObj());
                                        ChatActivity.this.messages.remove(detail);
                                        // 刷新adapter
                                        ChatActivity.this.messageAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:// 重新发送
                                        ChatActivity.this.sendMessage(detail, true);
                                        break;

                                    }
                                }
                            });

                        } else if (MsgType.VIDEO.getValue() == detail.getMsgType()) {// 视频
                            build.setItems(strList, new DialogInterface.OnClickListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Video keeps the delete, forward, resend order. Delete
                                    // removes the local file found by id and extension, and resend
                                    // uploads the content path again.
                                    switch (which) {
                                    case 0:// 删除信息
                                        ChatActivity.this.messageRepo.deleteDetail(detail.getId(), currentUser.getAccountId());
                                        MediaFileUtils.deleteVideo(detail.getId(), StringUtils.substringAfterLast(detail.getContent(), "."));
                                        ChatActivity.this.messages.remove(detail);
                                        // 刷新adapter
                                        ChatActivity.this.messageAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:// 转发
                                        ChatActivity.this.forwardMessage(detail.getId(), detail.getToId());
                                        break;

                                    case 2:// 重新发送
                                        ChatActivity.this.uploadFile(detail.getId(), detail.getContent(), detail, true);
                                        break;

                                    }
                                }
                            });

                        } else if (MsgType.FILE.getValue() == detail.getMsgType()) {// 文件

                            build.setItems(strList, new DialogInterface.OnClickListener() {
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // File menus are [delete, resend]. Delete removes the
                                    // documents copy by id and extension, and resend uploads the
                                    // original path from fileName again.
                                    switch (which) {
                                    case 0:// 删除信息
                                        ChatActivity.this.messageRepo.deleteDetail(detail.getId(), currentUser.getAccountId());
                                        MediaFileUtils.deleteDocumentFile(detail.getId(), StringUtils.substringAfterLast(detail.getContent(), "."));
                                        ChatActivity.this.messages.remove(detail);
                                        // 刷新adapter
                                        ChatActivity.this.messageAdapter.notifyDataSetChanged();
                                        break;
                                    case 1:// 重新发送
                                        ChatActivity.this.uploadFile(detail.getId(), detail.getFileName(), detail, true);
                                        break;
                                    }

                                }
                            });
                        }

                        // The dialog is shown before it is sized, since its window attributes are
                        // changed after show; the width is 600 units scaled by screen width.
                        Dialog dia = build.create();
                        dia.show();

                        WindowManager.LayoutParams l = dia.getWindow().getAttributes();
                        l.width = DisplayUtils.scaleByWidth(ChatActivity.this, 600);
                        dia.getWindow().setAttributes(l);
                        return true;
                    }
                });

            }

            return itemView;
        }

        /**
         * 编辑发送进度条和重发按钮
         * 
         * @param position
         * @param sent
         */
        public void setSendState(int position, boolean sent) {
            // Turns a list position into a child index: position 12 with first visible position 9
            // gives child 3. Rows off screen return null and are left for the next getView.
            int index = ChatActivity.this.listView.getFirstVisiblePosition();
            View itemView = ChatActivity.this.listView.getChildAt(position - index);
            LogUtils.debug("sxzy", "index=" + index + ", visiblePos=" + index);
            if (itemView == null) {
                return;
            }

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            ImageButton resendBtn = (ImageButton) itemView.findViewById(R.id.resendBtn);

            // The spinner is always hidden. The resend button is shown when sent is false and
            // hidden when it is true.
            progressBar.setVisibility(View.GONE);
            if (sent) {
                resendBtn.setVisibility(View.GONE);
            } else {
                resendBtn.setVisibility(View.VISIBLE);
            }
        }

        public void updateUploadProgress(MsgDetail detail, int position) {
            // Updates one visible row in place, without redrawing the whole list, using the same
            // position-to-child mapping as setSendState.
            int index = ChatActivity.this.listView.getFirstVisiblePosition();
            View itemView = ChatActivity.this.listView.getChildAt(position - index);
            Log.d("sxzy", "index=" + index + ", visiblePos=" + index);
            if (itemView == null) {
                return;
            }

            // 如果消息在发送中
            if (ChatActivity.this.sendingMessages.contains(detail)) {
                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                TextView progressTextView = (TextView) itemView.findViewById(R.id.progressTextView);
                progressBar.setVisibility(View.VISIBLE);
                // The percentage is shown only for image, video and file messages still flagged
                // sending. The value is the shared uploadProgress.
                if ((detail.getMsgType() == MsgType.IMAGE.getValue() || detail.getMsgType() == MsgType.VIDEO.getValue() || detail.getMsgType() == MsgType.FILE
                        .getValue())
                        && detail.isSending()) {// 图片、视频或文件
                    progressTextView.setVisibility(View.VISIBLE);
                    progressTextView.setText(ChatActivity.this.uploadProgress + "%");
                }
            }

        }
    }

    /**
     * 获得消息的下标，以便更新消息状态
     * 
     * @param detail
     * @return
     */
    public int indexOfMessage(MsgDetail detail) {
        // Returns the first list index whose entry equals detail, or 0 when there is none, in
        // which case progress updates target the top row.
        int result = 0;
        for (int i = 0; i < this.messages.size(); i++) {
            if (detail.equals(this.messages.get(i))) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore it if the activity is recreated during a camera capture.
        outState.putString("photoPath", this.photoPath);
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the screen, for example with the home key, stops any playing clip.
        this.stopVoicePlayback();
        super.onUserLeaveHint();
    }

    @Override
    public void onOrientationChanged(int requestCode) {
        // The request codes match those this class passes to PermissionUtils. Each branch repeats
        // the action that code guarded: 3 album, 4 camera, 5 video recorder, 7 a toast after voice
        // permission, 8 voice mode.
        super.onOrientationChanged(requestCode);

        if (3 == requestCode) {

            CameraUtils.openAlbum(this, 1);
        }

        // Same steps as tool position 1, including storing photoPath for the request-code-2
        // result.
        if (4 == requestCode) {

            String filePath = StoragePaths.tempImagesPath + UUIDUtils.createId() + ".jpg";
            File tempDir = new File(StoragePaths.tempImagesPath);
            if (!tempDir.exists())
                tempDir.mkdirs();

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            Uri imageUri = Uri.fromFile(new File(filePath));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            this.startActivityForResult(cameraIntent, 2);
            this.photoPath = imageUri.getPath();
        }

        if (5 == requestCode) {
            Intent cameraIntent = new Intent();
            cameraIntent.setClass(this, VideoRecorderActivity.class);
            this.startActivityForResult(cameraIntent, 3);
        }

        if (7 == requestCode) {
            ToastHelper.showLongToast(this, "权限已获取，可正常播放语音");
        }

        // Same layout switch as the toVoiceBtn handler when permission was already granted.
        if (8 == requestCode) {
            this.toVoiceBtn.setVisibility(View.INVISIBLE);
            this.toTextBtn.setVisibility(View.VISIBLE);
            this.voiceBtn.setVisibility(View.VISIBLE);
            this.contentEdit.setVisibility(View.INVISIBLE);
            this.plusBtn.setVisibility(View.VISIBLE);
            this.sendBtn.setVisibility(View.INVISIBLE);
            this.emojiBtn.setVisibility(View.INVISIBLE);
            this.hideToolPanel();
            ShareHelper.setKeyboardVisible(this, this.contentEdit, false);
        }

    }
}
