package com.garlalia.logcollector;

/**
 * Called on the main thread once LogCollector.upload has ended, whatever its outcome.
 */
public interface OnUploadLogCompletionListener {
	void onUploadLogCompletion();
}
