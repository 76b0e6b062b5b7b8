/*
 * Shows the outcome of a class-hour purchase: the amount paid, what was bought and the remaining
 * balance. On creation it either queries the server for the order given in the "order_id" extra
 * or, without one, fills the rows from the class name and price extras. In both cases it also
 * requests the account balance, and the balance listener writes the remaining seconds, as minutes
 * and seconds, into the remaining-count bar. Every exit through finish, which the back key also
 * uses, reports RESULT_OK to the caller.
 */
package com.obbelix.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.api.ApiHelper;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.http.RequestManager;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.common.views.FuctionEntryBar;
import com.obbelix.payment.model.RechargeOrderInfo;
import com.obbelix.payment.model.ScoreAndSecBean;
import com.obbelix.sdk.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class BuyClassPayResultActivity extends BaseActivity {

    private FuctionEntryBar payCountBar;
    private FuctionEntryBar buyCountBar;
    FuctionEntryBar haveCountBar;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_class_pay_result);
        initViews();
        Intent intent = getIntent();
        String orderNo = intent.getStringExtra("order_id");
        // An order number takes precedence over the class name and price extras, which are shown
        // only when the order extra is null or empty.
        if (StringUtil.isNotEmpty(orderNo)) {
            queryOrder(orderNo);
        } else {
            showIntentInfo(intent);
        }
        // The balance is requested whichever branch ran, so the remaining-count bar is filled
        // separately from the order details.
        loadBalance();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance that receives a new intent only refreshes from the price extras; it
        // neither queries an order nor reloads the balance.
        showIntentInfo(intent);
    }

    private void showIntentInfo(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            updateResultView(1, intent.getStringExtra("current_class_name"),
                    intent.getFloatExtra("current_class_price", 0),
                    0, 0);
        }
    }

    /**
     * Order type 2 is the monthly-plan layout, with the remaining bar hidden. Type 1 titles the
     * rows as class hours bought and remaining, and any other value titles them as a package and
     * this month's remaining hours. The price is in hundredths of a yuan.
     */
    final void updateResultView(int orderType, String className, float classPrice, int classMinutes, int month) {
        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        // classPrice is a float, so the division keeps the fraction: 1500 becomes 15.0 and prints
        // "15.00元". The pattern forces two decimals and at least one integer digit, so 0 prints
        // "0.00".
        payCountBar.setTvHintMessage(decimalFormat.format(classPrice / 100) + "元");
        if (orderType == 2) {
            haveCountBar.setVisibility(View.GONE);
            buyCountBar.setTitle("包月期限");
            // In monthly mode the row shows the month argument as a day count, e.g. 30 gives
            // "30天".
            buyCountBar.setTvHintMessage(month + "天");
            buyCountBar.setBottomLineVisiable(View.VISIBLE);
        } else {
            haveCountBar.setVisibility(View.VISIBLE);
            buyCountBar.setTvHintMessage(className);
            if (orderType == 1) {
                buyCountBar.setTitle("购买课时数");
                haveCountBar.setTitle("剩余课时数");
            } else {
                buyCountBar.setTitle("购买套餐");
                haveCountBar.setTitle("本月剩余课时数");
            }
        }
    }

    private void queryOrder(String orderNo) {
        if (!StringUtil.isEmpty(orderNo)) {
            Map<String, String> map = new HashMap<>();
            map.put("orderNo", orderNo);
            BeanRequest request = new BeanRequest(ApiHelper.getUrl("migu_order/tblOrder"), map, RechargeOrderInfo.class,
                    new PayResultOrderListener(this));
            RequestManager.getInstance(getApplicationContext()).addRequest(request);
        }
    }

    private void loadBalance() {
        Map<String, String> map = new HashMap<>();
        BeanRequest request = new BeanRequest(ApiHelper.getUrl("account/getBalance"), map, ScoreAndSecBean.class,
                new PayResultBalanceListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Negative counts are shown by their magnitude. 125 seconds gives 2 minutes and 5 seconds,
     * printed "2分5秒"; 120 prints "2分钟"; 0 prints "0秒" because the seconds part is kept whenever
     * there are no minutes.
     */
    private String formatDuration(int seconds) {
        if (seconds < 0) {
            seconds = -seconds;
        }

        int minutes = seconds / 60;//转换分钟
        // Taking % 3600 first leaves the result unchanged because 3600 is a multiple of 60, so
        // this is the seconds left after whole minutes; minutes are never split into hours.
        int last = seconds % 3600 % 60;//计算秒数
        String result = "";
        if (minutes > 0) {
            if (last == 0) {
                result = minutes + "分钟";
            } else {
                result = minutes + "分";
            }
        }
        if (last > 0 || minutes == 0) {
            result = result + last + "秒";
        }
        return result;
    }

    private void initViews() {
        payCountBar = (FuctionEntryBar) findViewById(R.id.skin_buy_class_pay_count);
        buyCountBar = (FuctionEntryBar) findViewById(R.id.skin_buy_class_buy_count);
        // Only the two lower bars get a 16dp left content padding, converted to pixels for the
        // screen density.
        buyCountBar.setContentPadding(DensityUtils.dip2px(getApplicationContext(), 16.0F), 0, 0, 0);
        haveCountBar = (FuctionEntryBar) findViewById(R.id.skin_buy_class_have_count);
        haveCountBar.setContentPadding(DensityUtils.dip2px(getApplicationContext(), 16.0F), 0, 0, 0);
        doneButton = (Button) findViewById(R.id.skin_buy_class_done);
        doneButton.setOnClickListener(new PayResultDoneClickListener(this));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // The result is set before super.finish, so a caller that started this screen for a result
        // gets RESULT_OK however it closes through finish.
        setResult(RESULT_OK);
        super.finish();
    }

    /**
     * 余额返回后显示剩余课时
     */
    static class PayResultBalanceListener implements BeanRequest.Listener<ScoreAndSecBean> {
        /**
         * The response writes straight into this screen's haveCountBar through this reference.
         */
        private final BuyClassPayResultActivity activity;

        PayResultBalanceListener(BuyClassPayResultActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(ScoreAndSecBean bean) {
            // A null or unsuccessful response leaves the remaining-count bar as laid out.
            if (bean != null && bean.isSuccess()) {
                activity.haveCountBar.setTvHintMessage(activity.formatDuration(bean.getSecNum()));
            }
        }

        /**
         * Network errors are ignored, so the remaining count simply stays unset.
         */
        @Override
        public void onError(com.android.volley.VolleyError error) {
        }
    }
}
