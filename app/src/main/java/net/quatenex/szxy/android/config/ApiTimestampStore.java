/*
 * Stores and looks up API timestamp records through one shared instance, so every caller reads and
 * writes the same timestamp table.
 */
package net.quatenex.szxy.android.config;

import net.quatenex.szxy.android.dao.ApiTimestampDao;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.apirequest.ApiTimestamp;

/**
 * Eager singleton that hands timestamp storage, keyed by API name, to DaoRegistry.getApiTimestampDao().
 */
public class ApiTimestampStore {
	private static final ApiTimestampStore instance = new ApiTimestampStore();

	private ApiTimestampDao dao = DaoRegistry.getApiTimestampDao();

	public static ApiTimestampStore getInstance() {
		return instance;
	}

	/**
	 * Whether saving a name that already exists adds a row or replaces the old one is decided by
	 * the DAO's save.
	 */
	public void saveTimestamp(ApiTimestamp apiTimstamp) {
		DaoRegistry.getApiTimestampDao().save(apiTimstamp);
	}

	/**
	 * Passes the name through unchanged, so the lookup matches exactly what callers stored.
	 */
	public ApiTimestamp findByApiName(String apiName) {
		return DaoRegistry.getApiTimestampDao().findByApiName(apiName);
	}
}
