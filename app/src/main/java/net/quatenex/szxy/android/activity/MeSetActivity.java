/*
 * Shows the personal settings screen: a list built from the settings menu and a logout row. The
 * Handler is created before initViews because the settings adapter is given it. The logout row
 * asks SessionManager to log the current user out and redirect.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.study.adapter.MeSettingsAdapter;
import net.quatenex.szxy.android.menu.module.AccountMenus;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.helper.SessionManager;

/**
 * 个人设置界面
 */
public class MeSetActivity extends TitleBaseActivity {

    @InjectView(R.id.itemListView)
    private ListView itemListView = null;
    @InjectView(R.id.logoutLayout)
    private RelativeLayout logoutLayout;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_set);
        handler = new Handler();
        initViews();
    }

    @Override
    protected TitleConfig initTitle() {
        // The base class builds its title bar from this config, whose back action closes the
        // screen with the animation.
        return new TitleConfig("设置", new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }
        });
    }

    private void initViews() {
    	// rightButton, titleView and returnButton come from TitleBaseActivity; initViews sets the
    	// title text and back action again on them.
    	rightButton.setVisibility(View.GONE);
        titleView.setText("设置");
        returnButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWithAnim();
            }

        });
        returnButton.setVisibility(View.VISIBLE);
        // The rows shown are whatever AccountMenus returns; the adapter also receives the current
        // user and the handler.
        List<EtohShowModule> set = AccountMenus.getSettingsMenu();
        MeSettingsAdapter settingsAdapter = new MeSettingsAdapter(this, set, getCurrentUser(), handler);
        itemListView.setAdapter(settingsAdapter);
        logoutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current user is passed so that this session is the one ended.
                SessionManager.get(MeSetActivity.this).logoutAndRedirect(getCurrentUser());
            }
        });
    }

}
