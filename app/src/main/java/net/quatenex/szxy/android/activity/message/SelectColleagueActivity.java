/*
 * Lets the user pick message recipients from colleague groups, shown as one tab per group with a
 * searchable, checkable list. The group list comes from an in-memory cache keyed by the current
 * user's id; if it is not cached, a background task loads it and caches it. Selections are kept
 * per group, keyed by the group's tab index as a string, in two maps. Both maps are restored from
 * the launching intent and returned as result extras under the same keys on confirm, so a caller
 * can reopen the screen with the previous choices. The selected-count label counts distinct users
 * across all groups.
 */
package net.quatenex.szxy.android.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.textviewhtml.TextViewHtmlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.adapter.ContactListAdapter;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.b.message.ColleagueListTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Group;
import net.quatenex.szxy.android.entity.dto.BaseDto;
import net.quatenex.szxy.android.entity.dto.UserFlagDto;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.view.LetterSearchBar;

import org.apache.commons.lang.StringUtils;

/**
 * File Name: SelectColleagueActivity.java<br>
 * Description: 选择同事窗口<br>
 */
public class SelectColleagueActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView titleText;
	@InjectView(R.id.returnBtn)
	private Button returnButton;
	@InjectView(R.id.addressListView)
	private ListView addressListView;
	@InjectView(R.id.keyWord)
	private TextView searchInput;
	@InjectView(R.id.txlTabs)
	private LinearLayout tabsLayout;
	@InjectView(R.id.clearBtn)
	private Button clearButton;
	@InjectView(R.id.noResult)
	private TextView noResultView;
	@InjectView(R.id.confirmBtn)
	private Button confirmButton;
	@InjectView(R.id.nullImage)
	private ImageView nullImageView;

	@InjectView(R.id.letterSearchBar)
	private LetterSearchBar letterSearchBar;

	@InjectView(R.id.selectAllView)
	private RelativeLayout selectAllView;

	@InjectView(R.id.selectAllCheckBox)
	private CheckBox selectAllCheckBox;

	@InjectView(R.id.selectAllText)
	private TextView selectAllText;

	@InjectView(R.id.selectedNumText)
	private TextView selectedNumText;

	/**
	 * Stays null until groups are available and setupAdapter runs, so listeners that may fire
	 * earlier check it for null.
	 */
	private ContactListAdapter adapter;

	private final Handler handler = new Handler();
	/**
	 * Holds one tab label per group, in group order, so index i here matches groups.get(i);
	 * selectGroupTab relies on this.
	 */
	private final ArrayList<TextView> tabTextViews = new ArrayList<TextView>();
	/**
	 * Holds the selected tab index as a string. It is empty until selectGroupTab first runs, and
	 * Integer.parseInt on it is only reached after groups are non-empty.
	 */
	private String currentGroupKey = "";
	private List<Group> groups = new ArrayList<Group>(); // 分组
	private List<EtohUser> currentUsers = new ArrayList<EtohUser>(); // 当前分组的人员
	private List<BaseDto> contactItems = new ArrayList<BaseDto>();// 当前通讯人

	/**
	 * Maps each group index string to whether the whole group is selected; it drives the
	 * select-all checkbox when switching tabs.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<String, Boolean> allSelectedMap = new HashMap<String, Boolean>();
	/**
	 * Maps each group index string to the users chosen in that group. Counting and the result
	 * extras use every entry, not just the current tab.
	 */
	private final Map<String, List<EtohUser>> selectedReceiversMap = new HashMap<String, List<EtohUser>>();

	private void initViews() {
		titleText.setText("选择收件人");
		returnButton.setVisibility(View.VISIBLE);
		returnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWithAnim();

			}
		});

		letterSearchBar.setVisibility(View.GONE);
		selectAllView.setVisibility(View.VISIBLE);
		// The map is still empty here, so the label first shows zero until setupAdapter fills it.
		updateSelectedCount(selectedReceiversMap);

		// The cache key is built from the current user's id, so each user keeps a separate group
		// list; the success callback below stores under the same key.
		Object object = MemoryCacheUtils.get2("teacher.colleaguemessage.teacher" + getCurrentUser().getUserId());
		if (object != null) {
			groups = (List<Group>) object;
			if (groups.size() > 0) {
				// The first group is shown by default.
				currentUsers = groups.get(0).getTeacherList();
				buildContactItems(currentUsers);
				// Tabs must exist before selectGroupTab, which indexes tabTextViews by group
				// position.
				addGroupTabs(groups);
				// Restores the whole-group flags from a previous visit; without that extra, every
				// group starts unselected.
				Bundle isAllSelectedBundle = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
				if (null != isAllSelectedBundle) {
					for (String key : isAllSelectedBundle.keySet()) {
						allSelectedMap.put(key, isAllSelectedBundle.getBoolean(key));
					}
				} else {
					for (int i = 0; i < groups.size(); i++) {
						allSelectedMap.put(String.valueOf(i), false);
					}
				}
				// This sets currentGroupKey to "0" before setupAdapter, which reads the current
				// group's selection list by that key.
				selectGroupTab(0);
				setupAdapter(currentUsers);
			} else {
				addressListView.setVisibility(View.GONE);
				nullImageView.setVisibility(View.VISIBLE);
			}
		} else {
			loadColleagueGroups();
		}

		// Filtering runs on every text change against contactItems, the unfiltered list of the
		// current group.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.debug("sxzy", "SEARCH WORDS:" + s.toString());
				if (!StringUtils.isEmpty(s.toString())) {
					clearButton.setVisibility(View.VISIBLE);
					List<BaseDto> searchList = new ArrayList<BaseDto>();
					// An item matches when the query is a substring of the user's name or phone.
					// Items that are not UserFlagDto keep empty strings, so they never match a
					// non-empty query.
					for (BaseDto baseDto : contactItems) {
						String teacherName = "";
						String phoneNumber = "";
						if (baseDto instanceof UserFlagDto) {
							UserFlagDto contactItem = (UserFlagDto) baseDto;
							teacherName = contactItem.getUser().getName();
							phoneNumber = contactItem.getUser().getPhone();
						}
						if (teacherName.contains(s) || phoneNumber.contains(s) || null == s || "".equals(s)) {
							searchList.add(baseDto);
						}
					}
					if (searchList.size() > 0) {
						LogUtils.debug("sxzy", "SEARCH RESULT:searchList SIZE:" + searchList.size() + ";list SIZE:" + contactItems.size());
						noResultView.setVisibility(View.GONE);
						addressListView.setVisibility(View.VISIBLE);
						adapter.setItems(searchList);
					} else {
						addressListView.setVisibility(View.INVISIBLE);
						noResultView.setVisibility(View.VISIBLE);
					}
				} else {
					clearButton.setVisibility(View.INVISIBLE);
					noResultView.setVisibility(View.GONE);
					addressListView.setVisibility(View.VISIBLE);
					if (null != adapter) {
						adapter.setItems(contactItems);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the text triggers onTextChanged with an empty string, which restores
				// the full list.
				searchInput.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				noResultView.setVisibility(View.GONE);
			}
		});

		selectAllCheckBox.setVisibility(View.VISIBLE);
		selectAllText.setVisibility(View.VISIBLE);
		selectedNumText.setVisibility(View.VISIBLE);

		selectAllCheckBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The checkbox state has already toggled when onClick runs, so isChecked gives the
				// new state.
				if (((CheckBox) view).isChecked()) {
					if (groups.size() > 0) {
						// The group's teacher list is copied so later unchecks edit this selection
						// list and not the group data itself.
						List<EtohUser> targetList = new ArrayList<EtohUser>();
						targetList.addAll(groups.get(Integer.parseInt(currentGroupKey)).getTeacherList());
						allSelectedMap.put(currentGroupKey, true);
						selectedReceiversMap.put(currentGroupKey, targetList);
					}
				} else {
					if (groups.size() > 0) {
						allSelectedMap.put(currentGroupKey, false);
						// Unchecking replaces the group's selection with an empty list, dropping
						// any single picks made in this group.
						selectedReceiversMap.put(currentGroupKey, new ArrayList<EtohUser>());
					}
				}
				updateSelectedCount(selectedReceiversMap); // 更新人员数目
				if (null != adapter) {
					// Refreshes the list so each row's check state matches the new selection of
					// the current group.
					adapter.setItemsAndSelection(contactItems, selectedReceiversMap.get(currentGroupKey));
				}
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Each selection list is stored under its group key. The cast needs the lists to
				// be Serializable; ArrayList is, and so are the lists this class creates.
				if (selectedReceiversMap.size() != 0) {
					Bundle selectReceiverBundle = new Bundle();
					for (String key : selectedReceiversMap.keySet()) {
						selectReceiverBundle.putSerializable(key, (Serializable) selectedReceiversMap.get(key));
					}
					data.putExtra("groupId2SelectedReceiverListMap", selectReceiverBundle);
				}
				if (allSelectedMap.size() != 0) {
					Bundle isAllSelectedBundle = new Bundle();
					for (String key : allSelectedMap.keySet()) {
						isAllSelectedBundle.putBoolean(key, allSelectedMap.get(key));
					}
					data.putExtra("groupId2IsAllSelectedMap", isAllSelectedBundle);
				}
				// The result always carries RESULT_OK; a caller tells whether anything was chosen
				// only from the extras.
				setResult(RESULT_OK, data);
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
				finish();
			}
		});

	}

	/**
	 * 功能描述：获取同事分组列表
	 */
	private void loadColleagueGroups() {
		// The request carries the current user as its only parameter.
		KeyValuePair keyValuePair = new KeyValuePair();
		keyValuePair.setValue(getCurrentUser());
		ColleagueListTask colleagueListTask = new ColleagueListTask(SelectColleagueActivity.this, true);
		colleagueListTask.setSuccessCallback(new SuccessCallback() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(Result result) {
				List<Group> groupList = (List<Group>) result.getValue();
				// The loaded list is cached so a later visit skips the network call.
				MemoryCacheUtils.put2("teacher.colleaguemessage.teacher" + getCurrentUser().getUserId(), groupList);
				groups = groupList;
				// This repeats the cache path in initViews: show group 0, build tabs, restore
				// flags, select tab 0, then build the adapter.
				if (groups.size() > 0) {
					currentUsers = groups.get(0).getTeacherList();
					buildContactItems(currentUsers);
					addGroupTabs(groups);
					Bundle isAllSelectedBundle = getIntent().getBundleExtra("groupId2IsAllSelectedMap");
					if (null != isAllSelectedBundle) {
						for (String key : isAllSelectedBundle.keySet()) {
							allSelectedMap.put(key, isAllSelectedBundle.getBoolean(key));
						}
					} else {
						for (int i = 0; i < groups.size(); i++) {
							allSelectedMap.put(String.valueOf(i), false);
						}
					}
					selectGroupTab(0);
					setupAdapter(currentUsers);
				} else {
					// The no-groups and failure views are changed through the handler created with
					// the activity, not directly in the callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							addressListView.setVisibility(View.GONE);
							nullImageView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		colleagueListTask.setFailureCallback(new ErrorCallback() {
			@Override
			public void onError(Result result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						addressListView.setVisibility(View.GONE);
						nullImageView.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		colleagueListTask.execute(new KeyValuePair[] { keyValuePair });
	}

	/**
	 * 功能描述：根据分组内的id重新添加联系人列表
	 */
	private void setupAdapter(List<EtohUser> users) {
		// Restores each group's earlier picks from the intent; otherwise each group index gets its
		// own empty list.
		Bundle selectReceiverBundle = getIntent().getBundleExtra("groupId2SelectedReceiverListMap");
		if (null != selectReceiverBundle) {
			for (String key : selectReceiverBundle.keySet()) {
				selectedReceiversMap.put(key, (List<EtohUser>) selectReceiverBundle.getSerializable(key));
			}
		} else {
			for (int i = 0; i < groups.size(); i++) {
				selectedReceiversMap.put(String.valueOf(i), new ArrayList<EtohUser>());
			}
		}
		// The adapter gets the current group's list from the map, which is the same list the check
		// listener below edits.
		adapter = new ContactListAdapter(this, contactItems, getCurrentUser(), selectedReceiversMap.get(currentGroupKey), new ContactListAdapter.ItemCheckListener() {
			@Override
			public void onItemChecked(EtohUser user, boolean checked) {
				if (checked) {
					// The contains checks keep a user from being added twice or removed when
					// absent.
					if (!selectedReceiversMap.get(currentGroupKey).contains(user)) {
						selectedReceiversMap.get(currentGroupKey).add(user);
					}
				} else {
					if (selectedReceiversMap.get(currentGroupKey).contains(user)) {
						selectedReceiversMap.get(currentGroupKey).remove(user);
					}
				}
				updateSelectedCount(selectedReceiversMap); // 更新人员数目
			}
		}, new ContactListAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged(List<EtohUser> selectedUsers, boolean isAllSelected) {
				// The box is checked only when the adapter reports all selected and the count
				// equals the group size. For example, 5 picks in a 5-member group checks it, but 4
				// picks does not. It is cleared only when it was checked and the adapter reports
				// not all selected.
				if (isAllSelected && selectedUsers.size() == groups.get(Integer.parseInt(currentGroupKey)).getTeacherList().size()) {
					allSelectedMap.put(currentGroupKey, true);
					selectAllCheckBox.setChecked(true);
				} else if (!isAllSelected && selectAllCheckBox.isChecked()) {
					allSelectedMap.put(currentGroupKey, false);
					selectAllCheckBox.setChecked(false);
				}
			}
		}, true, false, true);

		addressListView.setAdapter(adapter);
		updateSelectedCount(selectedReceiversMap); // 更新人员数目
	}

	/**
	 * 功能描述：遍历列表创建新对象
	 */
	private void buildContactItems(List<EtohUser> users) {
		// A fresh list replaces the old one, and every user starts with a false flag; the actual
		// check state comes from the selection list passed to the adapter.
		contactItems = new ArrayList<BaseDto>();
		for (EtohUser user : users) {
			contactItems.add(new UserFlagDto(user, false));
		}
	}

	/**
	 * 功能描述：将组名动态的添加到导航栏上
	 */
	private void addGroupTabs(List<Group> groups) {
		for (int i = 0; i < groups.size(); i++) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
			TextView tabTextView = (TextView) item.findViewById(R.id.tabTextView);
			tabTextView.setText(groups.get(i).getName());
			// The index is copied to a final local so each tab's listener remembers its own group.
			final int groupIndex = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGroupTab(groupIndex);
					// Clearing the search shows the rebuilt group list before its selection is
					// applied on the next line.
					searchInput.setText("");
					adapter.setItemsAndSelection(contactItems, selectedReceiversMap.get(String.valueOf(groupIndex)));
				}
			});
			tabsLayout.addView(item);
			tabTextViews.add(tabTextView);
		}
	}

	/**
	 * 功能描述：更新组的状态
	 */
	public void selectGroupTab(int index) {
		// The key is set first so the select-all listener and the adapter callbacks work on the
		// newly selected group.
		currentGroupKey = String.valueOf(index);
		// The checkbox and count are restored only when a flag exists for this index; otherwise
		// the checkbox keeps its previous state.
		if (allSelectedMap.size() != 0 && allSelectedMap.get(String.valueOf(index)) != null) {
			selectAllCheckBox.setChecked(allSelectedMap.get(String.valueOf(index)));
			updateSelectedCount(selectedReceiversMap); // 更新人员数目
		}
		for (int i = 0; i < groups.size(); i++) {
			if (index == i) {
				tabTextViews.get(i).setBackgroundResource(R.drawable.bg_nav_contacts);
				// contactItems is rebuilt only for the selected tab; the other tabs only lose
				// their highlight.
				buildContactItems(groups.get(index).getTeacherList());
			} else {
				tabTextViews.get(i).setBackgroundResource(R.color.color_transparent);
			}
		}
	}

	/**
	 * 功能描述：根据选中的人员计算人数
	 */
	private void updateSelectedCount(Map<String, List<EtohUser>> map) {
		// Users are merged across every group and compared with contains, so a user picked in two
		// groups counts once. For example, A and B in group 0 and B and C in group 1 shows 3.
		List<EtohUser> users = new ArrayList<EtohUser>();
		for (Iterator<String> keys = map.keySet().iterator(); keys.hasNext();) {
			List<EtohUser> reviser = map.get(keys.next());
			for (EtohUser user : reviser) {
				if (!users.contains(user)) {
					users.add(user);
				}
			}
		}
		TextViewHtmlUtils.setTextByHtml(selectedNumText, "已选" + "<font color='#f5696c'>" + String.valueOf(users.size()) + "</font>人");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews, which uses the views bound to this layout.
		setContentView(R.layout.contact);
		initViews();
	}

}
