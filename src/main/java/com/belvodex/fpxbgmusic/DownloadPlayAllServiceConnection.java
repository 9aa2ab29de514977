/*
 * Service connection that plays the whole download list from the start. When the streaming service
 * binds it gives the service the pager's song ids, plays track 0 and opens PlayerPager with the
 * list's ids, titles, artists and albums.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class DownloadPlayAllServiceConnection implements ServiceConnection {
	final MydownloadPager pager;
	DownloadPlayAllServiceConnection(MydownloadPager pager) {
		this.pager = pager;
	}
	public void onServiceConnected(ComponentName paramComponentName,
			IBinder paramIBinder) {

		Logger.logError("BBB", "onServiceConnected");
		// Without a held service nothing plays, but the player screen is still launched.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			StreamingServiceManager.currentService.setSongIds(this.pager.songIds);
			StreamingServiceManager.currentService.playTrack(0);
		}
		Intent localIntent = new Intent(this.pager.context, PlayerPager.class);
		localIntent.putExtra("_ids", this.pager.songIds);
		localIntent.putExtra("_titles", this.pager.songTitles);
		localIntent.putExtra("_artists", this.pager.songArtists);
		localIntent.putExtra("_albums", this.pager.songAlbums);
		localIntent.putExtra("playFlag", "native");
		this.pager.startActivity(localIntent);
	}

	public void onServiceDisconnected(ComponentName paramComponentName) {
	}
}
