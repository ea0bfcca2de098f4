package com.zalrono.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records AMR audio from the microphone into the given file with MediaRecorder.
 */
public class RecordUtil {

	private final String mPath;
	private MediaRecorder mRecorder;

	public RecordUtil(String path) {
		mPath = path;
	}

	/**
	 * Creates the file's folder if needed and starts recording.
	 */
	public void start() throws IOException {
		File dir = new File(mPath).getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		mRecorder.prepare();
		mRecorder.start();
	}

	/**
	 * Stops and releases the recorder; does nothing when no recording was started. A recorder
	 * that fails to stop (e.g. nothing was recorded yet) is reported as an IOException.
	 */
	public void stop() throws IOException {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
