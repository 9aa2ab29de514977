/*
 * Service connection for playing a favorite. Once bound it hands the favorites pager's song ids to
 * the streaming service, plays the track at the clicking listener's position, then opens
 * PlayerPager with the list's ids, titles, artists and albums.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class FavoritePlayServiceConnection implements ServiceConnection {
	final FavoriteItemClickListener listener;
	FavoritePlayServiceConnection(FavoriteItemClickListener paramFavoriteItemClickListener) {
		this.listener = paramFavoriteItemClickListener;
	}

	public void onServiceConnected(ComponentName name,
			IBinder service) {
		Logger.logError("BBB", "onServiceConnected");
		// Playback is skipped when no service is held, but the player screen still launches.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			StreamingServiceManager.currentService.setSongIds(listener.pager.songIds);
			StreamingServiceManager.currentService.playTrack(listener.position);
		}
		// The pager activity is the intent's context here, where the download variants use
		// pager.context.
		Intent intent = new Intent(listener.pager, PlayerPager.class);
		intent.putExtra("_ids", listener.pager.songIds);
		intent.putExtra("_titles", listener.pager.songTitles);
		intent.putExtra("_artists", listener.pager.songArtists);
		intent.putExtra("_albums", listener.pager.songAlbums);
		intent.putExtra("playFlag", "native");
		listener.pager.startActivity(intent);
	}

	public void onServiceDisconnected(ComponentName name) {
	}
}
