package net.quatenex.szxy.android.album;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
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

/** A picture of a class group chat, opened full screen and shared to the class album with a long press. */
@RunWith(RobolectricTestRunner.class)
public class ShareToClassAlbumTest extends AppTestCase {
	private RegionServer server;

	@Before
	public void startServer() {
		server = RegionServer.start(RegionServer.DEFAULT_PORT);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void groupChatPictureIsSharedToTheClassAlbum() throws Exception {
		LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		// a picture of the chat, kept under its message content as the chat screen stores it
		String content = "3f2a9c0d5b7e4a1f8c6d2e9b0a1c3d4e";
		new File(StoragePaths.imagesPath).mkdirs();
		FileOutputStream out = new FileOutputStream(StoragePaths.imagesPath + content + ".jpg");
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
		ShadowLooper.idleMainLooper();

		long now = SystemClock.uptimeMillis();
		viewer.findViewById(R.id.imageView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoBtn).performClick(); // 分享至班级相册
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // 确定分享到班级相册

		for (int i = 0; i < 200 && !"分享成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.album().photos().size());
		assertEquals(user.getClassId(), server.album().photos().get(0).classId);
		assertEquals(user.getUserId(), server.album().photos().get(0).userId);

		// the class album, as the home module opens it for a teacher with one class, shows the picture
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassPhotoActivity.class);
		open.putExtra("classId", user.getClassId());
		open.putExtra("className", user.getClassName());
		ClassPhotoActivity album = Robolectric.buildActivity(ClassPhotoActivity.class, open).setup().get();
		ListView list = (ListView) album.findViewById(R.id.classPhotolListView);
		for (int i = 0; i < 200 && rows(list) != 1; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(1, rows(list));
	}
}
