/*
 * Runs the final activation step: it shows the chosen order's service, region and school, asks for
 * a class when the order has classes, takes a student name and submits them with
 * AddHallsOrderTask. The order comes from ORDER_KEY when reached through the second step, or from
 * the first item of the ORDER_LIST_KEY list when the first step skipped selection. On success a
 * MealDialog shows the server message, and closing it opens LoginActivity and finishes this
 * screen. classId is set only by picking from the class popup and is required only for orders that
 * have classes.
 */
package net.quatenex.szxy.android.activity.activateUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.adapter.list.TypedTextAdapter;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.dialog.MealDialog;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.activateUser.ExHallsOrder;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.task.order.AddHallsOrderTask;
import net.quatenex.szxy.android.util.ToastHelper;

public class ActivateUserThirdActivity extends BaseActivity
{
    /**
     * Intent extra key for a single chosen order, written by ActivateUserSecondActivity.
     */
    public static String ORDER_KEY = "param.ex.halls.order";

    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.mealNameInput)
    private EditText mealNameInput;
    @InjectView(R.id.regionNameInput)
    private EditText regionNameInput;
    @InjectView(R.id.schoolNameInput)
    private EditText schoolNameInput;
    @InjectView(R.id.classText)
    private TextView classText;
    @InjectView(R.id.classBtn)
    private Button classButton;   //班级的确定按钮
    @InjectView(R.id.selectClassLayout)
    private RelativeLayout selectClassLayout;
    @InjectView(R.id.studentNameInput)
    private EditText studentNameInput;  //学生姓名
    @InjectView(R.id.confirmBtn)
    private Button confirmButton;   //确定按钮

    private PopupWindow popupWindow;
    private ListView listView;
    private TypedTextAdapter classAdapter;
    /**
     * Fetched from the order each time the class popup opens; item-click positions index this
     * list.
     */
    private List<Clazz> classes;
    private List<ExHallsOrder> orders;
    private ExHallsOrder order;
    private String phone;
    private String studentName;
    /**
     * Null until a class is picked from the popup; the confirm handler requires it only when the
     * order has classes.
     */
    private String classId;
    /**
     * Built once in initViews and reused across submissions; each success replaces its text before
     * showing it.
     */
    private MealDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_thrid);
        // Both extras are read because the caller varies: the second step sends ORDER_KEY, while
        // the first step sends only ORDER_LIST_KEY.
        orders = (List<ExHallsOrder>) getIntent().getSerializableExtra(ActivateUserFirstActivity.ORDER_LIST_KEY);
        order = (ExHallsOrder) getIntent().getSerializableExtra(ORDER_KEY);
        phone = getIntent().getStringExtra(ActivateUserFirstActivity.PHONE_KEY);


        // With no single order passed in, the first list entry is used; the first step sends the
        // list here only when it holds exactly one order.
        if (order == null)    //直接从第一步进入时，取列表中的第一个套餐
        {
            if (!Validators.isEmpty(orders))
            {
                order = orders.get(0);
            }
        }
        initViews();
    }

    private void initViews()
    {

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithAnim();
            }
        });

        titleView.setText("填写信息");
        // Filled from the resolved order; initViews dereferences order directly, so it relies on
        // onCreate having set it.
        mealNameInput.setText(order.getServiceName());
        regionNameInput.setText(order.getRegionName());
        schoolNameInput.setText(order.getSchoolName());

        //确认班级
        if (order.hasNoClasses())
        {
            // Hides the class row when the order has no classes; the confirm handler skips the
            // class check and the classId parameter in the same case.
            selectClassLayout.setVisibility(View.GONE);
        }
        else
        {
            selectClassLayout.setVisibility(View.VISIBLE);
        }
        //确认班级
        classButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A fresh popup and list view are created on every click, as in the second step.
                popupWindow = createPopupWindow();
                listView = (ListView) popupWindow.getContentView().findViewById(R.id.listView);
                listView.setDividerHeight(0);
                if (popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                    return;
                }
                else
                {
                    popupWindow.setWidth(classText.getWidth());
                    popupWindow.showAsDropDown(classText, 0, 0);
                    // Classes are read from the order at open time rather than in onCreate; the
                    // adapter and click lookup below share this list.
                    classes = order.getClassList();
                    if (!Validators.isEmpty(classes))
                    {
                        classAdapter = new TypedTextAdapter(ActivateUserThirdActivity.this, classes, 8);
                        listView.setAdapter(classAdapter);
                        //选择班级
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                popupWindow.dismiss();
                                Clazz clazz = classes.get(position);
                                // Only the id is kept for submission; the class name is used just
                                // for display in classText.
                                classId = clazz.getId();
                                classText.setText(clazz.getName());
                            }
                        });
                    }
                }
            }
        });
        successDialog = new MealDialog(this);
        successDialog.setImageResource(R.drawable.icon_order_success);
        successDialog.setCloseListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                successDialog.dismiss();
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NO_USER_ACTION stops this launch from triggering onUserLeaveHint
                // on the current activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(ActivateUserThirdActivity.this, LoginActivity.class);
                startActivity(intent);
                // Only this screen is finished here; the earlier steps, which did not finish
                // themselves when starting the next one, are not closed by this call.
                finish(); //关闭激活输入信息页面
            }
        });

        //确认提交
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The class is checked before the student name, so a missing class is reported
                // first.
                if (!order.hasNoClasses() && Validators.isEmpty(classId))
                {
                    ToastHelper.showShortToast(ActivateUserThirdActivity.this, "请选择班级");
                    return;
                }
                studentName = studentNameInput.getText().toString();     //获取学生姓名
                if (Validators.isEmpty(studentName))
                {
                    ToastHelper.showShortToast(ActivateUserThirdActivity.this, "请填写学生姓名");
                    return;
                }
                // The task is created per click and wired with its callbacks before execute runs
                // at the end.
                AddHallsOrderTask task = new AddHallsOrderTask(ActivateUserThirdActivity.this, true);
                task.setSuccessCallback(new SuccessCallback()
                {
                    @Override
                    public void onSuccess(Result result)
                    {
                        // The dialog shows whatever message the server returns, and closing it
                        // leads to login.
                        successDialog.setText(result.getMessage());
                        successDialog.show();
                    }
                });
                task.setFailureCallback(new ErrorCallback()
                {
                    @Override
                    public void onError(Result result)
                    {
                        ToastHelper.showShortToast(ActivateUserThirdActivity.this, result.getMessage());
                    }
                });
                Map<String,String> params=new HashMap<String, String>();
                // The phone is Base64-encoded with Base64.DEFAULT, which wraps lines and appends a
                // trailing newline, from String.getBytes() in the platform default charset.
                params.put("phone",Base64.encodeToString(phone.getBytes(),Base64.DEFAULT));
                if(!order.hasNoClasses())
                {
                    // classId is sent only for orders with classes, matching the earlier class
                    // check.
                    params.put("classId",classId);
                }
                params.put("studentName",studentName);
                // The service id is turned into a string by concatenation with an empty string,
                // since the map holds only strings.
                params.put("serviceId",order.getServiceId()+"");
                task.execute(new KeyValuePair(params));
            }
        });

    }

    private PopupWindow createPopupWindow()
    {
        // Same popup setup as the second step, but sized from classText's measured width; the
        // content view must contain R.id.listView.
        final LayoutInflater inflater = getLayoutInflater();
        final View relView = inflater.inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(relView, classText.getMeasuredWidth(),
                                                  ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(relView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.apptype_select_popup_window));
        return popupWindow;
    }
}
