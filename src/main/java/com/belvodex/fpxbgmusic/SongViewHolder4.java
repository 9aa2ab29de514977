/*
 * Keeps the position, name, artist, duration and favorite views of one song_item row so
 * SongsAdapter looks them up once per inflated row.
 */
package com.belvodex.fpxbgmusic;

import android.widget.CheckBox;
import android.widget.TextView;

public class SongViewHolder4 {

    TextView positionText;
    TextView nameText;
    TextView artistText;
    TextView sizeText;
    CheckBox favoriteBox;

    final SongsAdapter adapter;

    public SongViewHolder4(SongsAdapter adapter) {
        this.adapter = adapter;
    }

}
