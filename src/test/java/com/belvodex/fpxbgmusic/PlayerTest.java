/*
 * Drives the player screen and both of its playback back ends under Robolectric.
 * StreamingMediaPlaybackService is bound in and plays library songs and downloads streams, while
 * MusicService plays online URLs and is fed by hand. setUp starts a WebServer over a temporary
 * folder and clears the static MusicService and IntentHolder state that all tests share; tearDown
 * waits for AsyncTask work, then stops the server and clears the statics again. Robolectric only
 * records started services, so deliverToMusicService replays those intents into a MusicService
 * controller. The main looper is advanced on purpose with idle, and waitFor also sleeps in real
 * time so that background threads can finish.
 */
package com.belvodex.fpxbgmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.database.HistoryStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.mediaplayerservice.MusicIntentReceiver;
import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;
import com.belvodex.fpxbgmusic.mediaplayerservice.PlayerState;
import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.IntentHolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.WebServer;

/** The player: local playback through the streaming service, online playback, lyrics and art. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * JUnit deletes this folder after each test; its root is the folder the server serves, and
	 * webSong writes there.
	 */
	@Rule
	public TemporaryFolder web = new TemporaryFolder();

	private Application app;
	private WebServer server;
	/**
	 * Set by serviceBindsOnRequest; the tests read its playing state and position directly.
	 */
	private StreamingMediaPlaybackService service;
	/**
	 * The current MusicService controller: null until the first intent for it is delivered, and
	 * rebuilt after the service stops itself.
	 */
	private ServiceController<MusicService> online;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A mounted card lets addSong write under external storage, and lets the app see the card
		// as present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new WebServer(web.getRoot());
		server.start();
		server.useAsProxy();
		// These statics outlive a single test in the same JVM, so each test starts with no player,
		// state Retrieving and no saved intent.
		MusicService.mediaPlayer = null;
		MusicService.state = PlayerState.Retrieving;
		IntentHolder.getInstance().setIntent(null);
	}

	@After
	public void tearDown() throws InterruptedException {
		// Lyrics and art requests still under way finish against the server before it stops.
		java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// Polls the shared AsyncTask pool; after 20 seconds it stops waiting without failing, so a
		// stuck task only delays teardown.
		for (long end = System.currentTimeMillis() + 20000; tasks.getActiveCount() > 0 && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		server.stop();
		// Clears the static service reference so that no later test sees this test's service.
		StreamingServiceManager.currentService = null;
		MusicService.mediaPlayer = null;
	}

	/** Writes a tagged silent MP3 with its lyrics and cover for the stand-in server. */
	private File webSong(String name, String title, String artist, String album, String lyrics, boolean cover)
			throws Exception {
		// Every web song is 4 seconds long, which matches the 4000 ms MediaInfo that
		// openOnlineScreen registers; lyrics and cover share its base name with .txt and .png.
		File mp3 = standin.SilentMp3.write(web.getRoot(), name + ".mp3", title, artist, album, 4);
		if (lyrics != null) Files.write(new File(web.getRoot(), name + ".txt").toPath(), lyrics.getBytes(StandardCharsets.UTF_8));
		if (cover) {
			// Black, with a red bottom quarter.
			BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			// Rows 30 to 39 of the 40 are red, which is the bottom quarter that the reflection
			// check reads.
			for (int y = 30; y < 40; y++) for (int x = 0; x < 40; x++) image.setRGB(x, y, 0xff0000);
			ImageIO.write(image, "png", new File(web.getRoot(), name + ".png"));
		}
		return mp3;
	}

	/** Adds a library song (a tagged silent MP3 on the card) and gives the player its length. */
	private static String addSong(String title, String artist, String album, int seconds) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "music");
		String path = standin.SilentMp3.write(dir, title + ".mp3", title, artist, album, seconds).getPath();
		// The store keeps the length in milliseconds; for example, 5 seconds is stored as 5000.
		new SongStore(RuntimeEnvironment.getApplication()).insertSong(title, artist, album, "", path, "", "", seconds * 1000);
		// ShadowMediaPlayer prepares only data sources that have MediaInfo; the second argument is
		// the preparation delay, and 0 prepares at once. The same length lets the screen show it,
		// e.g. 5 s as 0:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return path;
	}

	/** Builds the local service; the system hands its binder to whoever binds it. */
	private void serviceBindsOnRequest() {
		// create runs only onCreate; the same instance's binder is then registered below.
		service = Robolectric.buildService(StreamingMediaPlaybackService.class).create().get();
		// With this binder registered, bindService calls from any activity connect to this exact
		// instance, so the assertions read the service the player drives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamingMediaPlaybackService.class),
				service.onBind(new Intent(app, StreamingMediaPlaybackService.class)));
	}

	/** Taps a row of All Songs and opens the player the row's connection starts. */
	private PlayerPager playFromSongList(int row) {
		SongsPager songs = Robolectric.buildActivity(SongsPager.class).setup().get();
		// Fires the list's item-click listener for that position, as a tap would.
		shadowOf(songs.getListView()).performItemClick(row);
		idle(0);
		// Robolectric records the PlayerPager start, and the player is built from that same intent
		// so that it receives the row's extras.
		Intent open = shadowOf(songs).getNextStartedActivity();
		assertEquals(PlayerPager.class.getName(), open.getComponent().getClassName());
		PlayerPager player = Robolectric.buildActivity(PlayerPager.class, open).setup().get();
		// Runs posted work, such as the service connection callback, before the caller reads the
		// screen.
		idle(0);
		return player;
	}

	/** Hands MusicService every intent started for it so far, as the system would: a service that stopped itself is destroyed, and the next start makes a new one. */
	private void deliverToMusicService() {
		// Drains every recorded service start; starts for other services are dropped.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (!MusicService.class.getName().equals(i.getComponent().getClassName())) continue;
			// isStoppedBySelf reflects a stopSelf call; that instance is destroyed and a fresh one
			// is created for the next intent.
			if (online != null && shadowOf(online.get()).isStoppedBySelf()) {
				online.destroy();
				online = null;
			}
			if (online == null) online = Robolectric.buildService(MusicService.class, i).create();
			// Passes flags 0 and start id 1 to onStartCommand.
			online.withIntent(i).startCommand(0, 1);
		}
	}

	private static void tap(View button) {
		button.performClick();
		idle(0);
	}

	private static void idle(long millis) {
		// Moves the paused main looper's clock ahead by millis and runs whatever falls due; 0 runs
		// only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Alternates 2 ms real sleeps, which give background threads time, with idling the looper
		// for the results they post; after 20 seconds the final assert fails.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			Thread.sleep(2);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int imageOf(Activity a, int id) {
		// A drawable built from a bitmap has no positive resource id and maps to -1, so waiting
		// for -1 means the downloaded art has replaced the resource image.
		int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
		return res > 0 ? res : -1;
	}

	/** Taps a song in All Songs; the player shows it and its buttons and seek bar drive the service. */
	@Test
	public void localPlaybackFromTheSongList() throws Exception {
		// The list shows the newest first: Alpha, Beta, Gamma.
		addSong("Gamma", "Cid", "Third", 5);
		addSong("Beta", "Bob", "Second", 5);
		addSong("Alpha", "Ann", "First", 5);
		serviceBindsOnRequest();
		// In the newest-first order Alpha, Beta, Gamma, row 1 is Beta.
		PlayerPager player = playFromSongList(1);
		assertEquals("Beta", text(player, R.id.tvSongName_search));
		assertEquals("Bob", text(player, R.id.tvArtist_search));
		assertTrue(service.isMediaPlaying());

		// 2.1 s of looper time puts playback at 0:02.
		idle(2100);
		assertEquals("0:02", text(player, R.id.CurrentTime));
		assertEquals("0:05", text(player, R.id.TotalTime));
		SeekBar bar = (SeekBar) player.findViewById(R.id.SeekBar);
		// The bar's full scale is 1000: 2000 ms of a 5000 ms song gives 400, with 20 allowed for
		// the update step.
		assertEquals(400, bar.getProgress(), 20);
		// A drag by the user to 600 seeks to 600/1000 × 5000 = 3000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 600, true);
		idle(0);
		assertEquals(3000, service.getPosition(), 50);

		player.findViewById(R.id.btn_pause).performClick();
		assertFalse(service.isMediaPlaying());
		assertEquals(View.VISIBLE, player.findViewById(R.id.btn_play).getVisibility());
		player.findViewById(R.id.btn_play).performClick();
		assertTrue(service.isMediaPlaying());

		player.findViewById(R.id.btn_next).performClick();
		idle(0);
		assertEquals("Gamma", text(player, R.id.tvSongName_search));
		// Two previous taps move from Gamma to Beta to Alpha.
		player.findViewById(R.id.btn_prev).performClick();
		player.findViewById(R.id.btn_prev).performClick();
		idle(0);
		assertEquals("Alpha", text(player, R.id.tvSongName_search));
		Cursor recent = new HistoryStore(player).queryHistory();
		// Four songs were started (Beta, Gamma, Beta, Alpha) but only three rows exist, so a
		// repeated song adds no new row.
		assertEquals(3, recent.getCount());
		recent.close();

		// Playback reopens the player on the song that plays, without starting it again.
		Intent reopen = IntentHolder.getInstance().getIntent();
		// The extra 1000 ms of looper time advances the song; the reopened screen still reads
		// about 1000 ms, which shows that opening it did not restart playback.
		player.finish();
		idle(1000);
		PlayerPager again = Robolectric.buildActivity(PlayerPager.class, reopen).setup().get();
		idle(0);
		assertEquals("Alpha", text(again, R.id.tvSongName_search));
		assertEquals(1000, service.getPosition(), 50);
	}

	/** The play-mode button cycles and saves the mode; a track's end follows it. */
	@Test
	public void playModeCyclesAndDecidesWhatFollows() throws Exception {
		addSong("Two", "Bob", "B", 3);
		addSong("One", "Ann", "A", 3);
		// Saves mode 0 under the "playmodle" file and key, so the cycle of taps starts from a
		// known value.
		app.getSharedPreferences("playmodle", 0).edit().putInt("playmodle", 0).commit();
		serviceBindsOnRequest();
		PlayerPager player = playFromSongList(1);
		View mode = player.findViewById(R.id.iv_playmode);
		int[] icons = { R.drawable.ic_menu_play_list, R.drawable.btn_repeat_repeat_one, R.drawable.btn_shuffle_on,
				R.drawable.btn_repeat_repeat_all };
		// Each tap advances the saved mode by one, modulo 4, and shows that mode's icon: 1 list, 2
		// repeat one, 3 shuffle, and 0 repeat all; four taps return to 0.
		for (int i = 0; i < 4; i++) {
			tap(mode);
			assertEquals((i + 1) % 4, app.getSharedPreferences("playmodle", 0).getInt("playmodle", -1));
			assertEquals(icons[i], imageOf(player, R.id.iv_playmode));
		}
		// Mode 0 (all) wraps from the last song to the first.
		idle(3100);
		assertEquals("One", text(player, R.id.tvSongName_search));
		// Mode 2 (one) plays the same song again.
		tap(mode);
		tap(mode);
		idle(3100);
		assertEquals("One", text(player, R.id.tvSongName_search));
		assertTrue(service.isMediaPlaying());
		// Mode 1 (list) goes on to the next, and stops and closes the player after the last.
		tap(mode);
		tap(mode);
		tap(mode);
		idle(3100);
		assertEquals("Two", text(player, R.id.tvSongName_search));
		// Two is the last song, so in list mode its end stops playback.
		idle(3100);
		assertFalse(service.isMediaPlaying());
		assertTrue(player.isFinishing());
	}

	/** Previous skips songs whose file is gone and lands on the one before them. */
	@Test
	public void previousSkipsMissingFiles() throws Exception {
		String fourth = addSong("Fourth", "D", "D", 5);
		String third = addSong("Third", "C", "C", 5);
		addSong("Second", "B", "B", 5);
		String first = addSong("First", "A", "A", 5);
		app.getSharedPreferences("playmodle", 0).edit().putInt("playmodle", 0).commit();
		serviceBindsOnRequest();
		// In the order First, Second, Third, Fourth, row 3 is Fourth.
		PlayerPager player = playFromSongList(3);
		View previous = player.findViewById(R.id.btn_prev);
		assertTrue(new File(third).delete());
		tap(previous);
		assertEquals("Second", text(player, R.id.tvSongName_search));
		// Wrapping round from the first song onto a missing last one lands on the new last.
		assertTrue(new File(fourth).delete());
		// Starting from Second, the first tap reaches First; the second wraps past the deleted
		// Fourth and Third and lands on Second.
		tap(previous);
		tap(previous);
		assertEquals("Second", text(player, R.id.tvSongName_search));
		// In list mode there is nothing before a missing first song: playback stops.
		tap(player.findViewById(R.id.iv_playmode));
		assertTrue(new File(first).delete());
		tap(previous);
		assertEquals("no song is playing", ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	/** A call pauses local playback and its end resumes it; removing the card stops it. */
	@Test
	public void callsAndTheCardPauseLocalPlayback() throws Exception {
		addSong("Song", "Ann", "A", 30);
		serviceBindsOnRequest();
		PlayerPager player = playFromSongList(0);
		android.telephony.TelephonyManager phone = (android.telephony.TelephonyManager) app
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// The ringing state reaches the service through the call-state listener and pauses it.
		shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
		assertFalse(service.isMediaPlaying());
		// Going off-hook keeps playback paused; only the return to idle resumes it.
		shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
		assertTrue(service.isMediaPlaying());
		// The phone-state broadcast alone (ahead of the call-state callback) pauses a ringing call
		// and resumes once the call has ended, not when it is answered.
		for (int state : new int[] { android.telephony.TelephonyManager.CALL_STATE_RINGING,
				android.telephony.TelephonyManager.CALL_STATE_OFFHOOK, android.telephony.TelephonyManager.CALL_STATE_IDLE }) {
			// Setting the shadow's field by reflection changes the state the broadcast's receiver
			// reads, without notifying the call-state listeners.
			org.robolectric.util.ReflectionHelpers.setField(shadowOf(phone), "callState", state);
			app.sendBroadcast(new Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			idle(0);
			// Only CALL_STATE_IDLE leaves playback running.
			assertEquals(state == android.telephony.TelephonyManager.CALL_STATE_IDLE, service.isMediaPlaying());
		}

		// An eject for the card's path stops playback and finishes the player.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, android.net.Uri.parse("file:///sdcard")));
		idle(0);
		assertFalse(service.isMediaPlaying());
		assertTrue(player.isFinishing());
	}

	/** Play now on a search result: the player resolves the URL and MusicService streams it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the art's pixels are drawn
	public void onlinePlaybackWithLyricsAndArt() throws Exception {
		// The lyrics hold an ampersand, a line break and angle brackets, and they must be shown
		// exactly as written.
		webSong("tune", "Tune", "Singer", "Record", "rock & roll\n<intro>", true);
		PlayerPager player = openOnline("tune", "Tune", "Singer", "Record");
		assertEquals("Tune", text(player, R.id.tvSongName_search));
		assertEquals("Singer", text(player, R.id.tvArtist_search));
		// An online song has no next song, and the play-mode button is hidden.
		assertFalse(player.findViewById(R.id.btn_next).isEnabled());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.iv_playmode).getVisibility());
		// By 600 ms, before any buffering update, the buffering view is visible.
		idle(600);
		assertEquals(View.VISIBLE, player.findViewById(R.id.onlinebuffring).getVisibility());

		// The lyrics page and the album cover come from the web.
		waitFor(() -> text(player, R.id.Lyric_search).length() > 0);
		assertEquals("rock & roll\n<intro>", text(player, R.id.Lyric_search));
		waitFor(() -> imageOf(player, R.id.AlbumArt) == -1);
		BitmapDrawable art = (BitmapDrawable) ((ImageView) player.findViewById(R.id.AlbumArt)).getDrawable();
		Bitmap shown = art.getBitmap();
		// Row width+5 lies just below a cover as tall as it is wide, in the reflection's top,
		// which mirrors the red rows; the alpha byte is masked off.
		assertTrue(shown.getHeight() > shown.getWidth()); // with its reflection, which mirrors the red bottom quarter
		assertEquals(0xff0000, shown.getPixel(shown.getWidth() / 2, shown.getWidth() + 5) & 0xffffff);

		// The resolved URL goes to MusicService, which prepares and plays it.
		deliverUntilPlaying();
		assertTrue(MusicService.mediaPlayer.isPlaying());
		// The saved intent targets PlayerPager and carries noti=true.
		assertEquals(Boolean.TRUE, IntentHolder.getInstance().getIntent().getBooleanExtra("noti", false));
		assertEquals(PlayerPager.class.getName(), IntentHolder.getInstance().getIntent().getComponent().getClassName());

		// The buffered part shows on the bar; seeks within it are sent, beyond it not.
		online.get().onBufferingUpdate(MusicService.mediaPlayer, 50);
		idle(1000);
		SeekBar bar = (SeekBar) player.findViewById(R.id.SeekBar);
		assertEquals(500, bar.getSecondaryProgress());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.onlinebuffring).getVisibility());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// 800 is past the 500 that are buffered, so no start is recorded; 100 is inside it and is
		// sent when tracking stops, which gives 100/1000 × 4000 = 400 ms.
		drag.onProgressChanged(bar, 800, true);
		assertNull(shadowOf(app).peekNextStartedService());
		drag.onProgressChanged(bar, 100, true);
		drag.onStopTrackingTouch(bar);
		deliverToMusicService();
		assertEquals(400, MusicService.mediaPlayer.getCurrentPosition(), 50);

		player.findViewById(R.id.btn_pause).performClick();
		deliverToMusicService();
		assertEquals(PlayerState.Paused, MusicService.state);
		assertFalse(MusicService.mediaPlayer.isPlaying());
		// The 600 ms pass lets the paused screen settle before play is tapped.
		idle(600);
		player.findViewById(R.id.btn_play).performClick();
		deliverToMusicService();
		assertTrue(MusicService.mediaPlayer.isPlaying());

		// The end of the song stops the service and closes the player.
		idle(4000);
		deliverToMusicService();
		assertEquals(PlayerState.Stopped, MusicService.state);
		assertTrue(player.isFinishing());
	}

	/** Unplugged headphones pause the stream, and the media buttons act on it. */
	@Test
	public void headphonesAndMediaButtonsControlTheStream() throws Exception {
		webSong("tune", "Tune", "Singer", "Record", null, false);
		openOnline("tune", "Tune", "Singer", "Record");
		deliverUntilPlaying();
		MusicIntentReceiver receiver = new MusicIntentReceiver();
		// Next has no song to go to: the stream plays on and keeps its Wifi lock.
		press(receiver, KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals(PlayerState.Playing, MusicService.state);
		// Exactly one Wifi lock is still held after the unanswered next.
		assertEquals(1, shadowOf((android.net.wifi.WifiManager) online.get().getSystemService(android.content.Context.WIFI_SERVICE)).getActiveLockCount());
		// Unplugged headphones pause the stream and show a toast.
		receiver.onReceive(app, new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		deliverToMusicService();
		assertEquals(PlayerState.Paused, MusicService.state);
		assertEquals("Headphones disconnected.", ShadowToast.getTextOfLatestToast());
		int[] keys = { KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
				KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE };
		// Starting from Paused: the hook key toggles to Playing, pause pauses, play plays, and
		// play-pause toggles back to Paused.
		PlayerState[] after = { PlayerState.Playing, PlayerState.Paused, PlayerState.Playing, PlayerState.Paused };
		for (int i = 0; i < keys.length; i++) {
			press(receiver, keys[i]);
			assertEquals(after[i], MusicService.state);
			assertEquals(after[i] == PlayerState.Playing, MusicService.mediaPlayer.isPlaying());
		}
		idle(1000);
		press(receiver, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		// After 1 s of play, previous restarts the song at position 0.
		assertEquals(0, MusicService.mediaPlayer.getCurrentPosition());
		press(receiver, KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals(PlayerState.Stopped, MusicService.state);
		// Stop releases the player, so the static field becomes null.
		assertNull(MusicService.mediaPlayer);
		// Play after a stop, which ended the service, prepares the song again in a new one.
		press(receiver, KeyEvent.KEYCODE_MEDIA_PLAY);
		// Stop ended the service, so deliverToMusicService builds a new one that prepares the song
		// again.
		deliverUntilPlaying();
		assertEquals("Tune", IntentHolder.getInstance().getIntent().getStringExtra("song"));
		// A third song asked for while the first prepares ends the watcher the second one started.
		String slow = WebServer.HOST + "/audio/slow.mp3";
		// A 60000 ms preparation delay holds this source in Preparing for a minute of looper time.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(4000, 60000));
		Intent ask = new Intent(app, MusicService.class).setAction(MusicService.ACTION_URL).setData(android.net.Uri.parse(slow)).putExtra("song", "Slow");
		online.withIntent(ask).startCommand(0, 1);
		waitFor(() -> MusicService.state == PlayerState.Preparing);
		online.withIntent(ask).startCommand(0, 1);
		Thread[] watcher = new Thread[1];
		// The thread is found by the simple name of its class, PrepareWatcher, among all live
		// threads.
		waitFor(() -> (watcher[0] = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("PrepareWatcher")).findFirst().orElse(null)) != null);
		online.withIntent(ask).startCommand(0, 1);
		waitFor(() -> !watcher[0].isAlive());
		press(receiver, KeyEvent.KEYCODE_MEDIA_STOP);
		// Play then prepares the song asked for last.
		press(receiver, KeyEvent.KEYCODE_MEDIA_PLAY);
		// The data source shows that play prepared slow.mp3, the URL asked for last.
		assertEquals(DataSource.toDataSource(slow), shadowOf(MusicService.mediaPlayer).getDataSource());
	}

	/**
	 * Sends a down and an up event for the key, then delivers whatever the receiver started to
	 * MusicService.
	 */
	private void press(MusicIntentReceiver receiver, int key) {
		receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP, key)));
		deliverToMusicService();
	}

	/** Play now on a search result (as the search page calls it): opens the player on the song's URL. */
	private PlayerPager openOnline(String name, String title, String artist, String album) {
		return openOnlineScreen(name, title, artist, album).get();
	}

	private ActivityController<PlayerPager> openOnlineScreen(String name, String title, String artist, String album) {
		// A URL under /audio/ on the server host; 4000 ms with no preparation delay lets
		// MusicService prepare it at once.
		String url = WebServer.HOST + "/audio/" + name + ".mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
		// A plain Activity is the caller, so that the start of PlayerPager is recorded and can be
		// replayed into a real PlayerPager.
		Activity search = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerPager.start(search, url, title, artist, album, null, null, null, false);
		return Robolectric.buildActivity(PlayerPager.class, shadowOf(search).getNextStartedActivity()).setup();
	}

	/** A second player screen shows only its own lyrics; a screen back from the background handles a broadcast once. */
	@Test
	public void eachPlayerScreenKeepsToItsOwnSongAndBroadcasts() throws Exception {
		webSong("tune", "Tune", "Singer", "Record", "words", false);
		webSong("bare", "Bare", "Nobody", "Nothing", null, false);
		ActivityController<PlayerPager> first = openOnlineScreen("tune", "Tune", "Singer", "Record");
		ActivityController<PlayerPager> second = openOnlineScreen("bare", "Bare", "Nobody", "Nothing");
		waitFor(() -> text(first.get(), R.id.Lyric_search).length() > 0);
		assertEquals("words", text(first.get(), R.id.Lyric_search));
		// bare has no lyrics file, so its page stays empty even though the first screen's lyrics
		// arrived.
		assertEquals("", text(second.get(), R.id.Lyric_search));

		first.pause().stop().destroy();
		// The first screen is torn down, and the second goes through stop, restart and resume, as
		// when it returns from the background.
		second.pause().stop().restart().resume();
		while (shadowOf(app).getNextStartedService() != null);
		app.sendBroadcast(new Intent("mediaplayerError"));
		idle(0);
		int stops = 0;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (MusicService.ACTION_STOP.equals(i.getAction())) stops++;
		// The one live screen answers the broadcast with exactly one ACTION_STOP.
		assertEquals(1, stops);
	}

	private void deliverUntilPlaying() throws InterruptedException {
		waitFor(() -> {
			deliverToMusicService();
			return MusicService.state == PlayerState.Playing;
		});
	}

	/** Art falls back to the artist's image; without any, the default art stays. */
	@Test
	public void albumArtFallsBackToTheArtist() throws Exception {
		webSong("tune", "Tune", "Singer", "Record", null, true);
		webSong("bare", "Bare", "Nobody", "Nothing", null, false);
		// "Live" is not the album written for tune, so any art shown has to come through the
		// artist, Singer.
		PlayerPager player = openOnline("tune", "Tune", "Singer", "Live");
		waitFor(() -> imageOf(player, R.id.AlbumArt) == -1);
		// An unknown artist is left out, so the album alone finds its art.
		PlayerPager unknown = openOnline("tune", "Tune", "<unknown>", "Record");
		waitFor(() -> imageOf(unknown, R.id.AlbumArt) == -1);
		PlayerPager none = openOnline("bare", "Bare", "Nobody", "Nothing");
		// Its lookups end without art.
		waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		idle(0);
		assertEquals(R.drawable.cd_pic_online, imageOf(none, R.id.AlbumArt));

		// The lyrics drawer's handle turns as it opens and closes.
		SlidingDrawer drawer = (SlidingDrawer) none.findViewById(R.id.slidingdrawer);
		drawer.open();
		// The open drawer shows the down handle, and closing it restores the first one.
		assertEquals(R.drawable.lyrics_handle_shrinkdrawable_down, imageOf(none, R.id.handle));
		drawer.close();
		assertEquals(R.drawable.lyrics_handle_shrinkdrawable, imageOf(none, R.id.handle));
	}

	/** Stream and save: the engine plays the song while it downloads, then keeps it in the library. */
	@Test
	public void streamPlaysAndSavesTheSong() throws Exception {
		standin.SilentMp3.write(web.getRoot(), "long.mp3", "Long", "Singer", "Record", 300);
		// The engine plays this cache file while it downloads, so the shadow needs MediaInfo for
		// it; 300000 ms matches the 300 s song.
		String cache = com.belvodex.fpxbgmusic.player.storage.DirectoryHelper.getCachePath() + "/downloadingMedia_.dat";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache), new ShadowMediaPlayer.MediaInfo(300000, 0));
		serviceBindsOnRequest();
		stream("long");
		assertTrue(service.isPlaying());
		// A -38 error that a reload mends, and a dead media server, leave the stream playing.
		shadowOf(StreamingMediaPlaybackService.engine.getPlayer()).invokeErrorListener(-38, 0);
		assertTrue(service.isPlaying());
		shadowOf(StreamingMediaPlaybackService.engine.getPlayer()).invokeErrorListener(android.media.MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		assertTrue(service.isPlaying());
		// The PendingIntent of the foreground notification reopens PlayerPager on Long with noti
		// set.
		Intent reopen = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
		assertEquals(PlayerPager.class.getName(), reopen.getComponent().getClassName());
		assertEquals("Long", reopen.getStringExtra("song"));
		assertTrue(reopen.getBooleanExtra("noti", false));

		// The saved copy is named after the title, under the download path.
		File saved = new File(com.belvodex.fpxbgmusic.player.storage.DirectoryHelper.getDownloadPath(app), "Long.mp3");
		waitFor(() -> sent("com.belvodex.fpxbgmusicstreaming_.downloadcomplete") == 1); // sent once every row is written
		assertTrue(saved.exists());
		org.jaudiotagger.tag.Tag tag = org.jaudiotagger.audio.AudioFileIO.read(saved).getTag();
		assertEquals("Long", tag.getFirst(org.jaudiotagger.tag.FieldKey.TITLE));
		assertEquals("Singer", tag.getFirst(org.jaudiotagger.tag.FieldKey.ARTIST));
		assertEquals("Record", tag.getFirst(org.jaudiotagger.tag.FieldKey.ALBUM));
		Cursor songs = new SongStore(app).queryAllSongs();
		// The library and the downloads each gain exactly one row.
		assertEquals(1, songs.getCount());
		songs.close();
		Cursor mine = new com.belvodex.fpxbgmusic.database.DownloadStore(app).queryDownloads();
		assertEquals(1, mine.getCount());
		mine.close();

		// Streamed again, its name is taken: the copy goes to the cache, and the library and Recent
		// keep the saved file.
		stream("long");
		// sent counts every broadcast since the test began, so the second download shows as 2.
		waitFor(() -> sent("com.belvodex.fpxbgmusicstreaming_.downloadcomplete") == 2);
		assertTrue(new File(com.belvodex.fpxbgmusic.player.storage.DirectoryHelper.getCachePath(), "Long.dat").exists());
		songs = new SongStore(app).queryAllSongs();
		assertEquals(1, songs.getCount());
		songs.close();
		Cursor recent = new HistoryStore(app).queryHistory();
		assertTrue(recent.moveToFirst());
		assertEquals(saved.getPath(), recent.getString(recent.getColumnIndex("hp_fpath")));
		recent.close();
	}

	/** A stream without a length header plays; one cut short is fetched again and written on where it stopped. */
	@Test
	public void streamWithoutLengthOrCutShort() throws Exception {
		byte[] song = Files.readAllBytes(standin.SilentMp3.write(web.getRoot(), "long.mp3", "Long", "Singer", "Record", 120).toPath());
		String cache = com.belvodex.fpxbgmusic.player.storage.DirectoryHelper.getCachePath() + "/downloadingMedia_.dat";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache), new ShadowMediaPlayer.MediaInfo(120000, 0));
		// Sets parent_issave to false in the default preferences before any stream starts.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("parent_issave", false).commit();
		// Answers 1: the song without a length header; 2 and 4: cut off halfway; 3: whole; then none.
		int[] asked = { 0 };
		com.sun.net.httpserver.HttpServer plain = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		plain.createContext("/", ex -> {
			// Request n: for n=1 the length 0 makes HttpServer send a chunked reply with no
			// Content-Length. An even n announces the full length but writes only half, e.g.
			// song.length/2 bytes; from n=5 on the exchange closes with no response.
			int n = ++asked[0];
			if (n < 5) {
				ex.sendResponseHeaders(200, n == 1 ? 0 : song.length);
				ex.getResponseBody().write(song, 0, n % 2 == 0 ? song.length / 2 : song.length);
			}
			ex.close();
		});
		plain.start();
		// Port 0 let the system choose a free port, which is read back here.
		String url = "http://127.0.0.1:" + plain.getAddress().getPort() + "/long.mp3";
		serviceBindsOnRequest();
		try {
			// The first stream uses request 1, which has no length header.
			streamUrl(url);
			assertTrue(service.isPlaying());
			waitFor(() -> sent("com.belvodex.fpxbgmusicstreaming_.loadcomplete") == 1);
			// The second stream meets the cut at request 2 and the whole reply at request 3.
			streamUrl(url);
			waitFor(() -> sent("com.belvodex.fpxbgmusicstreaming_.loadcomplete") == 2);
			byte[] got = Files.readAllBytes(new File(cache).toPath());
			// Whatever the cache's length, its bytes must equal the song's last bytes of that same
			// length; a whole song compares every byte.
			org.junit.Assert.assertArrayEquals(java.util.Arrays.copyOfRange(song, song.length - got.length, song.length), got);
			// When the fetch after a cut fails, the end of what was written reports the failure.
			streamUrl(url);
			waitFor(() -> sent("com.belvodex.fpxbgmusic.URL_ERROR") == 1);
			// 120 s of looper time is the song's full length, which carries playback to the end of
			// what was written.
			idle(120000);
			assertEquals(1, sent("com.belvodex.fpxbgmusic.ERROR_UPDATE_LOAD"));
		} finally {
			plain.stop(0);
		}
	}

	/** Starts the stream of url as NetStreamStarterActivity does, and destroys it once it closed. */
	private void streamUrl(String url) throws Exception {
		org.robolectric.android.controller.ActivityController<NetStreamStarterActivity> starter = Robolectric.buildActivity(
				NetStreamStarterActivity.class, NetStreamStarterActivity.createIntent(app, url, "Long", "Singer", "Record", "", false)).setup();
		// Waits until the starter finishes, then destroys it so that its teardown runs before the
		// next stream.
		waitFor(starter.get()::isFinishing);
		starter.destroy();
	}

	/** How many broadcasts of this action went out so far. */
	private long sent(String action) {
		// Copies the recorded broadcasts before filtering them, since background threads can send
		// more while the list is read.
		return new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> action.equals(i.getAction())).count();
	}

	/** Starts the stream of a stand-in server file as NetStreamStarterActivity does, until it closes. */
	private void stream(String name) throws Exception {
		Intent start = NetStreamStarterActivity.createIntent(app, WebServer.HOST + "/audio/" + name + ".mp3", "Long",
				"Singer", "Record", "", false);
		NetStreamStarterActivity starter = Robolectric.buildActivity(NetStreamStarterActivity.class, start).setup().get();
		// Waits until the starter finishes; unlike streamUrl, the activity is left undestroyed.
		waitFor(starter::isFinishing);
	}
}
