package net.quatenex.szxy.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test is a fresh install of the app: Robolectric gives each test a new Application, but the app's static
 * preference editor would still point at the previous one's preferences, so it is cleared here; the app's crash
 * handler, which ends the process, is set aside (CrashReportTest puts it back). The user has
 * allowed what the app asks for (SMS reading for the code, phone state, storage, camera, microphone).
 */
public abstract class AppTestCase {
	/** The crash handler the app installed; it ends the process, so the other tests run without it. */
	protected static Thread.UncaughtExceptionHandler appCrashHandler;

	static {
		// each test starts its own stand-ins on the same ports: a connection kept alive to the previous test's
		// server would be dead, and a POST is not retried on it
		System.setProperty("http.keepAlive", "false");
	}

	@Before
	public void freshInstall() throws Exception {
		// the previous test's tasks still running end here, so their toasts (e.g. "server unreachable") don't land in this test
		endTasks(true);
		ShadowToast.reset();
		appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
		Field editor = PreferenceStore.class.getDeclaredField("editor");
		editor.setAccessible(true);
		editor.set(PreferenceStore.getInstance(RuntimeEnvironment.getApplication()), null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_SMS",
				"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.CAMERA", "android.permission.RECORD_AUDIO");
	}

	private static void endTasks(boolean handleResults) throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, i = 0; quiet < 3 && i < 200; i++) {
			if (handleResults) {
				ShadowLooper.idleMainLooper();
			}
			quiet = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? quiet + 1 : 0;
			Thread.sleep(50);
		}
	}

	/**
	 * Singletons that keep the Context of the app they were made with; the next test's app makes its own, as a
	 * new process would.
	 */
	@After
	public void forgetAppSingletons() throws Exception {
		// tasks the test left running end within it (their results, left unhandled, are dropped with this test's
		// looper): posted later, they would run in Robolectric's set-up of the next test, where the app is gone
		endTasks(false);
		for (Class<?> type : new Class<?>[] { com.talrorel.school.add.xxt.jar.net.RequestManager.class,
				com.talrorel.school.add.xxt.jar.SharedPreferenceUtil.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			if (instance.get(null) instanceof com.talrorel.school.add.xxt.jar.net.RequestManager) {
				// its request queue's five dispatcher threads end with it
				((com.talrorel.school.add.xxt.jar.net.RequestManager) instance.get(null)).getmRequestQueue().stop();
			}
			instance.set(null, null);
		}
	}

	/**
	 * Signs in on the login screen with the password tab, as a user does (the region server stand-in must run),
	 * and gives the signed-in user the app stored.
	 */
	public static LoginedUser signIn(String username, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginTabBtn1).performClick();
		((EditText) login.findViewById(R.id.textUsername)).setText(username);
		((EditText) login.findViewById(R.id.textPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		Intent next = await(login);
		if (next == null || !FrameActivity.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("sign-in did not open the main screen: " + next + " " + ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		return LoginUserStore.getLastLoginUser(RuntimeEnvironment.getApplication());
	}

	/**
	 * Idles the main looper until the screen opens another one, or shows a toast or a dialog (the app's tasks run
	 * on other threads); gives the started screen, or null.
	 */
	public static Intent await(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (next != null || ShadowToast.getLatestToast() != null
					|| dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
