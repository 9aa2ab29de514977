/*
 * Provides the queue's content address and the status codes stored in its rows. Predicates group
 * the codes into running, paused, done and failed, and a lookup gives the failure text. Codes
 * follow HTTP ranges: 19x in progress, 2xx success, 4xx and 5xx failure.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.content.res.Resources;
import android.net.Uri;

import com.belvodex.fpxbgmusic.R;

/**
 * @brief Address of the download queue ("mdq") and the meaning of its status column
 */
public class DownloadConstants {
	/**
	 * Content provider address for download rows. Callers append "/" + id for a single row.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.belvodex.fpxbgmusic.mdq/mdq");

	/** The download is being fetched. */
	public static final int STATUS_RUNNING = 190;
	/** The download waits to be fetched: a new row, or one waiting for a retry. */
	public static final int STATUS_PENDING = 191;
	/** The download is stopped by the user (control=1). */
	public static final int STATUS_PAUSED = 193;
	/** The download finished and its file is complete. */
	public static final int STATUS_SUCCESS = 200;
	/** Any other failure. */
	public static final int STATUS_UNKNOWN_ERROR = 491;
	/** The file could not be written. */
	public static final int STATUS_FILE_ERROR = 492;
	/** The server answered with a code this client cannot use. */
	public static final int STATUS_UNHANDLED_HTTP_CODE = 494;
	/** The server could not be reached, or the transfer broke off too often. */
	public static final int STATUS_HTTP_DATA_ERROR = 495;

	/** control value of a download paused by the user */
	public static final int CONTROL_PAUSED = 1;

	/**
	 * Pending counts as running, so a row waiting for a retry still reads as active.
	 */
	public static boolean isStatusRunning(int status) {
		return status == STATUS_RUNNING || status == STATUS_PENDING;
	}

	public static boolean isStatusSuspended(int status) {
		return status == STATUS_PAUSED;
	}

	/**
	 * Same test as isStatusSuspended: true only for 193.
	 */
	public static boolean isStatusPaused(int status) {
		return isStatusSuspended(status);
	}

	/**
	 * Any 2xx passes, not just 200; a row holding 206 would also read as success.
	 */
	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	/**
	 * Every status from 400 up is a failure; 4xx and 5xx codes from the server are stored as they
	 * came.
	 */
	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}

	/**
	 * The text shown in the task list for a failed download.
	 */
	public static CharSequence getErrorText(Resources res, int status) {
		// Server codes stored as they came, and 494, fall to the default; for example 404 and 494
		// both show the HTTP error text.
		switch (status) {
		case STATUS_FILE_ERROR:
			return res.getText(R.string.download_error_file);
		case STATUS_HTTP_DATA_ERROR:
			return res.getText(R.string.download_error_network);
		case STATUS_UNKNOWN_ERROR:
			return res.getText(R.string.download_error_unknown);
		default:
			return res.getText(R.string.download_error_http);
		}
	}
}
