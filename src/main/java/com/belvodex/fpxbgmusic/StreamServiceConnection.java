/*
 * Starts a stream load for NetStreamStarterActivity once the streaming service is bound. It
 * registers the activity's statusReceiver for the service's load, error and completion actions,
 * stops any track already playing, then launches an ArrayListSaveTask kept in loadTask, which the
 * status handling cancels on error.
 */
package com.belvodex.fpxbgmusic;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;

class StreamServiceConnection implements ServiceConnection {
	final NetStreamStarterActivity activity;
	StreamServiceConnection(NetStreamStarterActivity activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName name,
			IBinder binder) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvodex.fpxbgmusicstreaming_.asyncopencomplete");
		filter.addAction("com.belvodex.fpxbgmusicstreaming_.preloadcomplete");
		filter.addAction("com.belvodex.fpxbgmusicstreaming_.loaderror");
		
		filter.addAction("com.belvodex.fpxbgmusicstreaming_playbackcomplete");
		
		filter.addAction("com.belvodex.fpxbgmusic.URL_ERROR");
		filter.addAction("com.belvodex.fpxbgmusic.MEDIAPLAYER_ERROR_");
		filter.addAction("com.belvodex.fpxbgmusic.ERROR_UPDATE_LOAD");
		// Registered before the task starts, so status broadcasts sent during the load can reach
		// the receiver.
		this.activity.registerReceiver(this.activity.statusReceiver, filter);

		// Current playback is stopped only when a service is held and reports playing.
		if ((StreamingServiceManager.currentService != null)
				&& (StreamingServiceManager.currentService.isPlaying())) {
			StreamingServiceManager.currentService.stopEngine();
		}

		// loadTask is kept on the activity so error handling can cancel it and clear the field.
		this.activity.loadTask = new ArrayListSaveTask(this.activity);
		this.activity.loadTask.execute(new Void[0]);
		
		// Records in serviceStartFlag that no stop was requested at connect time.
		if (!StreamingMediaPlaybackService.stopRequested) {
			this.activity.serviceStartFlag = 1;
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		
	}
}
