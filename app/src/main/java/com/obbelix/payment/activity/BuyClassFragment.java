/*
 * Shows one purchase web page in a CommHtmlView and remembers the good the page reports as
 * selected; BuyClassActivity reads it through the getters when paying. urlType, set before the
 * view is created, picks PayConfig.getClassUrl() for 0 and getWorksUrl() for any other value, and
 * the title_type argument is appended to that URL. The loading indicator stays up until the page
 * with exactly that URL finishes, and reloadWebView lets the activity refresh the page on resume.
 */
package com.obbelix.payment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbelix.common.activity.BaseFragment;
import com.obbelix.common.config.PayConfig;
import com.obbelix.common.listener.GoodSelectListener;
import com.obbelix.common.utils.StringUtil;
import com.obbelix.common.views.BeatLoadingView;
import com.obbelix.common.views.CommHtmlView;
import com.obbelix.payment.model.BuyClassListItemBean;
import com.obbelix.sdk.R;

public class BuyClassFragment extends BaseFragment implements
		View.OnClickListener, GoodSelectListener, BeatLoadingView.OnReloadListener, CommHtmlView.OnPageFinishedListener {

	private CommHtmlView htmlView;
    private BeatLoadingView loadingView;
	private int urlType = 0;// 0:PayConfig.getClassUrl() 1:PayConfig.getWorksUrl()
	private String currentUrl;
	private BuyClassListItemBean listItem = new BuyClassListItemBean();
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buy_class, null);
		loadingView = (BeatLoadingView) view
				.findViewById(R.id.feed_collection_list_loading);
		loadingView.setOnReloadListener(this);
		loadingView.startLoading();

		htmlView = (CommHtmlView) view.findViewById(R.id.good_webview);
		htmlView.setGoodSelectListener(this);
		htmlView.setOnPageFinishedListener(this);
		htmlView.setOnSchemaViewListener(new BuyClassSchemaListener(this));
		// With no arguments, or with an empty configured URL, nothing is loaded and the indicator
		// started above keeps running.
		if (urlType == 0) {
			if (getArguments() != null) {
				// title_type defaults to 1 when absent; BuyClassActivity fills it from its
				// activity_from extra.
				int type = getArguments().getInt("title_type", 1);
				currentUrl = PayConfig.getClassUrl();
				if (StringUtil.isNotEmpty(currentUrl)) {
					if (currentUrl.contains("?")) {
						currentUrl = currentUrl + ""+type;
					} else {
						currentUrl = currentUrl + ""+type;
					}
					htmlView.loadUrl(currentUrl);
				}
			}
		} else {
			if (getArguments() != null) {
				int type = getArguments().getInt("title_type", 1);
				currentUrl = PayConfig.getWorksUrl();
				if (StringUtil.isNotEmpty(currentUrl)) {
					if (currentUrl.contains("?")) {
						currentUrl = currentUrl + ""+type;
					} else {
						currentUrl = currentUrl + ""+type;
					}
					htmlView.loadUrl(currentUrl);
				}
			}
		}
		return view;
	}

	public void setUrlType(int urlType) {
		this.urlType = urlType;
	}

	boolean hasSelectedGood() {
        // TextUtils.isEmpty treats null and empty alike, so a bean with no goods number counts as
        // no selection.
        return !TextUtils.isEmpty(listItem.getGoodsNo());
	}

	@Override
	public void onClick(View v) {
		int tId = v.getId();
	}

	public String getGoodNo() {
		return listItem.getGoodsNo();
	}

	public String getGoodName() {
		return listItem.getName();
	}

	public float getGoodPrice() {
		return listItem.getPrice();
	}

	/**
	 * Each call replaces all three fields, so only the page's most recent selection is kept.
	 */
	@Override
	public void onGoodSelected(String goodNo, String goodName, float goodPrice) {
		listItem.setGoodsNo(goodNo);
		listItem.setName(goodName);
		listItem.setPrice(goodPrice);
	}

	@Override
	public void onReload() {

	}

	@Override
	public void onPageFinished(String url) {
		// Case-insensitive match against the URL this fragment loaded; a finish for any other URL
		// leaves the indicator showing.
		if (this.currentUrl != null && this.currentUrl.equalsIgnoreCase(url)) {
			loadingView.hideLoading(true);
			htmlView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Does nothing until onCreateView has created htmlView.
	 */
	public void reloadWebView() {
		if (htmlView != null) {
			htmlView.reload();
		}
	}
}
