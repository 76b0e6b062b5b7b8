/*
 * Shows one MMS message handed over in the launching Intent. Sender or receiver, send time and
 * title are filled in at once from that message. GetMmsDetailTask then loads the rest; on success
 * the body text and picture appear, and tapping the picture opens ViewImageActivity. The Intent
 * must carry a serializable "sxMmsMsg", and "sendOrReceive" picks which party the first header
 * shows, defaulting to SEND_BOX.
 */
package net.quatenex.szxy.android.activity.mms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.classShare.viewPage.ViewImageActivity;
import net.quatenex.szxy.android.asynctask.mms.GetMmsDetailTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

public class MmsDetailActivity extends BaseActivity {

	/**
	 * Values expected in the "sendOrReceive" extra; any other value leaves the first header row
	 * without text.
	 */
	public static int SEND_BOX = 1;
	public static int RECEIVE_BOX = 2;

	/**
	 * Header rows t1 to t5 looked up by id rather than injected; only rows 0 and 2 get text here
	 * and row 1 is hidden.
	 */
	private TextView[] heads;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.rightBtn)
	private Button deleteBtn;
	@InjectView(R.id.msgDetailTitle)
	private TextView msgDetailTitle;
	@InjectView(R.id.colorMsgPic)
	private ImageView colorMsgPic;
	@InjectView(R.id.content)
	private TextView content;

	private SxMmsMessage mmsMessage;
	private int sendOrReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mms_detail);

		// Required extra: initWidgets dereferences mmsMessage without a null check, so launching
		// without "sxMmsMsg" throws a NullPointerException.
		mmsMessage = (SxMmsMessage) getIntent().getSerializableExtra(
				"sxMmsMsg");
		sendOrReceive = getIntent().getIntExtra("sendOrReceive", SEND_BOX);

		initWidgets();
	}

	private void initWidgets() {

		returnBtn.setVisibility(View.VISIBLE);

		title.setText("详细信息");

		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPress();
			}
		});

		heads = new TextView[5];
		heads[0] = (TextView) findViewById(R.id.t1);
		heads[1] = (TextView) findViewById(R.id.t2);
		heads[2] = (TextView) findViewById(R.id.t3);
		heads[3] = (TextView) findViewById(R.id.t4);
		heads[4] = (TextView) findViewById(R.id.t5);

		heads[1].setVisibility(View.GONE);

		// Sent items show the receivers and received items show the sender, each wrapped in an
		// HTML font tag so the name is drawn in green.
		if (sendOrReceive == SEND_BOX) {
			TextViewHtmlUtils.setTextByHtml(
					heads[0],
					"收件人：<font color='#4bab12'>"
							+ mmsMessage.getReceivers() + "</font>");
		}
		if (sendOrReceive == RECEIVE_BOX) {
			TextViewHtmlUtils.setTextByHtml(
					heads[0],
					"发件人：<font color='#4bab12'>" + mmsMessage.getSender()
							+ "</font>");
		}
		heads[2].setText("发送时间：" + mmsMessage.getSendTime());
		msgDetailTitle.setText(mmsMessage.getContent());

		// The success callback ignores its result argument and reads the body and picture URL from
		// the same mmsMessage object handed to the task.
		GetMmsDetailTask getMmsDetailTask = new GetMmsDetailTask(this,
				mmsMessage);
		getMmsDetailTask
				.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

					public void successCallback(Result result) {
						content.setText(mmsMessage.getRealContent());
						AnBitmapUtilsFace.display(colorMsgPic,
								mmsMessage.getPictureUrl());

						// The click listener is attached only after a successful load, so tapping
						// the picture earlier does nothing.
						colorMsgPic.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.setClass(MmsDetailActivity.this, ViewImageActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
									intent.putExtra("image_urls",
									        new String[] {mmsMessage.getPictureUrl()});
									intent.putExtra("image_index", 1);
									intent.putExtra("param.loadtype", 1);
									startActivity(intent);
							}
						});

					}
				});
		// On failure only a short toast with the server's message is shown; the header fields
		// filled in earlier stay visible.
		getMmsDetailTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			public void failCallback(Result result) {
				ToastUtils.displayTextShort(MmsDetailActivity.this,
						result.getMessage());
			}
		});

		// The request parameters are built from the logged-in user, and execute starts the task
		// after both callbacks are registered.
		Params params = new Params(getLoginedUser());
		getMmsDetailTask.execute(params);

	}
}
