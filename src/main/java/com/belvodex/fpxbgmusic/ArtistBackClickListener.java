/*
 * Calls finish on the ArtistPager passed to the constructor each time the view it listens to is
 * clicked.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class ArtistBackClickListener implements View.OnClickListener{

    final ArtistPager pager;

    ArtistBackClickListener(ArtistPager pager){
        this.pager=pager;
    }

    public void onClick(View view) {
        pager.finish();
    }
}
