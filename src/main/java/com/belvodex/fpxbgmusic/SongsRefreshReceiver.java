/*
 * Reloads the songs pager's list whenever any broadcast reaches this receiver; the context and
 * intent go unused.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SongsRefreshReceiver extends BroadcastReceiver {
    final SongsPager pager;

    SongsRefreshReceiver(SongsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        pager.loadSongs();
    }
}
