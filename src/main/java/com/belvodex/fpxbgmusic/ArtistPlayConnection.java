/*
 * Service-binding callback for the artist list. Once connected, it hands the list's song ids to
 * the streaming service, starts the track at the stored position, and opens PlayerPager with that
 * list's ids, titles, artists and albums.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class ArtistPlayConnection implements ServiceConnection {
	/**
	 * Index into pager.songIds of the track to play, fixed when the connection is built.
	 */
	final int position;
	final ArtistListPager pager;

	ArtistPlayConnection(ArtistListPager pager,int position) {
		this.pager = pager;
		this.position = position; 
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.logError("BBB", "onServiceConnected");
		// With no current service nothing plays, but PlayerPager is still opened below.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			StreamingServiceManager.currentService.setSongIds(pager.songIds);
			StreamingServiceManager.currentService.playTrack(position);
		}
		Intent intent = new Intent(pager.context,
				PlayerPager.class);
		intent.putExtra("_ids", pager.songIds);
		intent.putExtra("_titles", pager.titles);
		intent.putExtra("_artists", pager.artists);
		intent.putExtra("_albums", pager.albums);
		intent.putExtra("playFlag", "native");
		pager.startActivity(intent);
	}
}
