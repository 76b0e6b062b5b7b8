/*
 * Tests ChatActivity in a private chat between the teacher's account and a parent connected as a
 * ChatPeer to the test's chat server. The static helpers open a chat with the same extras the app
 * uses, read the teacher's stored messages for a target, poll the list's row count, and tell when
 * the latest stored message is marked sent. ChatMediaTest reuses these helpers. The tests cover
 * text with an emoji, a send that fails while offline and is resent after connecting, a message
 * held by the server while the teacher is offline, and a photo large enough to travel in parts.
 */
package net.quatenex.szxy.android.activity.chat;

import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.mainScreen;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Chatting on activity.chat.ChatActivity, the teacher's app against a parent on the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestCase {
	private static final String TEACHER = ChatPeer.TEACHER;
	private static final String PARENT = ChatPeer.PARENT;

	/** Opens the chat as UserDetailActivity / the conversation lists do. */
	static ChatActivity openChat(ToType toType, String toId) {
		// The intent carries toType as its int value plus toId; together they pick the
		// conversation the screen shows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		intent.putExtra("toType", toType.getValue());
		intent.putExtra("toId", toId);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	static List<MsgDetail> stored(ToType toType, String toId) {
		// Passes TEACHER both as the owner and as the last argument. Callers treat the last item
		// as the newest message and index 0 as the first one stored.
		return DaoRegistry.getMsgDetailDao().listByTarget(TEACHER, toType.getValue(), toId, TEACHER);
	}

	static Callable<Boolean> rows(final Activity chat, final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly, so a list that grows past the target keeps waiting
				// until the timeout.
				return ((ListView) chat.findViewById(R.id.listView)).getAdapter().getCount() == count;
			}
		};
	}

	public static Callable<Boolean> sent(final ToType toType, final String toId) {
		return new Callable<Boolean>() {
			public Boolean call() {
				List<MsgDetail> details = stored(toType, toId);
				// Only the last stored message is checked. An empty list means nothing is stored
				// yet, so the answer is false.
				return !details.isEmpty() && details.get(details.size() - 1).isSent();
			}
		};
	}

	/**
	 * Returns the first match in list order.
	 */
	static MsgDetail from(String accountId, List<MsgDetail> details) {
		for (MsgDetail d : details) {
			if (accountId.equals(d.getFromAccountId())) {
				return d;
			}
		}
		// Failing here names the missing account, instead of a null that would throw later.
		throw new AssertionError("nothing from " + accountId);
	}

	static View row(Activity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.listView);
		// Builds a new row view from the adapter with no view to recycle, so each call shows the
		// current data even if the list never laid the row out.
		return list.getAdapter().getView(position, null, list);
	}

	public static String text(ToClientMsgMessage m) {
		return StringUtil.newString(m.getContent(), "UTF-8");
	}

	@Test
	public void privateChatSendsTextWithEmojiAndShowsTheReply() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		parent = new ChatPeer(PARENT, chat.getPort());
		ChatActivity screen = openChat(ToType.USER, PARENT);

		((EditText) screen.findViewById(R.id.content)).setText("您好");
		screen.findViewById(R.id.emojiBtn).performClick();
		GridView emoji = (GridView) screen.findViewById(R.id.weixinBgGridView);
		// Item 2 of the emoji grid. In the sent text it becomes an img tag with src '02', placed
		// before the typed text.
		emoji.performItemClick(null, 2, 2);
		screen.findViewById(R.id.sendBtn).performClick();

		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(TEACHER, m.getFromAccountId());
		assertEquals(MsgType.TEXT.getValue(), m.getMsgType());
		assertEquals("<img src='02'>您好", text(m));
		// The reply goes out only after the teacher's message is marked sent, so the teacher's
		// message is row one and the reply is row two.
		waitFor("the message marked sent", sent(ToType.USER, PARENT));

		parent.send(new FromClientMsgMessage(PARENT, ToType.USER, TEACHER, MsgType.TEXT, StringUtil.getBytes("收到，谢谢老师", "UTF-8"), ""));
		waitFor("the reply on the screen", rows(screen, 2));
		assertEquals("收到，谢谢老师", from(PARENT, stored(ToType.USER, PARENT)).getContent());
	}

	@Test
	public void sendWithNoConnectionIsMarkedFailedAndResendsOnceConnected() throws Exception {
		// Signs in without opening the main screen. The empty received list asserted below shows
		// that nothing reached the chat server.
		signIn("wanglaoshi", "Tea#2024");
		final ChatActivity screen = openChat(ToType.USER, PARENT);
		((EditText) screen.findViewById(R.id.content)).setText("明天开家长会");
		screen.findViewById(R.id.sendBtn).performClick();
		waitFor("the resend button", new Callable<Boolean>() {
			public Boolean call() {
				// The stored message must have left the sending state and the row's resend button
				// must be visible; the row is rebuilt on each poll, so the view always shows the
				// current state.
				return !stored(ToType.USER, PARENT).get(0).isSending()
						&& row(screen, 0).findViewById(R.id.resendBtn).getVisibility() == View.VISIBLE;
			}
		});
		// The chat server holds nothing received from the teacher.
		assertTrue(chat.received(TEACHER).isEmpty());

		// Opening the main screen now connects the teacher to chat, and the parent joins after
		// that.
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		parent = new ChatPeer(PARENT, chat.getPort());
		// A fresh row view, because the one used in the wait above was built before the state
		// changed.
		row(screen, 0).findViewById(R.id.resendBtn).performClick();
		assertEquals("明天开家长会", text(parent.next(ToClientMsgMessage.class)));
		waitFor("the message marked sent", sent(ToType.USER, PARENT));
	}

	@Test
	public void aMessageWhileOfflineArrivesOnConnectAndUpdatesTheConversationList() throws Exception {
		// The parent connects and sends before the teacher has any chat connection.
		parent = new ChatPeer(PARENT, chat.getPort());
		parent.send(new FromClientMsgMessage(PARENT, ToType.USER, TEACHER, MsgType.TEXT, StringUtil.getBytes("王老师好", "UTF-8"), ""));
		waitFor("kept for the offline teacher", new Callable<Boolean>() {
			public Boolean call() {
				// Exactly one message must be held on the server for the absent teacher.
				return chat.pending(TEACHER).size() == 1;
			}
		});

		mainScreen(chat, "wanglaoshi", "Tea#2024");
		waitFor("the conversation", new Callable<Boolean>() {
			public Boolean call() {
				for (MsgList list : DaoRegistry.getMsgListDao().loadMsgLists(TEACHER)) {
					// Passes only for the parent's conversation with one unread message, which is
					// the one delivered on connect.
					if (PARENT.equals(list.getToId()) && list.getUnreadedNum() == 1) {
						return true;
					}
				}
				return false;
			}
		});
		assertEquals("王老师好", stored(ToType.USER, PARENT).get(0).getContent());
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notification", new Callable<Boolean>() {
			public Boolean call() {
				// Looks the notification up by that fixed id.
				return shadowOf(nm).getNotification(1314312972) != null;
			}
		});
	}

	@Test
	public void aBigPhotoGoesOutInPartsAndComesBackWhole() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		parent = new ChatPeer(PARENT, chat.getPort());
		ChatActivity screen = openChat(ToType.USER, PARENT);
		screen.findViewById(R.id.plusBtn).performClick();
		GridView tools = (GridView) screen.findViewById(R.id.weixinToolGridView);
		// Tool 1 starts the camera for a result.
		tools.performItemClick(null, 1, 1);
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The photo is written to the path the camera intent asked for in EXTRA_OUTPUT, as a real
		// camera would.
		File photo = new File(camera.<android.net.Uri>getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).getPath());
		// A 400x400 image of random opaque colours from a seeded Random compresses poorly as JPEG.
		// The file therefore stays above 32 KiB and the same bytes come out on every run.
		Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Random random = new Random(7);
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 400; y++) {
				noise.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
			}
		}
		FileOutputStream out = new FileOutputStream(photo);
		noise.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Returning RESULT_OK hands the written file to the screen as the camera result.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());

		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(MsgType.IMAGE.getValue(), m.getMsgType());
		// ChatPeer assembles split messages, so getting more than 32 KiB here shows that all the
		// parts arrived. The failure text gives the size.
		assertTrue("not split: " + m.getContent().length, m.getContent().length > 32 * 1024);
		waitFor("the photo marked sent", sent(ToType.USER, PARENT));

		// the parent sends it back: the app puts the parts together and keeps the image
		parent.send(new FromClientMsgMessage(PARENT, ToType.USER, TEACHER, MsgType.IMAGE, m.getContent(), "jpg"));
		waitFor("the photo on the screen", rows(screen, 2));
		MsgDetail back = from(PARENT, stored(ToType.USER, PARENT));
		assertEquals(MsgType.IMAGE.getValue(), back.getMsgType());
		// The stored small image must also be over 32 KiB, the whole content and not a single
		// part.
		assertTrue(new File(FileUtils.getDrawableFileName(back.getId() + "_small")).length() > 32 * 1024);
	}
}
