/*
 * Drives the profile screen reached from the Me tab's 个人信息 row through three flows: changing the
 * e-mail, taking and cropping a new avatar, and changing the parent's relation to the child. Each
 * test signs in and opens the screen with profile(). It then presses a row's button and acts in
 * the screen that opens. It checks what the test server recorded, and where a child screen returns
 * a result, it passes that result back so the list shows the new value. Rows are read by position:
 * 0 the avatar, 1 the account name, 2 the relation, 3 the e-mail.
 */
package net.quatenex.szxy.android.activity.profile;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.main;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.meRow;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.next;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.texts;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** 我 -> 个人信息: the profile from the region server, e-mail, avatar, relation to the child. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends RegionTestCase {
	/**
	 * Opens the screen from the main frame's Me row and polls until the list has an adapter,
	 * because the adapter is set only after the activity exists; reading rows before then would
	 * dereference a null adapter.
	 */
	private static ProfileActivity profile() throws Exception {
		final ProfileActivity profile = meRow(main(), "个人信息", ProfileActivity.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list(profile).getAdapter() != null;
			}
		});
		return profile;
	}

	private static ListView list(Activity profile) {
		return (ListView) profile.findViewById(R.id.profileListView);
	}

	/**
	 * Builds a fresh row view from the adapter with no view to recycle, so each call reflects the
	 * adapter's current data rather than a view on screen, and clicks on it run the listeners the
	 * adapter wires.
	 */
	private static View row(Activity profile, int position) {
		return list(profile).getAdapter().getView(position, null, list(profile));
	}

	@Test
	public void teacherChangesEmail() throws Exception {
		LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		ProfileActivity profile = profile();
		assertTrue(texts(row(profile, 1)).contains("wanglaoshi"));
		assertTrue(texts(row(profile, 3)).contains("未知"));

		row(profile, 3).findViewById(R.id.btn).performClick();
		// Peeking leaves the started intent queued so it can still be taken afterwards; the intent
		// is kept so the e-mail screen's result can be delivered against it later.
		IntentForResult started = shadowOf(profile).peekNextStartedActivityForResult();
		final EmailActivity email = next(profile, EmailActivity.class);
		((EditText) email.findViewById(R.id.acTextView)).setText("wang@");
		email.findViewById(R.id.rightBtn).performClick();
		// An address with nothing after the "@", such as "wang@", is rejected on the device with
		// this toast, and no modify request reaches the server.
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("/android/modifyProfileV3.htm").isEmpty());

		((EditText) email.findViewById(R.id.acTextView)).setText("wang@mail.edu");
		email.findViewById(R.id.rightBtn).performClick();
		// The prompt text becoming visible is the sign that the save round trip finished, so the
		// server check below can be made.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return email.findViewById(R.id.promptText).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("wang@mail.edu", server.me().email(user.getAccountId()));
		// The profile learns of the change only through its result callback; without this, row 3
		// would still show 未知.
		shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(email).getResultIntent());
		assertTrue(texts(row(profile, 3)).contains("wang@mail.edu"));
	}

	@Test
	public void avatarFromCameraIsCroppedAndUploaded() throws Exception {
		LoginedUser user = signIn("wanglaoshi", "Tea#2024");
		ProfileActivity profile = profile();
		// Row 0's button opens the photo panel (editPhotoBg) rather than starting another screen.
		row(profile, 0).findViewById(R.id.btn).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.editPhotoBg).getVisibility());
		profile.findViewById(R.id.takePicBtn).performClick();

		// Unlike peek, get removes the intent, so the next call returns the crop request started
		// after the camera result.
		IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// No camera runs here, so a JPEG is written to the output Uri the capture intent names,
		// where the screen expects the photo.
		photo((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Null result data: the photo is passed by the file at EXTRA_OUTPUT, not by the intent.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		photo((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Clears earlier toasts so the wait below matches only a toast raised after the crop
		// result.
		ShadowToast.reset();
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

		until(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into "null", which does not start with 头像,
				// so the loop keeps polling instead of throwing.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("头像");
			}
		});
		assertEquals("头像已上传", ShadowToast.getTextOfLatestToast());
		assertNotNull(server.me().headIcon(user.getAccountId()));
	}

	/**
	 * Writes a 64×64 ARGB bitmap as a JPEG at quality 90 to the Uri's path, creating its parent
	 * directories first so the stream can open.
	 */
	private static void photo(Uri uri) throws Exception {
		File file = new File(uri.getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void parentChangesRelation() throws Exception {
		signIn("lijiazhang", "Par#2024");
		ProfileActivity profile = profile();
		assertTrue(texts(row(profile, 2)).contains("父亲"));
		row(profile, 2).findViewById(R.id.btn).performClick();
		IntentForResult started = shadowOf(profile).peekNextStartedActivityForResult();
		RelationActivity relation = next(profile, RelationActivity.class);
		RadioGroup group = (RadioGroup) relation.findViewById(R.id.radioGroup);
		((RadioButton) group.getChildAt(1)).setChecked(true);
		relation.findViewById(R.id.rightBtn).performClick();

		await(relation);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved choice appears as relation code "52" on the account found by login name.
		assertEquals("52", server.seed().accountById(server.seed().accountsByLoginName("lijiazhang").get(0).accountId).relation);
		// Only this result delivery makes row 2 update on the profile screen.
		shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(relation).getResultIntent());
		assertTrue(texts(row(profile, 2)).contains("母亲"));
	}
}
