/*
 * Rescans run on one background thread. Each start command triggers one, and so does each worker
 * that ends. The worker map, guarded by its own lock, is the state the rescans share with workers.
 * A rescan reads every row, stops the workers of deleted rows and waits briefly for them, then
 * pauses or starts workers row by row. It sets an alarm for the earliest retry, publishes the
 * counts in DownloadCounter, and stops the service when the map is empty.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.belvodex.fpxbgmusic.DownloadNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Works through the download queue ("mdq"). Every start rescans the rows: a row with control=0
 * gets a DownloadWorker, a row with control=1 has its worker stopped and is marked paused, and
 * the worker of a removed row is stopped. The service stops itself once no worker is left.
 */
public class DownloadService extends Service {
	/**
	 * Sent as the User-Agent on every request made through the shared client.
	 */
	static final String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6";
	/** Tries after a broken transfer before the row is marked failed. */
	static final int MAX_RETRIES = 3;
	/** Milliseconds before a broken transfer is tried again. */
	static final long RETRY_DELAY = 30 * 1000;

	/** The running workers by row id. */
	private final HashMap<Long, DownloadWorker> workers = new HashMap<Long, DownloadWorker>();
	/** Runs the rescans one after another, off the main thread. */
	private ExecutorService scanner;
	/**
	 * The newest start id; rescans triggered by workers pass it, so stopSelf still ends the
	 * service unless a newer start has arrived since.
	 */
	private int lastStartId;
	/**
	 * One client for all workers and their segment threads; closed in onDestroy.
	 */
	DownloadHttpClient client;
	DownloadNotifier notifier;
	NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// With a single thread, two rescans never run at once, so the decision to start or skip a
		// row cannot race with another rescan.
		scanner = Executors.newSingleThreadExecutor();
		client = DownloadHttpClient.newInstance(USER_AGENT);
		notifier = new DownloadNotifier(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		requestRescan(startId);
		// Not sticky: the system does not restart a killed service; a new start, or the retry
		// alarm, brings it back.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdownNow interrupts a running rescan, whose join then throws, and makes requestRescan
		// skip every later call.
		scanner.shutdownNow();
		// Rows of stopped workers keep status 190, so the next start resumes them.
		synchronized (workers) {
			for (DownloadWorker worker : workers.values()) {
				worker.stopWorker();
			}
			workers.clear();
		}
		// Closed only after every worker has been told to stop; stopping aborts the workers' open
		// requests first.
		client.close();
		DownloadCounter.active = false;
		DownloadCounter.count = 0;
	}

	private void requestRescan(final int startId) {
		// Skips submission after shutdown, where execute would throw RejectedExecutionException;
		// workers that end after onDestroy still call this.
		if (!scanner.isShutdown()) {
			scanner.execute(new Runnable() {
				public void run() {
					rescan(startId);
				}
			});
		}
	}

	/** Called by a worker as its thread ends. */
	void workerFinished(DownloadWorker worker) {
		synchronized (workers) {
			// Identity check: rescan drops a paused row's worker from the map, and a new worker
			// may already hold the same id, so that new worker must stay.
			if (workers.get(worker.id) == worker) {
				workers.remove(worker.id);
			}
		}
		notifier.refreshNotifications();
		// Every ending worker triggers a rescan, which either starts the next waiting row or stops
		// the service.
		requestRescan(lastStartId);
	}

	/**
	 * Matches the workers to the queue rows. Finished and failed rows are left alone; a failed row
	 * is queued again only by Restart on the progress screen.
	 */
	void rescan(int startId) {
		// Each entry is {id, control, status, numfailed, lastmod}.
		ArrayList<long[]> rows = new ArrayList<long[]>();
		Cursor c = getContentResolver().query(DownloadConstants.CONTENT_URI,
				new String[] { "_id", "control", "status", "numfailed", "lastmod" }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				// A NULL status (a new row) reads as 0 and a NULL control as run.
				rows.add(new long[] { c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getLong(4) });
			}
			c.close();
		}

		// Workers of removed rows end first, so a restarted row never meets its old worker.
		ArrayList<DownloadWorker> removed = new ArrayList<DownloadWorker>();
		synchronized (workers) {
			Iterator<Long> it = workers.keySet().iterator();
			while (it.hasNext()) {
				long id = it.next();
				boolean found = false;
				for (long[] row : rows) {
					found |= row[0] == id;
				}
				// For example, with workers for ids 4 and 7 and rows 4 and 9, worker 7 is taken
				// out here.
				if (!found) {
					removed.add(workers.get(id));
					it.remove();
				}
			}
		}
		for (DownloadWorker worker : removed) {
			worker.removed = true;
			worker.stopWorker();
			try {
				// Waits up to 5 s per worker so that its cleanup runs before new workers start; a
				// worker still running after that is left to end on its own.
				worker.join(5000);
			} catch (InterruptedException e) {
				// An interrupt, such as the one shutdownNow sends, abandons the rest of the
				// rescan.
				return;
			}
		}

		long now = System.currentTimeMillis();
		long wakeAt = 0;
		for (long[] row : rows) {
			long id = row[0];
			int control = (int) row[1];
			int status = (int) row[2];
			// Done and failed rows are skipped; a new row whose status is 0 goes on.
			if (DownloadConstants.isStatusSuccess(status) || DownloadConstants.isStatusError(status)) {
				continue;
			}
			DownloadWorker worker;
			synchronized (workers) {
				worker = workers.get(id);
			}
			if (control == DownloadConstants.CONTROL_PAUSED) {
				if (worker != null) {
					synchronized (workers) {
						workers.remove(id);
					}
					worker.stopWorker();
				}
				// Written only once, so repeated rescans of an already paused row do not change
				// lastmod.
				if (status != DownloadConstants.STATUS_PAUSED) {
					ContentValues values = new ContentValues();
					values.put("status", DownloadConstants.STATUS_PAUSED);
					values.put("lastmod", now);
					getContentResolver().update(DownloadConstants.CONTENT_URI, values, "_id=?", new String[] { "" + id });
				}
				// The notification id is the row id cast to int.
				notificationManager.cancel((int) id);
			} else if (worker == null) {
				// A row waiting for a retry starts when its delay is over; the alarm wakes the
				// service then.
				if (status == DownloadConstants.STATUS_PENDING && row[3] > 0 && row[4] + RETRY_DELAY > now) {
					wakeAt = wakeAt == 0 ? row[4] + RETRY_DELAY : Math.min(wakeAt, row[4] + RETRY_DELAY);
					continue;
				}
				worker = new DownloadWorker(this, id);
				synchronized (workers) {
					workers.put(id, worker);
				}
				worker.start();
			}
		}
		if (wakeAt > 0) {
			scheduleWakeup(wakeAt);
		}

		synchronized (workers) {
			// Published after all changes, so the counts include workers started in this scan.
			DownloadCounter.count = workers.size();
			DownloadCounter.active = !workers.isEmpty();
			if (workers.isEmpty()) {
				// A newer start keeps the service running; its own rescan decides.
				stopSelf(startId);
			}
		}
	}

	/**
	 * Sends DOWNLOAD_WAKEUP to DownloadReceiver at the given time, which starts this service again.
	 */
	private void scheduleWakeup(long at) {
		Intent intent = new Intent("com.belvodex.fpxbgmusic.DOWNLOAD_WAKEUP");
		intent.setClass(this, DownloadReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT gives every call the same PendingIntent, so each
		// new alarm replaces the one before.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time, the same clock as lastmod, and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, at, pendingIntent);
	}
}
