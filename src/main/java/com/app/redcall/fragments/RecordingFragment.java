package com.app.redcall.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.asynctask.gallevio.SendGalleVioAsynctask;
import com.app.redcall.asynctask.gallevio.SendGalleVioAsynctask.SendGalleVioListener;
import com.app.redcall.constants.RedcallConstants.BUTTON_POPUP;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.helper.StorageHelper;
import com.app.redcall.mp3recvoice.RecMicToMp3;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.BaseTabActivity;
import com.galleVio.R;

import java.io.File;

public class RecordingFragment extends Fragment implements
		SendGalleVioListener, OnCompletionListener, SensorEventListener
{
	private View view;
	private TextView tvTimer, tvCountAnim;
	private Button btnStop, btnPlay, btnCancel, btnSend;
	private boolean isTimerRunning;
	private int sec = 30, min = 0;
	private String path;
	private RecMicToMp3 mRecMicToMp3;
	private MediaPlayer player;
	private Thread threadTimer;
	private boolean flagPlayingAudio = false,
			isRecordingStoppedInPause = false, isSending = false,
			isSent = false, isPaused = false, isProximityNear = false;
	private int groupId;
	private String resourceId, mode;
	private Dialog dialog;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private WakeLock wakeLock;

	@Override
	public void onResume()
	{
		super.onResume();

		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);

		GalleVioPreferences.getGalleVioPrefInstance(getActivity())
				.setRecordingOnTop(true);

		// A recording cut off by onPause starts over from scratch. startRecording overwrites the
		// same file and resets the timer to 30 seconds.
		if (isRecordingStoppedInPause)
		{
			isRecordingStoppedInPause = false;
			startRecording();
		}

		isPaused = false;

		// isSent is set when the success popup closed while the fragment was paused.
		if (isSent)
		{
			isSent = false;
			((RecordingBaseFragment) getParentFragment())
					.switchToRecordingoneFragment();
		}

		// Screen is kept on and woken up while the fragment is resumed
		PowerManager powerManager = (PowerManager) getActivity()
				.getApplicationContext().getSystemService(
						Context.POWER_SERVICE);
		// A new lock is taken on each resume. onPause releases it, and cancel, send success and
		// send failure may release it earlier, which is why every release checks isHeld.
		wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		mSensorManager.unregisterListener(this);

		GalleVioPreferences.getGalleVioPrefInstance(getActivity())
				.setRecordingOnTop(false);

		// When paused in between recording, the recording is restarted on
		// resume
		if (isTimerRunning)
		{
			isTimerRunning = false;

			releaseRecorder();

			isRecordingStoppedInPause = true;
		}

		isPaused = true;
		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_recording, container,
				false);

		initVariables();

		// Stop button on recording screen
		btnStop.setOnClickListener(onStopClicked);

		// Cancel button on recording screen
		btnCancel.setOnClickListener(oncancelClicked);

		// Send button on recording screen
		btnSend.setOnClickListener(onSendClicked);

		// Playing the audio
		btnPlay.setOnClickListener(onPlayAudioClicked);

		// Starting the Animation/recording logic
		tvCountAnim.startAnimation(setUpCountDownView(tvCountAnim));
		tvCountAnim.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Initializing the variables used in RecordingFragment
	 */
	private void initVariables()
	{
		mSensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		if (getArguments() != null)
		{
			groupId = getArguments().getInt("groupId");
			resourceId = getArguments().getString("resourceId");
			mode = getArguments().getString("mode");
		}

		btnStop = (Button) view.findViewById(R.id.stop);
		btnPlay = (Button) view.findViewById(R.id.recordingPlayBtn);
		tvTimer = (TextView) view.findViewById(R.id.timer);
		tvCountAnim = (TextView) view
				.findViewById(R.id.recordingAnimationTextview);
		btnCancel = (Button) view.findViewById(R.id.recordingCancel);
		btnSend = (Button) view.findViewById(R.id.recordingSend);

		GalleVioHelper.setTypeFace(getActivity(), btnStop, Typeface.BOLD);
		GalleVioHelper.setTypeFace(getActivity(), tvTimer, Typeface.BOLD);
		GalleVioHelper.setTypeFace(getActivity(), btnCancel, Typeface.BOLD);
		GalleVioHelper.setTypeFace(getActivity(), btnSend, Typeface.BOLD);
		GalleVioHelper.setTypeFace(getActivity(), tvCountAnim, Typeface.BOLD);

		// Creating folder for saving mp3 recording
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			File folder = new File(Environment.getExternalStorageDirectory()
					.toString()
					+ "/"
					+ getString(R.string.folder_name)
					+ "/");

			if (!folder.exists())
			{
				folder.mkdirs();
			}

			// Every recording goes to the same gallevio.mp3 and replaces the previous one.
			File file = new File(folder, "gallevio.mp3");
			path = file.getAbsolutePath();
		}
		else
		{
			StorageHelper.noStorageDialog(getActivity());
		}

		player = new MediaPlayer();
	}

	/**
	 * 
	 * onplay btn clicked will start playing audio
	 * 
	 */
	private OnClickListener onPlayAudioClicked = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!isProximityNear)
			{
				try
				{
					// If audio is not playing then we will begin playing it
					// else stop it on click
					if (flagPlayingAudio)
					{
						stopPlayer();
					}
					else
					{
						// The source is set again on every play. stopPlayer resets the player,
						// which is what allows a new data source.
						player.setDataSource(path);
						player.prepare();
						player.setOnCompletionListener(RecordingFragment.this);
						player.start();

						flagPlayingAudio = true;
						btnPlay.setBackgroundResource(R.drawable.pause_btn);
					}
				}
				catch (Exception e)
				{
					// the player is reset, so that the next tap can set the source again
					player.reset();
					((BaseTabActivity) getActivity())
							.showError(getString(R.string.playFailed));
				}
			}
		}
	};

	/**
	 * 
	 * Stopping the audio playback
	 * 
	 */
	private void stopPlayer()
	{
		if (flagPlayingAudio)
		{
			player.stop();
			player.reset();
			flagPlayingAudio = false;

			btnPlay.setBackgroundResource(R.drawable.play_btn);
		}
	}

	/**
	 * 
	 * Stop button listener completing the recording
	 * 
	 */

	private OnClickListener onStopClicked = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (!isProximityNear)
			{
				recordingCompleted();
			}
		}
	};

	/**
	 * 
	 * Starting the timer of 30 seconds
	 * 
	 */
	private void startTimer()
	{
		sec = 30;
		min = 0;

		// Posts one tick per second to the UI handler until isTimerRunning is cleared or a newer
		// timer starts. The thread ends at its next wake-up after that.
		threadTimer = new Thread()
		{
			@Override
			public void run()
			{
				if (isTimerRunning)
				{
					while (isTimerRunning && threadTimer == this)
					{

						try
						{
							uiCallback.sendEmptyMessage(0);
							Thread.sleep(1000);

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

					}
				}
			}
		};
		threadTimer.start();

	}

	/**
	 * 
	 * Completing the recording and showing the send buttons
	 */
	private void recordingCompleted()
	{
		mRecMicToMp3.stop();
		isTimerRunning = false;
		view.findViewById(R.id.recordingTimerLayout)
				.setVisibility(View.GONE);
		view.findViewById(R.id.recordingSendButtonsLayout)
				.setVisibility(View.VISIBLE);
		btnPlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancelling the recording when clicked on cancel button and redirecting to
	 * parent fragment
	 */
	private OnClickListener oncancelClicked = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (!isProximityNear)
			{
				stopPlayer();
				((RecordingBaseFragment) getParentFragment())
						.switchToRecordingoneFragment();
				if (wakeLock.isHeld())
				{
					wakeLock.release();
				}
			}
		}
	};

	/**
	 * Sending the recording to respective audience when send button is clicked
	 */
	private OnClickListener onSendClicked = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (!isProximityNear && isAdded())
			{

				stopPlayer();

				if (CheckConnection.isConnection(getActivity()))
				{
					if (!isSending)
					{
						// An empty mode needs a selected audience in resourceId. Any other mode,
						// such as "all", is sent without one. isSending blocks repeat sends and is
						// cleared only on failure, so a sent recording cannot be sent again from
						// this screen.
						if (mode.length() == 0)
						{
							if (resourceId == null || resourceId.length() == 0)
							{
								((BaseTabActivity) getActivity())
										.showError(getString(R.string.noAudienceSelected));
							}
							else
							{
								isSending = true;
								showSendGallevioDialog(BUTTON_POPUP.NONE);
								new SendGalleVioAsynctask(getActivity(),
										RecordingFragment.this).execute(path,
										resourceId, groupId, mode);
							}
						}
						else
						{
							isSending = true;
							showSendGallevioDialog(BUTTON_POPUP.NONE);
							new SendGalleVioAsynctask(getActivity(),
									RecordingFragment.this).execute(path,
									resourceId, groupId, mode);
						}
					}
				}
				else
				{
					((BaseTabActivity) getActivity())
							.showError(getString(R.string.internetIssue));
				}
			}
		}
	};

	// used to add a leading 0 to minutes and seconds
	private String pad(int c)
	{
		// pad(5) gives "05" and pad(30) gives "30".
		return c < 10 ? "0" + c : c + "";
	}

	// Handler for the timer to display on UI
	private final Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each tick shows the time and then counts down, so starting from 30 the display runs
			// 00:30 down to 00:00. The tick after 00:00 drops sec to -1 and completes the
			// recording, which is 31 ticks or about 31 seconds.
			if (isTimerRunning)
			{
				tvTimer.setText(pad(min) + ":" + pad(sec));
				sec--;
				if (sec < 0)
				{
					recordingCompleted();
				}
			}

		}
	};

	/***
	 * Countdown animation shown before the recording starts
	 * 
	 * @param parent
	 *            countdown view
	 * @return the first animation of the countdown
	 */

	private Animation setUpCountDownView(final View parent)
	{
		// Three-step countdown: the text changes to "2" and then "1" as each step ends. After the
		// third step the view is hidden, the white overlay is removed and recording begins.
		Animation translate1 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.countdown);
		final Animation translate2 = AnimationUtils.loadAnimation(
				getActivity(), R.anim.countdown);
		final Animation translate3 = AnimationUtils.loadAnimation(
				getActivity(), R.anim.countdown);

		translate1.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				parent.setVisibility(View.VISIBLE);
				tvCountAnim.setText("2");
				parent.startAnimation(translate2);
			}
		});

		translate2.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				parent.setVisibility(View.VISIBLE);
				tvCountAnim.setText("1");
				parent.startAnimation(translate3);
			}
		});

		translate3.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				parent.setVisibility(View.GONE);
				((BaseTabActivity) getActivity()).toggleWhiteOverlay(false);
				startRecording();
			}
		});

		return translate1;
	}

	private void startRecording()
	{
		isTimerRunning = true;
		view.findViewById(R.id.recordingTimerLayout)
				.setVisibility(View.VISIBLE);
		view.findViewById(R.id.recordingSendButtonsLayout)
				.setVisibility(View.GONE);
		mRecMicToMp3 = new RecMicToMp3(path, 8000);
		mRecMicToMp3.start();
		btnPlay.setVisibility(View.GONE);

		startTimer();
	}

	// Stopping the recorder and the player

	public void releaseRecorder()
	{
		if (mRecMicToMp3 != null)
		{
			mRecMicToMp3.stop();
		}

		isTimerRunning = false;

		player.stop();
		player.reset();
	}

	/**
	 * callback of SendGalleVioListener called when send gallevio for file is done
	 */
	@Override
	public void onSendSucess()
	{
		showSendGallevioDialog(BUTTON_POPUP.TICK);

		// Deleting the file after it is sent
		File file = new File(path);
		file.delete();

		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

	/***
	 * callback of SendGalleVioListener called when send gallevio for file is
	 * failed
	 */
	@Override
	public void onSendFailure()
	{
		isSending = false;
		showSendGallevioDialog(BUTTON_POPUP.CANCEL);

		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

	/**
	 * MediaPlayer Listener which is called when Audio Play is completed
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		stopPlayer();
	}

	/**
	 * Showing dialog which tells that gallevio has been succesfully sent by
	 * tick/x icon on it
	 */
	private void showSendGallevioDialog(final BUTTON_POPUP status)
	{
		// The short-circuit keeps the first "sending" call from touching dialog before one exists.
		// A tick or cancel result closes the open "sending" dialog before showing its own.
		if (status != BUTTON_POPUP.NONE && dialog.isShowing())
		{
			dialog.dismiss();
		}

		dialog = new Dialog(getActivity(), R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialg_sending_gallevio);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.show();

		ImageView gallevioSentIv = (ImageView) dialog
				.findViewById(R.id.recordingSendPopupIv);
		TextView gallevioSentTv = (TextView) dialog
				.findViewById(R.id.recordingSendPopupTv);
		GalleVioHelper.setTypeFace(getActivity(), gallevioSentTv, -1);

		// Tick and cancel dialogs close themselves after 2 seconds. The "sending" dialog stays
		// until the send callback replaces it.
		if (status == BUTTON_POPUP.TICK)
		{
			gallevioSentIv.setBackgroundResource(R.drawable.sent_tick_icon);
			gallevioSentIv.setVisibility(View.VISIBLE);
			gallevioSentTv.setText(getString(R.string.gallevioSent));
			startPopUpTimer(true);
		}
		else if (status == BUTTON_POPUP.CANCEL)
		{
			gallevioSentIv.setBackgroundResource(R.drawable.sent_failed_icon);
			gallevioSentIv.setVisibility(View.VISIBLE);
			gallevioSentTv.setText(getString(R.string.gallevioSentFailed));
			startPopUpTimer(false);
		}
		else
		{
			((BaseTabActivity) getActivity()).toggleOverlay(true);
			gallevioSentIv.setVisibility(View.GONE);
			gallevioSentTv.setText(getString(R.string.sending));
		}

		gallevioSentIv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the icon closes the dialog early. After a success it also returns to the
				// first screen.
				if (status == BUTTON_POPUP.TICK)
				{
					((RecordingBaseFragment) getParentFragment())
							.switchToRecordingoneFragment();
				}

				dialog.dismiss();
				((BaseTabActivity) getActivity()).toggleOverlay(false);
			}
		});
	}

	/**
	 * Hiding the send dialog and, on success, returning to the first
	 * recording screen
	 * 
	 * @param isSuccess
	 *            true if the gallevio was sent
	 */
	private void hideDialog(boolean isSuccess)
	{
		// Does nothing if the user already closed the dialog by tapping its icon, so the 2 second
		// timer never navigates a second time.
		if (dialog.isShowing())
		{
			dialog.dismiss();

			if (isSuccess)
			{
				// While paused, the switch back to the first screen is deferred to onResume
				// through isSent instead of running a fragment transaction now.
				if (isPaused)
				{
					isSent = true;
				}
				else
				{
					((RecordingBaseFragment) getParentFragment())
							.switchToRecordingoneFragment();
				}
			}

			((BaseTabActivity) getActivity()).toggleOverlay(false);
		}

	}

	/**
	 * Hiding the send dialog after 2 seconds
	 * 
	 * @param isSuccess
	 *            true if the gallevio was sent
	 */
	private void startPopUpTimer(final boolean isSuccess)
	{
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				hideDialog(isSuccess);
			}
		}, 2000);
	}

	/**
	 * Releasing the wake lock and the player when the view is destroyed
	 */
	@Override
	public void onDestroyView()
	{

		if (wakeLock.isHeld())
		{
			wakeLock.release();
		}
		player.release();
		super.onDestroyView();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// A reading of exactly 0 counts as near. Any other value counts as far, and clicks are
		// ignored while near.
		if (event.values[0] == 0)
		{
			isProximityNear = true;
		}
		else
		{
			isProximityNear = false;
		}
	}

}
