/*
 * Plays audio two ways and keeps listeners informed through broadcasts. Local files play on its
 * own MediaPlayer: setSongIds supplies database ids, and playTrack resolves a file path through
 * SongStore, records the play in history, then prepares and starts. When a track completes,
 * playNext picks the next index according to playMode and drops ids whose files no longer exist.
 * Network streams go through the static StreamDownloader engine, fed from a serialized playlist by
 * startPlaylist and playNextInList, and startForegroundPlayback posts the ongoing notification for
 * them. Starting a local track stops the engine first, a phone call stops the engine, and
 * currentIndex and songIds are shared by every local playback path.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.NetStreamStarterActivity;
import com.belvodex.fpxbgmusic.PlayerPager;
import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.database.CacheStore;
import com.belvodex.fpxbgmusic.database.DownloadStore;
import com.belvodex.fpxbgmusic.database.HistoryStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.player.storage.TrackInfo;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the MediaPlayer callbacks itself, so onCreate can register this one instance for
 * errors, completion, preparation and buffering.
 */
public class StreamingMediaPlaybackService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Static, so other code can reach it; onCreate replaces it and onDestroy sets it to null,
	 * which is why most uses here test it for null first.
	 */
	public static StreamDownloader engine;
	public static boolean stopRequested = false;
	public static final int NOTIFY_ME_ID = 1100;
	/**
	 * Reset to false whenever startPlaylist loads a new playlist.
	 */
	public static boolean downloadComplete = false;
	/**
	 * Held only by isPlaying while it reads both players' states.
	 */
	final Object playerLock = new Object();
	Context appContext;
	private boolean paused;
	private String durationText;
	public boolean isBusy;
	MediaPlayer mediaPlayer;
	/**
	 * Read from the "issave" preference in onCreate (default true), then kept current by
	 * onSharedPreferenceChanged.
	 */
	boolean saveEnabled = false;
	boolean parentSaveEnabled;
	int downloadRetries = 0;
	PowerManager.WakeLock wakeLock;
	boolean isPlayingTrack;
	/**
	 * When true, startForegroundPlayback leaves the engine's player as it is instead of starting
	 * it.
	 */
	boolean resumeAfterCall = false;
	boolean waitingForData = false;
	String trackTitle;
	String artistName;
	String albumName;
	/**
	 * Set to 1 by startForegroundPlayback and to 2 by pauseEngine.
	 */
	int playState;
	final Handler mainHandler = new Handler();
	/**
	 * The one binder handed to every client in onBind.
	 */
	private final IBinder binder = new ServiceBinder(this);
	String currentUrl;
	TrackInfo trackInfo;
	HistoryStore historyDb;
	SongStore songDb;
	DownloadStore downloadDb;
	CacheStore cacheDb;
	/**
	 * Each map holds "url", "size" and "duration" strings; size and duration are parsed as ints
	 * before streaming.
	 */
	private ArrayList<HashMap<String, String>> playlist;
	private int playlistIndex;
	/**
	 * Starts true; playTrack clears it and stopPlayback sets it, and onCompletion advances only
	 * while it is false.
	 */
	private boolean isStopped = true;
	/**
	 * Used by the title, artist, album and path lookups; recordPlayed uses songDb instead.
	 */
	SongStore mediaStore = null;
	int errorCount = 0;
	int bufferCount = 0;
	int progressCount = 0;
	boolean isPrepared = false;
	boolean autoPlay = true;
	boolean isRestarting = false;
	int lastPosition;

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The stored launch intent belongs to the finished track, so it is cleared even when
		// playback does not continue.
		IntentHolder.getInstance().setIntent(null);
		if (!isStopped) {
			playNext();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false tells MediaPlayer the error was not handled, so it then calls
		// onCompletion, which moves on to the next track.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

	}

	/**
	 * Takes the values 0 to 3: 0 wraps around the list, 1 stops at either end, 2 replays the
	 * current index, 3 picks at random.
	 */
	public int playMode = 0;
	/**
	 * Index into songIds; -1 is treated everywhere as "no song", and the navigation methods stop
	 * playback when they see it.
	 */
	private int currentIndex = 0;
	/**
	 * Null until setSongIds is called; the lookup helpers then return empty strings.
	 */
	private int[] songIds = null;

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger.logError("BBB", "onBind");
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaStore = new SongStore(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		// Lets MediaPlayer hold a partial wake lock while it plays, so local playback keeps
		// running with the screen off.
		mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
		appContext = this;
		// The engine keeps a reference to this service, and phone, preference and media receivers
		// are registered right after; onDestroy undoes each of them.
		engine = new StreamDownloader(this);
		registerMediaReceiver();
		PreferenceManager.getDefaultSharedPreferences(appContext)
				.registerOnSharedPreferenceChangeListener(this);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFY_ME_ID);
		historyDb = new HistoryStore(appContext);
		songDb = new SongStore(appContext);
		downloadDb = new DownloadStore(appContext);
		cacheDb = new CacheStore(appContext);
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(answerReceiver, filter);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(
				phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Not reference-counted, so the single release in onDestroy frees it however many times it
		// was acquired.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wakeLock.setReferenceCounted(false);
		// Only the starting values are read here; later changes arrive through the listener
		// registered above.
		saveEnabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("issave", true);
		parentSaveEnabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("parent_issave", true);
	}

	@Override
	public void onDestroy() {
		// The local player is released and nulled first, so isPlaying below only checks the
		// engine.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		stopForegroundCompat();
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFY_ME_ID);
		if (isPlaying())
			Logger.logError("StreamingMediaPlaybackService",
					"Service being destroyed while still playing.");
		// Stops and releases the engine's player before the static field is cleared, so nothing
		// later reaches a live player through it.
		releaseEngine();
		engine = null;
		// This drops pending messages, including the delayed one from scheduleFadeIn, so
		// none reach FadeHandler after destruction.
		messageHandler.removeCallbacksAndMessages(null);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (mediaMountReceiver != null) {
			unregisterReceiver(mediaMountReceiver);
			mediaMountReceiver = null;
		}
		if (answerReceiver != null)
			unregisterReceiver(answerReceiver);
		PreferenceManager.getDefaultSharedPreferences(appContext)
				.unregisterOnSharedPreferenceChangeListener(this);
		// The lock was made in onCreate, so it is not null here.
		wakeLock.release();
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Starting the service only reloads the stored play mode; it does not start any playback.
		loadPlayMode();
	}

	/**
	 * Reads the int stored under "playmodle" in the private preferences file of the same name,
	 * defaulting to 0.
	 */
	public void loadPlayMode() {
		SharedPreferences sp = this.getSharedPreferences("playmodle",
				Context.MODE_PRIVATE);
		playMode = sp.getInt("playmodle", 0);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * True once a track has been started and not stopped since.
	 */
	public boolean isStarted() {
		return !isStopped;
	}

	/**
	 * The argument is the current mode and the method moves to the next one: 2 becomes 3, and 3
	 * wraps to 0. Any other value leaves the mode unchanged, but the status broadcast is still
	 * sent.
	 */
	public void setPlayMode(int mode) {
		switch (mode) {
		case 0:
			playMode = 1;
			AppUtils.savePlayMode(this, 1);
			break;
		case 1:
			playMode = 2;
			AppUtils.savePlayMode(this, 2);
			break;
		case 2:
			playMode = 3;
			AppUtils.savePlayMode(this, 3);
			break;
		case 3:
			playMode = 0;
			AppUtils.savePlayMode(this, 0);
			break;
		default:
			break;
		}
		broadcastStatus("com.yjw.updateflag");
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setSongIds(int[] ids) {
		this.songIds = ids;
	}

	/**
	 * Order matters: the stream engine is stopped before the local player starts, so only one
	 * source plays. The index is stored before recordPlayed, which reads songIds at that index.
	 * prepare() is synchronous, which is why onPrepared has nothing to do. An IOException is only
	 * logged, and the service then counts as started even though nothing plays.
	 */
	public void playTrack(int index) {
		this.loadPlayMode();
		isStopped = false;
		paused = false;
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFY_ME_ID);
		stopEngine();
		String filePath = getFilePath(index);
		this.currentIndex = index;
		recordPlayed(songIds[currentIndex]);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			broadcastStatus("com.yjw");
		} catch (IOException e) {
			Logger.logWarn("StreamingMediaPlaybackService", "", e);
		}
	}

	/**
	 * Continues the prepared track from where pause left it. It does not load a track, so with
	 * currentIndex at -1 it stops and broadcasts completion instead.
	 */
	public void playOrResume() {
		if (currentIndex == -1) {
			Toast.makeText(this, "no song is playing", Toast.LENGTH_LONG).show();
			stopPlayback();
			sendBroadcast(new Intent(
					"com.belvodex.fpxbgmusicstreaming_playbackcomplete"));
			return;
		}
		paused = false;
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		updateNotification();
	}

	/**
	 * The notification is removed before the player pauses, so a paused track shows no ongoing
	 * notification.
	 */
	public void pause() {
		stopForegroundAndCancel();
		paused = true;
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	/**
	 * "order.finish" is broadcast before the player stops. broadcastStatus skips
	 * updateNotification for that action, so the IntentHolder intent cleared at the end is not
	 * stored again. After stop() the player must be prepared again, which playTrack does through
	 * reset.
	 */
	public void stopPlayback() {
		isStopped = true;
		stopForegroundCompat();
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFY_ME_ID);
		broadcastStatus("order.finish");
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		IntentHolder.getInstance().setIntent(null);
	}

	public void playNext() {
		if (currentIndex == -1) {
			Toast.makeText(this, "no song is playing", Toast.LENGTH_LONG).show();
			stopPlayback();
			sendBroadcast(new Intent(
					"com.belvodex.fpxbgmusicstreaming_playbackcomplete"));
			return;
		}
		// Each branch that finds a missing file removes that id from songIds and calls playNext
		// again. The list shrinks on every pass, so the recursion ends, and each level also sends
		// "com.yjw" on top of the one from playTrack.
		switch (playMode) {
		case 0:
			if (songIds.length > 0) {
				// From the last slot it wraps to 0; with three ids, index 2 becomes 0.
				if (currentIndex == songIds.length - 1) {
					currentIndex = 0;
				} else if (currentIndex != -1) {
					currentIndex++;
				}
				if (currentIndex != -1) {
					String tempPath = getFilePath(currentIndex);
					File file = new File(tempPath);
					if (!file.exists()) {
						// Both copies close the gap left by the missing id. Stepping the index
						// back one (or to the new last slot when it was 0) makes the recursive
						// increment land on the entry that slid into the gap. Example: [a,b,c,d]
						// at 1 moves to 2; if c is missing the list becomes [a,b,d], the index
						// becomes 1, and the recursion plays index 2, which is d. If only one
						// missing id was left, the index becomes -1 and the recursion stops
						// playback.
						int[] temp = new int[songIds.length - 1];
						System.arraycopy(songIds, 0, temp, 0, currentIndex);
						System.arraycopy(songIds, currentIndex + 1, temp,
								currentIndex, temp.length - currentIndex);
						if (currentIndex == 0) {
							currentIndex = temp.length - 1;
						} else {
							currentIndex--;
						}
						songIds = temp;
						playNext();
					} else {
						this.playTrack(currentIndex);
					}
					broadcastStatus("com.yjw");
				}
			}
			break;
		case 1:
			// Mode 1 does not wrap: at the last slot it stops with a toast and the completion
			// broadcast.
			if (currentIndex == songIds.length - 1
					|| currentIndex == -1) {
				if ((currentIndex == songIds.length - 1)
						&& (currentIndex != -1)) {
					Toast.makeText(this, "no song is playing",
							Toast.LENGTH_LONG).show();
					stopPlayback();
					Intent intent = new Intent(
							"com.belvodex.fpxbgmusicstreaming_playbackcomplete");
					sendBroadcast(intent);
				}
			} else {
				currentIndex++;
				String tempPath = getFilePath(currentIndex);
				File file = new File(tempPath);
				if (currentIndex != -1) {
					if (!file.exists()) {
						// The index is stepped back so the recursion's increment returns to the
						// same slot. Example: [a,b,c] at 0 moves to 1; if b is missing the list
						// becomes [a,c], and the recursion plays index 1, which is c. If the
						// removed id was the last one, the recursion finds itself at the end and
						// stops.
						int[] temp = new int[songIds.length - 1];
						System.arraycopy(songIds, 0, temp, 0, currentIndex);
						System.arraycopy(songIds, currentIndex + 1, temp,
								currentIndex, temp.length - currentIndex);
						songIds = temp;
						currentIndex--;
						playNext();
					} else {
						this.playTrack(currentIndex);
					}
					broadcastStatus("com.yjw");
				}
			}
			break;
		case 2:
			// Mode 2 replays the same index, and a missing file stops playback rather than being
			// removed.
			if (currentIndex != -1) {
				String tempPath = getFilePath(currentIndex);
				File file = new File(tempPath);
				if (!file.exists()) {
					Toast.makeText(this, "the file is not exist",
							Toast.LENGTH_LONG).show();
					stopPlayback();
					Intent intent = new Intent(
							"com.belvodex.fpxbgmusicstreaming_playbackcomplete");
					sendBroadcast(intent);
				} else {
					this.playTrack(currentIndex);
					broadcastStatus("com.yjw");
				}
			}
			break;
		case 3:
			if (currentIndex != -1) {
				if (songIds.length <= 0) {
					return;
				}
				// Returns -1 when only one id is left, so random mode with a single song stops
				// instead of replaying it.
				currentIndex = randomIndex();
				Logger.logInfo("info", "Random-> " + currentIndex);
				if (currentIndex != -1) {
					String tempPath = getFilePath(currentIndex);
					File file = new File(tempPath);
					if (!file.exists()) {
						// The index is not adjusted here, because the recursive call draws a fresh
						// random index over the shorter list.
						int[] temp = new int[songIds.length - 1];
						System.arraycopy(songIds, 0, temp, 0, currentIndex);
						System.arraycopy(songIds, currentIndex + 1, temp,
								currentIndex, temp.length - currentIndex);
						songIds = temp;
						playNext();
					} else {
						this.playTrack(currentIndex);
					}
					broadcastStatus("com.yjw");
				} else {
					Toast.makeText(this, "no song is playing",
							Toast.LENGTH_LONG).show();
					stopPlayback();

					Intent intent = new Intent(
							"com.belvodex.fpxbgmusicstreaming_playbackcomplete");
					sendBroadcast(intent);
				}
			}
			break;
		}
	}

	public void playPrevious() {
		if (currentIndex == -1) {
			Toast.makeText(this, "no song is playing", Toast.LENGTH_LONG).show();
			stopPlayback();
			sendBroadcast(new Intent(
					"com.belvodex.fpxbgmusicstreaming_playbackcomplete"));
			return;
		}
		// Mirrors playNext, stepping backwards; a missing file is removed from songIds and the
		// method calls itself again.
		switch (playMode) {
		case 0:
			if (songIds.length > 0) {
				Logger.logInfo("info", "List->1 " + currentIndex);
				if (currentIndex == 0) {
					currentIndex = songIds.length - 1;
				} else if (currentIndex != -1) {
					currentIndex--;
				}
				if (currentIndex != -1) {
					Logger.logInfo("info", "List->2 " + currentIndex);
					String tempPath = getFilePath(currentIndex);
					File file = new File(tempPath);
					if (!file.exists()) {
						// Missing files are removed the same way before playPrevious runs again.
						// Each pass shrinks songIds by one, so the recursion ends. currentIndex
						// stays, so the recursive call steps back onto the entry before the removed
						// one (from the last slot, onto the new last slot).
						int[] temp = new int[songIds.length - 1];
						System.arraycopy(songIds, 0, temp, 0, currentIndex);
						System.arraycopy(songIds, currentIndex + 1, temp,
								currentIndex, temp.length - currentIndex);
						songIds = temp;
						Logger.logInfo("info", "List->3 " + currentIndex);
						playPrevious();
					} else {
						this.playTrack(currentIndex);
					}
				}
				broadcastStatus("com.yjw");
			} else {
				broadcastStatus("com.yjw");
			}
			break;
		case 1:
			// Mode 1 does not wrap backwards: at slot 0 it stops with a toast and the completion
			// broadcast.
			if (currentIndex == 0 || currentIndex == -1) {
				if ((currentIndex == 0) && (currentIndex != -1)) {
					Toast.makeText(this, "no song is playing",
							Toast.LENGTH_LONG).show();
					stopPlayback();
					Intent intent = new Intent(
							"com.belvodex.fpxbgmusicstreaming_playbackcomplete");
					sendBroadcast(intent);
				}
			} else {
				currentIndex--;
				String tempPath = getFilePath(currentIndex);
				File file = new File(tempPath);
				if (!file.exists()) {
					// The index is kept, so the recursion steps back once more. Example: [a,b,c]
					// at 2 moves to 1; if b is missing the list becomes [a,c], and the recursion
					// plays index 0, which is a.
					int[] temp = new int[songIds.length - 1];
					System.arraycopy(songIds, 0, temp, 0, currentIndex);
					System.arraycopy(songIds, currentIndex + 1, temp,
							currentIndex, temp.length - currentIndex);
					songIds = temp;
					playPrevious();
				} else {
					this.playTrack(currentIndex);
				}
				broadcastStatus("com.yjw");
			}
			break;
		case 2:
			if (currentIndex != -1) {
				String tempPath = getFilePath(currentIndex);
				File file = new File(tempPath);
				if (!file.exists()) {
					Toast.makeText(this, "the file is not exist",
							Toast.LENGTH_LONG).show();
					stopPlayback();
					Intent intent = new Intent(
							"com.belvodex.fpxbgmusicstreaming_playbackcomplete");
					sendBroadcast(intent);
				} else {
					this.playTrack(currentIndex);
					broadcastStatus("com.yjw");
				}
			}
			break;
		// Random mode ignores direction: a fresh index is drawn just as in playNext, and a missing
		// file is removed before drawing again.
		case 3:
			if (currentIndex != -1) {
				if (songIds.length <= 0) {
					return;
				}
				currentIndex = randomIndex();
				if (currentIndex != -1) {
					String tempPath = getFilePath(currentIndex);
					File file = new File(tempPath);
					if (!file.exists()) {
						int[] temp = new int[songIds.length - 1];
						System.arraycopy(songIds, 0, temp, 0, currentIndex);
						System.arraycopy(songIds, currentIndex + 1, temp,
								currentIndex, temp.length - currentIndex);
						songIds = temp;
						playPrevious();
					} else {
						this.playTrack(currentIndex);
					}
				} else {
					Toast.makeText(this, "no song is playing",
							Toast.LENGTH_LONG).show();
					stopPlayback();
					Intent intent = new Intent(
							"com.belvodex.fpxbgmusicstreaming_playbackcomplete");
					sendBroadcast(intent);
				}
			}
			broadcastStatus("com.yjw");
			break;
		}
	}

	private int randomIndex() {
		// Returns -1 when only one id is left, and callers treat that like no playing song.
		// Otherwise Math.random() is below 1.0, so with four ids Math.random()*4 truncates to 0..3
		// and never reaches the length. The current slot can be drawn again.
		if (currentIndex == -1 || songIds.length - 1 == 0) {
			return -1;
		}
		return (int) (Math.random() * (songIds.length));
	}

	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	/**
	 * Both this and getDuration report milliseconds straight from MediaPlayer, in the local
	 * player's state.
	 */
	public int getPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	/**
	 * Calls Service.stopForeground(true) reflectively; true also removes the foreground
	 * notification. If the lookup or the call throws, a second reflective method is tried, and any
	 * error from that attempt is only printed, so callers always carry on.
	 */
	public void stopForegroundCompat() {
		try {
			Method stopForegroundMethod = Service.class.getMethod("stopForeground",
					new Class[] { Boolean.TYPE });
			if (stopForegroundMethod != null) {
				stopForegroundMethod.invoke(this, new Object[] { Boolean.valueOf(true) });
				return;
			}
		} catch (Exception e) {
			try {
				Method setForegroundMethod = Service.class.getMethod("setFoureground",
						new Class[] { Boolean.TYPE });
				((NotificationManager) this
						.getSystemService(Context.NOTIFICATION_SERVICE))
						.cancel(NOTIFY_ME_ID);
				if (setForegroundMethod != null) {
					setForegroundMethod.invoke(this,
							new Object[] { Boolean.valueOf(false) });
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Nothing is sent while currentIndex is -1. The PlaylistEntry extra costs three separate
	 * SongStore queries, one each for title, artist and album, all keyed by songIds[currentIndex].
	 */
	public void broadcastStatus(String action) {
		if (currentIndex == -1) {
			return;
		}
		Intent playStatus = new Intent(action);
		PlaylistEntry mInfo = new PlaylistEntry();
		mInfo.title = getTitle(currentIndex);
		mInfo.artist = getArtist(currentIndex);
		mInfo.album = getAlbum(currentIndex);
		Logger.logError("AAA", "AAA->index->" + currentIndex);
		Logger.logError("AAA", "AAA->mInfo.title->" + mInfo.title);
		playStatus.putExtra("mInfo", mInfo);
		sendBroadcast(playStatus);
		if (!"order.finish".equals(action)) {
			updateNotification();
		}
	}

	/**
	 * The title is cut at its first "(": "Song (Live)" becomes "Song ", keeping the trailing
	 * space. Empty artist or album text falls back to string resources.
	 */
	public void updateNotification() {
		String tTitle = getTitle(currentIndex);
		String aName = getArtist(currentIndex);
		String aAlbum = getAlbum(currentIndex);
		if (tTitle.contains("(")) {
			tTitle = tTitle.substring(0, tTitle.indexOf("("));
		} else if (tTitle.contains(" (")) {
			tTitle = tTitle.substring(0, tTitle.indexOf(" ("));
		}

		RemoteViews view = new RemoteViews(getPackageName(),
				R.layout.statusbar);
		view.setImageViewResource(R.id.icon, android.R.drawable.ic_media_play);
		view.setTextViewText(R.id.trackname, AppUtils.convertCharset(tTitle));
		if (aName == null || aName.length() <= 0) {
			aName = getString(R.string.UNKNOWN_ARTIST);
		}
		if (aAlbum == null || aAlbum.length() <= 0) {
			aAlbum = getString(R.string.UNKNOWN_ALBUM);
		}
		view.setTextViewText(R.id.martist, AppUtils.convertCharset(aName));
		view.setTextViewText(R.id.artistalbum, AppUtils.convertCharset(aAlbum));
		// Starting intent
		Intent intent = new Intent(this, PlayerPager.class);
		intent.putExtra("n_flag", "notify");
		intent.putExtra("playFlag", "native");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		IntentHolder.getInstance().setIntent(intent);
	}

	public void stopForegroundAndCancel() {
		stopForegroundCompat();
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFY_ME_ID);
	}

	/**
	 * Returns "" when songIds is null or no row matches; otherwise it returns the column value of
	 * the first row. The path, artist and album helpers below work the same way.
	 */
	private String getTitle(int index) {
		String title = "";
		if (songIds == null) {
			return title;
		}
		int songId = songIds[index];
		Cursor cursor = mediaStore.querySongById(songId);
		if (cursor.moveToNext()) {
			title = cursor.getString(cursor
					.getColumnIndex("m_title"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return title;
	}

	private String getFilePath(int index) {
		String filePath = "";
		if (songIds == null) {
			return filePath;
		}
		int songId = songIds[index];
		Cursor cursor = mediaStore.querySongById(songId);
		if (cursor.moveToNext()) {
			filePath = cursor.getString(cursor
					.getColumnIndex("m_fpath"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return filePath;
	}

	private String getArtist(int index) {
		String artist = "";
		if (songIds == null) {
			return artist;
		}
		int songId = songIds[index];
		Cursor cursor = mediaStore.querySongById(songId);
		if (cursor.moveToNext()) {
			artist = cursor.getString(cursor
					.getColumnIndex("m_artist"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return artist;
	}

	private String getAlbum(int index) {
		String album = "";
		if (songIds == null) {
			return album;
		}
		int songId = songIds[index];
		Cursor cursor = mediaStore.querySongById(songId);
		if (cursor.moveToNext()) {
			album = cursor.getString(cursor.getColumnIndex("m_album"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return album;
	}

	/**
	 * Both are built during field initialization with this service, then registered in onCreate
	 * and unregistered in onDestroy.
	 */
	protected BroadcastReceiver answerReceiver = new PhoneCallReceiver(this);
	private PhoneStateListener phoneStateListener = new CallStateListener(this);
	private BroadcastReceiver mediaMountReceiver = null;

	public void onCallStateChanged(int state) {
		// A ringing call stops the stream. Any other state change also stops it while it is still
		// playing. Only the streaming engine is affected, not mediaPlayer.
		if (engine != null && engine.getPlayer() != null
				&& (state == TelephonyManager.CALL_STATE_RINGING || engine.getPlayer().isPlaying()))
			stopEngine();
	}

	/**
	 * The null check stops a second registration. The "file" data scheme is needed because media
	 * mount and eject broadcasts carry a file: URI, and a filter without a scheme would not match
	 * them.
	 */
	public void registerMediaReceiver() {
		if (mediaMountReceiver == null) {
			mediaMountReceiver = new MediaMountReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_EJECT);
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addDataScheme("file");
			registerReceiver(mediaMountReceiver, filter);
		}
	}

	/**
	 * Stops the current stream before telling listeners that the metadata changed.
	 */
	public void onTrackChanged(String trackUrl) {
		stopEngine();
		sendAction("com.belvodex.fpxbgmusicstreaming_metachanged");
	}

	private void sendAction(String action) {
		sendBroadcast(new Intent(action));
	}

	/**
	 * Posts message 4 to messageHandler after 10 ms, where FadeHandler handles it; cancelFadeIn
	 * and onDestroy remove it.
	 */
	final void scheduleFadeIn() {
		messageHandler.sendEmptyMessageDelayed(4, 10L);
	}

	/**
	 * Drops the pending fade step that scheduleFadeIn posted.
	 */
	final void cancelFadeIn() {
		messageHandler.removeMessages(4);
	}

	/**
	 * Stops local playback first, then swaps the playlist under the service's monitor and always
	 * starts at entry 0. Only IOException is caught, so a size or duration that is not a number
	 * throws NumberFormatException out of this method.
	 */
	public void startPlaylist(final Bundle bundle, Context context) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFY_ME_ID);
		stopPlayback();
		synchronized (this) {
			playlist = (ArrayList<HashMap<String, String>>) bundle
					.getSerializable("arraylist");
			playlistIndex = 0;
			downloadComplete = false;
			currentUrl = playlist.get(playlistIndex).get("url");
			String size = playlist.get(playlistIndex).get("size");
			durationText = playlist.get(playlistIndex).get("duration");
			trackInfo = null;
			// A fresh TrackInfo per playlist holds the stream URL, and startForegroundPlayback
			// later adds the artist, album and title.
			trackInfo = new TrackInfo();
			trackInfo.setFavorite(true);
			trackInfo.setDataUrl(currentUrl);
			try {
				engine.startStreaming(currentUrl, Integer.parseInt(size),
						Integer.parseInt(durationText));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps past the end: with three entries, index 2 becomes 3 and then resets to 0. The metadata
	 * broadcast goes out before streaming starts.
	 */
	public void playNextInList() {
		stopEngine();
		playlistIndex++;
		if (playlistIndex >= playlist.size())
			playlistIndex = 0;
		this.currentUrl = playlist.get(playlistIndex).get("url");
		String size = playlist.get(playlistIndex).get("size");
		durationText = playlist.get(playlistIndex).get("duration");
		try {
			sendAction("com.belvodex.fpxbgmusicstreaming_metachanged");
			engine.startStreaming(currentUrl, Integer.parseInt(size),
					Integer.parseInt(durationText));
		} catch (IOException e) {
			Logger.logWarn("StreamingMediaPlaybackService", "", e);
		}
	}

	/**
	 * True if either player is playing. An IllegalStateException from the engine's player, such as
	 * after release, counts as not playing.
	 */
	public boolean isPlaying() {
		boolean enginePlaying = false;
		boolean localPlaying = false;
		synchronized (this.playerLock) {
			if (engine != null) {
				if (engine.getPlayer() != null) {
					try {
						enginePlaying = engine.getPlayer().isPlaying();
					} catch (IllegalStateException e) {
						enginePlaying = false;
					}
				}
			}
			if (this.mediaPlayer != null)
				localPlaying = this.mediaPlayer.isPlaying();
			return enginePlaying | localPlaying;
		}
	}

	/**
	 * The engine's player is started before the notification is built. A null artist or album then
	 * throws, and the outer catch only logs it, so no notification is posted while audio plays.
	 */
	public void startForegroundPlayback(String tTitle, String aName,
			String aAlbum) {
		// startPlaylist made trackInfo and stored the stream URL in it, which saveToLibrary needs.
		if (trackInfo != null) {
			trackInfo.setArtist(aName);
			trackInfo.setAlbum(aAlbum);
			trackInfo.setTitle(tTitle);
		}
		trackTitle = tTitle;
		artistName = aName;
		albumName = aAlbum;
		try {
			if (engine == null)
				return;

			// resumeAfterCall keeps a pause for a call from being undone by restarting the engine's
			// player.
			if (engine.getPlayer() != null && !resumeAfterCall) {
				engine.getPlayer().start();
			}
			isPlayingTrack = true;
			playState = 1;
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews view = new RemoteViews(getPackageName(),
					R.layout.statusbar);
			view.setImageViewResource(R.id.icon,
					R.drawable.stat_notify_musicplayer);
			view.setTextViewText(R.id.trackname,
					AppUtils.convertCharset(trackTitle));
			if (artistName.length() <= 0) {
				artistName = getString(R.string.UNKNOWN_ARTIST);
			}
			if (albumName.length() <= 0) {
				albumName = getString(R.string.UNKNOWN_ALBUM);
			}
			view.setTextViewText(R.id.martist,
					AppUtils.convertCharset(artistName));
			view.setTextViewText(R.id.artistalbum,
					AppUtils.convertCharset(albumName));
			Notification notification = new Notification();
			Logger.logError("AAA", "ONLINE notify");
			notification.contentView = view;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.icon = R.drawable.stat_notify_musicplayer;
			// Starting intent

			final Intent nowPlayingIntent = NetStreamStarterActivity.createIntent(this,
					getCurrentUrl(), trackTitle, artistName, albumName, "",
					true);
			nowPlayingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Copies the intent built for NetStreamStarterActivity, keeping its extras, then
			// setClass sends it to PlayerPager instead. FLAG_UPDATE_CURRENT replaces the extras of
			// any earlier PendingIntent with request code 0.
			Intent notificationIntent = new Intent(nowPlayingIntent);
			notificationIntent.putExtra("stack_parent", 0);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.setClass(this, PlayerPager.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;
			try {
				// Looks up startForeground(int, Notification) reflectively; if that fails, the
				// fallback tries another method and posts the notification through
				// NotificationManager.
				Method startFGMethod = Service.class.getMethod(
						"startForeground", new Class[] { Integer.TYPE,
								Notification.class });
				if (startFGMethod != null) {
					startFGMethod.invoke(this, new Object[] {
							Integer.valueOf(NOTIFY_ME_ID), notification });
				}
			} catch (Exception e) {
				try {
					Method startFGMethod = Service.class.getMethod(
							"setFoureground", new Class[] { Boolean.TYPE });
					if (startFGMethod != null) {
						startFGMethod.invoke(this,
								new Object[] { Boolean.valueOf(true) });
						mNotificationManager.notify(NOTIFY_ME_ID, notification);
					}
				} catch (Exception e1) {
					try {
						e1.printStackTrace();
					} catch (Exception e3) {
						Logger.logWarn("StreamingMediaPlaybackService", "", e3);
					}
				}
			}
		} catch (Exception e) {
			Logger.logWarn("StreamingMediaPlaybackService", "", e);
		}
	}

	/**
	 * Marks the stream as paused and removes the notification; exceptions are logged, not thrown.
	 */
	public void pauseEngine() {
		try {
			if (engine != null && engine.getPlayer() != null) {
				engine.getPlayer().pause();
				isPlayingTrack = false;
				playState = 2;
				Logger.logError(getClass().getName(), "pause");
				clearNotification();
			}
		} catch (Exception e) {
			Logger.logWarn("StreamingMediaPlaybackService", "", e);
		}
	}

	/**
	 * The hidden-progress broadcast is sent even when there is no engine. Stopping the player also
	 * clears the stored launch intent, and then the engine's waitUntilDone runs before the
	 * notification goes. Every exception is logged and swallowed, so playTrack and onTrackChanged
	 * always continue.
	 */
	public void stopEngine() {
		try {
			sendBroadcast(new Intent(
					"com.belvodex.fpxbgmusicstreaming_.hiddenprogress"));
			if (engine != null) {
				if (engine.getPlayer() != null) {
					engine.getPlayer().stop();
					IntentHolder.getInstance().setIntent(null);
				}
				engine.waitUntilDone();
				Logger.logError(getClass().getName(), "stop");
				clearNotification();
			}

		} catch (Exception e) {
			Logger.logWarn("StreamingMediaPlaybackService", "", e);
		}
	}

	/**
	 * Stops first, then releases the engine's player; after release that player cannot be used
	 * again.
	 */
	public void releaseEngine() {
		try {
			stopEngine();
			if (engine != null && engine.getPlayer() != null) {
				engine.getPlayer().release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to "" when playlistIndex is out of range.
	 */
	public String getCurrentUrl() {
		if (playlistIndex >= 0 && playlistIndex < playlist.size()) {
			return this.playlist.get(this.playlistIndex).get("url");
		}
		return "";
	}

	private void clearNotification() {
		stopForegroundCompat();
		((NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(NOTIFY_ME_ID);
	}

	/**
	 * Field initializers run in order, so the callback exists before the handler below is built
	 * with it. Handler() takes the looper of the thread constructing the service.
	 */
	Handler.Callback messageCallback = new FadeHandler(this);
	Handler messageHandler = new Handler(messageCallback);

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs,
			String changed) {
		// Only these two keys are tracked; other preference changes are ignored.
		if ("issave".equals(changed)) {
			saveEnabled = prefs.getBoolean(changed, true);
		}
		if ("parent_issave".equals(changed)) {
			parentSaveEnabled = prefs.getBoolean(changed, true);
		}
	}

	/**
	 * Checks only the local player, and reports false once onDestroy has released it.
	 */
	public boolean isMediaPlaying() {
		if (mediaPlayer == null)
			return false;
		return mediaPlayer.isPlaying();
	}

	/**
	 * Looks up the song; with no row or no file path it shows a toast and returns without touching
	 * history. A history row is matched by file path: a new one is inserted, otherwise the row is
	 * updated with fresh details and the current timestamp.
	 */
	public void recordPlayed(int songId) {
		Cursor mcursor = songDb.querySongById(songId);
		if (mcursor == null || mcursor.getCount() == 0) {
			Toast.makeText(this, "insert error", Toast.LENGTH_LONG).show();
			if (mcursor != null) mcursor.close();
			return;
		} else {
			mcursor.moveToFirst();
			String tempPath = mcursor.getString(mcursor.getColumnIndex("m_fpath"));
			if (tempPath == null) {
				Toast.makeText(this, "filepath error ", Toast.LENGTH_LONG)
						.show();
				mcursor.close();
				return;
			}
			Cursor cursor = historyDb.queryWhere(new String[] { "hp_id" }, "hp_fpath", new String[] { tempPath });
			long now = System.currentTimeMillis();// 当前时间
			String musicName = mcursor.getString(mcursor.getColumnIndex("m_title"));
			String artist = mcursor.getString(mcursor.getColumnIndex("m_artist"));
			String album = mcursor.getString(mcursor.getColumnIndex("m_album"));
			String lryUrl = mcursor.getString(mcursor.getColumnIndex("m_lyrics_path"));

			if (cursor == null || cursor.getCount() == 0) {
				Logger.logError("LW", "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb");
				// 把数据插入到hp_recentplay表当中
				historyDb.insert(songId, musicName, artist, album, lryUrl, tempPath, now);
			} else {
				Logger.logError("LW", "ccccccccccccccccccccccccccccccccccccccccccccccc");
				cursor.moveToNext();
				// 更新已经录入的hp_recentplay
				ContentValues values = new ContentValues();
				values.put("m_sid", songId);
				values.put("hp_songname",
						mcursor.getString(mcursor.getColumnIndex("m_title")));
				values.put("hp_atist",
						mcursor.getString(mcursor.getColumnIndex("m_artist")));
				values.put("hp_album",
						mcursor.getString(mcursor.getColumnIndex("m_album")));
				values.put("hp_fpath", tempPath);
				values.put("hp_lyricurl",
						mcursor.getString(mcursor.getColumnIndex("m_lyrics_path")));
				values.put("hp_timestamp", now);
				// The update is matched on m_sid, the song id, while the existence check above
				// matched on file path.
				historyDb.update(values, "m_sid", new String[] { songId + "" });
			}
			// Sent after either the insert or the update, so views listing recent plays can
			// refresh.
			sendBroadcast(new Intent("commit_recent_to_refresh_data"));
			// 关闭游标
			if (cursor != null) {
				cursor.close();
			}
			if (mcursor != null) {
				mcursor.close();
			}
		}
	}
}
