/*
 * Builds the quiz account page: title bar, default avatar, the user's phone number or a
 * placeholder, a grid of learning modules and a link to the activity rules page. When the user has
 * a phone number, a PhoneScoreTask fetches the point total. Its success callback shows the points
 * and only then attaches the grid's item click listener with those points. Grid taps therefore do
 * nothing until the score loads, and never when there is no phone number. The rules link opens
 * WebViewActivity on a page under the configured website URL.
 */
package net.quatenex.szxy.android.activity.flowQuestion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ModuleGridAdapter;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.menu.LearningModuleList;
import net.quatenex.szxy.android.moduleclick.FlowQuestionItemClickListener;
import net.quatenex.szxy.android.quiz.request.PhoneScoreTask;
import net.quatenex.szxy.android.util.ToastHelper;
import net.quatenex.szxy.android.view.MyGridView;

/**
 * 我的帐号
 * 
 */
public class MyAccountIndexActivity extends TitleBaseActivity
{
    @InjectView(R.id.returnBtn)
    private Button returnButton;
    @InjectView(R.id.title)
    private TextView titleText;
    @InjectView(R.id.rightBtn)
    private Button rightButton;
    @InjectView(R.id.profilePhoto)
    private ImageView profilePhoto;
    @InjectView(R.id.phoneNum)
    private TextView phoneNumText;
    @InjectView(R.id.pointNum)
    private TextView pointNumText;
    @InjectView(R.id.itemGridView)
    private MyGridView itemGridView;

    @InjectView(R.id.actionRule)
    private TextView actionRuleText;
    /**
     * Filled synchronously from LearningModuleList in setupAccount and used only for the grid
     * adapter.
     */
    private List<EtohShowModule> modules;
    
    /**
     * Stays 0 until the score task succeeds; the fetched value is what the grid click listener
     * receives.
     */
    private int points = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_question_account);

        setupAccount();
    }

    private void setupAccount()
    {
        rightButton.setVisibility(View.GONE);
        titleText.setText("我的帐号");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishWithAnim();
            }
        });

        profilePhoto.setImageResource(R.drawable.icon_touxiang_default);
        // A null phone shows a placeholder text and also skips the score request below.
        phoneNumText.setText(currentUser.getPhone() == null ? "未维护手机号码" : currentUser.getPhone());
        
        if (currentUser.getPhone() != null)
        {
            KeyValuePair param = new KeyValuePair(currentUser);
            
            PhoneScoreTask phoneScoreTask = new PhoneScoreTask(this, currentUser.getPhone());
            phoneScoreTask.setSuccessCallback(new SuccessCallback()
            {
                @Override
                public void onSuccess(Result result)
                {
                    // The result object must be a non-null Integer, otherwise the cast or the
                    // unboxing throws inside the callback.
                    points = (Integer)result.getObject();
                    pointNumText.setText(points + "");
                    
                    // The listener is attached here rather than during setup, so the points value
                    // it captures is the fetched one.
                    itemGridView.setOnItemClickListener(new FlowQuestionItemClickListener(MyAccountIndexActivity.this,
                            getCurrentUser(), points));
                }
            });
            phoneScoreTask.setErrorCallback(new ErrorCallback()
            {
                @Override
                public void onError(Result result)
                {
                    // Shows a fixed message instead of result.getMessage(), and the grid is left
                    // without a click listener.
                    ToastHelper.showShortToast(MyAccountIndexActivity.this, "获取积分失败 请稍后再试");
                    
                }
            });
            phoneScoreTask.execute(param);
        }
        
        // The adapter is set whatever the phone check decided, so the modules are shown in every
        // case even when they cannot be tapped.
        modules = LearningModuleList.learningModules();
        itemGridView.setAdapter(new ModuleGridAdapter(this, modules));
        
        actionRuleText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                String url = "";
                Intent intent = new Intent();
                // The key is passed exactly as "titileName"; the receiving activity must look it
                // up with the same string.
                intent.putExtra("titileName", "活动规则");
                intent.setClass(MyAccountIndexActivity.this, WebViewActivity.class);
                // The path begins with a slash, so the configured base URL is joined without a
                // separator. The config is read at click time, not at setup.
                url = getCurrentUser().getWebsiteConfig().getUrl() + "/android/actionRule.jsp";
                intent.putExtra("webUrl", url);
                startActivity(intent);

            }
        });
    }

}
