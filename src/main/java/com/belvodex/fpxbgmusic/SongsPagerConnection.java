/*
 * Once the streaming service binds, loads SongsPager's songIds into it and plays from
 * pager.selectedPosition. It then opens PlayerPager with the ids, titles, artists and albums
 * arrays. onServiceDisconnected does nothing.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class SongsPagerConnection implements ServiceConnection {

    final SongsPager pager;

    SongsPagerConnection(SongsPager pager) {
        this.pager = pager;
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logError("BBB", "onServiceConnected");
        if (StreamingServiceManager.currentService != null) {
            Logger.logError("BBB", "mService");
            StreamingServiceManager.currentService.setSongIds(pager.songIds);
            // The value of selectedPosition at the moment the service connects picks the track.
            StreamingServiceManager.currentService.playTrack(pager.selectedPosition);
        }
        // Runs even when currentService is null, so PlayerPager opens without a track being
        // started here.
        Intent intent = new Intent(pager,PlayerPager.class);
        intent.putExtra("_ids", pager.songIds);

        intent.putExtra("_titles", pager.songTitles);
        intent.putExtra("_artists", pager.songArtists);
        intent.putExtra("_albums", pager.songAlbums);
        intent.putExtra("playFlag", "native");
        pager.startActivity(intent);
    }

}
