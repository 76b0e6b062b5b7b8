/*
 * Signs a teacher in, opens a contact's detail page, and checks that its message button starts the
 * chat screen. It also checks that a private conversation row for the parent is saved in the
 * teacher's message list. Text sent from that chat must then reach the parent's peer connection.
 * Robolectric only records the intents an activity starts, so each next screen is built by hand
 * from the captured intent.
 */
package net.quatenex.szxy.android.activity.chat;

import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A contact's detail page opens a private chat with them. */
@RunWith(RobolectricTestRunner.class)
public class ContactChatTest extends ChatTestCase {

	@Test
	public void contactDetailOpensAPrivateChat() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		// The parent's peer connects to the chat server's own port only after sign-in, so the
		// later send has someone to receive it.
		parent = new ChatPeer(ChatPeer.PARENT, chat.getPort());
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
		// The contact is passed as an EtohUser carrying the parent's account id, and the page's
		// name view must show its display name.
		detail.putExtra("user", new EtohUser(ChatPeer.PARENT, "usr1400002", "lijiazhang", "李强", 3, null, false));
		UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
		assertEquals("李强", ((TextView) page.findViewById(R.id.t1)).getText().toString());

		page.findViewById(R.id.msgBtn).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// The flag is ORed across every row, so one matching user-type row for the parent is
		// enough, and extra or duplicate rows do no harm.
		boolean listed = false;
		for (MsgList list : DaoRegistry.getMsgListDao().loadMsgLists(ChatPeer.TEACHER)) {
			listed |= ChatPeer.PARENT.equals(list.getToId()) && list.getToType() == ToType.USER.getValue();
		}
		assertTrue("no conversation row", listed);

		// Built from the captured intent, so the chat gets exactly the extras the detail page set.
		ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, next).setup().get();
		assertEquals("李强", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		((EditText) screen.findViewById(R.id.content)).setText("李强爸爸您好");
		screen.findViewById(R.id.sendBtn).performClick();
		// The parent's peer receives the text as a ToClientMsgMessage, which is compared through
		// ChatActivityTest.text.
		assertEquals("李强爸爸您好", ChatActivityTest.text(parent.next(ToClientMsgMessage.class)));
	}
}
