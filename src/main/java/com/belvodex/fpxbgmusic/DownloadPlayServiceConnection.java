/*
 * Service connection that starts the download list at a chosen position. On bind it loads the
 * pager's song ids into the streaming service, plays the track at that position and opens
 * PlayerPager with the full list's metadata.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class DownloadPlayServiceConnection implements ServiceConnection {
	/**
	 * Index into the pager's songIds, fixed when the connection is created.
	 */
	final int position;
	final MydownloadPager pager;
	DownloadPlayServiceConnection(MydownloadPager pager, int paramInt) {
		this.pager = pager;
		this.position = paramInt;
	}

	public void onServiceConnected(ComponentName paramComponentName,
			IBinder paramIBinder) {

		Logger.logError("BBB", "onServiceConnected");
		// Playback needs currentService; the player screen opens whether or not it is set.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			StreamingServiceManager.currentService.setSongIds(this.pager.songIds);
			StreamingServiceManager.currentService.playTrack(position);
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
