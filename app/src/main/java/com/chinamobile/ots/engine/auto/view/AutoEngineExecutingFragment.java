/*
 * Shows the progress of an automated test run: a title, a total count, the current case line and
 * two result lists. Widgets are looked up in onCreateView, and then a controller is built with
 * this fragment and reads them back through the getters to fill them. The public update methods
 * forward to that controller. All of them except updateTitle drop the call unless the fragment is
 * resumed, so updates sent while it is paused or torn down are lost rather than queued.
 * onDestroyView drops the controller and widget references.
 */
package com.chinamobile.ots.engine.auto.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.view.control.AutoEngineExecutingFragmentController;
import com.chinamobile.ots.library.R;

import java.util.ArrayList;

public class AutoEngineExecutingFragment extends Fragment {
	private ListView detail_listView = null;
	private ListView summary_listView = null;
	private TextView case_current_title_tv = null;
	private TextView caseCount_total_tv = null;
	private TextView case_current_executing_index_tv = null;
	private TextView case_current_executing_text_tv = null;
	/**
	 * Non-null only between onCreateView and onDestroyView.
	 */
	private AutoEngineExecutingFragmentController fragmentController = null; 
	
	/*
	 * 生命周期开始
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view to the
		// container.
		View view = inflater.inflate(R.layout.auto_engine_executing_fragment, null);
		initView(view);
		// Built after initView so the getters already return the widgets when the controller uses
		// them.
		fragmentController = new AutoEngineExecutingFragmentController(AutoEngineExecutingFragment.this);
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Once the view is gone the fragment is no longer resumed, so the gated update methods
		// stop reaching this null controller.
		fragmentController = null;
		detail_listView = null;
		summary_listView = null;
		case_current_title_tv = null;
		caseCount_total_tv = null;
		case_current_executing_index_tv = null;
		case_current_executing_text_tv = null;
	}
	/*
	 * 生命周期结束
	 */
	public void updateTitle(String title) {
		// Not gated on isResumed, so it must only be called while the view exists and the
		// controller is non-null.
		fragmentController.updateCase_current_title_tv(title);
	}
	public void updateExecuteState(String titleInfo,String totalCaseCount,String caseIndex,String caseID,String repeatTime) {
		if(isResumed()){
			fragmentController.updateCaseCount_total_tv(totalCaseCount);
			// running_no_n is formatted with the case index, case ID and repeat count, in that
			// order.
			fragmentController.updateCase_current_executing_index_tv(getString(R.string.running_no_n, caseIndex,caseID,repeatTime));
		}
	}
	
	public void updateListView(CaseObject singleCaseObj,ArrayList<String> executingResList){
		if(isResumed()){
			fragmentController.updateListView(singleCaseObj, executingResList);
		}
	}
	
	public ListView getSummary_listView() {
		return summary_listView;
	}
	
	public ListView getDetail_listView(){
		return detail_listView;
	}
	
	public TextView getCase_current_title_tv() {
		return case_current_title_tv;
	}

	public TextView getCaseCount_total_tv() {
		return caseCount_total_tv;
	}

	public TextView getCase_current_executing_index_tv() {
		return case_current_executing_index_tv;
	}
	
	public TextView getCase_current_executing_text_tv(){
		return case_current_executing_text_tv;
	}
	
	public void clearViewContent() {
		if(isResumed()){
			// Skipped when not resumed, so a paused fragment keeps the previous run's content.
			fragmentController.clearViewContent();
		}
	}
	
	private void initView(View view) {
		// Maps each field to its layout ID; test_count_current_txt feeds the text label and
		// test_count_current_value feeds the index field.
		case_current_title_tv = (TextView) view.findViewById(R.id.test_title_value);
		caseCount_total_tv = (TextView) view.findViewById(R.id.test_count_total_value);
		case_current_executing_text_tv = (TextView) view.findViewById(R.id.test_count_current_txt);
		case_current_executing_index_tv = (TextView) view.findViewById(R.id.test_count_current_value);
		detail_listView = (ListView) view.findViewById(R.id.test_result_list);
		summary_listView = (ListView) view.findViewById(R.id.test_resultTotal_list);
	}
}
