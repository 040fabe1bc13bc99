/*
 * Base screen that hides the window title and, while it is alive, listens on the local broadcast
 * manager for the "push_handle" action, showing the extra "message" as a short toast. The receiver
 * is registered in onCreate and unregistered in onDestroy, which also resets the registration
 * flag.
 */
package com.galleVio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

	private boolean isRegisterBroadcast = true;
	private PushHandle mPushHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs first because window features must be requested before any content is added to the
		// window.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mPushHandle = new PushHandle();
		if (isRegisterBroadcast) {
			LocalBroadcastManager.getInstance(getApplicationContext())
					.registerReceiver(mPushHandle,
							new IntentFilter("push_handle"));
			isRegisterBroadcast = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// When the pause comes from the screen turning off, the notification view is left as it
		// was.
		if(powerManager.isScreenOn())
			findViewById(R.id.notificationlayout).setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private class PushHandle extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("push_handle")) {
				// A broadcast without extras shows nothing.
				if (intent.getExtras() != null)
					Toast.makeText(context,
							intent.getExtras().getString("message"),
							Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(mPushHandle);
		isRegisterBroadcast = true;
		super.onDestroy();
	}
}
