/*
 * Builds the teacher's class list from the current user's comma-separated class ids and names and
 * shows it through ClazzQrCodeAdapter, which also receives the current user. The title is set, the
 * right button is hidden, and the return button finishes the screen.
 */
package net.quatenex.szxy.android.activity.clazz;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.clazz.ClazzQrCodeAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.entity.clazz.Clazz;

/**
 * 获取并点击进入各个班级
 * 
 *
 */
public class TeaClazzListActivity extends BaseActivity {
	
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.rightBtn)
	private Button rightButton;
	@InjectView(R.id.classList)
    private ListView classListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_class);
		initViews();
	}

	private void initViews() {
		titleView.setText("选择班级");
		
		rightButton.setVisibility(View.GONE);		
		
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() { // 返回
					@Override
					public void onClick(View v) {
						finishWithAnim();
					}
				});
		List<Clazz> clazz = new ArrayList<Clazz>();
		// Ids and names are paired by index, so both strings must hold the same count: ids 11,12
		// with names A,B give the classes (11, A) and (12, B), while fewer names make names[i]
		// throw ArrayIndexOutOfBoundsException.
		String[] ids = getCurrentUser().getClassId().split(",");
		String[] names = getCurrentUser().getClassName().split(",");
		for(int i =0;i<ids.length;i++){
		    Clazz cl = new Clazz();
		    cl.setId(ids[i]);
		    cl.setName(names[i]);
		    clazz.add(cl);
		}
		ClazzQrCodeAdapter adapter = new ClazzQrCodeAdapter(this, clazz, getCurrentUser());
		classListView.setAdapter(adapter);
		
	}
	
}
