/*
 * Mutable state for an audience picker: the loaded users, the same users grouped under string
 * keys, a checked flag per key, the search keyword, a select-all flag and the key for fetching the
 * next page. Each setter keeps the reference it is given rather than a copy. Any caller holding
 * the maps or list shares and changes the same objects this holder returns.
 */
package net.quatenex.szxy.android.entity.message;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.EtohUser;

/**
 * <p>
 * Description: 受众
 * </p>
 *
 */
public class MessageAudience {
	// 收件人分组列表
	private Map<String, List<EtohUser>> groupUsers;
	// 收件人被选中的状态列表
	private Map<String, Boolean> checkedMap;
	// 受众列表
	private List<EtohUser> users;
	// 选择受众搜索的关键字
	private String keyword = "";
	// 是否全选
	private boolean selectAll;
	// 获取更多的key
	private String nextKey;

	public List<EtohUser> getUsers() {
		return users;
	}

	public void setUsers(List<EtohUser> users) {
		this.users = users;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * keyword starts as the empty string, not null; passing null here replaces that default.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	/**
	 * selectAll is a separate flag; setting it does not update the entries in checkedMap.
	 */
	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public String getNextKey() {
		return nextKey;
	}

	/**
	 * nextKey stays null until a page key is set.
	 */
	public void setNextKey(String nextKey) {
		this.nextKey = nextKey;
	}

	public Map<String, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public void setCheckedMap(Map<String, Boolean> checkedMap) {
		this.checkedMap = checkedMap;
	}

	public Map<String, List<EtohUser>> getGroupUsers() {
		return groupUsers;
	}

	public void setGroupUsers(Map<String, List<EtohUser>> groupUsers) {
		this.groupUsers = groupUsers;
	}
}
