/*
 * Reads and writes class_photo rows by user_id, reusing the parent's insert and row mapper.
 */
package net.quatenex.szxy.android.db;

import java.util.List;

import net.quatenex.szxy.android.entity.ClassPhoto;

/**
 * 电子成长记录（即班级相册 class_photo 的记录）按账号读写；账号记在记录的 user_id 上。
 */
public class ElecGrowDaoAdapter extends ClassPhotoDaoAdapter {

	private static final String SQL_FIND_ELECGROW_BY_ACCOUNTID = "SELECT * FROM class_photo WHERE user_id = ? order by creation_time desc";

	/**
	 * A null list returns at once. Each photo is inserted on its own, and addClassPhoto skips null
	 * items.
	 */
	public void addBatchElecGrow(List<ClassPhoto> elecGrowList) {
		if(elecGrowList == null) {
			return;
		}
		for(ClassPhoto elecGrow : elecGrowList) {
			addClassPhoto(elecGrow);
		}
	}

	public void addElecGrow(ClassPhoto elecGrow) {
		addClassPhoto(elecGrow);
	}

	public List<ClassPhoto> getElecGrowByAccountId(String accountId) {
		return query(SQL_FIND_ELECGROW_BY_ACCOUNTID, new String[] { accountId }, new MultiRowElecGrowMapper());
	}

	/**
	 * Removes photo rows only, so praise and comment rows stay. Returns true even when no row
	 * matched.
	 */
	public boolean deleteElecGrow(String accountId) {
		if (accountId == null) {
			return false;
		}
		this.delete("class_photo", "user_id=?", new String[] { accountId });
		return true;
	}

}
