package com.belvodex.fpxbgmusic;

import android.view.View;

public class FavoriteCheckClickListener implements View.OnClickListener {
	final SongListAdapter adapter;

	public FavoriteCheckClickListener(SongListAdapter songListAdapter) {
		adapter = songListAdapter;
	}

	/**
	 * The row position comes from the checkbox tag and indexes songIds. The list is reloaded
	 * after the store is updated.
	 */
	public void onClick(View view) {
		int position = ((Integer) view.getTag()).intValue();
		adapter.pager.songDatabase.setFavoriteById(0, adapter.pager.songIds[position]);
		adapter.pager.reloadSongs();
	}
}
