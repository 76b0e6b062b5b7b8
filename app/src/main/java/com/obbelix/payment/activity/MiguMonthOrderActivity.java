/*
 * Runs a phone-verified monthly-plan order in one of two modes, chosen by the "migu_type" extra.
 * In purchase mode the price extra, in hundredths, is shown. The user enters a phone number and a
 * code requested through sendVerifyCode, and submitting posts the order with these and the goods
 * number. In refund mode the payment and verification rows are hidden, the goods details are
 * loaded by number, and submitting sends a refund request. Each request goes through
 * RequestManager with a listener that receives this screen, and startCountdown runs a
 * once-per-second timer task.
 */
package com.obbelix.payment.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.api.ApiHelper;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.http.RequestManager;
import com.obbelix.common.model.BBObject;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.common.views.ObbelixTitleBarView;
import com.obbelix.payment.model.GoodsInfo;
import com.obbelix.payment.model.LivePayment;
import com.obbelix.sdk.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class MiguMonthOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the mode; if the extra is missing, the screen uses TYPE_PURCHASE.
     */
    public static String TYPE_EXTRA_KEY = "migu_type";
    public static int TYPE_PURCHASE = 0;
    public static int TYPE_REFUND = 1;
    private int type = TYPE_PURCHASE;
    private ObbelixTitleBarView titleBar;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView priceText;
    private String userId;
    private String goodsNo;
    Button submitButton;
    Button sendCodeButton;
    TextView goodsNameText;
    TextView goodsPriceText;
    TextView goodsDescText;
    /**
     * At most one countdown timer is kept, because startCountdown cancels the previous one before
     * replacing it.
     */
    Timer timer;
    long startTime;
    /**
     * Built along with the activity on the thread that creates it, normally the main thread, so
     * work posted to it runs there rather than on the Timer's thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_migu_month_order);
        initViews();
    }

    private void initViews() {
        titleBar = (ObbelixTitleBarView) findViewById(R.id.skin_obbelix_titlebar);
        titleBar.setBackIcon(getResources().getDrawable(R.mipmap.comm_back));
        titleBar.setTitleTextColor(getResources().getColor(R.color.white));
        phoneEdit = (EditText) findViewById(R.id.skin_edt_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.skin_edt_verify_code);
        submitButton = (Button) findViewById(R.id.skin_btn_submit);
        sendCodeButton = (Button) findViewById(R.id.skin_btn_send_veriy_code);
        priceText = (TextView) findViewById(R.id.skin_price);
        goodsNameText = (TextView) findViewById(R.id.skin_tv_goods_name);
        goodsPriceText = (TextView) findViewById(R.id.skin_tv_goods_price);
        goodsDescText = (TextView) findViewById(R.id.skin_tv_goods_desc);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        type = getIntent().getIntExtra(TYPE_EXTRA_KEY, TYPE_PURCHASE);
        this.goodsNo = getIntent().getStringExtra("goods_no");
        if (type == TYPE_PURCHASE) {
            // The float extra is cut down to whole hundredths of a yuan. A missing or zero price
            // closes the screen, and a price such as 0.5 also truncates to 0 and closes it.
            int price = (int) getIntent().getFloatExtra("goods_price", 0.0F);
            if (price == 0) {
                // finish only schedules closing, so onCreate still returns normally with the
                // purchase views left as laid out.
                finish();
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
                // Dividing by 100.0 gives a double: 1500 shows as "15.00" and 1999 as "19.99".
                priceText.setText(decimalFormat.format(price / 100.0));
                findViewById(R.id.pay_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.verify_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.cancel_layout).setVisibility(View.GONE);
                this.userId = AppContextHolder.getUserId();
                submitButton.setText("确认支付");
            }
        } else {
            findViewById(R.id.pay_layout).setVisibility(View.GONE);
            findViewById(R.id.verify_layout).setVisibility(View.GONE);
            findViewById(R.id.line_0).setVisibility(View.GONE);
            findViewById(R.id.line_1).setVisibility(View.GONE);
            findViewById(R.id.line_2).setVisibility(View.GONE);
            findViewById(R.id.cancel_layout).setVisibility(View.VISIBLE);
            phoneEdit.setVisibility(View.GONE);
            submitButton.setText("确认退订");
            // Refund mode cannot load goods details without a goods number, so an empty one closes
            // the screen.
            if (StringUtil.isEmpty(goodsNo)) {
                finish();
            } else {
                loadGoods(goodsNo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Any type other than TYPE_PURCHASE is treated as a refund.
            if (type != TYPE_PURCHASE) {
                submitRefund();
            } else {
                submitPurchase();
            }
        } else if (v == sendCodeButton){
            sendVerifyCode();
        }
    }

    private void loadGoods(String goodsNo) {
        Map<String, String> map = new HashMap<>();
        map.put("goodsNo", goodsNo);
        BeanRequest request = new BeanRequest(ApiHelper.getUrl("migu_goods/goodsInfo"), map,
                GoodsInfo.class, new MiguGoodsInfoListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    private void sendVerifyCode() {
        // Only surrounding whitespace is removed. The number is sent together with a token that
        // ApiHelper.getToken derives from "phoneNo=" plus the same string, so both come from one
        // value.
        String phoneNumber = phoneEdit.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phoneNo", phoneNumber);
        map.put("token", ApiHelper.getToken("phoneNo=" + phoneNumber));
        BeanRequest request = new BeanRequest(ApiHelper.getUrl("account/miguSendBindPhoneCode"), map,
                BBObject.class, new MiguSendCodeListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Cancelling any running timer first means repeated calls leave just one countdown scheduled.
     * The task receives the start time and runs at once, then every 1000 ms.
     */
    public void startCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        long currentTimeMillis = System.currentTimeMillis();
        timer.scheduleAtFixedRate(new MiguCountdownTask(this, currentTimeMillis), 0L, 1000L);
    }

    private void submitPurchase() {
        String mobile = phoneEdit.getText().toString().trim();
        String verifyCode = verifyCodeEdit.getText().toString().trim();
        // Input shorter than 11 characters is rejected before the code is checked, so each tap
        // shows at most one toast.
        if (StringUtil.isEmpty(mobile) || mobile.length() < 11) {
            DensityUtils.showToast(this, R.string.error_phone_error);
        } else if (StringUtil.isEmpty(verifyCode)) {
            DensityUtils.showToast(this, R.string.error_verify_null);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("goodsNo", goodsNo);
            // The payType sent is a fixed code used for every purchase from this screen.
            map.put("payType", "801");
            map.put("phoneNo", mobile);
            map.put("veriCode", verifyCode);
            BeanRequest request = new BeanRequest(ApiHelper.getUrl("migu_order/add"), map, LivePayment.class,
                    new MiguOrderAddListener(this));
            RequestManager.getInstance().addRequest(request);
        }
    }

    private void submitRefund() {
        // The refund request carries no parameters from this screen, not even the goods number,
        // and MiguRefundListener handles its outcome.
        BeanRequest request = new BeanRequest(ApiHelper.getUrl("migu_order/refundMonth"), LivePayment.class,
                new MiguRefundListener(this));
        RequestManager.getInstance().addRequest(request);
    }
}
