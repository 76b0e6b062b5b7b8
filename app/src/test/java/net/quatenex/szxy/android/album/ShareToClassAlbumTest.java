/*
 * Drives ViewImageActivity with the extras a tapped group-chat picture gives it, long-presses the
 * image and picks the share item, then checks what the server recorded. Both tests share the
 * long-press helper and wait for the success toast with awaitShared. For a teacher with one class,
 * a confirm dialog follows and the photo shows in ClassPhotoActivity. After a second class is
 * seeded, the share instead starts ChangeClassListActivity, and the class picked there is the one
 * the photo is filed under.
 */
package net.quatenex.szxy.android.album;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.classPhoto.ChangeClassListActivity;
import net.quatenex.szxy.android.activity.classPhoto.ClassPhotoActivity;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.weixinserver.entity.ToType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;
import standin.region.Seed;

/** A picture of a class group chat, opened full screen and shared to the class album (or, for a teacher of two classes, a chosen class's) with a long press. */
@RunWith(RobolectricTestRunner.class)
public class ShareToClassAlbumTest extends AppTestCase {
	private RegionServer server;

	@Before
	public void startServer() {
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
		// Any Environment.getExternalStorageState check now sees MEDIA_MOUNTED, so storage-gated
		// image handling is not skipped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static int rows(ListView list) {
		// Counts data rows only: a ListView with headers or footers wraps them into its adapter,
		// so 1 header, 1 photo and 1 footer give 3 - 1 - 1 = 1; a list with no adapter yet counts
		// as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Opens a picture of a class group chat full screen and long-presses 分享至班级相册. */
	private static ViewImageActivity longPressShare(LoginedUser user, String content) throws Exception {
		// a picture of the chat, kept under its message content as the chat screen stores it
		new File(StoragePaths.imagesPath).mkdirs();
		// The file is named by the message content plus .jpg, the same string given below as the
		// content list and image_urls, so the viewer can find it under that name.
		FileOutputStream out = new FileOutputStream(StoragePaths.imagesPath + content + ".jpg");
		// A blank 64x48 bitmap written as JPEG at quality 90; only the existence of a decodable
		// image matters.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// the extras chat.ChatActivity gives when a picture of a group chat is tapped
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class);
		intent.putExtra("param.loadtype", 2);
		intent.putExtra("param.toType", ToType.GROUP.getValue());
		intent.putExtra("param.msg.id", "msg-1");
		intent.putExtra("param.logined_user", user);
		intent.putExtra("param.msg.id.list", (Serializable) Arrays.asList("msg-1"));
		intent.putExtra("param.msg.content.list", (Serializable) Arrays.asList(content));
		intent.putExtra("image_urls", content);
		intent.putExtra("param.msg.is.out", true);
		ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
		// Runs whatever the screen posted to the main looper during setup, before it is touched.
		ShadowLooper.idleMainLooper();

		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, with no ACTION_UP, so the view still sees a press in progress
		// when its long-press check comes due.
		viewer.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Advancing the looper clock by the long-press timeout plus 200 ms runs that delayed
		// check, which opens the menu dialog.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoBtn).performClick(); // 分享至班级相册
		return viewer;
	}

	private static void awaitShared() throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
		// the share's result can post its toast.
		for (int i = 0; i < 200 && !"分享成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		// If the toast never came, this reports the last toast text seen instead of a timeout.
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupChatPictureIsSharedToTheClassAlbum() throws Exception {
		LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		longPressShare(user, "3f2a9c0d5b7e4a1f8c6d2e9b0a1c3d4e");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // 确定分享到班级相册

		awaitShared();
		// Exactly one photo recorded, filed under the signed-in teacher's class and user id.
		assertEquals(1, server.album().photos().size());
		assertEquals(user.getClassId(), server.album().photos().get(0).classId);
		assertEquals(user.getUserId(), server.album().photos().get(0).userId);

		// the class album, as the home module opens it for a teacher with one class, shows the picture
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassPhotoActivity.class);
		open.putExtra("classId", user.getClassId());
		open.putExtra("className", user.getClassName());
		ClassPhotoActivity album = Robolectric.buildActivity(ClassPhotoActivity.class, open).setup().get();
		ListView list = (ListView) album.findViewById(R.id.classPhotolListView);
		// The album loads asynchronously; wait until exactly one data row is shown.
		for (int i = 0; i < 200 && rows(list) != 1; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(1, rows(list));
	}

	@Test
	public void teacherOfTwoClassesPicksTheClassToShareTo() throws Exception {
		// the teacher teaches a second class too
		Seed.ClassInfo second = new Seed.ClassInfo();
		// The second class and its id on the teacher's account are seeded before signIn, so the
		// signed-in user already has two classes.
		second.id = "5e0d4c3b2a19f8e7d6c5b4a392817060";
		second.name = "三年级(2)班";
		server.seed().classes.add(second);
		server.seed().accountById("43d0bbc1f17e62523186cc4b9bf5e859").classIds.add(second.id);
		LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		ViewImageActivity viewer = longPressShare(user, "7c1e5a9d3b2f4e6a8d0c2b4f6e8a0c1d");

		// Robolectric records the started intent without launching it, so the class list screen is
		// built from that intent by hand.
		Intent pick = shadowOf(viewer).getNextStartedActivity();
		ChangeClassListActivity classes = Robolectric.buildActivity(ChangeClassListActivity.class, pick).setup().get();
		ListView list = (ListView) classes.findViewById(R.id.classList);
		for (int i = 0; i < 200 && rows(list) != 2; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(2, rows(list));
		// Position 1 is the class added above, as the name check confirms.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("三年级(2)班", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		// Picking the row opens the confirm dialog that the next line accepts.
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // 确定转发给:三年级(2)班
		awaitShared();
		// The photo is filed under the picked class's id, not the user's own class.
		assertEquals(second.id, server.album().photos().get(0).classId);
	}
}
