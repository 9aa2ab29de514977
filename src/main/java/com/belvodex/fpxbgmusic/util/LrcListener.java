/*
 * UI-thread callbacks: load start, then the lyric text, or null on failure.
 */
package com.belvodex.fpxbgmusic.util;

public interface LrcListener {
	void onLyricLoaded(String lrcContent);
	void onLoadStart();

}
