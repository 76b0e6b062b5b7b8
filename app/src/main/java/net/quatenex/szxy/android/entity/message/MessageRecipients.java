/*
 * Mutable state for choosing message recipients: the keyword, a select-all flag, a checked flag
 * per key, users grouped by key, a has-more flag, the next-page key and the flat user list.
 * Setters store the given references, so maps and lists are shared with callers. hasMore and
 * nextKey are set on their own.
 */
package net.quatenex.szxy.android.entity.message;

import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.EtohUser;

/**
 * <p>
 * Description: 收件人
 * </p>
 *
 */
public class MessageRecipients {
	// 选择收件人的key
	private String keyword = "";
	// 是否全选状态
	private boolean selectAll;
	// 收件人被选中的状态列表
	private Map<String, Boolean> checkedMap;
	// 收件人分组列表
	private Map<String, List<EtohUser>> groupUsers;
	// 是否有更多
	private boolean hasMore;
	// 获取更多的Key
	private String nextKey;
	// 收件人列表
	private List<EtohUser> users;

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
	 * Defaults to the empty string; a null set here replaces it.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setSelectAll(boolean selectAll) {
		this.selectAll = selectAll;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * Not derived from nextKey; a caller that sets one must set the other to keep them consistent.
	 */
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public String getNextKey() {
		return nextKey;
	}

	/**
	 * Starts as null before any page key is stored.
	 */
	public void setNextKey(String nextKey) {
		this.nextKey = nextKey;
	}

}
