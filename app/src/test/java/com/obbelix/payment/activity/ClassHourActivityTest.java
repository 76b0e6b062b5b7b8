package com.obbelix.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obbelix.ObbelixTestCase;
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
}
