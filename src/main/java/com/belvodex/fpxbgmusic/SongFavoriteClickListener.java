package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Flips a song's favorite flag from its row checkbox. The row comes from the position tag set in
 * SongsAdapter.getView.
 */
class SongFavoriteClickListener implements View.OnClickListener {

    final SongsAdapter adapter;

    SongFavoriteClickListener(final SongsAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // The id is read from pager.songIds at this row. The list is not redrawn because the
        // clicked checkbox already shows its new state.
        final int id = adapter.pager.songIds[position];
        if (adapter.pager.favorites[position] == 0) {
            adapter.pager.favorites[position] = 1;
            adapter.pager.songDatabase.setFavoriteById(1, id);
        } else {
            adapter.pager.favorites[position] = 0;
            adapter.pager.songDatabase.setFavoriteById(0, id);
        }
    }

}
