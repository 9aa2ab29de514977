/*
 * Receives SongUrlTask callbacks: start, the resolved song, then end.
 */
package com.belvodex.fpxbgmusic.search;

public interface SongUrlListener {

	public void onResolveStart();

	public void onSongResolved(String... values);

	public void onResolveEnd(boolean error);
}
