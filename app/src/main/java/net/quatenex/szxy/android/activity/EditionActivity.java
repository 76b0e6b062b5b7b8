/*
 * Shows the installed version with its release notes and checks for a newer release. initWidgits
 * sets the static text at once. A background thread then fetches the update URL as a properties
 * file, compares its versionCode with the installed one, and posts the outcome to the UI thread.
 * When a newer version exists, the refresh button appears; a tap starts UpdateChecker on another
 * thread, but only if a network is available.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.dao.WebsiteConfigDao;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.LocalizationHelper;
import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.resourse.EditionResource;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.util.UpdateChecker;

import org.apache.commons.lang.StringUtils;

public class EditionActivity extends BaseActivity
{
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.currentEdition)
	private TextView currentEdition;

	@InjectView(R.id.editionDescription)
	private TextView editionDescription;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	/**
	 * Created on the main thread, so runnables posted to it run there and may touch the views.
	 */
	private final Handler handler = new Handler();

	private WebsiteConfigDao websiteConfigDao = new WebsiteConfigDao();


	private AppVersionInfo systemConfig;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.edition);

		// Read before initWidgits, which needs its version code and name.
		systemConfig = AppVersionInfo.getInstance(this);

		// 初始化UI控件
		initWidgits();
	}

	private void initWidgits()
	{
		title.setText("版本信息");
		returnBtn.setVisibility(Button.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
        // Stays hidden until the background check finds a newer version.
        rightBtn.setVisibility(Button.GONE);
		rightBtn.setBackgroundResource(R.drawable.btn_refresh);
		// 获取最新版本app版本
		try
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String pageContent = null;
					try
					{
						// Timeouts of 5000 are passed for connect and read. On IOException the
						// content stays null, and the check below ends the thread without changing
						// the screen.
						pageContent = HttpUtil.get(LoginUserStore.getUpdateUrl(), 5000, 5000);
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}

					if (!StringUtils.isEmpty(pageContent))
					{
						ByteArrayInputStream in = new ByteArrayInputStream(pageContent.getBytes());

						Properties p = new Properties();
						try
						{
							p.load(in);
						}
						catch (IOException e)
						{
							LogUtils.error(e);
						}
						// A missing or non-numeric versionCode leaves -1, so the "latest version"
						// text appears whenever the installed code is not negative. Example: a
						// remote versionCode of 12 against an installed 10 shows the update text
						// and button.
						int versionCode = -1;
						try
						{
							versionCode = Integer.valueOf(p.getProperty("versionCode"));
						}
						catch (NumberFormatException e)
						{
							LogUtils.error(e);
						}

						if (versionCode > systemConfig.getVersionCode())
						{
							handler.post(new Runnable(){
								@Override
								public void run() {
									currentEdition.setText("当前版本：校讯通V"+systemConfig.getVersionName()+"，检测到有新版本，请更新！");
									rightBtn.setVisibility(Button.VISIBLE);
								}
							});
							rightBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {


									// The version info is reread on each tap, before the network
									// check.
									systemConfig = AppVersionInfo.getInstance(EditionActivity.this);

									if (!ContextUtils.hasNetwork(EditionActivity.this)) {
										ToastUtils.displayTextShort(EditionActivity.this, "网络未连接");
									} else {
										// The upgrade runs on its own thread.
										new Thread(new UpdateChecker(EditionActivity.this, websiteConfigDao, systemConfig)).start();
									}
								}

							});

						}
						else
						{
							currentEdition.post(new Runnable(){
								@Override
								public void run() {
									currentEdition.setText("当前已是最新版本：校讯通V"+systemConfig.getVersionName());
								}
							});
						}
					}
				}
			}).start();
		}catch(Exception e2)
		{
			LogUtils.info("获取版本更新信息失败");
		}
		// This runs before the thread's result is posted, so a successful check later replaces
		// this text; if the fetch fails, this text stays.
		currentEdition.setText(LocalizationHelper.getAppName() + "Android版" + "V" + systemConfig.getVersionName() + "主要更新");

		Map<String, String> versionName2EditionDesMap = EditionResource.getVersionName2EditionDesMap();
		// A version name with no entry in the map yields a null description.
		String editionDes = versionName2EditionDesMap.get(systemConfig.getVersionName());

		editionDescription.setText(editionDes);

	}
}
