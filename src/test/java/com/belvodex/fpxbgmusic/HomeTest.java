/*
 * Drives the home screen end to end under Robolectric. Each test builds a fresh Main_pager over a
 * WebServer that serves the SilentMp3 files in one shared folder. It types into the search page
 * fragment, then reads results back through the list's adapter views, toasts and started intents.
 * Work that leaves the main thread is awaited with waitFor, which keeps idling the main looper
 * until a condition holds. DownloadCounter and IntentHolder are static, so tests reset the fields
 * they rely on before acting. MediaStoreStandIn answers the media scan with one row that the test
 * sets.
 */
package com.belvodex.fpxbgmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;
import com.belvodex.fpxbgmusic.downloading.DownloadCounter;
import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;
import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.view.AboutDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.SilentMp3;
import standin.WebServer;

/** The home screen's jobs, run as a user runs them, against the stand-in web server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Three songs of two bands, and 51 songs of "Many" (one more than a page of the first engine). */
	private static File folder;
	/**
	 * Started in startHome and stopped in stopServer, so each test gets its own server over the
	 * shared folder.
	 */
	private WebServer server;
	private Main_pager home;
	/**
	 * The first pager page, found by the tag FragmentPagerAdapter gives position 0; every helper
	 * reads the search box, button and result list from its view.
	 */
	private Fragment search;

	/**
	 * The folder is static, so its 54 files (3 plus 51) are written once and reused by later tests
	 * in the same run. The DownloadCounter fields are static too and are reset here, so a count
	 * left by one test cannot push another into the interstitial path.
	 */
	@Before
	public void startHome() throws Exception {
		if (folder == null) {
			File dir = Files.createTempDirectory("home-songs").toFile();
			SilentMp3.write(dir, "a.mp3", "Quiet Night", "The Band", "First", 1);
			SilentMp3.write(dir, "b.mp3", "Still Water", "The Band", null, 1);
			SilentMp3.write(dir, "c.mp3", "Salt + Pepper", "Someone", "X + Y", 1);
			// %02d gives m01.mp3 through m51.mp3, so the file names sort in the same order as the
			// tune numbers.
			for (int i = 1; i <= 51; i++) SilentMp3.write(dir, String.format("m%02d.mp3", i), "Tune " + i, "Many", "Lots", 1);
			folder = dir;
		}
		server = new WebServer(folder);
		server.start();
		server.useAsProxy();
		DownloadCounter.value = 0;
		DownloadCounter.haveShowAd = false;
		// setup() runs create, start and resume, so the pager and its fragments exist when the tag
		// lookup below runs.
		home = Robolectric.buildActivity(Main_pager.class).setup().get();
		search = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Blank input is refused before any request, so the list never gets an adapter. The keyword
	 * matches both The Band songs; b.mp3 has no album tag and shows "Unknown album". Once /v2/
	 * fails, the second engine's rows show no album for either song. A keyword with no hits toasts
	 * and leaves the list empty.
	 */
	@Test
	public void searchFillsNumberedRowsFallsBackToTheSecondEngineAndRefusesBlank() {
		Robolectric.buildActivity(Main_pager.class).setup(); // a second home screen: each reads its own search box
		search("   ");
		assertEquals("can not input null", ShadowToast.getTextOfLatestToast());
		assertNull(list().getAdapter());

		DownloadCounter.value = 3; // the fourth search offers the interstitial, which the stand-in never has
		search("band");
		assertEquals("[1. Quiet Night | The Band | First, 2. Still Water | The Band | Unknown album]", rows().toString());
		// This search moved the counter from 3 to 4, and the ad flag stays false because no ad was
		// shown.
		assertEquals(4, DownloadCounter.value);
		assertFalse(DownloadCounter.haveShowAd);

		server.fail("/v2/"); // the first engine is down: the second one answers (it has no albums)
		search("band");
		assertEquals("[1. Quiet Night | The Band | Unknown album, 2. Still Water | The Band | Unknown album]", rows().toString());

		search("nothing like it");
		assertEquals("Search Result is null,please change keyword", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows().size());
	}

	/**
	 * The first engine gives 50 rows per page, so the 51 "Many" songs need a second page holding
	 * one row, after which the footer goes. The second engine gives 30 per page, so its next page
	 * brings the other 21 (30 + 21 = 51).
	 */
	@Test
	public void nextPageAppendsTheFollowingPageOfEitherEngine() {
		search("many");
		assertEquals(50, count());
		assertEquals(View.VISIBLE, footer().getVisibility());
		footer().findViewById(R.id.NextBtn).performClick();
		// The next page loads off the main thread, so poll until the 51st row arrives.
		waitFor(() -> count() == 51);
		// Position 50 is the 51st row, since positions start at 0.
		assertEquals("51. Tune 51 | Many | Lots", row(50));
		assertEquals(View.GONE, footer().getVisibility());

		server.fail("/v2/");
		search("many");
		assertEquals(30, count());
		footer().findViewById(R.id.NextBtn).performClick();
		waitFor(() -> count() == 51);
		assertEquals("31. Tune 31 | Many | Unknown album", row(30));
		assertEquals(View.GONE, footer().getVisibility());
	}

	/**
	 * Play starts PlayerPager with the row's URL and tags and closes the dialog. Download inserts
	 * one row into the download provider. Share opens a chooser whose text starts with the quoted
	 * title and URL. The "+" in Salt + Pepper and X + Y must come back unchanged in each.
	 */
	@Test
	public void resultDialogPlaysDownloadsAndShares() {
		search("quiet");
		Dialog dialog = openRow(0);
		assertEquals("Quiet Night", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// button4 stays hidden in the search result dialog.
		assertEquals(View.GONE, dialog.findViewById(R.id.button4).getVisibility());
		dialog.findViewById(R.id.button1).performClick();
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(PlayerPager.class.getName(), player.getComponent().getClassName());
		assertEquals("http://media.test/audio/a.mp3 Quiet Night The Band First", player.getStringExtra("url") + " "
				+ player.getStringExtra("song") + " " + player.getStringExtra("artist") + " " + player.getStringExtra("album"));
		assertFalse(dialog.isShowing());

		search("salt");
		openRow(0).findViewById(R.id.button2).performClick();
		// The toast can arrive after the click returns, so poll for it before querying the
		// download row.
		waitFor(() -> "Download started".equals(ShadowToast.getTextOfLatestToast()));
		Cursor row = home.getContentResolver().query(DownloadConstants.CONTENT_URI,
				new String[] { "title", "artist", "album", "uri", "firsturl", "remsubtask", "hint" }, null, null, null);
		assertTrue(row.moveToFirst());
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < row.getColumnCount(); i++) values.append(row.getString(i)).append(';');
		// The stored row keeps title, artist and album from the tags and uses the file URL for
		// both uri and firsturl. Its hint is built as title-artist, and remsubtask is 3.
		assertEquals("Salt + Pepper;Someone;X + Y;http://media.test/audio/c.mp3;http://media.test/audio/c.mp3;3;Salt + Pepper-Someone;",
				values.toString());
		// One click gives exactly one row.
		assertEquals(1, row.getCount());
		row.close();

		openRow(0).findViewById(R.id.button3).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("\"Salt + Pepper\"---\"http://media.test/audio/c.mp3\""));
	}

	@Test
	public void losingTheNetworkClearsTheListAndHidesTheFooter() {
		search("many");
		assertEquals(View.VISIBLE, footer().getVisibility());
		// A null active network is how the shadow reports no connection; the broadcast then makes
		// the home screen check again.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Receivers run on the main looper, so idling delivers the broadcast before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows().size());
		assertEquals(View.GONE, footer().getVisibility());
	}

	@Test
	public void mediaScanImportsTheDevicesSongs() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File song = SilentMp3.write(new File(Environment.getExternalStorageDirectory(), "Music"), "s.mp3", "Scanned", "Band", "Album", 6);
		// The values must line up, in count and order, with the columns the scan queries, since
		// MatrixCursor.addRow rejects a row of the wrong length.
		MediaStoreStandIn.row = new Object[] { "Scanned", 6000, "Band", 7, "s.mp3", "Album", song.getPath() };
		// Registered under the MediaStore authority, so the app's MediaStore queries reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// Both scanner broadcasts carry the external storage root as their data URI.
		Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());

		home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, card));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog scanning = ShadowDialog.getLatestDialog();
		assertEquals("Scanning the memory card...", shadowOf((AlertDialog) scanning).getMessage().toString());
		home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, card));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(scanning.isShowing());
		assertEquals("Common increase 1 song", ShadowToast.getTextOfLatestToast());
		// The one MediaStore row imports exactly one song.
		Cursor songs = new SongStore(home).queryAllSongs();
		assertEquals(1, songs.getCount());
		songs.close();
	}

	/**
	 * Back starts QuitActivity for a result, and the result code decides what home does: 99 asks
	 * to share the app, and 100 quits. The right button rates the app; it fails with a toast until
	 * something answers market links.
	 */
	@Test
	public void backOpensTheQuitPromptWhoseButtonsExitShareAndRate() {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent quitIntent = shadowOf(home).getNextStartedActivity();
		// The prompt is built from the very intent home started, and each button below is tried on
		// a newly built prompt.
		QuitActivity quit = Robolectric.buildActivity(QuitActivity.class, quitIntent).setup().get();
		View exit = quit.findViewById(R.id.QuitPromoteLeftButton);
		assertTrue(exit.getBackground() instanceof StateListDrawable);
		assertTrue(quit.findViewById(R.id.QuitPromoteRightButton).getBackground() instanceof StateListDrawable);

		quit.findViewById(R.id.QuitPromoteMiddleButton).performClick();
		assertEquals(99, shadowOf(quit).getResultCode());
		// Hands the result back as the system would, so Main_pager's result handling runs.
		shadowOf(home).receiveResult(quitIntent, 99, null);
		acceptShareApp();

		quit = Robolectric.buildActivity(QuitActivity.class, quitIntent).setup().get();
		quit.findViewById(R.id.QuitPromoteRightButton).performClick();
		// Nothing resolves market links yet, so rating fails with a toast.
		assertEquals("Could not connect the Play", ShadowToast.getTextOfLatestToast());
		Intent market = marketIntent();
		quit = Robolectric.buildActivity(QuitActivity.class, quitIntent).setup().get();
		quit.findViewById(R.id.QuitPromoteRightButton).performClick();
		assertEquals(market.getData(), shadowOf(quit).getNextStartedActivity().getData());

		// Holding a player intent here lets the exit path show that it clears it.
		IntentHolder.getInstance().setIntent(new Intent(home, PlayerPager.class));
		quit = Robolectric.buildActivity(QuitActivity.class, quitIntent).setup().get();
		exit = quit.findViewById(R.id.QuitPromoteLeftButton);
		exit.performClick();
		assertEquals(100, shadowOf(quit).getResultCode());
		shadowOf(home).receiveResult(quitIntent, 100, null);
		assertTrue(home.isFinishing());
		// Quitting stops StreamingMediaPlaybackService, and the last service it starts is
		// MusicService with the stop action.
		assertEquals(StreamingMediaPlaybackService.class.getName(),
				shadowOf(home).getNextStoppedService().getComponent().getClassName());
		Intent stop = null;
		// Drains every started service, keeping only the last one.
		for (Intent started; (started = shadowOf(home).getNextStartedService()) != null;) stop = started;
		assertEquals(MusicService.class.getName(), stop.getComponent().getClassName());
		assertEquals(MusicService.ACTION_STOP, stop.getAction());
		assertNull(IntentHolder.getInstance().getIntent());
	}

	/**
	 * Positions 0, 1 and 2 of the More page open AboutDialog, ask to share the app, and rate it.
	 * Rating first fails, then opens the market link once that link resolves.
	 */
	@Test
	public void morePageShowsAboutSharesAndRates() {
		// The third pager page, found by FragmentPagerAdapter's tag for position 2.
		ListView more = (ListView) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2").getView().findViewById(android.R.id.list);
		more.performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);

		more.performItemClick(null, 1, 0);
		acceptShareApp();

		more.performItemClick(null, 2, 0);
		assertEquals("Could not connect the Play", ShadowToast.getTextOfLatestToast());
		Intent market = marketIntent();
		more.performItemClick(null, 2, 0);
		assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
	}

	/**
	 * Playback reopens the intent IntentHolder holds, or toasts when none is held. Clearing it at
	 * the end keeps the singleton from carrying into other tests.
	 */
	@Test
	public void playbackMenuReturnsToWhatPlays() {
		IntentHolder.getInstance().setIntent(null);
		shadowOf(home).clickMenuItem(R.id.playback);
		assertEquals("No music is playing", ShadowToast.getTextOfLatestToast());
		Intent playing = new Intent(home, PlayerPager.class).putExtra("song", "Quiet Night");
		IntentHolder.getInstance().setIntent(playing);
		shadowOf(home).clickMenuItem(R.id.playback);
		assertEquals("Quiet Night", shadowOf(home).getNextStartedActivity().getStringExtra("song"));
		IntentHolder.getInstance().setIntent(null);
	}

	/** Types the keyword, taps search and waits for the search (and any fallback) to end. */
	private void search(String keyword) {
		((EditText) search.getView().findViewById(R.id.search_edit2)).setText(keyword);
		search.getView().findViewById(R.id.btn_search1).performClick();
		// Taken right after the click, so it is this search's progress dialog if one shows. A
		// refused search may show none, and null ends the wait at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> progress == null || !progress.isShowing());
	}

	private int count() {
		// The footer makes the adapter a HeaderViewListAdapter, so the wrapped adapter gives the
		// result count without the footer.
		return ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter().getCount();
	}

	private ListView list() {
		return (ListView) search.getView().findViewById(R.id.list);
	}

	/** The rows as the user reads them: "n. song | artist | album". */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Before the first successful search the list has no adapter, and an empty list comes
		// back.
		for (int i = 0; list().getAdapter() != null && i < count(); i++) rows.add(row(i));
		return rows;
	}

	private String row(int position) {
		View row = list().getAdapter().getView(position, null, list());
		// Num already holds the dot, so position 0 reads e.g. "1. Quiet Night | The Band | First".
		return text(row, R.id.Num) + " " + text(row, R.id.Song) + " | " + text(row, R.id.Artist) + " | " + text(row, R.id.Album);
	}

	private View footer() {
		ListAdapter adapter = list().getAdapter();
		// The footer is the adapter's last item, after all result rows.
		return adapter.getView(adapter.getCount() - 1, null, list());
	}

	private Dialog openRow(int position) {
		// The position also serves as the id; the click shows that result's dialog, read back as
		// the latest dialog.
		list().performItemClick(null, position, position);
		return ShadowDialog.getLatestDialog();
	}

	/** Says YES to the "Share The App" question and checks the chooser sends the app's store link. */
	private void acceptShareApp() {
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Share The App", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idle so the chooser started by the positive button is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("details?id=com.belvodex.fpxbgmusic"));
	}

	/** Makes an app answer market: links, and returns the link the app opens. */
	private Intent marketIntent() {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + home.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store.test";
		store.activityInfo.name = "Store";
		// Once registered, the package manager resolves this exact URI to the store entry, so the
		// app's resolve check finds a handler.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(market, store);
		return market;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier done) {
		// Polls for up to 20000 ms, idling the main looper and sleeping 10 ms between checks so
		// callbacks posted by background work can run. The last assert fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** The device's MediaStore, holding one audio row. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Set before the provider is registered, and returned for every query whatever the URI or
		 * selection.
		 */
		static Object[] row;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller asked for, so row must match them in
			// number.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(row);
			return cursor;
		}

		/**
		 * The remaining operations change nothing and return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
