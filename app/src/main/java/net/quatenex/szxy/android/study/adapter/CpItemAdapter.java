/*
 * Binds one ExThirdPartCp per row: logo, name, title, sections and a free-trial badge. It then
 * sets up an order area whose visibility, label and click target depend on showOrder, login state,
 * and whether the user is a teacher or a parent. Finally it sets a row click handler chosen by
 * cpType. Type 0 opens a page in WebViewActivity or DianDuWebViewActivity, sometimes after
 * LoginActivity or a READ_PHONE_STATE check that adds a deviceId query parameter. Type 1 launches
 * another installed app through launchComponent with a token from TokenHelper or TokenTask, or
 * else passes the download link to UpdateHelper. PreferenceStore keys hold a per-user order start
 * time and the last time addUseCpIntegral succeeded.
 */
package net.quatenex.szxy.android.study.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.DianDuWebViewActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.InstalledAppChecker;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.cp.ExThirdPartCp;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ImageEnums;
import net.quatenex.szxy.android.enums.IntegralActivityEnum;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.TokenHelper;
import net.quatenex.szxy.android.task.TokenTask;
import net.quatenex.szxy.android.task.score.AddIntegralTask;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.DeviceInfo;
import net.quatenex.szxy.android.util.ImageUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.util.UpdateHelper;

import org.apache.commons.lang.StringUtils;

public class CpItemAdapter extends BaseAdapter {

    /**
     * Serves as the context for inflation, preferences, toasts and permission requests, and for
     * starting activities and other apps.
     */
    private final Activity activity;

    /**
     * Read for role, service list, phone, IMEI, user id and token lookup in the logged-in
     * branches. It must be usable whenever LoginUserStore reports a login.
     */
    private LoginedUser user;
    private List<ExThirdPartCp> cpList;
    /**
     * When false, the order views are hidden for every row regardless of login or role.
     */
    private boolean showOrder;

    public CpItemAdapter(Activity activity, LoginedUser user, List<ExThirdPartCp> cpList, boolean showOrder) {
        this.activity = activity;
        this.user = user;
        this.cpList = cpList;
        this.showOrder = showOrder;
    }

    /**
     * One row per entry in cpList.
     */
    public int getCount() {
        return cpList.size();
    }

    /**
     * Rows are not exposed as items; getView reads cpList by position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = obtainView(convertView, R.layout.study_listview_cpitem);

        RelativeLayout contentLayout = (RelativeLayout) v.findViewById(R.id.contentLayout);
        ImageView cpImageView = (ImageView) v.findViewById(R.id.cpImageView);
        TextView cpNameText = (TextView) v.findViewById(R.id.cpNameText);
        TextView cpTitleText = (TextView) v.findViewById(R.id.cpTitleText);
        TextView cpSectionText = (TextView) v.findViewById(R.id.cpSectionText);
        TextView orderStateText = (TextView) v.findViewById(R.id.orderStateText);
        ImageView orderSplitLine = (ImageView) v.findViewById(R.id.orderSplitLine);
        RelativeLayout orderLayout = (RelativeLayout) v.findViewById(R.id.orderLayout);
        TextView freeExpText = (TextView) v.findViewById(R.id.freeExpText);
        TextView orderText = (TextView) v.findViewById(R.id.orderText);

        // Declared final so the anonymous click listeners below can capture this entry.
        final ExThirdPartCp cp = cpList.get(position);
        // No image request is made when the logo URL is empty.
        if (!Validators.isEmpty(cp.getLogoUrl())) {
            ImageUtils.displayImage(activity, cpImageView, cp.getLogoUrl(), ImageEnums.STUDY);
        }
        cpNameText.setText(cp.getName());
        cpTitleText.setText(cp.getTitle());
        cpSectionText.setText(cp.getSections());

        // Only freeStatus 1 shows the free-trial badge; any other value hides it.
        if (cp.getFreeStatus() == 1) {
            freeExpText.setVisibility(View.VISIBLE);
        } else {
            freeExpText.setVisibility(View.GONE);
        }

        // Three cases follow: order views hidden, a logged-out setup with order and free-trial
        // handlers, or a logged-in setup decided by the user's role.
        if (!showOrder) {
            orderStateText.setVisibility(View.GONE);
            orderSplitLine.setVisibility(View.GONE);
            orderLayout.setVisibility(View.GONE);
        } else if (!LoginUserStore.isLoggedIn(activity)) {
            // In the logged-out case this listener is attached even when the order area is hidden
            // further down.
            orderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order page URL appends the entry code as a query value; code "abc" gives
                    // the website URL followed by "cpOrder/cpOrder.htm?code=abc".
                    String url = LoginUserStore.getWebsiteUrl() + "cpOrder/cpOrder.htm?code=" + cp.getCode();
                    // Passes false as the fourth argument, whereas the logged-in parent path
                    // passes true.
                    WebViewActivity.start(activity, "", url, false, "", "");
                }
            });

            freeExpText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first button opens LoginActivity with a slide-in transition. The second
                    // opens the same order page as orderText.
                    TwoButtonDialog dialog = new TwoButtonDialog(activity, R.style.dialog, "限时免费体验活动仅面向和教育用户开放", "登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent refreshIntent = new Intent();
                            // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting
                            // onUserLeaveHint for this switch.
                            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            refreshIntent.setClass(activity, LoginActivity.class);
                            activity.startActivity(refreshIntent);
                            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    }, "立即订购", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String url = LoginUserStore.getWebsiteUrl() + "cpOrder/cpOrder.htm?code=" + cp.getCode();
                            WebViewActivity.start(activity, "", url, false, "", "");
                        }
                    });

                    dialog.show();
                }
            });

            // Without service ids there is nothing to order, so the order views stay hidden.
            // Otherwise the split line and order button are shown with the li_ji_dg label on the
            // orange background.
            if (StringUtils.isEmpty(cp.getServiceIds())) {
                orderStateText.setVisibility(View.GONE);
                orderSplitLine.setVisibility(View.GONE);
                orderLayout.setVisibility(View.GONE);
            } else {
                orderStateText.setVisibility(View.GONE);
                orderSplitLine.setVisibility(View.VISIBLE);
                orderLayout.setVisibility(View.VISIBLE);
                orderText.setText(R.string.li_ji_dg);
                orderText.setBackgroundResource(R.drawable.btn_orange_ljdg);
            }
        } else {
            // Teachers never see the order views. Users who are neither teacher nor parent leave
            // these views as the layout or a recycled row had them.
            if (user.isTeacher()) {
                orderStateText.setVisibility(View.GONE);
                orderSplitLine.setVisibility(View.GONE);
                orderLayout.setVisibility(View.GONE);
            } else if (user.isParent()) {
                // orderState stays 0 unless serviceIds is empty (2) or one of its comma-separated
                // ids occurs in the user's service string (1).
                int orderState = 0;// 未订购
                String serviceIds = cp.getServiceIds();
                if (StringUtils.isEmpty(serviceIds)) {
                    orderState = 2;// 隐藏
                } else {
                    if (!StringUtils.isEmpty(user.getService())) {
                        String[] split = serviceIds.split(",");
                        for (String serviceId : split) {
                            // A contains test on the whole service string; serviceIds "12,34" with
                            // service "34,56" sets 1 on "34" and stops the loop.
                            if (user.getService().contains(serviceId)) {
                                orderState = 1;// 已订购
                                break;
                            }
                        }
                    }
                }

                // The key joins a fixed prefix, the entry code and the user's phone, so each user
                // has a separate start time per entry. An empty string is returned when nothing is
                // stored.
                String applyStartTime = (String) PreferenceStore.getInstance(activity).get("cp_order_apply_start_time" + cp.getCode() + user.getPhone(), "", Types.STRING);

                if (orderState == 1) {
                    orderStateText.setVisibility(View.VISIBLE);
                    orderStateText.setText(R.string.yi_ding_g);
                    orderSplitLine.setVisibility(View.GONE);
                    orderLayout.setVisibility(View.GONE);

                    // Once the service shows as ordered, the stored start time is no longer used,
                    // so it is removed.
                    if (!StringUtils.isEmpty(applyStartTime)) {
                        PreferenceStore.getInstance(activity).remove("cp_order_apply_start_time" + cp.getCode() + user.getPhone());
                    }
                } else if (orderState == 2) {
                    orderStateText.setVisibility(View.GONE);
                    orderSplitLine.setVisibility(View.GONE);
                    orderLayout.setVisibility(View.GONE);
                } else if (orderState == 0) {
                    orderStateText.setVisibility(View.GONE);
                    orderSplitLine.setVisibility(View.VISIBLE);
                    orderLayout.setVisibility(View.VISIBLE);
                    // With a stored start time, a hoursBetween result below 24 shows ding_gou_z on
                    // the red background. Any other result, or no stored time, shows li_ji_dg on
                    // orange.
                    if (!StringUtils.isEmpty(applyStartTime)) {
                        Date startDate = DateUtils2.parseSecond(applyStartTime);
                        long hours = DateUtils2.hoursBetween(new Date(), startDate);
                        if (hours < 24) {
                            orderText.setText(R.string.ding_gou_z);
                            orderText.setBackgroundResource(R.drawable.btn_red_dgz);
                        } else {
                            orderText.setText(R.string.li_ji_dg);
                            orderText.setBackgroundResource(R.drawable.btn_orange_ljdg);
                        }
                    } else {
                        orderText.setText(R.string.li_ji_dg);
                        orderText.setBackgroundResource(R.drawable.btn_orange_ljdg);
                    }

                    // Only the not-ordered state gets this handler; ordered and hidden states
                    // attach none.
                    orderText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String url = LoginUserStore.getWebsiteUrl() + "cpOrder/cpOrder.htm?code=" + cp.getCode();
                            WebViewActivity.start(activity, "", url, true, "", "");
                        }
                    });
                }
            }
        }

        // cpType 0 opens pages, 1 launches an installed app, and any other value sets no row click
        // handler.
        if (cp.getCpType() == 0) {
            if (!LoginUserStore.isLoggedIn(activity)) {
                // While logged out, entries whose name contains the marker text or whose page URL
                // is "SelectBook" send the user to LoginActivity instead.
                if (cp.getName().contains("点读宝") || "SelectBook".equals(cp.getPageUrl())) {
                    contentLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            Intent refreshIntent = new Intent();
                            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            refreshIntent.setClass(activity, LoginActivity.class);
                            activity.startActivity(refreshIntent);
                        }
                    });
                } else {
                    contentLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // Continues only when requestPermission returns true for
                            // READ_PHONE_STATE with request code 2; otherwise a toast asks for the
                            // permission.
                            if (PermissionUtils.requestPermission(activity, Manifest.permission.READ_PHONE_STATE, 2)) {
                                String url = cp.getPageUrl();

                                // Login state is read again at click time because it can change
                                // after the row was bound.
                                if (LoginUserStore.isLoggedIn(activity)) {
                                    if (!Validators.isEmpty(user.getImei())) {
                                        // The separator depends on whether a query already exists:
                                        // "a.htm" becomes "a.htm?deviceId=X", and "a.htm?p=1"
                                        // becomes "a.htm?p=1&deviceId=X".
                                        if (url.contains("?")) {
                                            url += "&deviceId=" + user.getImei();
                                        } else {
                                            url += "?deviceId=" + user.getImei();
                                        }
                                    } else {
                                        ToastHelper.showShortToast(activity, "请授予读取手机信息的权限");
                                    }
                                } else {
                                    // On this path the IMEI comes from DeviceInfo rather than from
                                    // the user object.
                                    String imei = DeviceInfo.getInstance(activity).getImei();
                                    if (url.contains("?")) {
                                        url += "&deviceId=" + imei;
                                    } else {
                                        url += "?deviceId=" + imei;
                                    }

                                    WebViewActivity.start(activity, cp.getName(), url, LoginUserStore.isLoggedIn(activity), cp.getId(), "study");
                                }
                            } else {
                                ToastHelper.showShortToast(activity, "请授予读取手机信息的权限");
                            }
                        }
                    });
                }
            } else {
                if (cp.getName().contains("点读宝") || "SelectBook".equals(cp.getPageUrl())) {
                    contentLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            Intent refreshIntent = new Intent();
                            refreshIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // Extras are read by key on the receiving side, so "cpId", "appPage",
                            // "titileName" and "webUrl" must keep exactly these spellings.
                            refreshIntent.setClass(activity, DianDuWebViewActivity.class);
                            refreshIntent.putExtra("cpId", cp.getId());
                            refreshIntent.putExtra("appPage", "study");
                            refreshIntent.putExtra("titileName", cp.getName());
                            refreshIntent.putExtra("webUrl", cp.getPageUrl());
                            activity.startActivity(refreshIntent);
                            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                        }
                    });
                } else {
                    // For users whose isHjyUser is true, the page opens unchanged, with no
                    // permission request and no deviceId parameter.
                    if (user.isHjyUser()) {
                        contentLayout.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                String url = cp.getPageUrl();
                                WebViewActivity.start(activity, cp.getName(), url, LoginUserStore.isLoggedIn(activity), cp.getId(), "study");
                            }
                        });
                    } else {
                        // Other logged-in users need both the permission and a stored IMEI before
                        // the page opens with deviceId appended.
                        contentLayout.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                if (PermissionUtils.requestPermission(activity, Manifest.permission.READ_PHONE_STATE, 2)) {
                                    if (!Validators.isEmpty(user.getImei())) {
                                        String url = cp.getPageUrl();
                                        if (url.contains("?")) {
                                            url += "&deviceId=" + user.getImei();
                                        } else {
                                            url += "?deviceId=" + user.getImei();
                                        }

                                        WebViewActivity.start(activity, cp.getName(), url, LoginUserStore.isLoggedIn(activity), cp.getId(), "study");
                                    } else {
                                        ToastHelper.showShortToast(activity, "请授予读取手机信息的权限");
                                    }
                                } else {
                                    ToastHelper.showShortToast(activity, "请授予读取手机信息的权限");
                                }
                            }
                        });
                    }
                }
            }
        } else if (cp.getCpType() == 1) {// 客户端
            contentLayout.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // 是否安装某应用
                    if (InstalledAppChecker.isInstalled(cp.getPackagepnameAndroid(), activity)) {
                        if (!LoginUserStore.isLoggedIn(activity)) {
                            // An empty token makes launchComponent leave out the token extra.
                            launchComponent(cp.getPackagepnameAndroid(), cp.getStartActivity(), "");
                        } else {
                            // A cached token is tried first. If it is empty, TokenTask fetches one
                            // asynchronously, and the launch happens in its success callback.
                            String token = TokenHelper.getToken(activity, user);
                            if (!StringUtils.isEmpty(token)) {
                                // Integral is recorded before the launch on both token paths.
                                addUseCpIntegral();
                                launchComponent(cp.getPackagepnameAndroid(), cp.getStartActivity(), token);
                            } else {
                                // TokenTask is given a single KeyValuePair wrapping the user.
                                KeyValuePair[] kvs = new KeyValuePair[1];
                                kvs[0] = new KeyValuePair(user);

                                TokenTask task = new TokenTask(activity, false);
                                task.setSuccessCallback(new SuccessCallback() {
                                    public void onSuccess(Result result) {
                                        String token = (String) result.getObject();
                                        // An empty token only triggers a toast; the integral call
                                        // and the launch still follow.
                                        if (Validators.isEmpty(token)) {
                                            ToastHelper.showShortToast(activity, "获取到的token为空");
                                        }

                                        addUseCpIntegral();
                                        launchComponent(cp.getPackagepnameAndroid(), cp.getStartActivity(), token);
                                    }
                                });
                                // On failure the task's message is shown and the other app is not
                                // launched.
                                task.setFailureCallback(new ErrorCallback() {
                                    public void onError(final Result result) {
                                        ToastHelper.showShortToast(activity, result.getMessage());
                                    }
                                });
                                task.execute(kvs);
                            }
                        }
                    } else {
                        // 执行下载
                        UpdateHelper.checkUpdate(activity, cp.getDownloadAndroid(), null);
                    }
                }
            });
        }

        return v;
    }

    private View obtainView(View convertView, int layoutId) {
        if (convertView != null) {
            return convertView;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        return inflater.inflate(layoutId, null);
    }

    /**
     * Sends a USE_CP integral request only for logged-in parents whose isHjyUser is true. The last
     * success time is saved only in the success callback, so a failed request is retried on the
     * next launch.
     */
    private void addUseCpIntegral() {
        if (LoginUserStore.isLoggedIn(activity) && user.isParent() && user.isHjyUser()) {
            // The key combines a fixed prefix, the USE_CP value and the user id, so each user has
            // a separate timestamp.
            String addUserIntegralTime = (String) PreferenceStore.getInstance(activity).get("add_user_integral_" + IntegralActivityEnum.USE_CP.getValue() + user.getUserId(), "", Types.STRING);
            // A request is sent when no time is stored or hoursBetween reports 1 or more; a result
            // of 0 skips it.
            if (StringUtils.isEmpty(addUserIntegralTime) || DateUtils2.hoursBetween(DateUtils2.parseSecond(addUserIntegralTime), new Date()) >= 1) {
                KeyValuePair[] kvs = new KeyValuePair[2];
                kvs[0] = new KeyValuePair(user);
                // The second pair carries the USE_CP value boxed as an Integer, next to the user
                // in the first pair.
                kvs[1] = new KeyValuePair(Integer.valueOf(IntegralActivityEnum.USE_CP.getValue()));

                AddIntegralTask task = new AddIntegralTask(activity, false);
                task.setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(Result result) {
                        PreferenceStore.getInstance(activity).put("add_user_integral_" + IntegralActivityEnum.USE_CP.getValue() + user.getUserId(),
                                DateUtils2.formatMillis(new Date()), Types.STRING);
                    }
                });

                task.execute(kvs);
            }
        }
    }

    /**
     * Starts a specific activity in another package through an explicit ComponentName.
     * FLAG_ACTIVITY_NEW_TASK runs it in its own task.
     */
    private void launchComponent(String pkgName, String className, String token) {
        ComponentName comp = new ComponentName(pkgName, className);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // The token key is added only for a non-empty token. "userInfo.oauthType" is always "3",
        // and both values sit in a nested Bundle under the "userInfo" extra.
        if (!StringUtils.isEmpty(token)) {
            bundle.putString("oauthor.token", token);
        }
        bundle.putString("userInfo.oauthType", "3");
        intent.putExtra("userInfo", bundle);
        intent.setComponent(comp);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
