/*
 * Stand-in for Google's push client (GCMRegistrar of com.google.android.gcm), which can't be had
 * here. Registration is answered at once: the device gets an id, kept in preferences, and the
 * app's GCMIntentService is handed the registration result as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stand-in runs on any device. */
	public static void checkDevice(Context context) {
	}

	/** The manifest is checked by the build. */
	public static void checkManifest(Context context) {
	}

	/** The id of the last registration, or "" before any. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	/** Registers the device for the senders; the id stays the same once given. */
	public static void register(Context context, String... senderIds) {
		String regId = getRegistrationId(context);
		if (regId.length() == 0) {
			regId = "APA91-" + UUID.randomUUID().toString().replace("-", "");
			setRegistrationId(context, regId);
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REGISTRATION_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
