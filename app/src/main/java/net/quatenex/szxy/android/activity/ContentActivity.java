/*
 * Opens one column item in a WebView and tracks, per item, whether it has been read. The Column
 * passed as "titleItem" supplies the title and id. initWidgets then rebuilds a JSON read list kept
 * in system preferences under the column type, derives state from it, and loads the detail page
 * with id and state as query parameters. A WebChromeClient drives the progress bar during loading.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.Column;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.enums.ColumnTypeSxEnum;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.config.WebsiteConfigs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends BaseActivity
{
	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.contentwebView)
	private WebView contentwebView;
	@InjectView(R.id.contproBarWeb)
	private ProgressBar contproBarWeb;
	private final Handler handler = new Handler();
	private WebsiteConfig websiteConfig;
	/**
	 * Sent with the request. It stays "0" unless initWidgets finds the item opened for the first
	 * time or stored as unread.
	 */
	private String state = "0";
	private final String IS_STATE = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content);
		if (ApplicationConfigHelper.isDevMode())
		{
			websiteConfig = new WebsiteConfigs().findConfig("test9");
		}
		else
		{
			websiteConfig = new WebsiteConfigs().findConfig(ApplicationConfigHelper.getCustomEdition());
		}
		initWidgets();
	}

	private void initWidgets()
	{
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
		Column titleItem = (Column) getIntent().getSerializableExtra("titleItem");
		// Only these four column types get a title; any other type leaves the title text as the
		// layout sets it.
		if (titleItem.getColumnType() == ColumnTypeSxEnum.EDUCATION_INFORMATION.getValue())
		{
			title.setText("资讯");
		}
		else if (titleItem.getColumnType() == ColumnTypeSxEnum.COMMON_PROBLEM.getValue())
		{
			title.setText("常见问题");
		}
		else if (titleItem.getColumnType() == ColumnTypeSxEnum.ACTIVITY_AREA.getValue())
		{
			title.setText("活动");
		}
		else if (titleItem.getColumnType() == ColumnTypeSxEnum.FAMOUS_SCHOOL.getValue())
		{
			title.setText("学校详情");
		}
		PreferenceModel preferenceModel = PreferenceModel.instance(this);
		// The stored value is JSON of the form {"stateList":[{"id":..,"state":..}]}, keyed by the
		// column type as a string; the empty-string default means nothing is stored yet.
		String preString = (String) preferenceModel.getSystemProperties(titleItem.getColumnType()+"", "", Types.STRING);
		try{
			JSONObject obj = new JSONObject();
			if (!preString.equals(""))
			{
				JSONObject preobj = new JSONObject(preString);
				JSONArray array = new JSONArray();
				JSONArray objectList = preobj.getJSONArray("stateList");
				int n = objectList.length();
				boolean found = false;
				for (int i = 0; i < n; i++)
				{
					JSONObject object = (JSONObject) objectList.get(i);
					JSONObject ob = new JSONObject();
					// The matching id is saved as read. state turns "1" only if it was stored as
					// "0". An id absent from a non-empty list is added after the loop.
					if (object.getString("id").equals(titleItem.getId()))
					{
						found = true;
						ob.put("id", object.getString("id"));
						ob.put("state", "1");
						if (object.getString("state").equals("0"))
						{
							state = "1";
						}

					}
					else
					{
						ob.put("id", object.getString("id"));
						ob.put("state", object.getString("state"));
					}
					array.put(ob);
				}
				if (!found)
				{
					JSONObject ob = new JSONObject();
					ob.put("id", titleItem.getId());
					ob.put("state", "1");
					state = "1";
					array.put(ob);
				}

				obj.put("stateList", array);

			}
			else
			{
				// With no stored list, this item starts a new list as read, and the request
				// reports state "1".
				JSONArray array = new JSONArray();
				JSONObject ob = new JSONObject();

				ob.put("id", titleItem.getId());
				ob.put("state", "1");
				state = "1";
				array.put(ob);
				obj.put("stateList", array);
			}
			// The rebuilt list replaces the stored value. If any JSON step throws, the save is
			// skipped, but the request below still uses state as set so far.
			preferenceModel.saveSystemProperties(titleItem.getColumnType()+"", obj.toString(), Types.STRING);

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", titleItem.getId());
		paramsMap.put("state", state);

		// The base URL comes from the website config of the logged-in user; id and state are
		// appended as query parameters.
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/column/getColumnDetailById.htm" + "?id=" + titleItem.getId() + "&state=" + state;
		contentwebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		contentwebView.setScrollContainer(true);
		contentwebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The bar is made visible on the first progress event, and again after an earlier
				// load hid it.
				if (contproBarWeb.getVisibility() != View.VISIBLE)
				{
					contproBarWeb.setVisibility(View.VISIBLE);
					contproBarWeb.setVisibility(View.VISIBLE);
				}
				contproBarWeb.setProgress(newProgress);
				// At 100 the bar stays shown for 200 ms, then the posted runnable hides it on the
				// main thread.
				if (newProgress == 100)
				{
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							contproBarWeb.setVisibility(View.GONE);
						}
					}, 200);

				}
			}
		});
		registerForContextMenu(contentwebView);

		contentwebView.loadUrl(url);

	}
}
