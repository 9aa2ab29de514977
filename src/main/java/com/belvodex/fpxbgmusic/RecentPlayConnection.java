/*
 * When the streaming service binding connects, passes the recent pager's song ids to the current
 * service and plays the track at pager.selectedIndex. It then opens PlayerPager with the ids and
 * the names, artists and albums arrays.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class RecentPlayConnection implements ServiceConnection {
	/**
	 * selectedIndex is read when the connection fires, not when it is created, so a later long
	 * press changes which track plays.
	 */
	final RecentPager pager;

	RecentPlayConnection(RecentPager pager) {
		this.pager = pager;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.logError("BBB", "onServiceConnected");
		// If currentService is null, nothing plays, yet PlayerPager still starts.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			StreamingServiceManager.currentService.setSongIds(pager.songIds);
			// selectedIndex is the mirrored data index set by the long-click handler, so it
			// lines up with pager.songIds.
			StreamingServiceManager.currentService
					.playTrack(pager.selectedIndex);
		}
		Intent intent = new Intent(pager,
				PlayerPager.class);
		intent.putExtra("_ids", pager.songIds);
		intent.putExtra("_titles", pager.songNames);
		intent.putExtra("_artists", pager.artists);
		intent.putExtra("_albums", pager.albums);
		intent.putExtra("playFlag", "native");
		pager.startActivity(intent);
	}
}
