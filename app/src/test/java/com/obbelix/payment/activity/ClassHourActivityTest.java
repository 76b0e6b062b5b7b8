package com.obbelix.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obbelix.ObbelixTestCase;
import com.obbelix.common.config.UrlConfig;
import com.obbelix.sdk.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.obbelix.ObbelixServer;

@RunWith(RobolectricTestRunner.class)
public class ClassHourActivityTest extends ObbelixTestCase {

	/** The balance (opened as the search screen's menu opens it), then the purchase history by month. */
	@Test
	public void showsBalanceAndPurchaseHistory() throws Exception {
		com.obbelix.common.AppContextHolder.context = host.getApplicationContext();
		com.obbelix.common.AppContextHolder.setParams(ObbelixServer.SEED_UID, "", "");
		final ClassHourActivity hours = Robolectric.buildActivity(ClassHourActivity.class,
				new Intent(host, ClassHourActivity.class)).setup().get();
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(hours.getWindow().getDecorView()).contains("1分30秒");
			}
		}));

		hours.findViewById(R.id.skin_titlebar_menu).performClick();
		final PurchaseRecordActivity records = open(hours, PurchaseRecordActivity.class);
		assertTrue(idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return records.adapter.getGroupCount() > 0;
			}
		}));
		// this month the monthly package bought and refunded, last month the class hours
		assertEquals(3, records.records.size());
		assertEquals(2, records.adapter.getGroupCount());
		assertEquals(22, records.records.get(0).status);
	}

	/** The recharge agreement (no SDK screen links it; a host opens it by its manifest entry): title bar over the page. */
	@Test
	public void showsUserProtocol() {
		UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class,
				new Intent(host, UserProtocolActivity.class)).setup().get();
		assertTrue(texts(protocol.getWindow().getDecorView()).contains("用户协议"));
		assertEquals(UrlConfig.getWebBaseUrl() + "migu/recharge-agreement.html",
				shadowOf(protocol.webView).getLastLoadedUrl());
	}
}
