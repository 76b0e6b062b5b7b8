/*
 * Shows the current user's subscription details and lets them request cancellation. For users who
 * are not teachers, the subscription record comes from an in-memory cache keyed by
 * "user.service.info" plus the user id. On a cache miss it is fetched with BusinessPlanTask and
 * stored under that key, then rendered by showUserService; teachers see no details. The cancel
 * button checks a per-user preference flag: if it is set, a notice is shown in the in-page panel;
 * otherwise the user is asked to confirm and unsubscribe runs, which sets that flag on success.
 * The panel (dialogMealLayout with its image, text and close button) is shared by all outcomes,
 * and each outcome installs its own close handler.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.sx.ServiceQueryActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.TwoButtonDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.FeeService;
import net.quatenex.szxy.android.entity.sx.UserService;
import net.quatenex.szxy.android.enums.FamilyGroupEnum;
import net.quatenex.szxy.android.enums.SmsType;
import net.quatenex.szxy.android.task.UnsubscribeGroupMemberTask;
import net.quatenex.szxy.android.task.school.BusinessPlanTask;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

/**
 * 订购查询
 */

public class SearchOrderActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.title)
    private TextView titleTV;

    @InjectView(R.id.yonghu)
    private TextView yonghuTV;

    @InjectView(R.id.mealName)
    private TextView mealNameTV;

    @InjectView(R.id.feeText)
    private TextView feeTV;

    @InjectView(R.id.serviceText)
    private TextView serviceTV;

    @InjectView(R.id.schoolText)
    private TextView schoolTV;

    @InjectView(R.id.classText)
    private TextView classTV;

    @InjectView(R.id.childName)
    private TextView childNameTV;

    @InjectView(R.id.serviceQueryBtn)
    private Button serviceQueryBtn;

    @InjectView(R.id.bzFamilyGroup)
    private TextView bzFamilyGroup;

    @InjectView(R.id.familyGroupBtn)
    private Button familyGroupBtn;

    @InjectView(R.id.disOrderBtn)
    private Button disOrderBtn;

    /**
     * In-page panel reused for every order message; whichever path shows it also resets its image,
     * text and close button behaviour.
     */
    @InjectView(R.id.dialogMealLayout)
    private LinearLayout dialogMealLayout;

    @InjectView(R.id.dialogCloseBtn)
    private Button dialogCloseBtn;

    @InjectView(R.id.image)
    private ImageView dialogImage;

    @InjectView(R.id.text)
    private TextView dialogText;

    @InjectView(R.id.tabview_service)
    private View titleBackView;

    /**
     * Read and written under the key "has_unsubscribe" plus the user id, so the cancellation state
     * is tracked separately for each user.
     */
    private PreferenceModel preferenceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_order);
        preferenceModel = PreferenceModel.instance(SearchOrderActivity.this);
        initTitle();
        initViews();
    }

    private void initTitle() {
        titleBackView.setVisibility(View.VISIBLE);
        titleTV.setText("订购查询");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    /**
     * 加载订购信息并设置按钮事件
     */
    private void initViews() {
        // The cache lookup happens for every user, but its result is used only when the user is
        // not a teacher.
        Object us = MemoryCacheUtils.get2("user.service.info" + getCurrentUser().getUserId());
        if (!getCurrentUser().isTeacher()) {
            if (us == null) {
                KeyValuePair kvp = new KeyValuePair(getCurrentUser());
                // On success the record is cached before it is displayed, so reopening this screen
                // for the same user skips the request.
                BusinessPlanTask task = new BusinessPlanTask(this, false);
                task.setSuccessCallback(new SuccessCallback() {

                    @Override
                    public void onSuccess(Result result) {
                        UserService usrService = (UserService) result.getValue();
                        MemoryCacheUtils.put2("user.service.info" + getCurrentUser().getUserId(), usrService);
                        showUserService(usrService);
                    }
                });
                task.execute(kvp);
            } else {
                showUserService((UserService) us);
            }

        }
        // The query and cancel buttons are wired for teachers too, even though their details are
        // never loaded.
        serviceQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(SearchOrderActivity.this, ServiceQueryActivity.class);
                startActivity(intent);
            }
        });
        disOrderBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Boolean isUnsubscribe = (Boolean) preferenceModel.getSystemProperties(
                        "has_unsubscribe" + getCurrentUser().getUserId(), false, Types.BOOLEAN);
                // Once a cancellation has succeeded for this user, further presses only show the
                // already-submitted notice and never reach the confirmation dialog.
                if (isUnsubscribe) {
                    dialogImage.setBackgroundResource(R.drawable.icon_order_failure);
                    dialogText.setText("您已提交了退订申请，如有疑问，请联系当地和教育运营代理商或拨打10086咨询。");
                    dialogMealLayout.setVisibility(View.VISIBLE);
                    dialogCloseBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialogMealLayout.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                // Only the confirm button has a listener; the cancel button passes null.
                new TwoButtonDialog(SearchOrderActivity.this, R.style.dialog, "您确定要退订此套餐吗？", "确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unsubscribe();
                            }
                        }, "取消", null).show();

            }
        });
    }

    /**
     * Fills the text views from one subscription record. The names and price descriptions of all
     * fee services are joined with "、": the separator is appended after each item, then the last
     * character is cut. For example, items A and B build "A、B、", which is trimmed to "A、B". An
     * empty list leaves both strings empty.
     */
    private void showUserService(UserService usrservice) {
        // user
        yonghuTV.setText(("尊敬的用户" + usrservice.getPhone() + "您好，您订购的资费信息如下:"));

        List<FeeService> fservice = usrservice.getFeeServiceList();
        // 资费信息
        String mealName = "";
        String feeName = "";
        if (fservice.size() > 0) {
            StringBuffer mealNameStr = new StringBuffer();
            StringBuffer feeNameStr = new StringBuffer();
            for (int i = 0; i < fservice.size(); i++) {
                FeeService tmpFfService = fservice.get(i);
                mealNameStr.append(tmpFfService.getName() + "、");
                feeNameStr.append(tmpFfService.getPriceDes() + "、");
            }
            mealName = mealNameStr.toString().substring(0, mealNameStr.length() - 1);
            feeName = feeNameStr.toString().substring(0, feeNameStr.length() - 1);
        }
        mealNameTV.setText(Validators.isEmpty(mealName) ? "" : mealName);
        feeTV.setText(Validators.isEmpty(feeName) ? "" : feeName);

        // service

        List<Integer> services = usrservice.getServiceItemTypeList();
        // 去重
        List<Integer> newServices = new ArrayList<Integer>();
        // Example: types [3, 1, 3] keep [3, 1] here and are sorted to [1, 3] below, and each is
        // then mapped to its SmsType text.
        for (Integer integer : services) {
            if (!newServices.contains(integer)) {
                newServices.add(integer);
            }
        }
        // 排序
        Collections.sort(newServices);

        String serviceName = "";
        if (newServices.size() > 0) {
            StringBuffer serviceStr = new StringBuffer();
            for (int i = 0; i < newServices.size(); i++) {
                // Uses the same join-and-trim pattern as the fee names, with each type value
                // converted through SmsType.fromValue.
                serviceStr.append(SmsType.fromValue(newServices.get(i).intValue()).toString() + "、");
            }
            serviceName = serviceStr.toString().substring(0, serviceStr.length() - 1);
        }
        serviceTV.setText(Validators.isEmpty(serviceName) ? "" : serviceName);
        // school
        schoolTV.setText(usrservice.getSchoolName());
        // class
        classTV.setText(usrservice.getClassName());
        childNameTV.setText(usrservice.getStudentName());
        bzFamilyGroup.setText(FamilyGroupEnum.fromValue(usrservice.getFamilyGroupType()).toString());
        // The family group button is always hidden once details are shown; only the group type
        // text remains.
        familyGroupBtn.setVisibility(View.GONE);

    }

    /**
     * Sends the cancellation request for the current user with UnsubscribeGroupMemberTask and
     * reports the outcome in the shared panel.
     */
    private void unsubscribe() {
        KeyValuePair kvp = new KeyValuePair(getCurrentUser());
        UnsubscribeGroupMemberTask task = new UnsubscribeGroupMemberTask(this);
        task.setSuccessCallback(new SuccessCallback() {

            @Override
            public void onSuccess(Result result) {
                // Setting the flag makes the cancel button show the already-submitted notice from
                // now on, even if the user never closes the panel.
                preferenceModel.saveSystemProperties("has_unsubscribe" + getCurrentUser().getUserId(), true,
                        Types.BOOLEAN);
                dialogImage.setBackgroundResource(R.drawable.icon_order_success);
                dialogText.setText("您的退订请求已提交，请等待退订提醒短信。");
                dialogMealLayout.setVisibility(View.VISIBLE);
                // Closing the success panel opens the login screen and finishes this activity
                // instead of just hiding the panel.
                dialogCloseBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(SearchOrderActivity.this, LoginActivity.class);
                        startActivity(intent);
                        SearchOrderActivity.this.finish();
                    }
                });
            }
        });
        task.setFailureCallback(new ErrorCallback() {

            @Override
            public void onError(Result result) {
                // The failure text comes straight from the task's result message; closing only
                // hides the panel, so the user may try again.
                String msg = result.getMessage();
                dialogImage.setBackgroundResource(R.drawable.icon_order_failure);
                dialogText.setText(msg);
                dialogMealLayout.setVisibility(View.VISIBLE);
                dialogCloseBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogMealLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        task.execute(kvp);
    }

}
