/*
 * Handles the streaming service's status broadcasts on behalf of NetStreamStarterActivity. A load
 * error shows a toast and finishes the activity, and playback completion is only logged. The URL,
 * media player and update-load error actions each cancel the activity's loadTask, stop the service
 * engine, unregister statusReceiver, unbind and finish. Every other action finishes the activity;
 * preloadcomplete first starts foreground playback with the song, artist and album extras of the
 * activity's launching intent.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.Logger;

class PlaybackStatusReceiver extends BroadcastReceiver {
	final NetStreamStarterActivity activity;
	PlaybackStatusReceiver(NetStreamStarterActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.belvodex.fpxbgmusicstreaming_.loaderror")) {
			Toast.makeText(this.activity, "Fail. Try others", Toast.LENGTH_LONG)
					.show();

			Logger.logError(getClass().getName(), "about to quit 4");
			this.activity.finish();
			
		} else if (action.equals("com.belvodex.fpxbgmusicstreaming_playbackcomplete")) {
			// Playback completion leaves the activity open.
			Logger.logError(getClass().getName(), "about to quit 5");
		} else if(action.equals("com.belvodex.fpxbgmusic.URL_ERROR")){
			// cancel(true) allows a running task to be interrupted; the field is then nulled.
			if (this.activity.loadTask != null) {
				Logger.logError("async", "async");
				this.activity.loadTask.cancel(true);
				this.activity.loadTask = null;
			}
			if (StreamingServiceManager.currentService != null)
				StreamingServiceManager.currentService.stopEngine();
			// unregisterReceiver throws when the receiver is not registered, and unbinding may
			// fail too; errors are ignored so finish() is still reached.
			try {
				this.activity.unregisterReceiver(this.activity.statusReceiver);
			} catch (Exception e) {
			}
			try {
				StreamingServiceManager.unbindService(this.activity);
			} catch (Exception e) {
			}
			this.activity.finish();
		}
		else if(action.equals("com.belvodex.fpxbgmusic.MEDIAPLAYER_ERROR_")){	
			if (this.activity.loadTask != null) {
				Logger.logError("async", "async");
				this.activity.loadTask.cancel(true);
				this.activity.loadTask = null;
			}
			if (StreamingServiceManager.currentService != null)
				StreamingServiceManager.currentService.stopEngine();
			try {
				this.activity.unregisterReceiver(this.activity.statusReceiver);
			} catch (Exception e) {
			}
			try {
				StreamingServiceManager.unbindService(this.activity);
			} catch (Exception e) {
			}
			this.activity.finish();			
		}
		else if(action.equals("com.belvodex.fpxbgmusic.ERROR_UPDATE_LOAD")){
			if (this.activity.loadTask != null) {
				Logger.logError("async", "async");
				this.activity.loadTask.cancel(true);
				this.activity.loadTask = null;
			}
			if (StreamingServiceManager.currentService != null)
				StreamingServiceManager.currentService.stopEngine();
			try {
				this.activity.unregisterReceiver(this.activity.statusReceiver);
			} catch (Exception e) {
			}
			try {
				StreamingServiceManager.unbindService(this.activity);
			} catch (Exception e) {
			}
			this.activity.finish();
		}
		else {
			// These extras come from the intent that started the activity, not from the broadcast.
			Bundle extras = this.activity.getIntent().getExtras();
			// Foreground playback starts only on preloadcomplete with a held service;
			// asyncopencomplete and any other action reaching this branch just finish.
			if ((action.equals("com.belvodex.fpxbgmusicstreaming_.preloadcomplete"))
					&& (StreamingServiceManager.currentService != null)) {
				StreamingServiceManager.currentService
						.startForegroundPlayback(
								extras.getString("song"), extras
										.getString("artist"), extras
										.getString("album"));
			}
			this.activity.finish();
		}
	}
}
