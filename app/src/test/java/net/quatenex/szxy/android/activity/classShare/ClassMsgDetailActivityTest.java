package net.quatenex.szxy.android.activity.classShare;

import static net.quatenex.szxy.android.activity.chat.ChatMediaTest.choose;
import static net.quatenex.szxy.android.activity.classShare.ClassCircleTest.mainScreen;
import static net.quatenex.szxy.android.activity.classShare.ClassCircleTest.post;
import static net.quatenex.szxy.android.activity.classShare.ClassCircleTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.selmelia.base.wpcf.util.UUIDUtils;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatPeer;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.ShareTypeEnum;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.chat.ChatServer;
import standin.chat.ClassCircle;


/** The user's own posts by day (a picture post's row) and a post's detail opened there: praising it over the chat stand-in, deleting it (its unread notice goes with it), one's own fresh comment on it, replying to a parent's comment. */
@RunWith(RobolectricTestRunner.class)
public class ClassMsgDetailActivityTest extends ChatTestCase {

	/** Opens the own posts by day as the circle header's photo does, once the day's row and the post's are there. */
	private static PersonalClassShareListActivity ownPosts() throws Exception {
		final PersonalClassShareListActivity personal = Robolectric.buildActivity(PersonalClassShareListActivity.class).setup().get();
		final ListView days = (ListView) personal.findViewById(R.id.contentList);
		waitFor("the posts by day", new Callable<Boolean>() {
			public Boolean call() {
				return days.getAdapter().getCount() - days.getHeaderViewsCount() - days.getFooterViewsCount() == 2;
			}
		});
		return personal;
	}

	/** The first post's row of the first day. */
	private static View firstPost(PersonalClassShareListActivity personal) {
		ListView days = (ListView) personal.findViewById(R.id.contentList);
		View day = days.getAdapter().getView(days.getHeaderViewsCount() + 1, null, days);
		ListView posts = (ListView) day.findViewById(R.id.dayMsgList);
		return posts.getAdapter().getView(0, null, posts);
	}

	/** Posts on the edit screen and waits until it opens the circle. */
	private static void newPost(String words, File picture) throws Exception {
		final ClassCircleEditActivity edit = post(words, picture);
		waitFor("the post", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(edit).peekNextStartedActivity() != null;
			}
		});
	}

	/** Posts, and opens the post's detail from the own posts by day. */
	private static ClassMsgDetailActivity detailOfNewPost(String words) throws Exception {
		newPost(words, null);
		return detailOfFirstPost();
	}

	private static ClassMsgDetailActivity detailOfFirstPost() throws Exception {
		PersonalClassShareListActivity personal = ownPosts();
		firstPost(personal).performClick();
		Intent open = shadowOf(personal).getNextStartedActivity();
		assertEquals(ClassMsgDetailActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(ClassMsgDetailActivity.class, open).setup().get();
	}

	@Test
	public void praiseShowsThePraiserUnderThePost() throws Exception {
		LoginedUser me = mainScreen(chat, "wanglaoshi", "Tea#2024");
		ClassMsgDetailActivity detail = detailOfNewPost("运动会");
		detail.findViewById(R.id.btnPraise).performClick();
		final TextView praisers = (TextView) detail.findViewById(R.id.praiseTextView);
		waitFor("the praise", new Callable<Boolean>() {
			public Boolean call() {
				return praisers.getText().length() > 0;
			}
		});
		assertEquals(me.getName(), praisers.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.praiseLayout).getVisibility());
		// a first praise gives the post's author a chance in the red-packet activity, on the host the settings name
		waitFor("the activity chance", new Callable<Boolean>() {
			public Boolean call() {
				return region.requests("/interface/activity/7/add_chance").size() == 1;
			}
		});
		assertEquals(me.getUserId(), region.requests("/interface/activity/7/add_chance").get(0).param("params[userId]"));
	}

	@Test
	public void deletedPostLeavesTheFeed() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		newPost("运动会", null);
		parentComments(); // a new notice for the post's author
		final ClassMsgDetailActivity detail = detailOfFirstPost();
		detail.findViewById(R.id.deleteText).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // 确定删除此条分享？
		waitFor("the deletion", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});

		// the circle, as the 班圈 entry opens it: only the adapter's own header row, with no unread notices
		final int feeds = region.requests("/classCircle/getShareContentByUserId.htm").size();
		ClassCircleActivity circle = Robolectric.buildActivity(ClassCircleActivity.class).setup().get();
		final ListView list = (ListView) circle.findViewById(R.id.contentList);
		waitFor("the feed, fetched again with the new-notice count", new Callable<Boolean>() {
			public Boolean call() {
				return region.requests("/classCircle/getShareContentByUserId.htm").size() == feeds + 2;
			}
		});
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		View header = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("", ((TextView) header.findViewById(R.id.newsNumText)).getText().toString()); // no "1条未读消息"
	}

	/** Writes a comment in the dialog the view opens and sends it. */
	private static void comment(View opener, String words) throws Exception {
		opener.performClick();
		Dialog comment = ShadowDialog.getLatestDialog();
		((EditText) comment.findViewById(R.id.content)).setText(words);
		comment.findViewById(R.id.sendBtn).performClick();
		waitFor("the comment", new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The parent comments on the newest post over the chat stand-in. */
	private void parentComments() throws Exception {
		parent = new ChatPeer(ChatPeer.PARENT, ChatServer.DEFAULT_PORT);
		parent.send(new NewClassShareMessage("好", ShareTypeEnum.COMMENT.getValue(), chat.shareIds().get(0), null, UUIDUtils.createId()));
		waitFor("the parent's comment", new Callable<Boolean>() {
			public Boolean call() {
				return ClassCircle.current().posts().get(0).comments.size() == 1;
			}
		});
	}

	@Test
	public void ownCommentIsDeletedFromItsLongPressMenu() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		ClassMsgDetailActivity detail = detailOfNewPost("运动会");
		comment(detail.findViewById(R.id.btnComment), "加油");
		// straight away, as the circle answered the comment
		final ListView comments = (ListView) detail.findViewById(R.id.commentList);
		assertEquals(1, comments.getAdapter().getCount());
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.clickLayout).performLongClick();
		choose("删除");
		waitFor("the deletion", new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() == 0;
			}
		});
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void replyToAParentsCommentNamesTheParent() throws Exception {
		LoginedUser me = mainScreen(chat, "wanglaoshi", "Tea#2024");
		newPost("运动会", null);
		parentComments();
		ListView comments = (ListView) detailOfFirstPost().findViewById(R.id.commentList);
		comment(comments.getAdapter().getView(0, null, comments).findViewById(R.id.clickLayout), "谢谢");
		// the reply is drawn last
		View reply = comments.getAdapter().getView(1, null, comments);
		String parentName = region.seed().accountById(ChatPeer.PARENT).name;
		assertEquals(me.getName() + "回复" + parentName + " ：谢谢", ((TextView) reply.findViewById(R.id.wordsText)).getText().toString());
	}

	@Test
	public void picturePostShowsInThePostsByDay() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spring.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		newPost("春游照片", picture);

		View row = firstPost(ownPosts());
		assertEquals("春游照片", ((TextView) row.findViewById(R.id.rightMsgText)).getText().toString());
		assertEquals("共1张", ((TextView) row.findViewById(R.id.albumNumText)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.albumTextLayout).getVisibility());
	}
}
