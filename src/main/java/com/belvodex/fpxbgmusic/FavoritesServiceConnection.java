/*
 * Once the service binding completes, starts playback of the whole favorites list from its first
 * track, then opens PlayerPager. The playlist ids and playTrack(0) go to the static
 * StreamingServiceManager.currentService only when it is non-null. The player screen opens either
 * way, with the pager's id, title, artist and album arrays and playFlag "native". Disconnection is
 * ignored.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class FavoritesServiceConnection implements ServiceConnection {
    final MyFavoritesPager pager;

    FavoritesServiceConnection(MyFavoritesPager favoritesPager) {
        pager = favoritesPager;
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.logError("BBB", "onServiceConnected");
        if (StreamingServiceManager.currentService != null) {
            Logger.logError("BBB", "mService");
            StreamingServiceManager.currentService.setSongIds(pager.songIds);
            StreamingServiceManager.currentService.playTrack(0);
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
