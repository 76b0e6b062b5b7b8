/*
 * Counts column clicks on the device and sends them to the server in batches. One shared instance
 * adds each click to the column's stored click total and also saves one mining record per click.
 * Once five or more records exist, they are grouped by column id into per-column counts and sent
 * by a ClickCountUploadTask. That task's success callback deletes the records for the ids it sent.
 */
package net.quatenex.szxy.android.config;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.column.task.ClickCountUploadTask;
import net.quatenex.szxy.android.dao.ColumnDao;
import net.quatenex.szxy.android.dao.ColumnMiningDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.column.Column;
import net.quatenex.szxy.android.entity.column.ColumnRef;
import net.quatenex.szxy.android.entity.user.LoginedUser;

/**
 * 行为计数器 1、统计点击次数
 */
public class ActionCounter {
	/**
	 * Eagerly built singleton; the DAO fields below are fetched from DaoRegistry once, when the
	 * class loads.
	 */
	private static final ActionCounter instance = new ActionCounter();

	private ColumnMiningDao columnMiningDao = DaoRegistry.getColumnMiningDao();
	private ColumnDao columnDao = DaoRegistry.getColumnDao();

	private Context context;
	private LoginedUser user;

	/**
	 * Context and user are replaced only when a different context object is passed in, so a call
	 * with the same context but another user keeps the earlier user.
	 */
	public static ActionCounter getInstance(Context context, LoginedUser user) {
		if (instance.context != context) {
			instance.context = context;
			instance.user = user;
		}
		return instance;
	}

	/**
	 * The mining record is saved before uploadIfNeeded runs, so the click just recorded counts
	 * toward the threshold of five.
	 */
	public void record(Column column) {
		// update count
		columnDao.addClickedCount(column.getId(), 1);

		// save one item
		ColumnRef columnRef = new ColumnRef(UUIDUtils.createId(), column.getId());
		columnMiningDao.saveColumnMining(columnRef);

		// merge and upload
		uploadIfNeeded();
	}

	public int getCount(Column column) {
		return columnDao.getMaxClickedCount(column.getId());
	}

	public void uploadIfNeeded() {
		int totalCount = columnMiningDao.countColumnMining();
		// Example: three records for column A and two for B give a total of 5, so the task is sent
		// with the entries (A, 3) and (B, 2).
		if (totalCount >= 5) {
			List<ColumnRef> columnMinings = columnMiningDao.listColumnMining();
			// A set, so each column is counted and sent once however many records it has.
			final Set<String> columnIds = new HashSet<String>();
			for (ColumnRef columnMining : columnMinings) {
				columnIds.add(columnMining.getColumnId());
			}

			List<ColumnRef> vs = new ArrayList<ColumnRef>();
			for (String columnId : columnIds) {
				int count = columnMiningDao.countByColumnId(columnId);
				vs.add(new ColumnRef(columnId, count));
			}

			ClickCountUploadTask task = new ClickCountUploadTask(context, false, vs);
			task.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result result) {
					// Records are deleted only after the server call succeeds, so a failed upload
					// leaves them for a later attempt.
					columnMiningDao.deleteColumnMinings(columnIds);

				}
			});
			task.execute(new KeyValuePair());
		}
	}

	public void uploadAll() {
		int totalCount = columnMiningDao.countColumnMining();
		// Unlike uploadIfNeeded, this check passes for any non-negative count, so a task is built
		// and sent even when no records are stored.
		if (totalCount >= 0) {
			List<ColumnRef> columnMinings = columnMiningDao.listColumnMining();
			final Set<String> columnIds = new HashSet<String>();
			for (ColumnRef columnMining : columnMinings) {
				columnIds.add(columnMining.getColumnId());
			}

			List<ColumnRef> vs = new ArrayList<ColumnRef>();
			for (String columnId : columnIds) {
				int count = columnMiningDao.countByColumnId(columnId);
				vs.add(new ColumnRef(columnId, count));
			}

			ClickCountUploadTask task = new ClickCountUploadTask(context, false, vs);
			task.setSuccessCallback(new SuccessCallback() {
				@Override
				public void onSuccess(Result result) {
					columnMiningDao.deleteColumnMinings(columnIds);

				}
			});
			task.execute(new KeyValuePair());
		}
	}
}
