/*
 * Tests that the class teacher can approve an order a parent activated into the class.
 * parentActivatesOrder posts the activation form straight to the region server over HTTP. The test
 * then pauses and resumes AddressBookActivity so its audit button shows, and opens VerifyActivity
 * from that button's intent. It agrees to the one pending row through a confirmation dialog, then
 * checks the row's state and the server's audit record.
 */
package net.quatenex.szxy.android.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.RegionTestCase;
import net.quatenex.szxy.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.region.RegionServer;

/** The class teacher, an auditor, audits an order a parent activated into the class at a shop, from the address book. */
@RunWith(RobolectricTestRunner.class)
public class VerifyActivityTest extends RegionTestCase {
	/**
	 * The class the activation is posted into.
	 */
	private static final String CLASS_ID = "ac924c27b7c37c29a159f8716c71d2bd";
	/** What the parent's phone posts when it activates its shop order for the class (ActivateUserThirdActivity). */
	private void parentActivatesOrder(String phone, String studentName) throws Exception {
		// A TreeMap keeps the keys sorted, so the body goes out in the order classId, phone,
		// securyKey, serviceId, studentName.
		Map<String, String> params = new TreeMap<String, String>();
		// The phone is sent as Base64 of its UTF-8 bytes: 11 digits make 16 characters ending in
		// one '=' pad.
		String posted = java.util.Base64.getEncoder().encodeToString(phone.getBytes("UTF-8"));
		params.put("phone", posted);
		params.put("serviceId", "101");
		params.put("classId", CLASS_ID);
		params.put("studentName", studentName);
		// The signature is computed over a copy holding only the four other fields, plus the
		// encoded phone, before securyKey joins the map.
		params.put("securyKey", RegionServer.signParams(new TreeMap<String, String>(params), posted));
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Every value is URL encoded, so the Base64 pad becomes %3D and the student's name
			// becomes percent-escaped UTF-8 bytes; the '&' is skipped only before the first pair.
			body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/sx/addHallsOrder.htm").openConnection();
		// setDoOutput makes HttpURLConnection send the body as a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Reading the response code completes the exchange; the server must answer 200 and then
		// hold exactly one activation.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
		assertEquals(1, server.orders().activations().size());
	}

	@Test
	public void agreeingToAnActivatedOrder() throws Exception {
		signIn("wanglaoshi", "Tea#2024"); // the seed's auditor
		ActivityController<AddressBookActivity> book = Robolectric.buildActivity(AddressBookActivity.class).setup();
		View audit = book.get().findViewById(R.id.oneBtn);
		// Checked right after setup, before the activation exists.
		assertEquals(View.GONE, audit.getVisibility()); // nothing waits (and the count's answer is not yet read)
		parentActivatesOrder("13800000003", "赵小雨");
		// The test relies on this pause and resume to make the screen ask again for the waiting
		// count.
		book.pause().resume();
		// Idles until the audit button becomes visible, for up to 200 rounds.
		for (int i = 0; i < 200 && audit.getVisibility() != View.VISIBLE; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(View.VISIBLE, audit.getVisibility());
		assertEquals("激活审核", ((TextView) audit).getText().toString());
		audit.performClick();
		Intent next = shadowOf(book.get()).getNextStartedActivity();
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
		ListView list = (ListView) verify.findViewById(R.id.verifyListView);
		for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("赵小雨", ((TextView) row.findViewById(R.id.nameText)).getText().toString());
		assertEquals("同意", ((TextView) row.findViewById(R.id.agreeBtn)).getText().toString());

		row.findViewById(R.id.agreeBtn).performClick();
		// The dialog's OK sends the agreement; the loop below waits for the 已同意 toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick(); // 您确认同意该学生加入本班级吗？
		for (int i = 0; i < 200 && !"已同意".equals(ShadowToast.getTextOfLatestToast()); i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals("已同意", ShadowToast.getTextOfLatestToast());
		// After agreeing, the row shows its state text in place of the agree button, and the
		// server marks the first activation's order id as audited.
		assertEquals(View.VISIBLE, row.findViewById(R.id.stateText).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.agreeBtn).getVisibility());
		assertTrue(server.album().audited(server.orders().activations().get(0).get("orderId")));
	}
}
