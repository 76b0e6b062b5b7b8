/*
 * Lets the user buy a course: two tabs of BuyClassFragment web pages list goods, and the bottom
 * button pays for the good that the visible tab's page has selected. onCreate registers on the
 * EventBus and requests user info, and setupViews builds the tabs, picks the starting tab from the
 * purchase count and keeps currentFragment in step with the pager. Depending on payMode and on
 * whether AppContextHolder.getMiguUserId() is non-blank, the button opens MiguMonthOrderActivity,
 * a hint dialog, or a dialog offering "alipay" and "wechat" PayTasks. Payment outcomes arrive as
 * PayResultEvent; success opens BuyClassPayResultActivity and finishes this screen.
 */
package com.obbelix.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.activity.BaseFragment;
import com.obbelix.common.config.PayConfig;
import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.utils.ScreenUtil;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.common.views.BeatLoadingView;
import com.obbelix.common.views.PagerSlidingTabStrip;
import com.obbelix.common.views.ObbelixDialog;
import com.obbelix.payment.util.AppUtil;
import com.obbelix.paymentmanager.common.PayInfo;
import com.obbelix.paymentmanager.common.PayResultEvent;
import com.obbelix.paymentmanager.common.PayTask;
import com.obbelix.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 用户购买当前的网课
 */
public class BuyClassActivity extends BaseActivity implements
		View.OnClickListener {


	public static final String periodsUrl = UrlConfig.getBaseUrl() + "h5/periods.html";
	public static final String miguVipsUrl = UrlConfig.getBaseUrl() + "migu/vips.html";

	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private BuyClassFragment firstFragment;
	private BuyClassFragment secondFragment;
	BuyClassFragment currentFragment;
	private PagerSlidingTabStrip tabStrip;

	private LinearLayout aliPayLayout;
	private LinearLayout wxPayLayout;
	private Button selfPayButton;
	private View dividerView;
	BeatLoadingView loadingView;

	/**
	 * Pager order: index 0 is secondFragment (works URL) and index 1 is firstFragment (class URL).
	 * The adapter and onPageSelected both index this list, so the two must stay in step.
	 */
	List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private int activityFrom = 0;

	/**
	 * Picks the payment path in onClick and the payId that payWithAlipay and payWithWechat send.
	 */
	int payMode = 0;// 移动支付

	/**
	 * Read from PayConfig in setupViews and again in each onResume; above zero, it hides the
	 * bottom bar on page 0.
	 */
	private int purchaseCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_class);
		loadingView = (BeatLoadingView) findViewById(R.id.loading);
		// Paired with the unregister in onDestroy, so the bus stops delivering PayResultEvent to a
		// destroyed activity.
		EventBus.getDefault().register(this);
		loadingView.startLoading();
		AppContextHolder.requestUserInfo(new BuyClassCallback(this));
	}

	/**
	 * 是否有必要的支付信息
	 * 
	 * @return
	 */
	final boolean hasPaymentInfo() {
		// True only when both the works URL and the class URL are non-blank; if either is missing,
		// the result is false.
		String worksUrl = PayConfig.getWorksUrl();
		String classUrl = PayConfig.getClassUrl();
		return (StringUtil.isNotBlank(worksUrl) && StringUtil.isNotBlank(classUrl));
	}

	final void setupViews() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("buy_class_in_wx_callback");
		selfPayButton = (Button) findViewById(R.id.skin_buy_class_btn_self_pay);
		selfPayButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		// urlType must be set before the fragment's view is created, because onCreateView reads it
		// to choose the URL.
		this.firstFragment = new BuyClassFragment();
		this.firstFragment.setUrlType(0);
		this.secondFragment = new BuyClassFragment();
		this.secondFragment.setUrlType(1);
		Intent intent = getIntent();
		// Both fragments get the same title_type; without an intent they get no arguments and load
		// nothing.
		if (intent != null) {
			activityFrom = intent.getIntExtra("activity_from", 0);

			Bundle argument = new Bundle();
			argument.putInt("title_type", activityFrom);
			this.firstFragment.setArguments(argument);

			Bundle arguments = new Bundle();
			arguments.putInt("title_type", activityFrom);
			this.secondFragment.setArguments(arguments);
		}
		fragments.add(secondFragment);
		fragments.add(firstFragment);
		// Matches pager index 0, the page shown first unless setCurrentItem below moves it.
		currentFragment = secondFragment;
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// tabStrip居中显示
		// 标题宽度为100dp
		int titleWidth = (int) (ScreenUtil.getDensity(getApplicationContext()) * 100);
		tabStrip = new PagerSlidingTabStrip(BuyClassActivity.this);
		tabStrip.setTextSize(16);
		tabStrip.setTabIndiTextColor(getResources().getColor(R.color.theme));
		tabStrip.setViewPager(viewPager, true, new LinearLayout.LayoutParams(
				titleWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER);
		titleBar.addToCenterLayout(tabStrip, layoutParams);
		titleBar.showCenterLayout();

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			// 监听ViewPager切换
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int currentPage, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int page) {
				// The page index maps straight into fragments, so currentFragment follows the
				// selected tab.
				currentFragment = (BuyClassFragment) fragments.get(page);
				updateBottomLayout(page);
			}
		});
		// Users with purchases start on page 1 (class URL) and others on page 0.
		// updateBottomLayout is called directly because setting the page that is already shown
		// reports no selection.
		purchaseCount = PayConfig.getPurchaseCount();
		if (purchaseCount>0) {
			viewPager.setCurrentItem(1);
			updateBottomLayout(1);
		}else {
			viewPager.setCurrentItem(0);
			updateBottomLayout(0);
		}
		
	}

	/**
	 * Hides the bottom bar only on page 0 with purchaseCount above zero; page 1 always shows it.
	 * Example: with purchaseCount 2 the bar is hidden on page 0 and shown on page 1.
	 */
	private void updateBottomLayout(int page) {
		if (page == 0) {
			if (purchaseCount>0) {//已购
				findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			}else {
				findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
				selfPayButton.setText("");
			}
		}else {
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			selfPayButton.setText("");
		}
		
	}

	class TabPagerAdapter extends FragmentPagerAdapter {

		/**
		 * One title per page; getCount comes from fragments, so both lists need the same length.
		 */
		private List<String> titles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			titles.add("");
			titles.add("");
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * @Description 支付宝支付
	 * @param productId
	 */
	private void payWithAlipay(String productId) {
		// payId is chosen by payMode, and channelId is fixed for this provider; the values are
		// passed to PayTask unchanged.
		String payId = (payMode == 0 ? "13" : "5");

		PayInfo payInfo = new PayInfo();
		payInfo.productId = productId;
		payInfo.payId = payId;
		payInfo.channelId = "101";
		PayTask payTask = new PayTask(BuyClassActivity.this,"alipay");
		payTask.setPayInfo(payInfo);
		payTask.pay();
	}

	/**
	 * 显示支付结果页面
	 */
	private void openPayResult() {
		// Name and price are read from currentFragment before finish(), so the result screen
		// describes the good on the visible tab.
		Intent intent = new Intent(BuyClassActivity.this,
				BuyClassPayResultActivity.class);
		intent.putExtra("current_class_name", currentFragment.getGoodName());
		intent.putExtra("current_class_price", currentFragment.getGoodPrice());
		intent.putExtra("current_class_status", payMode);
		startActivity(intent);
		finish();
	}

	/**
	 * @Description 微信支付
	 * @param productId
	 */
	private void payWithWechat(String productId) {

		// Checks for the com.tencent.mm package first; when it is absent only a toast is shown and
		// no PayTask starts.
		if (!AppUtil.isAppInstalled(
				getApplicationContext(), "com.tencent.mm")) {
			DensityUtils.showToast(BuyClassActivity.this,
					"");
		} else {
			String payId = (payMode == 0 ? "14" : "6");

			PayInfo payInfo = new PayInfo();
			payInfo.productId = productId;
			payInfo.payId = payId;
			payInfo.channelId = "201";

			PayTask payTask = new PayTask(BuyClassActivity.this,
					"wechat");
			payTask.setPayInfo(payInfo);
			payTask.pay();
		}

	}

	/**
	 * Only SUCCESS leaves the screen, through openPayResult; CANCELLED and FAILED show a toast and
	 * keep the user here. Any other status is ignored.
	 */
	@Subscribe
	public void onEvent(PayResultEvent payWrapper) {

		switch (payWrapper.getStatus()) {
		case SUCCESS:
			DensityUtils.showToast(BuyClassActivity.this,
					"");
			openPayResult();

			break;

		case CANCELLED:
			DensityUtils.showToast(BuyClassActivity.this,
					"");
			break;
		case FAILED:
			DensityUtils.showToast(BuyClassActivity.this,
					"");
			break;
		}

	}

	/**
	 * 显示自主支付弹窗
	 */
	private void showSelfPayDialog() {
		// The price from getGoodPrice() is divided by 100 for display; for example, 1990 becomes
		// 19.9.
		String currentClassPriceString = "" + (currentFragment.getGoodPrice() / 100f) + "";
		StringBuffer textBuf = new StringBuffer();
		textBuf.append("");
		textBuf.append(currentClassPriceString);
		textBuf.append("");
		payDialog = new ObbelixDialog(BuyClassActivity.this, textBuf.toString(),
				R.layout.view_buy_class_self_pay_dialog, true);
		payDialog.show();
		payDialog.setSingleButton(false);
		payDialog.setButtonText("");
		aliPayLayout = (LinearLayout) payDialog
				.findViewById(R.id.buy_class_dialog_pay_ali_layout);
		aliPayLayout.setOnClickListener(this);
		wxPayLayout = (LinearLayout) payDialog
				.findViewById(R.id.buy_class_dialog_pay_wx_layout);
		wxPayLayout.setOnClickListener(this);
		dividerView = payDialog
				.findViewById(R.id.buy_class_dialog_pay_line_2);
		// Without the com.tencent.mm package the wx row and its divider are hidden, leaving only
		// the ali option.
		if (!AppUtil.isAppInstalled(getApplicationContext(),
				"com.tencent.mm")) {
			wxPayLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen when the activity started with request code 101 returns RESULT_OK.
		if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {

		// v is never null, so aliPayLayout and wxPayLayout, which stay null until
		// showSelfPayDialog runs, cannot match before that dialog exists.
		if (v == selfPayButton) {
			if (payMode == 1) {
			}
			if (activityFrom == 1) {
			}

			// Without a selected good nothing is paid and only a toast is shown.
			if (currentFragment.hasSelectedGood()) {
				final String goodsNo = currentFragment.getGoodNo();
				if ("109".equals(goodsNo) || "110".equals(goodsNo)
					|| "111".equals(goodsNo) || "112".equals(goodsNo)) {
				} else if ("101".equals(goodsNo)) {
				} else if ("102".equals(goodsNo)) {
				} else if ("103".equals(goodsNo)) {
				} else if ("104".equals(goodsNo)) {
				} else if ("105".equals(goodsNo)) {
				} else if ("106".equals(goodsNo)) {
				} else if ("107".equals(goodsNo)) {
				} else if ("108".equals(goodsNo)) {
				}
				// With payMode 0, users with a non-blank getMiguUserId() go to
				// MiguMonthOrderActivity with the good's number, name and price, and all others
				// see only a single-button hint dialog. Any other payMode opens the provider
				// choice dialog.
				if (payMode == 0) {
					final Map<String, String> params = new HashMap<String, String>();
					// 咪咕支付
					if (StringUtil.isNotBlank(AppContextHolder.getMiguUserId())) {
                        //咪咕用户走新流程
						Intent intent = new Intent(BuyClassActivity.this,
                                MiguMonthOrderActivity.class);
						intent.putExtra(MiguMonthOrderActivity.TYPE_EXTRA_KEY,MiguMonthOrderActivity.TYPE_PURCHASE);
                        intent.putExtra("goods_no",currentFragment.getGoodNo());
                        intent.putExtra("goods_name",currentFragment.getGoodName());
                        intent.putExtra("goods_price",currentFragment.getGoodPrice());
						startActivity(intent);
					} else {
						payDialog = new ObbelixDialog(BuyClassActivity.this,
								getString(R.string.tips_migu_pay_title),
								getString(R.string.tips_migu_pay_hint), true);
						payDialog.show();
						payDialog.setButtonText(getString(R.string.tips_migu_pay_ok));
						payDialog
								.setSingleButton(true);
					}

				} else {

					showSelfPayDialog();
				}
			} else {
				DensityUtils.showToast(getApplicationContext(),
						"");
			}
		} else if (v == aliPayLayout) {
			if (currentFragment.hasSelectedGood()) {
				payWithAlipay(currentFragment.getGoodNo());
			}
			// The dialog is dismissed whether or not a payment was started.
			dismissDialog(true);

		} else if (v == wxPayLayout) {
			if (payMode == 1) {
			}
			if (currentFragment.hasSelectedGood()) {
				payWithWechat(currentFragment.getGoodNo());
			}

			dismissDialog(true);
		}

	}

	/**
	 * Reloads both tabs, then refreshes the bottom bar with the freshly read purchase count. The
	 * null checks cover a resume that happens before setupViews has created the fragments and the
	 * pager.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (firstFragment != null) {
			firstFragment.reloadWebView();
		}
		if (secondFragment != null) {
			secondFragment.reloadWebView();
		}
		
		purchaseCount = PayConfig.getPurchaseCount();
        if (viewPager != null) {
            updateBottomLayout(viewPager.getCurrentItem());
        }
	}

}
