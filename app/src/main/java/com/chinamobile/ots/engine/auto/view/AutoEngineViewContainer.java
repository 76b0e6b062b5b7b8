/*
 * Hosts the execution fragment and listens to engine execution events to drive it. On create it
 * registers itself with the execution notifier, plus the database helper when recording is
 * configured, and reports its own lifecycle to the UI notifier; on destroy it undoes those
 * registrations. Events come in two modes: plain case runs, and task runs bracketed by onTaskStart
 * and onTaskFinish. isRuningTask picks which events update the screen and which end the run.
 * isEngineFinish blocks the back key while a run is active, and finishAction can close the
 * activity after a delay once the run ends.
 */
package com.chinamobile.ots.engine.auto.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineDBHelper;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineUIStateNotifier;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.util.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AutoEngineViewContainer extends  FragmentActivity implements AutoEngineExecutionObserver
{
	private TextView titleTxt;
	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	private AutoEngineExecutingFragment executingFragment = null;
	/**
	 * Starts true so back works before any run; onCaseStart or onTaskStart set it false, and only
	 * finishAction sets it true again.
	 */
	private boolean isEngineFinish = true;
	/**
	 * True from onTaskStart until onTaskFinish; while it is set, per-case headers and onCaseFinish
	 * are ignored so the task-level events rule.
	 */
	private boolean isRuningTask = false;
	private AutoEngineDBHelper dbHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.anto_engine_view_container_layout);
		init();
		AutoEngineExecutionStateNotifier.getInstance().register(this);
		AutoEngineUIStateNotifier.getInstance().notifyOnCreate(this);
		if (CaseExecutorConf.getInstance().isRecordToDB()) {
			// Registered under the same condition under which onDestroy unregisters it, so both
			// checks must see the same configuration.
			AutoEngineExecutionStateNotifier.getInstance().register(dbHelper);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AutoEngineUIStateNotifier.getInstance().notifyOnResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AutoEngineUIStateNotifier.getInstance().notifyOnPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AutoEngineUIStateNotifier.getInstance().notifyOnDestory();
		AutoEngineExecutionStateNotifier.getInstance().unregister(this);
		if (CaseExecutorConf.getInstance().isRecordToDB()) {
			AutoEngineExecutionStateNotifier.getInstance().unregister(dbHelper);
		}
	}

	@Override
	public void onBackPressed() {
		if (isEngineFinish) {
			super.onBackPressed();
		}
		else {
			// During a run the back key only shows a toast and the activity stays open.
			ToastUtil.getInstance(getApplicationContext()).showToast(getString(R.string.task_executing),Toast.LENGTH_SHORT);
		}
	}

	
	public AutoEngineExecutingFragment getExecutingFragment()
	{
		return executingFragment;
	}

	private void init()
	{
		dbHelper = new AutoEngineDBHelper(getApplicationContext());
		titleTxt = (TextView) findViewById(R.id.mainTitile);
		titleTxt.setText(R.string.quick_test);
		fragmentManager = getSupportFragmentManager();
		// After a recreation the fragment manager has already restored the fragment into the
		// container, so it is reused instead of a second copy being added.
		executingFragment = (AutoEngineExecutingFragment) fragmentManager.findFragmentById(R.id.auto_engine_fragment_container);
		if (executingFragment == null) {
			executingFragment = new AutoEngineExecutingFragment();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.auto_engine_fragment_container, executingFragment);
			fragmentTransaction.commit();
		}
	}
	
	@Override
	public void onCaseStart(List<File> caseFileList)
	{
		isEngineFinish = false;
		if (executingFragment != null) {
			// Each case run starts from an empty result screen.
			executingFragment.clearViewContent();
		}
	}

	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject state)
	{
		if (!isRuningTask) {
			// The engine index is zero-based and shown one-based: index 0 displays as "1".
			String case_current_executing_index = (state.getExecute_case_index() + 1)  + "";
			String execute_case_id = state.getExecute_case_id();
			String execute_case_repeattime = state.getExecute_case_repeattime() + "";
			String total_case_count = state.getTotal_case_count() + "";
			if (executingFragment != null) {
				executingFragment.updateExecuteState(null,total_case_count, case_current_executing_index,execute_case_id,execute_case_repeattime);
			}
		}

	}

	@Override
	public void onSingleCaseProgress(CaseObject singleCaseObject,ArrayList<String> executingResList)
	{
		if (executingFragment != null) {
			// Result rows are forwarded in both case and task mode.
			executingFragment.updateListView(singleCaseObject, executingResList);
		}
	}

	@Override
	public void onSingleCaseFinish(String... reportFile)
	{
		
	}

	@Override
	public void onCaseInterrupt()
	{
		
	}

	@Override
	public void onCaseProgress()
	{
		
	}

	@Override
	public void onCaseFinish()
	{
		if (!isRuningTask) {
			// In task mode the end of each case run is ignored; the task end calls finishAction
			// instead.
			finishAction();
		}
	}
	
	@Override
	public void onSingleTaskStart(TaskObject taskObject, int index,int totalTaskSize)
	{
		if (isRuningTask) {
			// Unlike onSingleCasePreStart, the task index is shown as received, without adding
			// one.
			String case_current_executing_index = index + "";
			String execute_case_id = taskObject.getTaskID() + "";
			String execute_case_repeattime = taskObject.getRepeattimes() + "";
			String total_case_count = totalTaskSize + "";
			if (executingFragment != null) {
				executingFragment.updateExecuteState("自动化测试", total_case_count, case_current_executing_index,execute_case_id,execute_case_repeattime);
			}
		}
	}

	@Override
	public void onSingleTaskFinish(TaskObject taskObject)
	{
		
	}

	@Override
	public void onTaskStart(int totaltaskSize)
	{
		isRuningTask = true;
		isEngineFinish = false;
	}

	@Override
	public void onTaskInterrupt()
	{
		
	}

	@Override
	public void onTaskFinish()
	{
		if (isRuningTask) {
			finishAction();
			// Cleared after finishAction so a later plain case run is handled in case mode again.
			isRuningTask = false;
		}
	}

	private void finishAction()
	{
		// When closing is off, only isEngineFinish is reset, so the back key works again and the
		// results stay on screen.
		if (CaseExecutorConf.getInstance().isCloseWhenFinish()) {
			ToastUtil.getInstance(getApplicationContext()).showToast(
					getString(R.string.test_finish_close_ui,CaseExecutorConf.getInstance().getUiStayTime()), Toast.LENGTH_SHORT);
			try {
				// Blocks the calling thread for the stay time in seconds; e.g. a stay time of 3
				// sleeps 3000 ms. An interrupt cuts the wait short and the activity still
				// finishes.
				Thread.sleep(CaseExecutorConf.getInstance().getUiStayTime() * 1000);
			} catch (InterruptedException e) {
			}
			this.finish();
		}
		isEngineFinish = true;
	}
	
}
