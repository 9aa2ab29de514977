package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.AbsSubListActivity;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * class which draw the list of artists of the stored songs with the number of
 * songs of each artist
 *
 */
public class ArtistPager extends AbsSubListActivity implements
		OnItemClickListener {
	private TextView headerButton, artistsTitle;

	private Cursor songCursor;
	private ArtistNameAdapter artistAdapter;
	private SongStore musicDatabase;

	AdBanner adBanner;
	AdRefreshHandler adRefreshHandler;

	private int[] songIds;
	private String[] titles, artists, paths;
	private Context context;
	private OnClickListener headerClickListener = new ArtistBackClickListener(
			this);
	/**
	 * Registered in onCreate for "download_complete" and unregistered in onDestroy; these two
	 * calls must stay paired.
	 */
	BroadcastReceiver downloadReceiver = new ArtistRefreshReceiver(this);

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.a_pager_progress);

		context = this;
		/** Initiate header components button for pager slidder*/
		headerButton = (TextView) findViewById(R.id.button_local);
		headerButton.setOnClickListener(headerClickListener);
		artistsTitle = (TextView) findViewById(R.id.title_songs);
		artistsTitle.setText(R.string.title_artists);

		adBanner = new AdBanner(this);
		adRefreshHandler = new AdRefreshHandler(
				adBanner.getAdView());
		musicDatabase = new SongStore(context);
		IntentFilter statusIntentFilter = new IntentFilter(
				"download_complete");
		context.registerReceiver(downloadReceiver, statusIntentFilter);

		// When storage is not mounted no adapter is set, and loadArtists then has nothing to
		// refresh.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			songCursor = musicDatabase.queryAllSongs();
			if (songCursor != null) {

				songCursor.moveToFirst();

				// songIds, titles and paths stay as per-song fields. artists is replaced below by
				// the sorted list of distinct names.
				songIds = new int[songCursor.getCount()];
				titles = new String[songCursor.getCount()];
				artists = new String[songCursor.getCount()];
				paths = new String[songCursor.getCount()];
				if (songCursor != null){
					for (int i = 0; i < songCursor.getCount(); i++) {
						songIds[i] = songCursor.getInt(songCursor
								.getColumnIndex("m_sid"));
						titles[i] = songCursor.getString(songCursor
								.getColumnIndex("m_title"));
						artists[i] = songCursor.getString(songCursor
								.getColumnIndex("m_artist"));
						paths[i] = songCursor.getString(songCursor
								.getColumnIndex("m_fpath"));
						songCursor.moveToNext();
					}
				}
				songCursor.moveToFirst();
				// Get the number of rows in the cursor
				int numrows = songCursor.getCount();
				// The TreeSet removes duplicates and sorts the names in case-sensitive String
				// order. Null or empty artists are left out, so their songs are not counted.
				TreeSet<String> artistNameSet = new TreeSet<String>();
				for (int i = 0; i < numrows; i++) {
					// Get the value of the column for this row.
					String columnValue = songCursor.getString(songCursor
							.getColumnIndex("m_artist"));
					// If it has value, insert it in the Set.
					if (columnValue != null && columnValue.length() > 0) {
						artistNameSet.add(columnValue);
					}
					songCursor.moveToNext();
				}

				int size = artistNameSet.size();
				Iterator<String> iter = artistNameSet.iterator();
				artists = new String[size];
				int i = 0;
				while (iter.hasNext()) {
					artists[i] = iter.next();
					i++;
				}

				// Counts by rescanning the whole cursor once per artist, which is size × rows
				// reads. For example, 50 artists and 2000 songs make 100,000 reads.
				int[] itemCounts = new int[size];
				for (int m = 0; m < size; m++) {
					songCursor.moveToFirst();
					for (int n = 0; n < songCursor.getCount(); n++) {
						String columnValue = songCursor.getString(songCursor
								.getColumnIndex("m_artist"));
						if (artists[m].equals(columnValue))
							itemCounts[m]++;
						songCursor.moveToNext();
					}

				}
				getListView().setCacheColorHint(Color.TRANSPARENT);
				artistAdapter = new ArtistNameAdapter(this, context, artists,
						itemCounts);
				setListAdapter(artistAdapter);
				getListView().setOnItemClickListener(this);
				// The cursor is closed here; loadArtists opens its own.
				songCursor.close();

			}
		} else {
			Toast.makeText(context, "sdcard is not exist,please insert.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(downloadReceiver);
		// Unbind from the media playback service
		StreamingServiceManager.unbindService(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adRefreshHandler != null)
			adRefreshHandler.startRefresh();
		// Initialize the data adapter and populate the list
		loadArtists();
	}

	/** Helps in reloading the page when new file is existed*/
	// Code duplicate
	final void loadArtists() {
		// Runs on every resume, including right after onCreate, so the first start builds the list
		// twice.
		songCursor = musicDatabase.queryAllSongs();
		songCursor.moveToFirst();

		songIds = new int[songCursor.getCount()];
		titles = new String[songCursor.getCount()];
		artists = new String[songCursor.getCount()];
		paths = new String[songCursor.getCount()];
		if (songCursor != null)
			for (int i = 0; i < songCursor.getCount(); i++) {

				songIds[i] = songCursor.getInt(songCursor
						.getColumnIndex("m_sid"));
				titles[i] = songCursor.getString(songCursor
						.getColumnIndex("m_title"));
				artists[i] = songCursor.getString(songCursor
						.getColumnIndex("m_artist"));
				paths[i] = songCursor.getString(songCursor
						.getColumnIndex("m_fpath"));
				songCursor.moveToNext();

			}
		songCursor.moveToFirst();
		// Get the number of rows in the cursor
		int numrows = songCursor.getCount();
		TreeSet<String> artistNameSet = new TreeSet<String>();
		for (int i = 0; i < numrows; i++) {
			// Get the value of the column for this row.
			String columnValue = songCursor.getString(songCursor
					.getColumnIndex("m_artist"));
			// If it has value, insert it in the Set.
			if (columnValue != null && columnValue.length() > 0) {
				artistNameSet.add(columnValue);
			}
			songCursor.moveToNext();
		}

		int size = artistNameSet.size();
		Iterator<String> iter = artistNameSet.iterator();
		artists = new String[size];
		int i = 0;
		while (iter.hasNext()) {
			artists[i] = iter.next();
			i++;
		}

		int[] itemCounts = new int[size];
		for (int m = 0; m < size; m++) {
			songCursor.moveToFirst();
			for (int n = 0; n < songCursor.getCount(); n++) {
				String columnValue = songCursor.getString(songCursor
						.getColumnIndex("m_artist"));
				if (artists[m].equals(columnValue))
					itemCounts[m]++;
				songCursor.moveToNext();
			}

		}
		songCursor.close();
		// The adapter is null if storage was not mounted in onCreate. In that case the new data is
		// computed but not shown.
		if (artistAdapter != null) {
			artistAdapter.setArtists(artists);
			artistAdapter.setItemCounts(itemCounts);
			artistAdapter.notifyDataSetChanged();
		}
	}

	/** Helps in unbinding service when it pagers was on background media player keeps playing*/
	@Override
	protected void onPause() {
		super.onPause();
		if (adRefreshHandler != null)
			adRefreshHandler.stopRefresh();
		// Unbind from the media playback service
		StreamingServiceManager.unbindService(this);
	}

	/* Opens the song list of the selected artist */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {

		Intent intent = new Intent(context, ArtistListPager.class);
		// The name is passed unescaped; queryByArtist binds it as an argument.
		intent.putExtra("_artists", artists[pos]);
		startActivity(intent);
	}
}
