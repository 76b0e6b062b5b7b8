package net.quatenex.szxy.android.activity.chat;

import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.openChat;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.rows;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.sent;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.stored;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.text;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.mainScreen;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.chat.ChatServer;
import standin.region.GroupEndpoints;
import standin.region.RegionServer;

/** The class group chat: teacher and parent talk in it, its member list, clearing its history. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends AppTestCase {
	private static final String CLASS_GROUP = GroupEndpoints.classGroupId("ac924c27b7c37c29a159f8716c71d2bd");
	private RegionServer region;
	private ChatServer chat;
	private ChatPeer parent;

	@Before
	public void startServers() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		region = RegionServer.start(RegionServer.DEFAULT_PORT);
		chat = ChatServer.start(ChatServer.DEFAULT_PORT);
	}

	@After
	public void stopServers() {
		MessageClient.getInstance().dispose();
		if (parent != null) {
			parent.close();
		}
		chat.stop();
		region.stop();
	}

	@Test
	public void classGroupChatMembersAndClearingTheHistory() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		// the main screen's first sign-in of the month stores the class groups
		waitFor("the class group", new Callable<Boolean>() {
			public Boolean call() {
				return DaoRegistry.getSchoolDao().findGroup(CLASS_GROUP) != null;
			}
		});
		parent = new ChatPeer(ChatPeer.PARENT, chat.getPort());
		ChatActivity screen = openChat(ToType.GROUP, CLASS_GROUP);
		assertEquals("三年级(1)班", ((TextView) screen.findViewById(R.id.title)).getText().toString());

		((EditText) screen.findViewById(R.id.content)).setText("各位家长好");
		screen.findViewById(R.id.sendBtn).performClick();
		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(CLASS_GROUP, m.getGroupId());
		assertEquals("各位家长好", text(m));
		waitFor("the message marked sent", sent(ToType.GROUP, CLASS_GROUP));

		parent.send(new FromClientMsgMessage(ChatPeer.PARENT, ToType.GROUP, CLASS_GROUP, MsgType.TEXT, StringUtil.getBytes("老师好", "UTF-8"), ""));
		waitFor("the parent's message in the group", rows(screen, 2));

		// the title button opens the members
		screen.findViewById(R.id.rightBtn).performClick();
		Intent members = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), members.getComponent().getClassName());
		UserListActivity list = Robolectric.buildActivity(UserListActivity.class, members).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.userGroup);
		assertEquals(2, grid.getAdapter().getCount());

		list.findViewById(R.id.clearBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnOK).performClick();
		waitFor("the history cleared", new Callable<Boolean>() {
			public Boolean call() {
				return stored(ToType.GROUP, CLASS_GROUP).isEmpty();
			}
		});
		assertTrue(chat.groupMembers(CLASS_GROUP).contains(ChatPeer.TEACHER));
	}
}
