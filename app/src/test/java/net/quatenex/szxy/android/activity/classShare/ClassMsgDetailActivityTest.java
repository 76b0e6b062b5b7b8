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

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** The user's own posts by day (a picture post's row) and a post's detail opened there: praising it over the chat stand-in, deleting it and one's own comment on it. */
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
		final ClassMsgDetailActivity detail = detailOfNewPost("运动会");
		detail.findViewById(R.id.deleteText).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // 确定删除此条分享？
		waitFor("the deletion", new Callable<Boolean>() {
			public Boolean call() {
				return detail.isFinishing();
			}
		});

		// the circle, as the 班圈 entry opens it: only the adapter's own header row
		ClassCircleActivity circle = Robolectric.buildActivity(ClassCircleActivity.class).setup().get();
		final ListView list = (ListView) circle.findViewById(R.id.contentList);
		waitFor("the feed", new Callable<Boolean>() {
			public Boolean call() {
				return !region.requests("/classCircle/getShareContentByUserId.htm").isEmpty();
			}
		});
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void ownCommentIsDeletedFromItsLongPressMenu() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		detailOfNewPost("运动会").findViewById(R.id.btnComment).performClick();
		Dialog comment = ShadowDialog.getLatestDialog();
		((EditText) comment.findViewById(R.id.content)).setText("加油");
		comment.findViewById(R.id.sendBtn).performClick();
		waitFor("the comment", new Callable<Boolean>() {
			public Boolean call() {
				return "评论成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// the comment as the circle gives it back, on the post's detail opened again
		final ListView comments = (ListView) detailOfFirstPost().findViewById(R.id.commentList);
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
