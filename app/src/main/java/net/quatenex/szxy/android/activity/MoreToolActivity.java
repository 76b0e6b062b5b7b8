/*
 * Shows a "more tools" screen: a titled page with a back button and a grid of modules chosen for
 * the logged-in user. onCreate inflates the layout and then calls initWidgits, which fills the
 * @InjectView fields. The section label and the module list both depend on the logged-in user, and
 * taps on grid items go to ModuleOnItemClickListener with that same user.
 */
package net.quatenex.szxy.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.frame.EtohGridViewAdapter;
import net.quatenex.szxy.android.listener.impl.ModuleOnItemClickListener;
import net.quatenex.szxy.android.resourse.module.ShowModuleResource;
import net.quatenex.szxy.android.view.MyGridView;

/**
 * 更多工具Activity
 */
public class MoreToolActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private Button returnBtn;

    @InjectView(R.id.rightBtn)
    private Button rightBtn;

    @InjectView(R.id.moduleGridView)
    private MyGridView moduleGridView;

    @InjectView(R.id.moduleType)
    private TextView moduleType;

    private EtohGridViewAdapter gridViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_tool_list_item);
        
        // Has to run after setContentView, because every field it touches is bound to a view in
        // that layout.
        initWidgits();
    }
    
    /***
     * 初始化界面
     * 
     */
    private void initWidgits() {

        title.setText("更多工具");

        returnBtn.setVisibility(View.VISIBLE);
        // The right-hand title button is not used on this screen, so it is removed from the layout
        // instead of just hidden.
        rightBtn.setVisibility(View.GONE);

        // 返回按钮
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Calls BaseActivity's onBackPress, which subclasses such as RecorderVideoActivity
                // override. This is not the framework's onBackPressed.
                onBackPress();
            }
        });

        // Only the label text branches on role here. The grid's contents come from
        // ShowModuleResource.getMoreToolList for the same user.
        if (getLoginedUser().isTeacher()) {
            moduleType.setText("教师办公");
        } else {
            moduleType.setText("个人查询");
        }

        gridViewAdapter = new EtohGridViewAdapter(this, ShowModuleResource.getMoreToolList(getLoginedUser()), false);

        moduleGridView.setAdapter(gridViewAdapter);
        moduleGridView.setOnItemClickListener(new ModuleOnItemClickListener(this, getLoginedUser()));
    }

}
