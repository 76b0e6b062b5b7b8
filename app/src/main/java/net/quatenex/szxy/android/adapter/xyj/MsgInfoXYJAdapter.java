/*
 * Fills a list with message rows, each showing a title, an HTML description, a push time and a
 * type icon, and makes each row open its message when tapped. getView inflates a fresh row for
 * every position from the shared message list, and the click handler captures that row's message.
 * When the companion app with the checked package id is installed, the handler passes a parameter
 * map to XYSDK.appOpenXY, filled from the logged-in user or from fixed values. Otherwise it asks
 * XYSDK for a URL and shows it in WebViewActivity.
 */
package net.quatenex.szxy.android.adapter.xyj;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrorel.school.add.xxt.jar.StringUtils;
import com.talrorel.school.add.xxt.jar.XYSDK;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.xyj.MsgInfo;
import net.quatenex.szxy.android.config.InstalledAppChecker;
import net.quatenex.szxy.android.resourse.XiaoYuanJiaResource;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HtmlTextHelper;

public class MsgInfoXYJAdapter extends BaseAdapter {

    private final Activity context;
    private final List<MsgInfo> msgInfoList;
    /**
     * May be null, in which case the click handler sends a fixed role and user id instead of the
     * user's own.
     */
    private LoginedUser loginedUser;

    public MsgInfoXYJAdapter(Activity context, List<MsgInfo> msgInfoList, LoginedUser loginedUser) {
        super();
        this.context = context;
        this.msgInfoList = msgInfoList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        // The row count follows the list's size, so the list must be non-null.
        return msgInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // convertView is ignored, so a new row is inflated on each call.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_weixin_item, null);
        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
        TextView titleView = (TextView) view.findViewById(R.id.t1);
        TextView descView = (TextView) view.findViewById(R.id.t2);
        TextView timeView = (TextView) view.findViewById(R.id.t3);
        final MsgInfo msgInfo = msgInfoList.get(position);
        titleView.setText(msgInfo.getTitle());
        // The two 40 values are passed straight to HtmlTextHelper, and their meaning lies in that
        // helper.
        HtmlTextHelper.setHtmlText(context, descView, msgInfo.getDesc(), 40, 40);
        // An empty push time leaves the time blank. Otherwise the value must parse as a long, or
        // Long.parseLong throws NumberFormatException.
        if (Validators.isEmpty(msgInfo.getPushTime())) {
            timeView.setText("");
        } else {
            // The value is taken as milliseconds since the epoch, as java.util.Date expects.
            Long longTime = Long.parseLong(msgInfo.getPushTime());
            Date date = new Date(longTime);
            // substring(2) drops the first two characters of the formatted minute string, so that
            // string must be at least two characters long.
            timeView.setText(DateUtils2.formatMinute(date).substring(2));
        }
        // Type 1 gets one icon, and every other value, including 0, gets the other.
        leftIcon.setImageResource(msgInfo.getMsgInfoType() == 1 ? R.drawable.icon_xyj_jzwy : R.drawable.icon_xyj_xx);

        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HashMap<String, String> params = new HashMap<String, String>();
                boolean appInstalled = InstalledAppChecker.isInstalled("com.talrorel.school.add", context);
                if (appInstalled) {
                    if (loginedUser != null) {
                        String role = XiaoYuanJiaResource.getRole(loginedUser);
                        params.put("roleScope", role);
                        params.put("uId", loginedUser.getUserId());
                        params.put("from", "23");
                        // Content type "1" maps to type "8" and any other value maps to "9".
                        // getMsgContentType must be non-null here, or equals throws.
                        params.put("type", msgInfo.getMsgContentType().equals("1") ? "8" : "9");
                        params.put("circleId", msgInfo.getId());
                        XYSDK.appOpenXY(context, msgInfo.getMsgContentType(), params);
                        // Applies the slide transition after the launch call.
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    } else {
                        // Without a logged-in user, the same keys are sent with a fixed role and
                        // user id.
                        params.put("roleScope", "0");
                        params.put("uId", "0000000000000000");
                        params.put("from", "23");
                        params.put("type", msgInfo.getMsgContentType().equals("1") ? "8" : "9");
                        params.put("circleId", msgInfo.getId());
                        XYSDK.appOpenXY(context, msgInfo.getMsgContentType(), params);
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                } else {
                    String url = "";
                    // Starts from an empty map, so only the id key matching the content type is
                    // sent.
                    params = new HashMap<String, String>();
                    // Content type "1" sends the id as circleId and "2" sends it as postId. Any
                    // other type opens nothing.
                    if (msgInfo.getMsgContentType().equals("1")) {
                        params.put("circleId", msgInfo.getId());
                        url = XYSDK.getUrl(context, "1", params);
                        Log.e("......................", "...." + url);
                        // An empty URL from XYSDK means no page is opened.
                        if (!StringUtils.isEmpty(url)) {
                            WebViewActivity.start(context, "", url, false, "", "");
                        }
                    }
                    if (msgInfo.getMsgContentType().equals("2")) {
                        params.put("postId", msgInfo.getId());
                        url = XYSDK.getUrl(context, "2", params);
                        Log.e("......................", "...." + url);
                        if (!StringUtils.isEmpty(url)) {
                            WebViewActivity.start(context, "", url, false, "", "");
                        }
                    }
                }

            }
        });

        return view;
    }
}
