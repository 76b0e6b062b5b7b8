/*
 * Exercises the class group chat end to end. A teacher and a parent exchange group messages
 * through the chat server, and the member list opened from the chat title clears the stored
 * history. The teacher's OPENMUZZLE and CLOSEMUZZLE messages close and reopen the parent's input.
 * A further test picks two contacts across address-book tabs and checks that the server-side group
 * holds all three accounts and is listed under 群组. Each class-group test first polls until the
 * main screen has stored the class group, and only then opens its chat.
 */
package net.quatenex.szxy.android.activity.chat;

import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.openChat;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.rows;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.sent;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.stored;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.text;
import static net.quatenex.szxy.android.activity.contact.AddressBookActivityTest.row;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.mainScreen;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.SystemGroupListActivity;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.dao.DaoRegistry;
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
import org.robolectric.shadows.ShadowDialog;

import standin.region.GroupEndpoints;
import standin.region.Seed;

/** The class group chat: teacher and parent talk in it, its member list, clearing its history, closing its discussion; a group made in the address book. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest extends ChatTestCase {
	/**
	 * Derived once when the class loads; the stored group, sent messages, muzzle messages and the
	 * server's member list are all checked against this one id.
	 */
	private static final String CLASS_GROUP = GroupEndpoints.classGroupId("ac924c27b7c37c29a159f8716c71d2bd");

	@Test
	public void classGroupChatMembersAndClearingTheHistory() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		// the main screen's first sign-in of the month stores the class groups
		waitFor("the class group", new Callable<Boolean>() {
			public Boolean call() {
				return DaoRegistry.getMsgGroupDao().findGroup(CLASS_GROUP) != null;
			}
		});
		parent = new ChatPeer(ChatPeer.PARENT, chat.getPort());
		final ChatActivity screen = openChat(ToType.GROUP, CLASS_GROUP);
		assertEquals("三年级(1)班", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		// the group's info: discussion open, so its charge teacher gets the tool that closes it
		waitFor("the 关闭班级讨论 tool", new Callable<Boolean>() {
			public Boolean call() {
				// Five tools means the close-discussion tool has been added; the count is polled
				// because it only appears once the group's info has been loaded.
				return ((GridView) screen.findViewById(R.id.weixinToolGridView)).getAdapter().getCount() == 5;
			}
		});

		((EditText) screen.findViewById(R.id.content)).setText("各位家长好");
		screen.findViewById(R.id.sendBtn).performClick();
		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(CLASS_GROUP, m.getGroupId());
		assertEquals("各位家长好", text(m));
		// Polled until the stored outgoing message for this group is marked sent.
		waitFor("the message marked sent", sent(ToType.GROUP, CLASS_GROUP));

		// A group TEXT message sent from the parent's side with a UTF-8 body; the screen must then
		// hold two rows, the teacher's and the parent's.
		parent.send(new FromClientMsgMessage(ChatPeer.PARENT, ToType.GROUP, CLASS_GROUP, MsgType.TEXT, StringUtil.getBytes("老师好", "UTF-8"), ""));
		waitFor("the parent's message in the group", rows(screen, 2));

		// the title button opens the members
		screen.findViewById(R.id.rightBtn).performClick();
		Intent members = shadowOf(screen).getNextStartedActivity();
		assertEquals(UserListActivity.class.getName(), members.getComponent().getClassName());
		UserListActivity list = Robolectric.buildActivity(UserListActivity.class, members).setup().get();
		GridView grid = (GridView) list.findViewById(R.id.userGroup);
		assertEquals(2, grid.getAdapter().getCount());

		// Clearing goes through a confirm dialog, so nothing is deleted until its OK button is
		// pressed.
		list.findViewById(R.id.clearBtn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btnOK).performClick();
		waitFor("the history cleared", new Callable<Boolean>() {
			public Boolean call() {
				return stored(ToType.GROUP, CLASS_GROUP).isEmpty();
			}
		});
		// Clearing removes only the locally stored messages; the teacher must still be a member of
		// the group on the server.
		assertTrue(chat.groupMembers(CLASS_GROUP).contains(ChatPeer.TEACHER));

		// an album picture shared to the class groups: the chooser the album viewer opens lists the class group
		SystemGroupListActivity share = Robolectric.buildActivity(SystemGroupListActivity.class,
				new Intent().putExtra("share_sysgroup_imageUrl", "/sdcard/a.jpg")).setup().get();
		// One row in the share chooser: the single class group the teacher belongs to.
		assertEquals(1, ((ListView) share.findViewById(R.id.contentList)).getAdapter().getCount());
	}

	@Test
	public void closedDiscussionStaysClosedForTheParentUntilTheTeacherOpensIt() throws Exception {
		region.chat().blessingsFrom(chat);
		mainScreen(chat, "lijiazhang", "Par#2024");
		waitFor("the class group", new Callable<Boolean>() {
			public Boolean call() {
				return DaoRegistry.getMsgGroupDao().findGroup(CLASS_GROUP) != null;
			}
		});
		// Also stored in the inherited parent field, so whatever the base class does with that
		// field applies to this teacher connection.
		ChatPeer teacher = parent = new ChatPeer(ChatPeer.TEACHER, chat.getPort());
		// the teacher's 关闭班级讨论 tool sends this; the parent opens the class group chat after it: still closed
		teacher.send(new FromClientMsgMessage(ChatPeer.TEACHER, ToType.GROUP, CLASS_GROUP, MsgType.OPENMUZZLE, StringUtil.getBytes("班级讨论已关闭", "UTF-8"), ""));
		// kept, and told to the main screen (its notification), before the chat opens: told later, it would close
		// the input again after the teacher's opening
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the notice kept", new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold together: exactly one stored group message addressed to the
				// parent, and a notification posted under the app's icon id.
				return DaoRegistry.getMsgDetailDao().listByTarget(ChatPeer.PARENT, ToType.GROUP.getValue(), CLASS_GROUP, ChatPeer.PARENT).size() == 1
						&& shadowOf(nm).getNotification(Constants.NOTIFICATION_ICON_ID) != null;
			}
		});
		ChatActivity screen = openChat(ToType.GROUP, CLASS_GROUP);
		waitFor("the input closed", muzzled(screen, true));
		// Row 0 is the kept notice, showing the body of the teacher's first message.
		assertEquals("班级讨论已关闭", ((TextView) ChatActivityTest.row(screen, 0).findViewById(R.id.content)).getText().toString());

		teacher.send(new FromClientMsgMessage(ChatPeer.TEACHER, ToType.GROUP, CLASS_GROUP, MsgType.CLOSEMUZZLE, StringUtil.getBytes("班级讨论已开启", "UTF-8"), ""));
		// Only the CLOSEMUZZLE message reopens the input; until it arrives, the poll keeps
		// failing.
		waitFor("the input open again", muzzled(screen, false));
		input(screen).setText("老师好");
		screen.findViewById(R.id.sendBtn).performClick();
		assertEquals("老师好", text(teacher.next(ToClientMsgMessage.class)));
	}

	/** Whether the parent's input is closed (disabled, hinting 班级讨论已关闭) as given. */
	private static Callable<Boolean> muzzled(final ChatActivity screen, final boolean closed) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Both checks must match the closed flag. With closed=true the input must be
				// disabled and its hint exactly 班级讨论已关闭. With closed=false it must be enabled and
				// show any other hint, and a null hint becomes "null" through String.valueOf.
				return input(screen).isEnabled() != closed && closed == "班级讨论已关闭".equals(String.valueOf(input(screen).getHint()));
			}
		};
	}

	/** The input box, the view after the message list (the rows hold views of its id too). */
	private static EditText input(ChatActivity screen) {
		View list = screen.findViewById(R.id.listView);
		ViewGroup bar = (ViewGroup) list.getParent();
		// Assumes the input is the list's next sibling in the same parent; if the layout order
		// changes, the cast throws ClassCastException.
		return (EditText) bar.getChildAt(bar.indexOfChild(list) + 1);
	}

	/**
	 * Clicks every tab whose label equals the name; with no match, nothing is clicked and no error
	 * is raised.
	 */
	private static void tab(AddressBookActivity book, String name) {
		ViewGroup tabs = (ViewGroup) book.findViewById(R.id.txlTabs);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (name.equals(((TextView) tabs.getChildAt(i).findViewById(R.id.tabTextView)).getText().toString())) {
				tabs.getChildAt(i).performClick();
			}
		}
	}

	@Test
	public void aGroupMadeInTheAddressBookHoldsTheContactsAndIsListedUnderGroups() throws Exception {
		// a colleague beside the parent: one contact alone opens a private chat
		Seed.Account zhao = new Seed.Account();
		zhao.accountId = "5b1f0e8d2c7a4e91b3d6f0a2c4e6b8d1";
		zhao.userId = "usr1400003";
		zhao.name = "赵敏";
		zhao.phone = "13800000003";
		zhao.ownerType = 2;
		// Added to the seed before sign-in, so the address book fetched after sign-in includes
		// this colleague.
		region.seed().accounts.add(zhao);
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		final AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
		final ListView list = (ListView) book.findViewById(R.id.addressListView);
		waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		// The same title button is pressed twice, first to start choosing and at the end to
		// confirm; two contacts from two tabs make a group rather than a private chat.
		book.findViewById(R.id.rightBtn).performClick(); // 发起群聊
		row(list, "李强").findViewById(R.id.selectCheckBox).performClick();
		tab(book, "同事");
		row(list, "赵敏").findViewById(R.id.selectCheckBox).performClick();
		book.findViewById(R.id.rightBtn).performClick(); // 确定

		// A one-element array lets the anonymous Callable hand the intent back, because the locals
		// it uses must be final.
		final Intent[] opened = new Intent[1];
		waitFor("the group chat", new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so the value from the poll
				// that finds it is the one kept.
				opened[0] = shadowOf(book).getNextStartedActivity();
				return opened[0] != null;
			}
		});
		String groupId = opened[0].getStringExtra("toId");
		// containsAll ignores order and any extra members; the teacher, the parent and the new
		// colleague must all be there.
		assertTrue(chat.groupMembers(groupId).containsAll(Arrays.asList(ChatPeer.TEACHER, ChatPeer.PARENT, zhao.accountId)));
		tab(book, "群组");
		// The group's row name is the chosen names joined with 、 and ending in 等.
		assertNotNull("the group is listed", row(list, "李强、赵敏等"));
	}
}
