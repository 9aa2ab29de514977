/*
 * Service connection used by a download row's play button. Once the streaming service is bound it
 * loads the pager's song id list into the service, starts the track at the listener's position,
 * and opens PlayerPager with the full id, title, artist and album arrays.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class DownloadItemPlayServiceConnection implements ServiceConnection {
	final DownloadItemClickListener listener;
	DownloadItemPlayServiceConnection(DownloadItemClickListener paramDownloadItemClickListener) {
		this.listener = paramDownloadItemClickListener;
	}

	public void onServiceConnected(ComponentName paramComponentName,
			IBinder paramIBinder) {
		Logger.logError("BBB", "onServiceConnected");
		// When no service is held, playback is skipped but the player screen still opens.
		if (StreamingServiceManager.currentService != null) {
			Logger.logError("BBB", "mService");
			// The id list is set before playTrack so that the position indexes this pager's list.
			StreamingServiceManager.currentService.setSongIds(listener.pager.songIds);
			StreamingServiceManager.currentService.playTrack(listener.position);
		}
		Intent localIntent = new Intent(listener.pager.context, PlayerPager.class);
		localIntent.putExtra("_ids", listener.pager.songIds);
		localIntent.putExtra("_titles", listener.pager.songTitles);
		localIntent.putExtra("_artists", listener.pager.songArtists);
		localIntent.putExtra("_albums", listener.pager.songAlbums);
		localIntent.putExtra("playFlag", "native");
		listener.pager.startActivity(localIntent);
	}

	public void onServiceDisconnected(ComponentName paramComponentName) {
	}
}
