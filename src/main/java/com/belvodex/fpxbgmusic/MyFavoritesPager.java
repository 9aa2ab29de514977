/*
 * Shows the favorite songs kept in SongStore as a list, and drops and deletes favorites whose file
 * is missing or empty or whose duration is below 2000. onResume calls reloadSongs, which rebuilds
 * the parallel id, title, artist, album, path and duration arrays from a fresh query. Clicks, the
 * options menu and deleteSong index those arrays by list position, so the arrays must stay aligned
 * with the list rows. A click or Play All stores selectedFile, which setAsRingtone,
 * setAsNotification and setAsAlarm write into the media store through updateMediaRecord before
 * making it the system default. The streaming service is bound when needed and unbound in onPause
 * and onDestroy.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.AbsSubListActivity;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;
import java.util.Arrays;

/**
 * Lists favorite songs from SongStore. The parallel song arrays are rebuilt on every resume and
 * hold the songCount rows that passed the file and duration checks.
 */
public class MyFavoritesPager extends AbsSubListActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	private View.OnClickListener localClickListener = new MyFavoritesCloseListener(
			this);
	AdBanner adBanner;
	AdRefreshHandler adRefreshHandler;

	/**
	 * Number of rows kept by the last reloadSongs. After the copyOf trim, each song array below
	 * has exactly this length, and index i in each of them refers to the same song.
	 */
	int songCount = 0;
	int[] songIds;
	String[] songTitles;
	String[] songArtists;
	String[] songAlbums;
	String[] songPaths;
	int[] songDurations;

	/**
	 * Cursor from the last favorites query. It is closed before each new query and in onDestroy,
	 * and the adapter reads from it while it is open.
	 */
	private Cursor songCursor;
	SongListAdapter songAdapter;
	SongStore songDatabase;
	private TextView localButton;
	private TextView titleView;
	/**
	 * First visible list row. It is saved when scrolling stops and restored after each reload, so
	 * returning to the screen keeps the place.
	 */
	private int scrollPosition;
	Context context;

	Dialog songDialog;
	Dialog ringtoneDialog;

	/**
	 * File of the last clicked song or of the first Play All song. Only onItemClick and Play All
	 * assign it here, and the three setAs methods read it.
	 */
	File selectedFile;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.a_pager_progress);

		// FLAG_NEEDS_MENU_KEY is looked up by name through reflection. When the field does not
		// exist the flag is simply not added, and an access failure is only logged.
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
		// context is this activity, and every later Toast and store call uses it, so it must be
		// set before SongStore is built.
		context = this;
		localButton = (TextView) findViewById(R.id.button_local);
		localButton.setOnClickListener(localClickListener);
		titleView = (TextView) findViewById(R.id.title_songs);
		titleView.setText(R.string.title_my_favorites);
		
		adBanner = new AdBanner(this);
		adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());
		
		songDatabase = new SongStore(context);
		
		// The activity is its own scroll and item click listener; the long click listener is
		// attached in onResume instead.
		getListView().setOnScrollListener(this);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setOnItemClickListener(this);
	}

	public void onDestroy() {
		super.onDestroy();
		// Unbinds the streaming service in case a click or Play All bound it after the last
		// onPause, then closes the list cursor.
		StreamingServiceManager.unbindService(context);
		if (songCursor != null)
			songCursor.close();
	}

	public void reloadSongs() {

		// With no mounted card nothing is queried, and the arrays keep their previous contents.
		if (AppUtils.isSdCardMounted(context)) {
			if (songCursor != null)
				songCursor.close();

			songCursor = songDatabase.queryFavoriteSongs();

			if (songCursor == null) {
				Toast.makeText(context, "Database error", Toast.LENGTH_LONG).show();
			} else {
				songCount = 0;
				
				// Moves to the first row so the loop can read column values. Each pass calls
				// moveToNext exactly once, on both the kept and the dropped path, so i and the
				// cursor row stay in step.
				songCursor.moveToFirst();
				
				// The arrays are sized to the full row count before filtering and cut to songCount
				// after it.
				songIds = new int[songCursor.getCount()];
				songTitles = new String[songCursor.getCount()];
				songArtists = new String[songCursor.getCount()];
				songAlbums = new String[songCursor.getCount()];
				songPaths = new String[songCursor.getCount()];
				songDurations = new int[songCursor.getCount()];

				for (int i = 0; i < songCursor.getCount(); i++) {

					String mFilePath = songCursor.getString(songCursor
							.getColumnIndex("m_fpath"));
					int mDuration = songCursor.getInt(songCursor
							.getColumnIndex("r_duration"));
					File file = new File(mFilePath);

					// A row is dropped, and deleted from the favorites store, when its file is
					// missing or empty or its duration is below 2000. Example: 10 rows with 3
					// rejected gives songCount 7.
					if (file == null || !file.exists() || file.length() == 0
							|| mDuration < 2000) {
						songDatabase.deleteByPath(mFilePath);
						songCursor.moveToNext();
						continue;
					}

					// Kept rows are written at songCount rather than i, so the arrays stay packed.
					// For example, with row 0 dropped, row 1 lands at index 0.
					songIds[songCount] = songCursor.getInt(songCursor
							.getColumnIndex("m_sid"));
					songTitles[songCount] = songCursor.getString(songCursor
							.getColumnIndex("m_title"));
					songArtists[songCount] = songCursor.getString(songCursor
							.getColumnIndex("m_artist"));
					songAlbums[songCount] = songCursor.getString(songCursor
							.getColumnIndex("m_album"));
					songPaths[songCount] = songCursor.getString(songCursor
							.getColumnIndex("m_fpath"));
					songDurations[songCount] = mDuration;
					songCount++;
					songCursor.moveToNext();
				}
				songIds = Arrays.copyOf(songIds, songCount);
				songTitles = Arrays.copyOf(songTitles, songCount);
				songArtists = Arrays.copyOf(songArtists, songCount);
				songAlbums = Arrays.copyOf(songAlbums, songCount);
				songPaths = Arrays.copyOf(songPaths, songCount);
				songDurations = Arrays.copyOf(songDurations, songCount);
			
				// The adapter gets the open cursor, which still holds every row including dropped
				// ones, together with songIds, which holds only the kept ones.
				songAdapter = new SongListAdapter(this,context,songCursor,songIds);
				setListAdapter(songAdapter);
				// Restores the saved first visible row before the list redraws.
				getListView().setSelection(scrollPosition);
				songAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(context, "sdcard is not exist,please insert.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onResume() {
		super.onResume();
				
		// Ad refresh starts here and stops in onPause, so it runs only while the activity is in
		// the foreground.
		if(adRefreshHandler != null){
			adRefreshHandler.startRefresh();
		}

		reloadSongs();
		// A new long click listener is set on each resume and replaces the previous one.
		getListView().setOnItemLongClickListener(new SongLongClickListener(this));
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(adRefreshHandler != null){
			adRefreshHandler.stopRefresh();
		}
		// Unbinds on every pause, so a connection made by a click does not outlast leaving the
		// screen.
		StreamingServiceManager.unbindService(this);
	}
	
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		
		// position indexes the filtered arrays, whose order is the order of the kept rows. The
		// connection object receives the same position.
		selectedFile = new File(songPaths[position]);
		PositionServiceConnection positionConnection = new PositionServiceConnection(this, position);
		StreamingServiceManager.bindService(this, positionConnection);
	}

	final void deleteSong(int position) {
		
		// A deleteById result above -1 counts as success. The arrays are not rebuilt here, so the
		// row stays until the next reloadSongs.
		if(songDatabase.deleteById(songIds[position])> -1){
			
			 Toast.makeText(context, "Delete success", Toast.LENGTH_SHORT).show();
		}else{
			Logger.logError(this.getClass().getName(), "delete error");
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
		// newUri is null when the path does not match exactly one media row; the default is then
		// left as it was.
		Uri newUri = updateMediaRecord(context.getContentResolver(),  selectedFile.getAbsolutePath(), content);

		
		if (newUri == null) {
			Toast.makeText(context, "Set as Ringtone failed", Toast.LENGTH_SHORT).show();
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
		Toast.makeText(context, "Set as Ringtone Success", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Same steps as setAsRingtone, but only the notification flag is set and the default
	 * notification sound is replaced.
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
	 * Same steps again, with only the alarm flag set and the default alarm sound replaced.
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
	private static Uri updateMediaRecord(ContentResolver resolver, String path, ContentValues content) {
		
		Cursor c = null;
		
		try {
			// The table URI is chosen from the path, and the query looks for rows whose _data
			// equals the path exactly. Zero matches, or several, fall through to null.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			c = resolver.query(MediaStore.Audio.Media.getContentUriForPath(path), new String[] { "_id" },
					"_data=?", new String[] { path }, null);

			if (c.getCount() == 1) {
				c.moveToFirst();
				int id = c.getInt(c.getColumnIndex("_id"));
				// The update targets the single row by _id, and the method returns null unless
				// exactly one row changed. On success the id is appended to the table URI; for
				// example, id 42 gives that URI followed by /42.
				int updatedRows = resolver.update(uri, content, "_id=" + id, null);
				if (1 != updatedRows)
					return null;

				return Uri.parse(uri.toString() + "/" + id);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	
		return null;

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Only the idle state records the position, so a fling is saved once it settles rather
		// than on each frame.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPosition = getListView().getFirstVisiblePosition();
		}
		
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_songs, menu);
		// The shared songs menu is reused, with its scan entry hidden on this screen.
		menu.findItem(R.id.scan).setVisible(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.playback: {
					// Playback starts the intent held by IntentHolder; when none is held, a toast
					// is shown instead.
					Intent intent = IntentHolder.getInstance().getIntent();
					if (intent != null) {
						startActivity(intent);
					} else {
						Toast.makeText(context, "No music is playing", Toast.LENGTH_SHORT).show();
					}
	    		}
	            break;
	        case R.id.play_all:
				// Play All needs at least one kept song, and it checks that the first file still
				// exists, because files can vanish after reloadSongs ran.
				if (songPaths == null || songPaths.length <= 0) {
					Toast.makeText(context, "No song", Toast.LENGTH_SHORT).show();
					break;
				}
				selectedFile = new File(songPaths[0]);
				if (!selectedFile.exists()) {
					Toast.makeText(context, "No song", Toast.LENGTH_SHORT).show();
					break;
				}
				// Play mode 1 is saved before binding, and FavoritesServiceConnection is given
				// this activity.
				AppUtils.savePlayMode(this, 1);
				
				FavoritesServiceConnection serviceConnection = new FavoritesServiceConnection(this);
				StreamingServiceManager.bindService(this, serviceConnection);
	            break;
	        case R.id.shuffle_all:
				// Mode 3 is set on a running service at once and is also saved, so it is stored
				// even when no service exists yet. The toast reports shuffle as on.
				if (StreamingServiceManager.currentService != null)
					StreamingServiceManager.currentService.playMode = 3;
				
				AppUtils.savePlayMode(this, 3);
				Toast.makeText(context, "Shuffle is on.", Toast.LENGTH_SHORT).show();
				break;
        }
        return true;
    }
}
