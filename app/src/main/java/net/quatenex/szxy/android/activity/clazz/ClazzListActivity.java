/*
 * Reads the school id passed by the launching intent, resolves the website config for the stored
 * region code, and requests that school's classes. The request carries a new LoginedUser wrapped
 * in a KeyValuePair, with only the config set on it. When the request reports success, the list
 * from its result fills the list view through ClazzIdNameAdapter, and the return button finishes
 * the screen with its animation.
 */
package net.quatenex.szxy.android.activity.clazz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.clazz.ClazzIdNameAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.request.misc.ClazzBySchoolTask;

/**
 * 获取并点击进入各个班级
 * 
 *
 */
public class ClazzListActivity extends BaseActivity {
	
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.classListView)
    private ListView classListView;
	private String  selectSchoolId; 
	private WebsiteConfig websiteConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clazz_list);
		// getStringExtra yields null when the caller sent no such extra, and that null is passed
		// to the request unchanged.
		selectSchoolId = getIntent().getStringExtra("selectSchoolId");
		// Must be set before initViews runs, because the request user is built from this
		// config.
		websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());
		this.initViews();
	}

	private void initViews() {
		titleView.setText("班级列表");
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() { // 返回
					@Override
					public void onClick(View v) {
						finishWithAnim();
					}
				});
		// A fresh user object is built here, and the only field this code sets on it is the region
		// config.
		LoginedUser loginedUser = new LoginedUser();
		// 设置loginedUser里面的区域信息
		loginedUser.setWebsiteConfig(this.websiteConfig);

		KeyValuePair keyValuePair = new KeyValuePair(loginedUser);
		ClazzBySchoolTask clazzBySchoolTask = new ClazzBySchoolTask(this,selectSchoolId);
		clazzBySchoolTask.setSuccessCallback(new SuccessCallback() {
		    
		    @SuppressWarnings("unchecked")
		    @Override
		    public void onSuccess(Result result) {
		        // The result object is cast to a raw List, which the unchecked suppression covers,
		        // and it is passed to the adapter as is.
		        List classes = (List) result.getObject();
		        ClazzIdNameAdapter adapter = new ClazzIdNameAdapter(ClazzListActivity.this,classes);
		        classListView.setAdapter(adapter);
		    }
		});
		// Only a success callback is registered, so the list view has no adapter until that
		// callback runs.
		clazzBySchoolTask.execute(keyValuePair);
	}
	
}
