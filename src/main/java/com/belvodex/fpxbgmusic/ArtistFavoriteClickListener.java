package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Flips the favorite flag for a row of the artist song list, using the position tag set in
 * ArtistListAdapter.getView.
 */
public class ArtistFavoriteClickListener implements View.OnClickListener {

    final ArtistListAdapter adapter;

    public ArtistFavoriteClickListener(final ArtistListAdapter adapter){
        this.adapter=adapter;
    }

    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // The id comes from pager.songIds at this position, the same packed index as the
        // favorites array.
        final int id = adapter.pager.songIds[position];
        if (adapter.pager.favorites[position] == 0) {
            adapter.pager.favorites[position] = 1;
            adapter.pager.musicDatabase.setFavoriteById(1, id);
        } else {
            adapter.pager.favorites[position] = 0;
            adapter.pager.musicDatabase.setFavoriteById(0, id);
        }
    }

}
