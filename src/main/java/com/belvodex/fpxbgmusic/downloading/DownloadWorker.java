/*
 * A thread that runs once per start. It reads the row, claims a file name, and probes the server
 * with an open-ended range. It then decides whether to resume or start over, fetches with one
 * connection or with Segment threads, and finishes with a rename. Failures are mapped to row
 * statuses, and a broken transfer becomes a pending retry. stopWorker, called by the service or
 * when the row has vanished, sets a flag and aborts every request in the shared list; the run
 * always ends by reporting to the service.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.belvodex.fpxbgmusic.player.service.StreamDownloader;
import com.belvodex.fpxbgmusic.player.storage.DirectoryHelper;
import com.belvodex.fpxbgmusic.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Fetches one queue row into "<download folder>/<hint>.dat", or "<hint> (2).dat" and on where that
 * name is taken: whole, or in remsubtask segments with one mdqchild row and one Range request each.
 * It keeps status, current_bytes and the child rows up to date, renames the file to .mp3 when done
 * and sends DOWNLOAD_MOVE.
 */
class DownloadWorker extends Thread {
	/** Milliseconds between two progress writes. */
	private static final long PROGRESS_INTERVAL = 500;

	final DownloadService service;
	final long id;
	private final Uri rowUri;
	private final ContentResolver resolver;
	/** Set to end the fetch; the row keeps its status. */
	volatile boolean stopped;
	/** Set when the row is gone; the partial file is deleted at the end. */
	volatile boolean removed;
	/**
	 * Open requests, shared with the Segment threads under their own lock, so stopWorker can abort
	 * all of them.
	 */
	private final ArrayList<HttpGet> requests = new ArrayList<HttpGet>();

	/**
	 * Filled from the row by readRow; data is the .dat path and stays null until a name is chosen.
	 */
	private String uri, firstUrl, data, etag, hint;
	/**
	 * total is -1 when the length is unknown; current is where a single-connection resume starts.
	 */
	private long total, current;
	/**
	 * segments is at least 1; numFailed is read from the row, so the retry count carries over
	 * between workers.
	 */
	private int segments, numFailed;

	DownloadWorker(DownloadService service, long id) {
		this.service = service;
		this.id = id;
		this.rowUri = Uri.parse(DownloadConstants.CONTENT_URI + "/" + id);
		this.resolver = service.getContentResolver();
	}

	/** Ends the fetch: open requests are aborted, so blocked reads return at once. */
	void stopWorker() {
		stopped = true;
		synchronized (requests) {
			for (HttpGet request : requests) {
				request.abort();
			}
		}
	}

	@Override
	public void run() {
		try {
			download();
		} catch (Exception e) {
			Logger.logError("DownloadWorker", "download " + id, e);
			if (!stopped) {
				finish(DownloadConstants.STATUS_UNKNOWN_ERROR);
			}
		} finally {
			// The partial file is deleted only when the row is gone; a stopped or failed row keeps
			// it for a later resume.
			if (removed && data != null) {
				new File(data).delete();
			}
			// Runs on every exit, including early returns, so the map entry is always released and
			// a rescan follows.
			service.workerFinished(this);
		}
	}

	private void download() throws IOException {
		if (!readRow()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("status", DownloadConstants.STATUS_RUNNING);
		values.put("lastmod", System.currentTimeMillis());
		// One worker at a time picks a name and stores it, so two rows never get the same file.
		synchronized (DownloadWorker.class) {
			if (data == null) {
				// For example, hint "Song" gives "<download folder>/Song.dat" when nothing holds
				// that name yet.
				data = freeName(DirectoryHelper.getDownloadPath(service) + "/" + StreamDownloader.toFileName(hint.trim()));
				values.put("_data", data);
			}
			if (!updateRow(values)) {
				return;
			}
		}
		service.notifier.refreshNotifications();

		// The first answer tells the length, whether ranges work and the ETag.
		HttpResponse response;
		// "bytes=0-" makes a server that supports ranges answer 206 with the full length in
		// Content-Range.
		HttpGet probe = newRequest(0, -1);
		try {
			response = service.client.execute(probe);
		} catch (IOException e) {
			// The server was never reached: unknown host, refused connection.
			if (!stopped) {
				finish(DownloadConstants.STATUS_HTTP_DATA_ERROR);
			}
			return;
		} finally {
			// Taken off the shared list on every outcome, including failure.
			done(probe);
		}
		int code = response.getStatusLine().getStatusCode();
		// Aborting drops the connection without reading the body, which would otherwise be the
		// whole file.
		probe.abort();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			// Server 4xx and 5xx codes are stored as they came; any other code, such as 204,
			// becomes 494.
			finish(code >= 400 && code < 600 ? code : DownloadConstants.STATUS_UNHANDLED_HTTP_CODE);
			return;
		}
		long length = -1;
		Header range = response.getFirstHeader("Content-Range");
		if (code == HttpURLConnection.HTTP_PARTIAL && range != null && range.getValue().indexOf('/') > 0) {
			try {
				length = Long.parseLong(range.getValue().substring(range.getValue().indexOf('/') + 1).trim());
			} catch (NumberFormatException e) {
				length = -1;
			}
		} else {
			Header size = response.getFirstHeader("Content-Length");
			if (size != null) {
				// A malformed Content-Length throws NumberFormatException, which reaches run's
				// catch and becomes 491.
				length = Long.parseLong(size.getValue().trim());
			}
		}
		// Ranges count only with a 206 and a known length, since segments need exact byte bounds.
		boolean ranges = code == HttpURLConnection.HTTP_PARTIAL && length > 0;
		Header tag = response.getFirstHeader("ETag");
		String newEtag = tag != null ? tag.getValue() : null;

		// A changed file on the server, or a lost partial file, starts the fetch anew.
		File file = new File(data);
		// For example, a stored total of 1000, a new length of 1000, an existing file and a
		// matching ETag resume; a length of 1200 starts over.
		boolean fresh = !ranges || total != length || !file.exists() || (etag != null && !etag.equals(newEtag));
		int threads = ranges ? segments : 1;
		values = new ContentValues();
		values.put("total_bytes", length);
		values.put("etag", newEtag);
		// 1 when the row asked for several segments but the server offered no ranges, e.g.
		// remsubtask 3 with a 200 answer.
		values.put("subtask_to_one", segments > 1 && threads == 1 ? 1 : 0);
		if (fresh) {
			// Old child rows are removed so fetchSegments splits the new length afresh.
			resolver.delete(ChildTaskColumns.CONTENT_URI, ChildTaskColumns.TASK_ID + "=?", new String[] { "" + id });
			values.put("current_bytes", 0);
			current = 0;
			file.delete();
		}
		total = length;
		if (!updateRow(values)) {
			return;
		}
		try {
			file.getParentFile().mkdirs();
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			// Several segments write at their own offsets, so the file is sized up front; a single
			// connection just grows it.
			if (threads > 1) {
				out.setLength(total);
			}
			out.close();
		} catch (IOException e) {
			finish(DownloadConstants.STATUS_FILE_ERROR);
			return;
		}

		try {
			if (threads > 1) {
				fetchSegments(file, threads);
			} else {
				fetchWhole(file, ranges);
			}
		} catch (IOException e) {
			// A stopped worker leaves the row's status to whoever stopped it.
			if (stopped) {
				return;
			}
			Logger.logWarn("DownloadWorker", "transfer broken", e);
			// A broken transfer waits and is tried again, until the tries are used up.
			numFailed++;
			// With MAX_RETRIES 3, failures 1 to 3 make the row pending and the fourth marks it
			// 495; rescan holds a pending row with numfailed above 0 for RETRY_DELAY.
			if (numFailed <= DownloadService.MAX_RETRIES) {
				values = new ContentValues();
				values.put("status", DownloadConstants.STATUS_PENDING);
				values.put("numfailed", numFailed);
				values.put("lastmod", System.currentTimeMillis());
				updateRow(values);
				service.notificationManager.cancel((int) id);
			} else {
				finish(DownloadConstants.STATUS_HTTP_DATA_ERROR);
			}
			return;
		}
		if (stopped) {
			return;
		}

		// The receiver finds the song at the .mp3 path beside the .dat one; a file already there
		// is never replaced.
		File song = new File(data.substring(0, data.lastIndexOf(".dat")) + ".mp3");
		if (song.exists() || !file.renameTo(song)) {
			finish(DownloadConstants.STATUS_FILE_ERROR);
			return;
		}
		values = new ContentValues();
		values.put("status", DownloadConstants.STATUS_SUCCESS);
		values.put("current_bytes", total);
		values.put("total_bytes", total);
		values.put("lastmod", System.currentTimeMillis());
		if (!updateRow(values)) {
			// The row vanished after the rename; the removed flag only deletes the .dat path, so
			// the .mp3 is deleted here.
			song.delete();
			return;
		}
		// The row's URI travels as the intent's data.
		Intent move = new Intent("com.belvodex.fpxbgmusic.DOWNLOAD_MOVE", rowUri);
		move.setClass(service, DownloadReceiver.class);
		service.sendBroadcast(move);
	}

	/**
	 * "<base>.dat", else "<base> (2).dat", "<base> (3).dat" and on: the first that no row holds and
	 * whose .dat and .mp3 files are not there yet.
	 */
	private String freeName(String base) {
		String name = base;
		// n starts at 2, so if "Song.dat" exists the next name tried is "Song (2)", then "Song
		// (3)".
		for (int n = 2; new File(name + ".dat").exists() || new File(name + ".mp3").exists() || rowHolds(name + ".dat"); n++) {
			name = base + " (" + n + ")";
		}
		return name + ".dat";
	}

	private boolean rowHolds(String path) {
		Cursor c = resolver.query(DownloadConstants.CONTENT_URI, new String[] { "_id" }, "_data=?", new String[] { path }, null);
		if (c == null) {
			return false;
		}
		try {
			return c.getCount() > 0;
		} finally {
			c.close();
		}
	}

	/** Reads the row; false when it is gone. */
	private boolean readRow() {
		Cursor c = resolver.query(rowUri, null, null, null, null);
		if (c == null) {
			return false;
		}
		try {
			if (!c.moveToFirst()) {
				return false;
			}
			uri = c.getString(c.getColumnIndexOrThrow("uri"));
			firstUrl = c.getString(c.getColumnIndexOrThrow("firsturl"));
			data = c.getString(c.getColumnIndexOrThrow("_data"));
			etag = c.getString(c.getColumnIndexOrThrow("etag"));
			int column = c.getColumnIndexOrThrow("total_bytes");
			total = c.isNull(column) ? -1 : c.getLong(column);
			current = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
			// A remsubtask of 0 or below counts as one segment.
			segments = Math.max(1, c.getInt(c.getColumnIndexOrThrow("remsubtask")));
			numFailed = c.getInt(c.getColumnIndexOrThrow("numfailed"));
			hint = c.getString(c.getColumnIndexOrThrow("hint"));
			return true;
		} finally {
			c.close();
		}
	}

	/** Writes to the row; a row that is gone stops the worker. */
	private boolean updateRow(ContentValues values) {
		// A count of zero means the row is gone; this is how the worker notices a deletion.
		if (resolver.update(rowUri, values, null, null) > 0) {
			return true;
		}
		removed = true;
		stopWorker();
		return false;
	}

	/** Marks the row with its final status and drops its notification. */
	private void finish(int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		values.put("lastmod", System.currentTimeMillis());
		updateRow(values);
		service.notificationManager.cancel((int) id);
	}

	/** A GET of the row's uri; a last byte below 0 asks for the rest of the file. */
	private HttpGet newRequest(long first, long last) {
		HttpGet request = new HttpGet(uri);
		// Referer is sent only when firsturl starts with "http".
		if (firstUrl != null && firstUrl.startsWith("http")) {
			request.addHeader("Referer", firstUrl);
		}
		// For example, (0, -1) gives "bytes=0-" and (100, 199) gives "bytes=100-199".
		request.addHeader("Range", "bytes=" + first + "-" + (last >= 0 ? "" + last : ""));
		synchronized (requests) {
			requests.add(request);
		}
		// stopWorker sets the flag before it takes the lock, so a request added after its loop is
		// aborted here instead.
		if (stopped) {
			request.abort();
		}
		return request;
	}

	private void done(HttpGet request) {
		synchronized (requests) {
			requests.remove(request);
		}
	}

	/**
	 * One connection; it goes on from current_bytes when the server takes ranges, else from 0.
	 */
	private void fetchWhole(File file, boolean ranges) throws IOException {
		long position = ranges ? current : 0;
		HttpGet request = newRequest(position, -1);
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		try {
			HttpResponse response = service.client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// A 200 carries the whole file, so writing restarts at 0 over a truncated file.
			if (code == HttpURLConnection.HTTP_OK) {
				position = 0;
				out.setLength(0);
			}
			out.seek(position);
			HttpEntity entity = response.getEntity();
			InputStream in = entity.getContent();
			byte[] buffer = new byte[8192];
			long lastWrite = System.currentTimeMillis();
			int count;
			while (!stopped && (count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
				position += count;
				// Progress is written at most once every 500 ms to limit provider updates.
				if (System.currentTimeMillis() - lastWrite > PROGRESS_INTERVAL) {
					lastWrite = System.currentTimeMillis();
					writeProgress(position);
				}
			}
			if (stopped) {
				return;
			}
			// For example, total 1000 with the stream ending at 800 throws, and download turns
			// that into a retry.
			if (total > 0 && position < total) {
				throw new IOException("closed at " + position + " of " + total);
			}
			// With an unknown length (total -1), the byte count read becomes the total, e.g. 5000.
			total = position;
			writeProgress(position);
		} finally {
			out.close();
			// Aborting in finally releases the connection even when the body was not read to the
			// end.
			request.abort();
			done(request);
		}
	}

	private void writeProgress(long position) {
		ContentValues values = new ContentValues();
		values.put("current_bytes", position);
		// Notifications are refreshed only while the row still exists.
		if (updateRow(values)) {
			service.notifier.refreshNotifications();
		}
	}

	/**
	 * One thread per mdqchild row: original_start is its first byte, start_pos the next byte to
	 * fetch and end_pos its last byte. The rows are made on the first run and kept for resuming.
	 */
	private void fetchSegments(File file, int threads) throws IOException {
		ArrayList<Segment> parts = new ArrayList<Segment>();
		Cursor c = resolver.query(ChildTaskColumns.CONTENT_URI, new String[] { ChildTaskColumns.CHILD_ID,
				ChildTaskColumns.ORIGINAL_START, ChildTaskColumns.START_POS, ChildTaskColumns.END_POS },
				ChildTaskColumns.TASK_ID + "=?", new String[] { "" + id }, ChildTaskColumns.CHILD_ID);
		if (c != null) {
			while (c.moveToNext()) {
				parts.add(new Segment(file, c.getInt(0), c.getLong(1), c.getLong(2), c.getLong(3)));
			}
			c.close();
		}
		if (parts.isEmpty()) {
			// For example, total 1000 with 3 threads gives a size of 333 and ranges 0-332, 333-665
			// and 666-999; the last range takes the remainder.
			long size = total / threads;
			for (int i = 0; i < threads; i++) {
				long first = i * size;
				long last = i == threads - 1 ? total - 1 : first + size - 1;
				ContentValues values = new ContentValues();
				values.put(ChildTaskColumns.TASK_ID, id);
				values.put(ChildTaskColumns.CHILD_ID, i);
				values.put(ChildTaskColumns.ORIGINAL_START, first);
				values.put(ChildTaskColumns.START_POS, first);
				values.put(ChildTaskColumns.END_POS, last);
				values.put(ChildTaskColumns.CLIENT_LIFE, DownloadService.MAX_RETRIES);
				values.put(ChildTaskColumns.FINAL_STATUS, 0);
				resolver.insert(ChildTaskColumns.CONTENT_URI, values);
				parts.add(new Segment(file, i, first, first, last));
			}
		}

		for (Segment part : parts) {
			part.start();
		}
		boolean alive = true;
		while (alive) {
			try {
				// Polls every 500 ms until all segments have ended.
				Thread.sleep(PROGRESS_INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt stops the segments through their aborted requests; the loop keeps
				// going until they exit.
				stopWorker();
			}
			alive = false;
			long sum = 0;
			for (Segment part : parts) {
				alive |= part.isAlive();
				// Bytes fetched per segment, e.g. original 333 and position 400 add 67.
				sum += part.position - part.original;
			}
			// The child rows do not notify, so the task row carries the sum for the list.
			if (!stopped) {
				writeProgress(sum);
			}
		}
		for (Segment part : parts) {
			if (part.error != null) {
				// Only the first error in child order is thrown; download handles it like a broken
				// single transfer.
				throw part.error;
			}
		}
	}

	/** Fetches one byte range into the shared file. */
	private class Segment extends Thread {
		final File file;
		final int child;
		final long original, last;
		/**
		 * volatile because the polling thread reads it while this thread advances it.
		 */
		volatile long position;
		/**
		 * Read only after isAlive() returned false, which makes the write visible.
		 */
		IOException error;

		Segment(File file, int child, long original, long position, long last) {
			this.file = file;
			this.child = child;
			this.original = original;
			this.position = position;
			this.last = last;
		}

		@Override
		public void run() {
			// A segment finished on an earlier run has position beyond last and sends no request.
			if (position > last) {
				return;
			}
			HttpGet request = null;
			RandomAccessFile out = null;
			try {
				request = newRequest(position, last);
				HttpResponse response = service.client.execute(request);
				int code = response.getStatusLine().getStatusCode();
				// A range must come back as 206; a 200 would carry the whole file from byte 0.
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code + " for a range");
				}
				out = new RandomAccessFile(file, "rw");
				out.seek(position);
				InputStream in = response.getEntity().getContent();
				byte[] buffer = new byte[8192];
				long lastWrite = System.currentTimeMillis();
				int count;
				while (!stopped && position <= last && (count = in.read(buffer)) > 0) {
					// Clipped to the segment's last byte, e.g. last 332, position 330 and 8192
					// bytes read write only 3.
					count = (int) Math.min(count, last - position + 1);
					out.write(buffer, 0, count);
					position += count;
					if (System.currentTimeMillis() - lastWrite > PROGRESS_INTERVAL) {
						lastWrite = System.currentTimeMillis();
						writePosition(0);
					}
				}
				if (!stopped && position <= last) {
					throw new IOException("range closed at " + position + " of " + last);
				}
				// 200 marks a completed segment; 0 means it was stopped and will resume from
				// start_pos.
				writePosition(stopped ? 0 : DownloadConstants.STATUS_SUCCESS);
			} catch (IOException e) {
				error = e;
				// The position reached is saved, so a retry asks only for the remaining bytes.
				writePosition(0);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// nothing was lost: every write already went through
					}
				}
				if (request != null) {
					request.abort();
					done(request);
				}
			}
		}

		private void writePosition(int finalStatus) {
			ContentValues values = new ContentValues();
			values.put(ChildTaskColumns.START_POS, position);
			values.put(ChildTaskColumns.FINAL_STATUS, finalStatus);
			// Zero updated rows means the child rows were deleted, so the whole worker is stopped
			// as removed.
			if (resolver.update(ChildTaskColumns.CONTENT_URI, values, ChildTaskColumns.TASK_ID + "=? AND "
					+ ChildTaskColumns.CHILD_ID + "=?", new String[] { "" + id, "" + child }) == 0) {
				removed = true;
				stopWorker();
			}
		}
	}
}
