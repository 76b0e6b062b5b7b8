/*
 * Pages through images full screen, using intent extras. loadType picks the image source: the
 * share and growth types use the EXTRA_IMAGE_URLS array, and the chat type uses msgContentList.
 * ImagePagerAdapter builds one ViewImageFragment per page, with arguments that depend on the type.
 * The "n of count" indicator starts at 1 and is updated on each page selection. The start page
 * comes from the index extra, then from saved state, and for chat from where msgId sits in
 * msgIdList.
 */
package net.quatenex.szxy.android.activity.classShare.viewPage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.view.HackyViewPager;

public class ViewImageActivity extends FragmentActivity {

	public static final String PARAM_LOADTYPE = "param.loadtype";
	public static final String PARAM_MSG_CONTENT_LIST = "param.msg.content.list";
	public static final String PARAM_MSG_ID = "param.msg.id";
	public static final String PARAM_MSG_ID_LIST = "param.msg.id.list";
	public static final String PARAM_TO_TYPE = "param.toType";
	public static final String PARAM_MSG_IS_OUT = "param.msg.is.out";
	public static final String PARAM_LOGINED_USER = "param.logined_user";

	/**
	 * Values for PARAM_LOADTYPE; each one selects both the image source and the arguments passed
	 * to each page fragment.
	 */
	public static final int LOADTYPE_SHARE_SELECTED_IMAGE = 1;
	public static final int LOADTYPE_CHAT_SELECTED_IMAGE = 2;
	public static final int LOADTYPE_ELECGROW_SELECTED_IMAGE = 3;

	/**
	 * Bundle key for the current page, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private HackyViewPager pager;
	private TextView indicator;
	private int pagerPosition;
	private int loadType;
	private String msgId;
	private LoginedUser loginedUser;
	private int toTypeId;
	private boolean msgIsOut;
	private List<String> msgIdList;
	private List<String> msgContentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		loadType = getIntent().getIntExtra(PARAM_LOADTYPE, 0);
		msgId = getIntent().getStringExtra(PARAM_MSG_ID);
		loginedUser = (LoginedUser) getIntent().getSerializableExtra(PARAM_LOGINED_USER);
		toTypeId = getIntent().getIntExtra(PARAM_TO_TYPE, 0);
		msgIsOut = getIntent().getBooleanExtra(PARAM_MSG_IS_OUT, false);
		msgIdList = (List<String>) getIntent().getSerializableExtra(
				PARAM_MSG_ID_LIST);
		msgContentList = (List<String>) getIntent().getSerializableExtra(PARAM_MSG_CONTENT_LIST);
		pager = (HackyViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		if (loadType == LOADTYPE_SHARE_SELECTED_IMAGE) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(
					getSupportFragmentManager(), urls);
			pager.setAdapter(adapter);
		} else if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(
					getSupportFragmentManager(), msgContentList.toArray(new String[msgContentList.size()]));
			pager.setAdapter(adapter);
		} else if (loadType == LOADTYPE_ELECGROW_SELECTED_IMAGE) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(
					getSupportFragmentManager(), urls);
			pager.setAdapter(adapter);
		}
		// Shows page 1 at first. The listener is registered before setCurrentItem, so a start page
		// other than 0 fires onPageSelected and updates this text.
		CharSequence text = getString(R.string.viewpager_indicator, 1, pager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// arg0 is zero-based, so 1 is added for display; the count is read from the
				// adapter each time.
				CharSequence text = getString(
						R.string.viewpager_indicator, arg0 + 1, pager
								.getAdapter().getCount());
				indicator.setText(text);
			}
		});
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE) {
			// The loop has no break, so if msgId appears more than once, the last match sets the
			// start page; the chat type needs msgId and msgIdList to be present.
			for (int i = 0; i < msgIdList.size(); i++) {
				if (msgId.equals(msgIdList.get(i))) {
					pagerPosition = i;
				}
			}
		}
		
		pager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the pager position is stored; onCreate reads it back when it gets a saved state.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * FragmentStatePagerAdapter lets pages that leave the screen be destroyed, saving their state,
	 * and rebuilds them through getItem.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null array gives zero pages instead of failing.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Share pages get only the path and type, and growth pages also get the logged-in
			// user.
			if (loadType == LOADTYPE_SHARE_SELECTED_IMAGE) {
				return ViewImageFragment.newInstance(fileList[position],
						loadType);
			} else if (loadType == LOADTYPE_CHAT_SELECTED_IMAGE) {
				// Each chat page receives its own id from msgIdList.
				return ViewImageFragment.newInstance(fileList[position],
						loadType, toTypeId, msgIdList.get(position), msgIsOut, loginedUser);
			} else if (loadType == LOADTYPE_ELECGROW_SELECTED_IMAGE) {
				return ViewImageFragment.newInstance(fileList[position], 
						loadType, loginedUser);
			} 
			// Used for any loadType outside the three constants: only the path and the type are
			// passed.
			return ViewImageFragment.newInstance(fileList[position], loadType);
		}

	}

}
