/*
 * Lists locally stored songs from the song database and starts playback through the streaming
 * service on a row click or from the play-all menu item. querySongs reads every song row, deletes
 * rows whose file is missing, empty or shorter than the duration filter, and returns parallel
 * arrays cut to the kept count together with the cursor. loadSongs copies those results into
 * fields and rebuilds the list adapter on every resume. selectedFile and selectedPosition are set
 * before each bindService call and are also what the ringtone, notification and alarm methods
 * read. A download_complete receiver is registered in onCreate and unregistered in onDestroy, and
 * the service is unbound on both pause and destroy.
 */
package com.belvodex.fpxbgmusic;

import android.app.Dialog;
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
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.database.DownloadStore;
import com.belvodex.fpxbgmusic.database.HistoryStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.AbsSubListActivity;
import com.belvodex.fpxbgmusic.util.AppSettings;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This activity lists the songs stored locally.
 */
public class SongsPager extends AbsSubListActivity
			implements AdapterView.OnItemClickListener {
	
	/** local button click listener */
	private View.OnClickListener localClickListener = new SongsCloseListener(this);
	
	/**
	 * Kept next to songDatabase so that deleteFile can drop the same path from the history table
	 * as well.
	 */
	private HistoryStore historyStore;
	private DownloadStore downloadStore;
	/**
	 * Built in onCreate from the banner's view; refreshing starts in onResume and stops in
	 * onPause.
	 */
	AdRefreshHandler adRefreshHandler;   // ad
	
	/** download complete listener */
	BroadcastReceiver  downloadReceiver = new SongsRefreshReceiver(this);
	/**
	 * Song table that querySongs reads from; both querySongs and deleteFile delete rows from it by
	 * path.
	 */
	SongStore songDatabase;
	/**
	 * Number of rows kept by the last querySongs call, which is also the length of the song
	 * arrays.
	 */
	int validCount = 0;
	
	private TextView titleView;
	Context context;
	/**
	 * Position the list is scrolled back to each time loadSongs rebuilds the adapter.
	 */
	int scrollPosition;
	File selectedFile;
	/**
	 * Cursor from the latest querySongs call; it is closed when the next query starts and in
	 * onDestroy.
	 */
	Cursor cursor;
	/**
	 * Parallel arrays: index i of each one describes the same kept song, and all of them have
	 * length validCount after loadSongs.
	 */
	int[] songIds;
	String[] songTitles;
	String[] songArtists;
	String[] songAlbums;
	String[] filePaths;
	int[]    favorites;
	/**
	 * Index into filePaths of the song last clicked or picked by play-all.
	 */
	int selectedPosition;
	int[] durations;
	Dialog ringtoneDialog;
	Dialog songDialog;
	SongsAdapter songAdapter;
	SparseBooleanArray checkedItems;
	
    private TextView localButton;
    AdBanner adBanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.a_pager_progress);

        /** Shows the legacy overflow menu button where supported */
        try {
            // The flag is read by reflection so the code still runs where LayoutParams has no such
            // field; a missing field is ignored and an inaccessible one is only logged.
            this.getWindow().addFlags( WindowManager.LayoutParams.class.getField( "FLAG_NEEDS_MENU_KEY" ).getInt( null ) );

        } catch ( NoSuchFieldException nsfe ) {
            // Field not available, nothing to do.
        } catch ( IllegalAccessException iae ) {
            Logger.logWarn( "info", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", iae );
        }
		
        Logger.logError("BBB", "SongsPager");
        localButton = (TextView) this.findViewById(R.id.button_local);
        localButton.setOnClickListener(localClickListener);
        
		context = this;
		titleView = (TextView) this.findViewById(R.id.title_songs);
		titleView.setText(R.string.title_songs);

        // The banner must exist before the refresh handler, because the handler is given its ad
        // view; AdBanner catches its own setup errors, so getAdView returns null if setup fails
        // before the view is created.
        adBanner = new AdBanner(this);
        adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());
		
	    songDatabase = new SongStore(this);
	    historyStore = new HistoryStore(this);
		downloadStore = new DownloadStore(this);
	    
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole life of the activity, not only while it is visible.
		IntentFilter intentFilter = new IntentFilter("download_complete");
	    registerReceiver(downloadReceiver, intentFilter);
	    
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(new SongsScrollListener(this));
		// Unfocusable items let row clicks reach onItemClick, and multiple choice mode lets rows
		// be checked.
		getListView().setItemsCanFocus(false);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    	getListView().setCacheColorHint(Color.TRANSPARENT);
		
	}
	
	/**
	 * Undoes what onCreate and later calls set up: it unregisters the receiver, unbinds the
	 * streaming service and closes the last song cursor.
	 */
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
		StreamingServiceManager.unbindService(this);
		if(cursor!=null)
			cursor.close();
	}
	
	@Override
	protected void onPause() {

		super.onPause();
        if(adRefreshHandler!=null)
            adRefreshHandler.stopRefresh();
		// Because the service is unbound on every pause, a later click or play-all binds it again.
		StreamingServiceManager.unbindService(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        if(adRefreshHandler!=null)
            adRefreshHandler.startRefresh();
		Logger.logError("BBB", "SONGPAGER_RESUME");
		// Songs are reloaded on every resume, so the file and duration filter runs again and
		// changes made while away show up.
		loadSongs();  // load songs to show
		
		// A fresh long-click listener replaces the old one on each resume.
		getListView().setOnItemLongClickListener(new SongItemLongClickListener(this));
		
		
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	}
	
	/**
	 * Copies querySongs' results into the fields and rebuilds the adapter; a null result, from
	 * unmounted storage or a null cursor, leaves the previous fields and list untouched.
	 */
	public void loadSongs(){
		HashMap songsInfo = querySongs(this);
		if(songsInfo==null)
			return;
		cursor=(Cursor)songsInfo.get("cursor");
		songIds=(int[])songsInfo.get("_ids");
		songTitles=(String[])songsInfo.get("_titles");
		songArtists=(String[])songsInfo.get("_artists");
		songAlbums=(String[])songsInfo.get("_albums");
		filePaths=(String[])songsInfo.get("fPath");
		favorites=(int[])songsInfo.get("_favor");
		durations=(int[]) songsInfo.get("_duration");
    	Logger.logError("BBB", songIds.length+"_ids");
		
		if(cursor!=null){
			songAdapter = new SongsAdapter(this,this,cursor,songIds);
			songAdapter.notifyDataSetChanged();
			getListView().setAdapter(songAdapter);
			// Scrolls the rebuilt list to scrollPosition.
			getListView().setSelection(scrollPosition);
			songAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Query Songs from Database and create the cursor
	 */
	public HashMap querySongs(final Context context ){
		HashMap songsInfo = new HashMap();
		String sdcardStatus = Environment.getExternalStorageState();
		// When external storage is not mounted, a toast is shown and null is returned before the
		// old cursor is touched.
		if (!sdcardStatus.equals(Environment.MEDIA_MOUNTED))
		{
		    Toast.makeText(context, "sdcard is not exist,please insert.", Toast.LENGTH_SHORT).show();
		    return null;
		    
		} else {
			// validCount is reset before the loop; it counts kept rows and also serves as the
			// write index into the arrays.
			validCount = 0;
			// close the previous cursor
			if(cursor!=null)
				cursor.close();
			
			cursor = songDatabase.queryAllSongs();
			if(cursor!=null){
				
				// One moveToFirst, then one moveToNext in each iteration on both the kept and the
				// dropped branch, so each row is visited exactly once.
				cursor.moveToFirst();
				
				// Arrays take the full row count before filtering. With 10 rows and 3 dropped,
				// validCount ends at 7, and the arrays are cut to 7 below.
				int _ids[] = new int[cursor.getCount()];
				String[] _titles = new String[cursor.getCount()];
				String[] _artists = new String[cursor.getCount()];
				String[] _albums = new String[cursor.getCount()];
				String[] fpath=new String[cursor.getCount()];
				int[] _favor=new int[cursor.getCount()];//favorite
				int[] _duration = new int[cursor.getCount()];
				for(int i = 0; i<cursor.getCount();i++){
					
					// check duration filter; missing, empty or too short files are removed
					String path = cursor.getString(cursor.getColumnIndex("m_fpath"));
					int duration = cursor.getInt(cursor.getColumnIndex("r_duration"));
					File f = new File(path);
					// A row is dropped when its file is absent or has zero length, or when its
					// duration is below the filter parsed from AppSettings; with a filter of
					// 30000, a duration of 29000 is dropped. A non-numeric filter setting makes
					// parseInt throw NumberFormatException out of querySongs.
					if(f == null || !f.exists() || f.length()==0 ||
							(duration < Integer.parseInt(AppSettings.getInstance().getFilterDuration()))) {
						// The row is deleted from the song table by path, and the cursor is
						// advanced before continue so the loop stays on the next row.
						songDatabase.deleteByPath(path);
						cursor.moveToNext();
						continue;
					}
					
					// Kept rows are written at validCount, not i, so the arrays stay dense: if
					// rows 0 and 2 are kept and row 1 is dropped, row 2 lands at index 1.
					_ids[validCount] = cursor.getInt(cursor.getColumnIndex("m_sid"));
					_titles[validCount] = cursor.getString(cursor.getColumnIndex("m_title"));
					_artists[validCount] = cursor.getString(cursor.getColumnIndex("m_artist"));
					_albums[validCount] = cursor.getString(cursor.getColumnIndex("m_album"));
					fpath[validCount]=cursor.getString(cursor.getColumnIndex("m_fpath"));
					Logger.logInfo("AAA", "fPath[i]"+fpath[validCount]);
					_favor[validCount]=cursor.getInt(cursor.getColumnIndex("m_favorite"));//favorite
					_duration[validCount] = duration;
					cursor.moveToNext();
					
					// Incremented only after a row has been stored, so it ends equal to the number
					// of kept rows.
					validCount++;
				}
				
				// The arrays are cut to validCount, so the player and play-all get only the
				// listed songs.
				songsInfo.put("_ids", Arrays.copyOf(_ids, validCount));
				songsInfo.put("_titles", Arrays.copyOf(_titles, validCount));
				songsInfo.put("_artists", Arrays.copyOf(_artists, validCount));
				songsInfo.put("_albums", Arrays.copyOf(_albums, validCount));
				songsInfo.put("fPath", Arrays.copyOf(fpath, validCount));
				songsInfo.put("_favor",Arrays.copyOf(_favor, validCount));
				songsInfo.put("_duration", Arrays.copyOf(_duration, validCount));
				// The cursor still holds every queried row, including dropped ones, so its count
				// can differ from the array lengths; loadSongs hands both to the adapter.
				songsInfo.put("cursor", cursor);
			} else {
				// A null cursor from queryAllSongs also gives a null result, which loadSongs
				// treats the same way as unmounted storage.
				songsInfo = null;
			}
		}
		return songsInfo;
	}
	
    /**
     * Sets the current song as the ringtone.
     */
    public void setAsRingtone() {

    	// Marks the selected file as a ringtone only, not a notification, alarm or music, in its
    	// MediaStore row, then makes that row the default ringtone; selectedFile must already be
    	// set, as onItemClick and play-all do.
    	ContentValues values = new ContentValues();
    	values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
    	values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
    	values.put(MediaStore.Audio.Media.IS_ALARM, false);
    	values.put(MediaStore.Audio.Media.IS_MUSIC, false);
    	
        Uri newUri = getAudioUri(getContentResolver(), selectedFile.getAbsolutePath(), values); 
        
        // newUri is null when no single matching MediaStore row was updated; the default is then
        // left as it was.
        if (newUri == null) {
            Toast.makeText(this, "Set as Ringtone failed", Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(
               this, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(this, "Set as Ringtone Success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as setAsRingtone, but only IS_NOTIFICATION is true and the row becomes the default
     * notification sound.
     */
    public void setAsNotification() {
    	
    	ContentValues values = new ContentValues();
    	values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
    	values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
    	values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
    	values.put(MediaStore.Audio.Media.IS_ALARM, false);
    	values.put(MediaStore.Audio.Media.IS_MUSIC, false);
    	
        Uri newUri = getAudioUri(getContentResolver(), selectedFile.getAbsolutePath(), values);
        if (newUri == null) {
            Toast.makeText(this, "Set as Notification failed", Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(
                this, RingtoneManager.TYPE_NOTIFICATION, newUri);
        Toast.makeText(this, "Set as Notification Success", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Same flow as setAsRingtone, but only IS_ALARM is true and the row becomes the default alarm
     * sound.
     */
    public void setAsAlarm() {
    	
    	ContentValues values = new ContentValues();
    	values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
    	values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
    	values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
    	values.put(MediaStore.Audio.Media.IS_ALARM, true);
    	values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri newUri = getAudioUri(getContentResolver(), selectedFile.getAbsolutePath(), values);
        
        if (newUri == null) {
            Toast.makeText(this, "Set as Alarm failed", Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(
                this, RingtoneManager.TYPE_ALARM, newUri);
        Toast.makeText(this, "Set as Alarm Success", Toast.LENGTH_SHORT).show();	
    }
    
    /**
     * Takes an absolute path to an audio file and the desired values for the
     * audio row and updates the audio record.
     * 
     * @param resolver A ContentResolver
     * @param absPath The absolute path to the sound file.
     * @param values The values that you would like in the row.
     * @return The URI for the file, or null if the call failed
     */
    private static Uri getAudioUri(ContentResolver resolver, String absPath, ContentValues values) {
        // Looks the path up in the MediaStore table chosen for it. Only an exact single match is
        // updated, and the result is that table's URI with the row id appended; a row id of 42
        // gives the table URI followed by /42. Zero or several matches, an update that changes
        // anything other than one row, or any exception all give null.
        Cursor c = null;
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(absPath);            
            c = resolver.query(MediaStore.Audio.Media.getContentUriForPath(absPath), new String[] {
                    BaseColumns._ID}, MediaStore.MediaColumns.DATA
                    + "=?", new String[] { absPath }, null);
            if (c.getCount() == 1) {
                c.moveToFirst();
                int rowId = c.getInt(c.getColumnIndex(BaseColumns._ID));
                Uri newuri = Uri.parse(uri.toString() + "/" + rowId);
                if (1 != resolver.update(uri, values, BaseColumns._ID + "=" + rowId, null)) {
                    return null;
                }
                
                return newuri;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	
        } finally {
            // The finally block closes the cursor on every path, including the early returns
            // inside try.
            if (c != null) {
            	c.close();
            }
        }

        return null;
    }
		

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Logger.logError("BBB", "play");
		// The clicked position is used directly as an index into filePaths, and the file is
		// recorded before the service is bound with a SongsPlayConnection.
		selectedPosition = position;
		selectedFile = new File(filePaths[selectedPosition]);
		
		StreamingServiceManager.bindService(this, new SongsPlayConnection(this));
	}
	
	/**
	 * delete a file by file path
	 * @param f
	 * f.toString().trim() is the file path, no slash in the end 
	 */
	void deleteFile(File f){
		// The song row is deleted first; only if that call does not return -1 are the download and
		// history rows for the same trimmed path deleted and success shown.
		if (songDatabase.deleteByPath(f.toString().trim())!= -1){
			downloadStore.deleteByPath(f.toString().trim());
        	historyStore.deleteByPath(f.toString().trim());
			Toast.makeText(context, "Delete success", Toast.LENGTH_SHORT).show();
		} else
		    Toast.makeText(this, "delete  failed", Toast.LENGTH_LONG).show();
	}
	
	/** 
     * Inflate the menu; this adds items to the action bar if it is present. 
     */  
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
        // Inflate the menu; this adds items to the action bar if it is present.  
        getMenuInflater().inflate(R.menu.menu_songs, menu);  
        return true;  
    }  

	
    /** 
     * Handles playback, scan, play all and shuffle menu items.
     */  
    @Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
    	switch(item.getItemId()) {
    		case R.id.playback: //playback
    			// Playback starts the activity from the intent saved in IntentHolder; when none is
    			// saved, only a toast is shown.
    			Intent intent = IntentHolder.getInstance().getIntent();
    	    	if(intent!=null){
    	    		startActivity(intent);
    	    		
    	    	} else {
    	    		Toast.makeText(context, "No music is playing", Toast.LENGTH_SHORT).show();
    	    		
    	    	}
    			break;
    		case R.id.scan:
    			startActivity(new Intent(context, ScanActivity.class));
    			break;
    		case R.id.play_all:
    			// Play all needs at least one listed song whose first file still exists; it starts
    			// from index 0 and saves play mode 1 before binding the service.
    			if(filePaths==null || filePaths.length<=0) {
    				Toast.makeText(context, "No song", Toast.LENGTH_SHORT).show();
    				break;
    			}
    			selectedPosition = 0;
        		selectedFile = new File(filePaths[selectedPosition]);
        		if(!selectedFile.exists()) {
        			Toast.makeText(context, "No song", Toast.LENGTH_SHORT).show();
        			break;
        		}
        		AppUtils.savePlayMode(this, 1);
        		StreamingServiceManager.bindService(this, new SongsPagerConnection(this));
    			break;
    		case R.id.shuffle_all:
    			// Shuffle sets mode 3 directly on a running service and also saves it, so the
    			// setting is kept for later.
    			if(StreamingServiceManager.currentService!=null)
		    		StreamingServiceManager.currentService.playMode = 3;
		    	AppUtils.savePlayMode(this, 3);
    			
    			Toast.makeText(context, "Shuffle is on.", Toast.LENGTH_SHORT).show();
    			break;
    	}
    	
		// Every item, known or not, is reported as handled.
		return true;  
    }  
	
}
