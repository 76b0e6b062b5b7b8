/*
 * Runs the second activation step, reached when the first step found other than exactly one order.
 * The user picks an order from a dropdown popup anchored under mealText, and Next forwards the
 * pick and the phone to the third step. orders and phone come from intent extras written by
 * ActivateUserFirstActivity. selectedOrder stays null until a list item is clicked, and Next
 * refuses to continue while it is null.
 */
package net.quatenex.szxy.android.activity.activateUser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.list.TypedTextAdapter;
import net.quatenex.szxy.android.entity.activateUser.ExHallsOrder;
import net.quatenex.szxy.android.util.ToastHelper;

public class ActivateUserSecondActivity extends BaseActivity
{
    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleView;
    @InjectView(R.id.mealText)
    private TextView mealText;
    @InjectView(R.id.mealBtn)
    private Button mealButton;
    @InjectView(R.id.btnNext)
    private Button nextButton;
    private PopupWindow popupWindow;
    /**
     * The list from the ORDER_LIST_KEY extra; the popup adapter and the item-click lookup both use
     * this same instance, so list positions map directly to it.
     */
    private List<ExHallsOrder> orders;
    private ListView listView;
    /**
     * Null until the user clicks a popup item; the Next handler checks it before moving on.
     */
    private ExHallsOrder selectedOrder;
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activate_second);
        // Unchecked cast of the Serializable extra written by the first step.
        orders=(List<ExHallsOrder>)getIntent().getSerializableExtra(ActivateUserFirstActivity.ORDER_LIST_KEY);
        phone=getIntent().getStringExtra(ActivateUserFirstActivity.PHONE_KEY);
        initViews();
    }
    private void initViews()
    {
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
        titleView.setText("选择套餐");
        //点击套餐按钮弹出窗口
        mealButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new popup is built on every click, and listView is re-fetched from that
                // popup's content view.
                popupWindow=createPopupWindow();

                // The list lives in the popupwindow_list layout inflated by createPopupWindow.
                listView=(ListView)popupWindow.getContentView().findViewById(R.id.listView);
                listView.setDividerHeight(0);

                if(popupWindow.isShowing())
                {
                    popupWindow.dismiss();
                    return;
                }
                else
                {
                    // Matches the popup width to mealText's current width, replacing the measured
                    // width passed to the constructor.
                    popupWindow.setWidth(mealText.getWidth());
                    popupWindow.showAsDropDown(mealText,0,0);
                }

                //加载套餐
                if(!Validators.isEmpty(orders))
                {
                    // The adapter is built from orders itself, which is what lets the click
                    // handler index orders by position.
                    TypedTextAdapter adapter=new TypedTextAdapter(ActivateUserSecondActivity.this,orders, 7);
                    listView.setAdapter(adapter);
                    //选择套餐
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            popupWindow.dismiss();
                            // position comes from the adapter over orders, so it selects the
                            // matching order; only the service name is shown in mealText.
                            selectedOrder=orders.get(position);
                            mealText.setText(selectedOrder.getServiceName());
                        }
                    });
                }

            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedOrder==null)
                {
                    ToastHelper.showShortToast(ActivateUserSecondActivity.this,"请先选择套餐");
                }
                else
                {
                    Intent intent=new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // Only the chosen order is forwarded, under ORDER_KEY; the third step reads
                    // this before falling back to a list.
                    intent.putExtra(ActivateUserThirdActivity.ORDER_KEY, selectedOrder);
                    // The phone is passed on under the first step's key so the third step can
                    // include it in its submission.
                    intent.putExtra(ActivateUserFirstActivity.PHONE_KEY,phone);
                    intent.setClass(ActivateUserSecondActivity.this,ActivateUserThirdActivity.class);
                    startActivity(intent);

                }
            }
        });

    }

    private PopupWindow createPopupWindow()
    {
        // Inflates popupwindow_list with a null root and makes it focusable, with a background
        // drawable; the content view must contain the R.id.listView the caller looks up.
        final LayoutInflater inflater = getLayoutInflater();
        final View relView = inflater.inflate(R.layout.popupwindow_list, null);
        PopupWindow popupWindow = new PopupWindow(relView, mealText.getMeasuredWidth(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(relView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.apptype_select_popup_window));
        return popupWindow;
    }
}
