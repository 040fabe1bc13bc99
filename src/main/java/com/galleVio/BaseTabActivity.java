/*
 * Hosts contacts, recording and logs tabs in a FragmentTabHost that is switched by separate
 * buttons, and shows a badge with a count of missed log entries. currentTab records the visible
 * tab, so leaving the recording tab releases its recorder and entering the logs tab clears the
 * badge. The badge starts from GetMissedLogsCountAsynctask and grows through local "missed"
 * broadcasts while another tab is shown. Activity results are passed to the contacts or logs
 * fragment only when that tab is current. At start it also creates a folder on writable external
 * storage holding an empty .nomedia file.
 */
package com.galleVio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.app.redcall.asynctask.GetMissedLogsCountAsynctask;
import com.app.redcall.broadcast.LogoutBroadcast;
import com.app.redcall.fragments.ContactsFragment;
import com.app.redcall.fragments.LogsFragment;
import com.app.redcall.fragments.RecordingBaseFragment;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;

import java.io.File;
import java.io.IOException;

public class BaseTabActivity extends BaseAuthClass implements GetMissedLogsCountAsynctask.GetLogsCountListener {

	private FragmentTabHost mFragmentTabHost;
	private int missedCount;
	/**
	 * -1 means no tab chosen yet; setupTabs sets it to 0 or 2, and results 100 to 103 are still
	 * forwarded while it is -1.
	 */
	private int currentTab = -1;
	private Button btnContacts, btnLogs, btnRecording;
	private TextView tvLogs,tvMissedCount;
	private RelativeLayout overlay;
	/**
	 * Taken from the launching intent's boolean "from"; true opens the logs tab first and clears
	 * the badge.
	 */
	private boolean isFromNotification = false;
	private LogoutBroadcast broadcast;
	private MissedCountBroadcast missedBroadcast;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcast);
		LocalBroadcastManager.getInstance(getApplicationContext())
		.unregisterReceiver(missedBroadcast);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallevio_base);
		
		broadcast=new LogoutBroadcast(this);
		missedBroadcast = new MissedCountBroadcast();
		// The global "finish" receiver and the local "missed" receiver are both released in
		// onDestroy.
		registerReceiver(broadcast, new IntentFilter("finish"));
		LocalBroadcastManager.getInstance(getApplicationContext())
		.registerReceiver(missedBroadcast,
				new IntentFilter("missed"));
		
		mFragmentTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		if (getIntent().getExtras() != null)
			isFromNotification = getIntent().getExtras().getBoolean("from",false);
		// Must run before setupTabs, which selects the buttons and sets the badge through these
		// views.
		initVariables();
		setupTabs();
		btnContacts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(0);
				toggleOverlay(false);
				// Both overlays are hidden on any tab button click; the white call runs last, so
				// the overlay ends up GONE.
				toggleWhiteOverlay(false);
			}
		});
		btnRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(1);
				toggleOverlay(false);
				toggleWhiteOverlay(false);
			}
		});
		btnLogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(2);
				toggleOverlay(false);
				toggleWhiteOverlay(false);
			}
		});
		// Without a connection the count is not fetched and the badge stays as setupTabs left it.
		if(CheckConnection.isConnection(this))
			new GetMissedLogsCountAsynctask(this).execute();
		
		String state = Environment.getExternalStorageState();
		// Only writable external storage is used; a read-only mount is skipped.
		if (Environment.MEDIA_MOUNTED.equals(state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			File folder = new File(Environment.getExternalStorageDirectory().toString() +"/"+getString(R.string.folder_name)+ "/");
			// The result of mkdir is ignored, so a folder that already exists is fine; if the
			// folder cannot be made, createNewFile throws and the error is only printed.
			folder.mkdir();
			File nomedia = new File(folder, ".nomedia");
			try {
				// An existing .nomedia file is left alone because createNewFile then just returns
				// false.
				nomedia.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	private void initVariables() {
		overlay = (RelativeLayout) findViewById(R.id.contactsOverlay);
		btnContacts = (Button) findViewById(R.id.contactContactsBtn);
		btnRecording = (Button) findViewById(R.id.contactRecordingBtn);
		btnLogs = (Button) findViewById(R.id.contactLogsBtn);
		tvLogs = (TextView) findViewById(R.id.LogsTv);
		tvMissedCount = (TextView) findViewById(R.id.missedCountTv);
		GalleVioHelper.setTypeFace(this, btnContacts, Typeface.BOLD);
		GalleVioHelper.setTypeFace(this, btnLogs, Typeface.BOLD);
	}

	private void setupTabs() {
		mFragmentTabHost.setup(this, getSupportFragmentManager(),android.R.id.tabcontent);
		// These tags are the fragment tags later passed to findFragmentByTag, so the two must
		// match.
		mFragmentTabHost.addTab(newTab("contacts", R.id.tabFrame),ContactsFragment.class, null);
		mFragmentTabHost.addTab(newTab("recording", R.id.tabFrame),RecordingBaseFragment.class, null);
		mFragmentTabHost.addTab(newTab("logs", R.id.tabFrame),LogsFragment.class, null);
		// Starting from currentTab -1, setCurrentTab(2) or setCurrentTab(0) already does the
		// selection work, and the lines after it set the same state explicitly.
		if (isFromNotification) {
			mFragmentTabHost.setCurrentTab(2);
			setCurrentTab(2);
			currentTab = 2;
			btnContacts.setSelected(false);
			btnRecording.setSelected(false);
			btnLogs.setSelected(true);
			onLogsCountFetchSuccess(0);
			tvLogs.setSelected(true);
		} else {
			mFragmentTabHost.setCurrentTab(0);
			setCurrentTab(0);
			currentTab = 0;
			btnContacts.setSelected(true);
			btnRecording.setSelected(false);
			btnLogs.setSelected(false);
			tvLogs.setSelected(false);
		}
	}

	private TabHost.TabSpec newTab(String tag, int tabContentId) {
		TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(tag);
		// The indicator is only the tag text; the visible tab controls are the separate buttons.
		tabSpec.setIndicator(tag);
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	// Tabs: 0 = contacts, 1 = recording, 2 = logs
	private void setCurrentTab(int tabNo) {
		// Each case acts only when the tab really changes, so repeated clicks do nothing, and a
		// number outside 0 to 2 is ignored. Moving from tab 1 to tab 0 or 2 first releases the
		// recording fragment's recorder, and entering tab 2 also sets the badge to 0.
		switch (tabNo) {
		case 0:
			if (currentTab != 0) {
				if (currentTab == 1) {
					RecordingBaseFragment fragment = (RecordingBaseFragment) getSupportFragmentManager()
							.findFragmentByTag("recording");
					fragment.releaseAudioRecorder();
				}
				currentTab = 0;
				mFragmentTabHost.setCurrentTab(0);
				btnContacts.setSelected(true);
				btnRecording.setSelected(false);
				btnLogs.setSelected(false);
				tvLogs.setSelected(false);
			}
			break;
		case 1:
			if (currentTab != 1) {
				currentTab = 1;
				mFragmentTabHost.setCurrentTab(1);
				btnContacts.setSelected(false);
				btnRecording.setSelected(true);
				btnLogs.setSelected(false);
				tvLogs.setSelected(false);
			}
			break;
		case 2:
			if (currentTab != 2) {
				if (currentTab == 1) {
					RecordingBaseFragment fragment = (RecordingBaseFragment) getSupportFragmentManager()
							.findFragmentByTag("recording");
					fragment.releaseAudioRecorder();
				}
				currentTab = 2;
				mFragmentTabHost.setCurrentTab(2);
				btnContacts.setSelected(false);
				btnRecording.setSelected(false);
				btnLogs.setSelected(true);
				onLogsCountFetchSuccess(0);
				tvLogs.setSelected(true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 100 to 102 reach the contacts fragment with the extra argument 3, code 103 with
		// -1, and 104 reaches the logs fragment with its result code passed as -1. A result that
		// arrives while another tab is current is dropped.
		switch (requestCode) {
			
		case 100:
			if (resultCode == RESULT_OK)
				if (currentTab == 0|| currentTab == -1) {
					Fragment frag = getSupportFragmentManager().findFragmentByTag("contacts");
					if (frag instanceof ContactsFragment)
					((ContactsFragment) frag).onActivityResult(requestCode,resultCode, data, 3);
				}
			break;
			
		case 101:
			if (resultCode == RESULT_OK)
				if (currentTab == 0|| currentTab == -1) {
					Fragment frag = getSupportFragmentManager().findFragmentByTag("contacts");
					if (frag instanceof ContactsFragment)
					((ContactsFragment) frag).onActivityResult(requestCode,resultCode, data, 3);
				}
			break;

		case 102:
			if (resultCode == RESULT_OK)
				if (currentTab == 0|| currentTab == -1) {
					Fragment frag = getSupportFragmentManager().findFragmentByTag("contacts");
					if (frag instanceof ContactsFragment)
					((ContactsFragment) frag).onActivityResult(requestCode,resultCode, data, 3);
				}
			break;
		case 103:
			if (resultCode == RESULT_OK)
				if (currentTab == 0|| currentTab == -1) {
					Fragment frag = getSupportFragmentManager().findFragmentByTag("contacts");
					if (frag instanceof ContactsFragment)
					((ContactsFragment) frag).onActivityResult(requestCode,resultCode, data, -1);
				}
			break;
		case 104:
			if (resultCode == RESULT_OK)
				if (currentTab == 2) {
					Fragment frag = getSupportFragmentManager().findFragmentByTag("logs");
					if (frag instanceof LogsFragment)
					((LogsFragment) frag).onActivityResult(requestCode, -1,
							data);
				}
		default:
			break;
		}
	}

	/**
	 * Same local "push_handle" broadcast as the other screens use; it is public, so callers
	 * outside this class can report errors through it.
	 */
	public void showError(String message) {
		Intent i = new Intent();
		i.putExtra("message", message);
		i.setAction("push_handle");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	}

	/**
	 * Hiding uses INVISIBLE, so the overlay keeps its layout space, unlike toggleWhiteOverlay,
	 * which uses GONE.
	 */
	public void toggleOverlay(boolean show) {
		if (show) {
			overlay.setBackgroundResource(R.drawable.popoverlay);
			overlay.setVisibility(View.VISIBLE);
		} else
			overlay.setVisibility(View.INVISIBLE);
	}

	public void toggleWhiteOverlay(boolean show) {
		if (show) {
			// Replaces any popoverlay drawable set by toggleOverlay, and alpha 127 of 255 leaves
			// the white about half transparent.
			overlay.setBackgroundColor(getResources().getColor(R.color.white));
			overlay.getBackground().setAlpha(127);
			overlay.setVisibility(View.VISIBLE);
		} else
			overlay.setVisibility(View.GONE);
	}

	/**
	 * True only while the recording tab is current.
	 */
	public boolean isRecordingOnTop(){
		if(currentTab==1)
			return true;
		else 
			return false;
	}
	
	@Override
	public void onLogsCountFetchSuccess(int count) {
		missedCount=count;
		// Zero or negative counts hide the badge; a count of 5 shows the text "5".
		if(missedCount<=0)
			tvMissedCount.setVisibility(View.GONE);
		else{
			tvMissedCount.setVisibility(View.VISIBLE);
			tvMissedCount.setText(missedCount+"");
		}
	}
	

	private class MissedCountBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// On the logs tab any incoming count is discarded and the badge is set to 0; on other
			// tabs the extra "count" is added, so 2 missed plus a count of 3 shows 5. A broadcast
			// with no extras is ignored.
			if (intent.getAction().equals("missed")) {
				if (intent.getExtras() != null)
					if(currentTab==2)
						onLogsCountFetchSuccess(0);
					else
						onLogsCountFetchSuccess(missedCount+ intent.getExtras().getInt("count"));
			}
		}
	}
	
}
