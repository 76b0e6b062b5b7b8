/*
 * Tests the main screen's chat socket against a local chat server held in the inherited chat
 * field. Each test signs in through mainScreen, which waits until both the server and
 * MessageClient report the login. The tests then stop the server or kick the peer out and poll
 * with waitFor until the client reacts. MessageClient is reached through its getInstance
 * singleton, so every test observes the same client state.
 */
package net.quatenex.szxy.android.activity.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.Callable;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.activity.chat.ChatPeer;
import net.quatenex.szxy.android.activity.login.LoginActivity;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.share.FromClientGetNewNumMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.chat.ChatServer;

/** The chat socket of the main screen: connect after login, reconnect after a drop, kick-out back to login. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectionTest extends ChatTestCase {
	/**
	 * The exact text the kick-out dialog must show; the test compares it with the dialog's
	 * message.
	 */
	private static final String KICKED = "您的帐号已在其他设备上登录，您已被迫下线。";

	/** Idles the main looper until the condition holds (the socket runs on other threads). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Up to 300 passes with a 50 ms sleep each, so the wait lasts about 15 s plus idling time
		// before the AssertionError.
		for (int i = 0; i < 300; i++) {
			// Idling before each check lets work that the socket threads posted to the main thread
			// run, so the condition sees its effects.
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Signs in and opens the main screen as the login screen does; it connects to the chat server. */
	public static FrameActivity mainScreen(final ChatServer chat, String user, String pwd) throws Exception {
		// The account id is what the chat server keys its online state by, so it is read before
		// the screen opens.
		final String accountId = signIn(user, pwd).getAccountId();
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		waitFor("chat login", new Callable<Boolean>() {
			public Boolean call() {
				// Both sides must agree. The server alone could see the socket before the client
				// has marked itself logged in, and the reverse can also happen.
				return chat.isOnline(accountId) && MessageClient.getInstance().isLogined();
			}
		});
		return frame;
	}

	/**
	 * Scans every message the server recorded from the teacher peer and stops at the first one of
	 * the given type; an empty record gives false.
	 */
	private boolean received(Class<?> type) {
		for (AbstractMessage m : chat.received(ChatPeer.TEACHER)) {
			if (type.isInstance(m)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void connectsAfterLoginAndKeepsReconnectingWhileTheServerIsDown() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		// After its chat login the client sends a ready message and a request for new numbers;
		// both must arrive before the drop is tested.
		waitFor("ready + new-number request", new Callable<Boolean>() {
			public Boolean call() {
				return received(ReadyMessage.class) && received(FromClientGetNewNumMessage.class);
			}
		});

		chat.stop();
		assertFalse(chat.isOnline(ChatPeer.TEACHER));
		// the first attempt, 3 s after the drop, finds no server; the next ones come 3 s apart
		Thread.sleep(4000);
		// The field is reassigned so the reconnect check below and the base class see the
		// restarted server. Because of the 4 s pause, at least one attempt has already failed, so
		// passing proves the client keeps retrying.
		chat = ChatServer.start(ChatServer.DEFAULT_PORT);
		waitFor("reconnect", new Callable<Boolean>() {
			public Boolean call() {
				return chat.isOnline(ChatPeer.TEACHER) && MessageClient.getInstance().isLogined();
			}
		});
	}

	@Test
	public void aMessageWaitingForTheDroppedServerIsGivenUpOnDispose() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		chat.stop();
		// The send below must happen while the client is disconnected, so the test first waits for
		// the client to notice the drop.
		waitFor("the drop", new Callable<Boolean>() {
			public Boolean call() {
				return !MessageClient.getInstance().isLogined();
			}
		});
		// sendMessage runs on its own thread because it is expected to block while no connection
		// exists; the test checks that dispose releases it.
		Thread sender = new Thread() {
			public void run() {
				MessageClient.getInstance().sendMessage(null, null, new ReadyMessage());
			}
		};
		// A daemon thread cannot keep the JVM alive if it is still stuck after the bounded join.
		sender.setDaemon(true);
		sender.start();
		// The 200 ms pause gives the sender time to enter its wait before dispose runs.
		Thread.sleep(200);
		MessageClient.getInstance().dispose();
		sender.join(2000);
		assertFalse("the sender still waits", sender.isAlive());
	}

	@Test
	public void kickedOutByTheServerGoesBackToLogin() throws Exception {
		FrameActivity frame = mainScreen(chat, "wanglaoshi", "Tea#2024");
		// kickOut gives true here, which shows the peer was online to be kicked.
		assertTrue(chat.kickOut(ChatPeer.TEACHER));
		waitFor("the kicked-out notice", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && KICKED.equals(shadowOf(dialog).getMessage().toString());
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button starts the way back to login; idling lets the posted start run
		// before the started intents are read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent next = shadowOf(frame).getNextStartedActivity();
		// Other screens may have been started before login, so started intents are drained until
		// the login one appears; running out gives null, and the assertion below then fails.
		while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(frame).getNextStartedActivity();
		}
		assertNotNull("login not opened", next);
		// After the kick the server must no longer count the account as online.
		assertFalse(chat.isOnline(ChatPeer.TEACHER));
	}
}
