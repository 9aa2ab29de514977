/*
 * Toggles a song's favorite flag when its row checkbox is clicked, updating both the pager's
 * in-memory favorites array and the song database for the same song id.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

public class FavoriteClickListener implements
		android.view.View.OnClickListener {
	final RecentSongAdapter adapter;

	public FavoriteClickListener(RecentSongAdapter recentSongAdapter) {
		adapter = recentSongAdapter;
	}

	public void onClick(View view) {
		// The tag holds the data index the adapter stored, not the visible row, so it indexes
		// songIds and favorites directly.
		int positioncb = (Integer) view.getTag();
		int sid = adapter.pager.songIds[positioncb];
		if (adapter.pager.favorites[positioncb] == 0) {
			adapter.pager.favorites[positioncb] = 1;
			adapter.pager.songDatabase.setFavoriteById(1, sid);
		} else {
			adapter.pager.favorites[positioncb] = 0;
			adapter.pager.songDatabase.setFavoriteById(0, sid);
		}
	}
}
