/*
 * After the streaming service binds, loads the pager's songIds into it and plays the track at the
 * position of the row that was clicked. It then opens PlayerPager with the full ids, titles,
 * artists and albums arrays, and reads all of it through the ArtistItemClickListener that created
 * it.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class ArtistMenuConnection implements ServiceConnection {

    final ArtistItemClickListener parent;

    ArtistMenuConnection(ArtistItemClickListener parent) {
        this.parent = parent;
    }

    public void onServiceDisconnected(ComponentName name) {
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.logError("BBB", "onServiceConnected");
        if (StreamingServiceManager.currentService != null) {
            Logger.logError("BBB", "mService");
            StreamingServiceManager.currentService.setSongIds(parent.pager.songIds);
            // parent.position is the row the menu was opened for; for example, the fourth row
            // passes 3 to playTrack.
            StreamingServiceManager.currentService.playTrack(parent.position);
        }
        // Runs even when currentService is null, so the player opens without a track being started
        // here.
        Intent intent = new Intent(parent.pager.context,PlayerPager.class);
        intent.putExtra("_ids", parent.pager.songIds);
        intent.putExtra("_titles", parent.pager.titles);
        intent.putExtra("_artists", parent.pager.artists);
        intent.putExtra("_albums", parent.pager.albums);
        intent.putExtra("playFlag", "native");
        parent.pager.startActivity(intent);
    }
}
