package net.quatenex.szxy.android.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.enums.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.Seed;

/** Invitations of a teacher with class and group invitations: the class's row, one-click SMS invitations (the seed's text) three a day. */
@RunWith(RobolectricTestRunner.class)
public class InvitedUserActivityTest extends RegionTestCase {
	@Test
	public void fourthOneClickInvitationOfTheDayIsRefusedUntilTheNextDay() throws Exception {
		// a colleague in the class, not invited yet
		Seed.Account zhao = new Seed.Account();
		zhao.accountId = "5b1f0e8d2c7a4e91b3d6f0a2c4e6b8d1";
		zhao.userId = "usr1400003";
		zhao.name = "赵敏";
		zhao.phone = "13800000003";
		zhao.ownerType = 2;
		zhao.classIds.add("ac924c27b7c37c29a159f8716c71d2bd");
		server.seed().accounts.add(zhao);
		signIn("wanglaoshi", "Tea#2024");
		// as the home module's invitation cell opens it (no extras)
		InvitedUserActivity invite = Robolectric.buildActivity(InvitedUserActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) invite.findViewById(R.id.txlTabs);
		for (int i = 0; i < 200 && tabs.getChildCount() == 0; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// the class's rows (its invitation code asked for); a tap asks for the invitation group's
		assertTrue(tabs.getChildCount() > 0);
		assertEquals("ac924c27b7c37c29a159f8716c71d2bd", server.requests("/user/registerExperienceUser.htm").get(0).param("classId"));
		tabs.getChildAt(0).performClick();
		for (int i = 0; i < 200 && server.requests("/user/registerExperienceUser.htm").size() < 2; i++) {
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("igp1400001", server.requests("/user/registerExperienceUser.htm").get(1).param("classId"));

		for (int i = 0; i < 3; i++) {
			assertEquals("已向1位用户发送邀请短信", invite(invite)); // 一键邀请
		}
		assertEquals("一天只能发起三次一键邀请，明天再来试试吧", invite(invite));
		// the next day: the stored day is yesterday's
		PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).put("wanglaoshi", "2000-01-01", Types.STRING);
		assertEquals("已向1位用户发送邀请短信", invite(invite));
		assertEquals(4, server.signIn().smsTo(zhao.phone).size());
		// the name, the region's invitation text, the link to the invited account
		String sms = server.signIn().smsTo(zhao.phone).get(0);
		assertTrue(sms.startsWith("王芳" + server.seed().inviteText("1", "140100") + "\r\n"));
		assertTrue(sms.endsWith("accountId=43d0bbc1f17e62523186cc4b9bf5e859&toAccountId=" + zhao.accountId));
	}

	/** Presses 一键邀请; the toast that answers it. */
	private String invite(InvitedUserActivity invite) throws Exception {
		ShadowToast.reset();
		invite.findViewById(R.id.rightBtn).performClick();
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return ShadowToast.getTextOfLatestToast();
	}
}
