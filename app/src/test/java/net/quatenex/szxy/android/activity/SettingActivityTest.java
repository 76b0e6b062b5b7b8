package net.quatenex.szxy.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.enums.Types;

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
		frame.onOptionsItemSelected(new RoboMenuItem(2));
		Intent next = shadowOf(frame).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("new_msg_sound");
		CheckBoxPreference shake = (CheckBoxPreference) settings.findPreference("new_msg_shake");
		assertTrue(sound.isChecked());
		sound.getOnPreferenceChangeListener().onPreferenceChange(sound, Boolean.FALSE);
		shake.getOnPreferenceChangeListener().onPreferenceChange(shake, Boolean.TRUE);

		PreferenceStore store = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(Boolean.FALSE, store.get("new_msg_sound", Boolean.TRUE, Types.BOOLEAN));
		assertEquals(Boolean.TRUE, store.get("new_msg_shake", Boolean.FALSE, Types.BOOLEAN));
		// opened again, the screen shows what was chosen
		settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		assertEquals(false, ((CheckBoxPreference) settings.findPreference("new_msg_sound")).isChecked());
		assertEquals(true, ((CheckBoxPreference) settings.findPreference("new_msg_shake")).isChecked());
	}
}
