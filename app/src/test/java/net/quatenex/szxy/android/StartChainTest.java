/*
 * Follows the app from its splash activity, Main, to the welcome pages or to the login screen.
 * Each next screen is built from the intent that the previous one started. startFromSplash polls
 * the splash until it starts something. The two tests differ only in the new.install preference:
 * left unset, the splash opens the welcome pages, and set to false, it opens login.
 */
package net.quatenex.szxy.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.frame.etoh.ActionFragment;
import net.quatenex.szxy.android.activity.frame.etoh.EtohHomeFragment;
import net.quatenex.szxy.android.activity.frame.etoh.StudyFragment;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.activity.login.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start chain: splash → welcome pages or login → main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest extends AppTestCase {


	/** Runs the splash until it opens the next screen (its version check and delay run on other threads). */
	static Intent startFromSplash() throws InterruptedException {
		// setup takes the splash through create, start and resume, so its start-up work begins
		// here.
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		// Each of up to 200 rounds, about 10 seconds in all, idles the main looper so that results
		// posted from the splash's other threads are handled.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(main).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		// Throwing here, rather than returning null, makes the test fail at the splash with a
		// clear cause.
		throw new AssertionError("the splash opened no screen");
	}

	@Test
	public void firstStartShowsWelcomePagesThenMainScreenWithFourTabs() throws Exception {
		Intent next = startFromSplash();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

		// Building from the started intent gives the welcome screen whatever extras the splash
		// passed.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		ViewGroup pages = (ViewGroup) welcome.findViewById(R.id.viewPage);
		// With four pages, index 3 is the last one, whose jump control leads on.
		assertEquals(4, pages.getChildCount());
		View jump = pages.getChildAt(3).findViewById(R.id.jumpText);
		assertEquals(View.VISIBLE, jump.getVisibility());
		jump.performClick();

		Intent frame = shadowOf(welcome).getNextStartedActivity();
		assertEquals(FrameActivity.class.getName(), frame.getComponent().getClassName());
		FrameActivity main = Robolectric.buildActivity(FrameActivity.class, frame).setup().get();
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(R.id.tabhost);
		// The first tab's fragment is in place under tag "0" right after setup, without any click.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("0") instanceof EtohHomeFragment);
		main.findViewById(R.id.tabbtn2).performClick();
		// The tab switch is handled on the looper, so idling is needed before the tab index and
		// the new fragment can be seen.
		ShadowLooper.idleMainLooper();
		assertEquals(1, tabHost.getCurrentTab());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("1") instanceof StudyFragment);
		main.findViewById(R.id.tabbtn3).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("2") instanceof ActionFragment);
		// the "me" tab asks a logged-out user to log in
		main.findViewById(R.id.tabbtn4).performClick();
		// No idling is needed here, since the click on the me tab starts login at once for a
		// logged-out user.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartWhileLoggedOutShowsLogin() throws Exception {
		// commit writes synchronously, so the splash reads false when it decides where to go.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("new.install", false).commit();
		Intent next = startFromSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertNotNull(login.findViewById(R.id.btnLogin));
		((EditText) login.findViewById(R.id.textUsername)).setText("");
		login.findViewById(R.id.btnLogin).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("请输入用户名或手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}
}
