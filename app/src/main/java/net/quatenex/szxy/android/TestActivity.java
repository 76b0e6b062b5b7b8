/*
 * Debug screen that shows the test layout and adds one button to its container; clicking the
 * button opens PayActivity.
 */
package net.quatenex.szxy.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.pay.PayActivity;

public class TestActivity extends BaseActivity {
	
	@InjectView(R.id.container)
	private LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before testPay runs, because testPay adds its button to the container
		// view from this layout.
		setContentView(R.layout.test);
		
		testPay();
	}
	
	private void testPay() {
		Button button = new Button(this);
		button.setText("测试支付");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TestActivity.this,
						PayActivity.class);
				TestActivity.this.startActivity(intent);
			}

		});

		
		// The button is created in code, so it is appended after whatever the layout already holds
		// in the container.
		container.addView(button);
	}

	
}
