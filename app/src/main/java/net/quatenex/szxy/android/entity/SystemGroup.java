package net.quatenex.szxy.android.entity;

/**
 * system_group 表的一行（账号所在的系统群组）。与 dao.SystemGroupDao 读写的 LabeledItem 是同一行：
 * name 为 account_id，description 为 group_id，count 为 type。
 */
public class SystemGroup extends LabeledItem {

	public String getAccountId() {
		return getName();
	}

	public String getGroupId() {
		return getDescription();
	}

	public void setGroupId(String groupId) {
		setDescription(groupId);
	}

	public int getType() {
		return getCount();
	}

	public void setType(int type) {
		setCount(type);
	}

}
