/*
 * Loads the campus circle list from XYSDK and shows it in a ListView. initWidigets first builds
 * request parameters, either from the logged-in user or from fixed defaults. It then binds a
 * CircleAdapter to zdoftCircleList and sends the request. The success callback converts each
 * returned Circle into a QuatenexCircle and appends it to that same list, refreshing the adapter.
 * A delayed OTSHelper log started before the request is closed in whichever callback runs.
 */
package net.quatenex.szxy.android.activity.frame.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrorel.school.add.xxt.jar.XYSDK;
import com.talrorel.school.add.xxt.jar.bean.Circle;
import com.talrorel.school.add.xxt.jar.bean.CircleList;
import com.talrorel.school.add.xxt.jar.bean.Image;
import com.talrorel.school.add.xxt.jar.bean.User;
import com.talrorel.school.add.xxt.jar.net.HttpCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.xyj.CircleAdapter;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.xyj.QuatenexCircle;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.helper.OTSHelper;
import net.quatenex.szxy.android.resourse.XiaoYuanJiaResource;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 广场页面(校园家圈子)
 */
public class Fragment4Circle extends BaseFragment {
	/**
	 * Set in onCreate; the adapter and the toasts inside the HTTP callbacks use it.
	 */
	private Activity context;
	private View rootView;
	private CircleAdapter circleAdapter;
	/**
	 * The adapter and the success callback share this list, so appends made by the callback appear
	 * in the ListView.
	 */
	private List<QuatenexCircle> zdoftCircleList;//最终的最下面显示的集合
	int newNumCount=0;
	@InjectView(R.id.circleListView)
	private ListView circleListView;
	public  String lastShareId="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_4_circle, container, false);
		// Injection must run before initWidigets, which sets the adapter on circleListView.
		ViewUtils.inject(this, rootView);
		initWidigets();
		return rootView;
	}
	
	private void initWidigets() {
		// Opens a timed log entry; the callbacks end it with the same label and key, passing true
		// on success and false on error.
		OTSHelper.addDelayStartLog("圈子-校园家圈子", "qzXyj");
		Map<String, String> map = new HashMap<String, String>();
		if(ApplicationConfigHelper.isLoginedEdition(getActivity())){//登录用户
			LoginedUser user = getLoginedUser();
			String role = XiaoYuanJiaResource.getRole(user);//用户的角色信息
			String regionCode = XiaoYuanJiaResource.getRegionCode(user.getRegionId());//所在的地址信息
			map.put("roleScope", role);
			ArrayList<String> cityCodeList = new ArrayList<String>();
			// A region that cannot be resolved falls back to "300", the same code the logged-out
			// branch uses.
			if (regionCode == null) {
				regionCode = "300";
			}
			cityCodeList.add(regionCode);
			Gson gson = new Gson();
			// The city codes are sent as a JSON array string, for example ["300"].
			String json = gson.toJson(cityCodeList);
			map.put("cityCodes", json);
			map.put("uId", user.getUserId());
			// The comma-separated grade string becomes a JSON array, for example "3,4" gives
			// ["3","4"]; getGradeNum must not be null here.
			String[] gradeCodes = user.getGradeNum().split(",");
			String jsonGrads = gson.toJson(gradeCodes);
			map.put("grades", jsonGrads);
			// A blank QuatenexCircle is placed first for logged-in users, so fetched circles start
			// at index 1.
			zdoftCircleList = new ArrayList<QuatenexCircle>();
			//登录用户的列表先放入一个空的圈子项
			zdoftCircleList.add(new QuatenexCircle());
			circleAdapter = new CircleAdapter(context,getLoginedUser(),zdoftCircleList);
			circleListView.setAdapter(circleAdapter);
		}else{//未登录用户
			// Logged-out requests use fixed values: role "0", city "300", a placeholder user id
			// and grades 1 to 5.
			map.put("roleScope", "0");
			ArrayList<String> cityCodeList = new ArrayList<String>();
			String regionCode = "300";
			cityCodeList.add(regionCode);
			Gson gson = new Gson();
			String json = gson.toJson(cityCodeList);
			map.put("cityCodes", json);
			map.put("uId", "0000000000000000");
			String[] gradeCodes = "1,2,3,4,5".split(",");
			String jsonGrads = gson.toJson(gradeCodes);
			map.put("grades", jsonGrads);
			zdoftCircleList = new ArrayList<QuatenexCircle>();
			circleAdapter = new CircleAdapter(context,getLoginedUser(),zdoftCircleList);
			circleListView.setAdapter(circleAdapter);
		}
			// The adapter is bound before the request, so the list shows at once and grows when
			// the response arrives.
			XYSDK.getJsonById(getActivity(),"0", map, CircleList.class, new HttpCallBack() {
				@Override
				public <T> void onHttpSuccess(JSONObject jsonObject,
						T responseEntity) {
					OTSHelper.addDelayEndLog("圈子-校园家圈子", "qzXyj", true);
					// The response entity is cast to the CircleList class that was passed to the
					// request.
					CircleList circleList = (CircleList) responseEntity;
					if (circleList == null) {
						//对应的返回数据出错
						ToastUtils.displayTextShort(context, "校园家返回数据为空");
					}else{
						String imageDomain = circleList.getImageDomain();//获取图片是需要的URL
						List<Circle> xyjCircleList = circleList.getCircleList();
						for (Circle circle : xyjCircleList) {
							QuatenexCircle quatenexCircle = new QuatenexCircle();
							quatenexCircle.setCircleId(circle.getCircleId());
							quatenexCircle.setCircleName(circle.getCircleName());
							Image image = circle.getImage();
							// A circle without an image gets an empty string rather than null.
							String imageUrl="";
							if (image!=null) {
								imageUrl=imageDomain+image.getUrl();
							}
							quatenexCircle.setImageUrl(imageUrl);
							quatenexCircle.setNewReplyTitle(circle.getNewReplayTitle());
							quatenexCircle.setTodayReplySendCount(circle.getPostCount());
							quatenexCircle.setUserCount(circle.getUserCount());
							List<User> users = circle.getUsers();
							List<String> headImageUrls = new ArrayList<String>();
							for (User u : users) {
								// Each avatar URL is the response's image domain followed by the
								// user's relative image path.
								String headImageUrl = imageDomain + u.getImageUrl();
								headImageUrls.add(headImageUrl);
							}
							quatenexCircle.setHeadImageUrls(headImageUrls);
							zdoftCircleList.add(quatenexCircle);
							// The adapter is notified after every appended circle, not once after
							// the loop.
							circleAdapter.notifyDataSetChanged(zdoftCircleList);
						}
					}
				}
					
				@Override
				public void onHttpError(VolleyError arg0) {
					OTSHelper.addDelayEndLog("圈子-校园家圈子", "qzXyj", false);
					// A network failure only shows a toast; the list keeps its current items.
					ToastUtils.displayTextShort(context, "校园家返回数据错误");
				}
			});
	}


}
