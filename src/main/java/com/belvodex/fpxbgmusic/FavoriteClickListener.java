package com.belvodex.fpxbgmusic;

import android.view.View;

public class FavoriteClickListener implements
		android.view.View.OnClickListener {
	final RecentSongAdapter adapter;

	public FavoriteClickListener(RecentSongAdapter recentSongAdapter) {
		adapter = recentSongAdapter;
	}

	public void onClick(View view) {
		// The tag is the data index set in getView. The flag is toggled and stored by m_sid, and
		// no adapter refresh follows, since the CheckBox toggles itself.
		int positioncb = (Integer) view.getTag();
		int sid = adapter.pager.mediaIds[positioncb];
		if (adapter.pager.pathIds[positioncb] == 0) {
			adapter.pager.pathIds[positioncb] = 1;
			adapter.pager.songIdLookup.setFavoriteById(1, sid);
		} else {
			adapter.pager.pathIds[positioncb] = 0;
			adapter.pager.songIdLookup.setFavoriteById(0, sid);
		}
	}
}
