package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

/**
 * Hands the favorites list and the chosen position to the player service once bound, then opens the player
 */
class PositionServiceConnection implements ServiceConnection {
    final MyFavoritesPager pager;
    final int position;

    PositionServiceConnection(MyFavoritesPager favoritesPager, int startPosition) {
        this.pager = favoritesPager;
        this.position = startPosition;
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * The playlist is set and played from the start position only when a service instance exists,
     * but the player screen opens either way. The ids, titles, artists and albums arrays must stay
     * parallel, since they are all passed to the player.
     */
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.logError("BBB", "onServiceConnected");
        if (StreamingServiceManager.currentService != null) {
            Logger.logError("BBB", "mService");
            StreamingServiceManager.currentService.setSongIds(this.pager.songIds);
            StreamingServiceManager.currentService.playTrack(this.position);
        }

        Intent intent = new Intent(this.pager, PlayerPager.class);
        intent.putExtra("_ids", this.pager.songIds);
        intent.putExtra("_titles", this.pager.songTitles);
        intent.putExtra("_artists", this.pager.songArtists);
        intent.putExtra("_albums", this.pager.songAlbums);
        intent.putExtra("playFlag", "native");
        this.pager.startActivity(intent);
    }
}
