/*
 * Loads activation-review records grouped by class, shows one tab per class, and lists the chosen
 * class's records with a name-or-phone search. HallsOrderListTask returns a list of VerifyDto, and
 * on success buildTabs creates the adapter and tab views, selectTab(0) highlights the first tab,
 * and verifies is pointed at that class's records. Tab clicks and the text watcher share the
 * verifies field: a click replaces it, and the watcher filters it and pushes matches into the same
 * adapter.
 */
package net.quatenex.szxy.android.activity.contact;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.verify.VerifyAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.verify2.HallsOrderListTask;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.verify.Verify;
import net.quatenex.szxy.android.entity.verify.VerifyDto;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ToastHelper;

/**
 * 激活审核
 */
public class VerifyActivity extends BaseActivity{
	
	@InjectView(R.id.title)
	private TextView titleView;
	@InjectView(R.id.txlTabs)
	private LinearLayout tabsLayout;
	@InjectView(R.id.noResult)
	private TextView noResultView;
	@InjectView(R.id.verifyKeyWord)
	private EditText keyWordEdit;
	@InjectView(R.id.verifyListView)
	private ListView verifyListView;
	@InjectView(R.id.verifyClearBtn)
	private Button clearButton;
	@InjectView(R.id.rightBtn)
	private Button rightButton;
	@InjectView(R.id.returnBtn)
	private Button returnButton;

	private VerifyAdapter verifyAdapter;
	/**
	 * Starts as an empty list, so a query typed before the task returns matches nothing and takes
	 * only the no-result branch, which never touches the adapter while it is still null.
	 */
	private List<Verify> verifies = new ArrayList<Verify>();
	/**
	 * Rebuilt from scratch on every text change and holds only the latest filter result.
	 */
	private List<Verify> searchResults;
	/**
	 * One TextView per tab, in the same order as verifyDtos; buildTabs clears and refills it, and
	 * selectTab reads it by index.
	 */
	private final ArrayList<TextView> tabViews = new ArrayList<TextView>();
	/**
	 * Replaced by the task result; selectTab loops over this field, so it must hold the list the
	 * tabs were built from.
	 */
	private List<VerifyDto> verifyDtos = new ArrayList<VerifyDto>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify);
		initViews();
	}
	
	private void initViews(){
		titleView.setText("激活审核");
		rightButton.setVisibility(View.VISIBLE);
			// Runs once per onCreate, with the current user wrapped in a KeyValuePair as its only
			// parameter.
			HallsOrderListTask myHallsOrderListTask = new HallsOrderListTask(this);
			myHallsOrderListTask.setSuccessCallback(new SuccessCallback() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Result result) {
					// buildTabs must run before setVerifies below, since it creates the adapter.
					// The first class is shown; with no class the empty state is shown instead.
					verifyDtos = (List<VerifyDto>) result.getObject();
					buildTabs(verifyDtos);
					selectTab(0);
					if (verifyDtos.isEmpty()) {
						noResultView.setVisibility(View.VISIBLE);
						verifyListView.setVisibility(View.INVISIBLE);
						// Returning here leaves verifies as the earlier empty list, so later
						// searches find nothing.
						return;
					}
					// verifies tracks the visible tab, and search filters only this list.
					verifies = verifyDtos.get(0).getVerifyList();
					verifyAdapter.setVerifies(verifyDtos.get(0).getVerifyList());
				}
			});
			// On failure only the server message is shown, so no tabs or adapter are created and
			// the list stays empty.
			myHallsOrderListTask.setFailureCallback(new ErrorCallback() {
				
				@Override
				public void onError(Result result) {
					ToastHelper.showShortToast(VerifyActivity.this, result.getMessage());
				}
			});
			myHallsOrderListTask.execute(new KeyValuePair(getCurrentUser()));
		
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					finishWithAnim();
			}
		});
		
		// Fires on every edit, including the setText("") done by the clear button, which is how
		// clearing restores the full list.
		keyWordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("sxzy", "SEARCH WORDS:" + s.toString());
				
				// An empty query first restores the tab's full list. The filter below then matches
				// every item too, since "".contains("") is true.
				if (Validators.isEmpty(s.toString())) {
					clearButton.setVisibility(View.INVISIBLE);
					noResultView.setVisibility(View.GONE);
					verifyListView.setVisibility(View.VISIBLE);
					if (verifyAdapter != null) {
						verifyAdapter.setVerifies(verifies);
					}
				} else {
					clearButton.setVisibility(View.VISIBLE);

				}

				searchResults = new ArrayList<Verify>();
				for (Verify item : verifies) {
					String accountName = "";
					String mobilePhone = "";
					
					accountName = item.getName();
					mobilePhone = item.getPhone();

					// String.contains is a case-sensitive substring test. For example, the query
					// "138" keeps a record whose phone is "13800000000" even if its name does not
					// match.
					if (accountName.contains(s) || mobilePhone.contains(s)) {
						searchResults.add(item);
					}
				}

				LogUtils.debug("sxzy", "SEARCH RESULT:" + "searchList SIZE:" + searchResults.size() + ";list SIZE:" + verifies.size());

				// On no match the adapter keeps its last items; only visibility changes.
				if (searchResults.size() > 0) {
					noResultView.setVisibility(View.GONE);
					verifyListView.setVisibility(View.VISIBLE);
					verifyAdapter.setVerifies(searchResults);
				}
				else {
					noResultView.setVisibility(View.VISIBLE);
					verifyListView.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text runs onTextChanged with an empty query, which hides the
				// button and puts the tab's full list back into the adapter.
				keyWordEdit.setText("");
				clearButton.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Replaces the adapter on every call, binding it to the current verifies.
	 */
	private void buildTabs(final List<VerifyDto> verifyDtos) {
		tabsLayout.removeAllViews();
		tabViews.clear();
		// On the first load this binds the adapter to the initial empty verifies; onSuccess then
		// supplies the first class's records.
		verifyAdapter = new VerifyAdapter(VerifyActivity.this, getCurrentUser(), verifies);
		verifyListView.setAdapter(verifyAdapter);
		for (int i = 0; i < verifyDtos.size(); i++) {
			LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			final TextView tabTextView = (TextView) tabLayout.findViewById(R.id.tabTextView);
			tabTextView.setText(verifyDtos.get(i).getClassName());

			// A final copy of the loop index, so each click listener keeps the position of its own
			// tab.
			final int index = i;
			tabLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					keyWordEdit.setHint(R.string.qing_shu_rxmhsjhm);

					selectTab(index);
					// A tab click switches both the shown list and the list that search works on.
					// The search text is not cleared.
					verifies = verifyDtos.get(index).getVerifyList();
					verifyAdapter.setVerifies(verifies);
				}
			});

			tabsLayout.addView(tabLayout);
			tabViews.add(tabTextView);
		}
	}

	/**
	 * Only restyles the tabs and changes no data. For example, with three tabs and cur 1, tab 1
	 * gets the selected color and background while tabs 0 and 2 become transparent. A cur outside
	 * the range leaves every tab unselected.
	 */
	public void selectTab(int cur) {
		// Iterates the verifyDtos field, which must be the list buildTabs received, or tabViews
		// indexing fails.
		for (int i = 0; i < verifyDtos.size(); i++) {
			if (cur == i) {
				tabViews.get(i).setTextColor(getResources().getColor(R.color.color_tab_text_sel));
				tabViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
			} else {
				tabViews.get(i).setTextColor(getResources().getColor(R.color.color_light_black1));
				tabViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		LogUtils.debug("sxzy", "AddressBookActivity onDestroy");
		super.onDestroy();
	}
}
