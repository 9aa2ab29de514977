/*
 * On any broadcast it receives, reloads the artists by calling loadArtists on its ArtistPager. The
 * intent's action and extras are not read.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ArtistRefreshReceiver extends BroadcastReceiver {

    final ArtistPager pager;

    ArtistRefreshReceiver(ArtistPager pager){
        this.pager=pager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pager.loadArtists();
    }
}
