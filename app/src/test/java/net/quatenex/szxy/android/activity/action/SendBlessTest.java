/*
 * Tests the blessing screen from start to end. The teacher signs in and the test waits until the
 * class group is in the local store. A parent account then joins through ChatPeer, and a blessing
 * typed on SendBlessActivity must reach that parent as a bless-type message to the class group,
 * with UTF-8 text. Sending must start ChatActivity, and a second SendBlessActivity built
 * afterwards must show a board line counting exactly one blessing.
 */
package net.quatenex.szxy.android.activity.action;

import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.mainScreen;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivity;
import net.quatenex.szxy.android.activity.chat.ChatPeer;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.region.GroupEndpoints;

/** A blessing sent to the class group reaches its other member. */
@RunWith(RobolectricTestRunner.class)
public class SendBlessTest extends ChatTestCase {
	/**
	 * Group id that GroupEndpoints derives from the class id in the test data; the group lookup
	 * and the received message's group id are both checked against it.
	 */
	private static final String CLASS_GROUP = GroupEndpoints.classGroupId("ac924c27b7c37c29a159f8716c71d2bd");

	/**
	 * Runs before each test, so this setup call always comes before the sign-in at the start of
	 * the test.
	 */
	@Before
	public void startClient() {
		region.chat().blessingsFrom(chat);
	}

	@Test
	public void blessingReachesTheClassGroup() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		// The blessing goes to the class group, and that group only shows up in the local store
		// some time after sign-in, so sending before this wait could find no group.
		waitFor("the class group", new Callable<Boolean>() {
			public Boolean call() {
				return DaoRegistry.getMsgGroupDao().findGroup(CLASS_GROUP) != null;
			}
		});
		// The parent connects before the send, so the pushed message has a queue to land in.
		parent = new ChatPeer(ChatPeer.PARENT, chat.getPort());
		SendBlessActivity screen = Robolectric.buildActivity(SendBlessActivity.class, new Intent()).setup().get();

		((EditText) screen.findViewById(R.id.blessContentText)).setText("新年快乐");
		screen.findViewById(R.id.commitBtn).performClick();
		// Waits up to ten seconds and skips any other message type that arrives first.
		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(CLASS_GROUP, m.getGroupId());
		assertEquals(MsgType.BLESS.getValue(), m.getMsgType());
		// The content arrives as bytes and is decoded as UTF-8 before it is compared.
		assertEquals("新年快乐", StringUtil.newString(m.getContent(), "UTF-8"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());

		// the next time, the page's board lists it
		SendBlessActivity again = Robolectric.buildActivity(SendBlessActivity.class, new Intent()).setup().get();
		final TextView board = (TextView) again.findViewById(R.id.blessNumLineView);
		waitFor("the blessing board", new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when the board has text or when it is hidden. In the hidden case
				// the assertion below then fails on the board's text instead of waiting out the
				// timeout.
				return board.getText().length() > 0 || board.getVisibility() == View.GONE;
			}
		});
		// The count is 1 because this test sent exactly one blessing.
		assertEquals("祝福留言板，共1条祝福", board.getText().toString());
	}
}
