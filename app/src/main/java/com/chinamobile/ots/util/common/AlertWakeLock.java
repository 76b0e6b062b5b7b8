/*
 * Holds at most one partial wake lock in a static field, which keeps the CPU running while the
 * screen may turn off; acquire() and release() are synchronized on the class.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.os.PowerManager;

/**
 * 测试期间保持CPU唤醒
 */
public class AlertWakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;

	public static synchronized void acquire(Context context) {
		// Repeated acquires do nothing, and a null context is ignored.
		if (sCpuWakeLock != null || context == null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OTS:AlertWakeLock");
		sCpuWakeLock.acquire();
	}

	public static synchronized void release() {
		if (sCpuWakeLock != null) {
			// Releasing a wake lock that is not held throws, so it is checked first.
			if (sCpuWakeLock.isHeld())
				sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
}
