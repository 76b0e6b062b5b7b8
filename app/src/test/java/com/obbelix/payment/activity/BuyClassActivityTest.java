/*
 * Runs the phone-bill purchase through BuyClassActivity, MiguMonthOrderActivity and
 * BuyClassPayResultActivity against the local SDK server. It first checks the two refusal paths:
 * no goods chosen, and a malformed phone number. After that, a valid phone gets a bind code from
 * the server. Submitting that code opens the result page, which shows the new balance and price,
 * and the server balance grows by the goods' seconds.
 */
package com.obbelix.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.obbelix.ObbelixTestCase;
import com.obbelix.common.views.CommHtmlView;
import com.obbelix.sdk.ObbelixManager;
import com.obbelix.sdk.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.obbelix.ObbelixServer;

@RunWith(RobolectricTestRunner.class)
public class BuyClassActivityTest extends ObbelixTestCase {

	/** Buy class hours by phone bill: choose goods, bind code, order; the result page shows order and balance. */
	@Test
	public void buysClassHoursByPhoneBill() throws Exception {
		ObbelixManager.startPay(host, ObbelixServer.SEED_UID, ObbelixServer.SEED_APP_ID, "", "");
		final BuyClassActivity buy = open(host, BuyClassActivity.class);
		// The pager's adapter is set only once the goods have loaded.
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewPager) buy.findViewById(R.id.viewpager)).getAdapter() != null;
			}
		}));

		// no goods chosen: the SDK's own message, nothing opened
		buy.findViewById(R.id.skin_buy_class_btn_self_pay).performClick();
		// A toast with no started activity shows the pay button needs a chosen item.
		assertNotNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(buy).getNextStartedActivity());

		// the goods page calls selectGoods through its script bridge
		ObbelixServer.Goods goods = server.goods("101");
		((CommHtmlView) buy.currentFragment.getView().findViewById(R.id.good_webview)).selectGoods(goods.no, goods.name,
				goods.price);
		// After selectGoods, the same button opens the order screen.
		buy.findViewById(R.id.skin_buy_class_btn_self_pay).performClick();
		final MiguMonthOrderActivity order = open(buy, MiguMonthOrderActivity.class);
		// The order screen shows the price chosen through selectGoods.
		assertEquals("19.90", ((android.widget.TextView) order.findViewById(R.id.skin_price)).getText().toString());

		// a wrong phone number: the server refuses the bind code, and the order is not sent
		ShadowToast.reset();
		((EditText) order.findViewById(R.id.skin_edt_phone)).setText("1380000");
		// The server rejects the seven-digit number, and its message arrives as a toast.
		order.sendCodeButton.performClick();
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		}));
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.skin_edt_verify_code)).setText("123456");
		// Submitting with the bad number fails locally: a resource error toast appears and no
		// order request reaches the server.
		order.submitButton.performClick();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_phone_error),
				ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("api/migu_order/add").isEmpty());

		final String phone = "13800000002";
		((EditText) order.findViewById(R.id.skin_edt_phone)).setText(phone);
		order.sendCodeButton.performClick();
		// The code request is asynchronous; the server records the code it sent so the test can
		// type it in.
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.codeSentTo(phone) != null;
			}
		}));
		((EditText) order.findViewById(R.id.skin_edt_verify_code)).setText(server.codeSentTo(phone));
		order.submitButton.performClick();
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(order).peekNextStartedActivity() != null;
			}
		}));
		// Opens the result screen only after submit queued it, so a refused order fails at the
		// wait above.
		final BuyClassPayResultActivity result = open(order, BuyClassPayResultActivity.class);
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				String shown = texts(result.getWindow().getDecorView());
				// The balance is shown as minutes and seconds, so 61分30秒 is 3690 s, next to the
				// price in yuan.
				return shown.contains("61分30秒") && shown.contains("19.90元");
			}
		}));
		assertTrue(texts(result.getWindow().getDecorView()).contains(goods.name));
		// The server-side balance rose by exactly the goods' seconds.
		assertEquals(ObbelixServer.SEED_BALANCE_SECONDS + goods.secNum, server.balance(ObbelixServer.SEED_UID));
	}
}
