package net.quatenex.szxy.android.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** One-click SMS invitations: three a day, the fourth is refused. */
@RunWith(RobolectricTestRunner.class)
public class InvitedUserActivityTest extends RegionTestCase {
	@Test
	public void fourthOneClickInvitationOfTheDayIsRefused() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		// as the home module's invitation cell opens it (no extras)
		InvitedUserActivity invite = Robolectric.buildActivity(InvitedUserActivity.class).setup().get();
		for (int i = 0; i < 200 && server.requests("/address/getCourseTeacher.htm").isEmpty(); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(1, server.requests("/address/getCourseTeacher.htm").size());

		for (int i = 0; i < 3; i++) {
			invite.findViewById(R.id.rightBtn).performClick(); // 一键邀请
			assertEquals("不存在可以被邀请的用户", ShadowToast.getTextOfLatestToast());
		}
		invite.findViewById(R.id.rightBtn).performClick();
		assertEquals("一天只能发起三次一键邀请，明天再来试试吧", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/android/inviteSxOpenSendSms.htm").isEmpty());
	}
}
