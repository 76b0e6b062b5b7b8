/*
 * Tests the quiz module for the seeded parent, starting from the quiz home's grid. account opens
 * MyAccountIndexActivity and waits until the shown points match. tap finds the grid cell tagged
 * with a ModuleType, clicks it and returns the screen that next builds from the started intent.
 * listed waits for a list's adapter and lays the list out tall, and confirm presses the latest
 * dialog's OK. The first test answers all questions, submits by SMS intent and hands the text to
 * the server, then reads points, answers and rankings; the second checks that a reused row carries
 * no answer over.
 */
package net.quatenex.szxy.android.activity.flowQuestion;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.next;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.texts;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.enums.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * 流量答题 (the module grid's knowledge quiz): a parent answers the day's questions by SMS, then sees the points, the
 * answered questions with their explanations, and the class and school rankings; an unfinished quiz is not sent.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends RegionTestCase {
	/**
	 * The seeded parent's phone, shown on the quiz home and used as the sender of the quiz text.
	 */
	private static final String PHONE = "13800000002";
	/** The quiz home as the module grid's 流量答题 cell opens it, once the points are shown. */
	private static MyAccountIndexActivity account(final String points) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyAccountIndexActivity.class);
		// Only a flag on the intent; the screen is built from the intent directly, not started
		// through the system.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		final MyAccountIndexActivity account = Robolectric.buildActivity(MyAccountIndexActivity.class, intent).setup()
				.get();
		// Points are compared as text, so the wait ends only on an exact match, such as "0" before
		// answering or "20" after.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return points.equals(((TextView) account.findViewById(R.id.pointNum)).getText().toString());
			}
		});
		return account;
	}

	private static <T extends Activity> T tap(Activity account, ModuleType type, Class<T> expected) {
		GridView grid = (GridView) account.findViewById(R.id.itemGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// Cells are matched by identity against the enum constant held as their tag; the first
			// match is clicked with its index as both position and id.
			if (cell.getTag() == type) {
				grid.performItemClick(cell, i, i);
				return next(account, expected);
			}
		}
		// Reached only when no cell carries the tag.
		throw new AssertionError("no cell " + type);
	}

	private static ListView listed(final Activity screen, final int id) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// a screen tall enough for every row
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
		// Measuring and laying out at 480 × 8000 lets the ListView create child views for all
		// rows, because getChildAt returns only rows that were laid out.
		list.layout(0, 0, 480, 8000);
		return list;
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnOK).performClick();
		// Runs what the OK click posted before the caller reads toasts or started intents.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void parentAnswersByTextMessageAndSeesPointsAnswersAndRankings() throws Exception {
		signIn("lijiazhang", "Par#2024");
		MyAccountIndexActivity account = account("0");
		assertEquals(PHONE, ((TextView) account.findViewById(R.id.phoneNum)).getText().toString());

		NowQuestionActivity now = tap(account, ModuleType.NOW_QUESTION, NowQuestionActivity.class);
		ListView questions = listed(now, R.id.questionList);
		// All three questions are children here because of the tall layout.
		assertEquals(3, questions.getChildCount());
		assertTrue(texts(questions.getChildAt(1)).startsWith("2、7 × 8 = ？|54|56|58|64|"));
		// Question 1 gets A and question 2 gets B; question 3 stays open for now.
		questions.getChildAt(0).findViewById(R.id.aBtn).performClick();
		questions.getChildAt(1).findViewById(R.id.bBtn).performClick();

		// two of three answered: the fee notice is confirmed, the app asks to finish, no text message is sent
		questions.getChildAt(2).findViewById(R.id.toAnswerBtn).performClick();
		// This dialog is the fee notice; with one question still open, the app answers with a
		// toast and starts no activity.
		confirm();
		assertEquals("请确认完成全部题目后再提交，谢谢", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(now).getNextStartedActivity());

		questions.getChildAt(2).findViewById(R.id.dBtn).performClick();
		questions.getChildAt(2).findViewById(R.id.toAnswerBtn).performClick();
		confirm();
		// With all three answered, confirming starts an ACTION_SENDTO intent to the quiz number
		// and closes the quiz screen.
		Intent sms = shadowOf(now).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:1065000000", sms.getDataString());
		assertTrue(now.isFinishing());
		// the operator's gateway hands the text message to the server
		assertTrue(server.me().quizSms(PHONE, sms.getStringExtra("sms_body")));

		// A fresh quiz home; once the server has taken the text, the points read 20.
		account = account("20");
		AnswerQuestionActivity answered = tap(account, ModuleType.ANSWER_QUESTION, AnswerQuestionActivity.class);
		ListView days = listed(answered, R.id.questionList);
		View today = days.getAdapter().getView(0, null, days);
		// The first day's row starts with today's date as yyyy-MM-dd from the test machine's
		// clock, followed by the first question.
		assertTrue(texts(today).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "|1、"));
		ViewGroup area = (ViewGroup) today.findViewById(R.id.questionArea);
		// Question 3's D button in today's row must be enabled.
		assertTrue(area.getChildAt(2).findViewById(R.id.dBtn).isEnabled());
		area.getChildAt(2).findViewById(R.id.watchRightTextView).performClick();
		AnswerActivity answers = next(answered, AnswerActivity.class);
		// The answer text has a space before each letter.
		assertEquals(" A B C", ((TextView) answers.findViewById(R.id.answerText)).getText().toString());
		assertEquals("（3）一年分春、夏、秋、冬四个季节。",
				((TextView) answers.findViewById(R.id.thirdQuestionLookText)).getText().toString());

		ClassRankActivity classRank = tap(account, ModuleType.CLASS_RANK, ClassRankActivity.class);
		ListView rows = listed(classRank, R.id.listView);
		// The first class-rank row has rank 1 with 20 points, the second has rank 2 with 0, and
		// the parent's own rank is 1.
		assertEquals("1|李小明|20|", texts(rows.getChildAt(0)));
		assertEquals("2|王芳|0|", texts(rows.getChildAt(1)));
		assertEquals("我的排名：第1名", ((TextView) classRank.findViewById(R.id.rankNum)).getText().toString());

		SchoolRankActivity schoolRank = tap(account, ModuleType.SCHOOL_RANK, SchoolRankActivity.class);
		rows = listed(schoolRank, R.id.listView);
		// The school ranking puts the class name between the name and the points.
		assertEquals("1|李小明|三年级(1)班|20|", texts(rows.getChildAt(0)));
	}

	/** A row scrolled away and reused for a later question starts blank, and each answer is sent with its own question. */
	@Test
	public void reusedRowKeepsEachAnswerWithItsQuestion() throws Exception {
		signIn("lijiazhang", "Par#2024");
		NowQuestionActivity now = tap(account("0"), ModuleType.NOW_QUESTION, NowQuestionActivity.class);
		ListView list = listed(now, R.id.questionList);
		// A fresh row bound to question 1, where A is picked.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.aBtn).performClick();
		// the list hands the first question's row to the third one
		row = list.getAdapter().getView(2, row, list);
		// The row passed back as the convert view for question 3 must come out unchecked, so
		// question 1's A does not show against question 3.
		assertFalse(((RadioButton) row.findViewById(R.id.aBtn)).isChecked());
		// D goes to question 3 on the reused view, and B goes to question 2 on a fresh one.
		row.findViewById(R.id.dBtn).performClick();
		list.getAdapter().getView(1, null, list).findViewById(R.id.bBtn).performClick();

		// Submits from the reused row. The body must end with ABD (A for question 1, B for
		// question 2, D for question 3), and the server must accept it.
		row.findViewById(R.id.toAnswerBtn).performClick();
		confirm();
		String body = shadowOf(now).getNextStartedActivity().getStringExtra("sms_body");
		// Passing body as the message prints the text when the check fails.
		assertTrue(body, body.endsWith("ABD") && server.me().quizSms(PHONE, body));
	}
}
