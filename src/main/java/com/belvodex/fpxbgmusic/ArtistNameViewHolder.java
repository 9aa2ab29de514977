/*
 * Keeps the name and count views of one artist_item row for reuse by ArtistNameAdapter.
 */
package com.belvodex.fpxbgmusic;

import android.widget.TextView;

class ArtistNameViewHolder {

    TextView nameText;
    TextView countText;

    final ArtistNameAdapter adapter;

    ArtistNameViewHolder(ArtistNameAdapter adapter){
        this.adapter=adapter;
    }

}
