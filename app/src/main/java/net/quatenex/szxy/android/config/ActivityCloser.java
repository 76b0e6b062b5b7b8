/*
 * Static registry of live activities, used to finish several of them at once. Activities add and
 * remove themselves through register and unregister. The finish methods loop over a copy-on-write
 * list, so changes to the registry during a loop do not throw.
 */
package net.quatenex.szxy.android.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityCloser {

	private static List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	public static void register(Activity activity) {
		activities.add(activity);
	}

	public static void unregister(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Only calls finish; each entry stays registered until unregister removes it.
	 */
	public static void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	public static void finishAllExcept(Class<? extends Activity> excludedActivity) {
		for (Activity activity : activities) {
			if (activity.getClass().equals(excludedActivity)) {
				continue;
			}

			activity.finish();
		}
	}

	/**
	 * Finishes every registered activity whose exact class appears in the list, then drops those
	 * from the registry; subclasses do not match, and all other activities keep running.
	 */
	public static void finishAllExcept(List<Class<? extends Activity>> excludedActivities) {
		List<Activity> finishedActivies = new ArrayList<Activity>();

		for (Class<? extends Activity> excludedActivity : excludedActivities) {
			for (Activity activity : activities) {
				if (activity.getClass().equals(excludedActivity)) {
					finishedActivies.add(activity);
					activity.finish();
				}
			}
		}

		activities.removeAll(finishedActivies);
	}
}
