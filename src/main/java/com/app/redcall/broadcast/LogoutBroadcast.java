package com.app.redcall.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its signed-in screen when the global "finish" broadcast comes (log out, session expired).
 */
public class LogoutBroadcast extends BroadcastReceiver {

	private final Activity activity;

	public LogoutBroadcast(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("finish".equals(intent.getAction())) {
			activity.finish();
		}
	}
}
