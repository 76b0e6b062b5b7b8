/*
 * Shows the details of one app module passed in the launching Intent: its name, icon, introduction
 * text, a row of screenshots and a click count that is fetched asynchronously. onCreate reads the
 * module before initWidgets, which fills every widget from it. Only five module types get a
 * visible try-it button. In the logged-in edition that button gets a ThirdModuleOnClickListener
 * built from the current user; otherwise it opens LoginActivity. The click count arrives later
 * through a GetModuleNumTask callback that rewrites the count label.
 */
package net.quatenex.szxy.android.activity.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.asynctask.module.GetModuleNumTask;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.listener.impl.ThirdModuleOnClickListener;
import net.quatenex.szxy.android.resourse.ImagesResource;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DisplayUtils;

/**
 * 应用的详细
 */
public class AppDetailActivity extends BaseActivity{
	/**
	 * Intent extra key; the launcher must store a Serializable EtohShowModule under it, or
	 * etohShowModule is null when initWidgets first reads it.
	 */
	public  static String APP_DETAIL="app.detail";
	/**
	 * Stays 0 until the GetModuleNumTask success callback assigns the fetched count.
	 */
	private int moduleMiningNum=0;
	private EtohShowModule etohShowModule;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.iconApp)//应用图片的图标
	private ImageView iconApp;
	@InjectView(R.id.appName)//应用的名字
	private TextView appName;
	@InjectView(R.id.appType)//使用年级的范围
	private TextView appType;
	@InjectView(R.id.appIntroduceContent)//应用介绍
	private TextView appIntroduceContent;
	@InjectView(R.id.imageLayout)//应用介绍图片布局
	private LinearLayout imageLayout;
	@InjectView(R.id.tyBtn)//立即体验按钮
	private Button tyBtn;
	@InjectView(R.id.userConunt)//用户的点击量
	private TextView userConunt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manage);
		// Must come before initWidgets, because every displayed value is read from this object.
		etohShowModule=(EtohShowModule) getIntent().getSerializableExtra(APP_DETAIL);
		initWidgets();
	}
	@SuppressLint("InlinedApi")
	private void initWidgets(){
		title.setText("详情");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPress();
			}
		});
		appName.setText(etohShowModule.getAppItemText());
		iconApp.setBackgroundResource(etohShowModule.getAppItemImageRes());
		appType.setText("适合幼儿/小学/初中/高中");
		appIntroduceContent.setText(etohShowModule.getAppIntroduce());
		
		// A single params instance is reused for every screenshot, so all images share the same
		// size and margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//设置图片的宽
		params.width=DisplayUtils.getPxByDp(this, 112);
		//设置图片的高
		params.height=DisplayUtils.getPxByDp(this, 200);
		// Which screenshots appear depends only on the module type; an empty array adds no images.
		Integer[] resources=ImagesResource.getAppImages(etohShowModule.getAppItemModuleType());
		for (int i = 0; i <resources.length; i++) {
			ImageView image=new ImageView(this);
			Bitmap readBitMap = BitmapUtils.readBitMap(this, resources[i]);
			image.setImageBitmap(readBitMap);
			// The 4dp left margin also applies to the first image, so the row starts 4dp from the
			// layout's edge.
			params.leftMargin=DisplayUtils.getPxByDp(this, 4);
			imageLayout.addView(image, params);
		}
		ModuleType appItemModuleType=etohShowModule.getAppItemModuleType();//得到对应的模型
		//只有这些模块提供立即体验按钮
		if(appItemModuleType==ModuleType.EXCELLENT_FULLMARKS
				||appItemModuleType==ModuleType.WISDOM_STUDY
				||appItemModuleType==ModuleType.E_COACH
				||appItemModuleType==ModuleType.HAPPY_SCHOOL
				||appItemModuleType==ModuleType.PARENT_LISTEN){
			tyBtn.setVisibility(View.VISIBLE);
			// The module type is stored on the button, where a listener given the clicked view can
			// read it.
			tyBtn.setTag(appItemModuleType);
			if(ApplicationConfigHelper.isLoginedEdition(this)){//如果是登录版本
				tyBtn.setOnClickListener(new ThirdModuleOnClickListener(this,getCurrentUser()));
			}else{
				tyBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// FLAG_ACTIVITY_NO_USER_ACTION keeps this screen's onUserLeaveHint from
						// firing when the login screen opens.
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(AppDetailActivity.this, LoginActivity.class);
						startActivity(intent);
					}
				});
			}
		}
		//应用点击次数
        GetModuleNumTask getModuleNumTask=new GetModuleNumTask(this, getLoginedUser());
        getModuleNumTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Result result) {
				// The cast expects the task's result object to be an Integer holding the count.
				moduleMiningNum=(Integer) result.getObject();
				userConunt.setText("点击量："+moduleMiningNum);
			}
		});
        // The module is identified to the task by its ModuleType's numeric value, sent as a
        // string.
        getModuleNumTask.execute(new Params(String.valueOf(etohShowModule.getAppItemModuleType().getValue())));
	}
}
