package com.app.redcall.broadcast;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Tells whether the phone is on a call, so that an incoming gallevio does not interrupt it.
 */
public class CustomPhoneStateListener {

	private static CustomPhoneStateListener instance;
	private final TelephonyManager telephonyManager;

	private CustomPhoneStateListener(Context context) {
		telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static synchronized CustomPhoneStateListener getCustomPhoneStateListenerInstance(Context context) {
		if (instance == null) {
			instance = new CustomPhoneStateListener(context);
		}
		return instance;
	}

	/**
	 * True while a call is ringing or active.
	 */
	public boolean isPhoneOnCall() {
		return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}
}
