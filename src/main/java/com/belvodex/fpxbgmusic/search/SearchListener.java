/*
 * Receives SearchTask callbacks: start, each track, the page links, then end.
 */
package com.belvodex.fpxbgmusic.search;

public interface SearchListener {

	public void onSearchStart();

	public void onTrack(SongInfo track);

	public void onPageLinks(PageLinks links);
	
	public void onSearchEnd(boolean error);
}
