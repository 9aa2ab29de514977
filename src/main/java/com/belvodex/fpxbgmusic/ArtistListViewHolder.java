/*
 * Holds the row views of one song_item layout so ArtistListAdapter looks them up once per inflated
 * row, not on every bind.
 */
package com.belvodex.fpxbgmusic;

import android.widget.CheckBox;
import android.widget.TextView;

public class ArtistListViewHolder {

    TextView positionText;
    TextView nameText;
    TextView artistText;
    TextView sizeText;
    CheckBox favoriteBox;

    final ArtistListAdapter adapter;

    public ArtistListViewHolder(ArtistListAdapter adapter){
        this.adapter=adapter;
    }

}
