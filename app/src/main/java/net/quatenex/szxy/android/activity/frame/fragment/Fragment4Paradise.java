/*
 * Fragment that lists the modules returned by ShowModuleResource.getParadiseShow and opens them
 * through a click listener bound to the hosting activity and the logged-in user.
 */
package net.quatenex.szxy.android.activity.frame.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.frame.ParadiseListAdapter;
import net.quatenex.szxy.android.entity.EtohShowModule;
import net.quatenex.szxy.android.listener.impl.ParadiseListViewItemClickListener;
import net.quatenex.szxy.android.resourse.module.ShowModuleResource;

/**
 * 成长天地Fragment
 */
public class Fragment4Paradise extends BaseFragment {

	@InjectView(R.id.growthParadiseList)
	private ListView growthParadiseList;

	private List<EtohShowModule> paradiseShowModules = null;

	/**
	 * Adds nothing to the base behaviour; onPause below does the same.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_4_paradise, container,
				false);
		// Injection must run before initFragment, because initFragment uses growthParadiseList,
		// which is only filled in here.
		ViewUtils.inject(this, view);

		initFragment();
		return view;
	}

	/**
	 * Runs on each view creation, so the adapter is rebuilt from whatever getParadiseShow returns
	 * at that moment.
	 */
	public void initFragment() {
		
		// "成长天地"列表内容
		paradiseShowModules = ShowModuleResource.getParadiseShow();

		growthParadiseList.setAdapter(new ParadiseListAdapter(getActivity(),
				paradiseShowModules));

		// 监听
		growthParadiseList
				.setOnItemClickListener(new ParadiseListViewItemClickListener(
						getActivity(), super.getLoginedUser()));

	}

	@Override
	public void onPause() {
		super.onPause();
	}


}
