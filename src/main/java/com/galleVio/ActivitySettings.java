package com.galleVio;

import android.content.IntentFilter;
import android.os.Bundle;

import com.app.redcall.broadcast.LogoutBroadcast;

/**
 * The account screen, opened from the logs tab.
 */
public class ActivitySettings extends BaseAuthClass {

	private LogoutBroadcast broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		broadcast = new LogoutBroadcast(this);
		registerReceiver(broadcast, new IntentFilter("finish"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcast);
		super.onDestroy();
	}
}
