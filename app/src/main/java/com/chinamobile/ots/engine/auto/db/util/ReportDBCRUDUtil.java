/*
 * Keeps one process-wide ReportDBCRUD for a report database and forwards insert, delete, update
 * and query calls to it, each under this wrapper's lock. getInstance returns null until init has
 * run. close or deleteDBFile drops both the delegate and the shared instance, so the next init
 * builds a fresh one, possibly on a new path.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.dao.ReportDBCRUD;

import java.util.List;

public class ReportDBCRUDUtil {
	private static ReportDBCRUDUtil instance = null;
	private ReportDBCRUD reportDBCRUD = null;

	private ReportDBCRUDUtil(Context context, String dbPath) {
		reportDBCRUD = new ReportDBCRUD(context, dbPath);
	}

	/**
	 * dbPath is used only when no instance exists yet; a later call with another path returns the
	 * existing instance unchanged. The application context is stored so the singleton does not
	 * keep an Activity alive.
	 */
	public static ReportDBCRUDUtil init(Context context, String dbPath) {
		if (ReportDBCRUDUtil.instance == null) {
			synchronized (ReportDBCRUDUtil.class) {
				if (ReportDBCRUDUtil.instance == null) {
					ReportDBCRUDUtil.instance = new ReportDBCRUDUtil(
							context.getApplicationContext(), dbPath);

				}
			}

		}
		return ReportDBCRUDUtil.instance;
	}

	public static ReportDBCRUDUtil getInstance() {
		return ReportDBCRUDUtil.instance;
	}

	public void close() {
		if (reportDBCRUD != null) {
			reportDBCRUD.close();
			reportDBCRUD = null;
		}
		// Clearing the static field lets a later init open the database again, while any caller
		// still holding this object is left with a null delegate.
		instance = null;
	}

	public boolean deleteDBFile() {
		boolean flag = false;
		if (reportDBCRUD != null) {
			flag = reportDBCRUD.deleteDBFile();
			this.close();
		}
		return flag;
	}

	/**
	 * Each data method assumes close has not run on this object, because the delegate is null
	 * afterwards.
	 */
	public synchronized <T> T insert(T model, boolean createPrimaryKey) {
		return reportDBCRUD.insert(model, createPrimaryKey);
	}

	public synchronized <T> int delete(T model) {
		return reportDBCRUD.delete(model);
	}

	public synchronized <T> T queryByPrimaryKey(T model) {
		return reportDBCRUD.queryByPrimaryKey(model);
	}

	public synchronized <T> List<T> queryAll(T model, String orderBy) {
		return reportDBCRUD.queryAll(model, orderBy);
	}

	public synchronized int updateByPrimaryKey(Object model,
			boolean ignoreModelNull) {
		return reportDBCRUD.updateByPrimaryKey(model, ignoreModelNull);
	}

	public synchronized <T> T queryByPosition(T model, int position) {
		return reportDBCRUD.queryByPosition(model, position);
	}

	public synchronized <T> List<T> queryByCondition(T model, String[] selects,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {
		return reportDBCRUD.queryByCondition(model, selects, selection,
				selectionArgs, groupBy, having, orderBy);
	}
}
