/*
 * Shows three on/off switches for blocking messages and saves their states to the server and to a
 * local preference cache. On opening, each switch takes its cached state, and a server fetch fills
 * the switch and the cache when the cached value equals OnOffEnum.UNKOWN's value. Two of the
 * states are read and written together through one task pair, and the third through a separate
 * pair. Saving sends only the states that differ from the cache, and the cache is rewritten only
 * in the success callbacks.
 */
package net.quatenex.szxy.android.activity.sx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.asynctask.mms.GetCpMmsSettingsTask;
import net.quatenex.szxy.android.asynctask.mms.SaveCpMmsSettingsTask;
import net.quatenex.szxy.android.asynctask.sx.GetMsgSettingsTask;
import net.quatenex.szxy.android.asynctask.sx.SaveMsgSettingsTask;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.OnOffEnum;
import net.quatenex.szxy.android.interfaces.AsyncTaskFailCallback;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.view.SlipButton;

/**
 * @description： 短彩信屏蔽设置
 */
public class MsgSettingsActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.jxhdMsgSlipButton)
	private SlipButton jxhdMsgSlipButton;

	@InjectView(R.id.paqdMsgSlipButton)
	private SlipButton paqdMsgSlipButton;
	
	@InjectView(R.id.jfzxMsgSlipButton)
	private SlipButton jfzxMsgSlipButton;

	/**
	 * Holds the cached states under the three "msg.settings.*" keys; both loading and saving read
	 * it.
	 */
	private PreferenceModel preferenceModel;

	/**
	 * The old* fields hold the last cached or server-reported state per switch; saveSettings
	 * reloads them from preferences before comparing.
	 */
	private int oldEtohState;

	private int oldSafeSignState;
	
	private int oldEduInfoState;
	
	/**
	 * The new* fields hold the switch positions read at save time, each either OnOffEnum.ON's or
	 * OFF's value.
	 */
	private int newEtohState;

	private int newSafeSignState;
	
	private int newEduInfoState;
	
	/**
	 * @see com.selmelia.andframe.bigapple.ioc.app.AnActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_settings);

		// Must be assigned before initWidgets, which reads the cache immediately.
		this.preferenceModel = PreferenceModel.instance(this);

		initWidgets();
	}

	/**
	 * Shows the cached settings, or loads them from the server when not cached yet.
	 */
	private void initWidgets() {
		title.setText("短彩信屏蔽设置");

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("保存");

		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}

		});

		// A missing key yields the default 0.
		this.oldEtohState = (Integer) preferenceModel.getSystemProperties("msg.settings.etoh", 0, Types.INTEGER);
		this.oldSafeSignState = (Integer) preferenceModel.getSystemProperties("msg.settings.safe", 0, Types.INTEGER);

		// If either of the two states is unknown, both are fetched, since one GetMsgSettingsTask
		// result carries both values.
		if (oldEtohState == OnOffEnum.UNKOWN.getValue() || oldSafeSignState == OnOffEnum.UNKOWN.getValue()) {
			Params params = new Params(getLoginedUser());

			GetMsgSettingsTask getMsgSettingsTask = new GetMsgSettingsTask(this);
			getMsgSettingsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					// The task's result object is a map from state name to value, read with the
					// keys "oldEtohState" and "oldSafeSignState".
					Map<String, Integer> typeStateMap = (Map<String, Integer>) result.getObject();

					MsgSettingsActivity.this.oldEtohState = typeStateMap.get("oldEtohState");
					MsgSettingsActivity.this.oldSafeSignState = typeStateMap.get("oldSafeSignState");

					// A switch is checked only when the value maps to ON; any other value leaves
					// it unchecked.
					jxhdMsgSlipButton.setChecked((OnOffEnum.ON.equals(OnOffEnum.valueOf(oldEtohState))) ? true : false);
					paqdMsgSlipButton.setChecked((OnOffEnum.ON.equals(OnOffEnum.valueOf(oldSafeSignState))) ? true: false);

					// Caching the fetched values lets the next opening take the else branch with
					// no network call.
					preferenceModel.saveSystemProperties("msg.settings.etoh", oldEtohState, Types.INTEGER);
					preferenceModel.saveSystemProperties("msg.settings.safe", oldSafeSignState, Types.INTEGER);
				}
			});
			getMsgSettingsTask.execute(params);

		} else {
			jxhdMsgSlipButton.setChecked((OnOffEnum.ON.equals(OnOffEnum.valueOf(oldEtohState))) ? true : false);
			paqdMsgSlipButton.setChecked((OnOffEnum.ON.equals(OnOffEnum.valueOf(oldSafeSignState))) ? true : false);
		}
		
		
		// The third state has its own cache key and its own unknown check, so it is fetched
		// independently of the other two.
		this.oldEduInfoState = (Integer) preferenceModel.getSystemProperties("msg.settings.etoh.eduinfo", 0, Types.INTEGER);

		if (oldEduInfoState == OnOffEnum.UNKOWN.getValue()) {
			Params params = new Params(getLoginedUser());

			GetCpMmsSettingsTask getCpMmsSettingsTask = new GetCpMmsSettingsTask(this, false);
			getCpMmsSettingsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					// For this task the result object is a single Integer state.
					int cpRejectType = (Integer) result.getObject();
					MsgSettingsActivity.this.oldEduInfoState = cpRejectType;
					
					jfzxMsgSlipButton.setChecked((OnOffEnum.ON.equals(OnOffEnum.valueOf(oldEduInfoState))) ? true : false);
					
					preferenceModel.saveSystemProperties("msg.settings.etoh.eduinfo", oldEduInfoState, Types.INTEGER);
				}
			});
			getCpMmsSettingsTask.execute(params);
		} else {
			jfzxMsgSlipButton.setChecked((OnOffEnum.ON.equals(OnOffEnum.valueOf(oldEduInfoState))) ? true : false);
		}

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSettings();
			}

		});

	}

	/**
	 * Sends only the changed settings to the server and stores them locally once the server confirms.
	 */
	private void saveSettings() {
		// Comparing against the stored values, not the in-memory old* fields, measures changes
		// against the last state the cache recorded.
		this.oldEtohState = (Integer) preferenceModel.getSystemProperties("msg.settings.etoh", 0, Types.INTEGER);
		this.oldSafeSignState = (Integer) preferenceModel.getSystemProperties("msg.settings.safe", 0, Types.INTEGER);
		
		this.oldEduInfoState = (Integer) preferenceModel.getSystemProperties("msg.settings.etoh.eduinfo", 0, Types.INTEGER);

		this.newEtohState = jxhdMsgSlipButton.isChecked() ? OnOffEnum.ON.getValue() : OnOffEnum.OFF.getValue();
		this.newSafeSignState = paqdMsgSlipButton.isChecked() ? OnOffEnum.ON.getValue() : OnOffEnum.OFF.getValue();
		
		this.newEduInfoState = jfzxMsgSlipButton.isChecked() ? OnOffEnum.ON.getValue() : OnOffEnum.OFF.getValue();

		// A value of 0 here means "nothing to send" for that setting. Example: stored etoh differs
		// from its switch while safe matches, so saveEtohState takes the switch value,
		// saveSafeSignState stays 0, and only the first task runs.
		int saveEtohState = 0;
		int saveSafeSignState = 0;
		int saveEduInfoState = 0;
		if (oldEtohState != newEtohState) {
			saveEtohState = newEtohState;
		}

		if (oldSafeSignState != newSafeSignState) {
			saveSafeSignState = newSafeSignState;
		}
		
		if (oldEduInfoState != newEduInfoState) {
			saveEduInfoState = newEduInfoState;
		}
		
		// With no changes, success is reported at once and no request is made.
		if (saveEtohState == 0 && saveSafeSignState == 0 && saveEduInfoState == 0) {
			ToastUtils.displayTextShort(this, "保存设置成功");
		}

		if (saveEtohState != 0 || saveSafeSignState != 0) {
			Params params = new Params(getLoginedUser());
			
			// Final copies let the anonymous callback know which values were actually sent.
			final int savedEtohState = saveEtohState;
			final int savedSafeSignState = saveSafeSignState;
			// Both values go to the task, with 0 for whichever one is unchanged.
			SaveMsgSettingsTask saveMsgSettingsTask = new SaveMsgSettingsTask(this, saveEtohState, saveSafeSignState);
			saveMsgSettingsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					// Only the settings that were sent are written back, so an unchanged key keeps
					// its cached value.
					if (savedEtohState != 0) {
						preferenceModel.saveSystemProperties("msg.settings.etoh", savedEtohState, Types.INTEGER);
					}
					if (savedSafeSignState != 0) {
						preferenceModel.saveSystemProperties("msg.settings.safe", savedSafeSignState, Types.INTEGER);
					}
					ToastUtils.displayTextShort(MsgSettingsActivity.this, "设置保存成功");
				}
			});
			// On failure the cache is left as it was, so the next save sees the same difference
			// and sends it again.
			saveMsgSettingsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(MsgSettingsActivity.this, "设置保存失败，请重试");
				}
			});
			saveMsgSettingsTask.execute(params);
		}
		
		// The third setting is saved through its own task; when both tasks run, each shows its own
		// result toast.
		if (saveEduInfoState != 0) {
			Params params = new Params(getLoginedUser());
			
			final int savedEduInfoState = saveEduInfoState;
			SaveCpMmsSettingsTask saveCpMmsSettingsTask = new SaveCpMmsSettingsTask(this, saveEduInfoState);
			saveCpMmsSettingsTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Result result) {
					// The cache is updated only after the server call reports success.
					preferenceModel.saveSystemProperties("msg.settings.etoh.eduinfo", savedEduInfoState, Types.INTEGER);
					ToastUtils.displayTextShort(MsgSettingsActivity.this, "设置保存成功");
				}
			});
			saveCpMmsSettingsTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Result result) {
					ToastUtils.displayTextShort(MsgSettingsActivity.this, "设置保存失败，请重试");
				}
			});
			saveCpMmsSettingsTask.execute(params);
		}

	}
}
