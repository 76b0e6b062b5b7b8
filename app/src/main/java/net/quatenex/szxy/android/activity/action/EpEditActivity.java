/*
 * Edits a single text, either an entry name or a description, received in the "upload_word" extra
 * and returned in that same extra with RESULT_OK. The limits arrive as extras counted in
 * characters and are doubled before being compared with StringHelper.getRealLength. A name
 * defaults to at most 10 and a description to at most 150, with a minimum of 1 in both cases.
 */
package net.quatenex.szxy.android.activity.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.util.StringHelper;
import net.quatenex.szxy.android.util.ToastHelper;

import org.apache.commons.lang.StringUtils;

/**
 * EP行动上传作品编辑页面
 *
 */
public class EpEditActivity extends TitleBaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnButton3;// 返回按钮
	@InjectView(R.id.title)
	private TextView titleView3;// 标题文本框
	@InjectView(R.id.rightBtn)
	private Button rightButton3;// 右侧按钮

	@InjectView(R.id.workWord)
	private EditText workEdit;// 编辑框
	@InjectView(R.id.confirmBtn)
	private Button confirmButton;// 提交按钮

	private int maxLength;// 最大长度

	private String initialWord;// 初始化文字

	private int minLength;// 最小长度
	private boolean isName;// true为作品名称，false为作品简介

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_works_word);

		initialWord = getIntent().getStringExtra("upload_word");
		isName = getIntent().getBooleanExtra("is_name", false);
		maxLength = getIntent().getIntExtra("max_length", isName ? 10 : 150);
		minLength = getIntent().getIntExtra("min_length", 1);
		initViews();
	}

	private void initViews() {
		rightButton3.setVisibility(View.GONE);
		if (isName) {
			titleView3.setText("作品名称");
			workEdit.setHint("请输入作品名称，作品名称长度需要10-20字节（一个汉字等于2字节）");
		} else {
			titleView3.setText("作品简介");
			workEdit.setHint("请输入作品简介...");
		}
		returnButton3.setVisibility(View.VISIBLE);
		returnButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				finishWithAnim();
			}
		});

		workEdit.setText(initialWord);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (!StringUtils.isEmpty(workEdit.getText().toString())) {
					// With max_length 10 and min_length 1, text measuring 2 to 20 is accepted,
					// while 21 shows the limit message.
					if (StringHelper.getRealLength(workEdit.getText().toString()) <= maxLength * 2) {
						if (StringHelper.getRealLength(workEdit.getText().toString()) >= minLength * 2) {
							// The result is put back on the intent that started this screen, so
							// the caller reads "upload_word" from the data passed to its
							// onActivityResult.
							getIntent().putExtra("upload_word", workEdit.getText().toString());
							setResult(Activity.RESULT_OK, getIntent());
							finish();
						} else {
							// Text below the minimum gets a message only for names; a short
							// description leaves the screen open with no toast.
							if (isName) {
								ToastHelper.showShortToast(EpEditActivity.this,
										"作品名称不能少于" + minLength + "个字，但不能超过" + maxLength + "个字");
							}
						}
					} else {
						if (isName) {
							ToastHelper.showShortToast(EpEditActivity.this,
									"作品名称不能少于" + minLength + "个字，但不能超过" + maxLength + "个字");
						} else {
							ToastHelper.showShortToast(EpEditActivity.this, "字数不能超过" + maxLength + "个，请修改");
						}
					}
				} else {
					ToastHelper.showShortToast(EpEditActivity.this, "亲，写点啥吧~");
				}
			}
		});
	}
}
