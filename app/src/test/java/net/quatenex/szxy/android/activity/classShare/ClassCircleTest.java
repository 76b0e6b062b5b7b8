/*
 * Tests class-circle posting. Shared helpers sign in and open the main screen until the chat
 * server counts the account online, and poll with the looper's clock advanced. The post helper
 * fills the edit screen with words and, optionally, one picture fed in through the album picker. A
 * post with a picture must show in the feed fetched from the region server and record one share on
 * the chat server. A second send from the same edit screen posts words without the earlier
 * picture, and an empty post is refused with a toast and sends no share. waitFor, mainScreen and
 * post are package-visible so the other class-share tests reuse them.
 */
package net.quatenex.szxy.android.activity.classShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetec.bigappleui.album.core.AlbumConfig;
import com.obnetec.bigappleui.album.entity.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.weixinserver.message.AbstractMessage;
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

/** The class circle: posting over the chat stand-in, the feed from the region stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleTest extends ChatTestCase {

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// At most 300 rounds. Each round runs looper tasks due within the next 50 ms, checks the
		// condition, then sleeps 50 ms, so it waits roughly 15 s of wall time and 15 s of looper
		// time.
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the looper's clock runs too (delayed posts)
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// The latest toast's text, or null when there was none, is added to the failure message to
		// help tell why the wait failed.
		throw new AssertionError("timed out waiting for " + what + " (" + ShadowToast.getTextOfLatestToast() + ")");
	}

	/** Signs in and opens the main screen, which connects to the chat stand-in. */
	static LoginedUser mainScreen(final ChatServer chat, String user, String pwd) throws Exception {
		final LoginedUser me = signIn(user, pwd);
		// Only the setup matters here; the activity instance is not kept.
		Robolectric.buildActivity(FrameActivity.class).setup();
		waitFor("chat login", new Callable<Boolean>() {
			public Boolean call() {
				// Both sides must agree: the server counts the account online, and the client's
				// singleton reports it is logged in.
				return chat.isOnline(me.getAccountId()) && MessageClient.getInstance().isLogined();
			}
		});
		return me;
	}

	/** Writes the post on the edit screen the circle's title button opens and presses send. */
	static ClassCircleEditActivity post(String words, File picture) {
		ClassCircleEditActivity edit = Robolectric.buildActivity(ClassCircleEditActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.shareContentText)).setText(words);
		// With a picture, tapping the first album cell opens a dialog, and its album button starts
		// the picker.
		if (picture != null) {
			List<ImageItem> chosen = new ArrayList<ImageItem>();
			ImageItem item = new ImageItem();
			item.imagePath = picture.getPath();
			chosen.add(item);
			GridView album = (GridView) edit.findViewById(R.id.albumDisplayView);
			album.getAdapter().getView(0, null, album).findViewById(R.id.album_item_photo).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.chooseAlbumBtn).performClick();
			// Set before the picker's result is delivered, so the choice is in place when the edit
			// screen handles that result.
			AlbumConfig.setSelList(chosen); // what the user ticks in the picker
			Intent picker = shadowOf(edit).getNextStartedActivity();
			// An empty result intent is returned, because the chosen picture is supplied through
			// AlbumConfig rather than the intent.
			shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent());
		}
		edit.findViewById(R.id.rightBtn).performClick();
		return edit;
	}

	private static File picture() throws Exception {
		// Each call rewrites the same cache file with a blank 40x30 JPEG.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spring.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return picture;
	}

	/**
	 * Counts only NewClassShareMessage among everything the server received from the account;
	 * other message kinds are skipped.
	 */
	private int shares(String accountId) {
		int n = 0;
		for (AbstractMessage m : chat.received(accountId)) {
			if (m instanceof NewClassShareMessage) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void postWithAPictureShowsInTheFeed() throws Exception {
		LoginedUser me = mainScreen(chat, "wanglaoshi", "Tea#2024");
		File picture = picture();

		final ClassCircleEditActivity edit = post("春游照片", picture);
		waitFor("the circle", new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the started intent in place, so it can still be taken afterwards to
				// build the circle.
				return shadowOf(edit).peekNextStartedActivity() != null;
			}
		});
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, chat.shareIds().size());

		Intent next = shadowOf(edit).getNextStartedActivity();
		assertEquals(ClassCircleActivity.class.getName(), next.getComponent().getClassName());
		ClassCircleActivity circle = Robolectric.buildActivity(ClassCircleActivity.class, next).setup().get();
		final ListView list = (ListView) circle.findViewById(R.id.contentList);
		waitFor("the feed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2; // the adapter's own header row + the post
			}
		});
		// headerViewsCount + 1 skips the list's headers and the adapter's own header row to reach
		// the post.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
		assertEquals("春游照片", ((TextView) row.findViewById(R.id.conterContentText)).getText().toString());
		// The feed must be fetched exactly once.
		assertEquals(1, region.requests("/classCircle/getShareContentByUserId.htm").size());
	}

	@Test
	public void sendingAgainFromTheEditScreenPostsANewShareWithoutTheEarlierPicture() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		File picture = picture();
		final ClassCircleEditActivity edit = post("春游照片", picture);
		waitFor("the circle", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(edit).peekNextStartedActivity() != null;
			}
		});

		// back on the edit screen, which stays open: a second post of words only
		((EditText) edit.findViewById(R.id.shareContentText)).setText("回来了");
		// The same edit screen instance is pressed again, and it must post a second share rather
		// than resend the first.
		edit.findViewById(R.id.rightBtn).performClick();
		waitFor("the second post", new Callable<Boolean>() {
			public Boolean call() {
				return chat.shareIds().size() == 2;
			}
		});
		// Index 0 is checked as the second post: words only, with no pictures carried over.
		assertEquals("回来了", ClassCircle.current().posts().get(0).words);
		assertEquals(0, ClassCircle.current().posts().get(0).pics.size());
	}

	@Test
	public void emptyPostIsRefused() throws Exception {
		LoginedUser me = mainScreen(chat, "wanglaoshi", "Tea#2024");
		post("", null);

		assertEquals("亲，写点啥嘛~", ShadowToast.getTextOfLatestToast());
		// No NewClassShareMessage from this account may have reached the server.
		assertEquals(0, shares(me.getAccountId()));
	}
}
