/*
 * Shows one class-circle share in full, reading a ShareContentDto from the launching Intent: the
 * author's avatar, name and relative time, the text, one image or an image grid, an optional voice
 * clip, the praising users and the comments. onCreate sets the layout and calls initWidgets, which
 * fills every view and wires the listeners. The praise button sends a praise task and rebuilds the
 * name list from its reply. It then updates the share's praise list and the local store, and on a
 * first praise sends a red-packet task for the author. Delete runs a server task, removes the
 * local copy and finishes. Voice playback reuses one MediaPlayer together with the isPlaying flag
 * and lastPlayVoiceImage across clicks, and downloads the clip to a per-share file when it is not
 * yet on disk.
 */
package net.quatenex.szxy.android.activity.classShare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.album.ImagePagerActivity;
import net.quatenex.szxy.android.adapter.classShare.GridImageAdapter;
import net.quatenex.szxy.android.adapter.classShare.ShareCommentListAdapter;
import net.quatenex.szxy.android.asynctask.classShare.AddClassPraiseTask;
import net.quatenex.szxy.android.asynctask.classShare.DeletePersonalShareTask;
import net.quatenex.szxy.android.asynctask.extend.GetPraiseTimesTask;
import net.quatenex.szxy.android.asynctask.extend.HongbaoActionTask;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dialog.CommentDialog;
import net.quatenex.szxy.android.entity.ExtendEntry;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.interfaces.Callback2;
import net.quatenex.szxy.android.callback.ActionCallback;
import net.quatenex.szxy.android.model.group.ClassShareModel;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.DownLoadFiles;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.ChooseDialog;
import net.quatenex.szxy.android.view.CommonTwoBtnDialog;
import net.quatenex.szxy.android.view.MyGridView;
import net.quatenex.szxy.android.view.MyListView;
import net.quatenex.szxy.android.view.imageview.AdaptImageView;

/**
 * 详情
 *
 */
public class ClassMsgDetailActivity extends TitleBaseActivity {
       
    @InjectView(R.id.conterContentText)
    private TextView conterContentText;// 内容
    @InjectView(R.id.deleteText)
    private TextView deleteText;// 删除
    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;// 时间
    @InjectView(R.id.playImg)
    private ImageView playImg;//播放按钮
    // 上面的布局
    @InjectView(R.id.beforeImageView)
    private ImageView beforeImageView;// 头像
    @InjectView(R.id.beforeNameText)
    private TextView beforeNameText;// 名字
    @InjectView(R.id.beforeTimeText)
    private TextView beforeTimeText;// 发布时间
    @InjectView(R.id.praiseLayout)
    private LinearLayout praiseLayout;
    @InjectView(R.id.commentList)
    private MyListView commentList;// 评论列表
    
    @InjectView(R.id.btnComment)
    private ImageButton btnComment;
    @InjectView(R.id.btnPraise)
    private ImageButton btnPraise;
    /**
     * One player serves every clip shown here; playVoice resets it before giving it a new data
     * source, and its completion listener resets it again.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    @InjectView(R.id.r1)
    private RelativeLayout existVoiceLayout;// 语音布局
    /**
     * Set true when playback of a clip is started and cleared on completion or on a failed
     * download; playVoice reads it to decide whether a click stops the clip or starts it.
     */
    private boolean isPlaying;
    /**
     * Image whose animation belongs to the clip now playing, so a later stop can put its static
     * icon back; cleared when a local clip completes.
     */
    private ImageView lastPlayVoiceImage;
    @InjectView(R.id.singleImage)
    private AdaptImageView singleImageView;// 显示每行只显示一个图片
    // gridView显示分享照片
    @InjectView(R.id.imageGridView)
    private MyGridView imageGridView;
    @InjectView(R.id.praiseImageView)
    private ImageView praiseImageView;
    @InjectView(R.id.praiseTextView)
    private TextView praiseTextView;
    /**
     * Filled in initWidgets from the extra picked by fromWhere; the red-packet callback reads it
     * again long after initWidgets has returned.
     */
    private ShareContentDto share = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWidgets runs only after the class_msg_detail layout is set, because every view it
        // fills comes from that layout.
        setContentView(R.layout.class_msg_detail);
        initWidgets();
    }
    
    @Override
    protected TitleConfig initTitle() {
        // The title bar's back button goes through onBackPress, the same path as leaving the
        // screen any other way.
        return new TitleConfig("详情", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
    }
    
    /**
     * Requires the fromWhere extra to be from_new_nums or from_personal_share, because the two
     * callers store the share under different keys (clickShare and shareContentDto). The steps
     * below fill the header, text, images, voice, praises and comments in that order, then attach
     * the delete, praise and comment handlers.
     */
    private void initWidgets() {
        Intent intent = getIntent();
        if(intent.getStringExtra("fromWhere").equals("from_new_nums")){
            share = (ShareContentDto) intent.getSerializableExtra("clickShare");
        }else if(intent.getStringExtra("fromWhere").equals("from_personal_share")){
            share = (ShareContentDto) intent.getSerializableExtra("shareContentDto");
        }
        // A final copy so the anonymous listeners below can reach the share after this method
        // returns.
        final ShareContentDto finalshare = share;
        // Trimmed ids are compared on both sides. The result picks the avatar source and decides
        // whether the long-press menu offers delete.
        final boolean isSelf = getLoginedUser().getUserId().trim().equals(share.getUserId().trim());
        // 显示头像
        beforeImageView.setTag(1000);
        
        // 设置默认头像
        Resources res = getResources();
        // The default avatar bitmap is passed to displayRound both as the placeholder and as the
        // failure image.
        Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon_touxiang_default);
        // For the user's own share the current head icon of the logged-in user is shown, not the
        // URL stored in the share.
        if (isSelf) {
            AnBitmapUtilsFace.displayRound(beforeImageView, getLoginedUser().getHeadIcon(), bmp,
                    bmp, true);
        } else {
            String headIcon = share.getHeadIconUrl();
            if (Validators.isEmpty(headIcon)) {
                beforeImageView.setImageResource(R.drawable.icon_touxiang_default);
            } else {
                String headIconBig;
                // Only a URL ending in _60.jpg is rewritten, e.g. x/u_60.jpg becomes x/u_160.jpg;
                // any other URL is used unchanged.
                if (headIcon.endsWith("_60.jpg")) {
                    headIconBig = headIcon.replace("_60.jpg", "_160.jpg");
                } else {
                    headIconBig = headIcon;
                }
                AnBitmapUtilsFace.displayRound(beforeImageView, headIconBig, bmp, bmp, true);
            }
        }
        beforeNameText.setText(share.getRealName());
        // creationTime is epoch milliseconds, wrapped in a Date for the relative formatter.
        beforeTimeText.setText(DateUtils2.formatRelative(new Date(share.getCreationTime())));
        // 显示文字内容
        if (!Validators.isEmpty(share.getWords())) {
            conterContentText.setVisibility(View.VISIBLE);
            conterContentText.setText(share.getWords());
            // 添加长按复制分享类容
            conterContentText.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View arg0) {
                    // Returning true consumes the long press, so no ordinary click is also
                    // delivered.
                    copyOrDelete(finalshare, isSelf);
                    return true;
                }
            });
        } else {
            conterContentText.setVisibility(View.GONE);
        }
        
        // 显示照片
        if (!Validators.isEmpty(share.getPics())) {
            imageGridView.setVisibility(View.VISIBLE);
            // pics is a comma-separated URL list: "a.jpg" gives one entry, shown alone in
            // singleImageView, while "a.jpg,b.jpg" gives two and uses the grid.
            final String[] imagePath = share.getPics().split(",");
            if (imagePath.length == 1) {
                singleImageView.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);
                AnBitmapUtilsFace.displayLimit100dp(singleImageView,
                        imagePath[0]);
                singleImageView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(ClassMsgDetailActivity.this, ImagePagerActivity.class);
                        // The pager gets a one-element array holding just this image's URL.
                        intent.putExtra("image_urls", new String[] { imagePath[0] });
                        intent.putExtra("image_index", 1);
                        startActivity(intent);
                    }
                });
            } else {
                singleImageView.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);
                // The false flag is passed to GridImageAdapter along with the whole URL array.
                GridImageAdapter gridAdapter = new GridImageAdapter(this, imagePath, false);
                imageGridView.setAdapter(gridAdapter);
                // 设置外框长度
                int singleImagePx = ((int) getResources().getDimension(R.dimen.classShareImages));
                // Four images use a 2x2 grid sized two cells plus 10 px, e.g. a 100 px cell gives
                // 210x210; any other count uses three columns sized three cells plus 15 px, e.g.
                // 315x315.
                if (imagePath.length == 4) {
                    imageGridView.setNumColumns(2);
                    // The cast holds only while the grid sits directly inside a LinearLayout in
                    // the layout file.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageGridView
                            .getLayoutParams();
                    lp.width = singleImagePx * 2 + 10;
                    lp.height = singleImagePx * 2 + 10;
                    imageGridView.setLayoutParams(lp);
                } else {
                    imageGridView.setNumColumns(3);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageGridView
                            .getLayoutParams();
                    lp.width = singleImagePx * 3 + 15;
                    lp.height = singleImagePx * 3 + 15;
                    imageGridView.setLayoutParams(lp);
                    
                }
            }
            
        } else {
            singleImageView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        }
        // 播放语音
        if (!Validators.isEmpty(share.getSounds()) && share.getTimeLength() != 0) {
            existVoiceLayout.setVisibility(View.VISIBLE);
            playImg.setBackgroundResource(R.drawable.chatfrom_voice_playing);
            existVoiceLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // A click during playback first stops and resets the player; playVoice then
                    // reads the isPlaying flag to decide whether this click ends playback or
                    // starts it.
                    if (ClassMsgDetailActivity.this.mediaPlayer.isPlaying()) {
                        ClassMsgDetailActivity.this.mediaPlayer.stop();
                        ClassMsgDetailActivity.this.mediaPlayer.reset();
                    }
                    playVoice(finalshare, playImg);
                }
            });
            // 显示语音时间
            voiceTimeText.setVisibility(View.VISIBLE);
            if (share.getTimeLength() != 0) {
                int voiveLengthInt = share.getTimeLength();
                // The length is shown with a trailing double-quote mark, e.g. 12 becomes 12
                // followed by ".
                voiceTimeText.setText(voiveLengthInt + "\"");
            }
        }
        
        // 显示点赞列表
        List<ClassSharePraise> praiseList = share.getPraiseList();
        // With praises present, the button state and the joined names are set here; with none, the
        // button shows unpraised and the praise row is hidden.
        if (!Validators.isEmpty(praiseList)) {
            praiseLayout.setVisibility(View.VISIBLE);
            List<String> userIdList = new ArrayList<String>();
            userIdList.clear();
            for (ClassSharePraise praise : praiseList) {
                userIdList.add(praise.getUserId().trim());
            }
            // The button starts selected when the logged-in user's id, as returned, matches one of
            // the trimmed praiser ids.
            if (userIdList.contains(getLoginedUser().getUserId())) {
                btnPraise.setBackgroundResource(R.drawable.btn_class_zan_sel);
            } else {
                btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
            }
            // Names are joined with a full-width comma and none after the last, e.g. A, B, C
            // become A，B，C.
            int praiseIndex = praiseList.size();
            StringBuffer textContent = new StringBuffer();
            for (int i = 0; i < praiseIndex; i++) {
                textContent.append(praiseList.get(i).getRealName());
                if ((praiseIndex - 1) != i) {
                    textContent.append("，");
                }
            }
            praiseTextView.setText(textContent);
        } else {
            btnPraise.setBackgroundResource(R.drawable.btn_class_zan_normal);
            praiseLayout.setVisibility(View.GONE);
        }
        // 显示评论列表
        final ShareCommentListAdapter commentAdapter = new ShareCommentListAdapter(this,
                share.getCommentList(), commentList, getCurrentUser(), true);
        if (!Validators.isEmpty(share.getCommentList())) {
            commentList.setVisibility(View.VISIBLE);
            commentList.setDividerHeight(0);
            commentList.setAdapter(commentAdapter);
            
        } else {
            commentList.setVisibility(View.GONE);
            commentList.setDividerHeight(0);
            commentList.setAdapter(commentAdapter);
        }
        // 该说说属于当前登录用户 可以删除
        if (getLoginedUser().getUserId().trim().equals(share.getUserId().trim())) {
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    CommonTwoBtnDialog common2Dialog = new CommonTwoBtnDialog(
                            ClassMsgDetailActivity.this, R.style.dialog, "确定删除此条分享？", "确定",
                            new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // The delete request carries the share id and the current
                                    // user.
                                    Params params = new Params(finalshare.getId(), getCurrentUser());
                                    DeletePersonalShareTask deletePersonalShare = new DeletePersonalShareTask(
                                            ClassMsgDetailActivity.this, false,
                                            ShareTypeEnum.SHARE);
                                    deletePersonalShare
                                            .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                                
                                                @Override
                                                public void successCallback(Result result) {
                                                    // Only after the server confirms is the local cached
                                                    // share removed, then the screen closes.
                                                    ClassShareModel
                                                            .instance(ClassMsgDetailActivity.this)
                                                            .deleteClassShareById(finalshare.getId());
                                                    Intent intent = new Intent();
                                                    intent.putExtra("isDelete", "true");
                                                    // A result code and the isDelete flag are set only
                                                    // for the personal-share caller; when opened from
                                                    // from_new_nums the screen just finishes.
                                                    if(getIntent().getStringExtra("fromWhere").equals("from_personal_share")){
                                                        setResult(Constants.MSGDETAITOPERSONALCODE, intent);
                                                    }
                                                    finish();
                                                }
                                            });
                                    deletePersonalShare.execute(params);
                                    
                                }
                            }, "取消", null);
                    common2Dialog.show();
                }
            });
        } else {
            deleteText.setVisibility(View.GONE);
        }
        // 添加点赞事件
        this.btnPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no network only a toast is shown: the icon is not toggled and no request is
                // sent.
                if (!ContextUtils.hasNetwork(ClassMsgDetailActivity.this)) {
                    ToastUtils.displayTextShort(ClassMsgDetailActivity.this, "请先连接Wifi或蜂窝网络");
                } else {
                    // The icon is flipped before the request by comparing drawable constant
                    // states: a background matching the normal icon becomes selected, anything
                    // else becomes normal. The same request is sent either way, and the reply
                    // decides what follows.
                    if (v.getBackground().getConstantState() == getResources().getDrawable(
                            R.drawable.btn_class_zan_normal).getConstantState()) {
                        v.setBackgroundResource(R.drawable.btn_class_zan_sel);
                    } else {
                        v.setBackgroundResource(R.drawable.btn_class_zan_normal);
                    }
                    // The task gets the share id at execute; the callback reads its string value
                    // as space-separated praiser names.
                    AddClassPraiseTask task = new AddClassPraiseTask(ClassMsgDetailActivity.this,
                            false);
                    task.setAsyncTaskSuccessCallback(new com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback<String>() {
                        
                        @Override
                        public void successCallback(
                                com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
                            
                            // A non-empty reply shows the praise row; an empty reply hides it in
                            // the branch further down.
                            if (result.getValue().length() != 0) {
                                praiseLayout.setVisibility(View.VISIBLE);
                            }
                            // A reply "A B" is shown as A，B; an empty reply splits into one empty
                            // entry, so the text becomes empty.
                            String praiseArray[] = result.getValue().split(" ");
                            int praiseIndex = praiseArray.length;
                            StringBuffer textContent = new StringBuffer();
                            for (int i = 0; i < praiseIndex; i++) {
                                textContent.append(praiseArray[i]);
                                if ((praiseIndex - 1) != i) {
                                    textContent.append("，");
                                }
                            }
                            praiseTextView.setText(textContent);
                            
                            // The current user counts as having praised when their name occurs
                            // anywhere in the reply string.
                            if (result.getValue().indexOf(getCurrentUser().getName()) != -1) {
                                praiseImageView.setImageResource(R.drawable.icon_class_zan);
                                // A praise record built from the share and the current user is
                                // appended to the share's list and saved through
                                // ClassShareModel.addPraise; isNew is set to 1 and the time is
                                // now.
                                List<ClassSharePraise> praiseList = finalshare.getPraiseList();
                                if (praiseList == null) {
                                    praiseList = new ArrayList<ClassSharePraise>();
                                }
                                ClassSharePraise csp = new ClassSharePraise();
                                csp.setUserId(getCurrentUser().getUserId());
                                csp.setRealName(getCurrentUser().getName());
                                csp.setClassId(finalshare.getClassId());
                                csp.setTopId(finalshare.getId());
                                csp.setTopUserId(finalshare.getUserId());
                                csp.setIsNew(1);
                                csp.setCreationTime(new Date().getTime());
                                csp.setLoginedUserId(getCurrentUser().getUserId());
                                praiseList.add(csp);
                                ClassShareModel.instance(ClassMsgDetailActivity.this).addPraise(
                                        getCurrentUser(), csp);
                            } else {
                                if (result.getValue().length() == 0) {
                                    praiseLayout.setVisibility(View.GONE);
                                }
                                // Otherwise the current user's entry is removed from the share's
                                // list and cancelled in the store by topId. Breaking right after
                                // remove stops the for-each before it reads the list that was just
                                // changed, which would throw ConcurrentModificationException.
                                List<ClassSharePraise> praiseList = finalshare.getPraiseList();
                                if (praiseList != null) {
                                    for (ClassSharePraise classSharePraise : praiseList) {
                                        if (getCurrentUser().getUserId().equals(
                                                classSharePraise.getUserId().trim())) {
                                            praiseList.remove(classSharePraise);
                                            // 删除数据库中取消赞的数据
                                            ClassShareModel.instance(ClassMsgDetailActivity.this)
                                                    .cancelPraise(getCurrentUser(),classSharePraise.getTopId());
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // 根据点赞次数判断发送红包消息
                            if (result.getValue().indexOf(getCurrentUser().getName()) != -1) {
                                GetPraiseTimesTask getPraiseTimesTask = new GetPraiseTimesTask(
                                        ClassMsgDetailActivity.this, false);
                                getPraiseTimesTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                    
                                    @Override
                                    public void successCallback(Result result) {
                                        // The reply carries the praise count in entry1 and the
                                        // author's user type in entry2.
                                        ExtendEntry extendEntry = (ExtendEntry) result.getObject();
                                        int praiseTimes = extendEntry.getEntry1();
                                        int topUserType = extendEntry.getEntry2();
                                        // Only when the count is 1 is a HongbaoActionTask sent,
                                        // for a LoginedUser made from the author's id and user
                                        // type.
                                        if (praiseTimes == 1) {// 点赞第一次
                                            LoginedUser loginedUser = new LoginedUser();
                                            loginedUser.setUserId(ClassMsgDetailActivity.this.share.getUserId());
                                            loginedUser.setUserType(UserType.fromValue(topUserType));
                                            HongbaoActionTask hongbaoActionTask = new HongbaoActionTask(ClassMsgDetailActivity.this, false);
                                            hongbaoActionTask.execute(new Params(loginedUser));
                                        }
                                    }
                                });
                                // The request reuses ClassSharePraise to carry the praiser's id,
                                // the author's id and the etoh URL, the last in the headIconUrl
                                // field.
                                ClassSharePraise sharePraise = new ClassSharePraise();
                                sharePraise.setUserId(getLoginedUser().getUserId());
                                sharePraise.setTopUserId(ClassMsgDetailActivity.this.share.getUserId());
                                sharePraise.setHeadIconUrl(getCurrentUser().getWebsiteConfig().getEtohUrl());
                                getPraiseTimesTask.execute(new Params(sharePraise));
                            }
                        }
                    });
                    // On failure the task's message is shown in a toast; the icon flipped above
                    // keeps its new state.
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {
                        @Override
                        public void failCallback(
                                com.selmelia.andframe.bigapple.asynctask.helper.Result<String> result) {
                            ToastUtils.displayTextShort(ClassMsgDetailActivity.this, "发送失败："
                                    + result.getMessage());
                            
                        }
                    });
                    task.execute(finalshare.getId());
                }
            }
        });
        
        // 评论事件
        final List<ClassComment> classCommentList = share.getCommentList();
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog gets the share id; its ActionCallback receives the new ClassComment
                // as params[0].
                CommentDialog commentDialog = new CommentDialog(ClassMsgDetailActivity.this,
                        R.style.dialog, finalshare.getId(), null, false,
                        new ActionCallback() {
                            @Override
                            public void onAction(Object... params) {
                                ClassComment classComment = (ClassComment) params[0];
                                // Inserting at index 0 puts the newest comment first, and the list
                                // is made visible in case it was hidden because it was empty.
                                classCommentList.add(0, classComment);
                                commentList.setVisibility(View.VISIBLE);
                                commentAdapter.notifyDataSetChanged(classCommentList);
                            }
                        });
                commentDialog.show();
            }
        });
    }
    
    /**
     * Menu positions follow eventsList: copy is always at 0 and delete at 1, and delete is added
     * only when isSelf, so case 1 can occur only for the user's own share.
     */
    private void copyOrDelete(final ShareContentDto share, boolean isSelf) {
        List<String> eventsList = new ArrayList<String>();
        eventsList.add("复制");
        if (isSelf) {
            eventsList.add("删除");
        }
        ChooseDialog.Builder builder = new ChooseDialog.Builder(this);
        builder.setItems(eventsList, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                case 0:// 复制
                    ClipboardManager cmb = (ClipboardManager) ClassMsgDetailActivity.this
                            .getSystemService(CLIPBOARD_SERVICE);
                    // Puts the share's text on the clipboard through the android.text
                    // ClipboardManager.
                    cmb.setText(share.getWords());
                    ToastUtils.displayTextShort(ClassMsgDetailActivity.this, "复制成功");
                    break;
                case 1:// 删除
                    // The same delete flow as the delete text above, but started without a
                    // confirmation dialog.
                    Params params = new Params(share.getId(), getCurrentUser());
                    DeletePersonalShareTask deletePersonalShare = new DeletePersonalShareTask(
                            ClassMsgDetailActivity.this, false, ShareTypeEnum.SHARE);
                    deletePersonalShare
                            .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                
                                @Override
                                public void successCallback(Result result) {
                                    ClassShareModel.instance(ClassMsgDetailActivity.this)
                                            .deleteClassShareById(share.getId());
                                    Intent intent = new Intent();
                                    intent.putExtra("isDelete", "true");
                                    if(getIntent().getStringExtra("fromWhere").equals("from_personal_share")){
                                        setResult(Constants.MSGDETAITOPERSONALCODE, intent);
                                    }
                                    finish();
                                }
                            });
                    deletePersonalShare.execute(params);
                    break;
                default:
                    break;
                }
                
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        // The width is set through the window attributes after show(), to the px value getRealPx
        // gives for 600.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(this, 600);
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * The file path comes from the share id, so a clip once downloaded is played from disk on
     * later clicks. The image gets the animated background first, and anim keeps the
     * AnimationDrawable that later callbacks start and stop.
     */
    private void playVoice(final ShareContentDto share, final ImageView image) {
        image.setBackgroundResource(R.anim.chatfrom_voice_playing);
        final AnimationDrawable anim = (AnimationDrawable) image.getBackground();
        final File file = new File(FileUtils.getVoiceFilePath(share.getId()));
        // If the player is still sounding it is stopped and reset, and the last animated image
        // goes back to the static icon.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (lastPlayVoiceImage != null) {
                anim.stop();
                lastPlayVoiceImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);
            }
        }
        // When a clip is marked as playing, this click ends it: the player is reset, the flag
        // cleared and the icon restored.
        if (isPlaying) {
            mediaPlayer.start();
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPlaying = false;
            if (lastPlayVoiceImage != null) {
                anim.stop();
                lastPlayVoiceImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);
            }
        } else {
            // With the clip on disk, the player is reset, fed the file descriptor, and prepared
            // asynchronously; playback starts in onPrepared.
            if (file.exists()) {
                try {
                    mediaPlayer.reset();
                    
                    FileInputStream fis = new FileInputStream(file);
                    mediaPlayer.setDataSource(fis.getFD());
                    // The stream is closed once setDataSource has taken its descriptor.
                    fis.close();
                    
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        
                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            ClassMsgDetailActivity.this.mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The animation, lastPlayVoiceImage and the flag are set right away, while
                // preparation is still under way.
                anim.start();
                lastPlayVoiceImage = image;
                isPlaying = true;
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Resetting on completion returns the player to its idle state, so the
                        // next setDataSource call succeeds.
                        mp.reset();
                        anim.stop();
                        isPlaying = false;
                        lastPlayVoiceImage = null;
                        image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                    }
                });
            } else {
                // Without a local file, the sound URL is downloaded into the same file, and
                // playback is set up only in the success callback.
                Params params = new Params();
                DownLoadFiles dowmloadFiles = new DownLoadFiles(this, share.getSounds(), file,
                        false);
                dowmloadFiles.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    
                    @Override
                    public void successCallback(Result result) {
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            mediaPlayer.setDataSource(fis.getFD());
                            mediaPlayer.prepareAsync();
                            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                
                                @Override
                                public void onPrepared(MediaPlayer arg0) {
                                    ClassMsgDetailActivity.this.mediaPlayer.start();
                                }
                            });
                            // The animated background is applied again; anim is still the drawable
                            // taken at the start of the method.
                            image.setBackgroundResource(R.anim.chatfrom_voice_playing);
                            anim.start();
                            lastPlayVoiceImage = image;
                            isPlaying = true;
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.reset();
                                    isPlaying = false;
                                    anim.stop();
                                    image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                                }
                            });
                        } catch (Exception e) {
                            // If setting up playback throws, the flag is cleared and the error
                            // logged.
                            isPlaying = false;
                            LogUtils.error("", e);
                        }
                    }
                });
                dowmloadFiles.setAsyncTaskFailCallback(new net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback() {
                    
                    @Override
                    public void failCallback(Result result) {
                        // A failed download clears the flag, restores the static icon and asks the
                        // user to try again later.
                        isPlaying = false;
                        image.setBackgroundResource(R.drawable.chatfrom_voice_playing);
                        ToastUtils.displayTextShort(ClassMsgDetailActivity.this, "没有找到语音文件，请稍后再试！");
                    }
                });
                dowmloadFiles.execute(params);
            }
        }
    }
}
