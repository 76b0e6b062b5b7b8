/*
 * Opens settings from FrameActivity's options menu and checks that choices made there persist.
 * Sound and shake changes must reach PreferenceStore and show again when the screen is rebuilt.
 * With the cache-clean choice on, choosing exit from the menu must remove the stored chat
 * messages.
 */
package net.quatenex.szxy.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import java.util.Date;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.message.MsgDetailManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Settings from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends RegionTestCase {
	@Test
	public void soundAndShakeChoicesAreKept() throws Exception {
		signIn("lijiazhang", "Par#2024");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		// The menu item id 2 is the one the frame answers by starting SettingActivity, as the next
		// assertion checks.
		frame.onOptionsItemSelected(new RoboMenuItem(2));
		Intent next = shadowOf(frame).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("new_msg_sound");
		CheckBoxPreference shake = (CheckBoxPreference) settings.findPreference("new_msg_shake");
		assertTrue(sound.isChecked());
		// The change listeners are called directly, so the test checks what they store, not how
		// the checkbox view toggles.
		sound.getOnPreferenceChangeListener().onPreferenceChange(sound, Boolean.FALSE);
		shake.getOnPreferenceChangeListener().onPreferenceChange(shake, Boolean.TRUE);

		PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		// Each default passed to get is the opposite of the expected value, so a missing key would
		// fail the assertion.
		assertEquals(Boolean.FALSE, store.get("new_msg_sound", Boolean.TRUE, Types.BOOLEAN));
		assertEquals(Boolean.TRUE, store.get("new_msg_shake", Boolean.FALSE, Types.BOOLEAN));
		// opened again, the screen shows what was chosen
		settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		assertEquals(false, ((CheckBoxPreference) settings.findPreference("new_msg_sound")).isChecked());
		assertEquals(true, ((CheckBoxPreference) settings.findPreference("new_msg_shake")).isChecked());
	}

	@Test
	public void exitingWithCacheCleanOnClearsTheChatRecords() throws Exception {
		LoginedUser user = signIn("lijiazhang", "Par#2024");
		MsgDetail message = new MsgDetail();
		message.setId("m1");
		message.setAccountId(user.getAccountId());
		message.setLoginedUserId(user.getUserId());
		message.setContent("老师好");
		message.setReceiveTime(new Date());
		// The message is written straight through the DAO. The manager must then see exactly this
		// one message for the account.
		DaoRegistry.getMsgDetailDao().saveDetails(message);
		MsgDetailManager messages = MsgDetailManager.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, messages.getMsgDetails(user.getAccountId()).size());

		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		frame.onOptionsItemSelected(new RoboMenuItem(2));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(frame).getNextStartedActivity()).setup().get();
		CheckBoxPreference clean = (CheckBoxPreference) settings.findPreference("cache_clean");
		// The cache-clean choice is turned on through its listener, as sound was above.
		clean.getOnPreferenceChangeListener().onPreferenceChange(clean, Boolean.TRUE);
		// 退出程序
		frame.onOptionsItemSelected(new RoboMenuItem(4));
		// Exiting through menu item 4 leaves no messages for the account.
		assertTrue(messages.getMsgDetails(user.getAccountId()).isEmpty());
	}
}
