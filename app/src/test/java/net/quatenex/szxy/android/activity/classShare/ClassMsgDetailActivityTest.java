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
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** A post's detail, opened from the user's own posts by day: praising it over the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassMsgDetailActivityTest extends ChatTestCase {

	@Test
	public void praiseShowsThePraiserUnderThePost() throws Exception {
		LoginedUser me = mainScreen(chat, "wanglaoshi", "Tea#2024");
		final ClassCircleEditActivity edit = post("运动会", null);
		waitFor("the post", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(edit).peekNextStartedActivity() != null;
			}
		});

		// the circle header's photo opens the own posts by day
		final PersonalClassShareListActivity personal = Robolectric.buildActivity(PersonalClassShareListActivity.class).setup().get();
		final ListView days = (ListView) personal.findViewById(R.id.contentList);
		waitFor("the posts by day", new Callable<Boolean>() {
			public Boolean call() {
				return days.getAdapter().getCount() - days.getHeaderViewsCount() - days.getFooterViewsCount() == 2;
			}
		});
		View day = days.getAdapter().getView(days.getHeaderViewsCount() + 1, null, days);
		ListView posts = (ListView) day.findViewById(R.id.dayMsgList);
		posts.getAdapter().getView(0, null, posts).performClick();
		Intent open = shadowOf(personal).getNextStartedActivity();
		assertEquals(ClassMsgDetailActivity.class.getName(), open.getComponent().getClassName());

		ClassMsgDetailActivity detail = Robolectric.buildActivity(ClassMsgDetailActivity.class, open).setup().get();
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
}
