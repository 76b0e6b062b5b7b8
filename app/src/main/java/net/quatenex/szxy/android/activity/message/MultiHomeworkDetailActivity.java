/*
 * Loads one homework item from the server by its message id and shows its title, sender, relative
 * send time, text, and optional voice clip and picture. onCreate reads the id from the intent, and
 * initViews registers a screen-off receiver that stops playback, then starts a detail task whose
 * success callback fills all the views. Nothing is shown beyond the fixed title until that task
 * succeeds; on failure only the server message appears as a toast. The receiver and the voice
 * player are released in onDestroy.
 */
package net.quatenex.szxy.android.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.b.message.HomeworkDetailTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MsgHomework;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.ImageLoader2;
import net.quatenex.szxy.android.util.ReceiverUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.VoicePlayer;

/**
 * 作业内容查看
 */
public class MultiHomeworkDetailActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button backButton;// 返回按钮
    @InjectView(R.id.title)
    private TextView titleText;// 标题
    @InjectView(R.id.msgDetailTitle)
    private TextView detailTitleText;// 详细页标题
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
    private TextView[] infoTexts;// 信息文本
    /**
     * Read from the "msg.id" extra; used both for the detail request and for voice playback.
     */
    private String msgId; // 消息ID
    private VoicePlayer audioPlayer;
    private BroadcastReceiver screenReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_multimsg);
        audioPlayer = new VoicePlayer();
        msgId = getIntent().getStringExtra("msg.id");
        initViews();
    }

    private void initViews() {
        // Stops playback and resets the play icon when the screen goes off; unregistered again in
        // onDestroy.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    audioPlayer.stopVoice(playImage);
                }
            }
        };
        ReceiverUtils.registerReceiver(this, screenReceiver, Intent.ACTION_SCREEN_OFF);

        titleText.setText("详细信息");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finishWithAnim();
            }
        });
        infoTexts = new TextView[3];
        infoTexts[0] = (TextView) findViewById(R.id.t1);
        infoTexts[1] = (TextView) findViewById(R.id.t2);
        infoTexts[2] = (TextView) findViewById(R.id.t3);

        // The metadata lines, body and media stay empty until this task's success callback runs.
        HomeworkDetailTask task = new HomeworkDetailTask(this, true);
        task.setSuccessCallback(new SuccessCallback() {

            @Override
            public void onSuccess(final Result result) {
                // The result object is cast straight to MsgHomework, so the task must put that
                // type into the result.
                final MsgHomework homework = (MsgHomework) result.getObject();
                detailTitleText.setText(homework.getTitle());
                infoTexts[0].setText("发件人：" + homework.getSender());// 发件人
                infoTexts[1].setText("类型：" + "家庭作业");// 类型
                // The send time is shown in relative form instead of as a raw timestamp.
                infoTexts[2].setText("发送时间：" + DateUtils2.formatRelative(homework.getSendTime()));// 时间

                contentText.setText(homework.getContent());

                // The voice row and the picture are each set up only when their URL is non-empty;
                // otherwise they keep their layout defaults.
                if (!Validators.isEmpty(homework.getVoiceUrl())) {
                    // 显示语音
                    voiceLayout.setVisibility(View.VISIBLE);
                    voiceTimeText.setText(homework.getVoiceLength() + "''");// 设置语音长度
                    playImage.setBackgroundResource(R.drawable.chatfrom_voice_playing);

                    // 开始播放
                    voiceLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            audioPlayer.playVoiceWithDownload(
                                    MultiHomeworkDetailActivity.this,
                                    msgId,
                                    homework.getVoiceUrl(),
                                    playImage,
                                    voiceLayout);
                        }
                    });
                }
                if (!Validators.isEmpty(homework.getPicUrl())) {
                    // Unlike the message page, the picture URL is used as given, with no prefix
                    // added.
                    ImageLoader2.display2(msgPicImage, homework.getPicUrl());
                    msgPicImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Intent intent = new Intent();
                            intent.setClass(MultiHomeworkDetailActivity.this, ViewImageActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // The full-size picture is found by replacing ".jpg" with "_big.jpg",
                            // so "hw.jpg" becomes "hw_big.jpg".
                            intent.putExtra("image_urls", new String[] {homework.getPicUrl().replace(".jpg", "_big.jpg")});
                            intent.putExtra("image_index", 1);
                            intent.putExtra("param.loadtype", 1);
                            startActivity(intent);
                        }
                    });
                }

            }
        });
        task.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(final Result result) {
                ToastHelper.showShortToast(MultiHomeworkDetailActivity.this, result.getMessage());

            }
        });
        // The task receives only the user pair, so the message id travels to it in the user's
        // extend field, set just before execute.
        LoginedUser user = getCurrentUser();
        user.setExtend(msgId);
        task.execute(new KeyValuePair[] {new KeyValuePair(user)});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(this, screenReceiver);
        audioPlayer.release();

    }

}
