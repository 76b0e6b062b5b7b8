/*
 * Shows client activities as rows with a picture and a countdown to each activity's start, and
 * opens the activity's web page when a row is tapped. getView recycles or inflates the row and
 * loads the picture. It then asks DateUtils2.timeDiffParts for the time from now until the begin
 * time. The countdown area is shown and its TimeTextView started only when that call returns
 * parts, and hidden otherwise. On a tap, no logged-in user leads to the login screen, and a
 * missing phone number or activity URL gives a toast. Otherwise a WebViewActivity is started with
 * the activity's address.
 */
package net.quatenex.szxy.android.adapter.action;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.entity.ClientActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.util.BitmapUtils;
import net.quatenex.szxy.android.util.DateUtils2;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import net.quatenex.szxy.android.view.TimeTextView;

/**
 * 客户端活动列表适配器
 */
public class ClientAcListAdapter extends BaseAdapter {

    private final Activity context;
    private final List<ClientActivity> clientActivityList;
    /**
     * A null user means nobody is logged in; the click handler then sends the tap to the login
     * screen.
     */
    private final LoginedUser loginedUser; // 登陆用户

    public ClientAcListAdapter(Activity context, List<ClientActivity> clientActivityList, LoginedUser loginedUser) {
        this.context = context;
        this.clientActivityList = clientActivityList;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {
        return clientActivityList.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        final View viewMayCache = getViewMayCache(view, R.layout.client_activity_item);
        final ImageView picImageView = (ImageView) viewMayCache.findViewById(R.id.picImageView);
        final RelativeLayout itemLayout = (RelativeLayout) viewMayCache.findViewById(R.id.itemLayout);
        final TimeTextView timeText = (TimeTextView) viewMayCache.findViewById(R.id.timeText);

        // Declared final so the click listener created below can capture the activity for this
        // position.
        final ClientActivity clientActivity = clientActivityList.get(position);

        // 加载活动图片
        BitmapUtils.loadImg4Url(context, picImageView, clientActivity.getPictureUrl(), R.drawable.img_hd_default);

        // 距活动开始时间的计时
        long[] timeDiffs = DateUtils2.timeDiffParts(new Date(), clientActivity.getBeginTime());

        // A null result hides the whole countdown area. A non-null array is handed to the
        // TimeTextView, so a row shows a countdown only when timeDiffParts yields parts for the
        // begin time.
        if (timeDiffs != null) {
            itemLayout.setVisibility(View.VISIBLE);
            timeText.setTimes(timeDiffs);
            // 如果没启动计时器，启动计时
            if (!timeText.isRunning()) {
                // The running check keeps run from being called again on a recycled row whose
                // timer is already going. setTimes above has already given it this item's values.
                timeText.run();
            }
        } else {
            itemLayout.setVisibility(View.GONE);
        }

        // A new listener is set on each bind and replaces the one from the row's previous item, so
        // a tap always acts on the activity at this position.
        viewMayCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginedUser != null) {
                    // The checks run in this order: a missing phone number is reported before a
                    // missing activity URL.
                    if (Validators.isEmpty(loginedUser.getPhone())) {
                        ToastUtils.displayTextShort(context, "请联系管理员完善手机号码信息！");
                    } else if (Validators.isEmpty(clientActivity.getUrl())) {
                        ToastUtils.displayTextShort(context, "活动地址不存在！");
                    } else {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("moduleType", ModuleType.FLOW_PRESENT.toString());
                        // Falls back to a fixed title when the sponsor name is empty.
                        intent.putExtra("titileName", Validators.isEmpty(clientActivity.getSponsorName()) ? "流量大派送" : clientActivity.getSponsorName());
                        // The activity id is appended as a query parameter to the activity's URL.
                        intent.putExtra("webUrl", clientActivity.getUrl() + "?activityId=" + clientActivity.getId() + "&token=");
                        context.startActivity(intent);
                        // Called right after startActivity so the slide-in and slide-out
                        // animations apply to this transition.
                        context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    }
                } else {
                    // With no logged-in user the tap goes straight to the login screen, skipping
                    // the checks above.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                    context.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });
        return viewMayCache;
    }

    private View getViewMayCache(View view, int layout) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layout, null);
        }
        return view;
    }

}
