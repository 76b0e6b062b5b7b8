/*
 * Shows the classes of one school, whose id arrives as the "selectSchoolId" intent extra. onCreate
 * picks a website config, then initWidgets wires the return button and starts
 * GetClazzBySchoolIdTask with a new LoginedUser that carries only that config. When the task
 * succeeds, its callback fills the list view with a ClazzIdNameAdapter.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.clazz.ClazzIdNameAdapter;
import net.quatenex.szxy.android.asynctask.school.GetClazzBySchoolIdTask;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.config.WebsiteConfigs;

public class ClazzListActivity extends BaseActivity{
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.classListView)
	private ListView classListView;	

	// 网站配置信息
	private WebsiteConfig websiteConfig;
	
	/**
	 * Set once in onCreate from the intent. It is null when the extra is absent and is passed
	 * unchanged to the task.
	 */
	private String selectSchoolId;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clazz_list);
		
		selectSchoolId = getIntent().getStringExtra("selectSchoolId");

		// Dev mode always queries the "test9" config; otherwise the config is looked up by the
		// region id of the custom edition.
		if (ApplicationConfigHelper.isDevMode()){
			websiteConfig = new WebsiteConfigs().findConfig("test9");
		} else {
			websiteConfig = new WebsiteConfigs().findConfig(ApplicationConfigHelper.getRegionIdOfCustomEdition());
		}
		
		initWidgets();
	}
	
	private void initWidgets(){
		title.setText("班级列表");
		returnBtn.setVisibility(Button.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		// The user object is built fresh rather than taken from the login session, so the request
		// carries only the website config set here.
		LoginedUser loginedUser = new LoginedUser();
		loginedUser.setWebsiteConfig(websiteConfig);
		final Params params = new Params(loginedUser);
		
		GetClazzBySchoolIdTask getClazzBySchoolIdTask = new GetClazzBySchoolIdTask(this, selectSchoolId);
		getClazzBySchoolIdTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
			@Override
			public void successCallback(Result result){
				// The cast relies on the task storing a List of Clazz in the result; the list goes
				// to the adapter as is.
				List<Clazz> clazzList = (List<Clazz>) result.getObject();
				ClazzIdNameAdapter classListViewAdapter = new ClazzIdNameAdapter(ClazzListActivity.this, clazzList);
				classListView.setAdapter(classListViewAdapter);
			}
		});
		// The task runs asynchronously, so the list stays empty until successCallback fires.
		getClazzBySchoolIdTask.execute(new Params[] { params });
	}
}
