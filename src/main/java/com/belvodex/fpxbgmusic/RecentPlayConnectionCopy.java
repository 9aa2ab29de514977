/*
 * Pager state is read at the moment of connection, so the track played is whichever index the last
 * long press stored, taken from the ids array the pager holds then.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

/**
 * Binding callback that passes pager.songIds and selectedIndex to the streaming service, then opens
 * PlayerPager.
 */
class RecentPlayConnectionCopy implements ServiceConnection {
	final RecentPager pager;

	RecentPlayConnectionCopy(RecentPager pager) {
		this.pager = pager;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.logError("BBB", "onServiceConnected");
		// A null current service skips playback only; PlayerPager is started either way.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			StreamingServiceManager.currentService.setSongIds(pager.songIds);
			StreamingServiceManager.currentService
					.playTrack(pager.selectedIndex);
		}
		// Titles come from songNames, and all four arrays are sent whole, so PlayerPager receives
		// the full list.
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
