package net.quatenex.szxy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The application's crash handler reports an uncaught exception to the region server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest extends RegionTestCase {
	@Test
	@SuppressWarnings("removal")
	public void crashOnAWorkerThreadIsReported() throws Exception {
		// after reporting, the handler ends the process; the test refuses that exit so the run goes on
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit refused by the test");
			}
		});
		Thread.setDefaultUncaughtExceptionHandler(appCrashHandler);
		try {
			Thread worker = new Thread("crashing-worker") {
				@Override
				public void run() {
					throw new IllegalStateException("boom in the worker");
				}
			};
			worker.start();
			worker.join(15000);
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(1, server.logs().crashReports().size());
		assertTrue(server.logs().crashReports().get(0).contains("java.lang.IllegalStateException: boom in the worker"));
	}
}
