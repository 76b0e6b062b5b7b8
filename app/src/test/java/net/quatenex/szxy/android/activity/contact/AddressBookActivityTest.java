/*
 * Tests the address book's private-chat and call flows for the seeded teacher. open signs in,
 * builds AddressBookActivity with no extras and polls until the list has rows. row scans the
 * adapter for a contact by its displayed name. The tests cover four cases: the first-open overlay
 * swallowing a tap, picking a parent in select mode to start ChatActivity and store a conversation
 * row, refusing a confirm when nothing is chosen, and calling a parent while the session's user
 * stays the caller.
 */
package net.quatenex.szxy.android.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.dao.DaoRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.AlbumEndpoints.Dial;
import standin.region.Seed.Account;

/** "班级私聊": a teacher picks a parent from the address book and the private chat opens; or calls the parent. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookActivityTest extends RegionTestCase {
	/** The address book as the home module opens it (no extras), once its list has loaded. */
	private AddressBookActivity open() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		ListView list = (ListView) book.findViewById(R.id.addressListView);
		// Runs up to 200 rounds, each idling the main looper for 50 ms of its clock and sleeping
		// 20 ms of real time, so at most about 4 s of real sleep. The list may still be empty when
		// the loop ends, and the callers' assertions then fail.
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return book;
	}

	/**
	 * Each position gets a freshly inflated row from a null convert view. Returns null when no
	 * nameTextForOne matches, which the call test would meet as a NullPointerException.
	 */
	public static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.nameTextForOne);
			if (text != null && name.equals(text.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	@Config(qualifiers = "h800dp") // a phone's height: the stand-in layout stacks its controls above the list
	public void theFirstOpensOverlayTakesATapOverTheListAndNoIdleButtonsShow() throws Exception {
		AddressBookActivity book = open();
		ListView list = (ListView) book.findViewById(R.id.addressListView);
		View welcome = book.findViewById(R.id.welComeLayout);
		assertEquals(View.VISIBLE, welcome.getVisibility());
		// a tap in the middle of the list lands on the overlay
		int[] at = new int[2];
		list.getLocationInWindow(at);
		// The list's centre in window coordinates: a list at (0, 120) sized 480 × 600 gives (240,
		// 420).
		float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = book.getWindow().getDecorView();
		// A DOWN and an UP 50 ms later at the same point make one tap; both events carry the same
		// down time, now, as one gesture.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the tap posted to the main thread before the overlay's visibility is read.
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, welcome.getVisibility());
		assertEquals("发起群聊", ((Button) book.findViewById(R.id.rightBtn)).getText().toString());
		// no 邀请 on the rows, no idle 确定/选择
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View invite = list.getAdapter().getView(i, null, list).findViewById(R.id.inviteBtn);
			assertFalse(invite != null && invite.getVisibility() == View.VISIBLE);
		}
		// isShown also needs every ancestor visible, so these pass whether the control itself or
		// one of its parents is hidden.
		assertFalse(book.findViewById(R.id.confirmBtn).isShown());
		assertFalse(book.findViewById(R.id.selectAllCheckBox).isShown());
	}

	@Test
	public void pickingAParentOpensThePrivateChat() throws Exception {
		Account parent = server.seed().accountsByLoginName("lijiazhang").get(0);
		AddressBookActivity book = open();
		// The same right button serves twice: first it enters select mode, then it confirms the
		// checked rows.
		book.findViewById(R.id.rightBtn).performClick(); // 发起群聊 -> select mode
		ListView list = (ListView) book.findViewById(R.id.addressListView);
		View row = row(list, parent.name);
		assertNotNull("the parent is listed", row);
		row.findViewById(R.id.selectCheckBox).performClick();
		book.findViewById(R.id.rightBtn).performClick(); // 确定

		Intent chat = shadowOf(book).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(parent.accountId, chat.getStringExtra("toId"));
		// the conversation row, kept under the teacher's account
		String teacher = server.seed().accountsByLoginName("wanglaoshi").get(0).accountId;
		// The first conversation stored under the teacher's account id must point at the parent.
		assertEquals(parent.accountId, DaoRegistry.getMsgListDao().loadMsgLists(teacher).get(0).getToId());
		// The parent and colleague list is fetched exactly once across opening, select mode and
		// confirming.
		assertEquals(1, server.requests("/address/getAllParentAndColleague.htm").size());
	}

	@Test
	public void confirmingWithNoContactChosenIsRefused() throws Exception {
		AddressBookActivity book = open();
		// Two presses with no checkbox ticked: the first enters select mode, the second confirms
		// an empty choice.
		book.findViewById(R.id.rightBtn).performClick();
		book.findViewById(R.id.rightBtn).performClick();

		assertEquals("请选择要发起聊天的用户", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(book).getNextStartedActivity());
	}

	@Test
	public void callingAParentKeepsTheSessionsUser() throws Exception {
		// Granted before the click so the call path runs with the CALL_PHONE permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		Account parent = server.seed().accountsByLoginName("lijiazhang").get(0);
		AddressBookActivity book = open();
		row((ListView) book.findViewById(R.id.addressListView), parent.name).findViewById(R.id.phoneIcon).performClick();

		await(book);
		assertEquals("正在为您接通李强，请注意接听来电", ShadowToast.getTextOfLatestToast());
		Dial dial = server.album().dials().get(0);
		assertEquals(parent.userId, dial.callee.userId);
		// The caller the server recorded and the session's user, read by reflection, must be the
		// same account.
		assertEquals(dial.caller.userId, ContactActivityTest.currentUser(book).getUserId());
	}
}
