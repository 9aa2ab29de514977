/*
 * Handles the download broadcasts: a wakeup restarts DownloadService, an open or list request
 * reads the first row behind the intent's URI and either launches a viewer for its file or opens
 * DownloadTaskPager, and a move request turns rows with status 200 into library entries. For a
 * move, each matching queue row is deleted together with its child rows and its notification, its
 * file path is rewritten from .dat to .mp3, MediaPlayer measures its length, and songs longer than
 * the configured filter go into SongStore and then into DownloadStore's history. The duration and
 * songId fields carry that per-row state between those steps.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;

import com.belvodex.fpxbgmusic.DownloadTaskPager;
import com.belvodex.fpxbgmusic.database.DownloadStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.util.AppSettings;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {
	private int duration;
    private SongStore songStore;
    private DownloadStore downloadStore;
    private long songId = -1;
    
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent.getAction().equals("com.belvodex.fpxbgmusic.DOWNLOAD_WAKEUP")) {
			if (DownloadCounter.debugEnabled) {
				Logger.logVerbose("demomusicplayer", "Receiver retry");
			}
			context.startService(new Intent(context, DownloadService.class));

		} else if (intent.getAction().equals("com.belvodex.fpxbgmusic.DOWNLOAD_OPEN") || intent.getAction().equals("com.belvodex.fpxbgmusic.DOWNLOAD_LIST")) {
			if (DownloadCounter.debugEnabled) {
				if (intent.getAction().equals("com.belvodex.fpxbgmusic.DOWNLOAD_OPEN")) {
					Logger.logVerbose("demomusicplayer", "Receiver open for " + intent.getData());
				} else {
					Logger.logVerbose("demomusicplayer", "Receiver list for " + intent.getData());
				}
			}

			// Only the first row of the result is used, and nothing happens when the URI returns
			// no rows.
			Cursor c = context.getContentResolver().query(intent.getData(), null, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						if (intent.getAction().equals("com.belvodex.fpxbgmusic.DOWNLOAD_OPEN")) {
							String filename = c.getString(c.getColumnIndexOrThrow("_data"));
							Uri path = Uri.parse(filename);
							// A plain path such as "/music/a.mp3" has no scheme and is turned into
							// a file URI; a value that already has a scheme is used as it is.
							if (path.getScheme() == null) {
								path = Uri.fromFile(new File(filename));
							}
							Intent viewIntent = new Intent(Intent.ACTION_VIEW);
							viewIntent.setDataAndType(path, c.getString(c.getColumnIndexOrThrow("mimetype")));
							viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(viewIntent);
							} catch (ActivityNotFoundException ex) {
								// A missing viewer for the MIME type is logged instead of crashing
								// the receiver.
								Logger.logWarn("DownloadReceiver", "no viewer for " + path, ex);
							}

						} else {
							Intent appIntent = new Intent(context, DownloadTaskPager.class);
							appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(appIntent);
						}
					}
				} finally {
					c.close();
				}
			}
		} else if (intent.getAction().equals("com.belvodex.fpxbgmusic.DOWNLOAD_MOVE")) {
			NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The status=200 selection limits the move to rows whose status column holds that
			// value.
			Cursor c = context.getContentResolver().query(intent.getData(), null, "status=200", null, null);
			if (c != null) {
				try {
                    // On an empty cursor isAfterLast is already true after moveToFirst, so the
                    // loop body never runs.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                  	long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                  	// Each row starts without the previous row's duration and song id.
                  	duration = 0;
                  	songId = -1;
                	  // Deletes the queue row through the provider's single-row URI, then every
                	  // child row whose task id equals this row's id.
                	  context.getContentResolver().delete(ContentUris.withAppendedId(DownloadConstants.CONTENT_URI, id), null, null);
                	  context.getContentResolver().delete(ChildTaskColumns.CONTENT_URI, ChildTaskColumns.TASK_ID + "=?", new String[] { "" + id });
                    
                    // With a null projection column 0 is _id, the first mdq column, so this
                    // cancels the notification posted under the row's id.
                    mNotificationMgr.cancel(c.getInt(0));
                    
                    String strUri = c.getString(c.getColumnIndex("uri"));
                    String strData = c.getString(c.getColumnIndex("_data"));
                    String title = c.getString(c.getColumnIndex("title"));
                    // The last ".dat" suffix is swapped for ".mp3", as DownloadWorker renames it,
                    // e.g. "/music/big.data.dat" becomes "/music/big.data.mp3". A path without
                    // ".dat" makes lastIndexOf return -1, and substring throws.
                    strData = strData.trim();
                    strData = strData.substring(0, strData.lastIndexOf(".dat")) + ".mp3";
                    String artist = c.getString(c.getColumnIndex("artist"));
                    String album = c.getString(c.getColumnIndex("album"));
                    // The long is cast to int before the division, and integer division truncates,
                    // e.g. 1,500,000 bytes gives 1 MB.
                    int size = (int) c.getLong(c.getColumnIndexOrThrow("total_bytes")) / 1048576;
                    
                    // Use Mediaplayer object to get duration
                    MediaPlayer mp = new MediaPlayer();
                    try {
                        mp.setDataSource(strData);
                        mp.prepare();
                        // If setDataSource or prepare throws, duration keeps the 0 set at the top
                        // of the loop.
                        duration = mp.getDuration();
                    } catch (Exception e) {
                        Logger.logError("DownloadReceiver", "", e);
                    } finally {
                        mp.release();
                    }
                    Logger.logInfo("AAA", title + artist + album + strData);
                    // If download music's duration is not longer than the filter duration, it is not inserted into the database
                    if (duration > Integer.parseInt(AppSettings.getInstance().getFilterDuration())) {
                        songStore = new SongStore(context);
                        songId = songStore.insertSong(title, artist, album, null, strData, null, strUri, Integer.valueOf(duration));
                    }
                    // If the song insert successfully into database, insert the download history info to database
                    if (songId != -1) {
                        downloadStore = new DownloadStore(context);
                        downloadStore.insertDownload(title, artist, album, null, strData, strUri, songId, duration, size, 0, System.currentTimeMillis());
                        // The broadcast is sent once for each row whose history entry was written.
                        context.sendBroadcast(new Intent("download_complete"));
                    }					
					c.moveToNext();
					}
				} finally {
					c.close();
				}
			}
			

		}
	}
}
