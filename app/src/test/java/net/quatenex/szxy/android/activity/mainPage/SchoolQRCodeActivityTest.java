/*
 * Checks the visitor module. After the seed parent signs in and taps its grid cell, the QR screen
 * must receive the school's picture url on the server. A long press, then the dialog's button,
 * makes the screen read the picture and open the page the code holds, checked against the url the
 * server builds. The class runs in Robolectric's native graphics mode, so bitmaps carry real
 * pixels for the code reader.
 */
package net.quatenex.szxy.android.activity.mainPage;

import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.main;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.open;
import static net.quatenex.szxy.android.activity.frame.etoh.MeScreens.tapModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.activity.frame.FrameActivity;
import net.quatenex.szxy.android.activity.webview.WebViewActivity;
import net.quatenex.szxy.android.enums.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home grid's 访客申请: the school's QR picture is downloaded, read, and its page opened. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SchoolQRCodeActivityTest extends RegionTestCase {
	@Test
	public void visitorQrOpensTheSchoolsSignInPage() throws Exception {
		signIn("lijiazhang", "Par#2024");
		FrameActivity frame = main();
		tapModule(frame, ModuleType.FANG_KE);
		SchoolQRCodeActivity qr = open(await(frame), SchoolQRCodeActivity.class);
		assertEquals(server.baseUrl() + "/schoolInfo/qrcode/d783c4d4a7b73ceadec159c2535ae9f2.png",
				qr.getIntent().getStringExtra("photoUrl"));

		// The long press opens a choice dialog, and its takePhotoBtn is the choice pressed here.
		qr.findViewById(R.id.qrcodeBgImg).performLongClick();
		Dialog choices = ShadowDialog.getLatestDialog();
		choices.findViewById(R.id.takePhotoBtn).performClick();
		// await gives the intent started once the code is read. If none was started, the latest
		// toast becomes the failure message.
		Intent page = await(qr);
		assertNotNull(ShadowToast.getTextOfLatestToast(), page);
		WebViewActivity web = open(page, WebViewActivity.class);
		// The web screen must get the visitor url the server builds for the school's id.
		assertEquals(server.me().visitorUrl("d783c4d4a7b73ceadec159c2535ae9f2"), web.getIntent().getStringExtra("webUrl"));
	}
}
