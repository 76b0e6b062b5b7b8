/*
 * Collects a cancellation reason and posts it to live/stCancelFeedback together with the uid,
 * teacher id and order id from the launch intent. A loading dialog covers the request. A success
 * reply shows a toast and closes the page. Any other outcome keeps the page open and shows either
 * the server's message or a network error toast, so the user can submit again.
 */
package com.obbelix.live.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.api.ApiHelper;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.http.RequestManager;
import com.obbelix.common.model.BBObject;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 老师已连线后学生取消答疑：填写取消原因并提交
 */
public class LiveSTCancelActivity extends BaseActivity implements View.OnClickListener {

    private EditText reasonView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_st_cancel);
        reasonView = (EditText) findViewById(R.id.live_cancel_reason);
        findViewById(R.id.live_cancel_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that DensityUtils.isFastClick flags are dropped, which guards against sending the
        // same feedback twice.
        if (v.getId() != R.id.live_cancel_submit || DensityUtils.isFastClick()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // uid is sent only when present, whereas orderId is always sent, as an empty string when
        // it is absent.
        String uid = getIntent().getStringExtra("live_uid");
        if (uid != null) {
            params.put("uid", uid);
        }
        // A missing teacher id extra is sent as 0.
        params.put("teacherId", String.valueOf(getIntent().getIntExtra("live_teacherid", 0)));
        String orderId = getIntent().getStringExtra("live_orderid");
        params.put("orderId", orderId == null ? "" : orderId);
        // The reason is sent as typed, even when it is empty; nothing checks it first.
        params.put("reason", reasonView.getText().toString());
        showLoading("正在提交...");
        BeanRequest<BBObject> request = new BeanRequest<BBObject>(
                ApiHelper.getUrl("live/stCancelFeedback"), params, BBObject.class,
                new BeanRequest.Listener<BBObject>() {
                    @Override
                    public void onResponse(BBObject bean) {
                        hideLoading();
                        // A null bean is treated like onError and shows the network error toast.
                        if (bean != null && bean.isSuccess()) {
                            DensityUtils.showToast(LiveSTCancelActivity.this, "提交成功");
                            finish();
                        } else {
                            DensityUtils.showToast(LiveSTCancelActivity.this,
                                    bean == null ? "网络异常" : bean.getMsg());
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        hideLoading();
                        DensityUtils.showToast(LiveSTCancelActivity.this, "网络异常");
                    }
                });
        RequestManager.getInstance(this).addRequest(request);
    }
}
