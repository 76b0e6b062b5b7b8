/*
 * Sets up a list screen titled "业务介绍" with a visible back button and a list view whose rows come
 * from a BusinessListViewAdapter built for the logged-in user.
 */
package net.quatenex.szxy.android.activity.sx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.adapter.ty.BusinessListViewAdapter;

public class BusinessActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.contentList)
	private ListView businessListView;

	/**
	 * @see com.selmelia.andframe.bigapple.ioc.app.AnActivity#onCreate(android.os.Bundle
	 * )
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_list);

		// Runs after setContentView, because the views it configures belong to the comm_list
		// layout that call inflates.
		initWidgits();
	}

	private void initWidgits() {
		title.setText("业务介绍");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back presses are handled by the onBackPress method inherited from BaseActivity.
				onBackPress();
			}
		});
		
		// The adapter receives this activity and the logged-in user; which rows appear is decided
		// inside the adapter.
		BusinessListViewAdapter businessListViewAdapter = new BusinessListViewAdapter(this, getLoginedUser());
		businessListView.setAdapter(businessListViewAdapter);
	}

}
