/*
 * Shows the columns of the APP_DJCH type in a list under a fixed title with a back listener.
 * onCreate sets the layout and then calls loadColumns, which asks the column DAO synchronously for
 * the columns of that type for the current user and binds them through a ColumnAdapter.
 */
package net.quatenex.szxy.android.activity.action;

import android.os.Bundle;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.TitleBaseActivity;
import net.quatenex.szxy.android.activity.video.BackClickListener;
import net.quatenex.szxy.android.adapter.action.ColumnAdapter;
import net.quatenex.szxy.android.dao.ColumnDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.enums.ColumnTypeEnum;
import net.quatenex.szxy.android.helper.LoginUserStore;

public class DjchMoreActivity extends TitleBaseActivity {

	@InjectView(R.id.actionListView)
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.more_djch);
		
		loadColumns();
	}

	@Override
	protected TitleConfig initTitle() {
		return new TitleConfig("独家策划", new BackClickListener(this));
	}

	private void loadColumns() {
		ColumnDao columnRepository = DaoRegistry.getColumnDao();
		
		// Without a logged-in user, the query uses the fixed id "0000000000".
		String userId = LoginUserStore.isLoggedIn(this) ? getLoginedUser().getUserId() : "0000000000";
		List<Column> columns = columnRepository.getColumns(ColumnTypeEnum.APP_DJCH.getValue(), userId);
		
		// An empty result returns early, leaving the list with no adapter.
		if(Validators.isEmpty(columns)) {
			return;
		}
		
		ColumnAdapter ca = new ColumnAdapter(this, columns);
		listView.setAdapter(ca);
	}
}
