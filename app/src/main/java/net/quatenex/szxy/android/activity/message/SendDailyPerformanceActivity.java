/*
 * Lets the current user choose recipients and a content template in two child screens, then send
 * the text through SendDailyPerformanceTask; non-teachers get a different title, and parents have
 * the signature row hidden. Recipients are kept as a per-group user map, a per-group select-all
 * map, and a flat de-duplicated list rebuilt from the group map whenever the picker returns. The
 * send packs every argument into a single LoginedUser. After success, the form state is cached
 * under a shared per-account key that initViews reads back, and also under a teacher or parent
 * key.
 */
package net.quatenex.szxy.android.activity.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.quatenex.szxy.android.view.SlipButton;
import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.b.message.SendDailyPerformanceTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.message.MessageAudience;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.ShareHelper;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ToastHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 发日常表现
 */
public class SendDailyPerformanceActivity extends TitleBaseActivity {

	// 收件人选择按钮
	@InjectView(R.id.receiverSelect)
	private ImageButton receiverSelectBtn;
	// 收件人
	@InjectView(R.id.receiverInput)
	private TextView receiverText;

	// 签名模块
	@InjectView(R.id.signView)
	private RelativeLayout signView;
	// 签名
	@InjectView(R.id.signInput)
	private EditText signInput;
	// 保存模板
	@InjectView(R.id.saveTemplateBtn)
	private SlipButton saveTemplateBtn;
	// 内容
	@InjectView(R.id.contentInput)
	private EditText contentInput;
	// 内容模板选择按钮
	@InjectView(R.id.homeworkTemplateSelect)
	private ImageButton templateSelectBtn;

	/**
	 * Status banner that the task callbacks show and then hide again after 3000 ms.
	 */
	@InjectView(R.id.msgFlagLayout)
	private RelativeLayout msgFlagLayout;

	@InjectView(R.id.flag)
	private ImageView flagIcon;

	@InjectView(R.id.text)
	private TextView statusText;

	// 已选中的收件人
	private List<EtohUser> selectedReceivers = new ArrayList<EtohUser>();
	// 每个群组是否全选：groupId -> isAllSelected
	@SuppressLint("UseSparseArrays")
	private final Map<String, Boolean> isAllSelectedMap = new HashMap<String, Boolean>();
	// 每个群组的已选中的收件人列表：groupId -> List<EtohUser>
	private final Map<String, List<EtohUser>> selectedReceiverMap = new HashMap<String, List<EtohUser>>();

	/**
	 * Built on the main thread with the activity, so the hide runnables it posts run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must run before initViews, which configures the views of this layout.
		setContentView(R.layout.send_daily_performance);
		initViews();
	}

	@Override
	protected TitleConfig initTitle() {
		// Every user for whom isTeacher is false gets the 联系教师 title, whatever their other role.
		String title = "发日常表现";
		if (!getCurrentUser().isTeacher()) {
			title = "联系教师";
		}
		OnClickListener backOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		};

		OnClickListener sendOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				ShareHelper.setKeyboardVisible(SendDailyPerformanceActivity.this, contentInput, false);

				// Validation checks the recipient label, which is set to an empty string whenever
				// no users are selected.
				String receiver = receiverText.getText().toString();
				String sign = signInput.getText().toString();
				String content = contentInput.getText().toString();

				// 校验
				if (!validateInput(receiver, content)) {
					return;
				}

				// 拼接收件人ID
				String receiverIds = "";
				// Ids are joined with a trailing semicolon, so 12 and 34 become "12;34;".
				for (EtohUser user : selectedReceivers) {
					receiverIds += user.getUserId() + ";";
				}

				SendDailyPerformanceTask task = new SendDailyPerformanceTask(SendDailyPerformanceActivity.this, true);
				task.setSuccessCallback(new SuccessCallback() {

					@Override
					public void onSuccess(Result result) {
						msgFlagLayout.setVisibility(View.VISIBLE);
						flagIcon.setBackgroundResource(R.drawable.icon_success);
						statusText.setText("发送成功");
						handler.postDelayed(new Runnable() {

							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);
						// Removes only this account's cached template entry, because the key ends
						// with the account id.
						if (saveTemplateBtn.isChecked()) {
							MemoryCacheUtils.removeFromObjectCache("message.template" + getCurrentUser().getAccountId());
						}
						// MessageAudience fields are reused: keyword holds the signature,
						// selectAll the save-template switch and nextKey the content. initViews
						// reads the same fields back, so the mapping must match in both places.
						MessageAudience audience = new MessageAudience();
						audience.setCheckedMap(isAllSelectedMap);
						audience.setGroupUsers(selectedReceiverMap);
						audience.setUsers(selectedReceivers);
						audience.setKeyword(sign);
						audience.setSelectAll(saveTemplateBtn.isChecked());
						audience.setNextKey(content);
						// This shared key is the only one initViews reads back when the screen
						// opens.
						MemoryCacheUtils.put2("dailyPerformance" + getCurrentUser().getAccountId(), audience);

						// The form is also stored under a role key; a user who is neither teacher
						// nor parent gets only the shared entry.
						if (getCurrentUser().isTeacher()) {
							// 老师版
							MemoryCacheUtils.put2("teacher.dailyperformance" + getCurrentUser().getAccountId(),
									audience);
						} else if(getCurrentUser().isParent()) {
							MemoryCacheUtils.put2("parent.dailyperformance" + getCurrentUser().getAccountId(),
									audience);
						}
					}
				});
				task.setFailureCallback(new ErrorCallback() {

					@Override
					public void onError(Result result) {
						// On failure the banner shows the Result's message with the failure icon
						// and hides after 3000 ms.
						msgFlagLayout.setVisibility(View.VISIBLE);
						flagIcon.setBackgroundResource(R.drawable.icon_failure);
						statusText.setText(result.getMessage());
						handler.postDelayed(new Runnable() {

							public void run() {
								msgFlagLayout.setVisibility(View.INVISIBLE);
							}
						}, 3000);
					}
				});
				// 组装发送参数
				LoginedUser sender = new LoginedUser();
				// One LoginedUser carries the whole request with its fields reused: className
				// holds the joined ids, name the signature, extend the content, and relation the
				// switch as the string "true" or "false".
				sender.setAccountId(getCurrentUser().getAccountId());
				sender.setWebsiteConfig(getCurrentUser().getWebsiteConfig());
				sender.setClassName(receiverIds);
				sender.setName(sign);
				sender.setExtend(content);
				sender.setRelation(saveTemplateBtn.isChecked() ? "true" : "false");
				sender.setImei(getCurrentUser().getImei());
				sender.setAppVersion(AppVersionInfo.getInstance(SendDailyPerformanceActivity.this).getVersionName());
				// The task receives this single packed argument rather than separate values.
				task.execute(new KeyValuePair(sender));
			}
		};

		return new TitleConfig(title, backOnClickListener, "发送", sendOnClickListener);
	}

	private void initViews() {
		// 内容输入框获得焦点
		contentInput.requestFocus();
		// Moves the caret to the end of the text the layout starts with.
		contentInput.setSelection(contentInput.getText().toString().length());

		// 如果有选择的收件人，设置显示
		Object obj2 = MemoryCacheUtils.get2("dailyPerformance" + getCurrentUser().getAccountId());
		// A cached form exists only after an earlier successful send by this account. The
		// collections are cleared before they are refilled from it.
		if (obj2 != null) {
			MessageAudience audience = (MessageAudience) obj2;
			isAllSelectedMap.clear();
			selectedReceiverMap.clear();
			selectedReceivers.clear();
			selectedReceiverMap.putAll(audience.getGroupUsers());
			isAllSelectedMap.putAll(audience.getCheckedMap());
			selectedReceivers.addAll(audience.getUsers());

			// Label rule: an empty list gives an empty string, one user gives that name, and
			// several give the first name plus 等. For example, Li and Wang are shown as "Li等".
			String text = "";
			if (selectedReceivers.size() == 1) {
				text = selectedReceivers.get(0).getName();
			} else if (selectedReceivers.size() > 1) {
				text = selectedReceivers.get(0).getName() + "等";
			}
			receiverText.setText(text);
			signInput.setText(audience.getKeyword());
			saveTemplateBtn.setChecked(audience.isSelectAll());
			contentInput.setText(audience.getNextKey());
		} else {
			// 默认值为false
			saveTemplateBtn.setChecked(false);
		}

		// 选择收件人点击事件
		receiverSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Each map is added as a Bundle only when it is not empty; each group's user list
				// is stored as a Serializable under its group id.
				if (selectedReceiverMap.size() != 0) {
					Bundle bundle = new Bundle();
					// groupId -> List<EtohUser>
					for (String groupId : selectedReceiverMap.keySet()) {
						bundle.putSerializable(groupId, (Serializable) selectedReceiverMap.get(groupId));
					}
					intent.putExtra("groupId2SelectedReceiverListMap", bundle);
				}
				if (isAllSelectedMap.size() != 0) {
					Bundle bundle = new Bundle();
					// groupId -> isAllSelected
					for (String groupId : isAllSelectedMap.keySet()) {
						bundle.putBoolean(groupId, isAllSelectedMap.get(groupId));
					}
					intent.putExtra("groupId2IsAllSelectedMap", bundle);
				}
				intent.setClass(SendDailyPerformanceActivity.this, SelectReceiverActivity.class);
				// Request code 1 sends SelectReceiverActivity's answer to the recipient case of
				// onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		// Parents do not see the signature row, but the field is still filled below and its text
		// is still sent as the signature.
		if (getCurrentUser().isParent()) {
			signView.setVisibility(View.GONE);
		}
		// This runs after the restore for every role, so the cached signature is replaced by the
		// user's name each time the screen opens.
		signInput.setText(getCurrentUser().getName());

		// 内容模板选择点击事件
		templateSelectBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// Type 2 is passed unchanged to the template picker, and request code 2 sends its
				// answer to the template case.
				intent.putExtra("type", 2);
				intent.setClass(SendDailyPerformanceActivity.this, SelectTemplateActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen leaves selection state and the form unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// 选择收件人
		case 1:
			// The flat list is rebuilt from scratch, while the group map is merged: returned
			// groups overwrite their entries and the others keep their earlier users.
			if (data != null) {
				// 选中的收件人列表
				selectedReceivers = new ArrayList<EtohUser>();
				Bundle bundle = data.getBundleExtra("groupId2SelectedReceiverListMap");
				if (bundle != null) {
					for (String groupId : bundle.keySet()) {
						// This local variable shadows the field, which is why the loop below
						// writes this.selectedReceivers.
						List<EtohUser> selectedReceivers = (List<EtohUser>) bundle.getSerializable(groupId);
						selectedReceiverMap.put(groupId, selectedReceivers);
					}
					// 生成最终的收件人列表
					for (String groupId : selectedReceiverMap.keySet()) {
						List<EtohUser> selectedReceivers = selectedReceiverMap.get(groupId);
						for (EtohUser user : selectedReceivers) {
							// contains relies on EtohUser equality, so a user chosen in two groups
							// is listed once, in HashMap iteration order.
							if (!this.selectedReceivers.contains(user)) {
								this.selectedReceivers.add(user);
							}
						}
					}
				}
				// Select-all flags are merged per group in the same way as the user map.
				bundle = data.getBundleExtra("groupId2IsAllSelectedMap");
				if (bundle != null) {
					for (String groupId : bundle.keySet()) {
						isAllSelectedMap.put(groupId, bundle.getBoolean(groupId));
					}
				}

				// If no group bundle came back, the list is empty, the label is blank, and
				// validation stops the send.
				String text = "";
				if (selectedReceivers.size() == 1) {
					text = selectedReceivers.get(0).getName();
				} else if (selectedReceivers.size() > 1) {
					text = selectedReceivers.get(0).getName() + "等";
				}
				receiverText.setText(text);
			}
			break;
		// 选择内容模板
		case 2:
			if (data != null) {
				// Replaces the content with the chosen template; a missing extra gives null, which
				// shows as an empty field.
				String template = data.getStringExtra("template");
				contentInput.setText(template);
				contentInput.requestFocus();
				contentInput.setSelection(contentInput.getText().toString().length());
			}
			break;
		default:
			break;
		}
	}

	private boolean validateInput(String receiver, String content) {
		// isEmpty is true only for null or zero length, so whitespace-only input passes; the
		// receiver is checked first, so at most one toast appears.
		if (StringUtils.isEmpty(receiver)) {
			ToastHelper.showShortToast(this, "请选择收件人");
			return false;
		}
		if (StringUtils.isEmpty(content)) {
			ToastHelper.showShortToast(this, "请输入内容");
			return false;
		}
		return true;
	}
}
