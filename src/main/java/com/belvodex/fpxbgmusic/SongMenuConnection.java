/*
 * After the streaming service binds, loads SongsPager's songIds into it and plays from
 * pager.selectedPosition. It then opens PlayerPager with the full ids, titles, artists and albums
 * arrays, and reaches the pager through the SongItemClickListener that created it.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class SongMenuConnection implements ServiceConnection {

    final SongItemClickListener parent;

    SongMenuConnection(SongItemClickListener parent) {
        this.parent = parent;
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logError("BBB", "onServiceConnected");
        if (StreamingServiceManager.currentService != null) {
            Logger.logError("BBB", "mService");
            StreamingServiceManager.currentService.setSongIds(parent.pager.songIds);
            // Reads the pager's selectedPosition, not the listener's own position.
            // SongItemClickListener.onClick sets it before binding; for example, tapping row 2
            // passes 2 to playTrack.
            StreamingServiceManager.currentService.playTrack(parent.pager.selectedPosition);
        }
        // Runs even when currentService is null, so the player opens without a track being started
        // here.
        Intent intent = new Intent(parent.pager,PlayerPager.class);
        intent.putExtra("_ids", parent.pager.songIds);
        intent.putExtra("_titles", parent.pager.songTitles);
        intent.putExtra("_artists", parent.pager.songArtists);
        intent.putExtra("_albums", parent.pager.songAlbums);
        intent.putExtra("playFlag", "native");
        parent.pager.startActivity(intent);
    }
}
