/*
 * Lists service meal plans for the user's region, filtered by tabs, and in choose mode returns the
 * tapped plan to the caller. The plan list comes from an in-memory cache under "meal.info.list",
 * or on a miss from a fetch task whose result is then cached. allMeals keeps the full list and
 * shownMeals is what the adapter displays, so tab filtering and item taps must both work from
 * shownMeals.
 */
package net.quatenex.szxy.android.activity.sx;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.list.MealAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.task.school.FeeServiceListTask;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.sx.SxMealInfo;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.helper.LoginUserStore;

public class QueryByMealActivity extends BaseActivity {

	//返回键
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.businessTabs)
	private RadioGroup tabGroup;
	@InjectView(R.id.mealListView)
	private ListView mealListView;
	private MealAdapter mealAdapter;

	/**
	 * Read from the intent extra "type", defaulting to 0; only mode 0 makes list items tappable.
	 */
	private int queryType; // 0：选择套餐  1:套餐查询

	private WebsiteConfig websiteConfig;

	private List<SxMealInfo> allMeals = new ArrayList<SxMealInfo>();
	private List<SxMealInfo> shownMeals = new ArrayList<SxMealInfo>();;
	private SxMealInfo selectedMeal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.query_meal_fee);

		queryType = getIntent().getIntExtra("type", 0);
		// Region-specific settings, looked up by the logged-in user's region code and passed to
		// the fetch task.
		websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());

		initViews();
	}
        
	private void initViews() {
		if (queryType == 0) {
			titleView.setText("选择套餐");
		}
		if (queryType == 1) {
			titleView.setText("套餐资费查询");
		}
		//返回键加功能
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		mealListView.setDividerHeight(0);
		mealAdapter = new MealAdapter(QueryByMealActivity.this, shownMeals);
		mealListView.setAdapter(mealAdapter);

		Object obj = MemoryCacheUtils.get2("meal.info.list");
		if (obj == null) {
			KeyValuePair keyValue = new KeyValuePair(websiteConfig);
			FeeServiceListTask mealTask = new FeeServiceListTask(QueryByMealActivity.this);

			// 成功回调
			mealTask.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result result) {
					allMeals = (List<SxMealInfo>) result.getObject();
					// Both references point to the same list until a tab is chosen; filterMeals
					// always builds a new list, so allMeals is never trimmed.
					shownMeals = allMeals;
					mealAdapter.setMeals(shownMeals);
					MemoryCacheUtils.put2("meal.info.list", allMeals);
				}
			});
			mealTask.execute(keyValue);
		} else {
			allMeals = (List<SxMealInfo>) obj;
			shownMeals = allMeals;
			mealAdapter.setMeals(shownMeals);
		}

		// 类型被点击
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				shownMeals = filterMeals(allMeals, checkedId);
				mealAdapter.setMeals(shownMeals);
			}
		});

		if (queryType == 0) {
			mealListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The position indexes shownMeals, the same list last given to the adapter, so
					// the pick matches the row that was tapped.
					selectedMeal = shownMeals.get(arg2);
					// The pick goes back on this activity's own intent together with RESULT_OK.
					getIntent().putExtra("select.meal", selectedMeal);
					setResult(RESULT_OK, getIntent());
					finish();
					overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				}
			});
		}
	}

	/**
	 * Builds a new list and leaves all untouched. Every tab drops names containing "辅"; btnAll1
	 * keeps all the others, and each version tab also requires its version text in the name. For
	 * example, with "小学版A" and "小学版辅B" and btnPrimary, only "小学版A" is kept. A checkedId that
	 * matches no tab returns an empty list.
	 */
	public static List<SxMealInfo> filterMeals(List<SxMealInfo> all, int checkedId) {
		List<SxMealInfo> shows = new ArrayList<SxMealInfo>();
		SxMealInfo one;

		if (checkedId == R.id.btnAll1) {
			for (int i = 0; i < all.size(); i++) {
				one = all.get(i);
				if (!one.getName().contains("辅")) {
					shows.add(one);
				}
			}
		}

		// 幼教版
		if (checkedId == R.id.btnPreschool) {
			for (int i = 0; i < all.size(); i++) {
				one = all.get(i);
				if (one.getName().contains("幼教版") && !one.getName().contains("辅")) {
					shows.add(one);
				}
			}
		}

		// 小学版
		if (checkedId == R.id.btnPrimary) {
			for (int i = 0; i < all.size(); i++) {
				one = all.get(i);
				if (one.getName().contains("小学版") && !one.getName().contains("辅")) {
					shows.add(one);
				}
			}
		}

		// 中学版
		if (checkedId == R.id.btnMidlle) {
			for (int i = 0; i < all.size(); i++) {
				one = all.get(i);
				if (one.getName().contains("中学版") && !one.getName().contains("辅")) {
					shows.add(one);
				}
			}
		}

		return shows;
	}

}
