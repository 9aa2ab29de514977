package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Flips a song's favorite state from its checkbox in the downloads list.
 */
public class FavoriteCheckClickListener2 implements View.OnClickListener {
	final DownloadListAdapter adapter;
	public FavoriteCheckClickListener2(DownloadListAdapter downListAdapter) {
		this.adapter = downListAdapter;
	}

	// Toggles the favorite flag of the song at the row stored in the view's tag.
	public void onClick(View view) {
		int position = ((Integer) view.getTag()).intValue();
		// The list is not refreshed, because the checkbox has already toggled itself.
		int sid = this.adapter.pager.songIds[position];
		if (this.adapter.pager.favoriteFlags[position] == 0) {
			this.adapter.pager.favoriteFlags[position] = 1;
			this.adapter.pager.songDatabase.setFavoriteById(1, sid);
		} else {
			this.adapter.pager.favoriteFlags[position] = 0;
			this.adapter.pager.songDatabase.setFavoriteById(0, sid);
		}
	}
}
