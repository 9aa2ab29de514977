package com.belvodex.fpxbgmusic.mediaplayerservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.PlayerPager;
import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.IOException;

/**
 * Playback service driven by startService intents. state and mediaPlayer are static, so other
 * classes read them directly and there is only one player per process. The song is static too, so
 * Play after a stop, which ends the service, prepares it again in the next one.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, AudioFocusListener,
        MediaPlayer.OnBufferingUpdateListener {

    public static final String ACTION_TOGGLE_PLAYBACK = "com.belvodex.fpxbgmusic.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "com.belvodex.fpxbgmusic.action.PLAY";
    public static final String ACTION_PAUSE = "com.belvodex.fpxbgmusic.action.PAUSE";
    public static final String ACTION_STOP = "com.belvodex.fpxbgmusic.action.STOP";
    public static final String ACTION_SKIP = "com.belvodex.fpxbgmusic.action.SKIP";
    public static final String ACTION_REWIND = "com.belvodex.fpxbgmusic.action.REWIND";

    public static final String ACTION_URL = "com.belvodex.fpxbgmusic.action.URL";
    public static final String ACTION_DRAGSEEKBAR = "com.belvodex.fpxbgmusic.action.dragseekbar";

    ServiceHandler serviceHandler;

    /**
     * Set to null by releaseResources(true). Re-created by initMediaPlayer before the next song.
     */
    public static MediaPlayer mediaPlayer = null;

    AudioFocusHelper audioFocusHelper = null;

    String lastUrl;

    MusicRetriever queryHelper;

    // flag indicating what we should do when the media player is ready
    // (streams from network)
    boolean playWhenReady = false;

    // indicates the prepared media player is for a different song from
    // currentUri
    boolean ignorePrepared;

    static Uri currentUri = null;

    /**
     * Error retries for the current song, limited to 4. Reset for each new song.
     */
    private int retryCount;

    PauseReason stopReason = PauseReason.UserRequest; // start with this

    public static PlayerState state = PlayerState.Retrieving;
    AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;

    public static boolean bufferingComplete;
    private static String url;
    private static String song;
    private static String artist;
    private static String album;
    private static String lyricUrl;
    private static String albumArtUrl;
    private static String engine;

    WifiLock wifiLock;

    boolean preparing; // are we preparing?

    // a new url arrived while preparing; PrepareWatcher restarts with it
    boolean lastUrlSet;

    boolean streaming = false; // streaming or local file

    AudioManager audioManager;

    ComponentName receiverComponent;

    String fallbackText = "";

    PrepareWatcher prepareWatcher;
    /**
     * Buffer progress on a 0..1000 scale, the value sent in the SecondaryProgress broadcast.
     */
    static int secondaryProgress;

    Bitmap defaultAlbumArt;

    boolean keepAlive;

    // Notification
    final int notificationId = 1;
    Notification notification = null;

    NotificationManager notificationManager;

    private boolean showNotification = true;

    /**
     * An existing player is only reset, keeping its listeners and wake mode. Only a new player
     * gets them set. The partial wake lock keeps the CPU running during playback with the screen
     * off.
     */
    void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
        } else {
            mediaPlayer.reset();
        }
    }

    @Override
    public void onCreate() {
        Logger.logInfo("RandomMusicPlayer", "debug: Creating service");

        // Created once. Acquired only while streaming, and dropped by releaseResources.
        wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL,
                "mylock");

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // initialize the focus helper only in version >= 2.2.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        queryHelper = new MusicRetriever(getContentResolver());
        // The audio focus API needs API level 8. Older devices are treated as always focused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            focusState = AudioFocusState.Focused;
        }

        defaultAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.dummy_album_art);
        receiverComponent = new ComponentName(this, MusicIntentReceiver.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // we don't support binding to this service, only starting the service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must be non-null and carry an action. Unknown actions are ignored.
        final String action = intent.getAction();
        if (action.equals(ACTION_TOGGLE_PLAYBACK)) {
            togglePlayback();
        } else if (action.equals(ACTION_PLAY)) {
            play();
        } else if (action.equals(ACTION_PAUSE)) {
            pause();
        } else if (action.equals(ACTION_SKIP)) {
            skip();
        } else if (action.equals(ACTION_STOP)) {
            stop();
        } else if (action.equals(ACTION_REWIND)) {
            rewind();
        } else if (action.equals(ACTION_URL)) {
            startSongFromIntent(intent);
        } else if (action.equals(ACTION_DRAGSEEKBAR)) {
            seekFromIntent(intent);
        }
        return START_NOT_STICKY; // means we don't want to be restarted if
                                 // killed.
    }

    /** Called when we receive a request to toggle playback */
    void togglePlayback() {
        if (state == PlayerState.Paused || state == PlayerState.Stopped) {
            play();
        } else {
            pause();
        }
    }

    /** Called when we receive a request to play the song */
    void play() {
        // While Retrieving, play only sets playWhenReady and clears currentUri. Nothing starts
        // here.
        if (state == PlayerState.Retrieving) {
            // we are just retrieving the song, so our setup is that we don't
            // want to play
            // it right away (that is, until it's ready).
            playWhenReady = true;
            currentUri = null; // we don't want to act on previous request.
        } else {
            requestAudioFocus();
            if (state == PlayerState.Stopped) {
                // media file hasn't even started loading.. prepare it.
                // state will automatically go to "Playing" once prepared.
                prepareSong(currentUri == null ? null : currentUri.toString());
            } else if (state == PlayerState.Paused) {
                // player ready! start playing.
                state = PlayerState.Playing;
                updateNotification(); // update the status bar
                configureVolume(); // update the volume (if we have focus, this
                                   // will set
                                   // it to regular volume, if we don't, it
                                   // will set it to low volume so we can duck).
            }
        }
    }

    /** Called when we receive a request to pause the song */
    void pause() {
        if (state == PlayerState.Retrieving) {
            // we have just requested the media link, so the plan here is to
            // just stop it before we get to actually play.
            playWhenReady = false;
        } else if (state == PlayerState.Playing) {
            state = PlayerState.Paused;
            // The player is kept so play() resumes from the same position. Only the foreground
            // status and Wifi lock are dropped.
            mediaPlayer.pause();
            releaseResources(false); // false = don't release the media player
        }
    }

    /** Called when we receive a request to rewind the song */
    void rewind() {
        if (state == PlayerState.Playing || state == PlayerState.Paused) {
            mediaPlayer.seekTo(0);
        }
    }

    /** Called when we receive a request to skip the song */
    void skip() {
        if (state == PlayerState.Playing || state == PlayerState.Paused) {
            requestAudioFocus();
            prepareSong(null);
        }
    }

    /** Called when we receive a request to stop the song */
    void stop() {
        stopPlayback(false);
    }

    /**
     * goToUninitializedState forces the full teardown even from Stopped or Retrieving. The helper
     * thread is interrupted and the handler dropped before everything is released and the service
     * stops itself.
     */
    void stopPlayback(boolean goToUninitializedState) {
        if (state == PlayerState.Playing || state == PlayerState.Paused || state == PlayerState.Preparing
                || goToUninitializedState) {
            if (prepareWatcher != null) {
                prepareWatcher.interrupt();
                prepareWatcher = null;
            }
            if (serviceHandler != null) {
                serviceHandler = null;
            }
            state = PlayerState.Stopped;
            releaseResources(true); // release everything
            giveUpAudioFocus();
            stopSelf();
        }
    }

    /**
     * Releases resources used by the service for playback. This includes the
     * "foreground service" status and notification, the wake locks and possibly
     * the MediaPlayer.
     * 
     * @param releaseMediaPlayer
     *            Indicates whether the Media Player should also be released or
     *            not
     */
    void releaseResources(boolean releaseMediaPlayer) {

        // stop being a foreground service
        stopForeground(true);

        // After this, mediaPlayer stays null until initMediaPlayer runs again.
        if (releaseMediaPlayer && mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // we can also release the Wifi lock, if we're holding it
        if (wifiLock.isHeld()) wifiLock.release();
    }

    void giveUpAudioFocus() {
        // focusState moves to NoFocusNoDuck only when the abandon request is granted.
        if (focusState == AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {

            focusState = AudioFocusState.NoFocusNoDuck;
        }
    }

    /**
     * Reconfigures MediaPlayer according to audio focus settings and starts/
     * restarts it. This method starts/restarts the MediaPlayer respecting the
     * current audio focus state. So if we have focus, it will play normally; if
     * we don't have focus, it will either leave the MediaPlayer paused or set
     * it to a low volume, depending on what is allowed by the current focus
     * settings. This method assumes mediaPlayer != null, so if you are calling
     * it, you have to do so from a context where you are sure this is the case.
     */
    void configureVolume() {
        // Needs a non-null mediaPlayer. Ducked volume is 0.1 on both channels, full volume is 1.0.
        if (focusState == AudioFocusState.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause,
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else { // we have audio focus
            if (focusState == AudioFocusState.NoFocusCanDuck) {
                mediaPlayer.setVolume(0.1f, 0.1f); // we'll be relatively quiet
            } else {
                mediaPlayer.setVolume(1.0f, 1.0f); // we can be loud
            }
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /** Reads the song details from the intent and starts loading it. */
    void startSongFromIntent(Intent songInfo) {

        // reset retry counter
        retryCount = 0;
        // getExtras() must be non-null. Missing keys give null strings, and updateNotification
        // replaces null artist and album.
        url = songInfo.getExtras().getString("url");
        lastUrl = songInfo.getExtras().getString("lasturl");
        song = songInfo.getExtras().getString("song");
        artist = songInfo.getExtras().getString("artist");
        album = songInfo.getExtras().getString("album");
        lyricUrl = songInfo.getExtras().getString("lyricurl");
        albumArtUrl = songInfo.getExtras().getString("albumArtUrl");
        engine = songInfo.getExtras().getString("engine");

        if (null != serviceHandler) {
            serviceHandler = null;
        }

        // A new handler and a new UrlChecker thread are made per song. Earlier checker threads are
        // not stopped here.
        serviceHandler = new ServiceHandler(this, songInfo);

        new Thread(new UrlChecker(this)).start();
    }

    private void seekFromIntent(Intent seekData) {
        if (state == PlayerState.Playing) {
            int progress = seekData.getExtras().getInt("progress");
            // progress is on a 0..1000 scale: 250 on a 200000 ms song seeks to 50000 ms. Ignored
            // unless Playing.
            mediaPlayer.seekTo((int) (progress / 1000f * mediaPlayer.getDuration()));
        }
    }

    void requestAudioFocus() {
        // Focus is requested only when not already held. A refused request leaves focusState
        // unchanged.
        if (focusState != AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestFocus()) {
            focusState = AudioFocusState.Focused;
        }
    }

    /**
     * Called when we receive a request to start a new song. Needs to be called
     * from the main thread -- will reset and start the media player (it can be
     * called during a skip, when there is already a song playing).
     * 
     * @param mediaUrl
     *            The url to play.
     */
    void prepareSong(String mediaUrl) {
        // Must run on the main thread. A null url does nothing, so the song playing keeps its Wifi
        // lock.
        if (mediaUrl != null) {
            releaseResources(false); // release everything except MediaPlayer
            try {
                initMediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(mediaUrl);
                // Only http: and https: urls count as streaming. Anything else is treated as a
                // local file.
                streaming = mediaUrl.startsWith("http:") || mediaUrl.startsWith("https:");

                state = PlayerState.Preparing;

                MediaButtonHelper.registerMediaButtonReceiver(audioManager, receiverComponent);

                // onPrepared clears preparing and moves the state on to Playing.
                mediaPlayer.prepareAsync(); // prepare async to not block main
                                            // thread
                preparing = true;

                // If we are streaming from the internet, we want to hold a
                // Wifi lock, which prevents the Wifi radio from going to
                // sleep while the song is playing. If, on the other hand,
                // we are *not* streaming, we want to release the lock if we
                // were holding it before.
                if (streaming) {
                    wifiLock.acquire();
                } else {
                    if (wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                }
            } catch (IOException ex) {
                // An IOException here comes from setDataSource, before state is set to Preparing,
                // so state is left unchanged and there is no retry.
                Logger.logError("MusicService", "IOException playing next song: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /** Called when media player is done playing current song. */
    @Override
    public void onCompletion(MediaPlayer player) {
        // stop() tears down the player and the service before the completion broadcast goes out.
        stop();
        // 发送音频播放完毕的通知
        sendBroadcast(new Intent("mediaplayer_oncompletion"));
    }

    /** Called when media player is done preparing. */
    @Override
    public void onPrepared(MediaPlayer player) {

        // ignorePrepared discards one prepare result meant for another song and leaves state
        // untouched.
        if (ignorePrepared) {
            ignorePrepared = false;

            preparing = false;
        } else {
            preparing = false;
            // The media player is done preparing. That means we can start
            // playing if we
            // have audio focus.

            state = PlayerState.Playing;
            bufferingComplete = false;
            // configureVolume starts the player only if the focus state allows. Without focus it
            // stays paused even though state is Playing.
            configureVolume();
            updateNotification();
        }
    }

    /**
     * Builds the status bar views from the song fields and stores an intent for PlayerPager, with
     * the same extras, in IntentHolder.
     */
    void updateNotification() {

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.statusbar);
        contentView.setImageViewResource(R.id.icon, android.R.drawable.ic_media_play);
        contentView.setTextViewText(R.id.trackname, AppUtils.convertCharset(song));
        // Empty names are replaced in the fields themselves, so the stored intent carries the
        // replacement text.
        if (artist == null || artist.length() <= 0) {
            artist = getString(R.string.UNKNOWN_ARTIST);
        }
        if (album == null || album.length() <= 0) {
            album = getString(R.string.UNKNOWN_ALBUM);
        }
        contentView.setTextViewText(R.id.martist, AppUtils.convertCharset(artist));
        contentView.setTextViewText(R.id.artistalbum, AppUtils.convertCharset(album));

        Intent playerIntent = new Intent();
        playerIntent.putExtra("url", url);
        playerIntent.putExtra("song", song);
        playerIntent.putExtra("artist", artist);
        playerIntent.putExtra("album", album);
        playerIntent.putExtra("lyricurl", lyricUrl);
        playerIntent.putExtra("albumArtUrl", albumArtUrl);
        playerIntent.putExtra("engine", engine);
        playerIntent.putExtra("noti", showNotification);
        playerIntent.setClass(this, PlayerPager.class);
        IntentHolder.getInstance().setIntent(playerIntent);
    }

    /** Called when there's an error playing media. */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        // Returning true marks the error as handled, so onCompletion is not called afterwards.
        state = PlayerState.Stopped;
        releaseResources(true);
        giveUpAudioFocus();

        // MEDIA_ERROR_IO ends playback for good. Other errors retry currentUri up to 4 times, and
        // only when it is set.
        if (extra != MediaPlayer.MEDIA_ERROR_IO) {
            initMediaPlayer();
            if (currentUri != null && retryCount < 4) {
                retryCount++;
                prepareSong(currentUri.toString());
            }
        }

        return true;
    }

    // 音频播放缓存
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent 0..100 is scaled to 0..1000: 37% gives 370. Only 100% gives 1000 and marks
        // buffering complete.
        secondaryProgress = (int) (1000 * (percent / 100f));
        if (secondaryProgress == 1000) {
            bufferingComplete = true;
        }
        Intent progressIntent = new Intent();
        progressIntent.putExtra("SecondaryProgress", secondaryProgress);
        progressIntent.setAction("SecondaryProgress_update");
        sendBroadcast(progressIntent);
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        state = PlayerState.Stopped;
        // Releases the player, locks and focus even if stop was never called.
        releaseResources(true);
        giveUpAudioFocus();
    }

    @Override
    public void onFocusGained() {
        Toast.makeText(getApplicationContext(), "gained audio focus.", Toast.LENGTH_SHORT).show();
        // Full volume returns only while Playing. A paused player stays paused.
        focusState = AudioFocusState.Focused;

        // restart media player with new focus settings
        if (state == PlayerState.Playing) configureVolume();
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        Toast.makeText(getApplicationContext(), "lost audio focus." + (canDuck ? "can duck" : "no duck"),
                Toast.LENGTH_SHORT).show();
        // Both LOSS and LOSS_TRANSIENT arrive with canDuck false, so the player pauses in both
        // cases.
        focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;

        // start/restart/pause media player with new focus settings
        if (mediaPlayer != null && mediaPlayer.isPlaying()) configureVolume();
    }
}
