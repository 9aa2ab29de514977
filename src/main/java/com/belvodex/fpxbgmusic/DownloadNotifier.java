/*
 * Shows one status-bar notification per in-progress download. It reads provider rows with status
 * 190 or 191 and control 0. refreshNotifications runs two passes. postNotifications handles rows
 * whose remsubtask is 1 and uses current_bytes directly. postAggregateNotifications handles all
 * other rows and sums progress over their child-task rows. Both passes clear and refill the shared
 * items map and post under the task id, so each matching download is shown by one pass.
 */
package com.belvodex.fpxbgmusic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import com.belvodex.fpxbgmusic.downloading.ChildTaskColumns;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;
import com.belvodex.fpxbgmusic.downloading.DownloadReceiver;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class handles the updating of the Notification Manager for the cases
 * that there is an ongoing download. Once the download is complete (be it
 * successful or unsuccessful) it is no longer the responsibility of this
 * component to show the download in the notification manager.
 * 
 */
public class DownloadNotifier {
	/**
	 * Used for system services, the package name and queries. The no-argument constructor leaves
	 * this and every other field null, so refreshNotifications needs an instance built with a
	 * Context.
	 */
	Context context;

	public NotificationManager notificationManager;

	/**
	 * Raw map from the task id as a String to its DownloadItem, rebuilt by each pass.
	 */
	HashMap items;
	
	ContentResolver resolver;

	public DownloadNotifier() {
	}

	public DownloadNotifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		items = new HashMap();
		resolver = context.getContentResolver();
	}

	/**
	 * Creates or updates the notifications of the active downloads.
	 */
	public synchronized void refreshNotifications() {
		// Synchronized so two refreshes cannot interleave on the shared items map. The
		// single-segment pass runs first, then the aggregate pass.
		postNotifications();
		postAggregateNotifications();
	}

	private void postNotifications() {
		Cursor cursor = context.getContentResolver().query(
				DownloadConstants.CONTENT_URI,
				new String[] { "_id", "title",
						"artist",
						"current_bytes",
						"total_bytes",
						"remsubtask" },
				"((status=191) OR (status=190))" + "AND(control=0)", null,
				"_id");

		if (cursor != null) {
			items.clear();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				
				// Column 5 is remsubtask in the projection above. Only single-segment downloads
				// are posted in this pass.
				if( cursor.getInt(5) == 1 ){
					int id = cursor.getInt(0);
					int max = cursor.getInt(4);
					int progress = cursor.getInt(3);
					String title = cursor.getString(1);
					// A null or empty title is shown as "Unknown".
					if (title == null || title.length() == 0)
						title = "Unknown";
					if (items.containsKey(id)) {
						((DownloadItem) items.get(Integer.toString(id))).update(
								title, progress, max);
					} else {
						DownloadItem item = new DownloadItem();
						item.taskId = id;
						item.artist = cursor.getString(2);
						item.update(title, progress, max);
						items.put(Integer.toString(id), item);
					}	
				}
			}

			cursor.close();

			Iterator iterator = items.values().iterator();

			while (iterator.hasNext()) {
				DownloadItem item = (DownloadItem) iterator.next();
				Notification n = new Notification();
				n.icon = android.R.drawable.stat_sys_download;
				n.when = item.taskId;
				RemoteViews contentView = new RemoteViews(context
						.getPackageName(), R.layout.notify_downloading);
				contentView.setTextViewText(R.id.description, item.artist);
				contentView.setTextViewText(R.id.title, item.title);
				// A total of -1 means the size is unknown and makes the bar indeterminate.
				// formatPercent then returns an empty string, because max is not positive.
				contentView.setProgressBar(R.id.progress_bar, item.totalBytes,
						item.bytesRead, item.totalBytes == -1);
				contentView.setTextViewText(R.id.progress_text, formatPercent(
						item.totalBytes, item.bytesRead));
				n.contentView = contentView;
				Intent intent = new Intent(
						"com.belvodex.fpxbgmusic.DOWNLOAD_LIST");
				intent.setClassName(context.getPackageName(),
						DownloadReceiver.class.getName());
				// The data URI names the download row, so DownloadReceiver can tell which download
				// was tapped. Because the data differs for each download, each one gets its own
				// PendingIntent even though all share request code 0.
				intent.setData(Uri.parse(DownloadConstants.CONTENT_URI + "/"
						+ item.taskId));
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				n.contentIntent = pendingIntent;
				try {
					// A failure to post is swallowed, so the remaining items are still posted.
					notificationManager.notify(item.taskId, n);
				} catch (Exception e) {

				}
			}
		}
	}

	private void postAggregateNotifications() {
		Cursor cursor = resolver.query(
				DownloadConstants.CONTENT_URI,
				new String[] { "_id", "title",
						"artist",
						"current_bytes",
						"total_bytes",
						"subtask_to_one",
						"remsubtask" },
				"((status=191) OR (status=190))" + "AND(control=0)", null,
				"_id");

		if (cursor != null) {
			items.clear();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				// Single-segment rows were already posted by postNotifications.
				if( cursor.getInt(6) == 1 ){
					continue;
				}
				int id = cursor.getInt(0);
				int max = cursor.getInt(4);
				String title = cursor.getString(1);
				int progress = 0;
				// When subtask_to_one is 1, current_bytes is used as is. Otherwise progress is the
				// sum over child rows of START_POS minus ORIGINAL_START. For example, children at
				// 0→300 and 500→650 give 300 + 150 = 450 bytes.
				if( cursor.getInt(5) == 1 ){
					progress = cursor.getInt(3);
				}else{
					Cursor c = resolver.query(
							ChildTaskColumns.CONTENT_URI,
							new String[] { ChildTaskColumns.ORIGINAL_START,
									ChildTaskColumns.START_POS },
							ChildTaskColumns.TASK_ID + "=?",
							new String[] { id + "" }, null);
					if (c != null) {
						while (c.moveToNext()) {
							int startPos = c.getInt(0);
							int stopPos = c.getInt(1);
							progress += stopPos - startPos;
						}

						c.close();
					}else{
						// A download whose child query returns null gets no notification in this
						// round.
						continue;
					}
				}
				if (title == null || title.length() == 0)
					title = "Unknown";
				if (items.containsKey(id)) {
					((DownloadItem) items.get(Integer.toString(id)))
							.update(title, progress, max);
				} else {

					DownloadItem item = new DownloadItem();
					item.taskId = id;
					item.artist = cursor.getString(2);
					item.update(title, progress, max);
					items.put(Integer.toString(id), item);
				}
			}

			cursor.close();

			Iterator iterator = items.values().iterator();

			while (iterator.hasNext()) {
				DownloadItem item = (DownloadItem) iterator.next();
				Notification n = new Notification();
				n.icon = android.R.drawable.stat_sys_download;
				n.when = item.taskId;
				RemoteViews contentView = new RemoteViews(context
						.getPackageName(), R.layout.notify_downloading);
				contentView.setTextViewText(R.id.description, item.artist);
				contentView.setTextViewText(R.id.title, item.title);
				contentView.setProgressBar(R.id.progress_bar, item.totalBytes,
						item.bytesRead, item.totalBytes == -1);
				contentView.setTextViewText(R.id.progress_text, formatPercent(
						item.totalBytes, item.bytesRead));
				n.contentView = contentView;
				Intent intent = new Intent(
						"com.belvodex.fpxbgmusic.DOWNLOAD_LIST");
				intent.setClassName(context.getPackageName(),
						DownloadReceiver.class.getName());
				intent.setData(Uri.parse(
						DownloadConstants.CONTENT_URI + "/"
								+ item.taskId));
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, intent, 0);
				n.contentIntent = pendingIntent;
				// Unlike the first pass, a failure here is not caught and propagates out of
				// refreshNotifications.
				notificationManager.notify(item.taskId, n);
			}
		}
	}

	/**
	 * Integer percentage, truncated. Max 2048 and progress 1000 give 100000 / 2048 = 48, shown as
	 * "48%". A zero or negative max returns an empty string without dividing.
	 */
	private String formatPercent(long max, long progress) {
		if (max <= 0) {
			return "";
		} else {
			return (progress * 100 / max) + "%";
		}
	}

}
