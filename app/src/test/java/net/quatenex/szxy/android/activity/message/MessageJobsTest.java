package net.quatenex.szxy.android.activity.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;

import net.quatenex.szxy.android.AppTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.frame.etoh.EtohHomeFragment;
import net.quatenex.szxy.android.enums.ModuleType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.region.MessageEndpoints;
import standin.region.RegionServer;

/** Message jobs from the home module grid and the teacher / parent hubs, against the region stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends AppTestCase {

	private RegionServer region;

	@Before
	public void startStandIn() {
		region = RegionServer.start(RegionServer.DEFAULT_PORT);
	}

	@After
	public void stopStandIn() {
		region.stop();
	}

	/** Signs in, opens the main screen and taps the module cell on the home grid; gives the started screen. */
	static <T extends Activity> T openModule(String user, String pwd, ModuleType type, Class<T> expected) throws Exception {
		signIn(user, pwd);
		frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return tap(type, expected);
	}

	static FrameActivity frame;

	/** Taps another module cell on the same main screen. */
	static <T extends Activity> T tap(ModuleType type, Class<T> expected) throws Exception {
		EtohHomeFragment home = (EtohHomeFragment) frame.getSupportFragmentManager().findFragmentByTag("0");
		Field f = EtohHomeFragment.class.getDeclaredField("gridViews");
		f.setAccessible(true);
		for (GridView grid : (List<GridView>) f.get(home)) {
			Adapter adapter = grid.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				View cell = adapter.getView(i, null, grid);
				if (cell.getTag() == type) {
					grid.performItemClick(cell, i, i);
					Intent next = shadowOf(frame).getNextStartedActivity();
					assertEquals(expected.getName(), next.getComponent().getClassName());
					T screen = Robolectric.buildActivity(expected, next).setup().get();
					idle();
					return screen;
				}
			}
		}
		throw new AssertionError("no module " + type + " on the home grid");
	}

	/** Lets the screen's tasks finish. */
	static void idle() throws InterruptedException {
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
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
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
		return a.getWindow().getDecorView();
	}

	/** Picks the list row whose text holds the words, in the popup the screen shows last. */
	static void pickInPopup(String words) {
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
		SendClassNoticeActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_NOTICE, SendClassNoticeActivity.class);
		send.findViewById(R.id.gradeClassSelect).performClick();
		pickInPopup("三年级(1)班");
		((EditText) send.findViewById(R.id.contentInput)).setText("明天上午八点开家长会");
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		assertEquals(1, sent.receivers.size());

		TeaSaidForTeacherActivity hub = tap(ModuleType.TEACHER_SAID, TeaSaidForTeacherActivity.class);
		assertTrue(texts(root(hub)), texts(root(hub)).contains("明天上午八点开家长会"));

		EtohSentMsgActivity outbox = open(hub, EtohSentMsgActivity.class, "明天上午八点开家长会");
		assertTrue(texts(root(outbox)), texts(root(outbox)).contains("明天上午八点开家长会"));
		assertTrue(texts(root(outbox)), texts(root(outbox)).contains("0/1"));
	}

	/** Taps the hub row that shows the words; gives the screen it opens. */
	static <T extends Activity> T open(Activity hub, Class<T> expected, String words) throws Exception {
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
		throw new AssertionError("no row " + words + " in " + texts(list));
	}

	@Test
	public void parentReadsTheTeachersNoticeByPage() throws Exception {
		region.messages().post("wanglaoshi", 2, "明天上午八点开家长会");
		TeaSaidForParentActivity inbox = openModule("lijiazhang", "Par#2024", ModuleType.TEACHER_SAID, TeaSaidForParentActivity.class);
		assertTrue(texts(root(inbox)), texts(root(inbox)).contains("明天上午八点开家长会"));
	}

	@Test
	public void classNoticeWithoutClassOrTextSendsNothing() throws Exception {
		SendClassNoticeActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_NOTICE, SendClassNoticeActivity.class);
		((EditText) send.findViewById(R.id.contentInput)).setText("明天上午八点开家长会");
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.gradeClassSelect).performClick();
		pickInPopup("三年级(1)班");
		((EditText) send.findViewById(R.id.contentInput)).setText("");
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		idle();
		assertEquals(0, region.requests("/message/sendClassNotice.htm").size());
	}

	@Test
	public void parentSeesTheChildsExamScores() throws Exception {
		region.messages().publishScores("ac924c27b7c37c29a159f8716c71d2bd", "exam01", "sub01,sub02");
		net.quatenex.szxy.android.activity.CheckExamActivity scores = openModule("lijiazhang", "Par#2024", ModuleType.SCORE_SEARCH,
				net.quatenex.szxy.android.activity.CheckExamActivity.class);
		String shown = texts(root(scores));
		assertTrue(shown, shown.contains("期中考试") && shown.contains("语文") && shown.contains("92") && shown.contains("数学"));
	}

	@Test
	public void dailyPerformanceReachesTheChosenParents() throws Exception {
		SendDailyPerformanceActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.DAIRLY_PERFORMANCE, SendDailyPerformanceActivity.class);
		((EditText) send.findViewById(R.id.contentInput)).setText("今天李小明上课很专心");
		send.findViewById(R.id.rightBtn).performClick();
		assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());
		assertEquals(0, region.requests("/message/sendDailyPerformance.htm").size());

		send.findViewById(R.id.receiverSelect).performClick();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		SelectReceiverActivity select = Robolectric.buildActivity(SelectReceiverActivity.class, pick).setup().get();
		idle();
		select.findViewById(R.id.selectAllCheckBox).performClick();
		select.findViewById(R.id.confirmBtn).performClick();
		shadowOf(send).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		assertEquals("今天李小明上课很专心", sent.content);
		assertEquals(region.seed().accountByUserId(sent.receivers.get(0)).username, "lijiazhang");
	}

	@Test
	public void homeworkIsSentAndReadInItsDetailScreen() throws Exception {
		SendMultiHomeworkActivity send = openModule("wanglaoshi", "Tea#2024", ModuleType.SEND_HOMEWORK, SendMultiHomeworkActivity.class);
		send.findViewById(R.id.subjectSelect).performClick();
		pickInPopup("语文");
		send.findViewById(R.id.classSelect).performClick();
		pickInPopup("三年级(1)班");
		((EditText) send.findViewById(R.id.contentInput)).setText("背诵古诗两首");
		send.findViewById(R.id.rightBtn).performClick();
		idle();
		assertEquals("发送成功", ((TextView) send.findViewById(R.id.text)).getText().toString());
		MessageEndpoints.Message sent = region.messages().sent().get(0);
		assertEquals(3, sent.type);

		Intent intent = new Intent(send, MultiHomeworkDetailActivity.class).putExtra("msg.id", sent.id);
		MultiHomeworkDetailActivity detail = Robolectric.buildActivity(MultiHomeworkDetailActivity.class, intent).setup().get();
		idle();
		assertEquals("背诵古诗两首", ((TextView) detail.findViewById(R.id.content)).getText().toString());
	}

	/** The seed teacher's home grid has no scores cell: the screen is started as the grid's listener starts it. */
	@Test
	public void examScoresAreSentToTheClass() throws Exception {
		signIn("wanglaoshi", "Tea#2024");
		SendScoreActivity send = Robolectric.buildActivity(SendScoreActivity.class).setup().get();
		idle();
		send.findViewById(R.id.rightBtn).performClick();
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
		assertEquals("sub01;", region.messages().scoresSent().get(0).get("subjectIdsStr"));
	}
}
