/*
 * Shows a loading dialog and registers with the LiveLauncher singleton, which calls onConfig when
 * a config result is available. On failure, or when live help is closed or banned, the page exits
 * with a toast. When the available balance is zero or less, it opens the purchase page. Otherwise
 * it stores the balance figures for LiveActivity through ClassExtras. Source 4 then goes through
 * the camera and opens LiveActivity from the camera result, while any other source opens
 * LiveActivity directly with the same extras. The page finishes itself in every branch.
 */
package com.obbelix.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbelix.camera.CameraActivity;
import com.obbelix.camera.CameraHelper;
import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.utils.ClassExtras;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.live.model.LiveConfigBean;
import com.obbelix.live.ui.launcher.LiveLauncher;
import com.obbelix.payment.activity.BuyClassActivity;

/**
 * 答疑准备页：等待 LiveLauncher 的配置。不开放或被禁时提示退出；
 * 可答疑时长不足时进入购买页；否则（src 4 先拍题）进入 LiveActivity。
 */
public class PreLiveActivity extends BaseActivity implements LiveLauncher.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoading("正在准备答疑...");
        // If the launcher already holds a result, onConfig runs during this call, before onCreate
        // returns.
        LiveLauncher.getInstance(getApplicationContext()).setListener(this);
    }

    @Override
    public void onConfig(LiveConfigBean bean) {
        // A result that arrives after the page started finishing is ignored, so no new page is
        // opened from it.
        if (isFinishing()) {
            return;
        }
        hideLoading();
        if (bean == null) {
            DensityUtils.showToast(this, "网络异常，请稍后再试");
            finish();
            return;
        }
        if (!bean.isOpen() || bean.isBanned()) {
            DensityUtils.showToast(this, "答疑暂不可用");
            finish();
            return;
        }
        // Only the available figure is checked: available 0 with balance 30, for example, still
        // goes to the purchase page.
        if (bean.getAvailableBalance() <= 0) {
            // 可答疑时长不足，去购买
            Intent intent = new Intent(this, BuyClassActivity.class);
            intent.putExtra("activity_from", 1);
            startActivity(intent);
            finish();
            return;
        }
        // The figures are boxed and stored against LiveActivity's class rather than placed in an
        // intent, so both intents built below can do without them.
        ClassExtras.putExtra(LiveActivity.class, "balance", Integer.valueOf(bean.getBalance()));
        ClassExtras.putExtra(LiveActivity.class, "available_balance",
                Integer.valueOf(bean.getAvailableBalance()));
        ClassExtras.putExtra(LiveActivity.class, "balance_type", Integer.valueOf(bean.getBalanceType()));
        ClassExtras.putExtra(LiveActivity.class, "is_first_order", Boolean.valueOf(bean.isFirstOrder()));

        // src defaults to 15 when absent, which leads to the direct branch.
        if (getIntent().getIntExtra("src", 15) == 4) {
            // 先拍题，照片作为提问图片上传
            CameraHelper.setCallback(1, new CameraHelper.Callback() {
                @Override
                public void onResult(Activity activity, Intent data) {
                    Intent intent = new Intent(activity, LiveActivity.class);
                    intent.putExtra("src", 4);
                    // The captured question image is passed on under upload_bean, the same extra
                    // name that UploadService reads its task from.
                    intent.putExtra("upload_bean", data.getSerializableExtra("upload_bean"));
                    activity.startActivity(intent);
                }
            });
            CameraHelper.putExtra("camera_type", Integer.valueOf(1));
            startActivity(new Intent(this, CameraActivity.class));
        } else {
            // Copying the launch intent carries src and every other extra over to LiveActivity.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, LiveActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
