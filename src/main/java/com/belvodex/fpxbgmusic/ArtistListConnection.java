/*
 * Once the streaming service binds, queues every song in pager.songIds and plays from index 0. It
 * then opens PlayerPager with the ids, titles, artists and albums. onServiceDisconnected does
 * nothing.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class ArtistListConnection implements ServiceConnection {

    final ArtistListPager pager;

    ArtistListConnection(ArtistListPager pager) {
        this.pager = pager;
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logError("BBB", "onServiceConnected");
        // When currentService is still null nothing is played, but PlayerPager is still opened
        // below.
        if (StreamingServiceManager.currentService != null) {
            Logger.logError("BBB", "mService");
            StreamingServiceManager.currentService.setSongIds(pager.songIds);
            StreamingServiceManager.currentService.playTrack(0);
        }
        Intent intent = new Intent(pager.context, PlayerPager.class);
        intent.putExtra("_ids", pager.songIds);
        intent.putExtra("_titles", pager.titles);
        intent.putExtra("_artists", pager.artists);
        intent.putExtra("_albums", pager.albums);
        intent.putExtra("playFlag", "native");
        pager.startActivity(intent);
    }

}
