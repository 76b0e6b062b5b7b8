/*
 * Screen that shows the tariff list in a divider-free ListView under a fixed title, with a return
 * button that closes it using a slide-back animation.
 */
package net.quatenex.szxy.android.activity.mainPage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.sx.TariffListViewAdapter;

public class BusinessIntroductionActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.tariffListView)
	private ListView tariffListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.frame_cxdg);

		initWidgets();

		// Runs after initWidgets; both rely on the views of the layout set just above.
		initNotLoginedCxdg();

	}

	private void initWidgets() {
		title.setText("业务介绍");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new ReturnOnclickListener());
	}			

	/** 初始化未登录状态的”查询订购“ */
	private void initNotLoginedCxdg() {
		TariffListViewAdapter tariffListViewAdapter = new TariffListViewAdapter(
				this, false, getLoginedUser());
		// Divider height 0 removes the lines drawn between rows.
		tariffListView.setDividerHeight(0);
		tariffListView.setAdapter(tariffListViewAdapter);
	}

	private class ReturnOnclickListener implements View.OnClickListener {
		/**
		 * Closes the screen, then replaces the exit transition with the pull_in_left and
		 * push_out_right pair; the call must follow finish to apply.
		 */
		public void onClick(View v) {
			BusinessIntroductionActivity.this.finish();
			overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		}
	}
}
