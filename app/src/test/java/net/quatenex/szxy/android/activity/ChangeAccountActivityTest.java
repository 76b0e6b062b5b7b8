/*
 * Each test starts a server on the default port in startServer and stops it in stopServer. The
 * server is seeded with a second account that copies the teacher's phone, password and name, so
 * one phone number maps to two accounts. One test signs in by phone and picks the second entry of
 * the account dialog. The other signs in as the teacher and taps the second row of the account
 * switcher. Both tests end on FrameActivity with the added account stored as the last login user.
 */
package net.quatenex.szxy.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.helper.LoginUserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.region.RegionServer;
import standin.region.Seed;

/** A phone with two accounts: picking one at sign-in, and switching to the other later. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountActivityTest extends AppTestCase {
	private RegionServer server;

	@Before
	public void startServer() {
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
		// the teacher is also a parent of a child in her class: a second account on her phone
		Seed.Account teacher = server.seed().accounts.get(0);
		Seed.Account parent = new Seed.Account();
		parent.accountId = "5b1e0d7c9a8f4e3d2c1b0a9f8e7d6c5b";
		parent.userId = "usr1400003";
		parent.username = "wangjiazhang";
		parent.password = teacher.password;
		parent.phone = teacher.phone;
		parent.name = teacher.name;
		parent.ownerType = 3;
		parent.ownerId = "par1400003";
		parent.hjyUser = true;
		parent.relation = "52";
		parent.child = new Seed.Child();
		parent.child.id = "c0ffee00c0ffee00c0ffee00c0ffee00";
		parent.child.name = "王小丽";
		// The child is put in the first seeded class, the teacher's class.
		parent.child.classId = server.seed().classes.get(0).id;
		// Appending the account puts it after the teacher, at index 1, which is the entry both
		// tests pick.
		server.seed().accounts.add(parent);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void signInWithPhonePicksOneOfItsAccounts() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.loginTabBtn1).performClick();
		((EditText) login.findViewById(R.id.textUsername)).setText("13800000001");
		((EditText) login.findViewById(R.id.textPassword)).setText("Tea#2024");
		login.findViewById(R.id.btnLogin).performClick();
		// A null from await means no screen was started yet: with two accounts, sign-in stops at
		// the choice dialog.
		assertEquals(null, await(login));

		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getAdapter().getCount());
		// Item 1 is the account added in startServer.
		shadowOf(choice).clickOnItem(1);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("wangjiazhang", LoginUserStore.getLastLoginUser(RuntimeEnvironment.getApplication()).getUsername());
	}

	@Test
	public void switchToTheOtherAccount() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		ChangeAccountActivity screen = Robolectric.buildActivity(ChangeAccountActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.accountList);
		// Polls up to 100 times at 50 ms, about 5 seconds, and idles the looper each time so the
		// list response gets handled.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(2, list.getAdapter().getCount());
		// The whole list comes from a single request.
		assertEquals(1, server.requests("/user/querySameAccountsByAccountId.htm").size());

		// the server lists the accounts of the phone in its order: the teacher, then the parent
		server.clearRequests();
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = await(screen);
		assertNotNull(next);
		assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("wangjiazhang", LoginUserStore.getLastLoginUser(RuntimeEnvironment.getApplication()).getUsername());
	}
}
