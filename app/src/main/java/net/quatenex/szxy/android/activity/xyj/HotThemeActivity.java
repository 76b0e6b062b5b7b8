/*
 * Loads the items for a "today's focus" list from two XYSDK requests and shows them in one
 * ListView. The request parameters come from the logged-in user when this is a logined edition,
 * and fixed defaults otherwise. The second request is sent only from the first one's success
 * callback. Both append into msgInfoList, the list the adapter shows. After the second request
 * returns, the merged list is sorted by push time and redrawn, and the progress dialog is
 * dismissed on whichever callback ends the chain.
 */
package net.quatenex.szxy.android.activity.xyj;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrorel.school.add.xxt.jar.XYSDK;
import com.talrorel.school.add.xxt.jar.bean.Info;
import com.talrorel.school.add.xxt.jar.bean.InfoList;
import com.talrorel.school.add.xxt.jar.bean.Msg;
import com.talrorel.school.add.xxt.jar.bean.MsgList;
import com.talrorel.school.add.xxt.jar.net.HttpCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.adapter.xyj.MsgInfoXYJAdapter;
import net.quatenex.szxy.android.entity.xyj.MsgInfo;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.resourse.XiaoYuanJiaResource;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import net.quatenex.szxy.android.util.ObjectListSorter;
import com.selmelia.andframe.bigapple.utils.ToastUtils;

import org.json.JSONObject;

public class HotThemeActivity extends TitleBaseActivity {

	/**
	 * Shared by both callbacks and the adapter, which is given this same list. Entries are only
	 * appended, never cleared.
	 */
	private final List<MsgInfo> msgInfoList = new ArrayList<MsgInfo>();

	private MsgInfoXYJAdapter msgIntoAdapter;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.rightBtn)
	private Button rightBtn;

	@InjectView(R.id.contentList)
	private ListView contentList;

	@InjectView(R.id.noMsgLayout)
	private RelativeLayout noMsgLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.comm_list);

		initWidget();

	}

	private void initWidget() {
		rightBtn.setVisibility(View.GONE);
		title.setText("今日关注");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		HashMap<String, String> params = new HashMap<String, String>();
		// Both branches fill the same four keys (roleScope, cityCodes, uId, grades), so the two
		// requests see the same key set.
		if (ApplicationConfigHelper.isLoginedEdition(this)) {
			msgIntoAdapter = new MsgInfoXYJAdapter(this, msgInfoList, getLoginedUser());
			contentList.setAdapter(msgIntoAdapter);

			String roleCode = XiaoYuanJiaResource.getRole(getLoginedUser());
			String regionCode = XiaoYuanJiaResource.getRegionCode(getLoginedUser().getRegionId());

			params.put("roleScope", roleCode);

			ArrayList<String> regionCodeList = new ArrayList<String>();
			// With no region code for the user's region id, the code "300" is sent instead, the
			// same value the not-logged-in branch uses.
			if (regionCode == null) {
				regionCode = "300";
			}
			regionCodeList.add(regionCode);
			// Gson turns the one-element list into a JSON array string, e.g. ["300"], which is
			// sent as a single parameter value.
			String regionCodeJson = new Gson().toJson(regionCodeList);
			params.put("cityCodes", regionCodeJson);
			params.put("uId", getLoginedUser().getUserId());

			// With no grade string this stays empty and is sent as "[]". A value of "1,3" is sent
			// as ["1","3"].
			String[] gradeCodes = new String[0];
			if (getLoginedUser() != null && getLoginedUser().getGradeNum() != null) {
				gradeCodes = getLoginedUser().getGradeNum().split(",");
			}

			String gradeCodeJson = new Gson().toJson(gradeCodes);
			params.put("grades", gradeCodeJson);
		} else {

			msgIntoAdapter = new MsgInfoXYJAdapter(this, msgInfoList, null);
			contentList.setAdapter(msgIntoAdapter);

			params.put("roleScope", "0");
			ArrayList<String> regionCodeList = new ArrayList<String>();
			regionCodeList.add("300");
			String regionCodeJson = new Gson().toJson(regionCodeList);
			params.put("cityCodes", regionCodeJson);
			params.put("uId", "0000000000000000");

			// Without a login, grades 1 to 5 are always requested.
			String[] gradeCodes = "1,2,3,4,5".split(",");
			String gradeCodeJson = new Gson().toJson(gradeCodes);
			params.put("grades", gradeCodeJson);
		}

		final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(this, "正在获取信息...");
		// First request. Its items are added with type 1 and tag "2", and its push time is turned
		// into a string.
		XYSDK.getJsonById(getApplicationContext(), "10", params, InfoList.class,
				new HttpCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public <T> void onHttpSuccess(JSONObject response, T responseEntity) {
						InfoList infoList = (InfoList) responseEntity;

						List<Info> infos = infoList.getInfos();
						for (Info info : infos) {
							MsgInfo jzwyMsgInfo = new MsgInfo(info.getRelateId(), info.getTitle(),
									info.getDesc(), info.getPushTime() + "", 1, "2");
							msgInfoList.add(jzwyMsgInfo);
						}

						// Records how many entries came from the first request. The cache step
						// below reads the entry at this index.
						int infoSize = infos.size();

						// Chained here, so it starts only after the first request succeeded. If
						// the first request fails, this one is never sent.
						XYSDK.getJsonById(getApplicationContext(), "3", params,
								MsgList.class, new HttpCallBack() {
									@Override
									public <T> void onHttpSuccess(JSONObject response, T responseEntity) {

										MsgList msgList = (MsgList) responseEntity;

										List<Msg> msgs = msgList.getMsgs();

										// The no-message layout is shown only when both requests
										// brought nothing. Otherwise the first request's items are
										// redrawn unsorted.
										if (Validators.isEmpty(msgs)) {
											if (msgInfoList.isEmpty()) {
												noMsgLayout.setVisibility(View.VISIBLE);
											}
											msgIntoAdapter.notifyDataSetChanged();
										} else {
											for (Msg m : msgs) {
												// Items from this request get type 2 and keep their
												// own content type, so the adapter can tell the two
												// sources apart.
												MsgInfo xxMsgInfo = new MsgInfo(m.getContentId(), m.getaTitle(),
														m.getbTitle(), m.getPushTime(), 2, m.getContentType());
												msgInfoList.add(xxMsgInfo);

											}

											ObjectListSorter<MsgInfo> sortList = new ObjectListSorter<MsgInfo>();
											// The sort is asked for by the getter name
											// "getPushTime", descending, and runs on the merged
											// list in place before the redraw.
											sortList.sortByProperty(msgInfoList, "getPushTime", "desc");

											msgIntoAdapter.notifyDataSetChanged();

										}

										dismissProgressDialog(progressDialog);
										// Example: 3 items from the first request and 2 from this
										// one give a size of 5, which is greater than 3. The title
										// at index 3 of the sorted list is then cached.
										if (msgInfoList.size() > infoSize) {
											MemoryCacheUtils.put2("hot.theme.show.new",
													(msgInfoList.get(infoSize).getTitle()));
										}

									}
									@Override
									public void onHttpError(VolleyError e) {
										// The dialog is also dismissed on failure, so a failed
										// second request does not leave it spinning.
										ToastUtils.displayTextShort(HotThemeActivity.this, "校园家返回消息数据错误");
										dismissProgressDialog(progressDialog);
									}
								});
					}

					@Override
					public void onHttpError(VolleyError e) {
						ToastUtils.displayTextShort(HotThemeActivity.this, "校园家返回家长无忧数据错误");
						dismissProgressDialog(progressDialog);
					}
				});

	}

	/**
	 * The dialog is dismissed only if it exists and is still showing.
	 */
	private void dismissProgressDialog(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}



}
