/*
 * Covers media messages on ChatActivity between the signed-in teacher and a parent ChatPeer; a new
 * chat screen is opened before each test. Outgoing video and files must reach the chat server's
 * file store and then the parent. Incoming ones, uploaded by the parent to the region server
 * first, must open from an address whose bytes the test fetches and compares. Voice clips travel
 * inside the message, and an incoming one stays marked new until it is played. An incoming image
 * must open in full, save to the download folder and be forwarded through the address book after a
 * confirmation. Helpers build seeded or single-colour content, write files, find dialog items by
 * their text, and skip started intents until one of the wanted class.
 */
package net.quatenex.szxy.android.activity.chat;

import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.from;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.openChat;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.row;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.rows;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.sent;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.stored;
import static net.quatenex.szxy.android.activity.chat.ChatActivityTest.text;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.mainScreen;
import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.ImageActivity;
import net.quatenex.szxy.android.activity.VideoActivity;
import net.quatenex.szxy.android.activity.contact.AddressBookActivity;
import net.quatenex.szxy.android.activity.video.VideoRecorderActivity;
import net.quatenex.szxy.android.album.ViewImageActivity;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.model.StoragePaths;
import net.quatenex.szxy.android.util.StringUtil;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Voice, video, file and image messages on activity.chat.ChatActivity between the teacher's app and a parent. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest extends ChatTestCase {
	private static final String PARENT = ChatPeer.PARENT;
	/**
	 * The chat with the parent opened in setup; each test starts on it.
	 */
	private ChatActivity screen;

	@Before
	public void startClient() throws Exception {
		mainScreen(chat, "wanglaoshi", "Tea#2024");
		parent = new ChatPeer(PARENT, chat.getPort());
		screen = openChat(ToType.USER, PARENT);
	}

	private static byte[] bytes(int length, int seed) {
		byte[] b = new byte[length];
		// A seeded Random gives the same bytes on every run, and a different seed in each call
		// keeps outgoing and incoming content distinct.
		new Random(seed).nextBytes(b);
		return b;
	}

	private static File write(File file, byte[] content) throws Exception {
		// Creates missing folders first, since paths such as the videos or Download folder may not
		// exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		return file;
	}

	private static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A single colour keeps the JPEG small while still being a real image.
		bitmap.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** What the address the app opens serves. */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private void tool(int position) {
		// The tool grid appears only after the plus button is pressed. This class uses position 2
		// for the video recorder and 3 for the file picker.
		screen.findViewById(R.id.plusBtn).performClick();
		GridView tools = (GridView) screen.findViewById(R.id.weixinToolGridView);
		tools.performItemClick(null, position, position);
	}

	/** Presses the item of the last list dialog. */
	public static void choose(String item) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		// Searches the dialog's whole view tree for a view showing exactly this text.
		View row = find(dialog.getWindow().getDecorView(), item);
		assertNotNull("no item " + item, row);
		row.performClick();
	}

	private static View find(View view, String text) {
		// Depth first: the view itself, then its children in order, so the first match wins.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Intent nextStarted(Activity activity, Class<?> type) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Drains started intents in order, dropping those with no component or of another class.
		// If the queue runs out, next is null and the assertion fails.
		while (next != null && (next.getComponent() == null || !type.getName().equals(next.getComponent().getClassName()))) {
			next = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(type.getSimpleName() + " not started", next);
		return next;
	}

	@Test
	public void aVideoGoesUpThenToTheParentAndOneFromTheParentPlaysFromTheServer() throws Exception {
		tool(2);
		Intent recorder = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(VideoRecorderActivity.class.getName(), recorder.getComponent().getClassName());
		// what the recorder leaves: a clip in the videos folder under its id, whose frame the device can read
		String videoId = UUIDUtils.createId();
		byte[] clip = bytes(40 * 1024, 1);
		File file = write(new File(StoragePaths.videosPath, videoId + ".mp4"), clip);
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "96");
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "96");
		ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(file.getAbsolutePath(), 1000000, Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		// The result gives the file path and video id, the two extras the recorder returns.
		shadowOf(screen).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("filePath", file.getPath()).putExtra("videoId", videoId));

		waitFor("the video marked sent", sent(ToType.USER, PARENT));
		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(MsgType.VIDEO.getValue(), m.getMsgType());
		// The message id equals the video id, and the server's file store is looked up by that id
		// just below.
		assertEquals(videoId, m.getMsgId());
		assertEquals("mp4", m.getFileFormat());
		assertArrayEquals(clip, region.chat().file(videoId));

		String backId = UUIDUtils.createId();
		byte[] back = bytes(30 * 1024, 2);
		// The parent uploads first, as the app does, so the address the teacher later opens
		// already serves these bytes.
		parent.upload(region, backId, "mp4", MsgType.VIDEO, back);
		// The content is a 96x96 JPEG preview, and the last field names the uploaded file as
		// id.mp4.
		parent.send(new FromClientMsgMessage(PARENT, ToType.USER, ChatPeer.TEACHER, MsgType.VIDEO, jpeg(96, 96), backId + ".mp4"));
		waitFor("the parent's video on the screen", rows(screen, 2));
		row(screen, 1).findViewById(R.id.r1).performClick();
		Intent play = nextStarted(screen, VideoActivity.class);
		// VideoActivity receives its address in the "vedio.url" extra, and that address must serve
		// exactly the uploaded bytes.
		assertArrayEquals(back, fetch(play.getStringExtra("vedio.url")));
	}

	@Test
	public void aFileGoesUpThenToTheParentAndOneFromTheParentOpensFromTheServer() throws Exception {
		tool(3);
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		byte[] doc = bytes(12 * 1024, 3);
		// A Chinese file name in Download, so the name sent as message text must survive UTF-8.
		File file = write(new File(Environment.getExternalStorageDirectory(), "Download/家长会通知.pdf"), doc);
		ArrayList<String> picked = new ArrayList<String>();
		picked.add(file.getPath());
		// The picker returns its paths as a string list under "param.result".
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("param.result", picked));

		waitFor("the file marked sent", sent(ToType.USER, PARENT));
		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(MsgType.FILE.getValue(), m.getMsgType());
		// The message text is the file name, and the format comes from its extension.
		assertEquals("家长会通知.pdf", text(m));
		assertEquals("pdf", m.getFileFormat());
		assertArrayEquals(doc, region.chat().file(m.getMsgId()));

		String backId = UUIDUtils.createId();
		byte[] back = bytes(8 * 1024, 4);
		parent.upload(region, backId, "doc", MsgType.FILE, back);
		// The content is the name shown in the row, and the last field ties it to the upload as
		// id.doc.
		parent.send(new FromClientMsgMessage(PARENT, ToType.USER, ChatPeer.TEACHER, MsgType.FILE, StringUtil.getBytes("回执.doc", "UTF-8"), backId + ".doc"));
		waitFor("the parent's file on the screen", rows(screen, 2));
		assertEquals("回执.doc", ((TextView) row(screen, 1).findViewById(R.id.fileContent)).getText().toString());
		row(screen, 1).findViewById(R.id.r1).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The file opens through an ACTION_VIEW intent whose data is the server address, and that
		// address must serve the uploaded bytes.
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertArrayEquals(back, fetch(open.getData().toString()));
	}

	@Test
	public void aVoiceClipGoesToTheParentAndOneFromTheParentIsUnheardUntilPlayed() throws Exception {
		// Switches input from text to the hold-to-talk button.
		screen.findViewById(R.id.toVoiceBtn).performClick();
		View talk = screen.findViewById(R.id.voiceBtn);
		assertEquals(View.VISIBLE, talk.getVisibility());
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Robolectric's recorder writes nothing: the clip the microphone gave goes where the recorder writes
		byte[] clip = bytes(3 * 1024, 5);
		// The path is read through voicePanel, then recorder, then filePath after the press, and
		// the clip is written to that path.
		write(new File((String) ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "voicePanel"), "recorder"), "filePath")), clip);
		// A real sleep, so the hold also lasts 1.2 seconds of wall time, matching the 1200 ms
		// event time on release.
		Thread.sleep(1200);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 10, 10, 0));
		// Runs 300 ms of main-looper work so the release handling sends the clip.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(MsgType.VOICE.getValue(), m.getMsgType());
		assertEquals("amr", m.getFileFormat());
		// The voice bytes travel inside the message itself, with no upload step.
		assertArrayEquals(clip, m.getContent());
		waitFor("the voice clip marked sent", sent(ToType.USER, PARENT));

		parent.send(new FromClientMsgMessage(PARENT, ToType.USER, ChatPeer.TEACHER, MsgType.VOICE, bytes(2 * 1024, 6), "amr"));
		waitFor("the parent's voice clip on the screen", rows(screen, 2));
		View clipRow = row(screen, 1);
		// The new-message marker shows that the incoming clip has not been played.
		assertEquals(View.VISIBLE, clipRow.findViewById(R.id.newMsgView).getVisibility());
		clipRow.findViewById(R.id.r1).performClick();
		// After the row is pressed, the stored message is read.
		assertTrue(from(PARENT, stored(ToType.USER, PARENT)).isReaded());
	}

	@Test
	public void anImageFromTheParentOpensInFullIsSavedAndForwarded() throws Exception {
		final byte[] image = jpeg(320, 240);
		parent.send(new FromClientMsgMessage(PARENT, ToType.USER, ChatPeer.TEACHER, MsgType.IMAGE, image, "jpg"));
		waitFor("the image on the screen", rows(screen, 1));
		final MsgDetail received = from(PARENT, stored(ToType.USER, PARENT));

		// full view: the image is fetched from the chat server
		row(screen, 0).findViewById(R.id.r1).performClick();
		Intent view = nextStarted(screen, ViewImageActivity.class);
		ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, view).setup().get();
		waitFor("the image fetched", new Callable<Boolean>() {
			public Boolean call() {
				// The full view stores the fetched image under the images path as the message id
				// plus .jpg; equal length means the whole image arrived.
				return new File(StoragePaths.imagesPath + received.getId() + ".jpg").length() == image.length;
			}
		});
		// the older full view shows the stored picture too
		Intent older = new Intent().putExtra("param.show.type", 3).putExtra("param.msg.id", received.getId());
		// Show type 3 with the message id opens ImageActivity on the stored picture.
		ImageActivity full = Robolectric.buildActivity(ImageActivity.class, older).setup().get();
		assertNotNull(((ImageView) full.findViewById(R.id.image)).getDrawable());
		// a finger held on the photo
		View photo = viewer.findViewById(R.id.imageView);
		long down = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// Idles past the long-press and tap timeouts plus 100 ms, so the long-press callback fires
		// before the finger lifts.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100, TimeUnit.MILLISECONDS);
		photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
		choose("保存图片");
		assertEquals("图片已保存至" + StoragePaths.downloadPath, ShadowToast.getTextOfLatestToast());
		File[] saved = new File(StoragePaths.downloadPath).listFiles();
		// Exactly one file, so the download folder held nothing else before the save.
		assertEquals(1, saved.length);
		assertTrue(saved[0].length() > 0);

		// forward: long press -> the address book -> a contact's chat, which asks before sending
		row(screen, 0).findViewById(R.id.r1).performLongClick();
		// Forwarding starts the address book with the message id in "msgDetailId".
		choose("转发");
		Intent pick = nextStarted(screen, AddressBookActivity.class);
		assertEquals(received.getId(), pick.getStringExtra("msgDetailId"));
		AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class, pick).setup().get();
		final ListView contacts = (ListView) book.findViewById(R.id.addressListView);
		waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter may still be null until the contacts load, so both conditions are
				// checked.
				return contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0;
			}
		});
		View contact = null;
		// Scans every row and keeps the last one that shows the parent's name.
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			View row = contacts.getAdapter().getView(i, null, contacts);
			if (find(row, "李强") != null) {
				contact = row;
			}
		}
		assertNotNull("the parent is not listed", contact);
		// The chat icon on the row starts ChatActivity, and the test then builds it.
		contact.findViewById(R.id.weixinIcon).performClick();
		ChatActivity to = Robolectric.buildActivity(ChatActivity.class, nextStarted(book, ChatActivity.class)).setup().get();
		// The new chat asks for confirmation in a dialog before it forwards anything.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定转发给:李强", ((TextView) ask.findViewById(R.id.contentText)).getText().toString());
		ask.findViewById(R.id.btnOK).performClick();
		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals(MsgType.IMAGE.getValue(), m.getMsgType());
		// The forwarded content is byte for byte the image that was received.
		assertArrayEquals(image, m.getContent());
		// Two rows: the image received earlier in this same conversation and the forwarded copy.
		waitFor("the forwarded image in the chat", rows(to, 2));
	}
}
