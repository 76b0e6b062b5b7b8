/*
 * Tests the older ContactActivity address book for a parent and a teacher. open signs in, builds
 * the screen into the contacts field and waits for an adapter. It then returns the row whose
 * nameText equals the contact, or null. Each test reads that row in one of three ways: checking
 * its text, following its button to UserDetailActivity, or pressing its phone icon and comparing
 * the server's recorded dial with the session user that currentUser fetches.
 */
package net.quatenex.szxy.android.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.UserDetailActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.region.AlbumEndpoints.Dial;
import standin.region.Seed.Account;

/** The older address book (contact.ContactActivity): a parent's teachers, a teacher's detail, a call. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends RegionTestCase {
	/**
	 * Set by open and read afterwards by the tests, for started intents and for the session user.
	 */
	private ContactActivity contacts;

	/** Opens the signed-in user's contacts and gives the row of the named contact once the list has loaded. */
	private View open(String username, String password, String contact) throws Exception {
		signIn(username, password);
		contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
		ListView list = (ListView) contacts.findViewById(R.id.addressListView);
		// Waits only until an adapter is set, not until it has rows: up to 200 rounds of 50 ms
		// looper time and 20 ms real sleep.
		for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// Because the condition checks for null, a list that never got an adapter yields null
		// instead of throwing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.nameText);
			if (name != null && contact.equals(name.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	/** The session's user, as the screens read it. */
	static LoginedUser currentUser(Activity screen) throws Exception {
		// getDeclaredMethod finds the method declared on BaseActivity whatever its access, and
		// setAccessible lets it be called from here; calling it on the screen runs any override in
		// the screen's class. It is package-private and static so AddressBookActivityTest can
		// reuse it.
		Method current = BaseActivity.class.getDeclaredMethod("getCurrentUser");
		current.setAccessible(true);
		return (LoginedUser) current.invoke(screen);
	}

	@Test
	public void aParentSeesTheChildsTeachers() throws Exception {
		View teacher = open("lijiazhang", "Par#2024", "王芳");
		assertNotNull("the teacher is listed", teacher);
		// On a teacher's row the phoneText field holds the subject.
		assertEquals("语文", ((TextView) teacher.findViewById(R.id.phoneText)).getText().toString());
	}

	@Test
	public void aTeachersDetailShowsTheTeacherGroups() throws Exception {
		open("lijiazhang", "Par#2024", "王芳").findViewById(R.id.btn).performClick();
		Intent next = shadowOf(contacts).getNextStartedActivity();
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, next).setup().get();
		TextView groups = (TextView) detail.findViewById(R.id.t2);
		// The groups text is filled in later, so this polls for its prefix for up to 200 rounds.
		for (int i = 0; i < 200 && !groups.getText().toString().startsWith("所在教师组"); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("所在教师组：三年级组,语文教研组", groups.getText().toString());
	}

	@Test
	public void callingAParentKeepsTheSessionsUser() throws Exception {
		Account parent = server.seed().accountsByLoginName("lijiazhang").get(0);
		open("wanglaoshi", "Tea#2024", parent.name).findViewById(R.id.phoneIcon).performClick();
		// Only sleeps, up to 200 × 50 ms = 10 s, without idling the main looper, until the server
		// records a dial.
		for (int i = 0; i < 200 && server.album().dials().isEmpty(); i++) {
			Thread.sleep(50);
		}
		Dial dial = server.album().dials().get(0);
		assertEquals("wanglaoshi", dial.caller.username);
		assertEquals(parent.userId, dial.callee.userId);
		assertEquals(dial.caller.userId, currentUser(contacts).getUserId());
	}
}
