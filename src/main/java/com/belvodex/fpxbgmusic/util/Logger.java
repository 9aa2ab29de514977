package com.belvodex.fpxbgmusic.util;

import android.util.Log;

/**
 * This class is used for outputing runtime log
 * 
 * 
 */
public class Logger {
 	/**
 	 * Off by default, so every method here does nothing until this is set to true. It is a boxed
 	 * Boolean unboxed in each check, so it must not be null.
 	 */
 	static Boolean debugEnabled = false;

	/**
	 * Output error log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logError(String tag, String msg) {
		if (debugEnabled) {
			Log.e(tag, msg);
		}
	}

	/**
	 * Output error log
	 * 
	 * @param tag
	 * @param msg
	 * @param ex
	 */
	public static void logError(String tag, String msg, Exception ex) {
		if (debugEnabled) {
			Log.e(tag, msg, ex);
		}
	}

	/**
	 * Outputing  verbose log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logVerbose(String tag, String msg) {
		if (debugEnabled) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Outputing debug log
	 * 
	 * @param tag
	 * @param msg
	 * @param ex
	 */
	public static void logDebug(String tag, String msg, Exception ex) {
		if (debugEnabled) {
			Log.d(tag, msg, ex);
		}
	}

	/**
	 * Outputing debug log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Outputing  Info log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logInfo(String tag, String msg) {
		if (debugEnabled) {
			Log.i(tag, msg);
		}
	}

	/**
	 * Outputing  warning log
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logWarn(String tag, String msg) {
		if (debugEnabled) {
			Log.w(tag, msg);
		}
	}
	
	/**
	 * Outputing  warning log
	 * 
	 * @param tag
	 * @param msg
	 * @param ex
	 */
	public static void logWarn(String tag, String msg, Exception ex) {
		if (debugEnabled) {
			Log.w(tag, msg, ex);
		}
	}
}
