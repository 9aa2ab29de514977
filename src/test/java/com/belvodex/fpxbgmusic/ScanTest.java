/*
 * Drives the scan screens and both folder pickers through Robolectric, using MP3 files written
 * under the shadowed external storage, and checks the screens' views and the rows left in the
 * songs database. Each test follows one chain of activities: it takes the intent an activity
 * started, checks the target class in start, and builds that activity from it, so navigation is
 * tested along with results. The scan runs on its own thread, so waitFor polls and idles the main
 * looper until a marker view turns visible. rows and insertGoneRows read and write AllSongTable
 * directly through a separate handle on mmdf.db.
 */
package com.belvodex.fpxbgmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.history.browser.FileRowHolder;
import com.belvodex.fpxbgmusic.player.storage.DirectoryHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.SilentMp3;

/**
 * The media scan (Songs' Scan menu, scan all, scan chosen folders, cancel, storage not mounted)
 * and the download-folder picker, on MP3 files laid out on the mounted external storage.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * Root of the shadowed external storage, set in mount before each test; every fixture file and
	 * folder goes under it.
	 */
	File sd;

	@Before
	public void mount() {
		// Each test starts with storage mounted; the cancel test later switches it to unmounted on
		// purpose.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
	}

	@Test
	public void scanAllFromSongsMenuIndexesEachMp3OnceAndShowsItInSongs() throws Exception {
		// The third file passes 5 where the others pass 40, and the expected count of 2 and the
		// row list leave out "Too Short", so the scan skips it.
		SilentMp3.write(new File(sd, "Music"), "one.mp3", "First Song", "Some Artist", "An Album", 40);
		SilentMp3.write(new File(sd, "Music/sub"), "two.mp3", "Second Song", null, null, 40);
		SilentMp3.write(new File(sd, "Music"), "short.mp3", "Too Short", null, null, 5);

		ActivityController<SongsPager> songs = Robolectric.buildActivity(SongsPager.class).setup();
		// The list is empty before scanning, so the later count of 2 can only come from this scan.
		assertEquals(0, songs.get().getListView().getAdapter().getCount());
		shadowOf(songs.get()).clickMenuItem(R.id.scan);
		ScanActivity choose = start(ScanActivity.class, shadowOf(songs.get()).getNextStartedActivity());
		choose.findViewById(R.id.btn_scan_all).performClick();
		Intent scanAll = shadowOf(choose).getNextStartedActivity();
		ScanningActivity scanning = start(ScanningActivity.class, scanAll);
		// scan_over_id turns visible only when a scan runs to its end; a cancelled scan leaves it
		// GONE.
		waitFor(scanning, R.id.scan_over_id);
		assertEquals("2", text(scanning, R.id.scan_num_of_add));
		assertEquals("Finish", text(scanning, R.id.btn_scan_ctrl));
		ProgressBar progress = (ProgressBar) scanning.findViewById(R.id.scan_progress);
		// Progress, maximum and counter are joined into one string so a failure shows all three
		// values together.
		assertEquals("2 of 2, shown 2", progress.getProgress() + " of " + progress.getMax() + ", shown " + text(scanning, R.id.scan_num));
		assertTrue(text(scanning, R.id.tv_scan_path).startsWith(sd.getAbsolutePath() + "/Music/"));
		// The label still holds the last scanned path under Music but is hidden once the scan is
		// over.
		assertEquals(View.INVISIBLE, scanning.findViewById(R.id.tv_scan_path).getVisibility());
		// Titles, artists and albums come back in lower case, and the null artist and album of
		// two.mp3 are stored as "unknown".
		assertEquals("[first song|some artist|an album, second song|unknown|unknown]", rows());
		// The songs count is checked only after a pause and resume, and only then shows the two
		// new rows.
		songs.pause().resume();
		assertEquals(2, songs.get().getListView().getAdapter().getCount());

		// A rescan adds nothing and purges the rows whose files are gone; the purge and the scan
		// share one SongStore, so many purged rows also show whether a scan inserts a song twice.
		insertGoneRows(300);
		scanning = start(ScanningActivity.class, scanAll);
		waitFor(scanning, R.id.scan_over_id);
		// Nothing is added because both files are already indexed, and the 300 gone rows are
		// removed, so the row list matches the first scan exactly.
		assertEquals("0", text(scanning, R.id.scan_num_of_add));
		assertEquals("[first song|some artist|an album, second song|unknown|unknown]", rows());
	}

	@Test
	public void scanFolderBrowsesChecksAndScansOnlyTheCheckedFolders() throws Exception {
		SilentMp3.write(new File(sd, "b"), "b1.mp3", "In B", null, null, 40);
		SilentMp3.write(new File(sd, "A"), "a1.mp3", "In A", null, null, 40);
		SilentMp3.write(sd, "c.mp3", "At Root", null, null, 40);
		// Neither the hidden folder nor the text file may appear in the picker, as the list
		// checked below shows.
		new File(sd, ".hidden").mkdirs();
		new File(sd, "notes.txt").createNewFile();

		ScanActivity choose = Robolectric.buildActivity(ScanActivity.class).setup().get();
		choose.findViewById(R.id.btn_scan_folder).performClick();
		MainActivity_scan picker = start(MainActivity_scan.class, shadowOf(choose).getNextStartedActivity());
		ListView list = picker.getListView();
		assertEquals("[A, b, c.mp3]", names(list));
		// The current path is shown with a trailing slash.
		assertEquals(sd.getAbsolutePath() + "/", text(picker, R.id.textPath));

		// Clicking row 0 opens folder A; bt1 then goes back up to the storage root.
		list.performItemClick(null, 0, 0);
		assertEquals("[a1.mp3]", names(list));
		picker.findViewById(R.id.bt1).performClick();
		assertEquals("[A, b, c.mp3]", names(list));

		// Select all, then clear the box of b: OK scans A and c.mp3 only.
		((CheckBox) picker.findViewById(R.id.select_all)).setChecked(true);
		((FileRowHolder) list.getAdapter().getView(1, null, list).getTag()).checkBox.performClick();
		// OK starts ScanningActivity for the checked entries, which here are a folder and a single
		// file.
		picker.findViewById(R.id.bt_ok).performClick();
		ScanningActivity scanning = start(ScanningActivity.class, shadowOf(picker).getNextStartedActivity());
		waitFor(scanning, R.id.scan_over_id);
		assertEquals("2", text(scanning, R.id.scan_num_of_add));
		assertEquals("[at root|unknown|unknown, in a|unknown|unknown]", rows());
		// bt_finish closes the picker and button_scan_exit closes the chooser beneath it.
		picker.findViewById(R.id.bt_finish).performClick();
		assertTrue(picker.isFinishing());
		choose.findViewById(R.id.button_scan_exit).performClick();
		assertTrue(choose.isFinishing());
	}

	@Test
	public void cancelStopsTheScanAndNoStorageDoesNotCrash() throws Exception {
		SilentMp3.write(new File(sd, "Music"), "one.mp3", "First Song", null, null, 40);
		insertGoneRows(300);
		// The activity is only created, so the button still reads Cancel and is pressed before the
		// test waits on the scan.
		ScanningActivity scanning = Robolectric.buildActivity(ScanningActivity.class, scanAllIntent()).create().get();
		assertEquals("Cancel", text(scanning, R.id.btn_scan_ctrl));
		scanning.findViewById(R.id.btn_scan_ctrl).performClick();
		assertTrue(scanning.isFinishing());
		// Waits on scan_add rather than scan_over_id, because after a cancel the finish marker
		// stays GONE.
		waitFor(scanning, R.id.scan_add);
		assertEquals("0", text(scanning, R.id.scan_num_of_add));
		assertEquals(View.GONE, scanning.findViewById(R.id.scan_over_id).getVisibility());
		// The empty table shows the gone rows were purged and one.mp3 was never added.
		assertEquals("[]", rows());

		// With storage unmounted, the full lifecycle including pause and resume must run and
		// Cancel must still close the screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		scanning = Robolectric.buildActivity(ScanningActivity.class, scanAllIntent()).setup().pause().resume().get();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals("Cancel", text(scanning, R.id.btn_scan_ctrl));
		scanning.findViewById(R.id.btn_scan_ctrl).performClick();
		assertTrue(scanning.isFinishing());
	}

	@Test
	public void downloadFolderPickerMakesAFolderAndDownloadsLandThere() throws Exception {
		File start = new File(sd, "Saved");
		start.mkdirs();
		new File(start, "old").mkdirs();
		// The download picker opens at the folder stored under the "path" preference.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("path", start.getAbsolutePath()).commit();
		MainActivity1_scan picker = Robolectric.buildActivity(MainActivity1_scan.class).setup().get();
		assertEquals(start.getAbsolutePath() + "/", text(picker, R.id.textPath));
		assertEquals("[old]", names(picker.getListView()));

		// A name with a ".." segment or the characters ?*<> is refused with a toast; a valid name
		// gives no toast, and the folder is made and entered.
		assertEquals("Illegal folder name", newFolder(picker, "../x"));
		assertEquals("Illegal folder name", newFolder(picker, "Goodname?*<>"));
		assertEquals(null, newFolder(picker, "My Songs"));
		File made = new File(start, "My Songs");
		assertTrue(made.isDirectory());
		assertEquals(made.getAbsolutePath() + "/", text(picker, R.id.textPath));

		// OK stores the current folder, which DirectoryHelper then reports as the download path.
		picker.findViewById(R.id.bt_ok).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(made.getAbsolutePath(), DirectoryHelper.getDownloadPath(picker));

		// A fresh picker opens at the folder saved by the previous OK.
		picker = Robolectric.buildActivity(MainActivity1_scan.class).setup().get();
		assertEquals(made.getAbsolutePath() + "/", text(picker, R.id.textPath));
		// bt1 moves up to Saved, which now lists the new folder beside old.
		picker.findViewById(R.id.bt1).performClick();
		assertEquals("[My Songs, old]", names(picker.getListView()));
		picker.findViewById(R.id.bt_finish).performClick();
		assertTrue(picker.isFinishing());
	}

	/** Types the name into New Folder's dialog and presses Ok; returns the toast shown, if any. */
	static String newFolder(MainActivity1_scan picker, String name) {
		// Clearing toasts first means a null result shows that this call raised none, not that an
		// earlier one did.
		ShadowToast.reset();
		picker.findViewById(R.id.bt_new_folder).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the Ok click posted before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent scanAllIntent() {
		// Both extras are string resource ids, not text.
		return new Intent(RuntimeEnvironment.getApplication(), ScanningActivity.class)
				.putExtra("title", R.string.title_all_scan).putExtra("back", R.string.title_scan);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertNotNull(intent);
		// Checks that the started intent targets the expected class before that activity is built
		// from it.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the UI thread's queue until the scan shows the view (the scan itself runs on its own thread). */
	static void waitFor(Activity scanning, int viewId) throws Exception {
		// Capped at 20 seconds so a stuck scan fails the final assertion rather than hanging the
		// run.
		long end = System.currentTimeMillis() + 20000;
		while (scanning.findViewById(viewId).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			// The sleep gives the scan thread time; idling then delivers the updates it posted to
			// the views.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, scanning.findViewById(viewId).getVisibility());
	}

	static String names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Each row is built through the adapter's getView, so names are read as they are
		// displayed.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textFileName)).getText().toString());
		return out.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static SQLiteDatabase db() {
		// Opens the same file the app uses; flag 0 is SQLiteDatabase.OPEN_READWRITE.
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mmdf.db").getPath(), null, 0);
	}

	/** Rows whose files do not exist, as a previous scan of files since deleted would leave. */
	void insertGoneRows(int n) {
		// The query's result is discarded; it runs so the database and AllSongTable exist before
		// the raw inserts.
		new com.belvodex.fpxbgmusic.database.SongStore(RuntimeEnvironment.getApplication()).queryAllSongs();
		SQLiteDatabase db = db();
		// The paths sit under a gone folder that is never created, so no row has a file behind it.
		for (int i = 0; i < n; i++)
			db.execSQL("insert into AllSongTable(m_title, m_fpath, r_duration) values('gone', ?, 1000)",
					new Object[] {sd + "/gone/" + i + ".mp3"});
		db.close();
	}

	static String rows() {
		SQLiteDatabase db = db();
		// Ordering by title keeps the list stable whatever order the scan found the files in.
		Cursor c = db.rawQuery("select m_title, m_artist, m_album from AllSongTable order by m_title", null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		c.close();
		db.close();
		return out.toString();
	}
}
