package com.app.redcall.mp3recvoice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone (mono, 16 bit, at the given rate) on its own thread and encodes it to an
 * MP3 file at the given path. stop() ends the take and waits until the file is complete.
 */
public class RecMicToMp3 {

	private static final int BIT_RATE = 32;

	private final String path;
	private final int sampleRate;
	private volatile boolean recording;
	private Thread thread;

	public RecMicToMp3(String path, int sampleRate) {
		this.path = path;
		this.sampleRate = sampleRate;
	}

	/** Records nothing without a path (no external storage). */
	public synchronized void start() {
		if (recording || path == null) {
			return;
		}
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				record();
			}
		}, "RecMicToMp3");
		thread.start();
	}

	/** Ends the take; a second call does nothing. */
	public synchronized void stop() {
		recording = false;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}
	}

	private void record() {
		int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int bufferSize = Math.max(minBuffer, sampleRate * 2 / 5);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(sampleRate, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			audioRecord.startRecording();
			while (recording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read > 0) {
					int encoded = encoder.encodeBuffer(pcm, 0, read, mp3);
					out.write(mp3, 0, encoded);
				}
			}
			int encoded = encoder.encodeFinish(mp3);
			out.write(mp3, 0, encoded);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			recording = false;
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			audioRecord.release();
			encoder.close();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
