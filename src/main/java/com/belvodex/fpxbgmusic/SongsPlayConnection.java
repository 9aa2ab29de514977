/*
 * After the streaming service binds, gives the songs pager's id list to the current service and
 * plays pager.selectedPosition. It then opens PlayerPager with the ids, titles, artists and
 * albums.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class SongsPlayConnection implements ServiceConnection {
    final SongsPager pager;

    SongsPlayConnection(SongsPager pager) {
        this.pager = pager;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logError("BBB", "onServiceConnected");
        // A missing current service skips playback only; PlayerPager opens regardless.
        if (StreamingServiceManager.currentService != null) {
            Logger.logError("BBB", "mService");
            StreamingServiceManager.currentService.setSongIds(pager.songIds);
            // selectedPosition is read when the connection fires, not when binding was requested.
            StreamingServiceManager.currentService
                    .playTrack(pager.selectedPosition);
        }
        Intent intent = new Intent(pager, PlayerPager.class);
        intent.putExtra("_ids", pager.songIds);
        intent.putExtra("_titles", pager.songTitles);
        intent.putExtra("_artists", pager.songArtists);
        intent.putExtra("_albums", pager.songAlbums);
        intent.putExtra("playFlag", "native");
        pager.startActivity(intent);
    }
}
