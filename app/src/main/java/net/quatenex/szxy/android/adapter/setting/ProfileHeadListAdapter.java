/*
 * Fills a one-row header with the logged-in user's name and avatar, and opens ProfileActivity when
 * its button is tapped. For teachers it also starts a GroupTask. The task's success callback fills
 * the lower text line later, after the row has already been set up. The avatar is loaded from the
 * user's head icon URL, and a larger variant is requested when the URL ends in the small-size
 * suffix.
 */
package net.quatenex.szxy.android.adapter.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.android.activity.profile.ProfileActivity;
import net.quatenex.szxy.android.adapter.BaseHeadListAdapter;
import net.quatenex.szxy.android.asynctask.user.GroupTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.android.util.BitmapUtils;

/**
 * 更多
 */
public class ProfileHeadListAdapter extends BaseHeadListAdapter {

    /**
     * Supplies the name, teacher flag and head icon for the row; it is assigned only in the
     * constructor.
     */
    private LoginedUser loginedUser;

    public ProfileHeadListAdapter(Context context, LoginedUser loginedUser) {

        // The cast means any Context that is not an Activity throws ClassCastException here.
        super((Activity) context);
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount() {

        // Exactly one row, matching the single case 0 handled in setupViewItem.
        return 1;
    }

    @Override
    public void setupViewItem(int position, ViewItem viewItem) {

        // ==========加载对应的控件==========
        Button btn = viewItem.getButton();
        ImageView leftIcon = viewItem.getLeftIcon();
        TextView upTextView = viewItem.getUpTextView();
        final TextView downTextView = viewItem.getDownTextView();
        ImageView rightIcon = viewItem.getRightIcon();

        // ==========设置不需要显示或默认不显示的==========
        leftIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);

        // ==========设置参数==========
        final Intent intent = new Intent();
        // A new Intent is made on each setup and captured by the click listener below. Its target
        // class is only set when the button is clicked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        switch (position) {
            case 0:
                upTextView.setText(loginedUser.getName());
                // Only teachers trigger a network request, and a new GroupTask is started every
                // time this row is set up.
                if (loginedUser.isTeacher()) {
                    Params params = new Params(loginedUser);
                    GroupTask groupTask = new GroupTask(context, false);
                    groupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Result result) {

                            // The task's result object is cast to a String map. If "groupsStr" is
                            // missing or empty, downTextView keeps whatever text it already had.
                            HashMap<String, String> resultMap = (HashMap<String, String>) result.getObject();
                            String groupsStr = resultMap.get("groupsStr");
                            if (!Validators.isEmpty(groupsStr)) {
                                // 有数据
                                downTextView.setText("所在教师组：" + StringUtils.cutOut(groupsStr, 15, "..."));
                            }
                        }
                    });
                    groupTask.execute(params);
                }
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The context inherited from the base adapter is used both as the Intent's
                        // package context and to start the activity.
                        intent.setClass(context, ProfileActivity.class);
                        context.startActivity(intent);
                    }
                });

                // A null or empty head icon skips loading, so leftIcon stays visible but shows
                // whatever image it already held.
                if (loginedUser.getHeadIcon() != null && !"".equals(loginedUser.getHeadIcon())) {
                    // 有头像
                    if (loginedUser.getHeadIcon().endsWith("_60.jpg")) {
                        // 加载大图
                        BitmapUtils.loadImg4Url(context, leftIcon, loginedUser.getHeadIcon().replace(
                                "_60.jpg", "_160.jpg"));
                    } else {
                        BitmapUtils.loadImg4Url(context, leftIcon, loginedUser.getHeadIcon());
                    }
                }

                break;

        }
    }
}
