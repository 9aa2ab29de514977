/*
 * Robolectric tests that run DownloadService against a local web server used as HTTP proxy, then
 * check the provider rows, files, screens, notifications and receiver actions that follow. Each
 * test builds state through the helpers: queue inserts a row the way the app does, row and child
 * write rows as the service leaves them, runService hands the service every start recorded so far,
 * and await polls a condition while idling the main looper so observers and posted work run. The
 * service, the server and the proxy properties are torn down after each test so nothing carries
 * over to the next.
 */
package com.belvodex.fpxbgmusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.database.DownloadStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.downloading.ChildTaskColumns;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;
import com.belvodex.fpxbgmusic.downloading.DownloadReceiver;
import com.belvodex.fpxbgmusic.downloading.DownloadService;
import com.belvodex.fpxbgmusic.player.storage.DirectoryHelper;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import standin.SilentMp3;
import standin.WebServer;

/** The download queue: fetch, finish, failure, the task list, the progress screen and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<DownloadService> service;
	private int startId;
	private long clock;
	private WebServer server;

	@After
	public void tearDown() {
		// Destroying the service ends its download work before the next test; the proxy properties
		// are cleared because all tests in the JVM share them.
		if (service != null) service.destroy();
		if (server != null) server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void queuedSongsAreFetchedInRangedSegmentsOrWholeAndLandInTheLibrary() throws Exception {
		File folder = tmp.newFolder("audio");
		// Two files of different lengths; the bytes read back here are what the downloads must
		// reproduce.
		byte[] song = Files.readAllBytes(SilentMp3.write(folder, "song.mp3", "Song", "Band", "Album", 30).toPath());
		byte[] solo = Files.readAllBytes(SilentMp3.write(folder, "solo.mp3", "Solo", "Band", "Album", 8).toPath());
		serve(folder);
		// The last argument is the segment count stored as remsubtask: three ranged requests for
		// song, one whole fetch for solo.
		long three = queue("http://media.test/audio/song.mp3", "Song", 3);
		long one = queue("http://media.test/audio/solo.mp3", "Solo", 1);

		runService();
		// Status 200 marks a finished row; the rows stay in place until the finish broadcast is
		// handled.
		await("both rows done", () -> status(three) == 200 && status(one) == 200);

		// Three segments, one child row and one Range request each, back to back over the file.
		Cursor c = app.getContentResolver().query(ChildTaskColumns.CONTENT_URI, new String[] {
				ChildTaskColumns.ORIGINAL_START, ChildTaskColumns.START_POS, ChildTaskColumns.END_POS },
				ChildTaskColumns.TASK_ID + "=?", new String[] { "" + three }, ChildTaskColumns.CHILD_ID);
		assertEquals(3, c.getCount());
		long next = 0;
		while (c.moveToNext()) {
			// Each segment starts where the previous one's next position stood, and a finished
			// segment's START_POS is one past its END_POS; e.g. a 3000-byte file gives 0–999
			// ending at 1000, 1000–1999 at 2000 and 2000–2999 at 3000.
			assertEquals(next, c.getLong(0));
			assertEquals(c.getLong(2) + 1, c.getLong(1));
			next = c.getLong(1);
		}
		c.close();
		// The last next position equals the length, so the segments covered every byte exactly
		// once.
		assertEquals(song.length, next);
		// A single-segment row is fetched without any child rows.
		assertEquals(0, count(ChildTaskColumns.CONTENT_URI, ChildTaskColumns.TASK_ID + "=" + one));
		assertEquals(song.length, column(three, "current_bytes"));
		assertEquals(song.length, column(three, "total_bytes"));

		File dir = new File(DirectoryHelper.getDownloadPath(app));
		// Named after the hint that queue writes, title + "-Band".
		File songFile = new File(dir, "Song-Band.mp3");
		assertArrayEquals(song, Files.readAllBytes(songFile.toPath()));
		assertArrayEquals(solo, Files.readAllBytes(new File(dir, "Solo-Band.mp3").toPath()));
		// The .dat file used while downloading is renamed, not left beside the result.
		assertFalse(new File(dir, "Song-Band.dat").exists());

		// Their notifications were posted while they ran; the finish broadcast removes them and
		// puts both songs into the library and My downloads.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are keyed by the row id cast to int.
		assertEquals("Song", notificationText(shadowOf(manager).getNotification((int) three), R.id.title));
		assertEquals(2, shadowOf(manager).size());
		List<Intent> moves = broadcasts("com.belvodex.fpxbgmusic.DOWNLOAD_MOVE");
		assertEquals(2, moves.size());
		// The receiver measures each file with MediaPlayer; without registered media info the
		// shadow player could not, and the songs would not join the library.
		for (String name : new String[] { "Song-Band.mp3", "Solo-Band.mp3" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(dir, name).getPath()),
					new ShadowMediaPlayer.MediaInfo(30000, 0));
		for (Intent move : moves) new DownloadReceiver().onReceive(app, move);
		// After the move both download rows and all child rows are deleted; status gives -1 for a
		// missing row.
		assertEquals(-1, status(three));
		assertEquals(-1, status(one));
		assertEquals(0, count(ChildTaskColumns.CONTENT_URI, null));
		assertTrue(new SongStore(app).hasSongAtPath(songFile.getPath()));
		Cursor downloads = new DownloadStore(app).queryDownloads();
		assertEquals(2, downloads.getCount());
		downloads.close();
		// One download_complete broadcast per moved song, and both notifications are cancelled.
		assertEquals(2, broadcasts("download_complete").size());
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void rowsOfOneNameGetFilesOfTheirOwnAndNeverReplaceASong() throws Exception {
		File folder = tmp.newFolder("audio");
		byte[] song = Files.readAllBytes(SilentMp3.write(folder, "song.mp3", "Song", "Band", "Album", 20).toPath());
		serve(folder);
		// A song downloaded earlier under the same name.
		File dir = new File(DirectoryHelper.getDownloadPath(app));
		dir.mkdirs();
		// Three bytes that must survive unchanged.
		Files.write(new File(dir, "Song-Band.mp3").toPath(), new byte[] { 1, 2, 3 });
		long first = queue("http://media.test/audio/song.mp3", "Song", 3);
		// Both rows share a title and therefore a hint, so they aim at the same file name.
		long second = queue("http://media.test/audio/song.mp3", "Song", 1);

		runService();
		await("both rows done", () -> status(first) == 200 && status(second) == 200);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(dir, "Song-Band.mp3").toPath()));
		// The existing name is skipped, and the two new files take the next free numbered names.
		assertArrayEquals(song, Files.readAllBytes(new File(dir, "Song-Band (2).mp3").toPath()));
		assertArrayEquals(song, Files.readAllBytes(new File(dir, "Song-Band (3).mp3").toPath()));
	}

	@Test
	public void aWholeFetchWithoutALengthRecordsTheLengthItGot() throws Exception {
		byte[] song = Files.readAllBytes(SilentMp3.write(tmp.newFolder("audio"), "song.mp3", "Song", "Band", "Album", 5).toPath());
		// A server that takes no ranges and sends no Content-Length (the body goes chunked).
		HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path gets the whole song, whatever Range header was sent.
		plain.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(song);
			}
		});
		plain.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Every plain HTTP request in this JVM now goes to this server, which answers in place of
		// media.test.
		System.setProperty("http.proxyPort", "" + plain.getAddress().getPort());
		try {
			// Three segments are asked for, yet the file has to arrive whole because the server
			// ignores ranges.
			long id = queue("http://media.test/audio/song.mp3", "Song", 3);
			runService();
			await("done", () -> status(id) == 200);
			// total_bytes is filled in from the bytes actually received.
			assertEquals(song.length, column(id, "total_bytes"));
			assertArrayEquals(song, Files.readAllBytes(new File(DirectoryHelper.getDownloadPath(app), "Song-Band.mp3").toPath()));
		} finally {
			plain.stop(0);
		}
	}

	@Test
	public void failedDownloadsShowTheirErrorAndRestartQueuesThemAgain() throws Exception {
		// A refused connection, then a file the server does not have.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		long refused = queue("http://media.test/audio/any.mp3", "Refused", 3);
		runService();
		await("refused row failed", () -> DownloadConstants.isStatusError(status(refused)));

		// The proxy is switched to a server with an empty folder, which answers 404.
		serve(tmp.newFolder("empty"));
		long missing = queue("http://media.test/audio/missing.mp3", "Missing", 3);
		runService();
		await("missing row failed", () -> status(missing) == 404);

		DownloadTaskPager list = Robolectric.buildActivity(DownloadTaskPager.class).setup().get();
		// Row 0 is the later, missing row and row 1 the refused one.
		ListView rows = showRows(list, 2);
		assertEquals(app.getString(R.string.download_error_network), text(rows, 1, R.id.ErrorMsg));
		assertEquals(app.getString(R.string.download_error_http), text(rows, 0, R.id.ErrorMsg));
		// A failed row hides its progress block and shows its error message instead.
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.DownloadingBlock).getVisibility());

		// A tap opens the progress screen with Restart, which queues the song again.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		Intent open = shadowOf(list).getNextStartedActivity();
		// The list sends status extra 3 for a failed row; 1 and 2 are sent for running and paused
		// rows, as the list test shows.
		assertEquals(3, open.getIntExtra("status", 0));
		DProgressPager pager = Robolectric.buildActivity(DProgressPager.class, open).setup().get();
		assertEquals(View.VISIBLE, pager.findViewById(R.id.dp_bt_restart).getVisibility());
		assertEquals(View.GONE, pager.findViewById(R.id.dp_bt_pause).getVisibility());
		pager.findViewById(R.id.dp_bt_restart).performClick();
		// Restart closes the screen, deletes the old row and inserts a pending copy with the same
		// title and uri and with control 0.
		assertTrue(pager.isFinishing());
		assertEquals(-1, status(refused));
		Cursor c = app.getContentResolver().query(DownloadConstants.CONTENT_URI, null, "title=?",
				new String[] { "Refused" }, null);
		assertTrue(c.moveToFirst());
		assertEquals(DownloadConstants.STATUS_PENDING, c.getInt(c.getColumnIndex("status")));
		assertEquals("http://media.test/audio/any.mp3", c.getString(c.getColumnIndex("uri")));
		assertEquals(0, c.getInt(c.getColumnIndex("control")));
		c.close();
		// onDestroy is called directly because no controller was kept for this screen.
		pager.onDestroy();
	}

	@Test
	public void downloadsHubOpensTheTaskListAndMyDownloads() {
		Download_container hub = Robolectric.buildActivity(Download_container.class).setup().get();
		ListView list = hub.getListView();
		// A ListView creates its item views only when it is measured and laid out.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount());
		assertEquals("Download Task", ((TextView) list.getChildAt(0).findViewById(R.id.item)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(DownloadTaskPager.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(MydownloadPager.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		// The local button closes the hub.
		hub.findViewById(R.id.button_local).performClick();
		assertTrue(hub.isFinishing());
	}

	@Test
	public void taskListShowsUnfinishedRowsLiveAndOpensTheirProgressScreen() {
		// Arguments are title, status, control, total, current and segments: 190 for the running
		// rows, 193 with control 1 for the paused one, and the row with 200 is finished.
		long running = row("Running", 190, 0, 1000, 400, 1);
		long paused = row("Paused", 193, 1, 1000, 100, 1);
		row("Done", 200, 0, 1000, 1000, 1);
		long segmented = row("Segmented", 190, 0, 300, 0, 3);
		// Child progress is START_POS minus ORIGINAL_START: 75 + 0 + 0 of 300 bytes, hence the 25%
		// below.
		child(segmented, 0, 0, 75, 99);
		child(segmented, 1, 100, 100, 199);
		child(segmented, 2, 200, 200, 299);

		// Unfinished rows by status, the newest first; a segmented row counts its child rows.
		ActivityController<DownloadTaskPager> controller = Robolectric.buildActivity(DownloadTaskPager.class).setup();
		DownloadTaskPager list = controller.get();
		// Opening the list starts the service.
		assertEquals(DownloadService.class.getName(), shadowOf(list).getNextStartedService().getComponent().getClassName());
		ListView rows = showRows(list, 3);
		// Rows are ordered by status, 190 before 193, and within one status by lastmod descending:
		// Segmented (lastmod 4) before Running (1), then Paused.
		assertEquals("Segmented", text(rows, 0, R.id.Title));
		assertEquals("25%", text(rows, 0, R.id.Percent));
		assertEquals("40%", text(rows, 1, R.id.Percent));
		assertEquals("Paused", text(rows, 2, R.id.Title));
		ProgressBar bar = (ProgressBar) rows.getChildAt(1).findViewById(R.id.ProgressBar);
		// 400 of 1000 bytes, shown as 40%.
		assertEquals(400, bar.getProgress());
		// The paused row shows its second progress bar.
		assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.ProgressBar2).getVisibility());

		// The rows follow what the service writes.
		ContentValues values = new ContentValues();
		values.put("current_bytes", 700);
		app.getContentResolver().update(Uri.parse(DownloadConstants.CONTENT_URI + "/" + running), values, null, null);
		// Idling lets the content observer query again; the new layout binds the row to 700 of
		// 1000.
		shadowOf(Looper.getMainLooper()).idle();
		rows.layout(0, 0, 480, 800);
		assertEquals("70%", text(rows, 1, R.id.Percent));

		rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(DProgressPager.class.getName(), open.getComponent().getClassName());
		assertEquals(paused, open.getLongExtra("id", -1));
		// Status extra 2 for a paused row, 1 for a running one.
		assertEquals(2, open.getIntExtra("status", 0));
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		assertEquals(1, shadowOf(list).getNextStartedActivity().getIntExtra("status", 0));
		controller.pause().stop().destroy();
	}

	@Test
	public void progressScreenFillsTheGridAndPauseResumeRemoveWork() throws Exception {
		File folder = tmp.newFolder("audio");
		byte[] song = Files.readAllBytes(SilentMp3.write(folder, "song.mp3", "Song", "Band", "Album", 20).toPath());
		serve(folder);
		// A row left half done by an earlier run: each segment stands at its middle.
		long id = queue("http://media.test/audio/song.mp3", "Song", 4);
		shadowOf(app).clearStartedServices();
		File dat = new File(DirectoryHelper.getDownloadPath(app), "Song-Band.dat");
		RandomAccessFile out = new RandomAccessFile(dat, "rw");
		out.setLength(song.length);
		// Each segment covers part bytes, and the last one runs to the end to take the remainder;
		// its child row marks half of it as done.
		int part = song.length / 4;
		for (int i = 0; i < 4; i++) {
			int last = i == 3 ? song.length - 1 : (i + 1) * part - 1;
			child(id, i, i * part, i * part + part / 2, last);
			out.seek(i * part);
			// The done halves are zeros in both the file and the expected bytes, so fetching them
			// again would show as a mismatch at the end.
			out.write(new byte[part / 2]);
			for (int b = 0; b < part / 2; b++) song[i * part + b] = 0;
		}
		out.close();
		ContentValues values = new ContentValues();
		values.put("status", 190);
		// Status 190 and the .dat path make the row look like a running download whose file is
		// already in place.
		values.put("_data", dat.getPath());
		values.put("total_bytes", song.length);
		app.getContentResolver().update(Uri.parse(DownloadConstants.CONTENT_URI + "/" + id), values, null, null);

		Intent open = new Intent(app, DProgressPager.class).putExtra("id", id).putExtra("status", 1);
		ActivityController<DProgressPager> controller = Robolectric.buildActivity(DProgressPager.class, open).setup();
		DProgressPager pager = controller.get();
		assertEquals("Song", ((TextView) pager.findViewById(R.id.dp_tv_title)).getText().toString());
		assertEquals("Band", ((TextView) pager.findViewById(R.id.dp_tv_artist)).getText().toString());
		assertEquals(pager.progressView, pager.progressContainer.getChildAt(0));
		// With half of each segment done, about half of the 400 cells should be filled; rounding
		// per segment allows 190 to 210.
		await("half the grid", () -> filled(pager.progressMatrix) >= 190);
		assertTrue(filled(pager.progressMatrix) <= 210);
		// The grid draws them (on a bitmap: this host's surfaces give no canvas) and keeps drawing.
		PuzzleSurfaceView grid = pager.progressView;
		// The holder is swapped for one that draws on a bitmap before the surface callback starts
		// the drawing.
		grid.holder = new CanvasHolder(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
		grid.layout(0, 0, 400, 400);
		grid.blinkCounter = 10; // the first frame draws the blinking cells too
		grid.surfaceCreated(grid.holder);
		// Either enough frames were drawn or the draw loop stopped; the next line requires the
		// former.
		await("frames drawn", () -> grid.frameCount > 2 || !grid.running);
		assertTrue(grid.running);
		// Stops the drawing before the pause part runs.
		grid.surfaceDestroyed(grid.holder);

		// Pause: the service marks the row paused and the screen offers Resume.
		pager.findViewById(R.id.dp_bt_pause).performClick();
		// The pause click records a service start, and runService delivers it.
		runService();
		await("paused", () -> status(id) == DownloadConstants.STATUS_PAUSED);
		// The observer hears of the row only after the provider has written it.
		await("Resume offered", () -> pager.findViewById(R.id.dp_bt_resume).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pager.findViewById(R.id.dp_bt_pause).getVisibility());

		// Resume goes on from where each segment stood: the zeroed halves are not fetched again.
		pager.findViewById(R.id.dp_bt_resume).performClick();
		runService();
		await("done", () -> status(id) == 200);
		// The whole file, zeroed halves included, matches the expected bytes and sits renamed to
		// .mp3 beside the .dat.
		assertArrayEquals(song, Files.readAllBytes(new File(dat.getParent(), "Song-Band.mp3").toPath()));
		await("grid hidden", () -> {
			shadowOf(Looper.getMainLooper()).idle();
			return pager.progressContainer.getVisibility() == View.INVISIBLE;
		});
		// All 400 cells are filled once the row is done.
		assertEquals(400, filled(pager.progressMatrix));
		controller.pause().stop().destroy();

		// Remove deletes the file and the rows.
		long removed = queue("http://media.test/audio/song.mp3", "Gone", 3);
		File goneFile = new File(DirectoryHelper.getDownloadPath(app), "Gone-Band.dat");
		goneFile.createNewFile();
		values = new ContentValues();
		values.put("_data", goneFile.getPath());
		app.getContentResolver().update(Uri.parse(DownloadConstants.CONTENT_URI + "/" + removed), values, null, null);
		// A child row, so that Remove has to delete child rows as well.
		child(removed, 0, 0, 0, 10);
		DProgressPager other = Robolectric.buildActivity(DProgressPager.class,
				new Intent(app, DProgressPager.class).putExtra("id", removed).putExtra("status", 1)).setup().get();
		other.findViewById(R.id.dp_bt_remove).performClick();
		assertTrue(other.isFinishing());
		await("removed", () -> status(removed) == -1 && count(ChildTaskColumns.CONTENT_URI, ChildTaskColumns.TASK_ID + "=" + removed) == 0);
		assertFalse(goneFile.exists());
		other.onDestroy();

		// A row gone while its screen opens: the grid shows its three segments as they stood, the
		// second (from cell (13,6)) at 20 cells, and then hides.
		child(999, 0, 0, 0, 1329);
		child(999, 1, 1330, 1531, 2659);
		child(999, 2, 2660, 2660, 3999);
		DProgressPager gone = Robolectric.buildActivity(DProgressPager.class,
				new Intent(app, DProgressPager.class).putExtra("id", 999L).putExtra("status", 1)).setup().get();
		await("grid hidden", () -> gone.progressContainer.getVisibility() == View.INVISIBLE);
		assertEquals(20, filled(gone.progressMatrix));
		gone.onDestroy();
	}

	@Test
	public void notificationsFollowRunningRowsAndTheReceiverActsOnTheirBroadcasts() throws Exception {
		// 25% comes from 250 of 1000.
		long running = row("Running", 190, 0, 1000, 250, 1);
		long segmented = row("Segmented", 190, 0, 2000, 0, 2);
		// (500 − 0) + (1500 − 1000) = 1000 of 2000 bytes, hence the 50% below.
		child(segmented, 0, 0, 500, 999);
		child(segmented, 1, 1000, 1500, 1999);
		long paused = row("Paused", 193, 1, 1000, 100, 1);

		new DownloadNotifier(app).refreshNotifications();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(manager).size());
		// A paused row gets no notification.
		assertNull(shadowOf(manager).getNotification((int) paused));
		assertEquals("25%", notificationText(shadowOf(manager).getNotification((int) running), R.id.progress_text));
		Notification n = shadowOf(manager).getNotification((int) segmented);
		assertEquals("Segmented", notificationText(n, R.id.title));
		assertEquals("50%", notificationText(n, R.id.progress_text));

		// A tap sends DOWNLOAD_LIST, which opens the task list.
		Intent list = shadowOf(n.contentIntent).getSavedIntent();
		new DownloadReceiver().onReceive(app, list);
		assertEquals(DownloadTaskPager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// DOWNLOAD_OPEN opens the row's file; DOWNLOAD_WAKEUP starts the service.
		ContentValues values = new ContentValues();
		values.put("_data", "/music/Running.mp3");
		app.getContentResolver().update(Uri.parse(DownloadConstants.CONTENT_URI + "/" + running), values, null, null);
		new DownloadReceiver().onReceive(app, new Intent("com.belvodex.fpxbgmusic.DOWNLOAD_OPEN",
				Uri.parse(DownloadConstants.CONTENT_URI + "/" + running)));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// ACTION_VIEW on the row's _data path, typed with the row's mimetype.
		assertEquals(Uri.fromFile(new File("/music/Running.mp3")), view.getData());
		assertEquals("audio/mp3", view.getType());
		shadowOf(app).clearStartedServices();
		new DownloadReceiver().onReceive(app, new Intent("com.belvodex.fpxbgmusic.DOWNLOAD_WAKEUP"));
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void moveRecordsEachFinishedRowOnItsOwn() throws Exception {
		// Two finished rows in one broadcast: only the one the player can measure joins the library.
		File dir = tmp.newFolder("music");
		// A name with an inner dot: its row's _data ends in .dat, and the library records the .mp3
		// path, so only the last extension is swapped.
		File good = SilentMp3.write(dir, "big.data.mp3", "Good", "Band", "Album", 5);
		File bad = new File(dir, "Bad.mp3");
		// An empty file with no registered media info, which the player cannot measure.
		bad.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		long first = row("Good", 200, 0, good.length(), good.length(), 1);
		long second = row("Bad", 200, 0, 10, 10, 1);
		// A row still running, which the move must leave alone.
		long running = row("Running", 190, 0, 10, 5, 1);
		setData(first, new File(dir, "big.data.dat"));
		setData(second, new File(dir, "Bad.dat"));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of each MediaPlayer created, so the check below can see that all of
		// them are released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		// The broadcast carries the table uri, not the uri of one row.
		new DownloadReceiver().onReceive(app, new Intent("com.belvodex.fpxbgmusic.DOWNLOAD_MOVE", DownloadConstants.CONTENT_URI));
		// Each file's player is released, the one that could not measure its file too.
		assertEquals(2, players.size());
		for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(-1, status(first));
		assertEquals(-1, status(second));
		assertEquals(190, status(running));
		assertTrue(new SongStore(app).hasSongAtPath(good.getPath()));
		assertFalse(new SongStore(app).hasSongAtPath(bad.getPath()));
		Cursor downloads = new DownloadStore(app).queryDownloads();
		assertEquals(1, downloads.getCount());
		downloads.moveToFirst();
		assertEquals(good.getPath(), downloads.getString(downloads.getColumnIndex("fpath")));
		downloads.close();
		assertEquals(1, broadcasts("download_complete").size());
	}

	// ---- helpers

	private void serve(File folder) throws Exception {
		// The server also becomes the proxy, so any http URL is answered from folder.
		server = new WebServer(folder);
		server.start();
		server.useAsProxy();
	}

	/** Queues a song as SearchFragment.onSongResolved does. */
	private long queue(String uri, String title, int segments) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", "Band");
		values.put("album", "Album");
		values.put("control", 0);
		values.put("uri", uri);
		values.put("mimetype", "audio/mp3");
		values.put("firsturl", "http://songs.test/page");
		// remsubtask carries the segment count, and hint is the name the service gives the
		// downloaded file.
		values.put("remsubtask", segments);
		values.put("hint", title + "-Band");
		return Long.parseLong(app.getContentResolver().insert(DownloadConstants.CONTENT_URI, values).getLastPathSegment());
	}

	/** A row as the service leaves it. */
	private long row(String title, int status, int control, long total, long current, int segments) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("artist", "Band");
		values.put("album", "Album");
		values.put("uri", "http://media.test/audio/" + title + ".mp3");
		values.put("mimetype", "audio/mp3");
		values.put("status", status);
		values.put("control", control);
		values.put("total_bytes", total);
		values.put("current_bytes", current);
		values.put("remsubtask", segments);
		values.put("subtask_to_one", 0);
		// A rising lastmod fixes the order in which the rows are listed.
		values.put("lastmod", ++clock);
		long id = Long.parseLong(app.getContentResolver().insert(DownloadConstants.CONTENT_URI, values).getLastPathSegment());
		// The insert records a service start; clearing it keeps that start away from runService
		// and from the list test's check.
		shadowOf(app).clearStartedServices();
		return id;
	}

	/**
	 * first, next and last become ORIGINAL_START, START_POS and END_POS; next − first bytes of the
	 * segment are done, and last is inclusive.
	 */
	private void child(long task, int child, long first, long next, long last) {
		ContentValues values = new ContentValues();
		values.put(ChildTaskColumns.TASK_ID, task);
		values.put(ChildTaskColumns.CHILD_ID, child);
		values.put(ChildTaskColumns.ORIGINAL_START, first);
		values.put(ChildTaskColumns.START_POS, next);
		values.put(ChildTaskColumns.END_POS, last);
		app.getContentResolver().insert(ChildTaskColumns.CONTENT_URI, values);
	}

	private void setData(long id, File file) {
		ContentValues values = new ContentValues();
		values.put("_data", file.getPath());
		app.getContentResolver().update(Uri.parse(DownloadConstants.CONTENT_URI + "/" + id), values, null, null);
	}

	/** Hands DownloadService every start recorded so far, as the system would. */
	private void runService() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Starts of other services are skipped.
			if (!DownloadService.class.getName().equals(intent.getComponent().getClassName())) continue;
			// One service instance is created and reused, as the system keeps a started service
			// alive between starts.
			if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
			// Each start gets a fresh id.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private void await(String what, BooleanSupplier done) throws InterruptedException {
		// Gives up after 20 s, naming the condition in the failure message.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			// Idling the main looper runs posted work and observer callbacks; the sleep gives the
			// download threads time to work.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The row's status, 0 for NULL, -1 when the row is gone. */
	private int status(long id) {
		return (int) column(id, "status");
	}

	private long column(long id, String name) {
		Cursor c = app.getContentResolver().query(DownloadConstants.CONTENT_URI, new String[] { name }, "_id=?",
				new String[] { "" + id }, null);
		// -1 when no row matches; a NULL column reads as 0.
		long value = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		return value;
	}

	private int count(Uri uri, String where) {
		Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) found.add(intent);
		}
		return found;
	}

	private ListView showRows(DownloadTaskPager list, int expected) throws RuntimeException {
		ListView rows = list.getListView();
		try {
			// The adapter's count is awaited because its data may arrive after setup.
			await(expected + " rows", () -> list.getListAdapter().getCount() == expected);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// Measuring and laying out at 480×800 makes the ListView create the row views that text()
		// reads.
		rows.measure(0, 0);
		rows.layout(0, 0, 480, 800);
		assertEquals(expected, rows.getChildCount());
		return rows;
	}

	private static String text(ListView rows, int position, int id) {
		return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
	}

	private String notificationText(Notification n, int id) {
		assertNotNull(n);
		// Inflates the notification's RemoteViews so the text can be read as it would be shown.
		View view = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A surface that draws on a bitmap. */
	private static class CanvasHolder implements SurfaceHolder {
		private final Bitmap bitmap;

		CanvasHolder(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Canvas lockCanvas() {
			// Every lock wraps the same bitmap, so each frame is drawn onto it.
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		/**
		 * Nothing to post: the drawing has already gone into the bitmap.
		 */
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		public Rect getSurfaceFrame() {
			return null;
		}

		public Surface getSurface() {
			return null;
		}
	}

	private static int filled(int[][] grid) {
		int n = 0;
		// Sums the cell values; the assertions read the sum as the number of filled cells.
		for (int[] column : grid) for (int cell : column) n += cell;
		return n;
	}
}
