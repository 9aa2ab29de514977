/*
 * Exercises the local library screens under Robolectric against a SongStore, HistoryStore and
 * DownloadStore filled by the helpers, with FakeMediaStore registered under the MediaStore
 * authority. Helpers write real tagged files for songs that exist, but only rows for songs whose
 * file is gone. Each test can then check that lists drop such rows and that row positions map to
 * the songs shown. Screens are read through adapter views, dialogs through their buttons, and
 * playback through a StreamingMediaPlaybackService bound on request. setUp and tearDown reset the
 * static state and the default time zone that tests change.
 */
package com.belvodex.fpxbgmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.database.DownloadStore;
import com.belvodex.fpxbgmusic.database.HistoryStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The local library: the five song lists, their song dialog, the options menu and tag editing. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	private android.app.Application app;
	private SongStore songs;
	private StreamingMediaPlaybackService service;
	private FakeMediaStore media;
	/**
	 * Saved at construction so tearDown can restore the default after a test switches to UTC.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		// Storage is mounted by default; the options menu test unmounts it for its first checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		songs = new SongStore(app);
		// A fresh provider each test, which the app's MediaStore queries reach.
		media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
		// IntentHolder is a singleton, so a player intent left by one test would change the
		// playback menu in the next.
		com.belvodex.fpxbgmusic.util.IntentHolder.getInstance().setIntent(null);
	}

	@After
	public void tearDown() {
		// currentService is static and would otherwise still point at the previous test's service.
		StreamingServiceManager.currentService = null;
		media.shutdown();
		TimeZone.setDefault(zone);
	}

	/**
	 * A song as a scan leaves it: a tagged file on external storage and its AllSongTable row. The
	 * lists show the row's length; the file holds at most 10 s of it.
	 */
	private int addSong(String title, String artist, int seconds) throws Exception {
		// The file holds at most 10 s of audio, while the row and the player info keep the full
		// length.
		String path = standin.SilentMp3.write(musicDir(), title + ".mp3", title, artist, "Album " + title,
				Math.min(seconds, 10)).getPath();
		// ShadowMediaPlayer needs media info for a data source before it can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		// The row keeps seconds * 1000 ms: 3725 s gives 3725000 ms, which the lists show as 62:05
		// (62 * 60 + 5 = 3725).
		return (int) songs.insertSong(title, artist, "Album " + title, null, path, null, null, seconds * 1000);
	}

	/** A row whose file has gone since the scan. */
	private int addGone(String title, String artist) {
		// The path points where the file would be, but nothing is written there, and the album is
		// empty.
		return (int) songs.insertSong(title, artist, "", null, pathOf(title), null, null, 5000);
	}

	private static File musicDir() {
		return new File(Environment.getExternalStorageDirectory(), "music");
	}

	private static String pathOf(String title) {
		// Song files, history rows and download rows all use this path, so rows made by played and
		// downloaded match the file of the same title.
		return new File(musicDir(), title + ".mp3").getPath();
	}

	/** The history row the player writes for a play. */
	private void played(int id, String title, String artist, long when) {
		new HistoryStore(app).insert(id, title, artist, "Album " + title, null, pathOf(title), when);
	}

	/** The download row a finished download leaves beside the song row. */
	private void downloaded(int id, String title, String artist, int seconds) {
		// The download row points back to the song row by id.
		new DownloadStore(app).insertDownload(title, artist, "Album " + title, null, pathOf(title),
				"http://media.test/audio/" + title + ".mp3", id, seconds * 1000, 0, 0, 0);
	}

	private static <T extends Activity> T start(Class<T> type) {
		// setup runs create, start and resume, so the list is loaded when it returns.
		return Robolectric.buildActivity(type).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list rows as the user sees them: the texts of each row, a check box as * or -. */
	private static List<String> rows(ListActivity screen) {
		ListView list = screen.getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), row);
			// Each TextView adds its text and a space, and trimming drops the last space, e.g. "1.
			// Beta Bob 62:05 -".
			out.add(row.toString().trim());
		}
		return out;
	}

	private static void texts(View view, StringBuilder out) {
		// CheckBox is checked first because it is itself a TextView and would otherwise add its
		// label.
		if (view instanceof CheckBox) out.append(((CheckBox) view).isChecked() ? "*" : "-");
		else if (view instanceof TextView) out.append(((TextView) view).getText()).append(' ');
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
	}

	private static void longPress(ListActivity screen, int row) {
		ListView list = screen.getListView();
		// Calls the listener directly with a null view and with position and id both set to the
		// row index, so screens must map the position to the song shown.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
	}

	/** Clicks a button of the dialog on top and returns that dialog. */
	private static Dialog press(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		// Idling lets work posted by the click run, such as a dialog it opens.
		idle();
		return dialog;
	}

	private static void tickRow(ListActivity screen, int row) {
		ListView list = screen.getListView();
		// A fresh view from the adapter, so the click reaches the listener bound for that row.
		View view = list.getAdapter().getView(row, null, list);
		view.findViewById(R.id.chkFavorite).performClick();
	}

	private int favorite(int id) {
		Cursor c = songs.querySongById(id);
		c.moveToFirst();
		// Expects the song row to exist.
		int flag = c.getInt(c.getColumnIndex("m_favorite"));
		c.close();
		return flag;
	}

	private int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Lets the player service answer the pager's bind, as the system would. */
	private void serviceBindsOnRequest() {
		service = Robolectric.buildService(StreamingMediaPlaybackService.class).create().get();
		// Registers this service's binder for its component, so a bindService call from any screen
		// connects to this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, StreamingMediaPlaybackService.class),
				service.onBind(new Intent(app, StreamingMediaPlaybackService.class)));
	}

	/** The title of the song whose file the player has open. */
	private String playing() {
		DataSource open = shadowOf(service.getMediaPlayer()).getDataSource();
		// Maps the player's open source back to a title by comparing it with each known path.
		for (String title : new String[] { "Alpha", "Beta", "Gamma", "Lost" })
			if (DataSource.toDataSource(pathOf(title)).equals(open)) return title;
		// An unknown source comes back as text, so a failed assert shows what was open.
		return open.toString();
	}

	private Intent nextStarted(Activity screen, Class<?> type) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Beta is newest, so it shows first. Lost's file is gone, so its row is neither shown nor kept
	 * in SongStore. A "download_complete" broadcast reloads the list and puts the newly added
	 * Gamma on top.
	 */
	@Test
	public void songsListDropsGoneRowsAndReloadsOnDownloadComplete() throws Exception {
		addSong("Alpha", "Ann", 5);
		int gone = addGone("Lost", "Lou");
		addSong("Beta", "Bob", 3725);
		SongsPager screen = start(SongsPager.class);
		// 3725 s shows as 62:05, and 5 s as 00:05.
		assertEquals(Arrays.asList("1. Beta Bob 62:05 -", "2. Alpha Ann 00:05 -"), rows(screen));
		assertEquals(0, count(songs.querySongById(gone)));

		addSong("Gamma", "Cid", 7);
		app.sendBroadcast(new Intent("download_complete"));
		idle();
		assertEquals("1. Gamma Cid 00:07 -", rows(screen).get(0));
		assertEquals(3, rows(screen).size());
	}

	/**
	 * Artists shows each artist with its song count. Tapping O'Neil opens ArtistListPager for that
	 * name, and the apostrophe must survive the lookup of its songs.
	 */
	@Test
	public void artistsShowTheirSongCountsAndOpenTheirSongs() throws Exception {
		addSong("Zed", "O'Neil", 5);
		addSong("Xu", "Ann", 5);
		addSong("Yam", "O'Neil", 3725);
		ArtistPager artists = start(ArtistPager.class);
		assertEquals(Arrays.asList("Ann 1", "O'Neil 2"), rows(artists));

		// Row 1 is O'Neil, as Ann sorts first.
		shadowOf(artists.getListView()).performItemClick(1);
		Intent open = nextStarted(artists, ArtistListPager.class);
		ArtistListPager list = Robolectric.buildActivity(ArtistListPager.class, open).setup().get();
		assertEquals("O'Neil", ((TextView) list.findViewById(R.id.title_songs)).getText().toString());
		assertEquals(Arrays.asList("1. Zed O'Neil 00:05 -", "2. Yam O'Neil 62:05 -"), rows(list));
	}

	/**
	 * UTC fixes the formatted times. Beta's play at 1699956800000 is 3600000 ms after Alpha's at
	 * 1699953200000, so the two times differ by one hour: 10:13:20 against 09:13:20. Lost's play
	 * is dropped from the list and from HistoryStore.
	 */
	@Test
	public void recentlyPlayedShowsNewestFirstWithTheTimeAndReloads() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		int alpha = addSong("Alpha", "Ann", 5);
		int beta = addSong("Beta", "Bob", 5);
		played(addGone("Lost", "Lou"), "Lost", "Lou", 1699950000000L);
		played(beta, "Beta", "Bob", 1699956800000L);
		played(alpha, "Alpha", "Ann", 1699953200000L);
		songs.setFavoriteById(1, alpha);
		RecentPager screen = start(RecentPager.class);
		assertEquals(Arrays.asList("1. Beta Bob 2023-11-14 10:13:20 -", "2. Alpha Ann 2023-11-14 09:13:20 *"),
				rows(screen));
		assertEquals(2, count(new HistoryStore(app).queryHistory()));

		// 1699983930000 - 1699956800000 = 27130000 ms = 7 h 32 min 10 s after Beta's play, so
		// 10:13:20 becomes 17:45:30.
		played(addSong("Gamma", "Cid", 5), "Gamma", "Cid", 1699983930000L);
		app.sendBroadcast(new Intent("commit_recent_to_refresh_data"));
		idle();
		assertEquals("1. Gamma Cid 2023-11-14 17:45:30 -", rows(screen).get(0));
	}

	/**
	 * Favorites lists only songs whose file exists, and both the check box and the dialog's button
	 * remove a song from the list. Downloads open from Download_container row 1, newest first,
	 * dropping Lost along with its download row.
	 */
	@Test
	public void myFavoritesAndMyDownloads() throws Exception {
		int alpha = addSong("Alpha", "Ann", 5);
		int gone = addGone("Lost", "Lou");
		int beta = addSong("Beta", "Bob", 3725);
		songs.setFavoriteById(1, gone);
		songs.setFavoriteById(1, alpha);
		songs.setFavoriteById(1, beta);
		MyFavoritesPager favorites = start(MyFavoritesPager.class);
		assertEquals(Arrays.asList("1. Alpha Ann 00:05 *", "2. Beta Bob 62:05 *"), rows(favorites));
		// The check box removes the song it shows.
		tickRow(favorites, 1);
		assertEquals(0, favorite(beta));
		assertEquals(Arrays.asList("1. Alpha Ann 00:05 *"), rows(favorites));
		// button4 opens the set-as choices, and button3 picks alarm; this fails because Alpha has
		// no FakeMediaStore row.
		longPress(favorites, 0);
		press(R.id.button4);
		press(R.id.button3);
		assertEquals("Set as Alarm failed", ShadowToast.getTextOfLatestToast());
		longPress(favorites, 0);
		press(R.id.button2);
		assertEquals(0, favorite(alpha));
		assertEquals(0, rows(favorites).size());

		downloaded(alpha, "Alpha", "Ann", 5);
		downloaded(gone, "Lost", "Lou", 5);
		downloaded(beta, "Beta", "Bob", 3725);
		Download_container hub = start(Download_container.class);
		shadowOf(hub.getListView()).performItemClick(1);
		MydownloadPager downloads = Robolectric.buildActivity(MydownloadPager.class,
				nextStarted(hub, MydownloadPager.class)).setup().get();
		assertEquals(Arrays.asList("1. Beta Bob 62:05 -", "2. Alpha Ann 00:05 -"), rows(downloads));
		// Lost's download row is deleted, leaving two.
		assertEquals(2, count(new DownloadStore(app).queryDownloads()));
	}

	/** In every list a tap hands the service the listed songs and opens the player on the tapped one. */
	@Test
	public void aTapPlaysTheTappedSongAndNextWalksTheListedSongs() throws Exception {
		// Lost is favorited, played and downloaded like the others, so every list has a row to
		// drop.
		int alpha = addSong("Alpha", "Ann", 5);
		int gone = addGone("Lost", "Ann");
		int beta = addSong("Beta", "Ann", 5);
		int gamma = addSong("Gamma", "Ann", 5);
		for (int id : new int[] { alpha, gone, beta, gamma }) {
			songs.setFavoriteById(1, id);
			// Plays at 1000 + id give each song a distinct play time.
			played(id, id == alpha ? "Alpha" : id == gone ? "Lost" : id == beta ? "Beta" : "Gamma", "Ann", 1000 + id);
			downloaded(id, id == alpha ? "Alpha" : id == gone ? "Lost" : id == beta ? "Beta" : "Gamma", "Ann", 5);
		}
		// The service must answer binds before the screens start and bind.
		serviceBindsOnRequest();
		Intent artist = new Intent(app, ArtistListPager.class).putExtra("_artists", "Ann");
		List<ListActivity> screens = Arrays.asList(start(SongsPager.class), start(RecentPager.class),
				start(MyFavoritesPager.class), start(MydownloadPager.class),
				Robolectric.buildActivity(ArtistListPager.class, artist).setup().get());
		for (ListActivity screen : screens) {
			String name = screen.getClass().getSimpleName();
			List<String> shown = rows(screen);
			assertEquals(name, 3, shown.size());
			// Row 1 is the middle of the three songs shown.
			shadowOf(screen.getListView()).performItemClick(1);
			idle();
			Intent open = nextStarted(screen, PlayerPager.class);
			assertEquals(name, 3, open.getStringArrayExtra("_titles").length);
			assertEquals(name, 3, open.getIntArrayExtra("_ids").length);
			String tapped = playing();
			assertTrue(name, shown.get(1).contains(tapped));
			Set<String> walked = new HashSet<String>();
			// Three playNext calls from the tapped song visit three distinct songs and wrap back
			// to it, so the service holds exactly the listed songs.
			for (int i = 0; i < 3; i++) {
				walked.add(playing());
				service.playNext();
			}
			assertEquals(name, tapped, playing());
			assertEquals(name, 3, walked.size());
			assertFalse(name, walked.contains("Lost"));
			StreamingServiceManager.unbindService(screen);
		}
	}

	/** The song dialog of All Songs acts on the song the row shows, past a dropped row. */
	@Test
	public void songDialogActsOnTheRowItShows() throws Exception {
		// All Songs shows Beta then Alpha, with Lost dropped between them in the store. Row 1 must
		// act on Alpha and not on the dropped Lost.
		int alpha = addSong("Alpha", "Ann", 5);
		addGone("Lost", "Lou");
		int beta = addSong("Beta", "Bob", 5);
		played(beta, "Beta", "Bob", 1000);
		downloaded(beta, "Beta", "Bob", 5);
		// Only Alpha gets a media row, so set-as calls on Beta fail below.
		long mediaId = media.add(pathOf("Alpha"));
		serviceBindsOnRequest();
		SongsPager screen = start(SongsPager.class);

		longPress(screen, 1);
		press(R.id.button1);
		nextStarted(screen, PlayerPager.class);
		assertEquals("Alpha", playing());

		longPress(screen, 1);
		// button2 favorites the song and closes the dialog; the returned dialog is still readable
		// after dismissal.
		Dialog dialog = press(R.id.button2);
		assertEquals("Alpha", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertFalse(dialog.isShowing());
		assertEquals(1, favorite(alpha));
		assertEquals(0, favorite(beta));
		longPress(screen, 1);
		// Once the song is a favorite, the label swaps to remove.
		assertEquals(app.getString(R.string.dlg_btn_remove_from_favorites),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button2)).getText().toString());
		press(R.id.button2);
		assertEquals(0, favorite(alpha));
		// The check box adds it back as a favorite.
		tickRow(screen, 1);
		assertEquals(1, favorite(alpha));

		longPress(screen, 1);
		press(R.id.button4);
		press(R.id.button1);
		assertEquals("Set as Ringtone Success", ShadowToast.getTextOfLatestToast());
		// The ringtone setting holds the media content URI for Alpha's path, with its
		// FakeMediaStore id appended.
		String row = MediaStore.Audio.Media.getContentUriForPath(pathOf("Alpha")) + "/" + mediaId;
		assertEquals(row, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
		assertEquals(1, media.flag(mediaId, MediaStore.Audio.Media.IS_RINGTONE));
		longPress(screen, 1);
		press(R.id.button4);
		press(R.id.button3);
		assertEquals(row, Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
		// Setting the alarm leaves is_ringtone at 0 on that row.
		assertEquals(0, media.flag(mediaId, MediaStore.Audio.Media.IS_RINGTONE));
		longPress(screen, 0);
		press(R.id.button4);
		press(R.id.button1);
		assertEquals("Set as Ringtone failed", ShadowToast.getTextOfLatestToast());
		// Beta's failure leaves the ringtone unchanged.
		assertEquals(row, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));

		longPress(screen, 1);
		press(R.id.button5);
		Intent edit = nextStarted(screen, EditPager.class);
		assertEquals(pathOf("Alpha"), edit.getStringExtra("f_path"));
		assertEquals("Ann", edit.getStringExtra("_artists"));

		longPress(screen, 1);
		press(R.id.button6);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(pathOf("Alpha"))), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Alpha - Ann", share.getStringExtra(Intent.EXTRA_TEXT));

		// Deleting Beta removes its song, history and download rows but leaves the file on disk.
		longPress(screen, 0);
		press(R.id.button3);
		assertEquals("Delete success", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1. Alpha Ann 00:05 *"), rows(screen));
		assertEquals(0, count(songs.querySongById(beta)));
		assertEquals(0, count(new HistoryStore(app).queryWhere(null, "hp_fpath", new String[] { pathOf("Beta") })));
		assertEquals(0, count(new DownloadStore(app).queryDownloads()));
		assertTrue(new File(pathOf("Beta")).exists());
	}

	/** The other lists' dialogs and check boxes act on the shown song too, past a dropped row. */
	@Test
	public void otherListsFavoriteAndDeleteTheShownSong() throws Exception {
		// Recent shows Beta then Alpha by play time, with Lost dropped, and deleting there removes
		// only the history row. ArtistListPager and MydownloadPager toggle favorites. Deleting
		// from downloads removes both the song row and the download row.
		int alpha = addSong("Alpha", "Ann", 5);
		int gone = addGone("Lost", "Ann");
		int beta = addSong("Beta", "Ann", 5);
		played(gone, "Lost", "Ann", 1000);
		played(alpha, "Alpha", "Ann", 2000);
		played(beta, "Beta", "Ann", 3000);
		downloaded(alpha, "Alpha", "Ann", 5);
		downloaded(beta, "Beta", "Ann", 5);
		downloaded(gone, "Lost", "Ann", 5);

		RecentPager recent = start(RecentPager.class);
		longPress(recent, 0);
		press(R.id.button4);
		// This test adds no FakeMediaStore rows, so every set-as call fails.
		press(R.id.button1);
		assertEquals("Set as Ringtone failed", ShadowToast.getTextOfLatestToast());
		tickRow(recent, 1);
		assertEquals(1, favorite(alpha));
		longPress(recent, 0);
		press(R.id.button2);
		assertEquals(1, favorite(beta));
		assertEquals(1, favorite(alpha));
		longPress(recent, 1);
		// Delete in Recent removes only Alpha's play; Alpha's song row stays.
		press(R.id.button3);
		assertEquals(1, rows(recent).size());
		assertTrue(rows(recent).get(0).startsWith("1. Beta Ann"));
		// Lost's history row was dropped earlier, so only Beta's remains.
		assertEquals(1, count(new HistoryStore(app).queryHistory()));
		assertEquals(1, count(songs.querySongById(alpha)));

		ArtistListPager artist = Robolectric.buildActivity(ArtistListPager.class,
				new Intent(app, ArtistListPager.class).putExtra("_artists", "Ann")).setup().get();
		assertEquals(Arrays.asList("1. Alpha Ann 00:05 *", "2. Beta Ann 00:05 *"), rows(artist));
		tickRow(artist, 1);
		assertEquals(0, favorite(beta));
		longPress(artist, 1);
		press(R.id.button4);
		// After button4, button2 picks notification.
		press(R.id.button2);
		assertEquals("Set as Notification failed", ShadowToast.getTextOfLatestToast());
		longPress(artist, 1);
		// On the main dialog, button2 toggles Beta back to a favorite.
		press(R.id.button2);
		assertEquals(1, favorite(beta));

		MydownloadPager downloads = start(MydownloadPager.class);
		assertEquals(Arrays.asList("1. Beta Ann 00:05 *", "2. Alpha Ann 00:05 *"), rows(downloads));
		tickRow(downloads, 1);
		assertEquals(0, favorite(alpha));
		longPress(downloads, 0);
		press(R.id.button2);
		assertEquals(0, favorite(beta));
		longPress(downloads, 0);
		press(R.id.button3);
		// Deleting Beta from downloads removes its song and download rows; Alpha stays, now
		// unfavorited.
		assertEquals(0, count(songs.querySongById(beta)));
		assertEquals(1, count(songs.querySongById(alpha)));
		assertEquals(1, count(new DownloadStore(app).queryDownloads()));
		assertEquals(Arrays.asList("1. Alpha Ann 00:05 -"), rows(downloads));
		// Alpha has no media store row: the ringtone stays as it was.
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/7");
		longPress(downloads, 0);
		press(R.id.button4);
		press(R.id.button1);
		assertEquals("Set as Ringtone failed", ShadowToast.getTextOfLatestToast());
		assertEquals("content://media/7", Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
	}

	/**
	 * Unmounted storage, an empty list and a list of only gone rows all toast "No song". Play all
	 * on SongsPager plays its first row with play mode 1. On RecentPager it starts from the oldest
	 * play. Shuffle sets mode 3 on the service and stores 3 in preferences.
	 */
	@Test
	public void optionsMenuPlaysAllShufflesShowsPlaybackAndScans() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		for (ListActivity unmounted : Arrays.asList(start(SongsPager.class), start(MyFavoritesPager.class))) {
			shadowOf(unmounted).clickMenuItem(R.id.play_all);
			assertEquals("No song", ShadowToast.getTextOfLatestToast());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SongsPager empty = start(SongsPager.class);
		shadowOf(empty).clickMenuItem(R.id.play_all);
		assertEquals("No song", ShadowToast.getTextOfLatestToast());
		// A download whose file is gone still leaves no song to play after the reload.
		downloaded(addGone("Lost", "Lou"), "Lost", "Lou", 5);
		app.sendBroadcast(new Intent("download_complete"));
		idle();
		shadowOf(empty).clickMenuItem(R.id.play_all);
		assertEquals("No song", ShadowToast.getTextOfLatestToast());
		shadowOf(start(MydownloadPager.class)).clickMenuItem(R.id.play_all);
		assertEquals("No song", ShadowToast.getTextOfLatestToast());
		shadowOf(empty).clickMenuItem(R.id.playback);
		assertEquals("No music is playing", ShadowToast.getTextOfLatestToast());
		shadowOf(empty).clickMenuItem(R.id.scan);
		nextStarted(empty, ScanActivity.class);

		int alpha = addSong("Alpha", "Ann", 5);
		int beta = addSong("Beta", "Bob", 5);
		serviceBindsOnRequest();
		SongsPager screen = start(SongsPager.class);
		shadowOf(screen).clickMenuItem(R.id.play_all);
		idle();
		assertEquals(2, nextStarted(screen, PlayerPager.class).getIntArrayExtra("_ids").length);
		// Beta is the first row of All Songs, being the newest.
		assertEquals("Beta", playing());
		assertEquals(1, service.getPlayMode());
		// Play all stores the player intent in IntentHolder, and Playback restarts that very
		// intent.
		Intent nowPlaying = com.belvodex.fpxbgmusic.util.IntentHolder.getInstance().getIntent();
		shadowOf(screen).clickMenuItem(R.id.playback);
		assertEquals(PlayerPager.class.getName(), nowPlaying.getComponent().getClassName());
		assertEquals(nowPlaying, shadowOf(screen).getNextStartedActivity());
		// Recently played: Play all plays every listed song, the oldest play first.
		played(alpha, "Alpha", "Ann", 1000);
		played(beta, "Beta", "Bob", 2000);
		RecentPager recent = start(RecentPager.class);
		shadowOf(recent).clickMenuItem(R.id.play_all);
		idle();
		assertEquals("Alpha", playing());
		service.playNext();
		assertEquals("Beta", playing());
		// Shuffle from SongsPager changes the mode of the service that is already playing.
		shadowOf(screen).clickMenuItem(R.id.shuffle_all);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, service.playMode);
		assertEquals(3, app.getSharedPreferences("playmodle", 0).getInt("playmodle", 0));
	}

	/**
	 * Saving writes the new title and genre into the file's tags and keeps the artist. It renames
	 * the song in SongStore, DownloadStore and HistoryStore. Once the media scan reports back, the
	 * screen finishes and a refresh broadcast goes out.
	 */
	@Test
	public void editTagsWritesTheFileAndTheRowsThenClosesWhenRescanned() throws Exception {
		int beta = addSong("Beta", "Bob", 5);
		played(beta, "Beta", "Bob", 1000);
		downloaded(beta, "Beta", "Bob", 5);
		media.add(pathOf("Beta"));
		// Runs AsyncTask work on the calling thread, so the save completes within the click and
		// the idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(app, EditPager.class).putExtra("_titles", "Beta").putExtra("_artists", "Bob")
				.putExtra("_albums", "Album Beta").putExtra("f_path", pathOf("Beta"));
		EditPager edit = Robolectric.buildActivity(EditPager.class, intent).setup().get();
		assertEquals("Bob", ((TextView) edit.findViewById(R.id.id3_old_artist)).getText().toString());
		((EditText) edit.findViewById(R.id.et_title)).setText("Bravo");
		((EditText) edit.findViewById(R.id.et_genre)).setText("Jazz");
		edit.findViewById(R.id.btn_save).performClick();
		idle();

		Tag tag = AudioFileIO.read(new File(pathOf("Beta"))).getTag();
		assertEquals("Bravo", tag.getFirst(FieldKey.TITLE));
		assertEquals("Bob", tag.getFirst(FieldKey.ARTIST));
		assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
		Cursor c = songs.querySongById(beta);
		c.moveToFirst();
		assertEquals("Bravo", c.getString(c.getColumnIndex("m_title")));
		c.close();
		c = new DownloadStore(app).queryDownloads();
		c.moveToFirst();
		assertEquals("Bravo", c.getString(c.getColumnIndex("songname")));
		c.close();
		c = new HistoryStore(app).queryHistory();
		c.moveToFirst();
		assertEquals("Bravo", c.getString(c.getColumnIndex("hp_songname")));
		c.close();

		// The media scanner reports back on its own thread; then the screen closes and lists reload.
		for (long end = System.currentTimeMillis() + 20000; !edit.isFinishing() && System.currentTimeMillis() < end;) Thread.sleep(10);
		idle();
		assertTrue(edit.isFinishing());
		// FakeMediaStore.call received the edited file's path.
		assertEquals(pathOf("Beta"), media.scanned);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(b -> "commit_recent_to_refresh_data".equals(b.getAction())));
	}

	/**
	 * A file of plain text fails the tag write. The toast shows, the progress dialog closes, save
	 * is enabled again, the screen stays open, the row keeps its title and no scan starts.
	 */
	@Test
	public void aFailedTagWriteSaysSoAndChangesNoRow() throws Exception {
		File text = new File(musicDir(), "Notes.mp3");
		musicDir().mkdirs();
		FileWriter w = new FileWriter(text);
		w.write("not audio");
		w.close();
		int id = (int) songs.insertSong("Notes", "Nan", "", null, text.getPath(), null, null, 6000);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(app, EditPager.class).putExtra("_titles", "Notes").putExtra("f_path", text.getPath());
		ActivityController<EditPager> controller = Robolectric.buildActivity(EditPager.class, intent).setup();
		EditPager edit = controller.get();
		((EditText) edit.findViewById(R.id.et_title)).setText("Changed");
		edit.findViewById(R.id.btn_save).performClick();
		idle();
		assertEquals("Write tags failed", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.progressDialog.isShowing());
		assertTrue(edit.findViewById(R.id.btn_save).isEnabled());
		assertFalse(edit.isFinishing());
		Cursor c = songs.querySongById(id);
		c.moveToFirst();
		assertEquals("Notes", c.getString(c.getColumnIndex("m_title")));
		c.close();
		assertNull(media.scanned);
		controller.pause();
		// After pause, no message with what 4 is left queued on adRefreshHandler.
		assertFalse(edit.adRefreshHandler.hasMessages(4));
	}

	/** The system's media provider as far as the app uses it: audio rows found by path, and the scan call. */
	public static class FakeMediaStore extends ContentProvider {
		/**
		 * In memory, since create(null) opens a database with no file; tearDown closes it through
		 * shutdown.
		 */
		private SQLiteDatabase db;
		/**
		 * Volatile because call writes it on the scanner's thread while the test thread reads it.
		 */
		volatile String scanned;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// One audio table keyed by _id, holding the path in _data along with the flags the
			// set-as actions change.
			db.execSQL("create table audio (_id integer primary key autoincrement, _data text, title text,"
					+ " mime_type text, is_ringtone int, is_notification int, is_alarm int, is_music int)");
			return true;
		}

		/**
		 * Inserts a row for the path with is_music 1 and returns its id, which the ringtone URI
		 * ends with.
		 */
		long add(String path) {
			ContentValues v = new ContentValues();
			v.put("_data", path);
			v.put("is_music", 1);
			return db.insert("audio", null, v);
		}

		@Override
		public void shutdown() {
			db.close();
		}

		int flag(long id, String column) {
			// The column name is pasted into the SQL text, so only MediaStore column constants are
			// passed here.
			Cursor c = db.rawQuery("select " + column + " from audio where _id=?", new String[] { "" + id });
			c.moveToFirst();
			int flag = c.getInt(0);
			c.close();
			return flag;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every URI maps to the audio table, so a selection by path finds rows added through
			// add.
			return db.query("audio", projection, selection, args, null, null, order);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return db.update("audio", values, selection, args);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return db.delete("audio", selection, args);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the given URI with the new row id appended.
			return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports the same type.
			return "audio/mpeg";
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the path the scan was asked for, and answers with the URI of a new empty row
			// under EXTERNAL_CONTENT_URI in EXTRA_STREAM.
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new ContentValues()));
			return out;
		}
	}
}
