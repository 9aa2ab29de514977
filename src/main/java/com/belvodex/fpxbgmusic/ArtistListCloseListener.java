/*
 * Click handler that finishes the ArtistListPager activity it was given, which closes the artist
 * list.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

/**
 * Close the screen
 * 
 * @see ArtistListCloseListener#onClick(View)
 */
class ArtistListCloseListener implements View.OnClickListener {
    final ArtistListPager pager;

    ArtistListCloseListener(ArtistListPager artistListPager) {
        pager = artistListPager;
    }

    public void onClick(View view) {
        pager.finish();
    }
}
