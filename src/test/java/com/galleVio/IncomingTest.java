/*
 * Drives the receive path against the stub server: a message is created on the server, its push
 * payload is fed to GCMIntentService, and the tests check the download, the stored row, and either
 * the ActivityIncoming screen it opens or the notification posted instead. push() builds every
 * shared fixture, including a playable default ringtone and a receiver that sums "missed"
 * broadcasts, so it runs before nextScreen(), incoming() or stored(). incoming() must run before
 * ActivityIncoming starts, because it registers the downloaded file with the media shadow. player
 * holds whichever MediaPlayer was created last, so assertions read the screen's most recent
 * player.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.JsonParser;
import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Receiving a message by push and playing it. */
public class IncomingTest extends AppTest {

	/**
	 * Server id of the pushed message, compared with the stored row and used for the
	 * delivery-status lookup.
	 */
	private long message;
	/**
	 * Sum of the "count" extras of the "missed" local broadcasts received since push() registered
	 * the receiver.
	 */
	private int missedBroadcast;
	/**
	 * Set by the create listener in push() to each newly created player.
	 */
	private MediaPlayer player;

	/** Bob sends Alice a message; the push service hands its payload to the app. */
	private void push() throws Exception {
		// No log sync, so the row stored afterwards comes from the push alone.
		push(false);
	}

	private void push(boolean logsSyncedFirst) throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		bob = server.addUser("Bob", "Jones", "bob@mail.example", "password1", false);
		follow(alice, bob);
		// The four-byte body is the message audio; aPushIsDownloadedStoredAndShown expects the
		// downloaded file to be exactly 4 bytes long.
		message = server.call(bob.id, "/gallevio", new byte[] { 1, 2, 3, 4 }, "resource_id", "" + alice.id).getJSONObject("VALUE").getLong("gallevio");
		signIn(alice);
		// Bob is one of Alice's speakers, as the speakers sync stores him
		UserBean speaker = new UserBean(bob.id, bob.fname, bob.lname, "", bob.username, false);
		speaker.setSpeaker(true);
		speaker.setMyUserId(alice.id);
		// Saved straight into the database as a speaker of the signed-in user, so the receive path
		// finds the sender among the user's speakers without a sync.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveUser(speaker, 2);
		// the phone's ringtone
		File ring = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ring.ogg");
		// The file only has to exist: ShadowMediaPlayer plays a source by the info registered for
		// it, here 20000 ms, not by its bytes.
		Files.write(ring.toPath(), new byte[] { 0 });
		RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE, Uri.fromFile(ring));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(ring)), new ShadowMediaPlayer.MediaInfo(20000, 0));
		// Keeps the latest created player so tests can ask whether it is playing.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Adds the extra rather than counting broadcasts, so a broadcast with count 2
				// raises the total by 2, and one without the extra adds 0.
				missedBroadcast += intent.getIntExtra("count", 0);
			}
		}, new IntentFilter("missed"));
		if (logsSyncedFirst) {
			// The user's logs are fetched from the server and saved row by row before the push
			// arrives, so the pushed message already has a local row when the service handles it.
			String logs = server.call(alice.id, "/gallevio/get", null, "uid", "" + alice.id, "status", "0").toString();
			for (GallevioBean row : new JsonParser().getLogsList(logs, alice.id)) {
				DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).saveGallevio(row);
			}
		}
		Intent receive = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("payload", server.pushPayload(message));
		// Start id 1; the second push in
		// withTheRecordingScreenOnTopOrACallAMissedNotificationIsPosted uses 2.
		Robolectric.buildService(GCMIntentService.class, receive).create().startCommand(0, 1);
	}

	private Intent nextScreen() throws Exception {
		final Intent[] next = new Intent[1];
		// A one-element array lets the lambda store the polled intent, since a lambda can only
		// capture effectively final locals; polling stops once an activity start has been
		// recorded.
		await(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	private int notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(manager).size();
	}

	private ActivityIncoming incoming() throws Exception {
		Intent intent = nextScreen();
		assertEquals(ActivityIncoming.class.getName(), intent.getComponent().getClassName());
		GallevioBean gallevio = (GallevioBean) intent.getSerializableExtra("gallevio");
		// Registers a 3000 ms duration for the downloaded file before the screen starts, because
		// the shadow player cannot prepare a source with no media info;
		// aMessageThatCannotPlayGivesTheAudioBack relies on that failure by skipping this step.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gallevio.getGallevioPathSdCard()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		return start(ActivityIncoming.class, intent);
	}

	private GallevioBean stored() {
		// Row 0 of the user's stored messages; each test here pushes one message id, so that row
		// is the pushed one.
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getRedcalls(alice.id).get(0);
	}

	@Test
	public void aPushIsDownloadedStoredAndShown() throws Exception {
		push();
		Intent intent = nextScreen();
		GallevioBean gallevio = (GallevioBean) intent.getSerializableExtra("gallevio");
		// "from" true marks a start made by the push; the logs tab starts the same screen with
		// false.
		assertTrue(intent.getBooleanExtra("from", false));
		assertEquals(RedcallConstants.DOWNLOAD_STATUS.DOWNLOADED, gallevio.getDownloadedStatus());
		assertEquals(4, new File(gallevio.getGallevioPathSdCard()).length());
		assertEquals(message, stored().getId());
		assertEquals(0, notifications());
	}

	/**
	 * Each of two conditions turns the screen start into a notification; the count going from 1 to
	 * 2 shows each push posted its own.
	 */
	@Test
	public void withTheRecordingScreenOnTopOrACallAMissedNotificationIsPosted() throws Exception {
		prefs().setRecordingOnTop(true);
		push();
		await(() -> notifications() == 1);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		prefs().setRecordingOnTop(false);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The recording flag is cleared first, so only the off-hook call state can hold the screen
		// back.
		Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Intent receive = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("payload", server.pushPayload(message));
		// A new service instance with start id 2 handles the same payload again.
		Robolectric.buildService(GCMIntentService.class, receive).create().startCommand(0, 2);
		await(() -> notifications() == 2);
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void acceptPlaysAndTheRowBecomesReceived() throws Exception {
		push();
		ActivityIncoming activity = incoming();
		click(activity, R.id.gallevioAcceptBtn);
		assertTrue(player.isPlaying());
		// The accept is reported to the server, whose delivery status for this message becomes
		// "0".
		await(() -> "0".equals(server.deliveryStatus(message, alice.id)));
		// Advancing 3 s covers the 3000 ms length registered in incoming(), after which the screen
		// is expected to be finishing.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
		assertEquals(RedcallConstants.GALLEVIO_STATUS.RECEIVED, stored().getGallevioStatus());
	}

	@Test
	public void rejectOrTenUnansweredSecondsCountAsMissed() throws Exception {
		push();
		ActivityIncoming activity = incoming();
		click(activity, R.id.gallevioRejectBtn);
		assertTrue(activity.isFinishing());
		// Reject sends one "missed" broadcast with count 1.
		assertEquals(1, missedBroadcast);

		// Restarted from the stored row with "from" true, as a push start would be, and this time
		// left unanswered.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), ActivityIncoming.class).putExtra("gallevio", stored()).putExtra("from", true);
		ActivityIncoming unanswered = start(ActivityIncoming.class, again);
		assertTrue((unanswered.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON) != 0);
		// Ten seconds without a tap count as missed: the total reaches 2 and one missed
		// notification is posted.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertTrue(unanswered.isFinishing());
		assertEquals(2, missedBroadcast);
		assertEquals(1, notifications());
		// the rings' animation stops, and the wake lock that onCreate and onResume took is let go
		Field animation = ActivityIncoming.class.getDeclaredField("threadTimer");
		// threadTimer is private, so reflection reads it; the test waits for that thread to end
		// after the timeout.
		animation.setAccessible(true);
		Thread thread = (Thread) animation.get(unanswered);
		await(() -> !thread.isAlive());
		// Tearing the activity down releases the wake lock, which must not be held afterwards.
		controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void aMessageThatCannotPlayGivesTheAudioBack() throws Exception {
		push();
		// Consumes the start the push made without registering media info, so the shadow player
		// cannot prepare the file.
		nextScreen();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// the player can't read the file
		ActivityIncoming unplayable = start(ActivityIncoming.class, new Intent(RuntimeEnvironment.getApplication(), ActivityIncoming.class).putExtra("gallevio", stored()));
		assertTrue(unplayable.isFinishing());
		// Even when playback fails, the audio mode is back at MODE_NORMAL.
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

		// offline the file can't be fetched again, and back leaves a player that never started
		offline();
		// ASSERT makes any player call in a wrong state fail the test, so leaving with back must
		// not touch the unstarted player.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		ActivityIncoming waiting = start(ActivityIncoming.class, new Intent(RuntimeEnvironment.getApplication(), ActivityIncoming.class).putExtra("gallevio", stored()));
		// While it waits for the file the screen holds MODE_IN_CALL, and back has to restore
		// MODE_NORMAL.
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		waiting.onBackPressed();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}

	@Test
	public void speakerUnfollowKeepAndEnd() throws Exception {
		// Syncs logs first so the message already has a row when it is kept and replayed.
		push(true);
		ActivityIncoming activity = incoming();
		click(activity, R.id.gallevioAcceptBtn);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Playback starts on the earpiece; each speaker button tap flips the speakerphone and the
		// mode label follows.
		assertFalse(audio.isSpeakerphoneOn());
		click(activity, R.id.playGallevioSpeakerButton);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(activity.getString(R.string.HeadsetMode), text(activity, R.id.playGallevioModeTv));
		click(activity, R.id.playGallevioSpeakerButton);
		assertFalse(audio.isSpeakerphoneOn());

		// The logs button closes the screen but keeps the message: its row is not marked received
		// and the file stays on disk.
		click(activity, R.id.playGallevioLogsButton);
		assertTrue(activity.isFinishing());
		GallevioBean kept = stored();
		assertFalse(kept.getGallevioStatus() == RedcallConstants.GALLEVIO_STATUS.RECEIVED);
		assertTrue(new File(kept.getGallevioPathSdCard()).exists());

		// With "from" false and the file present, playback starts at once and the progress layout
		// stays hidden.
		ActivityIncoming replay = start(ActivityIncoming.class, new Intent(RuntimeEnvironment.getApplication(), ActivityIncoming.class).putExtra("gallevio", kept).putExtra("from", false));
		assertTrue(player.isPlaying());
		assertFalse(replay.findViewById(R.id.incomingProgresslayout).isShown());
		// Unfollow clears the follow on the server, closes the screen and empties the local
		// speaker list.
		click(replay, R.id.playGallevioUnFollowButton);
		await(() -> "".equals(server.followStatus(alice.id, bob.id)));
		await(replay::isFinishing);
		assertTrue(DatabaseHelper.getInstance(replay).fetchSpeakerList(alice.id).isEmpty());
	}

	@Test
	public void endStopsPlaybackAndCloses() throws Exception {
		push();
		ActivityIncoming activity = incoming();
		click(activity, R.id.gallevioAcceptBtn);
		assertTrue(player.isPlaying());
		// End has to stop the player as well as finish the screen.
		click(activity, R.id.playRedcallsEndCallButton);
		assertTrue(activity.isFinishing());
		assertFalse(player.isPlaying());
	}
}
