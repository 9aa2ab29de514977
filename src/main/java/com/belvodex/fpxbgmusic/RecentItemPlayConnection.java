/*
 * Once the streaming service binding connects, loads the recent pager's song ids into the current
 * service and plays the track at the action listener's index. It then opens PlayerPager with the
 * ids and the names, artists and albums arrays.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

/**
 * Play callback from the dialog. It uses the index stored in the action listener, not
 * pager.selectedIndex.
 */
class RecentItemPlayConnection implements ServiceConnection {
	final RecentItemActionListener action;

	RecentItemPlayConnection(RecentItemActionListener action) {
		this.action = action;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.logError("BBB", "onServiceConnected");
		// Without a current service, playback is skipped, but PlayerPager still opens.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			StreamingServiceManager.currentService
					.setSongIds(action.pager.songIds);
			StreamingServiceManager.currentService.playTrack(action.position);
		}
		// The pager itself serves as the Context for the intent.
		Intent intent = new Intent(action.pager,
				PlayerPager.class);
		intent.putExtra("_ids", action.pager.songIds);
		intent.putExtra("_titles", action.pager.songNames);
		intent.putExtra("_artists", action.pager.artists);
		intent.putExtra("_albums", action.pager.albums);
		intent.putExtra("playFlag", "native");
		action.pager.startActivity(intent);
	}
}
