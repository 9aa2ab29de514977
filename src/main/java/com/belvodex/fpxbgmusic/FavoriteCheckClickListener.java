package com.belvodex.fpxbgmusic;

import android.view.View;

public class FavoriteCheckClickListener implements View.OnClickListener {
	final SongListAdapter adapter;

	public FavoriteCheckClickListener(SongListAdapter songListAdapter) {
		adapter = songListAdapter;
	}

	/**
	 * The row position comes from the checkbox tag and indexes favoriteKeys. The list is reloaded
	 * after the store is updated.
	 */
	public void onClick(View view) {
		int position = ((Integer) view.getTag()).intValue();
		adapter.pager.favoriteStore.setFavorite(0, adapter.pager.favoriteKeys[position]);
		adapter.pager.reloadList();
	}
}
