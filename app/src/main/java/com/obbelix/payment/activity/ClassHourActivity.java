/*
 * Shows how much class time the user has left and links to buying more and to the purchase
 * history. The figures come from PreferenceHelper: refreshHours reads the remaining days and
 * seconds and picks one of two layouts. On resume with a network, a balance request is sent whose
 * listener receives this screen; without a network the stored values are redrawn at once. The
 * title-bar menu opens the purchase records, and the button opens the class purchase screen.
 */
package com.obbelix.payment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.api.ApiHelper;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.http.RequestManager;
import com.obbelix.common.prefs.PreferenceHelper;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.NetworkUtils;
import com.obbelix.common.views.ObbelixTitleBarView;
import com.obbelix.payment.model.ScoreAndSecBean;
import com.obbelix.sdk.R;

import java.util.HashMap;
import java.util.Map;

public class ClassHourActivity extends BaseActivity implements View.OnClickListener {
    private ObbelixTitleBarView titleBar;
    private TextView tipText;
    private TextView valueText;
    private TextView secondValueText;
    private Button buyHourButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_hour);
        initViews();
    }

    private void initViews() {
        tipText = (TextView) findViewById(R.id.tv_tip1);
        valueText = (TextView) findViewById(R.id.tv_value1);
        secondValueText = (TextView) findViewById(R.id.tv_value2);
        titleBar = (ObbelixTitleBarView) findViewById(R.id.skin_obbelix_titlebar);
        titleBar.setBackIcon(getResources().getDrawable(R.mipmap.comm_back));
        titleBar.setMenuText("明细");
        titleBar.setMenuTextColor(getResources().getColor(R.color.white));
        titleBar.setTitleTextColor(getResources().getColor(R.color.white));
        titleBar.setMenuVisible(View.VISIBLE);
        buyHourButton = (Button) findViewById(R.id.skin_class_hour_buy_hour);
        buyHourButton.setOnClickListener(this);
        // The stored values appear as soon as the screen is created, before any balance request
        // made in onResume returns.
        refreshHours();
    }

    final void refreshHours() {
        int days = PreferenceHelper.getRemainingDays();
        // A non-zero day count puts the days on the main line and the remaining seconds, when
        // positive, on the second line. With zero days the seconds become the main figure and the
        // second line is hidden.
        if (days != 0) {
            tipText.setText("剩余课时");
            valueText.setText(days + "天");
            if (PreferenceHelper.getRemainingSeconds() > 0) {
                secondValueText.setVisibility(View.VISIBLE);
                secondValueText.setText("剩余课时数" + buildDurationText(PreferenceHelper.getRemainingSeconds(), true));
            } else {
                secondValueText.setVisibility(View.GONE);
            }
        } else {
            tipText.setText("剩余课时数");
            valueText.setText(buildDurationText(PreferenceHelper.getRemainingSeconds(), true));
            secondValueText.setVisibility(View.GONE);
        }
    }

    /**
     * Formats a signed second count as minutes and seconds with a leading "-" for negatives, e.g.
     * -125 gives "-2分5秒". When single is false the digit runs are enlarged with size spans. With
     * single true, which both calls here pass, the text carries no spans.
     */
    private SpannableString buildDurationText(int secs, boolean single) {
        boolean negative = false;
        if (secs < 0) {
            secs = -secs;
            negative = true;
        }
        int minutes = secs / 60;
        // Same as secs % 60, because the % 3600 step cannot change that remainder.
        int seconds = secs % 3600 % 60;
        String result = "";
        if (minutes > 0) {
            if (seconds == 0) {
                result = minutes + "分钟";
            } else {
                result = minutes + "分";
            }
        }
        // Seconds are appended when non-zero or when there are no minutes, so 0 gives "0秒" and 60
        // gives "1分钟".
        if (seconds > 0 || minutes == 0) {
            result = result + seconds + "秒";
        }
        if (negative) {
            result = "-" + result;
        }
        SpannableString spannableString = new SpannableString(result);
        // For negatives the minutes are negated so that String.valueOf(minutes).length() counts
        // the "-" sign. For "-2分5秒" the span then covers indices 0 to 2, i.e. "-2".
        if (minutes > 0) {
            if (negative) {
                minutes = -minutes;
            }
            if (!single) {
                // The sizes are in dp because the second AbsoluteSizeSpan argument is true.
                spannableString.setSpan(new AbsoluteSizeSpan(36, true), 0, String.valueOf(minutes).length() + 0,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        // This branch covers results that contain a seconds part. Seconds of 0 can only reach it
        // when there are no minutes, so indexOf("分钟") is -1 and start becomes 0, the start of
        // "0秒".
        if (seconds >= 0 && (minutes == 0 || seconds != 0)) {
            int start;
            if (seconds == 0) {
                start = result.indexOf("分钟") + 1;
            } else {
                // For "2分5秒" start is 2, just past "分", so the span covers "5".
                start = result.indexOf("分") + 1;
            }
            if (negative && minutes == 0) {
                // With no minutes the "-" sits right before the seconds digits. Negating makes the
                // span length include it, so "-5秒" is covered from 0 to 2.
                seconds = -seconds;
            }
            if (!single) {
                // Seconds on their own get 36dp, like a lone minute figure; next to minutes they
                // get 20dp.
                spannableString.setSpan(new AbsoluteSizeSpan(minutes == 0 ? 36 : 20, true), start,
                        start + String.valueOf(seconds).length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
        return spannableString;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a network a fresh balance is requested; without one the stored figures are redrawn
        // instead.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            refreshBalance();
        } else {
            refreshHours();
        }
    }

    private void refreshBalance() {
        Map<String, String> map = new HashMap<>();
        BeanRequest request = new BeanRequest(ApiHelper.getUrl("account/getBalance"), map, ScoreAndSecBean.class,
                new ClassHourBalanceListener(this));
        RequestManager.getInstance(getApplicationContext()).addRequest(request);
    }

    /**
     * Handles the "明细" menu set in initViews. The records screen opens only with a network, using
     * request code 1; otherwise a no-network toast is shown.
     */
    @Override
    public void menuListener(View v) {
        super.menuListener(v);
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            startActivityForResult(new Intent(this, PurchaseRecordActivity.class), 1);
        } else {
            DensityUtils.showToast(getApplicationContext(), R.string.convert_centre_no_network_toast);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == buyHourButton) {
            Intent intent = new Intent(this,
                    BuyClassActivity.class);
            intent.putExtra("activity_from", 0);
            startActivity(intent);
        }
    }
}
