/*
 * Shows a read-only detail page for one MealInfo passed in the launching Intent. onCreate inflates
 * the layout, then initViews reads the extra and copies its title, icon, name, introduction,
 * service text and HTML fee detail into the injected views. The fee choice group, order button and
 * fee label are hidden every time, so the page offers no ordering action. The return button closes
 * the page with the shared exit animation.
 */
package net.quatenex.szxy.android.activity.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.entity.sx.MealInfo;

public class MealInfoDetailActivity extends BaseActivity
{
    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.iconMeal)
    private ImageView mealIcon;
    @InjectView(R.id.mealName)
    private TextView mealNameText;
    @InjectView(R.id.mealIntroduce)
    private TextView mealIntroText;
    @InjectView(R.id.serFunctionDetail)
    private TextView serviceDetailText;
    @InjectView(R.id.feeDetail)
    private TextView feeDetailText;
    @InjectView(R.id.feeText)
    private TextView feeText;
    @InjectView(R.id.feeRadioGroup)
    private RadioGroup feeRadioGroup;
    @InjectView(R.id.orderBtn)
    private Button orderButton;
    
    /** 传入的参数Key */
    public static String mealInfoKey = "meal.info";
    /** 传入的参数Key */
    public static String feeShowKey = "is.show.fee";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mealdetail);
        
        initViews();
    }
    
    /**
     * 初始化View
     */
    private void initViews()
    {
        
        getIntent().getBooleanExtra(feeShowKey, false);
        // getExtras() returns null for an Intent without extras, so every caller must supply this
        // entry.
        MealInfo mealInfo = (MealInfo)getIntent().getExtras().get(mealInfoKey);
        
        titleText.setText(mealInfo.getTitle());
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                finishWithAnim();
            }
        });
        
        // getIcon is used as a drawable resource id and applied as the view background, not as the
        // image source.
        mealIcon.setBackgroundResource(mealInfo.getIcon());
        mealNameText.setText(mealInfo.getName());
        mealIntroText.setText(mealInfo.getIntroduce());
        serviceDetailText.setText(mealInfo.getServiceFunction());
        // The fee detail is rendered from HTML markup through the helper, unlike the plain-text
        // fields above.
        TextViewHtmlUtils.setTextByHtml(feeDetailText, mealInfo.getFeeDetail());
        
        feeRadioGroup.setVisibility(View.GONE);
        orderButton.setVisibility(View.GONE);
        feeText.setVisibility(View.GONE);
    }
}
