/*
 * Shows one message passed in through the launching intent and lets the user play its voice clip,
 * open its picture, copy its text, reply to it or delete it. The activity is built once in
 * onCreate: the inbox flag and message type are read from the intent first, then initViews fills
 * every view from the serialized MessageDto. Replies go to background tasks whose callbacks show a
 * status banner that a shared handler hides again three seconds later. A screen-off receiver and
 * the voice player are created at startup and released together in onDestroy.
 */
package net.quatenex.szxy.android.activity.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.b.message.ReplyColleagueMessageTask;
import net.quatenex.szxy.android.b.message.ReplyDailyPerformanceTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.ListDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.enums.HomeworkTypeEnum;
import net.quatenex.szxy.android.enums.MessageType;
import net.quatenex.szxy.android.util.DisplayUtils;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ReceiverUtils;
import net.quatenex.szxy.android.util.VoicePlayer;

import org.apache.commons.lang.StringUtils;

/**
 * 信件的详细信息页面
 */
public class MsgDetailActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button backButton;// 返回按钮
    @InjectView(R.id.title)
    private TextView titleText;// 标题
    @InjectView(R.id.msgDetailTitle)
    private TextView detailTitleText;// 详细页标题
    @InjectView(R.id.rightBtn)
    private Button rightButton;// 右边按钮
    @InjectView(R.id.content)
    private TextView contentText;// 内容
    @InjectView(R.id.voiceLayout)
    private RelativeLayout voiceLayout;// 语音的容器
    @InjectView(R.id.voiceTimeText)
    private TextView voiceTimeText;// 语音时间
    @InjectView(R.id.playImg)
    private ImageView playImage;// 播放语音图片
    @InjectView(R.id.msgPic)
    private ImageView msgPicImage;
    /**
     * The five metadata lines t1..t5, looked up by hand instead of injected; which fields they
     * show depends on the inbox flag.
     */
    private TextView[] infoTexts;// 信息文本
    @InjectView(R.id.replyLayout)
    private RelativeLayout replyLayout;// 回复框内容布局
    @InjectView(R.id.replyEditText)
    private EditText replyEditText;// 回复文本内容
    @InjectView(R.id.sendBtn)
    private Button sendButton;// 回复按钮
    @InjectView(R.id.msgFlagLayout)
    private RelativeLayout flagLayout;
    @InjectView(R.id.flag)
    private ImageView flagImage;
    /**
     * The banner icon's original background, saved before any failure can swap in the failure
     * icon, so a later success can put it back.
     */
    private Drawable flagDefaultBackground;
    @InjectView(R.id.text)
    private TextView flagText;
    /**
     * 1 means a received message (sender details and reply box), 0 a sent one (receiver details);
     * any other value leaves the metadata lines untouched.
     */
    private int inboxFlag; // 收件和发件的标识
    /**
     * Decides whether the reply box appears and which reply task the send button starts.
     */
    private int messageType; // 消息类型
    private VoicePlayer audioPlayer;
    private BroadcastReceiver screenReceiver;
    /**
     * Created on the UI thread, so the delayed banner-hiding runnables run there as well.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_detail);
        audioPlayer = new VoicePlayer();
        // A missing extra defaults to 1, so the page opens in received-message mode unless told
        // otherwise.
        inboxFlag = getIntent().getIntExtra("msgs.type", 1);
        // A missing extra defaults to the teacher-message type, which is one of the types that
        // allow replies.
        messageType = getIntent().getIntExtra("etoh.msg.type", MessageType.TEACHERMESSAGE.getValue());
        initViews();
    }

    private void initViews() {
        // Stops playback and resets the play icon when the screen turns off, so audio does not
        // keep running with the display dark.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    audioPlayer.stopVoice(playImage);
                }
            }
        };
        // Must stay paired with the unregister call in onDestroy, or the receiver outlives the
        // activity.
        ReceiverUtils.registerReceiver(this, screenReceiver, Intent.ACTION_SCREEN_OFF);
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setBackgroundResource(R.drawable.btn_icon_delete);
        titleText.setText("详细信息");
        // Read once here, before any callback changes the icon background.
        flagDefaultBackground = flagImage.getBackground();
        infoTexts = new TextView[5];
        infoTexts[0] = (TextView) findViewById(R.id.t1);
        infoTexts[1] = (TextView) findViewById(R.id.t2);
        infoTexts[2] = (TextView) findViewById(R.id.t3);
        infoTexts[3] = (TextView) findViewById(R.id.t4);
        infoTexts[4] = (TextView) findViewById(R.id.t5);

        // The whole message arrives as a serializable extra under "data"; the code does not check
        // it for null before using it.
        final MessageDto message = (MessageDto) getIntent().getSerializableExtra("data");
        // An empty or null title is shown as "无主题".
        detailTitleText.setText(org.apache.commons.lang.StringUtils.isEmpty(message.getTitle()) ? "无主题" : message.getTitle());
        contentText.setText(message.getRealContent());
        // The voice clip and the picture are wired up only for messages of the MULTI homework
        // type; other types show just the text and metadata.
        if (message.getHomeWorkType() == HomeworkTypeEnum.MULTI.getValue()) {
            if (!Validators.isEmpty(message.getVoiceUrl())) { // 显示语音
                voiceLayout.setVisibility(View.VISIBLE);
                // The length gets two apostrophes appended, so a length of 15 displays as 15''.
                voiceTimeText.setText(message.getVoiceLength() + "''");// 设置语音长度
                playImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);

                // 开始播放
                voiceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The message id, the voice URL and both views are passed on, so the
                        // player can fetch the clip and update the play icon and container while
                        // it plays.
                        audioPlayer.playVoiceWithDownload(
                                MsgDetailActivity.this,
                                message.getMessageId(),
                                message.getVoiceUrl(),
                                playImage,
                                voiceLayout);
                    }
                });
            }
            if (!Validators.isEmpty(message.getPicsUrl())) {
                // The thumbnail URL is the message's image prefix joined to its picture path.
                ImageLoader2.display2(msgPicImage, message.getImageUrlPre() + message.getPicsUrl());
                msgPicImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // 查看大图
                        Intent intent = new Intent();
                        intent.setClass(MsgDetailActivity.this, ViewImageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // The full-size image is found by replacing ".jpg" with "_big.jpg" in the
                        // picture path, so "p1.jpg" becomes "p1_big.jpg". A path without ".jpg" is
                        // used unchanged, and every occurrence is replaced, not only the
                        // extension.
                        intent.putExtra("image_urls", new String[] {message.getImageUrlPre() + message.getPicsUrl().replace(".jpg", "_big.jpg")});
                        intent.putExtra("image_index", 1);
                        intent.putExtra("param.loadtype", 1);
                        startActivity(intent);
                    }
                });
            }
        }
        contentText.setText(message.getRealContent());
        // A long press offers a one-item menu whose only entry copies the current text of the
        // content view to the clipboard.
        contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<String> list = new ArrayList<String>();
                list.add("复制信息");
                // Item index 0 is the copy entry, matching the single string added to the list.
                ListDialog.Builder builder = new ListDialog.Builder(MsgDetailActivity.this);
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(contentText.getText().toString());
                            ToastUtils.displayTextShort(MsgDetailActivity.this, "复制成功");
                        }
                    }
                });
                Dialog alertDialog = builder.create();
                alertDialog.show();
                // The width is changed after show() so it overrides the size the dialog window was
                // given; 600 dp is converted to pixels for this screen.
                WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                params.width = DisplayUtils.dpToPx(MsgDetailActivity.this, 600);
                alertDialog.getWindow().setAttributes(params);

                return true;// 这里一定要处理掉该长期按事件，否则会接着调用短按事件！
            }
        });
        // In received mode the sender is shown in green through HTML, the type name comes from the
        // MessageType enum, and the SMS time line is hidden when no SMS was sent. The reply box is
        // shown only for the teacher, to-parent and to-teacher message types.
        if (inboxFlag == 1) {
            TextViewHtmlUtils.setTextByHtml(infoTexts[0], "发件人：<font color='#4bab12'>" + message.getSenderName() + "</font>");// 发件人
            infoTexts[1].setText("类型：" + MessageType.valueOf(message.getMsgType()).toString());// 类型
            infoTexts[2].setText("发送时间：" + message.getSendTime());// 时间
            boolean isSendSms = message.isNeedSms();
            infoTexts[3].setText("是否发送短信：" + (isSendSms ? "是" : "否"));// 短信标志
            if (isSendSms) {
                infoTexts[4].setText("短信发送时间：" + message.getSendSmsTime());// 短信时间
            } else {
                infoTexts[4].setVisibility(View.GONE);// 短信时间
            }

            // 增加回复内容
            if (messageType == MessageType.TEACHERMESSAGE.getValue()
                    || messageType == MessageType.TOPARENTMESSAGE.getValue()
                    || messageType == MessageType.TOTEACHERMESSAGE.getValue()) {
                replyLayout.setVisibility(View.VISIBLE);
                // Each press hides the keyboard, rejects empty input with a toast, then picks a
                // reply task by the numeric message type.
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // 隐藏输入法键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);

                        final String content = replyEditText.getText().toString();
                        // StringUtils.isEmpty is true only for null or "", so text made of spaces
                        // still counts as a reply.
                        if (StringUtils.isEmpty(content)) {
                            ToastUtils.displayTextShort(MsgDetailActivity.this, "请先输入回复的内容");
                            return;
                        }
                        // The switch uses raw numbers. Types that reach the reply box but match
                        // neither 11 nor 12/13 fall to the empty default, and pressing send then
                        // does nothing.
                        switch (messageType) {
                            case 11:
                                ReplyColleagueMessageTask colleagueTask = new ReplyColleagueMessageTask(MsgDetailActivity.this, false);
                                colleagueTask.setSuccessCallback(new SuccessCallback() {
                                    @Override
                                    public void onSuccess(final Result result) {
                                        flagLayout.setVisibility(View.VISIBLE);
                                        // Restores the saved default icon in case an earlier
                                        // failure left the failure icon in place.
                                        flagImage.setBackgroundDrawable(flagDefaultBackground);
                                        flagText.setText(result.getMessage());
                                        // The banner is made invisible 3000 ms after the result
                                        // arrives; the handler keeps a reference to this activity
                                        // until then.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flagLayout.setVisibility(View.INVISIBLE);
                                            }
                                        }, 3000);
                                    }
                                });
                                colleagueTask.setFailureCallback(new ErrorCallback() {
                                    @Override
                                    public void onError(final Result result) {
                                        flagLayout.setVisibility(View.VISIBLE);
                                        // On failure the server message is ignored and a fixed
                                        // "发送失败" text is shown with the failure icon.
                                        flagImage.setBackgroundResource(R.drawable.icon_failure);
                                        flagText.setText("发送失败");
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flagLayout.setVisibility(View.INVISIBLE);
                                            }
                                        }, 3000);
                                    }
                                });
                                // The task is given, in this order, the current user, the id of
                                // the message being answered, the reply text and the original
                                // title prefixed with "re:".
                                colleagueTask.execute(new KeyValuePair[] {new KeyValuePair(getCurrentUser()), new KeyValuePair(message.getMessageId()), new KeyValuePair(content), new KeyValuePair("re:" + message.getTitle())});
                                break;
                            case 12:
                            case 13:
                                // Types 12 and 13 share one task class; its callbacks show the
                                // same banner as the colleague reply.
                                ReplyDailyPerformanceTask dailyTask = new ReplyDailyPerformanceTask(MsgDetailActivity.this, true);
                                dailyTask.setSuccessCallback(new SuccessCallback() {

                                    @Override
                                    public void onSuccess(final Result result) {
                                        flagLayout.setVisibility(View.VISIBLE);
                                        flagImage.setBackgroundDrawable(flagDefaultBackground);
                                        flagText.setText(result.getMessage());
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flagLayout.setVisibility(View.INVISIBLE);
                                            }
                                        }, 3000);
                                    }
                                });
                                dailyTask.setFailureCallback(new ErrorCallback() {

                                    @Override
                                    public void onError(final Result result) {
                                        flagLayout.setVisibility(View.VISIBLE);
                                        flagImage.setBackgroundResource(R.drawable.icon_failure);
                                        flagText.setText("发送失败");
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                flagLayout.setVisibility(View.INVISIBLE);
                                            }
                                        }, 3000);
                                    }
                                });
                                // Both branches pass the same four values in the same order as the
                                // colleague reply.
                                if (getCurrentUser().isTeacher()) {
                                    dailyTask.execute(new KeyValuePair[] {new KeyValuePair(getCurrentUser()), new KeyValuePair(message.getMessageId()), new KeyValuePair(content), new KeyValuePair("re:" + message.getTitle())});
                                } else {
                                    dailyTask.execute(new KeyValuePair[] {new KeyValuePair(getCurrentUser()), new KeyValuePair(message.getMessageId()), new KeyValuePair(content), new KeyValuePair("re:" + message.getTitle())});
                                }
                                break;
                            default:
                        }
                    }
                });
            }
        } else if (inboxFlag == 0) {
            // In sent mode the receiver is shown instead of the sender, the type comes from the
            // message's own type string, and no reply box is set up.
            TextViewHtmlUtils.setTextByHtml(infoTexts[0], "收件人：<font color='#4bab12'>" + message.getReceiverName() + "</font>");// 收件人
            infoTexts[1].setText("类型：" + message.getMsgTypeStr());// 类型
            infoTexts[2].setText("发送时间：" + message.getSendTime());// 时间
            boolean isSendSms = message.isNeedSms();
            infoTexts[3].setText("是否发送短信：" + (isSendSms ? "是" : "否"));// 短信标志
            if (isSendSms) {
                infoTexts[4].setText("短信发送时间：" + message.getSendSmsTime());// 短信时间
            } else {
                infoTexts[4].setVisibility(View.GONE);// 短信时间
            }
        }

        // 右按钮监听事件
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Deletion only happens after the user confirms; cancelling just closes the
                // dialog.
                new AlertDialog.Builder(MsgDetailActivity.this).setTitle("提示")
                        .setMessage("确定要删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                // Result code 1 is returned with the launching intent itself, so
                                // the caller gets back the extras it sent, including the message
                                // under "data".
                                setResult(1, getIntent());
                                finish();// 强制关闭当前的页面
                                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).create().show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The back button closes the page through the base class helper instead of calling
                // finish directly.
                finishWithAnim();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initViews; releasing the player frees its audio
        // resources.
        ReceiverUtils.unregisterReceiver(this, screenReceiver);
        audioPlayer.release();
    }
}
