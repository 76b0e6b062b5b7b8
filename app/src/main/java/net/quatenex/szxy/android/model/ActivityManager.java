/*
 * Keeps one static copy-on-write list of activities in the order they were added, and finishes
 * them one at a time, by exact class, or all at once. Loops run over a snapshot, so removing
 * entries during iteration never throws. finishAllActivities and
 * finishAllActivitiesExceptOneActivity call finish without removing, so entries stay until
 * removeActivity runs.
 */
package net.quatenex.szxy.android.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityManager {
	private static List<Activity> activities = new CopyOnWriteArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 结束最上面一个activity（仅当其属于指定类时）
	 */
	public static void finishTopActivity(Class<? extends Activity> clazz) {
		// The last-added activity counts as the top one. With an empty list this is get(-1), which
		// throws.
		Activity top = activities.get(activities.size() - 1);
		if (top.getClass().equals(clazz)) {
			// The activity is finished only if this call actually removed it from the list.
			if (activities.remove(top)) {
				top.finish();
			}
		}
	}

	/**
	 * 关闭所有页面
	 */
	public static void finishAllActivities() {

		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * 关闭指定页面
	 */
	public static synchronized void finishActivity(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	/**
	 * 关闭除某activity外所有页面
	 */
	public static void finishAllActivitiesExceptOneActivity(Class<? extends Activity> activity) {
		for (Activity act : activities) {
			if (!act.getClass().equals(activity)) {
				act.finish();
			}
		}
	}

	/**
	 * Matches are gathered across all the given classes and removed together at the end. Matching
	 * uses exact class equality, so subclasses are not matched.
	 */
	public static void finishActivities(List<Class<? extends Activity>> finishActivities) {
		List<Activity> removeActivities = new ArrayList<Activity>();
		for (Class<? extends Activity> actClazz : finishActivities) {
			Iterator<Activity> iter = activities.iterator();
			while (iter.hasNext()) {
				Activity act = iter.next();
				if (act.getClass().equals(actClazz)) {
					removeActivities.add(act);
					act.finish();
				}
			}
		}

		activities.removeAll(removeActivities);
	}
}
