/*
 * Android activity for the now-playing screen, serving two playback paths. In local mode it drives
 * the playlist player held by StreamingServiceManager.currentService. In online mode SongUrlTask
 * first resolves a stream URL, and onSongResolved then hands it to MusicService. onCreate settles
 * the mode from the static localMode flag and the "playFlag" extra, and initViews wires the
 * controls for that mode and starts lyric and cover lookups, whose results arrive through the
 * LrcListener, AlbumArtCallback and SongListCallback methods. The progress display runs on handler
 * message code 1, which scheduleUpdate posts and which leads to updateProgress. Receivers
 * registered in initViews and onStart feed state in, and onDestroy unregisters them and cancels
 * pending tasks.
 */
package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;
import com.belvodex.fpxbgmusic.mediaplayerservice.PlayerState;
import com.belvodex.fpxbgmusic.player.service.PlaylistEntry;
import com.belvodex.fpxbgmusic.player.service.ServiceState;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.search.SongUrlListener;
import com.belvodex.fpxbgmusic.search.SongUrlTask;
import com.belvodex.fpxbgmusic.util.AlbumArtCallback;
import com.belvodex.fpxbgmusic.util.AlbumArtTask;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.LrcDownloadTask;
import com.belvodex.fpxbgmusic.util.LrcListener;
import com.belvodex.fpxbgmusic.util.Logger;
import com.belvodex.fpxbgmusic.util.SongListCallback;
import com.belvodex.fpxbgmusic.util.SongListTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

/**
 * 播放主界面 播控组件（上一首、下一首、快进和开始暂停、）、歌词展示、专辑封面、播放进度条，其中播控组件、进度条等根据音乐播放的不同而显示改变。
 * <II>1、本地播放音乐，如上一首、下一首、快进和开始暂停、进度条缓冲、播放模式按钮切换</II>
 * <II>2、网络播放音乐，播放模式按钮隐藏、上一首下一首按钮不可点击</II>
 * <II>3、网络播放音乐，展示歌词</II>
 */
public class PlayerPager extends Activity implements SongUrlListener,
        AlbumArtCallback, SongListCallback, LrcListener {
    /**
     * Play mode code copied from the streaming service in initViews and updateSongInfo.
     * updatePlayModeIcon maps values 0 to 3 to icons. The field is static, so every instance of
     * the screen sees the same value.
     */
    static int currentPlayMode;

    /**
     * Static so that a later screen's onCreate can cancel a URL resolution still running from an
     * earlier screen before starting its own.
     */
    private static SongUrlTask musicTask;
    /**
     * Source URL of the most recent resolution request. onSongResolved compares the URL the task
     * echoes back against it, so outside local mode a late answer for an older song is ignored.
     */
    private static String musicUrl;
    /** 本地播放器播放标识 */
    // 是否使用本地播放器
    private boolean useNativePlayer;
    public static int lastState = 0;
    /**
     * Value of the "playFlag" extra. The value "native" selects local playlist playback in both
     * onCreate and initViews.
     */
    private String playFlag;

    /** ****播放view**** */
    private TextView songNameView;
    private TextView artistView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ProgressBar bufferingBar;
    private ImageButton prevButton;
    private ImageButton nextButton;
    ImageView playButton;
    ImageView pauseButton;
    private ImageView albumArtView;
    public TextView lyricView;
    private ImageView playModeView;
    ImageButton handleButton;
    /**
     * Buffered amount on the seek bar's 0 to 1000 scale. onCreate sets it to 1000 when
     * MusicService reports buffering complete, and updateProgress compares playback progress
     * against it to decide whether the buffering spinner shows.
     */
    int bufferedProgress;
    /** True while the user drags the seek bar (set by ProgressSeekListener). */
    boolean seeking;
    private int[] pendingIndex;
    /**
     * Playlist index taken from the "position" extra. initViews passes it to playTrack when the
     * service has not started, updateSongInfo refreshes it from the service, and onSongResolved
     * forwards it to MusicService.
     */
    private int position;// 播放位置
    private String lyricUrl;

    /**
     * Built in onCreate around the banner's view. onResume starts its refreshing and onPause stops
     * it, so refreshing runs only while the screen is in the foreground.
     */
    AdRefreshHandler adRefreshHandler;
    AdBanner adBanner;
    /**
     * Dismissed in onDestroy, in online mode only, if it is still showing.
     */
    Dialog dialog;

    /**
     * Set to this activity in onCreate. Receiver registration and formatTime go through it.
     */
    Context context;
    /** 是否由通知打开 */
    private boolean fromNotification = false;

    SeekBar seekBar = null;
    /**
     * Last playback progress on the 0 to 1000 scale. When the online player is neither playing nor
     * paused, updateProgress redraws this stored value instead of reading a new one.
     */
    int progress = 1;
    /** 更新进度条 */
    Handler.Callback handlerCallback = new PlayerMessageHandler(this);
    /**
     * Delivers messages to PlayerMessageHandler. scheduleUpdate uses message code 1, and onDestroy
     * removes pending code-1 messages so that no update runs after teardown.
     */
    final Handler handler = new Handler(handlerCallback);
    /** ****播放进度**** */
    long currentPosition = 0;
    long duration = 0;
    /**
     * Static buffer shared by every formatTime call. Each call clears and refills it, so
     * formatTime must not run on two threads at once.
     */
    private static StringBuilder timeBuilder = new StringBuilder();
    private static Formatter timeFormatter = new Formatter(timeBuilder,
            Locale.getDefault());
    /**
     * Five format arguments that formatTime fills on every call. Each format string picks the ones
     * it needs by argument index.
     */
    private static final Object[] timeArgs = new Object[5];

    /**
     * Registered in initViews for four actions and unregistered in onDestroy, so it stays live for
     * the whole life of the screen, including while the screen is stopped.
     */
    protected BroadcastReceiver playbackReceiver = new PlayerServiceReceiver(this);

    /**
     * Registered in onStart with an action set that depends on localMode, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver streamReceiver = new PlaybackStateReceiver(this);
    /** True once onStart has registered streamReceiver; it stays registered until onDestroy. */
    private boolean streamReceiverRegistered;

    /** ****Online music**** */
    // Artists
    private String artistName;
    /**
     * URL-encoded, lowercased title with a trailing space; the artist is encoded the same way
     * below. Both are joined into the lyric query key. For title "Song A" and artist "B",
     * URLEncoder turns spaces into '+', giving "song+a+" and "b", so the key is "song+a+b".
     */
    private String encodedSong;
    private String encodedArtist;

    /**
     * Static and true by default. onCreate sets it to true for the "native" flag, and start() sets
     * it to false. It chooses the branch taken in onCreate, initViews, onStart, onDestroy and
     * onSongResolved.
     */
    private static boolean localMode = true;// 是否使用内置mediaplayer
    private String songUrl;
    private String songName;
    private LrcDownloadTask lyricTask = null;
    private AlbumArtTask coverTask = null;
    /**
     * Cover lookup from the albumArtUrl extra, used when the engine extra matches the name
     * searchCover checks. If it fails, onListDone falls back to AlbumArtTask.
     */
    private SongListTask sougouTask = null;
    boolean isPrepared = false;
    public static boolean isSearching = false;
    public static int sourceType = 0;

    // 在线歌曲专辑图片
    private String albumArtUrl;
    /**
     * Engine name from the extras. It chooses the cover lookup path and is passed on to
     * SongUrlTask and MusicService.
     */
    private String engine;
    private String albumName;

    /**
     * Seek listener for online mode only, attached in initViews. Local mode uses
     * NativeSeekBarListener instead.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekListener(this);

    /**
     * Packs the song data into the extras that the online branch of onCreate reads. It then clears
     * localMode and ServiceState.running. The new screen's onCreate runs only after this method
     * returns, so it already sees the online state.
     */
    public static void start(Context context, String url, String songName,
            String artist, String album, String lyricurl,
            String albumArtUrl, String engine, boolean fromNotification) {
        Intent intent = new Intent(context, PlayerPager.class);
        intent.putExtra("url", url);
        intent.putExtra("song", songName);
        intent.putExtra("artist", artist);
        intent.putExtra("album", album);
        intent.putExtra("lyricurl", lyricurl);
        intent.putExtra("albumArtUrl", albumArtUrl);
        intent.putExtra("engine", engine);
        intent.putExtra("noti", fromNotification);
        context.startActivity(intent);
        localMode = false;
        ServiceState.running = false;
    }

    /**
     * Chooses the mode, then sets up one of three paths. Local mode stops any MusicService
     * playback. An online fresh launch stops every player and starts a URL resolution. An online
     * launch from the notification only restores the buffering display for the song already
     * loaded. initViews must run last because it reads the fields set here.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.play);
        context = this;
        Intent intentIn = getIntent();

        playFlag = intentIn.getStringExtra("playFlag");

        adBanner = new AdBanner(this);
        adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());

        Logger.logError("BBB", "playerpager");

        Bundle bundle = intentIn.getExtras();
        // The "native" flag forces local mode even after an earlier start() cleared localMode.
        if (playFlag != null && playFlag.equals("native")) {
            localMode = true;
            useNativePlayer = localMode;
            ServiceState.running = true;
        }
        seekBar = (SeekBar) findViewById(R.id.SeekBar);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // Local files are fully available, so the secondary bar covers the whole 1000 scale from
        // the start.
        if (localMode) {
            seekBar.setSecondaryProgress(1000);
        }
        bufferingBar = (ProgressBar) findViewById(R.id.onlinebuffring);

        if (!localMode) {

            // Stops local playlist playback before an online song starts, so the two players don't
            // sound together.
            if (StreamingServiceManager.currentService != null) {
                if (StreamingServiceManager.currentService.getMediaPlayer() != null) {
                    if (StreamingServiceManager.currentService.getMediaPlayer().isPlaying()) {
                        StreamingServiceManager.currentService.stopPlayback();
                    }
                }
            }

            songUrl = bundle.getString("url");
            songName = bundle.getString("song");
            artistName = bundle.getString("artist");
            albumName = bundle.getString("album");
            lyricUrl = bundle.getString("lyricurl");
            position = bundle.getInt("position");
            albumArtUrl = bundle.getString("albumArtUrl");
            engine = bundle.getString("engine");
            fromNotification = bundle.getBoolean("noti");
            Logger.logError("AAA", "AAA->online->" + songUrl);

            // Not from the notification, so this is a new song. The earlier resolution is
            // cancelled, MusicService's player is stopped and reset unless it is still Preparing,
            // and then a new resolution starts.
            if (!fromNotification) {
                if (musicTask != null && !musicTask.isCancelled()) {
                    musicTask.cancel(true);
                }
                if (MusicService.mediaPlayer != null) {
                    if (MusicService.state != PlayerState.Preparing) {
                        MusicService.mediaPlayer.stop();
                        MusicService.state = PlayerState.Stopped;
                        MusicService.mediaPlayer.reset();
                    }
                    IntentHolder.getInstance().setIntent(null);
                }
                if (musicTask != null) {
                    musicTask.cancel(true);
                }
                Logger.logError("TTT", "musicUrl------------" + songUrl);
                // Recorded before the task starts, so onSongResolved can match the answer to this
                // request.
                musicUrl = songUrl;
                musicTask = new SongUrlTask(this);
                // onSongResolved receives the task's answer. It reads the playable URL from
                // params[0] and checks params[4] against musicUrl.
                musicTask.execute(songUrl, songName, artistName, albumName,
                        engine);

            } else {
                // Reopened from the notification with a song already loaded. The buffer bar is
                // restored only once buffering has finished, and the spinner is hidden.
                if ((MusicService.state == PlayerState.Paused)
                        || (MusicService.state == PlayerState.Playing)) {

                    if (MusicService.bufferingComplete) {
                        seekBar.setSecondaryProgress(1000);
                        bufferedProgress = 1000;
                    }
                    bufferingBar.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Local mode sends the online player ACTION_STOP when it is playing, so only the
            // playlist player is heard.
            if (MusicService.mediaPlayer != null
                    && MusicService.mediaPlayer.isPlaying()) {

                startService(new Intent(this, MusicService.class).setAction(MusicService.ACTION_STOP));
            }
            // A launch with no extras leaves position at 0, which initViews may then pass to
            // playTrack.
            if (bundle != null) {
                position = bundle.getInt("position");
            }
        }
        pendingIndex = new int[1];
        pendingIndex[0] = -1;

        initViews();
    }

    /**
     * Relies on onCreate having already set seekBar, bufferingBar, localMode and, in online mode,
     * songName, artistName and albumName.
     */
    private void initViews() {
        if (playFlag != null && "native".equals(playFlag)) {
            useNativePlayer = true;
        }
        handleButton = (ImageButton) findViewById(R.id.handle);
        SlidingDrawer slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
        slidingdrawer
                .setOnDrawerCloseListener(new LyricsDrawerCloseListener(this));
        slidingdrawer.setOnDrawerOpenListener(new LyricsDrawerOpenListener(this));

        // set up filter and register local playbackReceiver
        IntentFilter f = new IntentFilter();
        f.addAction("com.yjw");
        f.addAction("play.cancel");
        f.addAction("order.finish");
        f.addAction("com.yjw.updateflag");
        context.registerReceiver(playbackReceiver, f);

        songNameView = (TextView) findViewById(R.id.tvSongName_search);
        artistView = (TextView) findViewById(R.id.tvArtist_search);
        currentTimeView = (TextView) findViewById(R.id.CurrentTime);
        totalTimeView = (TextView) findViewById(R.id.TotalTime);
        lyricView = (TextView) findViewById(R.id.Lyric_search);

        // All progress values use the 0 to 1000 scale: the updateProgress calculations, the
        // secondary progress and seekTo.
        seekBar.setMax(1000);
        prevButton = (ImageButton) findViewById(R.id.btn_prev);
        nextButton = (ImageButton) findViewById(R.id.btn_next);
        playButton = (ImageView) findViewById(R.id.btn_play);
        pauseButton = (ImageView) findViewById(R.id.btn_pause);
        playModeView = (ImageView) findViewById(R.id.iv_playmode);
        albumArtView = (ImageView) findViewById(R.id.AlbumArt);
        // Local mode sends every control to one PlayerControlClickListener. Online mode disables
        // previous and next and hides the play mode icon, because there is no playlist to move
        // through.
        if (useNativePlayer) {
            bufferingBar.setVisibility(View.INVISIBLE);
            // playMode &&prev &&next
            PlayerControlClickListener listener = new PlayerControlClickListener(this);
            prevButton.setOnClickListener(listener);
            nextButton.setOnClickListener(listener);
            playButton.setOnClickListener(listener);
            pauseButton.setOnClickListener(listener);
            playModeView.setOnClickListener(listener);
            // 拖动进度条
            seekBar.setOnSeekBarChangeListener(new NativeSeekBarListener(this));
        } else {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            playModeView.setVisibility(View.INVISIBLE);

            playButton.setOnClickListener(new ResumeClickListener(this));
            pauseButton.setOnClickListener(new PlayClickListener(this));

            // Only the pause control shows at first, because playback begins as soon as the URL
            // resolves.
            playButton.setVisibility(View.GONE);

            seekBar.setOnSeekBarChangeListener(seekBarListener);

            try {
                // A null songName or artistName throws NullPointerException inside this try. The
                // broad catch absorbs it and leaves the earlier encoded values in place.
                encodedSong = URLEncoder.encode(songName.toLowerCase(Locale.getDefault()) + " ", "utf-8");
                encodedArtist = URLEncoder.encode(artistName.toLowerCase(Locale.getDefault()), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.logError("BBB", "BBB->tile->1->" + songName);
            Logger.logError("BBB", "BBB->artist->2->" + artistName);
            songNameView.setText(AppUtils.convertCharset(songName));
            artistView.setText(AppUtils.convertCharset(artistName));
            // Ordering matters here: the lyric request that searchLyric starts is replaced just
            // below. The cover lookup reads the albumArtUrl extra straight from the launching
            // intent.
            showOnlinePauseState();
            searchLyric(songName, artistName);
            searchCover(artistName, albumName, getIntent().getStringExtra("albumArtUrl"));
            // lyricTask is the request searchLyric started just above. It is cancelled and
            // replaced by the request built below, keyed on the song and artist searchLyric
            // encoded, so only one lyric download stays live.
            if (lyricTask != null && !lyricTask.isCancelled()) {
                lyricTask.cancel(true);
            }

            // Same query shape as searchLyric uses: the decoded base address, then
            // "/search/lrc?key=", then the encoded song and the encoded artist.
            String lyricSearchUrl = AppUtils
                    .base64Decode("aHR0cDovL211c2ljLmJhaWR1LmNvbQ==")
                    + "/search/lrc?key=" + encodedSong + encodedArtist;

            lyricTask = new LrcDownloadTask(this);
            lyricTask.execute(lyricSearchUrl);
        }

        // If the streaming service is already playing, it is asked to broadcast "com.yjw" again so
        // the receivers fill in the current song. Otherwise, in local mode, the chosen track
        // starts unless the service has already started.
        if (StreamingServiceManager.currentService != null
                && StreamingServiceManager.currentService.isMediaPlaying()) {

            StreamingServiceManager.currentService.broadcastStatus("com.yjw");
        } else if (localMode && StreamingServiceManager.currentService != null) {
            if (!StreamingServiceManager.currentService.isStarted()) {
                StreamingServiceManager.currentService.playTrack(position);
            }
            showPauseButton();
            currentPlayMode = StreamingServiceManager.currentService.getPlayMode();
        }
    }

    /**
     * @see android.app.Activity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the screen. Every item, home included, is then also passed to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

        // Back finishes the screen explicitly. The key event still goes to the superclass
        // afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                finish();

                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Schedule a progress update after the given delay, replacing any
     * pending one.
     * 
     * @param delay Time in ms before the progress update will be called
     */
    void scheduleUpdate(long delay) {
        // The message is taken from the pool before older ones are removed, so only the older
        // queued update is dropped. Two calls with delay 500, made 100 ms apart, leave a single
        // update 600 ms after the first call.
        Message message = handler.obtainMessage(1);
        handler.removeMessages(1);
        handler.sendMessageDelayed(message, delay);
    }

    /**
     * Called periodically by the progress bar handler to update the current
     * seekBar and time.
     */
    final void updateProgress() {
        // Local path: position and duration come from the service in milliseconds. For 30000 of
        // 120000, the bar shows 250 and the labels are formatted from 30 and 120 seconds.
        if (useNativePlayer && StreamingServiceManager.currentService != null) {
            Logger.logError("AAA", "AAA->mNativeFlag->1->" + useNativePlayer);
            int position = StreamingServiceManager.currentService.getPosition();
            int duration = StreamingServiceManager.currentService.getDuration();
            // Requiring a positive duration avoids dividing by zero before the service knows the
            // track length. Until then the current-time label shows "--:--".
            if (position >= 0 && duration > 0) {
                currentTimeView.setText(formatTime(context, position / 1000));
                currentTimeView.setVisibility(View.VISIBLE);
                totalTimeView.setText(formatTime(context, duration / 1000));
                totalTimeView.setVisibility(View.VISIBLE);
                seekBar.setProgress((int) ((float) position / duration * 1000f));
            } else {
                currentTimeView.setText("--:--");
            }
        } else {
            Logger.logError("AAA", "AAA->mNativeFlag->2->" + useNativePlayer);
            if (MusicService.mediaPlayer != null
                    && MusicService.mediaPlayer.isPlaying()) {

                bufferingBar.setVisibility(View.INVISIBLE);
                // Same 0 to 1000 scale: 45000 ms into a 180000 ms stream gives 250.
                progress = (int) ((float) MusicService.mediaPlayer
                        .getCurrentPosition() / MusicService.mediaPlayer
                        .getDuration() * 1000f);
                Logger.logError("AAA", "AAA->cur->" + progress);
                currentPosition = MusicService.mediaPlayer.getCurrentPosition();
                duration = MusicService.mediaPlayer.getDuration();
                if (currentPosition >= 0 && duration >= 0) {
                    currentTimeView.setText(formatTime(context,
                            currentPosition / 1000));
                    totalTimeView
                            .setText(formatTime(context, duration / 1000));
                }
                // The spinner shows once playback has caught up with the buffered amount. With
                // bufferedProgress 400, progress 250 hides it and progress 400 shows it.
                if (bufferedProgress > progress) {
                    bufferingBar.setVisibility(View.INVISIBLE);
                } else {
                    bufferingBar.setVisibility(View.VISIBLE);
                }
                showPauseButton();
                seekBar.setEnabled(true);
                seekBar.setProgress(progress);
            } else {
                // Not playing, so seeking is disabled. Only the Paused state rereads the player.
                // Any other state redraws the last stored progress and times.
                showPlayButton();
                seekBar.setEnabled(false);
                if (MusicService.state == PlayerState.Paused) {
                    progress = (int) ((float) MusicService.mediaPlayer
                            .getCurrentPosition() / MusicService.mediaPlayer
                            .getDuration() * 1000f);
                    currentPosition = MusicService.mediaPlayer
                            .getCurrentPosition();
                    duration = MusicService.mediaPlayer.getDuration();
                }
                seekBar.setProgress(progress);
                currentTimeView
                        .setText(formatTime(context, currentPosition / 1000));
                totalTimeView.setText(formatTime(context, duration / 1000));

                if (bufferedProgress > progress) {
                    bufferingBar.setVisibility(View.INVISIBLE);
                } else {
                    bufferingBar.setVisibility(View.VISIBLE);
                }
            }
            // Retrieving or Preparing overrides the values set above. Both bars go to 0 and the
            // spinner shows while the next stream loads.
            if (MusicService.state == PlayerState.Retrieving
                    || MusicService.state == PlayerState.Preparing) {
                Logger.logError("AAA", "BBB->MusicService->seekbar");
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                bufferingBar.setVisibility(ProgressBar.VISIBLE);
            }
        }
    }

    /**
     * Format seconds to hh:mm:ss or mm:ss, depending on whether the time is
     * longer than an hour or not.
     * 
     * @param context Current context.
     * @param seconds Time in seconds
     * @return Formatted time
     */
    public static String formatTime(Context context, long seconds) {
        // Below 3600 seconds the short format string is used, otherwise the long one. The
        // arguments are hours, total minutes, minutes within the hour, total seconds and seconds
        // within the minute. For 3725 seconds they are 1, 62, 2, 3725 and 5.
        String format;
        if (seconds < 3600) {
            format = context.getString(R.string.durationformatshort);
        } else {
            format = context.getString(R.string.durationformatlong);
        }

        // Formatter appends to timeBuilder, so without this reset each result would contain all
        // the earlier ones.
        timeBuilder.setLength(0);
        timeArgs[0] = seconds / 3600;
        timeArgs[1] = seconds / 60;
        timeArgs[2] = (seconds / 60) % 60;
        timeArgs[3] = seconds;
        timeArgs[4] = seconds % 60;
        return timeFormatter.format(format, timeArgs).toString();
    }

    @Override
    public void onActivityResult(int req, int result, Intent intent) {
        super.onActivityResult(req, result, intent);
    }

    /**
     * Search song's lyrics
     * 
     * @param title
     * @param artist
     */
    private void searchLyric(String title, String artist) {
        // Cuts the title at its first "(", so "Song (Live)" becomes "Song ", and the query key
        // carries only the base title.
        if (!TextUtils.isEmpty(title)) {
            if (title.contains("(")) {
                title = title.substring(0, title.indexOf("("));
            } else if (title.contains(" (")) {
                title = title.substring(0, title.indexOf(" ("));
            }
        }
        try {
            // Null names are replaced with the literal "unknow" before lowercasing, which would
            // otherwise throw.
            if (artist == null) {
                artist = "unknow";
            }
            if (title == null) {
                title = "unknow";
            }
            encodedSong = URLEncoder.encode(title.toLowerCase(Locale.getDefault()) + " ", "utf-8");
            encodedArtist = URLEncoder.encode(artist.toLowerCase(Locale.getDefault()), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The previous lyric request is cancelled before a new one starts, so only the newest
        // request stays active.
        if (lyricTask != null) {
            lyricTask.cancel(true);
        }

        if (encodedSong != null || encodedArtist != null
                || encodedSong != "" || encodedArtist != "") {
            lyricTask = new LrcDownloadTask(this);
            lyricTask.execute(AppUtils.base64Decode("aHR0cDovL211c2ljLmJhaWR1LmNvbQ==")
                    + "/search/lrc?key=" + encodedSong + encodedArtist);
        }
    }

    /**
     * search song's album art
     * 
     * @param artist
     * @param album
     */
    private void searchCover(String artist, String album, String albumArtUrl) {

        // Both kinds of earlier cover lookup are cancelled first. Local mode always uses
        // AlbumArtTask with artist and album. Online mode lets the engine extra choose between
        // SongListTask on the art URL and AlbumArtTask. updateSongInfo passes "" as the URL.
        if (coverTask != null && !coverTask.isCancelled()) {
            coverTask.cancel(true);
        }
        if (sougouTask != null) {
            if (!sougouTask.isCancelled()) {
                sougouTask.cancel(true);
            }
        }
        if (useNativePlayer) {
            if (getIntent() != null) {
                coverTask = new AlbumArtTask(context, this);
                coverTask.execute(artist, album);
            }
        } else {
            if ("sougou".equals(getIntent().getStringExtra("engine"))) {
                sougouTask = new SongListTask(this);
                sougouTask.execute(albumArtUrl);
            } else {
                coverTask = new AlbumArtTask(context, this);
                coverTask.execute(artist, album);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Online mode listens to the full set of streaming progress, buffering and error actions.
        // Local mode needs only playback-complete, after first asking the service to re-broadcast
        // its state. A screen brought back from the background drops its earlier registration
        // first, so each broadcast is handled once.
        if (streamReceiverRegistered) {
            context.unregisterReceiver(streamReceiver);
        }
        // Set in both branches, so the next onStart knows a registration exists and removes it
        // first.
        streamReceiverRegistered = true;
        if (!localMode) {

            // set up filter and register playbackReceiver
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belvodex.fpxbgmusicstreaming_.playprogress");
            filter.addAction("com.belvodex.fpxbgmusicstreaming_metachanged");
            filter.addAction("com.belvodex.fpxbgmusicstreaming_playbackcomplete");
            filter.addAction("com.belvodex.fpxbgmusicstreaming_.loadingdata");
            filter.addAction("com.belvodex.fpxbgmusicstreaming_.showProgress");
            filter.addAction("com.belvodex.fpxbgmusicstreaming_.hiddenprogress");
            filter.addAction("com.belvodex.fpxbgmusicstreaming_.downloadcomplete");
            filter.addAction("com.belvodex.fpxbgmusicstreaming_.prompt_dialog");
            filter.addAction("org.supermusic.newdownload.UI.pause");
            filter.addAction("org.supermusic.newdownload.play_brocast");
            filter.addAction("SecondaryProgress_update");
            filter.addAction("mediaplayerError");
            filter.addAction("mediaplayer_oncompletion");

            context.registerReceiver(streamReceiver, filter);
        } else {
            if (StreamingServiceManager.currentService != null) {
                StreamingServiceManager.currentService.broadcastStatus("com.yjw");
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.belvodex.fpxbgmusicstreaming_playbackcomplete");
            context.registerReceiver(streamReceiver, filter);
        }
        // Starts the progress updates 500 ms after the screen becomes visible.
        scheduleUpdate(500);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adRefreshHandler != null) {
            adRefreshHandler.startRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pending progress messages are removed first, so updateProgress never runs on the destroyed
     * screen. Both receivers are then unregistered, online mode unbinds from the streaming
     * manager, and the lyric, cover and resolution tasks are cancelled so that they stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.logError("AAA", "AAA->AAAAAA->onDestroy");

        // seekbar update handler
        handler.removeMessages(1);

        if (streamReceiver != null) {
            context.unregisterReceiver(streamReceiver);
        }
        if (playbackReceiver != null) {
            context.unregisterReceiver(playbackReceiver);
        }

        if (!localMode) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            StreamingServiceManager.unbindService(context);
        }

        if (lyricTask != null) {
            if (!lyricTask.isCancelled()) {
                lyricTask.cancel(true);
                lyricTask = null;
            }
        }
        if (coverTask != null) {
            coverTask.cancel(true);
            coverTask = null;
        }
        if (sougouTask != null) {
            if (!sougouTask.isCancelled()) {
                sougouTask.cancel(true);
                sougouTask = null;

            }
        }
        // musicTask is static. Clearing it here also clears the reference that the next screen's
        // onCreate would look at.
        if (musicTask != null) {
            if (!musicTask.isCancelled()) {
                musicTask.cancel(true);
                musicTask = null;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adRefreshHandler != null) {
            adRefreshHandler.stopRefresh();
        }
    }

    /**
     * In online mode only the pause control shows, matching playback that is expected to start.
     */
    private void showOnlinePauseState() {
        if (!localMode) {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Update music title and artist from the playlist entry
     * 
     * @param entry
     */
    void updateSongInfo(PlaylistEntry entry) {
        // Does nothing without a streaming service. Otherwise it syncs mode and index from the
        // service, swaps in the new title and artist, and resets lyrics and cover to placeholders
        // before starting new lookups. Last, it picks the play or pause control from the service's
        // playing state.
        if (StreamingServiceManager.currentService != null) {
            currentPlayMode = StreamingServiceManager.currentService.getPlayMode();
            position = StreamingServiceManager.currentService.getCurrentIndex();
            updatePlayModeIcon(currentPlayMode);
            Logger.logError("BBB", "BBB->MusicInfo");
            Logger.logError("BBB", "BBB->mInfo.title->" + entry.title);
            songNameView.setSelected(true);
            songNameView.setText(entry.title);
            artistView.setText(entry.artist);
            lyricView.setText("");
            albumArtView.setImageResource(R.drawable.cd_pic_online);

            searchCover(entry.artist, entry.album, "");
            searchLyric(entry.title, entry.artist);

            if (StreamingServiceManager.currentService.isMediaPlaying()) {
                showPauseButton();
            } else {
                showPlayButton();
            }
        }
    }

    /**
     * Update play mode icon to match current state
     * 
     * @param mode 0:repeat all 1:playlist 2:repeat one 3:shuffle
     */
    void updatePlayModeIcon(int mode) {
        // Any mode outside 0 to 3 leaves the current icon unchanged.
        switch (mode) {
            case 0:
                playModeView.setImageResource(R.drawable.btn_repeat_repeat_all);
                break;
            case 1:
                playModeView.setImageResource(R.drawable.ic_menu_play_list);
                break;
            case 2:
                playModeView.setImageResource(R.drawable.btn_repeat_repeat_one);
                break;
            case 3:
                playModeView.setImageResource(R.drawable.btn_shuffle_on);
                break;
        }
    }

    /**
     * Seek within the current track by dragging progress
     * 
     * @param progress progress out of 1000
     */
    void seekTo(int progress) {
        // Converts the 0 to 1000 bar value to milliseconds. 250 on a 200000 ms track seeks to
        // 50000.
        if (StreamingServiceManager.currentService != null) {
            StreamingServiceManager.currentService
                    .seekTo((int) (progress / 1000.0f * StreamingServiceManager.currentService
                            .getDuration()));
        }
    }

    /**
     * Pause current playing music and update UI
     */
    final void pausePlayback() {
        // The control flips before the service is called. Without a local service, even in local
        // mode, the pause goes to MusicService as ACTION_PAUSE.
        showPlayButton();
        if (useNativePlayer && StreamingServiceManager.currentService != null) {
            StreamingServiceManager.currentService.pause();
        } else {
            startService(new Intent(this, MusicService.class).setAction(MusicService.ACTION_PAUSE));
        }
    }

    /**
     * Start play again
     */
    final void startPlayback() {
        // Mirrors pausePlayback. A missing local service sends ACTION_PLAY to MusicService.
        showPauseButton();
        if (useNativePlayer && StreamingServiceManager.currentService != null) {
            StreamingServiceManager.currentService.playOrResume();
        } else {
            startService(new Intent(this, MusicService.class).setAction(MusicService.ACTION_PLAY));
        }
    }

    /**
     * Move to next track
     */
    final void skipNext() {
        // Playlist moves need the local service and do nothing without it.
        if (StreamingServiceManager.currentService != null) {
            StreamingServiceManager.currentService.playNext();
        }
    }

    /**
     * Return to previous track
     */
    final void skipPrevious() {
        if (StreamingServiceManager.currentService != null) {
            StreamingServiceManager.currentService.playPrevious();
        }
    }

    /**
     * Set playing mode
     * 
     * @param mode
     */
    final void setPlayMode(int mode) {
        // The mode is only forwarded to the service. The icon changes when updatePlayModeIcon is
        // called.
        if (StreamingServiceManager.currentService != null) {
            StreamingServiceManager.currentService.setPlayMode(mode);
        }
    }

    /**
     * Show Play button and hide Pause
     */
    private void showPlayButton() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Show Pause button and hide Play
     */
    private void showPauseButton() {
        pauseButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStart() {
        // Clears the old lyric while a new download runs. A null result in onLyricLoaded then
        // leaves the view empty.
        lyricView.setText("");
    }

    @Override
    public void onLyricLoaded(String lyric) {
        if (lyric != null) {
            lyricView.setText(lyric);
        }
    }

    @Override
    public void onArtStart() {
    }

    @Override
    public void onArtFailed(boolean failed) {
    }

    @Override
    public void onArtLoaded(Bitmap bm) {
        try {
            // Runs the same for local and online covers. Any exception from setting the bitmap is
            // printed and the old image stays.
            albumArtView.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onListStart() {
    }

    @Override
    public void onImageReceived(Bitmap bm) {
        try {
            albumArtView.setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrackReceived(String url) {
    }

    @Override
    public void onListDone(boolean failed) {
        // The fallback lookup uses the artist and album from the launching intent, not from the
        // current playlist entry.
        if (failed) {
            coverTask = new AlbumArtTask(context, this);
            coverTask.execute(getIntent().getStringExtra("artist"), getIntent().getStringExtra("album"));
        }
    }

    @Override
    public void onResolveStart() {
    }

    @Override
    public void onSongResolved(String... params) {
        // Outside local mode the answer is used only if its echoed URL still equals musicUrl. If
        // song A resolves after song B was launched, musicUrl holds B's URL and A is ignored.
        // Otherwise MusicService receives ACTION_URL with the resolved URL as data and the song
        // details as extras.
        String url = params[0];
        String originalUrl = params[4];
        if (musicUrl.equals(originalUrl) || localMode) {
            Intent intent = new Intent(this, MusicService.class).setAction(MusicService.ACTION_URL);
            intent.setData(Uri.parse(url));
            intent.putExtra("url", songUrl);
            intent.putExtra("lasturl", url);
            intent.putExtra("song", songName);
            intent.putExtra("artist", artistName);
            intent.putExtra("album", albumName);
            intent.putExtra("lyricurl", lyricUrl);
            intent.putExtra("position", position);
            intent.putExtra("albumArtUrl", albumArtUrl);
            intent.putExtra("engine", engine);

            startService(intent);
            Logger.logError("AAA", "AAA->mSongTask->SLT_OnReady");
        }
    }

    @Override
    public void onResolveEnd(boolean success) {
    }

}
