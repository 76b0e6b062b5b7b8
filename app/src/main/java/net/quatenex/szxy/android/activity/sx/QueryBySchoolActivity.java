/*
 * Lets the user narrow a school search by province and city, type a school name and search. In
 * choose mode the tapped school goes back to the caller; in query mode it opens that school's
 * class list. The region tree of provinces and their cities comes from an in-memory cache under
 * "province.city.country" or, on a miss, from a fetch task that fills the cache. Province and city
 * are chosen in dropdown popups, and each pick overwrites areaCode, the value the search sends.
 * Choosing a province resets the city and replaces the city list, so the city popup offers that
 * province's cities.
 */
package net.quatenex.szxy.android.activity.sx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.list.TypedTextAdapter;
import net.quatenex.szxy.android.adapter.list.SchoolAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.clazz.ClazzListActivity;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.task.school.RegionListTask;
import net.quatenex.szxy.android.task.school.SchoolSearchTask;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.sx.City;
import net.quatenex.szxy.android.entity.sx.County;
import net.quatenex.szxy.android.entity.sx.Province;
import net.quatenex.szxy.android.entity.sx.School;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

public class QueryBySchoolActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.provinceChecked)
	private ImageButton provinceCheck;
	@InjectView(R.id.provinceInput)
	private TextView provinceInput;
	@InjectView(R.id.cityChecked)
	private ImageButton cityCheck;
	@InjectView(R.id.cityInput)
	private TextView cityInput;
	@InjectView(R.id.schoolNameInput)
	private EditText schoolNameInput;
	@InjectView(R.id.clearBtn)
	private Button clearButton;
	@InjectView(R.id.queryBtn)
	private Button queryButton;
	@InjectView(R.id.schoolListView)
	private ListView schoolListView;
	/**
	 * createPopupWindow builds a fresh popup on each open; these fields keep the latest one so
	 * item listeners can dismiss it.
	 */
	private PopupWindow provincePopup, cityPopup;
	private ListView provinceList, cityList;

        //省
	private String provinceName;
        //市
	private String cityName;
        //县(区)
	private String countyName;
	
	/**
	 * Rebuilt with the province list (mode 1) or the city list (mode 2) each time a popup opens.
	 */
	private TypedTextAdapter areaAdapter;
	
	/**
	 * Read from the intent extra "type", defaulting to 0; it decides whether a tapped result is
	 * returned or opens the class list.
	 */
	private int queryType; // 0：选择学校  1:学校查询

	private WebsiteConfig websiteConfig;

	private List<Province> provinces = new ArrayList<Province>();
	private School selectedSchool;
	/**
	 * Cities of the chosen province, replaced whenever a province is picked.
	 */
	private List<City> cities = new ArrayList<City>();
	private List<County> counties = new ArrayList<County>();
	
	/**
	 * Empty until the region tree loads. After that, each province or city pick overwrites it, so
	 * a city pick narrows the search and a later province pick widens it again.
	 */
	private String areaCode = "";	// 落实到最底层的地区号
	private String schoolName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.query_school_class);

		queryType = getIntent().getIntExtra("type", 0);

		initViews();
	}

	private void initViews() {
		if (queryType == 0) {
			titleView.setText("选择学校");
		}
		if (queryType == 1) {
			titleView.setText("学校班级查询");
		}

		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		websiteConfig = new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode());
		
		//目前只设置为单缓存地址,不同地址不读缓存
		Object obj = MemoryCacheUtils.get2("province.city.country");
		// Whether cached or fetched, the entry at index 3 is preselected as the province, along
		// with its code and cities, so the list must hold at least four provinces.
		if (obj != null) {
			provinces = (List<Province>) obj;
			areaCode = provinces.get(3).getCode();
			provinceName = provinces.get(3).getName();
			provinceInput.setText(provinceName);
			cities = provinces.get(3).getCities();
		} else {
			// The request object carries only the region's website config.
			LoginedUser loginuser = new LoginedUser();
			loginuser.setWebsiteConfig(websiteConfig);
			KeyValuePair keyValue = new KeyValuePair(loginuser);
			RegionListTask regionTask = new RegionListTask(QueryBySchoolActivity.this);

			// 成功回调
			regionTask.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result result) {
					provinces = (List<Province>) result.getObject();
					MemoryCacheUtils.put2("province.city.country", provinces);
					areaCode = provinces.get(3).getCode();
					provinceName = provinces.get(3).getName();
					provinceInput.setText(provinceName);
					cities = provinces.get(3).getCities();
				}
			});
			regionTask.execute(keyValue);
		}

		provinceCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProvincePopup();
			}
		});
		provinceInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProvincePopup();
			}
		});

		cityCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCityPopup();
			}
		});
		cityInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCityPopup();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				schoolNameInput.setText("");
				schoolName = "";
			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager inputMM = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMM.hideSoftInputFromWindow(v.getWindowToken(), 0);

				schoolName = schoolNameInput.getText().toString();
				// The search runs when either a name or a region code is present; if both are
				// empty, it only shows a toast.
				if (Validators.isEmpty(schoolName) && Validators.isEmpty(areaCode)) {
					ToastUtils.displayTextShort(QueryBySchoolActivity.this, "请选择地区或输入学校名称");
				} else {
					LoginedUser loginuser = new LoginedUser();
					loginuser.setWebsiteConfig(websiteConfig);

					KeyValuePair keyValue = new KeyValuePair(loginuser);
					// Sends the current areaCode and the name exactly as typed.
					SchoolSearchTask schooltask = new SchoolSearchTask(QueryBySchoolActivity.this, areaCode, schoolName);
					schooltask.setSuccessCallback(new SuccessCallback() {
						@Override
						public void onSuccess(Result result) {
							final ArrayList<School> schools = (ArrayList<School>) result.getObject();
							SchoolAdapter adapter = new SchoolAdapter(QueryBySchoolActivity.this, schools);

							// Each search installs a new adapter and a listener bound to that
							// search's schools list, so positions always match the rows shown.
							schoolListView.setAdapter(adapter);
							if (queryType == 0) {
								schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										selectedSchool = schools.get(arg2);
										// The chosen school goes back on this activity's own
										// intent with RESULT_OK before the activity closes.
										getIntent().putExtra("select.school", selectedSchool);
										setResult(RESULT_OK, getIntent());
										finish();
									}
								});
							}
							if (queryType == 1) {
								schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
										selectedSchool = schools.get(arg2);
										
										Intent intent = new Intent();
										intent.setClass(QueryBySchoolActivity.this, ClazzListActivity.class);
										// Passes only the school id to the class list; this
										// activity stays open, so the user can return to the
										// results.
										intent.putExtra("selectSchoolId", selectedSchool.getId());
										startActivity(intent);
									}
								});
							}
						}
					});
					schooltask.execute(keyValue);
				}
			}
		});
	}

	// 点击区域
	protected void showCityPopup() {
		// The city list comes from the chosen province, so the popup is refused until a province
		// name is set.
		if (Validators.isEmpty(provinceName)) {
			ToastUtils.displayTextShort(QueryBySchoolActivity.this, "请先选择省份");
		} else {
			cityPopup = createPopupWindow();
			cityList = (ListView) cityPopup.getContentView().findViewById(R.id.listView);
			cityList.setDividerHeight(0);

			if (cityPopup.isShowing()) {
				cityPopup.dismiss();
			} else {
				// Sized to the input's width plus the check button's width, so the list spans
				// both.
				cityPopup.setWidth(cityInput.getWidth() + provinceCheck.getWidth());
				cityPopup.showAsDropDown(cityInput, 0, 0);

				// With no cities, the popup opens with an empty list and no listener, so areaCode
				// stays on the province.
				if (cities.size() != 0) {
					areaAdapter = new TypedTextAdapter(QueryBySchoolActivity.this, cities, 2);
					cityList.setAdapter(areaAdapter);
					cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							// Picking a city clears the county name, narrows areaCode to the city
							// and stores that city's counties.
							countyName = "";
							cityPopup.dismiss();
							areaCode = cities.get(arg2).getCode();
							cityName = cities.get(arg2).getName();
							cityInput.setText(cityName);
							counties = cities.get(arg2).getCounties();
						}
					});
				}
			}
		}
	}

	protected void showProvincePopup() {
		provincePopup = createPopupWindow();
		provinceList = (ListView) provincePopup.getContentView().findViewById(R.id.listView);

		if (provincePopup.isShowing()) {
			provincePopup.dismiss();
		} else {
			provincePopup.setWidth(provinceInput.getWidth() + provinceCheck.getWidth());
			provincePopup.showAsDropDown(provinceInput, 0, 0);
			areaAdapter = new TypedTextAdapter(QueryBySchoolActivity.this, provinces, 1);
			provinceList.setDividerHeight(0);
			provinceList.setAdapter(areaAdapter);
			provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Clears the old city before switching province, so the city field never shows
					// a city from another province; areaCode falls back to the province code.
					cityInput.setText("");
					cityName = "";
					countyName = "";
					provincePopup.dismiss();
					areaCode = provinces.get(arg2).getCode();
					provinceName = provinces.get(arg2).getName();
					provinceInput.setText(provinceName);
					cities = provinces.get(arg2).getCities();
				}
			});
		}
	}

	/**
	 * Inflates a new list layout on each call. Callers override the width given here with setWidth
	 * before showing, and setFocusable(true) gives the popup focus so its list receives input
	 * while it is open.
	 */
	private PopupWindow createPopupWindow() {
		View popView = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
		PopupWindow popupWindow = new PopupWindow(popView, provinceInput.getMeasuredWidth(), LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popView);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.apptype_select_popup_window));
		return popupWindow;
	}

}
