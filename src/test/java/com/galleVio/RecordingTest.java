/*
 * Drives the recording tab end to end against the stub server. recordingTab signs Alice in with
 * three audience members, installs a fake microphone and opens the tab. record then runs the
 * countdown, lets real time pass while audio is captured, and stops. Each test follows one branch
 * from there: sending to everyone, sending to a picked audience, previewing and cancelling,
 * leaving the tab mid-recording, and opening with external storage unmounted. The take field is
 * the file the app is expected to record into, and quietMicrophone removes the audio source after
 * every test.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.ListView;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.fragments.RecordingFragment;
import com.app.redcall.fragments.RecordingFragmentOne;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The recording tab, and the missing external storage. */
public class RecordingTest extends AppTest {

	private BaseTabActivity activity;
	private File take;

	/** The microphone: a tone, delivered at the pace a real one records (8 kHz, 16 bit, mono). */
	private void microphone() {
		// Each read blocks for as long as its bytes would take to record at 16000 bytes a second
		// (8000 samples of 2 bytes); for example, 3200 bytes sleep 200 ms, so the amount recorded
		// follows wall-clock time.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Counts samples across reads, so the sine keeps its phase from one buffer to the
			// next.
			private int sample;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(sizeInBytes * 1000L / 16000);
				} catch (InterruptedException e) {
					return 0;
				}
				// Writes a 440 Hz sine at amplitude 8000 as 16-bit little-endian samples, low byte
				// first and then the high byte.
				for (int i = offsetInBytes; i + 1 < offsetInBytes + sizeInBytes; i += 2, sample++) {
					short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
					audioData[i] = (byte) value;
					audioData[i + 1] = (byte) (value >> 8);
				}
				return sizeInBytes;
			}
		});
	}

	@After
	public void quietMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	private void recordingTab() throws Exception {
		aliceAndHerAudience();
		signIn(alice);
		microphone();
		take = new File(Environment.getExternalStorageDirectory(), "GalleVio/gallevio.mp3");
		activity = start(BaseTabActivity.class);
		// Waits until the three audience members are in the local database before the tab is
		// opened.
		await(() -> DatabaseHelper.getInstance(activity).fetchAudienceList(alice.id).size() == 3);
		click(activity, R.id.contactRecordingBtn);
	}

	/** Counts down, records for about a second and a half and stops. */
	private void record() throws Exception {
		// Moves the main looper's clock past the countdown without real waiting; the recorder
		// reads on real time, hence the real sleep after it.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(activity.findViewById(R.id.recordingTimerLayout).isShown());
		Thread.sleep(1500);
		click(activity, R.id.stop);
		assertTrue(activity.findViewById(R.id.recordingSendButtonsLayout).isShown());
	}

	private Object screen() {
		return activity.getSupportFragmentManager().findFragmentByTag("recording").getChildFragmentManager()
				.findFragmentById(R.id.recordingContainerFrameLayout);
	}

	@Test
	public void recordAndSendToEveryone() throws Exception {
		recordingTab();
		for (StubServer.User follower : new StubServer.User[] { bob, carol, dave }) {
			server.call(follower.id, "/membership", null, "resource_id", "" + alice.id, "mode", "");
		}
		click(activity, R.id.recordingNext);
		record();
		byte[] mp3 = Files.readAllBytes(take.toPath());
		// The first two bytes must carry the MPEG audio frame sync (eleven set bits), so the take
		// is encoded and not raw PCM.
		assertTrue((mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
		// Taking the file as 4000 bytes a second (32 kbit/s), about 1.5 s of recording gives about
		// 6000 bytes; the 1 to 3 s bounds leave room for countdown and stop timing.
		double seconds = mp3.length / 4000.0;
		assertTrue("recorded " + seconds + " s", seconds > 1.0 && seconds < 3.0);

		click(activity, R.id.recordingSend);
		// The first send must fail while the three have only the membership calls above; the same
		// take is sent again after each of them follows Alice.
		awaitPopup(activity, activity.getString(R.string.gallevioSentFailed));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		for (StubServer.User follower : new StubServer.User[] { bob, carol, dave }) {
			follow(follower, alice);
		}
		click(activity, R.id.recordingSend);
		awaitPopup(activity, activity.getString(R.string.gallevioSent));
		for (StubServer.User follower : new StubServer.User[] { bob, carol, dave }) {
			assertEquals(1, server.messagesTo(follower.id).size());
		}
		long sent = server.messagesTo(bob.id).get(0);
		assertTrue(Arrays.equals(mp3, Files.readAllBytes(server.messageFile(sent).toPath())));
		List<GallevioBean> logs = DatabaseHelper.getInstance(activity).getRedcalls(alice.id);
		assertEquals(sent, logs.get(0).getId());
		assertEquals(RedcallConstants.GALLEVIO_STATUS.SENT, logs.get(0).getGallevioStatus());
		// A successful send deletes the local take, and two seconds later the tab is back on its
		// first screen.
		assertFalse(take.exists());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(screen() instanceof RecordingFragmentOne);
	}

	@Test
	public void sendToPickedAudience() throws Exception {
		recordingTab();
		click(activity, R.id.recordingSendToAllTv);
		click(activity, R.id.recordingNext);
		ListView picker = (ListView) activity.findViewById(R.id.sendGallevioList);
		// Pressing row 1's plus before anyone is ticked must give a toast instead of moving on.
		row(picker, 1).findViewById(R.id.inflateASPlus).performClick();
		awaitToast(activity.getString(R.string.noAudienceSelected));
		row(picker, 2).findViewById(R.id.inflateASObj1Image).performClick();
		row(picker, 2).findViewById(R.id.inflateASObj3Image).performClick();
		row(picker, 1).findViewById(R.id.inflateASPlus).performClick();
		record();
		click(activity, R.id.recordingSend);
		awaitPopup(activity, activity.getString(R.string.gallevioSent));
		// Only the two people ticked in row 2 receive the message, and carol gets none.
		assertEquals(1, server.messagesTo(bob.id).size());
		assertEquals(0, server.messagesTo(carol.id).size());
		assertEquals(1, server.messagesTo(dave.id).size());
	}

	@Test
	public void previewCancelAndLeavingTheTab() throws Exception {
		recordingTab();
		final MediaPlayer[] players = new MediaPlayer[1];
		// Captures the MediaPlayer the app creates for the preview, since the test has no other
		// handle to it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0] = player);
		click(activity, R.id.recordingNext);
		record();
		// Registers a 1500 ms duration for the take's path so that the shadow player can prepare
		// and play that file.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
		click(activity, R.id.recordingPlayBtn);
		MediaPlayer player = players[0];
		assertTrue(player.isPlaying());
		assertEquals("", text(activity, R.id.recordingPlayBtn));
		click(activity, R.id.recordingPlayBtn);
		assertFalse(player.isPlaying());
		click(activity, R.id.recordingCancel);
		assertTrue(screen() instanceof RecordingFragmentOne);

		// Clicks directly and runs only the pending fragment transactions, without idling the
		// looper, so the new screen is checked while still in its countdown, before the stop
		// button shows.
		activity.findViewById(R.id.recordingNext).performClick();
		activity.getSupportFragmentManager().findFragmentByTag("recording").getChildFragmentManager().executePendingTransactions();
		assertFalse(activity.findViewById(R.id.stop).isShown());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue(screen() instanceof RecordingFragment);
		Thread.sleep(500);
		click(activity, R.id.contactContactsBtn);
		// Switching to the contacts tab mid-recording must stop the recorder: the file holds data
		// but does not grow over the next 600 ms.
		long released = take.length();
		assertTrue(released > 0);
		Thread.sleep(600);
		assertEquals(released, take.length());
	}

	@Test
	public void withoutExternalStorageTheRecordingScreenSaysSo() throws Exception {
		recordingTab();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(activity, R.id.recordingNext);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.noStorage), Shadows.shadowOf(dialog).getMessage().toString());
		// the countdown ends with no file to record to: no crash, so no crash report mailed
		ShadowLooper.idleMainLooper();
		Thread.sleep(500);
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}
}
