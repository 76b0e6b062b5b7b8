/*
 * Supplies the rows of a circle list, inflating a new row layout for each position and binding it
 * to the matching QuatenexCircle. When a user is logged in, position 0 becomes a fixed
 * class-circle entry that opens ClassCircleActivity. Every other row, and position 0 when no user
 * is logged in, shows the circle's avatars, image, name, latest reply title and counts. Clicking
 * such a row sends a logged-in user to the external app through XYSDK if its package is installed,
 * or else to a web page; without a user it opens the login screen. notifyDataSetChanged(List)
 * swaps in a new list and refreshes.
 */
package net.quatenex.szxy.android.adapter.xyj;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrorel.school.add.xxt.jar.StringUtils;
import com.talrorel.school.add.xxt.jar.XYSDK;

import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classShare.ClassCircleActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.xyj.QuatenexCircle;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.helper.OTSHelper;
import net.quatenex.szxy.android.model.ModuleMiningModel;
import net.quatenex.szxy.android.config.InstalledAppChecker;
import net.quatenex.szxy.android.resourse.XiaoYuanJiaResource;
import net.quatenex.szxy.android.util.AnBitmapUtilsFace;
import net.quatenex.szxy.android.util.DisplayUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

/**
 * 
 * <pre>
 * 圈子列表的adapter
 * </pre>
 * 
 *
 */
public class CircleAdapter extends BaseAdapter {

	/**
	 * Kept as an Activity, not a plain Context, because click handlers call
	 * overridePendingTransition on it after starting screens.
	 */
	private final Activity context;

	// 圈子列表数据
	private  List<QuatenexCircle> circleList;

	/**
	 * May be null; null means no user is logged in, which makes position 0 fall through to the
	 * normal circle row and sends clicks to LoginActivity.
	 */
	private final LoginedUser loginedUser;

	/**
	 * The list reference is stored as given; getCount calls size() on it, so it must not be null.
	 */
	public CircleAdapter(Activity context, LoginedUser loginedUser, List<QuatenexCircle> circleList) {
		super();
		this.context = context;
		this.loginedUser = loginedUser;

		this.circleList = circleList;
	}

	public int getCount() {
		// Position 0 takes up a slot in the list even when it is shown as the fixed class-circle
		// entry.
		return circleList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int id) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater =  LayoutInflater.from(context);
		View settingView = inflater.inflate(R.layout.fragment_4_circle_item, null);

		ImageView circleImage = (ImageView) settingView.findViewById(R.id.circleImage);
		RelativeLayout circleLayout = (RelativeLayout) settingView.findViewById(R.id.circleLayout);
		TextView circleName = (TextView) settingView.findViewById(R.id.circleName);
		TextView newReplyTitle = (TextView) settingView.findViewById(R.id.newReplyTitle);
		LinearLayout linearLayout = (LinearLayout) settingView.findViewById(R.id.linearLayout01);
		LinearLayout headIconLayout = (LinearLayout) settingView.findViewById(R.id.headIconLayout);

		TextView todayReplySendCount = (TextView) settingView.findViewById(R.id.todayReplySendCount);
		TextView userCount = (TextView) settingView.findViewById(R.id.userCount);

		// Read before the switch so the fall-through path has it; with a logged-in user, element 0
		// is fetched but its data is not shown.
		final QuatenexCircle circle = circleList.get(position);
		switch (position) {
			case 0:
				// No break is reached when loginedUser is null, so control falls into default and
				// row 0 is drawn as an ordinary circle.
				if (loginedUser != null) {
				// 班圈

					circleName.setText("班圈");
					circleImage.setBackgroundResource(R.drawable.img_qz_bq);
					// Hides the counts row for the fixed entry; the default branch sets it visible
					// again.
					linearLayout.setVisibility(View.GONE);
					circleLayout.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							OTSHelper.addClickEventLog("班圈", "bq");
							//使模块活跃度加1，必须通过登录才能进来
							ModuleMiningModel moduleMiningModel = ModuleMiningModel.instance(context);
							// Module activity is recorded before the screen change; this branch
							// only runs with a logged-in user.
							moduleMiningModel.addMpModuleMining(ModuleType.OURCIRCLE, loginedUser);
							Intent intent  = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							intent.setClass(context, ClassCircleActivity.class);
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					});
					break;
				}
				//故意的，circle当前位置
			default:
				List<String> headImageUrls = circle.getHeadImageUrls();
				// 动态设置头像，最多显示5个
				if (headImageUrls != null) {
					int num = headImageUrls.size();
					// Caps the avatar count, for example 8 URLs give 5 avatars and 3 URLs give 3.
					num = num >= 5 ? 5 : num;
					// 动态设置头像
					float px = DisplayUtils.getPxByDp(context, 26);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					for (int i = 0; i < num; i++) {
						//首先在视图中添加相应数量的的ImageView
						ImageView bt = new ImageView(context);
						// One params object is reused for every avatar, with its size set to 26dp
						// converted to pixels.
						params.width = (int) px;
						params.height = (int) px;
						Resources r = context.getResources();
						Bitmap bitmap = BitmapFactory.decodeResource(r, R.drawable.icon_touxiang_default);
						AnBitmapUtilsFace.displayRound(bt, headImageUrls.get(i), bitmap, bitmap, true);
						// From the second avatar on, a 6dp left margin is written into the shared
						// params before adding.
						if (i != 0) {
							//设置圈子头像之间的边距
							params.leftMargin = DisplayUtils.getPxByDp(context, 6);
							headIconLayout.addView(bt, params);
						} else {
							headIconLayout.addView(bt, params);
						}
					}
				}
				Resources re = context.getResources();
				Bitmap bmp = BitmapFactory.decodeResource(re, R.drawable.img_quanzi_default);
				AnBitmapUtilsFace.display(circleImage, circle.getImageUrl(), bmp, bmp, true);
				circleName.setText(circle.getCircleName());
				newReplyTitle.setText(circle.getNewReplyTitle());
				todayReplySendCount.setText(circle.getTodayReplySendCount() + "");
				userCount.setText(circle.getUserCount() + "");
				// Needed because the fixed entry at position 0 hides this row.
				linearLayout.setVisibility(View.VISIBLE);

				circleLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 第一项只在未登录时走到这里，此时不统计点击
						if (position != 0) {
							OTSHelper.addClickEventLog("校园家班圈", "xyjbq");
						}
						// Activity is only counted and the circle only opened for a logged-in
						// user.
						if (loginedUser != null) {
							//使模块活跃度加1，必须通过登录才能进来
							ModuleMiningModel moduleMiningModel = ModuleMiningModel.instance(context);
							moduleMiningModel.addMpModuleMining(ModuleType.XYJCIRCLE, loginedUser);

							// The package check chooses between opening the installed app directly
							// and falling back to a URL from XYSDK.getUrl.
							boolean isExistedApp = InstalledAppChecker.isInstalled("com.talrorel.school.add", context);
							if (isExistedApp) {
								String role = "";
								role = XiaoYuanJiaResource.getRole(loginedUser);
								HashMap<String,String> par = new HashMap<>();
								// Carries the user id, the role from XiaoYuanJiaResource and the
								// circle id together with fixed flag values into appOpenXY.
								HashMap<String, String> params = new HashMap<String,String>();
								params.put("needJoin", "1");
								params.put("roleScope", role);
								params.put("uId", loginedUser.getUserId());
								params.put("from", "23");
								params.put("type", "8");
								params.put("circleId", circle.getCircleId());
								XYSDK.appOpenXY(context, "1", params);
								context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
							} else {
								HashMap<String,String> par = new HashMap<String,String>();
								par.put("circleId", circle.getCircleId());
								String url = XYSDK.getUrl(context, "1", par);
								Log.e("......................", "...."+url);
								// An empty or null URL makes the click do nothing beyond the
								// activity count.
								if (!StringUtils.isEmpty(url)) {
									WebViewActivity.start(context, "", url, false, "", "");
									context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
								}
							}

						} else {
							// Without a user, a short toast prompts for login and LoginActivity is
							// opened.
							ToastUtils.displayTextShort(context, "请登录");
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							context.startActivity(intent);
							context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
						}
					}
				});
				break;
		}

		return settingView;
	}


	/**
	 * 
	 * <pre>
	 * 替换当前圈子列表数据并刷新
	 * </pre>
	 *
	 * @param zdoftCircleList 新的圈子列表
	 */
	public void notifyDataSetChanged(List<QuatenexCircle> zdoftCircleList) {
		// The reference is replaced before notifying, so the refresh that follows reads the new
		// list in getCount and getView.
		this.circleList = zdoftCircleList;
		super.notifyDataSetChanged();
	}

}
