/*
 * Shows an incoming-call style screen for a received voice message and plays that message back
 * through the earpiece. onCreate reads the "gallevio" and "from" extras. When "from" is true it
 * rings the default ringtone, animates four circles and posts a 10-second timeout that raises a
 * missed notification. Otherwise, or after Accept, it switches audio to in-call mode, downloads
 * the file through GallevioDownloadAsynctask callbacks if needed, plays it with MediaPlayer and
 * counts seconds on a worker thread. stopPlayer is the shared teardown that releases the player,
 * records the message as received and restores the saved audio settings, while proximity readings
 * block the in-call buttons.
 */
package com.galleVio;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.redcall.asynctask.gallevio.GallevioDownloadAsynctask;
import com.app.redcall.asynctask.gallevio.SendGallevioStatusAsynctask;
import com.app.redcall.asynctask.speaker.AddContactAsynctask;
import com.app.redcall.beans.GallevioBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.helper.StorageHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.app.redcall.utils.Converter;

import java.io.File;

/**
 * The activity is its own playback-completion listener, download callback, add-contact callback
 * and sensor listener, so the asynctasks, the player and the proximity sensor all report back into
 * this instance and its shared fields.
 */
public class ActivityIncoming extends BaseAuthClass implements MediaPlayer.OnCompletionListener, GallevioDownloadAsynctask.DownloadCallBack, AddContactAsynctask.AddContactCallBack, SensorEventListener {

	/**
	 * Acquired in onCreate and onResume, and released in onPause, stopPlayer and the reject
	 * handler.
	 */
	private PowerManager.WakeLock wakeLock;
	private ImageView ivSenderImage;
	private TextView tvName;

	/**
	 * The message being shown. Its file path, download status and message status are changed in
	 * place and written back through DatabaseHelper.
	 */
	private GallevioBean gallevio;
	/**
	 * True only during the ringing phase. onCreatePlayGallevio sets it to false, so after Accept
	 * every later lifecycle method and handler treats the screen as playback.
	 */
	private boolean isFromIncoming;
	private MediaPlayer player;
	private AudioManager audioManager;
	private LinearLayout downloadingLayout, btnSpeakerMode, btnUnfollow, btnLogs;
	/**
	 * A Handler built on the activity's thread, so the visibility changes run there even though
	 * the messages come from threadTimer. The counter steps 0 to 4: it reveals circle 4, 3, 2 and
	 * 1 one per message, then hides all four at 4 and wraps to 0. At 300 ms per message, one cycle
	 * takes 1.5 s.
	 */
	private final Handler animationCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isCalling) {
				if (animationCounter == 0) {
					ivCircle4.setVisibility(View.VISIBLE);
				} else if (animationCounter == 1) {
					ivCircle3.setVisibility(View.VISIBLE);
				} else if (animationCounter == 2) {
					ivCircle2.setVisibility(View.VISIBLE);
				} else if (animationCounter == 3) {
					ivCircle1.setVisibility(View.VISIBLE);
				} else if (animationCounter == 4) {
					ivCircle4.setVisibility(View.INVISIBLE);
					ivCircle3.setVisibility(View.INVISIBLE);
					ivCircle2.setVisibility(View.INVISIBLE);
					ivCircle1.setVisibility(View.INVISIBLE);
				}
				animationCounter = animationCounter + 1;
				if (animationCounter == 5) {
					animationCounter = 0;
				}
			}
		}
	};

	private TextView tvCalling, tvTimer;
	private ImageView ivCircle1, ivCircle2, ivCircle3, ivCircle4;
	private Thread threadTimer, threadTimerGallevio;
	private int animationCounter = 0;
	private Button btnAcceptCall, btnRejectCall, btnEndCall;
	private SensorManager mSensorManager;
	private Sensor mSensor;

	/**
	 * Read by the animation thread and by the 10-second timeout. Accept, reject, back and the
	 * timeout clear it.
	 */
	private boolean isCalling = true;
	/**
	 * Set only after playback has started. stopPlayer deletes the file and marks the message
	 * RECEIVED only when this is true, and the logs button clears it first.
	 */
	private boolean gallevioPlayed = false;

	private Ringtone ringtone;
	private boolean isSpeakerOn;
	/**
	 * volume, ringer and mode hold the audio settings saved in onCreatePlayGallevio so that
	 * stopPlayer can restore them. sec counts timer seconds, and pausedSec keeps that count across
	 * a pause.
	 */
	private int volume, ringer, mode, sec, min, pausedSec;
	private boolean isTimerRunning, isPaused;
	private UserBean sender;
	/**
	 * Playback position in milliseconds saved by onPause. It stays 0 unless the player was playing
	 * when the screen paused, and onResume resumes only when it is above 0.
	 */
	private int length = 0;
	/**
	 * Updated by onSensorChanged. While it is true, the speaker, unfollow, logs and end buttons
	 * ignore taps.
	 */
	private boolean isProximityNear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_gallevio);

		if (getIntent().getExtras() != null) {
			gallevio = (GallevioBean) getIntent().getSerializableExtra("gallevio");
			// "from" defaults to false, so an intent without it opens the screen straight into
			// playback.
			isFromIncoming = getIntent().getBooleanExtra("from", false);
		}
		final Window window = getWindow();
		// Lets the call screen show over the lock screen, turns the screen on and keeps it on while
		// the screen is open.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP wakes the device when the lock is acquired. ON_AFTER_RELEASE keeps
		// the screen lit for a moment after release.
		wakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "sleeplock");
		// onCreate and onResume both acquire it, and one release frees it
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();

		// Must run before either branch, because both use the views it looks up and the message
		// read above.
		initVariables();
		if (isFromIncoming) {
			onCreateReceiveCall();
		} else {
			onCreatePlayGallevio();
		}
	}

	private void initVariables() {
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		btnAcceptCall = (Button) findViewById(R.id.gallevioAcceptBtn);
		btnRejectCall = (Button) findViewById(R.id.gallevioRejectBtn);
		downloadingLayout = (LinearLayout) findViewById(R.id.incomingProgresslayout);
		ivSenderImage = (ImageView) findViewById(R.id.incomingUserImage);
		tvName = (TextView) findViewById(R.id.incomingCallingNameTv);
		tvCalling = (TextView) findViewById(R.id.incomingCallingTv);
		ivCircle1 = (ImageView) findViewById(R.id.incomingCircle1);
		ivCircle2 = (ImageView) findViewById(R.id.incomingCircle2);
		ivCircle3 = (ImageView) findViewById(R.id.incomingCircle3);
		ivCircle4 = (ImageView) findViewById(R.id.incomingCircle4);

		btnEndCall = (Button) findViewById(R.id.playRedcallsEndCallButton);
		btnSpeakerMode = (LinearLayout) findViewById(R.id.playGallevioSpeakerButton);
		btnUnfollow = (LinearLayout) findViewById(R.id.playGallevioUnFollowButton);
		btnLogs = (LinearLayout) findViewById(R.id.playGallevioLogsButton);

		tvTimer = (TextView) findViewById(R.id.playGallevioTime);
		((ImageView) findViewById(R.id.playGallevioModeIv)).setBackgroundResource(R.drawable.headset_icon);

		((TextView) findViewById(R.id.playGallevioModeTv)).setText(getString(R.string.HeadsetMode));

		btnSpeakerMode.setOnClickListener(onSpeakerModeClicked);

		btnLogs.setOnClickListener(onLogsClicked);

		btnUnfollow.setOnClickListener(onSenderUnfollowClick);

		btnEndCall.setOnClickListener(onEndClicked);
		// Requires the "gallevio" extra. gallevio is dereferenced here without a null check.
		sender = DatabaseHelper.getInstance(ActivityIncoming.this).getUser(gallevio.getSenderId(), gallevio.getMyUserId());
		// A null sender means the local database has no such user for this account. The unfollow
		// button is then labelled as already unfollowed and disabled. Status 2 is the value that
		// the unfollow click and OnAddContactSuccess check for.
		if (sender != null) {
			sender.setButtonStatus(2);
			btnUnfollow.setEnabled(true);
		} else {
			((TextView) findViewById(R.id.playGallevioUnfollowTv)).setText(getString(R.string.unfollowed));
			btnUnfollow.setEnabled(false);
		}

		GalleVioHelper.setTypeFace(ActivityIncoming.this, tvName, Typeface.BOLD);
		GalleVioHelper.setTypeFace(ActivityIncoming.this, tvTimer, -1);
		GalleVioHelper.setTypeFace(ActivityIncoming.this, btnEndCall, Typeface.BOLD);
		GalleVioHelper.setTypeFace(ActivityIncoming.this, (TextView) findViewById(R.id.playGallevioModeTv), -1);
		GalleVioHelper.setTypeFace(ActivityIncoming.this, (TextView) findViewById(R.id.playGallevioLogsTv), -1);
		GalleVioHelper.setTypeFace(ActivityIncoming.this, (TextView) findViewById(R.id.playGallevioUnfollowTv), -1);

		btnAcceptCall.setOnClickListener(onAcceptClicked);
		btnRejectCall.setOnClickListener(onRejectClicked);

		// While the message is still downloading, Accept stays disabled and the progress layout is
		// shown.
		if (gallevio.getDownloadedStatus() == RedcallConstants.DOWNLOAD_STATUS.DOWNLOADING) {
			btnAcceptCall.setEnabled(false);
			btnAcceptCall.setEnabled(false);
			downloadingLayout.setVisibility(View.VISIBLE);
		} else {
			btnAcceptCall.setEnabled(true);
			btnAcceptCall.setEnabled(true);
			downloadingLayout.setVisibility(View.GONE);
		}

		// The sender image is loaded only for a non-empty path. The full image address is also
		// stored as the view's tag.
		if (gallevio.getSendersImage() != null && gallevio.getSendersImage().length() > 0) {
			final ImageLoaderCircular imageLoader = new ImageLoaderCircular(ActivityIncoming.this, Converter.dpToPxConvert(ActivityIncoming.this, (int) getResources().getDimension(R.dimen.incomingScreenImage) / 2));
			imageLoader.DisplayCirculerImage("http://dev.voicecall.example" + gallevio.getSendersImage(), ivSenderImage, R.drawable.user_blank);
			ivSenderImage.setTag("http://dev.voicecall.example" + gallevio.getSendersImage());
		}
		if (gallevio.getSendersName() != null && gallevio.getSendersName().length() > 0) {
			tvName.setText(gallevio.getSendersName().trim());
			GalleVioHelper.setTypeFace(ActivityIncoming.this, tvName, Typeface.BOLD);
		}

		if (gallevio.getDownloadedStatus() == RedcallConstants.DOWNLOAD_STATUS.CANNOT_DOWNLOAD) {
			StorageHelper.noStorageDialog(ActivityIncoming.this);
		}

		// The circles start hidden, and animationCallback reveals them one by one.
		ivCircle4.setVisibility(View.INVISIBLE);
		ivCircle3.setVisibility(View.INVISIBLE);
		ivCircle2.setVisibility(View.INVISIBLE);
		ivCircle1.setVisibility(View.INVISIBLE);
		isCalling = true;
		GalleVioHelper.setTypeFace(ActivityIncoming.this, tvName, Typeface.BOLD);
		GalleVioHelper.setTypeFace(ActivityIncoming.this, tvCalling, -1);
	}

	private void startCallAnimaionTimer() {
		// creating Timer for animation on the incoming screen
		animationCounter = 0;
		// The thread only posts an empty message every 300 ms. All view changes happen in
		// animationCallback on the activity's thread.
		threadTimer = new Thread() {
			public void run() {
				if (isCalling) {
					// The loop ends once isCalling is cleared by accept, reject, back or timeout. No
					// further messages are posted after that.
					while (isCalling) {
						try {
							animationCallback.sendEmptyMessage(0);
							Thread.sleep(300);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		threadTimer.start();
	}

	@Override
	public void onBackPressed() {
		// In the ringing phase this stops the ringtone and ends the animation loop. Because
		// finish() follows, the pending timeout sees isFinishing() and posts no missed
		// notification. In playback, stopPlayer restores the audio settings.
		if (isFromIncoming) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
			isCalling = false;
		} else {
			stopPlayer();
		}
		finish();
	}

	private void startRingtoneTimer() {

		// The Runnable runs on the activity's thread 10000 ms after the ringing starts, unless the
		// screen has finished by then.
		new Handler().postDelayed(new Runnable() {
			// Using handler with postDelayed called runnable run method
			@Override
			public void run() {
				if (ActivityIncoming.this != null && (!isFinishing())) {
					// Accept stops the ringtone and clears isCalling, so an accepted call skips
					// this block. An unanswered call still has isCalling true.
					if (ringtone.isPlaying() || isCalling) {
						// if still ringtone playing or call not receive we will show missed gallevio notification.
						ringtone.stop();

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getApplicationContext().getResources().getString(R.string.missedGallevio)).setContentText(gallevio.getSendersName().trim() + " " + getString(R.string.has_sent_you_a_red_call));

						NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
						mBuilder.setAutoCancel(true);

						Intent notificationIntent = new Intent(getApplicationContext(), BaseTabActivity.class);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						// The "from" extra tells BaseTabActivity that it was opened from this
						// notification.
						notificationIntent.putExtra("from", true);
						// Request code 0 with FLAG_UPDATE_CURRENT means each missed notification
						// reuses and updates the same PendingIntent.
						PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						mBuilder.setContentIntent(contentIntent);
						// The notification id comes from GalleVioPreferences. Whether it differs
						// between calls decides whether notifications replace one another.
						mNotificationManager.notify(GalleVioPreferences.getGalleVioPrefInstance(getApplicationContext()).getNotificationId(), mBuilder.getNotification());

						// A timed-out call is counted as missed, just as a rejected one is, and
						// then the screen closes.
						updateMissedCount();
						isCalling = false;
						finish();
					}
				}
			}
		}, 10000);
	}

	/**
	 * Broadcasts one more missed call.
	 */
	private void updateMissedCount() {
		// A local broadcast reaches only receivers registered in this app's process for the
		// "missed" action.
		Intent intent = new Intent();
		intent.putExtra("count", 1);
		intent.setAction("missed");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The sensor listener is registered only while the screen is in the foreground, paired
		// with onResume.
		mSensorManager.unregisterListener(this);
		if (!isFromIncoming) {
			// isPaused stops uiCallback from counting seconds while the screen is hidden.
			isPaused = true;
			// Any exception from the player here is caught and logged, so onPause still reaches
			// the wake lock release.
			try {
				if (player.isPlaying()) {
					player.pause();
					// The position and the second count are saved together, so onResume restarts
					// both the audio and the timer from the same point.
					length = player.getCurrentPosition();
					pausedSec = sec;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GalleVioPreferences.getGalleVioPrefInstance(ActivityIncoming.this);
		// Pairs with the unregister call in onPause. Readings arrive in onSensorChanged.
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (!isFromIncoming) {
			isPaused = false;
			try {
				// length is above 0 only when playback was paused mid-stream. A screen paused
				// during download or before playing resumes nothing.
				if (length > 0) {
					player.seekTo(length);
					player.start();
					sec = pausedSec;
					pausedSec = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The lock is not reference counted, so acquiring again after onCreate's acquire still
		// needs only one release.
		wakeLock.acquire();

	}

	private void onCreateReceiveCall() {
		// Uses the user's default phone ringtone. The order is ring, then arm the 10-second
		// timeout, then start the animation.
		final Uri notification = RingtoneManager.getActualDefaultRingtoneUri(ActivityIncoming.this, RingtoneManager.TYPE_RINGTONE);
		ringtone = RingtoneManager.getRingtone(ActivityIncoming.this, notification);
		ringtone.play();
		startRingtoneTimer();
		startCallAnimaionTimer();

	}

	private void onCreatePlayGallevio() {
		// Hides the ringing controls and shows the playback controls and the timer, whether the
		// screen was opened directly or by Accept.
		tvCalling.setVisibility(View.INVISIBLE);
		ivCircle1.setVisibility(View.INVISIBLE);
		ivCircle2.setVisibility(View.INVISIBLE);
		ivCircle3.setVisibility(View.INVISIBLE);
		ivCircle4.setVisibility(View.INVISIBLE);
		btnAcceptCall.setVisibility(View.GONE);
		btnRejectCall.setVisibility(View.GONE);
		tvTimer.setVisibility(View.VISIBLE);

		((LinearLayout) findViewById(R.id.playRedcallsButtons)).setVisibility(View.VISIBLE);
		btnEndCall.setVisibility(View.VISIBLE);

		player = new MediaPlayer();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// in-call mode so playback goes to the earpiece
		mode = audioManager.getMode();
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		// Playback always starts with the speaker off, and the mode button offers speaker mode.
		isSpeakerOn = false;
		// The ring volume is saved before it is changed below, and stopPlayer restores it.
		volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

		if (isSpeakerOn) {
			audioManager.setSpeakerphoneOn(true);
			((TextView) findViewById(R.id.playGallevioModeTv)).setText(getString(R.string.HeadsetMode));
			((ImageView) findViewById(R.id.playGallevioModeIv)).setBackgroundResource(R.drawable.headset_icon);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		} else {
			audioManager.setSpeakerphoneOn(false);
			((TextView) findViewById(R.id.playGallevioModeTv)).setText(getString(R.string.speakerMode));
			((ImageView) findViewById(R.id.playGallevioModeIv)).setBackgroundResource(R.drawable.loudspeaker_icon);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}

		// Saved so that stopPlayer can restore the ringer mode when the device is not silent.
		ringer = audioManager.getRingerMode();

		// With no stored path, the file is downloaded if a connection exists. Without a
		// connection, an error is broadcast and the screen stays open with nothing playing.
		if (gallevio.getGallevioPathSdCard() == null || gallevio.getGallevioPathSdCard().length() == 0) {
			// File not downloaded already download the file and play.
			if (CheckConnection.isConnection(ActivityIncoming.this)) {
				downloadingLayout.setVisibility(View.VISIBLE);
				// The result arrives later in onDownloadSuccess or onDownloadFail.
				new GallevioDownloadAsynctask(ActivityIncoming.this).execute(gallevio);
			} else {
				showError(getString(R.string.internetIssue));
			}
		} else {
			// the path is known, but the file may no longer exist on the sdcard
			File file = new File(gallevio.getGallevioPathSdCard());
			if (file.exists()) {
				playGallevio();
			} else {
				if (CheckConnection.isConnection(ActivityIncoming.this)) {
					downloadingLayout.setVisibility(View.VISIBLE);
					new GallevioDownloadAsynctask(ActivityIncoming.this).execute(gallevio);
				} else {
					showError(getString(R.string.internetIssue));
				}
			}
		}

		// isFromIncoming is still true here when Accept calls this method, so the logs and end
		// buttons appear only after answering a ring. Direct playback hides them and the divider.
		if (isFromIncoming) {
			btnLogs.setVisibility(View.VISIBLE);
			btnEndCall.setVisibility(View.VISIBLE);

		} else {
			btnLogs.setVisibility(View.GONE);
			btnEndCall.setVisibility(View.GONE);
			btnUnfollow.setBackgroundResource(R.drawable.selector_two);
			findViewById(R.id.divider).setVisibility(View.GONE);

		}
		// Cleared here so that back, pause, resume and stopPlayer treat the rest of the session as
		// playback.
		isFromIncoming = false;

	}

	private void playGallevio() {
		try {
			// prepare() loads the file synchronously before start(). The timer starts only after
			// playback has begun.
			player.setDataSource(gallevio.getGallevioPathSdCard());
			player.prepare();
			player.setOnCompletionListener(this);
			player.start();
			isTimerRunning = true;
			startTimer();
			gallevioPlayed = true;
			// Status 0 reports that the message is playing.
			new SendGallevioStatusAsynctask(this).execute(gallevio, 0);// sends the playing status to the server
		} catch (final Exception e) {
			e.printStackTrace();
			Toast.makeText(ActivityIncoming.this, getString(R.string.playFailed), Toast.LENGTH_SHORT).show();
			// if gallevio cannot be played due to some reason file will be removed from sdcard if exist
			if (gallevio.getGallevioPathSdCard() != null && gallevio.getGallevioPathSdCard().length() > 0) {
				File file = new File(gallevio.getGallevioPathSdCard());
				file.delete();
			}
			// gallevio status update
			DatabaseHelper.getInstance(ActivityIncoming.this).updateGallevioStatus(gallevio);
			stopPlayer();
			finish();
		}

	}

	private void startTimer() {
		// Each playback restarts the count from 00:00. The worker thread posts one message per
		// second to uiCallback.
		sec = 0;
		min = 0;
		threadTimerGallevio = new Thread() {
			public void run() {
				if (isTimerRunning) {
					while (isTimerRunning) {
						try {
							uiCallback.sendEmptyMessage(0);
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		threadTimerGallevio.start();
	}

	private final Handler uiCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isTimerRunning) {
				// The value is shown before it is incremented, so the first tick reads 00:00.
				// While the screen is paused, sec does not change and the same value is shown
				// again.
				tvTimer.setText(new StringBuilder().append(pad(min)).append(":").append(pad(sec)));
				if (!isPaused) {
					sec++;
				}
				// After 00:30 is shown, sec becomes 31 and the timer stops. The worker loop then
				// exits and the display stays at 00:30.
				if (sec > 30) {
					isTimerRunning = false;
				}
			}
		}
	};

	@Override
	public void onCompletion(MediaPlayer player) {
		// When the message finishes playing, the screen closes through the same teardown as the
		// end button.
		stopPlayer();
		finish();
	}

	private void stopPlayer() {
		try {
			// The caller gets RESULT_OK only when the screen is in playback.
			if (!isFromIncoming) {
				setResult(Activity.RESULT_OK);
			}
			if (player != null) {
				// a player that never started (still downloading, or failed to prepare) is only reset
				if (player.isPlaying()) {
					player.stop();
				}
				// After release() the player cannot be used again, which is why every caller of
				// stopPlayer then finishes the activity.
				player.reset();
				player.release();
				isTimerRunning = false;
				// A message that was played is deleted from storage and marked RECEIVED in the
				// database.
				if (gallevioPlayed) {
					if (gallevio.getGallevioPathSdCard() != null && gallevio.getGallevioPathSdCard().length() > 0) {
						File file = new File(gallevio.getGallevioPathSdCard());
						file.delete();
					}

					gallevio.setGallevioStatus(RedcallConstants.GALLEVIO_STATUS.RECEIVED);
					DatabaseHelper.getInstance(ActivityIncoming.this).updateGallevioStatus(gallevio);
				}
			}
			// Restores the audio mode and ring volume saved in onCreatePlayGallevio. This assumes
			// that method ran, which holds for every caller because each one needs isFromIncoming
			// to be false.
			audioManager.setMode(mode);
			audioManager.setSpeakerphoneOn(false);
			audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
			// The saved ringer mode is put back only when the device is not currently silent.
			if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				audioManager.setRingerMode(ringer);
			}
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * this is used for showing time in 00:00 format...
	 */
	private String pad(int c) {
		// For example, 7 becomes "07" and 12 stays "12".
		return c < 10 ? "0" + c : "" + c;
	}

	private View.OnClickListener onAcceptClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// onCreatePlayGallevio runs while isFromIncoming is still true, which is what
				// shows the logs and end buttons. Clearing isCalling afterwards ends the animation
				// thread and makes the 10-second timeout skip its notification. Any exception is
				// shown as a toast.
				ringtone.stop();
				btnAcceptCall.setSelected(true);
				onCreatePlayGallevio();
				btnAcceptCall.setVisibility(View.GONE);
				btnRejectCall.setVisibility(View.GONE);
				tvCalling.setVisibility(View.INVISIBLE);
				ivCircle1.setVisibility(View.INVISIBLE);
				ivCircle2.setVisibility(View.INVISIBLE);
				ivCircle3.setVisibility(View.INVISIBLE);
				ivCircle4.setVisibility(View.INVISIBLE);
				isCalling = false;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ActivityIncoming.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private View.OnClickListener onRejectClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
			tvCalling.setVisibility(View.INVISIBLE);
			ivCircle1.setVisibility(View.INVISIBLE);
			ivCircle2.setVisibility(View.INVISIBLE);
			ivCircle3.setVisibility(View.INVISIBLE);
			ivCircle4.setVisibility(View.INVISIBLE);
			isCalling = false;
			// Rejecting counts as a missed call but posts no notification. finish() makes the
			// pending timeout skip its notification.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			updateMissedCount();
			finish();

		}
	};

	private View.OnClickListener onSpeakerModeClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored while the proximity sensor reports near. The label always names the
			// mode the next tap switches to.
			if (!isProximityNear) {
				if (isSpeakerOn) {
					isSpeakerOn = false;
					audioManager.setSpeakerphoneOn(false);
					// With the speaker off, the ring stream is set to the music stream's maximum.
					// Turning the speaker on restores the saved ring volume.
					audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
					((TextView) findViewById(R.id.playGallevioModeTv)).setText(getString(R.string.speakerMode));
					((ImageView) findViewById(R.id.playGallevioModeIv)).setBackgroundResource(R.drawable.loudspeaker_icon);
				} else {
					isSpeakerOn = true;
					audioManager.setSpeakerphoneOn(true);
					audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
					((TextView) findViewById(R.id.playGallevioModeTv)).setText(getString(R.string.HeadsetMode));
					((ImageView) findViewById(R.id.playGallevioModeIv)).setBackgroundResource(R.drawable.headset_icon);
				}
			}
		}
	};
	private View.OnClickListener onSenderUnfollowClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a sender found in the database whose isSpeaker() is true can be unfollowed.
			if (!isProximityNear && sender != null && sender.isSpeaker()) {

				if (CheckConnection.isConnection(ActivityIncoming.this)) {
					// The result comes back in OnAddContactSuccess or OnAddContactFail.
					if (sender.getButtonStatus() == 2) {
						new AddContactAsynctask(ActivityIncoming.this).execute(sender, "");
					}
				} else {
					showError(getString(R.string.internetIssue));
				}
			}

		}
	};
	private View.OnClickListener onLogsClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isProximityNear) {
				// Clearing gallevioPlayed makes stopPlayer keep the file and skip the RECEIVED
				// update. Status 1 is sent only when a connection exists, but the screen closes
				// either way.
				gallevioPlayed = false;
				if (CheckConnection.isConnection(ActivityIncoming.this)) {
					new SendGallevioStatusAsynctask(ActivityIncoming.this).execute(gallevio, 1);// played status with logs update.
				}
				stopPlayer();
				finish();
			}
		}
	};
	private View.OnClickListener onEndClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!isProximityNear) {
				stopPlayer();
				finish();
			}

		}
	};

	@Override
	public void onDownloadSuccess(String filePath) {
		// The isFinishing() check drops a download that finishes after the screen has closed.
		if (ActivityIncoming.this != null && (!isFinishing())) {
			downloadingLayout.setVisibility(View.GONE);
			// The path and DOWNLOADED status are stored on the message before playback, so that
			// playGallevio and stopPlayer can use the path.
			gallevio.setGallevioPathSdCard(filePath);
			gallevio.setDownloadedStatus(RedcallConstants.DOWNLOAD_STATUS.DOWNLOADED);
			playGallevio();
		}
	}

	@Override
	public void onDownloadFail(RedcallConstants.DOWNLOAD_STATUS downloadStaus) {
		if (ActivityIncoming.this != null && (!isFinishing())) {
			downloadingLayout.setVisibility(View.GONE);
			// we will pop up the message that gallevio cannot be downloaded please try again...
			if (downloadStaus == RedcallConstants.DOWNLOAD_STATUS.CANNOT_DOWNLOAD) {
				StorageHelper.noStorageDialog(ActivityIncoming.this);
			} else {
				Toast.makeText(ActivityIncoming.this, getString(R.string.downloadFailed), Toast.LENGTH_SHORT).show();
				stopPlayer();
				finish();
			}
		}
	}

	@Override
	public void OnAddContactSuccess(long senderUserId) {
		// The screen closes only if the sender still has status 2, the value set in initVariables.
		if (sender.getButtonStatus() == 2) {
			stopPlayer();
			finish();
		}
	}

	@Override
	public void OnAddContactFail(int errorCode, String errorMessage, long senderUserId) {
		// For code 400 the server's own message is shown. Codes 100 and 101 map to generic
		// messages, code 46 goes to the base class's authentication handling, and any other code
		// is ignored.
		if (errorCode == 400) {
			showError(errorMessage);
		} else if (errorCode == 100) {
			showError(getString(R.string.serverIssue));
		} else if (errorCode == 101) {
			showError(getString(R.string.appIssue));
		} else if (errorCode == 46) {
			super.authenticationFailed();
		}
	}

	private void showError(String message) {
		// The message is not shown here. It is sent as a local broadcast with action "push_handle"
		// to whichever receiver is registered for that action.
		Intent intent = new Intent();
		intent.putExtra("message", message);
		intent.setAction("push_handle");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The power key only silences a ringing ringtone, and it is always consumed here, so it
		// never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_POWER) {
			if (isFromIncoming) {
				if (ringtone.isPlaying()) {
					ringtone.stop();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading of exactly 0 counts as near, and any other value counts as far.
		if (event.values[0] == 0) {
			isProximityNear = true;
		} else {
			isProximityNear = false;
		}
	}

}
