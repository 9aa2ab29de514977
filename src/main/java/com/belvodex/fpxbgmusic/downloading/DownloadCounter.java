package com.belvodex.fpxbgmusic.downloading;

/**
 * @brief Counters and flags shared across the app for the download service and the ads
 */
public class DownloadCounter {
	/** True while DownloadService has downloads running; reset when the app exits. */
	public static boolean active = false;
	/** Number of downloads DownloadService is running; reset when the app exits. */
	public static int count = 0;
	/** Number of searches made, which gates the interstitial ad. */
	public static int value = 0;
	/** True once the interstitial ad has been shown. */
	public static boolean haveShowAd = false;
	/** Turns on the download receiver's verbose logging. */
	public static boolean debugEnabled = false;
}
