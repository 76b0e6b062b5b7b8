/*
 * Success screen shown after a family member is added. Back finishes only this screen; Confirm
 * passes the three earlier invite screens to ActivityCloser.finishAllExcept and then finishes this
 * screen.
 */
package net.quatenex.szxy.android.activity.invent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.config.ActivityCloser;

/**
 * 添加成员成功
 * 
 *
 */
public class InventOpenForthActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private Button returnButton;// 返回按钮

    @InjectView(R.id.title)
    private TextView titleView;// 标题

    @InjectView(R.id.confirmBtn)
    private Button confirmButton;// 完成按钮

    private PreferenceModel preferenceModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invent_forth);
        preferenceModel = PreferenceModel.instance(this);
        initViews();
    }

    private void initViews() {
        titleView.setText("邀请家庭网成员订购");
        returnButton.setVisibility(View.VISIBLE);// 返回按钮
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lists the first three invite steps as exceptions; this screen is not in the list
                // and is closed explicitly by finish() afterwards.
                List<Class<? extends Activity>> classes = new ArrayList<Class<? extends Activity>>();
                classes.add(InventOpenFirstActivity.class);
                classes.add(InventOpenSecondActivity.class);
                classes.add(InventOpenThirdActivity.class);
                ActivityCloser.finishAllExcept(classes);
                finish();
            }
        });
    }
}
