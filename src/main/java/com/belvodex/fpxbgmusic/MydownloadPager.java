/*
 * Shows downloaded songs from DownloadStore as a multiple-choice list, and deletes download
 * records whose file is missing or empty or whose duration is below 5000. reloadDownloads runs on
 * each resume and rebuilds the parallel id, title, artist, album, path, favorite flag and duration
 * arrays from a new query. Clicks, the menu and deleteDownload index those arrays by list
 * position. A receiver for the "download_complete" action is registered in onCreate and
 * unregistered in onDestroy. A clicked song, or the first song on Play All, becomes selectedFile,
 * which the setAs methods write into the media store and make the default ringtone, notification
 * or alarm sound.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.database.DownloadStore;
import com.belvodex.fpxbgmusic.database.HistoryStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;
import java.util.Arrays;

/**
 * Lists downloaded songs from DownloadStore and is refreshed by the "download_complete" broadcast.
 * The parallel arrays are rebuilt on every resume and hold the songCount rows that passed the
 * checks.
 */
public class MydownloadPager extends ListActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private View.OnClickListener localClickListener = new CloseClickListener(this);
	
	AdBanner adBanner;
	AdRefreshHandler adRefreshHandler;
	
	String searchText = "";
	Cursor queryCursor = null;

	/**
	 * Rows kept by the last reloadDownloads. Every song array below is trimmed to this length, and
	 * one index means one song across all of them.
	 */
	int songCount = 0;
	/**
	 * Cursor of the last downloads query, which is passed to the adapter. reloadDownloads,
	 * deleteDownload and onDestroy all close it.
	 */
	Cursor cursor;
	int[] favoriteFlags;
	int[] durations;
	int[] songIds;
	String[] songTitles;
	String[] songArtists;
	String[] songAlbums;
	String[] songPaths;

	Context context;
	private TextView localButton;
	private TextView titleView;
	DownloadListAdapter adapter;
	private DownloadStore downloadStore;
	private IntentFilter intentFilter;

	SongStore songDatabase;
	private HistoryStore historyStore;

	Dialog songDialog;
	Dialog ringtoneDialog;

	/**
	 * Target of the setAs methods. It is assigned only by onItemClick and by Play All.
	 */
	File selectedFile;

	/**
	 * Registered with the "download_complete" filter in onCreate. The matching unregister in
	 * onDestroy pairs with that single registration.
	 */
	BroadcastReceiver downloadReceiver = new DownloadRefreshReceiver(this);
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.a_pager_progress);

		// The menu-key flag is read by reflection. A missing field is ignored, and an access
		// failure is only logged.
		try {
			getWindow().addFlags(WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
			// ignore
		} catch (IllegalAccessException e) {
			Logger.logWarn("info",
					"Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",
					e);
		}
		localButton = (TextView) findViewById(R.id.button_local);
		localButton.setText(R.string.title_download_tasks);
		localButton.setOnClickListener(localClickListener);
		titleView = (TextView) findViewById(R.id.title_songs);
		titleView.setText(R.string.download);
		
		adBanner = new AdBanner(MydownloadPager.this);
		adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());
		
		// context is set after the ad banner is built and before the three stores, which all take
		// it.
		context = this;
		songDatabase = new SongStore(context);
		downloadStore = new DownloadStore(context);
		historyStore = new HistoryStore(context);

		intentFilter = new IntentFilter("download_complete");
		context.registerReceiver(downloadReceiver, intentFilter);

		getListView().setOnScrollListener(this);
		getListView().setOnItemClickListener(this);
		// Items are not focusable, so row clicks reach the list; the list allows multiple rows to
		// be checked.
		getListView().setItemsCanFocus(false);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
	}

	public void reloadDownloads() {
		// The previous cursor is closed before the new query replaces it. songCount is reset even
		// when the query returns null, and in that case the arrays keep their old contents.
		if (cursor != null) {
			cursor.close();
		}
		
		cursor = downloadStore.queryDownloads();
		songCount = 0;

		if (cursor != null) {
			
			cursor.moveToFirst();
			
			// The arrays are sized to the full row count before filtering and cut to songCount
			// after it.
			songIds = new int[cursor.getCount()];
			songTitles = new String[cursor.getCount()];
			songArtists = new String[cursor.getCount()];
			songAlbums = new String[cursor.getCount()];
			songPaths = new String[cursor.getCount()];
			favoriteFlags = new int[cursor.getCount()];
			durations = new int[cursor.getCount()];
			
			// Each pass moves the cursor exactly once, so i and the current row stay in step
			// whether the row is kept or dropped.
			for (int i = 0; i < cursor.getCount(); i++) {
				String mFilePath = cursor.getString(cursor
						.getColumnIndex("fpath"));
				Logger.logInfo("AAA", "mFilePath:" + mFilePath);
				int mDuration = cursor.getInt(cursor
						.getColumnIndex("d_duration"));
				File file = new File(mFilePath);
				
				// A missing or empty file, or a duration under 5000, removes the download record
				// by path. For example, a duration of 4800 is dropped, while 5000 is kept.
				if (file == null || !file.exists() || file.length() == 0
						|| mDuration < 5000) {
					downloadStore.deleteByPath(mFilePath);
				
					cursor.moveToNext();
					continue;
				}
				// Kept rows are packed at songCount. The song-store query on this id is used only
				// to log its row count, and it is closed right away.
				songIds[songCount] = cursor.getInt(cursor
						.getColumnIndex("m_sid"));
				Logger.logInfo("AAA", "_ids[i]:" + songIds[songCount]);
				Cursor songQC = songDatabase.querySongById(songIds[songCount]);
				Logger.logInfo("AAA", "Count:" + songQC.getCount());
				songQC.close();
				songTitles[songCount] = cursor.getString(cursor
						.getColumnIndex("songname"));
				songArtists[songCount] = cursor.getString(cursor
						.getColumnIndex("atist"));
				songAlbums[songCount] = cursor.getString(cursor
						.getColumnIndex("album"));
				songPaths[songCount] = cursor.getString(cursor
						.getColumnIndex("fpath"));
				Logger.logInfo("AAA", "_path[i]:" + songPaths[songCount]);
				// favoriteFlags holds, for each kept download, the favorites lookup result for the same
				// path.
				favoriteFlags[songCount] = songDatabase
						.getFavoriteByPath(songPaths[songCount]);
				
				durations[songCount] = mDuration;
				songCount++;
				cursor.moveToNext();
			}
			// Trimming makes each array length equal songCount. For example, 8 rows with 2 dropped
			// leave arrays of length 6.
			songIds = Arrays.copyOf(songIds, songCount);
			songTitles = Arrays.copyOf(songTitles, songCount);
			songArtists = Arrays.copyOf(songArtists, songCount);
			songAlbums = Arrays.copyOf(songAlbums, songCount);
			songPaths = Arrays.copyOf(songPaths, songCount);
			favoriteFlags = Arrays.copyOf(favoriteFlags, songCount);
			durations = Arrays.copyOf(durations, songCount);

			// The adapter receives the unfiltered cursor and the filtered songIds.
			adapter = new DownloadListAdapter(this,context,cursor,songIds);
			setListAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
	}

	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate, unbinds the streaming service and closes the
		// cursor.
		context.unregisterReceiver(downloadReceiver);
		StreamingServiceManager.unbindService(context);
		if (cursor != null)
			cursor.close();

	}

	
	public void onResume() {
		super.onResume();
				
		// Ad refresh runs only between onResume and onPause.
		if(adRefreshHandler != null){
			adRefreshHandler.startRefresh();
		}

		reloadDownloads();
		// Each resume replaces the long click listener with a new one bound to this activity.
		getListView().setOnItemLongClickListener(new DownloadItemLongClickListener(this));
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if(adRefreshHandler != null){
			adRefreshHandler.stopRefresh();
		}
		// The service is unbound on every pause, so any binding from a click ends when the screen
		// is left.
		StreamingServiceManager.unbindService(this);
	}


	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, the adapter is told to redraw and the list takes touch focus.
		if (scrollState == SCROLL_STATE_IDLE) {

			adapter.notifyDataSetChanged();

			getListView().requestFocusFromTouch();
		}
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Binding happens only when the file still exists; if the file is missing, the click does
		// nothing.
		selectedFile = new File(songPaths[position]);

		if (selectedFile.exists()) {
			DownloadPlayServiceConnection playConnection = new DownloadPlayServiceConnection(this, position);
			StreamingServiceManager.bindService(context, playConnection);
			// Mode 1 is set on the current service right after the bind request. If no service
			// exists yet, no mode is set here.
			if (StreamingServiceManager.currentService != null)
				StreamingServiceManager.currentService.playMode = 1;
		
		}
	}
	
	final void deleteDownload(int position) {
		
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				// moveToFirst followed by isAfterLast tests for an empty result before the song
				// at the clicked position is removed.
				if (!cursor.isAfterLast()) {
					int sid = songIds[position];
					
					// The download and history records are removed by the trimmed path only after
					// the song-store delete by id returns something other than -1. The toast
					// reports which branch ran.
					if (songDatabase.deleteById(sid) != -1) {
						downloadStore.deleteByPath(songPaths[position].trim());
						historyStore.deleteByPath(songPaths[position].trim());
						adapter.notifyDataSetChanged();
						Toast.makeText(context, "Delete success", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "delete  failed", Toast.LENGTH_LONG).show();
					}
				}

			} finally {
				// The cursor is closed in every case, including after a failed delete; the next
				// reloadDownloads opens a new one.
				cursor.close();
			}
		}
	}

	public void setAsRingtone() {
		// Marks the file as a ringtone only: the notification, alarm and music flags are cleared,
		// and the title becomes the file name.
		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
		content.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		content.put(MediaStore.Audio.Media.IS_ALARM, false);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// newUri is null when the path does not match exactly one media row; the ringtone then
		// stays as it was.
		Uri newUri = updateMediaRecord(context.getContentResolver(),  selectedFile.getAbsolutePath(), content);
		if (newUri == null) {
			Toast.makeText(context, "Set as Ringtone failed", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(context, "Set as Ringtone Success", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same steps as setAsRingtone, but with only the notification flag set, and it replaces the
	 * default notification sound.
	 */
	public void setAsNotification() {
		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
		content.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		content.put(MediaStore.Audio.Media.IS_ALARM, false);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri newUri = updateMediaRecord(context.getContentResolver(),  selectedFile.getAbsolutePath(), content);
		if (newUri == null) {
			Toast.makeText(context, "Set as Notification failed", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
		Toast.makeText(context, "Set as Notification Success", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same steps, with only the alarm flag set, and it replaces the default alarm sound.
	 */
	public void setAsAlarm() {
		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
		content.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		content.put(MediaStore.Audio.Media.IS_ALARM, true);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri newUri = updateMediaRecord(context.getContentResolver(),  selectedFile.getAbsolutePath(), content);
		if (newUri == null) {
			Toast.makeText(context, "Set as Alarm failed", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
		Toast.makeText(context, "Set as Alarm Success", Toast.LENGTH_SHORT).show();
	}

	// Updates the existing media store row for the path and returns its URI, or null.
	private static Uri updateMediaRecord(ContentResolver contentResolver, String mfilepath,	ContentValues values) {
		Cursor cursor = null;
		try {
			// The table is chosen from the path and searched for a _data value equal to the path.
			// Only exactly one match goes on to the update.
			Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(mfilepath);
			
			cursor = contentResolver.query(MediaStore.Audio.Media.getContentUriForPath(mfilepath), new String[] { "_id" }, 
					"_data=?", new String[] { mfilepath }, null);
			
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
				// Success means the update touched exactly one row. The returned URI is the table
				// URI plus /rowId; for example, rowId 7 ends in /7.
				int updatedRows = contentResolver.update(contentUri, values, "_id=" + rowId, null);
				if (1 == updatedRows) {
					return Uri.parse(contentUri + "/" + rowId);
				}
				return null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_songs, menu);
		// Reuses the shared songs menu and hides its scan entry on this screen.
		menu.findItem(R.id.scan).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.playback: {
					// Playback starts the intent held by IntentHolder, or shows a toast when none
					// is held.
					Intent intent = IntentHolder.getInstance().getIntent();
					if (intent != null) {
						startActivity(intent);
					} else {
						Toast.makeText(context, "No music is playing", Toast.LENGTH_SHORT).show();
					}
	    		}
	            break;
	        case R.id.play_all:
				// Play All needs at least one kept song, and the first file must still exist at
				// the time of the tap.
				if (songPaths.length <= 0) {
					Toast.makeText(context, "No song",Toast.LENGTH_SHORT).show();
					break;
				}
				selectedFile = new File(songPaths[0]);
				if (!selectedFile.exists()) {
					Toast.makeText(context, "No song", Toast.LENGTH_SHORT).show();
					break;
				}
				// Mode 1 is saved, the play-all connection is bound, and a running service also
				// gets mode 1 directly.
				AppUtils.savePlayMode(this, 1);
				
				DownloadPlayAllServiceConnection playAllConnection = new DownloadPlayAllServiceConnection(this);
				StreamingServiceManager.bindService(context, playAllConnection);
				if (StreamingServiceManager.currentService != null)
					StreamingServiceManager.currentService.playMode = 1;
	            break;
	        case R.id.shuffle_all:
				// Mode 3 goes to a running service immediately and is saved for later, and the
				// toast reports shuffle as on.
				if (StreamingServiceManager.currentService != null)
					StreamingServiceManager.currentService.playMode = 3;
				
				AppUtils.savePlayMode(this, 3);
				Toast.makeText(context, "Shuffle is on.",Toast.LENGTH_SHORT).show();
				break;
        }
        return true;
    }
}
