/*
 * Checks that the class list opens a teacher's class QR code, that the code carries the sign-up
 * link, and that saving it writes to the gallery. The test signs in as the seeded teacher and
 * clicks the first class row. It builds ClazzQRCodeActivity from the started intent, then reads
 * the shown bitmap's pixels and decodes them with ZXing. Last, it presses the save button and the
 * dialog's choice.
 */
package net.quatenex.szxy.android.activity.clazz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A teacher's class QR code for parents to sign up, from the class list, saved to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ClazzQRCodeActivityTest extends RegionTestCase {
	@Test
	public void classQrCodeCarriesTheSignUpLinkAndIsSaved() throws Exception {
		LoginedUser teacher = signIn("wanglaoshi", "Tea#2024");
		TeaClazzListActivity classes = Robolectric.buildActivity(TeaClazzListActivity.class).setup().get();
		ListView list = (ListView) classes.findViewById(R.id.classList);
		// A null convert view builds row 0, and that row's click is expected to start the QR
		// screen.
		list.getAdapter().getView(0, null, list).performClick();
		Intent open = shadowOf(classes).getNextStartedActivity();
		assertEquals(ClazzQRCodeActivity.class.getName(), open.getComponent().getClassName());

		ClazzQRCodeActivity qr = Robolectric.buildActivity(ClazzQRCodeActivity.class, open).setup().get();
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeImgView)).getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, so the stride equals the width; a
		// 300 × 300 code needs 90,000 ints.
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// HybridBinarizer turns luminance into black and white for MultiFormatReader, which throws
		// when it finds no code, and that fails the test.
		String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		// The link is the website URL followed by the signed-in teacher's schoolId and then
		// classId.
		assertEquals(LoginUserStore.getWebsiteUrl() + "/openNewUserByQRCode.htm?schoolId=" + teacher.getSchoolId()
				+ "&classId=" + teacher.getClassId(), link);

		// The right button opens a dialog; its choose button does the save, which must produce the
		// toast and a MediaStore insert.
		qr.findViewById(R.id.rightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseBtn).performClick();
		assertEquals("二维码已保存至相册", ShadowToast.getTextOfLatestToast());
		// the gallery (MediaStore) got the picture
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(qr.getContentResolver()).getInsertStatements().get(0).getUri());
	}
}
