package com.zenlalio.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zenlalio.android.telephony.CPTelephonyManager;

import java.lang.reflect.Field;

import net.quatenex.szxy.android.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signal and call-state listening through the register, on a plain and on a dual-SIM (Coolpad) phone. */
@RunWith(RobolectricTestRunner.class)
public class CoolpadTelephonyRegisterTest extends AppTestCase {

	private int calls;

	private final CoolpadPhoneStateListener listener = new CoolpadPhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber, int phoneId) {
			calls++;
		}
	};

	/** Rings and hangs up; returns the number of call-state events the listener got. */
	private int ring() {
		calls = 0; // registering delivers the current state at once
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		return calls;
	}

	/** Stopping with a null listener on a plain phone: later calls reach nobody instead of crashing. */
	@Test
	public void aNullListenerStopsTheEvents() {
		CoolpadTelephonyRegister register = new CoolpadTelephonyRegister(RuntimeEnvironment.getApplication());
		register.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		assertEquals(2, ring());
		register.listen(null, PhoneStateListener.LISTEN_NONE);
		assertEquals(0, ring());
	}

	/** On a dual-SIM phone a second listen replaces the first registration, and LISTEN_NONE stops it. */
	@Test
	public void listeningAgainOnACoolpadPhoneReplacesTheRegistration() throws Exception {
		Field detected = CoolpadDevice.class.getDeclaredField("isDeviceDetected");
		Field coolpad = CoolpadDevice.class.getDeclaredField("isCPDevice");
		Field manager = CPTelephonyManager.class.getDeclaredField("instance");
		detected.setAccessible(true);
		coolpad.setAccessible(true);
		manager.setAccessible(true);
		manager.set(null, null); // the framework of this test's application
		detected.set(null, true);
		coolpad.set(null, true);
		try {
			CoolpadTelephonyRegister register = new CoolpadTelephonyRegister(RuntimeEnvironment.getApplication());
			register.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
			register.listen(listener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SERVICE_STATE);
			assertEquals(2, ring());
			register.listen(listener, PhoneStateListener.LISTEN_NONE);
			assertEquals(0, ring());
		} finally {
			detected.set(null, false);
			coolpad.set(null, true);
			manager.set(null, null);
		}
	}
}
