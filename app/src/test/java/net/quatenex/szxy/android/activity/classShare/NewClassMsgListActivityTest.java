/*
 * Follows a teacher's post from a parent's praise to the circle notice list and its clearing. The
 * teacher reaches the main screen and posts. A ChatPeer under the seeded parent's account then
 * praises the first share id. The own-posts screen's right button must start
 * NewClassMsgListActivity, and the test builds that screen from the very intent it started. Each
 * stage runs only after the condition handed to waitFor for the previous stage holds, so the post,
 * the praise and the notices are each in place before the next step reads them.
 */
package net.quatenex.szxy.android.activity.classShare;

import static net.quatenex.szxy.android.activity.classShare.ClassCircleTest.mainScreen;
import static net.quatenex.szxy.android.activity.classShare.ClassCircleTest.post;
import static net.quatenex.szxy.android.activity.classShare.ClassCircleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatPeer;
import net.quatenex.weixinserver.message.share.PraiseMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.chat.ChatServer;
import standin.chat.ClassCircle;
import standin.region.Seed.Account;

/** The circle notices: a parent praises the teacher's post, the teacher reads the notice and clears all. */
@RunWith(RobolectricTestRunner.class)
public class NewClassMsgListActivityTest extends ChatTestCase {

	@Test
	public void praiseNoticeIsListedAndCleared() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		post("运动会", null);
		waitFor("the post", new Callable<Boolean>() {
			public Boolean call() {
				return chat.shareIds().size() == 1;
			}
		});
		Account lijiazhang = region.seed().accountsByLoginName("lijiazhang").get(0);
		parent = new ChatPeer(lijiazhang.accountId, ChatServer.DEFAULT_PORT);
		// The praise names the share by the id the chat client recorded for the post; with exactly
		// one post, that is index 0.
		parent.send(new PraiseMessage(chat.shareIds().get(0), 0));
		waitFor("the praise", new Callable<Boolean>() {
			public Boolean call() {
				return ClassCircle.current().posts().get(0).praisers.size() == 1;
			}
		});

		// the message button of the own posts' title bar
		PersonalClassShareListActivity personal = Robolectric.buildActivity(PersonalClassShareListActivity.class).setup().get();
		// The click only records the started intent in Robolectric's shadow; the notice screen is
		// built separately from that intent below.
		personal.findViewById(R.id.rightBtn).performClick();
		Intent open = shadowOf(personal).getNextStartedActivity();
		assertEquals(NewClassMsgListActivity.class.getName(), open.getComponent().getClassName());

		final NewClassMsgListActivity notices = Robolectric.buildActivity(NewClassMsgListActivity.class, open).setup().get();
		final ListView list = (ListView) notices.findViewById(R.id.contentList);
		// The adapter can still be null before the notices arrive, so the condition checks it
		// before the count; exactly one notice, from the one praise, is expected.
		waitFor("the notices", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 1;
			}
		});
		// A null convert view makes the adapter inflate and bind a fresh row for position 0.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(lijiazhang.name, ((TextView) row.findViewById(R.id.nameText)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.praiseImageView).getVisibility());
		assertEquals("运动会", ((TextView) row.findViewById(R.id.rightContetText)).getText().toString());

		// The clearing goes ahead only through the dialog's OK; the test then waits for the
		// success toast before it reads the empty layout.
		notices.findViewById(R.id.rightBtn).performClick(); // 清空
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		waitFor("the clearing", new Callable<Boolean>() {
			public Boolean call() {
				return "清空成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.VISIBLE, notices.findViewById(R.id.noMsgLayout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		// One confirmed clear must produce exactly one clearing request to the region server.
		assertEquals(1, region.requests("/classCircle/clearAllNewNums.htm").size());
	}
}
