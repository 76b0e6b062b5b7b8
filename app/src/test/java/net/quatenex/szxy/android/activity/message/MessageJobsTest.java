/*
 * Drives the app's message screens under Robolectric against the region and chat servers inherited
 * from ChatTestCase. openModule signs a user in, builds the main frame and calls tap. tap reads
 * the home fragment's private gridViews list by reflection and clicks the cell tagged with the
 * module. open, read and pickInPopup then move through hub rows, inbox rows and popup lists by
 * matching the text each row shows, which texts gathers from a whole view tree. The static frame
 * holds the main screen the last openModule built, so tap works only after openModule has run.
 * Tests check what screens show and what the region server recorded as sent or requested.
 */
package net.quatenex.szxy.android.activity.message;

import static net.quatenex.szxy.android.activity.frame.ChatConnectionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.quatenex.szxy.android.ChatTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.chat.ChatActivityTest;
import net.quatenex.szxy.android.activity.chat.ChatPeer;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.frame.etoh.EtohHomeFragment;
import net.quatenex.szxy.android.enums.ModuleType;
import net.quatenex.szxy.android.message2.MessageClient;
import net.quatenex.szxy.android.view.SlipButton;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.ToClientMsgMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.region.MessageEndpoints;
import standin.region.RegionServer;
import standin.region.Request;
import standin.region.Seed;

import com.google.gson.Gson;

/** Message jobs from the home module grid and the teacher / parent hubs, against the region and chat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends ChatTestCase {

	/** Signs in, opens the main screen and taps the module cell on the home grid; gives the started screen. */
	static <T extends Activity> T openModule(String user, String pwd, ModuleType type, Class<T> expected) throws Exception {
		// another user of the same phone signs in: what the previous one left on screen is gone
		ShadowToast.reset();
		// getNextStartedActivity removes the intent it returns, so the empty loop drains every
		// intent left by the previous user. Later reads then see only this user's starts.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		signIn(user, pwd);
		// The frame is built after sign-in so it loads this user's home grid. Idling lets its
		// first posted tasks run before the grid is searched.
		frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return tap(type, expected);
	}

	/**
	 * Set by openModule and read by tap. Being static, it keeps the last built frame until the
	 * next openModule replaces it.
	 */
	static FrameActivity frame;

	/** Taps another module cell on the same main screen. */
	static <T extends Activity> T tap(ModuleType type, Class<T> expected) throws Exception {
		// The home fragment is found by the tag "0". gridViews is private, so it is read by
		// reflection, and the cast to List<GridView> is unchecked.
		EtohHomeFragment home = (EtohHomeFragment) frame.getSupportFragmentManager().findFragmentByTag("0");
		Field f = EtohHomeFragment.class.getDeclaredField("gridViews");
		f.setAccessible(true);
		for (GridView grid : (List<GridView>) f.get(home)) {
			Adapter adapter = grid.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View cell = adapter.getView(i, null, grid);
				// Cells carry their ModuleType as the view tag. Enum constants are single
				// instances, so == matches exactly.
				if (cell.getTag() == type) {
					// The click goes through the grid so its item listener runs; position and id
					// are both i. The frame must then have started the expected screen, which is
					// built from that intent.
					grid.performItemClick(cell, i, i);
					Intent next = shadowOf(frame).getNextStartedActivity();
					assertEquals(expected.getName(), next.getComponent().getClassName());
					T screen = Robolectric.buildActivity(expected, next).setup().get();
					idle();
					return screen;
				}
			}
		}
		// Reached only when no grid on this user's home has a cell tagged with the type.
		throw new AssertionError("no module " + type + " on the home grid");
	}

	/** Lets the screen's tasks finish. */
	static void idle() throws InterruptedException {
		// Twenty rounds of idling and sleeping 50 ms give background work about a second to post
		// its results. The last idle runs whatever was posted during the final sleep.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Every text the screen shows, list rows included (through their adapters). */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Views that are invisible or gone are skipped along with all their children, so only what
		// is shown is gathered.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their text counts. Each text ends with a
		// newline, so words from neighbouring views cannot join into a false match.
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		// AdapterView children are not walked. Every row is built fresh from the adapter instead,
		// so rows not on screen are included too. A null adapter adds nothing.
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), sb);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	static View root(Activity a) {
		// The decor view is the window's top view, so texts of it covers the whole screen.
		return a.getWindow().getDecorView();
	}

	/** Picks the list row whose text holds the words, in the popup the screen shows last. */
	static void pickInPopup(String words) {
		// The list in the popup the application showed last must have the id listView. The first
		// row whose text holds the words is clicked through the list, so the list's item listener
		// runs.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(words)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + words);
	}

	@Test
	public void classNoticeReachesTheParentsInboxAndTheTeachersOutbox() throws Exception {
		// This teacher's grid must have the notice cell, or tap fails.
		SendClassNoticeActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_NOTICE, SendClassNoticeActivity.class);
		// the teacher has the class-group chat: the row that copies the notice to it shows
		assertEquals(View.VISIBLE, send.findViewById(R.id.sendGroupView).getVisibility());
		send.findViewById(R.id.gradeClassSelect).performClick();
		pickInPopup("三年级(1)班");
		((EditText) send.findViewById(R.id.contentInput)).setText("明天上午八点开家长会");
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		// Success is shown in the screen's text view, read after idle lets the reply arrive.
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		// The server's first sent message must have exactly one receiver.
		assertEquals(1, sent.receivers.size());

		// tap reuses the frame openModule built, so the teacher's hub opens without a new sign-in.
		TeaSaidForTeacherActivity hub = tap(ModuleType.TEACHER_SAID, TeaSaidForTeacherActivity.class);
		assertTrue(texts(root(hub)), texts(root(hub)).contains("明天上午八点开家长会"));

		// open clicks the hub row showing the notice and builds the outbox screen it starts.
		EtohSentMsgActivity outbox = open(hub, EtohSentMsgActivity.class, "明天上午八点开家长会");
		assertTrue(texts(root(outbox)), texts(root(outbox)).contains("明天上午八点开家长会"));
		assertTrue(texts(root(outbox)), texts(root(outbox)).contains("0/1"));
	}

	/** With the copy to the class group on, the class's parents read the notice in the group chat; the teacher's copy is sent. */
	@Test
	public void classNoticeCopyReachesTheClassGroupChat() throws Exception {
		// The parent chat peer is created on the chat server's port before the teacher signs in
		// and sends, so it is connected to receive the group copy.
		parent = new ChatPeer(ChatPeer.PARENT, chat.getPort());
		SendClassNoticeActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_NOTICE, SendClassNoticeActivity.class);
		// The copy to the group goes over the chat connection, so the switch is turned on only
		// after the client reports it is logged in.
		waitFor("chat login", () -> MessageClient.getInstance().isLogined());
		((SlipButton) send.findViewById(R.id.sendGroupBtn)).setChecked(true);
		send.findViewById(R.id.gradeClassSelect).performClick();
		pickInPopup("三年级(1)班");
		((EditText) send.findViewById(R.id.contentInput)).setText("明天上午八点开家长会");
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		// parent.next takes the next message of that type the peer received. Its text must be the
		// notice with the prefix shown.
		ToClientMsgMessage m = parent.next(ToClientMsgMessage.class);
		assertEquals("[通知]：明天上午八点开家长会", ChatActivityTest.text(m));
		// The teacher's own copy must also end up marked sent to the group id the parent's message
		// carries.
		waitFor("the teacher's copy marked sent", ChatActivityTest.sent(ToType.GROUP, m.getGroupId()));
	}

	/** Taps the hub row that shows the words; gives the screen it opens. */
	static <T extends Activity> T open(Activity hub, Class<T> expected, String words) throws Exception {
		// The hub list is contentList. Rows are matched as in pickInPopup, but the click is on the
		// row's itemLayout view rather than through the list.
		ListView list = (ListView) hub.findViewById(R.id.contentList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(words)) {
				row.findViewById(R.id.itemLayout).performClick();
				Intent next = shadowOf(hub).getNextStartedActivity();
				assertEquals(expected.getName(), next.getComponent().getClassName());
				T screen = Robolectric.buildActivity(expected, next).setup().get();
				idle();
				return screen;
			}
		}
		// The failure message lists every text in the list, so a missing row shows what rows there
		// were.
		throw new AssertionError("no row " + words + " in " + texts(list));
	}

	@Test
	public void parentReadsTheTeachersNoticeByPage() throws Exception {
		// The message is posted on the server before the parent signs in, so it is there when the
		// inbox first loads.
		region.messages().post("wanglaoshi", 2, "明天上午八点开家长会");
		TeaSaidForParentActivity inbox = openModule("lijiazhang", "Par#2024", ModuleType.TEACHER_SAID, TeaSaidForParentActivity.class);
		assertTrue(texts(root(inbox)), texts(root(inbox)).contains("明天上午八点开家长会"));
	}

	@Test
	public void classNoticeWithoutClassOrTextSendsNothing() throws Exception {
		SendClassNoticeActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_NOTICE, SendClassNoticeActivity.class);
		((EditText) send.findViewById(R.id.contentInput)).setText("明天上午八点开家长会");
		send.findViewById(R.id.rightBtn).performClick();
		// With no class chosen, the send stops on a toast.
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.gradeClassSelect).performClick();
		pickInPopup("三年级(1)班");
		((EditText) send.findViewById(R.id.contentInput)).setText("");
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// idle gives any request that had been started time to reach the server before the count.
		// None must have.
		idle();
		assertEquals(0, region.requests("/message/sendClassNotice.htm").size());
	}

	@Test
	public void parentSeesTheChildsExamScores() throws Exception {
		// Scores are published on the server before sign-in, so the scores screen finds them on
		// its first load.
		region.messages().publishScores("ac924c27b7c37c29a159f8716c71d2bd", "exam01", "sub01,sub02");
		net.quatenex.szxy.android.activity.CheckExamActivity scores = openModule("lijiazhang", "Par#2024", ModuleType.SCORE_SEARCH,
				net.quatenex.szxy.android.activity.CheckExamActivity.class);
		String shown = texts(root(scores));
		assertTrue(shown, shown.contains("期中考试") && shown.contains("语文") && shown.contains("92") && shown.contains("数学"));
	}

	/** The server numbers its exams: each "more" asks for the exams after the last one shown. */
	@Test
	public void moreExamScoresLoadAfterExamsWithNumericIds() throws Exception {
		// A one-element array lets the lambda change the counter. Each call on either route
		// answers one exam numbered next[0], then raises it.
		final int[] next = { 1 };
		RegionServer.Endpoint exams = r -> {
			Map<String, Object> exam = new HashMap<String, Object>();
			exam.put("examId", next[0]);
			exam.put("examName", "考试" + next[0]++);
			exam.put("startTime", "2024-11-06");
			exam.put("objectList", new ArrayList<Object>());
			Map<String, Object> body = RegionServer.successBody("resultList", Arrays.asList(exam));
			// The success body gets an extra error field set to the string "0".
			body.put("error", "0");
			return RegionServer.Reply.json(body);
		};
		// Both routes share one endpoint, so the numbering runs on across them: the first load
		// gives exam 1 and the first more gives exam 2.
		region.route("/examScore/getParStuAllExamScore.htm", exams);
		region.route("/examScore/checkMore.htm", exams);
		net.quatenex.szxy.android.activity.CheckExamActivity scores = openModule("lijiazhang", "Par#2024", ModuleType.SCORE_SEARCH,
				net.quatenex.szxy.android.activity.CheckExamActivity.class);
		idle();
		scores.findViewById(R.id.btnRefresh).performClick();
		idle();
		scores.findViewById(R.id.btnRefresh).performClick();
		idle();
		// Traced: the first refresh asks after exam 1 and gets exam 2. The second refresh asks
		// after exam 2, so the second more request carries examId "2".
		List<Request> more = region.requests("/examScore/checkMore.htm");
		assertEquals(2, more.size());
		assertEquals("2", more.get(1).param("examId"));
	}

	@Test
	public void dailyPerformanceReachesTheChosenParents() throws Exception {
		SendDailyPerformanceActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.DAIRLY_PERFORMANCE, SendDailyPerformanceActivity.class);
		((EditText) send.findViewById(R.id.contentInput)).setText("今天李小明上课很专心");
		send.findViewById(R.id.rightBtn).performClick();
		// With no receiver chosen, the send stops on a toast and the server gets no request.
		assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
		assertEquals(0, region.requests("/message/sendDailyPerformance.htm").size());

		send.findViewById(R.id.receiverSelect).performClick();
		// The receiver button starts the picker for a result, and the picker is built from that
		// intent.
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		SelectReceiverActivity select = Robolectric.buildActivity(SelectReceiverActivity.class, pick).setup().get();
		idle();
		select.findViewById(R.id.selectAllCheckBox).performClick();
		select.findViewById(R.id.confirmBtn).performClick();
		// Select all and confirm set the picker's result. Robolectric does not deliver it between
		// screens built this way, so receiveResult hands its code and intent to the send screen.
		shadowOf(send).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		assertEquals("今天李小明上课很专心", sent.content);
		// The first receiver's id must belong to the seed parent's account.
		assertEquals(region.seed().accountByUserId(sent.receivers.get(0)).username, "lijiazhang");
	}

	@Test
	public void homeworkIsSentAndReadInItsDetailScreen() throws Exception {
		SendMultiHomeworkActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_HOMEWORK, SendMultiHomeworkActivity.class);
		sendHomework(send, "背诵古诗两首");
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		assertEquals(3, sent.type);

		// The detail screen is started directly, with the server's id for the sent homework in the
		// msg.id extra.
		Intent intent = new Intent(send, MultiHomeworkDetailActivity.class).putExtra("msg.id", sent.id);
		MultiHomeworkDetailActivity detail = Robolectric.buildActivity(MultiHomeworkDetailActivity.class, intent).setup().get();
		idle();
		assertEquals("背诵古诗两首", ((TextView) detail.findViewById(R.id.content)).getText().toString());
	}

	/** Where the clock is 12 hours ahead of UTC, homework sent 12 hours ago is "昨天" only when its local date is yesterday's. */
	@Test
	public void homeworkSendTimeIsYesterdayByTheLocalDate() throws Exception {
		TimeZone before = TimeZone.getDefault();
		// The default zone is JVM-wide, so the finally block restores the earlier one even when an
		// assertion fails.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
		try {
			SendMultiHomeworkActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_HOMEWORK, SendMultiHomeworkActivity.class);
			sendHomework(send, "背诵古诗两首");
			MessageEndpoints.Message sent = region.messages().sent().get(0);
			// The time is cut to the whole minute and moved 12 hours back. Sent at 10:37:25 local,
			// it becomes 22:37:00 the day before, so yesterday is true. Sent at 15:00, it becomes
			// 03:00 the same day, so yesterday is false.
			sent.time = sent.time / 60000 * 60000 - 12 * 60 * 60 * 1000L;
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			// Both dates are formatted in the GMT+12 default set above, so yesterday compares
			// local dates, not UTC ones.
			boolean yesterday = !day.format(new Date(sent.time)).equals(day.format(new Date()));

			Intent intent = new Intent(send, MultiHomeworkDetailActivity.class).putExtra("msg.id", sent.id);
			MultiHomeworkDetailActivity detail = Robolectric.buildActivity(MultiHomeworkDetailActivity.class, intent).setup().get();
			idle();
			String shown = ((TextView) detail.findViewById(R.id.t3)).getText().toString();
			// The label must contain 昨天 exactly when the dates differ. The shown text is the
			// failure message.
			assertEquals(shown, yesterday, shown.contains("昨天"));
		} finally {
			TimeZone.setDefault(before);
		}
	}

	/** Chooses the subject and the class, writes the text and sends: the screen says it was sent. */
	private void sendHomework(SendMultiHomeworkActivity send, String text) throws Exception {
		// Subject, then class, then text. The send must end on the success text, so a caller's
		// later read of sent() finds this homework.
		send.findViewById(R.id.subjectSelect).performClick();
		pickInPopup("语文");
		send.findViewById(R.id.classSelect).performClick();
		pickInPopup("三年级(1)班");
		((EditText) send.findViewById(R.id.contentInput)).setText(text);
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());
	}

	/** The seed teacher's home grid has no scores cell: the screen is started as the grid's listener starts it. */
	@Test
	public void examScoresAreSentToTheClass() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		// Built with no intent after sign-in, as the grid's listener would start it. idle lets it
		// load the teacher's exams.
		SendScoreActivity send = Robolectric.buildActivity(SendScoreActivity.class).setup().get();
		idle();
		send.findViewById(R.id.rightBtn).performClick();
		// With no exam chosen, the send stops on a toast.
		assertEquals("请选择考试名称", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.examNameSelect).performClick();
		pickInPopup("期中考试");
		send.findViewById(R.id.classSelect).performClick();
		pickInPopup("三年级(1)班");
		send.findViewById(R.id.subjectSelect).performClick();
		pickInPopup("语文");
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());
		assertEquals(1, region.requests("/message/sendScore.htm").size());
		// Subject ids go out each followed by a semicolon, so the one chosen subject gives
		// "sub01;".
		assertEquals("sub01;", region.messages().scoresSent().get(0).get("subjectIdsStr"));
	}

	/** Nothing in the program opens the Tibetan SMS screen (its starter belongs to the older home): started as it would be. */
	@Test
	public void tibetanSmsReachesTheChosenClassesParents() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		SendTibetanSmsActivity send = Robolectric.buildActivity(SendTibetanSmsActivity.class).setup().get();
		idle();
		send.findViewById(R.id.gradeClassSelect).performClick();
		// This screen picks classes in an alert dialog list, not a popup. Item 0 is checked, the
		// positive button confirms, and idling lets the name reach the input.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("三年级(1)班", ((TextView) send.findViewById(R.id.gradeClassInput)).getText().toString());
		((EditText) send.findViewById(R.id.contentInput)).setText("明天学校放假一天");
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		// This screen reports success with a toast, not with the text view the other send screens
		// use.
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		assertEquals("明天学校放假一天", sent.content);
		assertEquals("lijiazhang", region.seed().accountByUserId(sent.receivers.get(0)).username);
	}

	@Test
	public void homeworkWithAPhotoAndAVoiceClipIsReadInItsDetailScreen() throws Exception {
		// Robolectric is told external storage is mounted before the send screen is opened.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SendMultiHomeworkActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_HOMEWORK, SendMultiHomeworkActivity.class);
		GridView photos = (GridView) send.findViewById(R.id.albumDisplayView);
		// The first album cell's photo view opens a dialog, and its takePhotoBtn starts the camera
		// for a result.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.album_item_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhotoBtn).performClick();
		Intent camera = shadowOf(send).getNextStartedActivityForResult().intent;
		// No camera runs under Robolectric. The test writes a 640x480 JPEG at quality 90 to the
		// file the screen named in EXTRA_OUTPUT, then returns RESULT_OK with no data intent.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);

		send.findViewById(R.id.addVoiceLayout).performClick();
		View hold = ShadowDialog.getLatestDialog().findViewById(R.id.pressVoiceBtn);
		// Press and release reach the voice button as touch events. speak writes the clip while
		// the recorder is running between them.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		speak(3000);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// The 3000 ms clip shows as 3" on the send screen.
		assertEquals("3\"", ((TextView) send.findViewById(R.id.voiceTimeText)).getText().toString());
		send.findViewById(R.id.rightBtn).performClick();
		// A photo and a voice clip are not enough: without a subject, the send stops.
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

		sendHomework(send, "读课文并录音");
		assertEquals(1, region.requests("/message/sendMultiHomework.htm").size());
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		// sent.files is the failure message, so a wrong count shows the list the server holds.
		assertEquals(sent.files, 3, sent.files.split(",").length);

		Intent intent = new Intent(send, MultiHomeworkDetailActivity.class).putExtra("msg.id", sent.id);
		MultiHomeworkDetailActivity detail = Robolectric.buildActivity(MultiHomeworkDetailActivity.class, intent).setup().get();
		idle();
		assertEquals("读课文并录音", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		// The detail screen writes the length with two single quotes, 3'', unlike the send
		// screen's 3".
		assertEquals("3''", ((TextView) detail.findViewById(R.id.voiceTimeText)).getText().toString());
		detail.findViewById(R.id.msgPic).performClick();
		// Tapping the picture starts a viewer with image_urls. The first url must end in _big.jpg,
		// and its file name must be among the uploaded files.
		String[] urls = shadowOf(detail).getNextStartedActivity().getStringArrayExtra("image_urls");
		assertTrue(urls[0], urls[0].endsWith("_big.jpg") && sent.files.contains(urls[0].substring(urls[0].lastIndexOf('/') + 1)));
	}

	/**
	 * The microphone hears the teacher for the given time while the button is held: the recorder's file gets an
	 * AMR clip, which the media player knows to be that long.
	 */
	static void speak(int millis) throws Exception {
		// The MediaRecorder sits two fields deep: the latest dialog's recorder field holds an
		// object whose own recorder field is the recorder itself. Both are read by reflection.
		Object recorder = field(field(ShadowDialog.getLatestDialog(), "recorder"), "recorder");
		String path = shadowOf((MediaRecorder) recorder).getOutputPath();
		FileOutputStream clip = new FileOutputStream(path);
		// An AMR header, then 32 bytes per 20 ms: 3000 ms gives 32 * 3000 / 20 = 4800 bytes.
		clip.write("#!AMR\n".getBytes("ISO-8859-1"));
		clip.write(new byte[32 * millis / 20]);
		clip.close();
		// The media player shadow is told this file lasts millis, so a player opening the clip
		// reports that length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
		// Keeps the button held for just over a second of real time before the caller releases it.
		Thread.sleep(1100);
	}

	static Object field(Object owner, String name) throws Exception {
		// Only fields declared on the owner's own class are found, not inherited ones. Any other
		// name throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** A second teacher of the school, who teaches maths: zhaolaoshi / Tea#2024. */
	private Seed.Account colleague() {
		Gson gson = new Gson();
		// A Gson round trip copies the seed teacher's account, so the changes below touch only the
		// copy. They make it a different user with one subject and no charge class.
		Seed.Account zhao = gson.fromJson(gson.toJson(region.seed().accountsByLoginName("wanglaoshi").get(0)), Seed.Account.class);
		zhao.accountId = "5b1f0e8d2c7a4e91b3d6f0a2c4e6b8d1";
		zhao.userId = "usr1400003";
		zhao.username = "zhaolaoshi";
		zhao.phone = "13800000003";
		zhao.name = "赵敏";
		zhao.ownerId = "tea1400003";
		zhao.chargeClassId = "";
		zhao.subjectIds = Arrays.asList("sub02");
		// The test relies on the server listing this added account as a colleague and letting it
		// sign in.
		region.seed().accounts.add(zhao);
		return zhao;
	}

	/** The teacher writes from the colleague inbox (the hub's 同事留言 row), as the program offers it. */
	@Test
	public void colleagueMessageReachesTheColleaguesInbox() throws Exception {
		// The colleague is added before anyone signs in, so the picker later loads it.
		colleague();
		TeaSaidForTeacherActivity hub = openModule("wanglaoshi", "Tea#2024", ModuleType.TEACHER_SAID, TeaSaidForTeacherActivity.class);
		EtohMsgActivity inbox = open(hub, EtohMsgActivity.class, "同事留言");
		inbox.findViewById(R.id.btnEdit).performClick();
		Intent write = shadowOf(inbox).getNextStartedActivity();
		// The inbox's edit button must start the colleague write screen.
		assertEquals(SendColleagueMessageActivity.class.getName(), write.getComponent().getClassName());
		SendColleagueMessageActivity send = Robolectric.buildActivity(SendColleagueMessageActivity.class, write).setup().get();
		((EditText) send.findViewById(R.id.contentInput)).setText("周五下午教研活动改到三楼会议室");
		send.findViewById(R.id.rightBtn).performClick();
		// With no receiver chosen, the send stops on a toast.
		assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.receiverSelect).performClick();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		SelectColleagueActivity select = Robolectric.buildActivity(SelectColleagueActivity.class, pick).setup().get();
		idle();
		assertTrue(texts(root(select)), texts(root(select)).contains("赵敏"));
		select.findViewById(R.id.selectAllCheckBox).performClick();
		select.findViewById(R.id.confirmBtn).performClick();
		// As with the parent picker, the result is handed back by hand.
		shadowOf(send).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());

		// openModule drains the earlier intents and signs the colleague in on a new frame.
		hub = openModule("zhaolaoshi", "Tea#2024", ModuleType.TEACHER_SAID, TeaSaidForTeacherActivity.class);
		inbox = open(hub, EtohMsgActivity.class, "周五下午教研活动改到三楼会议室");
		assertTrue(texts(root(inbox)), texts(root(inbox)).contains("王芳") && texts(root(inbox)).contains("周五下午教研活动改到三楼会议室"));
	}

	/** Taps the inbox row that shows the words; gives the detail screen it opens (for a result). */
	static MsgDetailActivity read(EtohMsgActivity inbox, String words) throws Exception {
		// Inbox rows are clicked directly. The detail screen is started for a result and built
		// from that intent.
		ListView list = (ListView) inbox.findViewById(R.id.contentArea);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(words)) {
				row.performClick();
				Intent next = shadowOf(inbox).getNextStartedActivityForResult().intent;
				MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, next).setup().get();
				idle();
				return detail;
			}
		}
		throw new AssertionError("no row " + words + " in " + texts(list));
	}

	@Test
	public void teacherRepliesToAParentsMessage() throws Exception {
		MessageEndpoints.Message asked = region.messages().post("lijiazhang", 1, "孩子今天发烧请假一天");
		TeaSaidForTeacherActivity hub = openModule("wanglaoshi", "Tea#2024", ModuleType.TEACHER_SAID, TeaSaidForTeacherActivity.class);
		MsgDetailActivity detail = read(open(hub, EtohMsgActivity.class, "孩子今天发烧请假一天"), "孩子今天发烧请假一天");
		// Opening the detail must mark the message read by its first receiver on the server.
		assertTrue(asked.readBy(asked.receivers.get(0)));

		detail.findViewById(R.id.sendBtn).performClick();
		// An empty reply stops on a toast. After idling, the server still holds only the message
		// posted above.
		assertEquals("请先输入回复的内容", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(1, region.messages().sent().size());
		((EditText) detail.findViewById(R.id.replyEditText)).setText("收到，祝孩子早日康复");
		detail.findViewById(R.id.sendBtn).performClick();
		idle();
		assertEquals("回复成功", ((TextView) detail.findViewById(R.id.text)).getText().toString());

		// The parent signs in on a new frame and must see the reply in the inbox.
		TeaSaidForParentActivity parent = openModule("lijiazhang", "Par#2024", ModuleType.TEACHER_SAID, TeaSaidForParentActivity.class);
		assertTrue(texts(root(parent)), texts(root(parent)).contains("收到，祝孩子早日康复"));
	}

	@Test
	public void messageDeletedFromTheInboxIsGone() throws Exception {
		region.messages().post("lijiazhang", 1, "孩子今天发烧请假一天");
		TeaSaidForTeacherActivity hub = openModule("wanglaoshi", "Tea#2024", ModuleType.TEACHER_SAID, TeaSaidForTeacherActivity.class);
		EtohMsgActivity inbox = open(hub, EtohMsgActivity.class, "孩子今天发烧请假一天");
		MsgDetailActivity detail = read(inbox, "孩子今天发烧请假一天");
		// The delete button asks for confirmation. Confirming must finish the detail screen.
		detail.findViewById(R.id.rightBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(detail.isFinishing());
		// The inbox started the detail for a result, so the detail's result is handed back to it
		// by hand.
		shadowOf(inbox).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Polls up to 100 times 50 ms, about five seconds, until the removal request reaches the
		// server.
		for (int i = 0; i < 100 && region.requests("/android/removeMessages.htm").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertFalse(texts(root(inbox)), texts(root(inbox)).contains("孩子今天发烧请假一天"));

		// A new inbox built from the same intent loads from the server again, so the message must
		// be gone there too, not only from the first inbox's list.
		EtohMsgActivity again = Robolectric.buildActivity(EtohMsgActivity.class, inbox.getIntent()).setup().get();
		idle();
		assertFalse(texts(root(again)), texts(root(again)).contains("孩子今天发烧请假一天"));
	}
}
