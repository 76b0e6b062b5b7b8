/*
 * Shows the list of common questions: it picks a site config, then runs a ColumnListTask for the
 * COMMON_PROBLEM column type and fills the list from the result, or shows a toast when the result
 * is empty. The title text and return button used here are inherited from TitleBaseActivity rather
 * than declared in this class.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import java.util.ArrayList;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.sx.NewInfoListViewAdapter;
import net.quatenex.szxy.android.asynctask.ColumnListTask;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.enums.ColumnTypeSxEnum;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.config.WebsiteConfigs;

public class QuestionListActivity extends TitleBaseActivity {
	
	@InjectView(R.id.questionListview)
	private ListView questionListview;
	private WebsiteConfig websiteConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_question);
		
		// In dev mode a fixed "test5" config is looked up; otherwise the config follows the region
		// of the custom edition, and either result is kept in websiteConfig.
		if(ApplicationConfigHelper.isDevMode()){
			websiteConfig = new WebsiteConfigs().findConfig("test5");		
		}else {
			websiteConfig = new WebsiteConfigs().findConfig(ApplicationConfigHelper.getRegionIdOfCustomEdition());
		}
		
		initWidgets();
	}
	
	private void initWidgets() {
		titleView.setText("常见问题");
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestionListActivity.this.finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		// Divider height 0 removes the lines drawn between question rows.
		questionListview.setDividerHeight(0);
		Params params = new Params(getLoginedUser());
		ColumnListTask columnListTask = new ColumnListTask(this,ColumnTypeSxEnum.COMMON_PROBLEM.getValue());
		columnListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
			@SuppressWarnings("unchecked")
			public void successCallback(Result result) {
				ArrayList<Column> itemList = (ArrayList<Column>)result.getObject();
				// An empty result only shows the toast and sets no adapter, so the list stays
				// blank.
				if (itemList.size() == 0) {
					ToastUtils.displayTextShort(
							QuestionListActivity.this, "没有常见问题");
				}else{
					NewInfoListViewAdapter	questionListViewAdapter = new NewInfoListViewAdapter(
							QuestionListActivity.this, itemList);
					questionListview.setAdapter(questionListViewAdapter);	
				}
				
			}
			
		});
		
		// No handler is set here for outcomes other than success.
		columnListTask.execute(params);
		
	}

}
