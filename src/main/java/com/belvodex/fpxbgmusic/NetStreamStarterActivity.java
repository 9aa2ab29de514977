/*
 * Turns a launch intent into a one-song list for the streaming service and then waits on the
 * service. onCreate reads the extras once into the static songs list, replacing any earlier list,
 * and binds the service with a connection object that holds this activity. The rest of the flow
 * runs in the connection and receiver objects that hold this activity. onDestroy undoes it in
 * order: the task, then the receiver, then the binding.
 */
package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Starts an online song in the streaming service's engine, which plays it while it downloads and
 * then saves it. It has no views: it binds the service (StreamServiceConnection), hands it the song
 * (ArrayListSaveTask) and closes once PlaybackStatusReceiver hears that the stream started or
 * failed.
 */
public class NetStreamStarterActivity extends Activity {
	/** The songs handed to the service, each a map with "url", "size" and "duration". */
	static ArrayList<HashMap<String, String>> songs;
	ArrayListSaveTask loadTask;
	/**
	 * Created once per activity and holding a reference to it, so the instance unregistered in
	 * onDestroy is the same one that was registered.
	 */
	BroadcastReceiver statusReceiver = new PlaybackStatusReceiver(this);
	/** Set to 1 by StreamServiceConnection when stopRequested was false at connect time. */
	int serviceStartFlag = 0;

	/**
	 * Builds the intent that starts a stream. It carries the same extras as PlayerPager's, so it
	 * can be retargeted to the player (as the service's notification does).
	 */
	public static Intent createIntent(Context context, String url, String song,
			String artist, String album, String lyricurl, boolean fromNoti) {
		// createIntent puts no size or duration, so a stream started through this intent reaches
		// the service with size "0" and duration "0".
		Intent intent = new Intent(context, NetStreamStarterActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", song);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		intent.putExtra("lyricurl", lyricurl);
		intent.putExtra("noti", fromNoti);
		return intent;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Bundle extras = getIntent().getExtras();
		// The service parses size and duration as numbers; a caller that doesn't know them
		// leaves 0.
		HashMap<String, String> song = new HashMap<String, String>();
		song.put("url", extras.getString("url"));
		song.put("size", String.valueOf(extras.getInt("size")));
		song.put("duration", String.valueOf(extras.getInt("duration")));
		// songs is static, so each new activity replaces the list; whatever reads it later sees
		// the song of the most recently started stream.
		songs = new ArrayList<HashMap<String, String>>();
		songs.add(song);
		// Binding completes asynchronously and onCreate returns at once; the connection object
		// takes over from there.
		StreamingServiceManager.bindService(this, new StreamServiceConnection(this));
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// The receiver is registered only once the service connected, and an error broadcast may
		// already have unregistered it.
		try {
			unregisterReceiver(statusReceiver);
		} catch (Exception e) {
		}
		// Pairs with the bindService call in onCreate.
		StreamingServiceManager.unbindService(this);
		super.onDestroy();
	}
}
