/*
 * Shows the songs of one artist, whose name comes from the launching intent, and lets the user
 * play one, play all, turn on shuffle, or make a song the device's ringtone, notification or alarm
 * sound. On every onResume, loadSongs queries the song store for that artist, deletes rows whose
 * file is missing or empty or whose duration is under 5000, and packs the remaining rows into
 * parallel arrays indexed by list position. A click or the play_all menu item sets currentFile and
 * binds the streaming service with a connection object. The ringtone, notification and alarm
 * methods later read currentFile and write it to the media store through updateMediaUri.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.lang.reflect.Field;

/**
 * class which draw the second level ui that has song list from which particular album and artist wwith menu in supported devices
 */
public class ArtistListPager extends ListActivity implements
		OnScrollListener, OnItemClickListener {

	private TextView artistsButton, artistTitle;

	/**
	 * Kept open after loadSongs because the adapter is built on it; it is closed at the start of
	 * the next loadSongs or in onDestroy.
	 */
	Cursor songCursor;
	ArtistListAdapter songAdapter;
	SongStore musicDatabase;
	private HistoryStore playHistoryDatabase;
	private DownloadStore downloadDatabase;
	private String artistName;
	int[] durations;

	/**
	 * First visible list position recorded when scrolling last went idle; loadSongs restores it,
	 * so a resume returns to the same place. Starts at 0.
	 */
	private int scrollPosition;
	AdBanner adBanner;
	AdRefreshHandler adRefreshHandler;

	int songCount;
	/**
	 * songIds, favorites, paths, titles, artists, albums and durations are parallel arrays of
	 * length songCount, filled and trimmed together in loadSongs.
	 */
	int[] songIds, favorites;
	String[] paths, titles, artists, albums;
	Context context;
	private OnClickListener titleClickListener = new ArtistListCloseListener(
			this);
	Dialog songDialog, ringtoneDialog;
	/**
	 * Song that the ringtone, notification and alarm methods act on; in this class it is set by
	 * onItemClick and by the play_all menu action.
	 */
	File currentFile;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		/** Declare new layout file */
		setContentView(R.layout.a_pager_progress);
		// The flag is looked up by reflection and getInt(null) reads it as a static field, so the
		// code also runs where the field does not exist; that case is ignored silently.
		try {
			Field flag = WindowManager.LayoutParams.class
					.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(flag.getInt(null));
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
			Logger.logWarn("info",
					"Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()",
					e);
		}

		context = this;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras that include "_artists". Without extras this line
		// throws.
		artistName = extras.getString("_artists");

		/** Initiate header components button for pager slidder*/
		artistsButton = (TextView) findViewById(R.id.button_local);
		artistsButton.setText(R.string.title_artists);
		artistsButton.setOnClickListener(titleClickListener);
		artistTitle = (TextView) findViewById(R.id.title_songs);
		artistTitle.setText(artistName);
		// intiate database access
		musicDatabase = new SongStore(context);
		playHistoryDatabase = new HistoryStore(context);
		downloadDatabase = new DownloadStore(context);

		getListView().setOnScrollListener(this);
		getListView().setOnItemClickListener(this);

		adBanner = new AdBanner(this);
		adRefreshHandler = new AdRefreshHandler(
				adBanner.getAdView());

	}

	@Override
	public void onResume() {
		super.onResume();

		// Initialize the data adapter and populate the playlist
		loadSongs();
		getListView().setOnItemLongClickListener(
				new SongLongClickListener2(this));
		if (adRefreshHandler != null)
			adRefreshHandler.startRefresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null)
			adRefreshHandler.stopRefresh();
		// Unbinding here pairs with the binds made on click or play_all; onDestroy unbinds again
		// before closing the cursor.
		StreamingServiceManager.unbindService(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unbind from the media playback service
		StreamingServiceManager.unbindService(context);
		if (songCursor != null)
			songCursor.close();
	}

	/** Function to fill the adapter with external storage song data */
	public void loadSongs() {
		// songCount counts only the rows that are kept. The arrays are sized to the whole cursor
		// and cut to songCount after the loop.
		songCount = 0;
		if (songCursor != null)
			songCursor.close();

		// The previous cursor has already been closed above, so only this new cursor stays open.
		songCursor = musicDatabase.queryByArtist(artistName);
		songCursor.moveToFirst();

		songIds = new int[songCursor.getCount()];
		titles = new String[songCursor.getCount()];
		artists = new String[songCursor.getCount()];
		albums = new String[songCursor.getCount()];
		paths = new String[songCursor.getCount()];
		favorites = new int[songCursor.getCount()];
		durations = new int[songCursor.getCount()];
		for (int i = 0; i < songCursor.getCount(); i++) {
			String tempPath = songCursor.getString(songCursor
					.getColumnIndex("m_fpath"));
			int duration = songCursor.getInt(songCursor
					.getColumnIndex("r_duration"));
			File file = new File(tempPath);
			// Rows are dropped if the file is missing or zero length or the stored duration is
			// under 5000. A dropped row is also deleted from the song store, and the cursor still
			// advances so the loop index stays in step with the cursor row.
			if (file == null || !file.exists() || file.length() == 0
					|| duration < 5000) {
				musicDatabase.deleteByPath(tempPath);
				songCursor.moveToNext();
			} else {
				songIds[songCount] = songCursor.getInt(songCursor
						.getColumnIndex("m_sid"));
				artists[songCount] = songCursor.getString(songCursor
						.getColumnIndex("m_artist"));
				titles[songCount] = songCursor.getString(songCursor
						.getColumnIndex("m_title"));
				albums[songCount] = songCursor.getString(songCursor
						.getColumnIndex("m_album"));
				paths[songCount] = songCursor.getString(songCursor
						.getColumnIndex("m_fpath"));
				favorites[songCount] = songCursor.getInt(songCursor
						.getColumnIndex("m_favorite"));
				durations[songCount] = duration;
				songCount++;
				songCursor.moveToNext();
			}
		}
		// Example: a cursor of 5 rows in which rows 2 and 4 point to missing files gives songCount
		// 3, and every array is cut from length 5 to length 3.
		songIds = Arrays.copyOf(songIds, songCount);
		titles = Arrays.copyOf(titles, songCount);
		artists = Arrays.copyOf(artists, songCount);
		albums = Arrays.copyOf(albums, songCount);
		paths = Arrays.copyOf(paths, songCount);
		favorites = Arrays.copyOf(favorites, songCount);
		durations = Arrays.copyOf(durations, songCount);
		// Because of the packing, list position pos matches paths[pos].
		songAdapter = new ArtistListAdapter(this, context, songCursor, songIds);
		setListAdapter(songAdapter);

		// Restores the position saved by onScrollStateChanged; on the first load it is 0.
		getListView().setSelection(scrollPosition);
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Function which helps to retrieve the Song list in app selected from
	 * Artist Page List (Second level page)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// paths[pos] is read from the packed arrays, so pos must be below songCount. The service
		// is bound only when the file still exists; otherwise the click does nothing.
		currentFile = new File(paths[pos]);
		if (currentFile.exists()) {
			ArtistPlayConnection connection = new ArtistPlayConnection(this, pos);
			StreamingServiceManager.bindService(context, connection);
		}
	}

	/** Function to delete the song from External memory */
	final void deleteSong(File file) {
		String temp = file.toString();
		// The trimmed path is used for all three stores. Downloads and history are cleared only
		// when the song-store delete did not return -1.
		if (musicDatabase.deleteByPath(temp.trim()) != -1) {
			downloadDatabase.deleteByPath(temp.trim());
			playHistoryDatabase.deleteByPath(temp.trim());
			Toast.makeText(context, "Delete success", Toast.LENGTH_SHORT)
					.show();
		} else
			Toast.makeText(context, "delete  failed", Toast.LENGTH_SHORT)
					.show();
	}

	/** Function to set mobile Ringtone to the selected song */
	public void setAsRingtone() {

		// Uses currentFile, so a song must have been chosen first. The flags mark the entry as a
		// ringtone only, not as notification, alarm or music.
		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA,
				currentFile.getAbsolutePath());
		content.put(MediaStore.MediaColumns.TITLE, currentFile.getName());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		content.put(MediaStore.Audio.Media.IS_ALARM, false);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// The media store row is found and updated by absolute path; only a single matching row
		// leads to a non-null uri.
		Uri uri = updateMediaUri(context.getContentResolver(),
				currentFile.getAbsolutePath(), content);
		// uri is null when updateMediaUri finds no single entry; the default is then left as it
		// was and a failure toast is shown.
		if (uri == null) {
			Toast.makeText(context, "Set as Ringtone failed", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the ringtone default is changed; the notification and alarm defaults are untouched.
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE, uri);
		Toast.makeText(context, "Set as Ringtone Success", Toast.LENGTH_SHORT)
				.show();
	}

	/** Function to set mobile Notification to the selected song */
	public void setAsNotification() {
		// Same steps as setAsRingtone, except that only IS_NOTIFICATION is true and the
		// notification default is replaced.
		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA,
				currentFile.getAbsolutePath());
		content.put(MediaStore.MediaColumns.TITLE, currentFile.getName());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		content.put(MediaStore.Audio.Media.IS_ALARM, false);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = updateMediaUri(context.getContentResolver(),
				currentFile.getAbsolutePath(), content);
		if (uri == null) {
			Toast.makeText(context, "Set as Notification failed", Toast.LENGTH_SHORT).show();
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION, uri);
		Toast.makeText(context, "Set as Notification Success",
				Toast.LENGTH_SHORT).show();

	}

	/** Function to set mobile Alarm to the selected song */
	public void setAsAlarm() {
		// Same steps as setAsRingtone, except that only IS_ALARM is true and the alarm default is
		// replaced.
		ContentValues content = new ContentValues();
		content.put(MediaStore.MediaColumns.DATA,
				currentFile.getAbsolutePath());
		content.put(MediaStore.MediaColumns.TITLE, currentFile.getName());
		content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		content.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		content.put(MediaStore.Audio.Media.IS_ALARM, true);
		content.put(MediaStore.Audio.Media.IS_MUSIC, false);

		Uri uri = updateMediaUri(context.getContentResolver(),
				currentFile.getAbsolutePath(), content);
		if (uri == null) {
			Toast.makeText(context, "Set as Alarm failed", Toast.LENGTH_SHORT).show();
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_ALARM, uri);
		Toast.makeText(context, "Set as Alarm Success", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Updates the media store entry of the given file and returns its uri, or
	 * null if there is no single entry or the update fails
	 */
	private static Uri updateMediaUri(ContentResolver resolver, String filePath,
			ContentValues content) {
		Cursor c = null;
		try {
			Uri baseUri = MediaStore.Audio.Media
					.getContentUriForPath(filePath);
			// Looks up the row whose _data column equals the path, asking only for its _id.
			c = resolver.query(
					MediaStore.Audio.Media.getContentUriForPath(filePath),
					new String[] { MediaStore.MediaColumns._ID }, "_data=?",
					new String[] { filePath }, null);

			// Zero or several matches both give null, so the update can touch only one row.
			if (c.getCount() != 1)
				return null;

			c.moveToFirst();
			int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
			// Success requires exactly one updated row. Example: with id 42 the result is the base
			// uri followed by "/42".
			if (1 == resolver.update(baseUri, content, "_id=" + id, null)) {
				return Uri.parse(baseUri.toString() + "/" + id);
			}
		} catch (Exception ex) {
			// Any exception is printed and control falls through to return null, so callers only
			// see a null result.
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the idle state is recorded; fling and touch scrolling are ignored so the saved
		// position is where the list came to rest.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			scrollPosition = getListView().getFirstVisiblePosition();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_songs, menu);
		// The menu resource is shared with other screens; the scan item is hidden here.
		MenuItem invisibleItem = menu.findItem(R.id.scan);
		invisibleItem.setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.playback:
			// IntentHolder supplies the last stored playback intent; when it holds none, a toast
			// is shown instead.
			intent = IntentHolder.getInstance().getIntent();
			if (intent != null)
				startActivity(intent);
			else
				Toast.makeText(context, "No music is playing",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.play_all:
			// Both checks require at least one song after loadSongs filtered the list.
			if (paths.length > 0 && songCount > 0) {
				// Play mode 1 is stored before the first file is checked, so it is saved even when
				// that file turns out to be missing.
				AppUtils.savePlayMode(this, 1);
				currentFile = new File(paths[0]);
				if (currentFile.exists()) {
					ArtistListConnection connection = new ArtistListConnection(this);
					StreamingServiceManager.bindService(context, connection);
				} else
					Toast.makeText(context, "No song",
							Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(context, "No song",
						Toast.LENGTH_SHORT).show();
			break;
		case R.id.shuffle_all:
			// The live service, if any, gets mode 3 at once, and the same mode is stored through
			// AppUtils.savePlayMode.
			if (StreamingServiceManager.currentService != null)
				StreamingServiceManager.currentService.playMode = 3;
			AppUtils.savePlayMode(this, 3);
			Toast.makeText(context, "Shuffle is on.", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
		// Every item, including unknown ids, is reported as handled.
		return true;

	}
}
