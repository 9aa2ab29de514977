/*
 * Pairs an Android log tag with a priority level so HTTP dumps are written only when
 * Log.isLoggable allows that pair.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.util.Log;

/**
 * @brief Used for logging HTTP requests/responses
 */
class HttpLogger {
	private int level;
	private String tag;

	HttpLogger(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	final boolean isLoggable() {
		return Log.isLoggable(this.tag, this.level);
	}

	/**
	 * Always false, so callers never include request bodies in dumps.
	 */
	final boolean shouldDumpBody() {
		return false;
	}

	final void log(String msg) {
		Log.println(this.level, this.tag, msg);
	}
}
