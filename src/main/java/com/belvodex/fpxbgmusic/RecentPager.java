/*
 * Lists the play history from HistoryStore and lets the user play a song, set it as ringtone,
 * notification or alarm, or change the play mode from the menu. loadSongs reads the history cursor
 * into parallel arrays, drops rows whose file is gone, and hands the cursor and ids to
 * RecentSongAdapter. A click turns the list position into an array index, stores the chosen File
 * in selectedFile and binds the streaming service with a connection that receives this activity.
 * The refresh receiver, the click and long-click listeners and the connections are all given this
 * activity. The receiver is registered in onCreate and unregistered in onDestroy.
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

import com.belvodex.fpxbgmusic.database.HistoryStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.player.service.StreamingServiceManager;
import com.belvodex.fpxbgmusic.util.AbsSubListActivity;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.IntentHolder;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;
import java.util.Arrays;

/**
 * Shows a list of all played songs.
 */
public class RecentPager extends AbsSubListActivity implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * These are parallel arrays of the songCount history rows kept; rows for missing or empty
     * files are skipped.
     */
    int songCount;
    String[] filePaths;
    String[] songNames;
    String[] artists;
    String[] albums;
    int[] songIds;
    int[] favorites;
    long[] timestamps;
    /**
     * The history cursor stays open while the adapter holds it. loadSongs closes the old one
     * before querying again, and onDestroy closes the last one.
     */
    Cursor cursor;
    private HistoryStore historyStore;
    SongStore songDatabase;
    Context context;
    RecentSongAdapter adapter;
    /**
     * selectedIndex and selectedFile hold the song that the next service connection or ringtone
     * action works on. onItemClick and the play_all menu item set them.
     */
    int selectedIndex;
    File selectedFile;

    /**
     * The refresh handler wraps the banner's ad view; refreshing is started in onResume and
     * stopped in onPause.
     */
    AdBanner adBanner;
    AdRefreshHandler adRefreshHandler;
    Dialog ringtoneDialog;
    Dialog songDialog;

    private TextView titleView, localButton;

    private View.OnClickListener localClickListener = new RecentPagerFinishListener(this);

    BroadcastReceiver refreshReceiver = new RecentPagerRefreshReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pager_progress);
        try {
            // The flag is read by reflection, so on Android versions without a FLAG_NEEDS_MENU_KEY
            // field the NoSuchFieldException is swallowed and no flag is added.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (NoSuchFieldException e) {
            // Ignore since this field won't exist in most versions of Android
        } catch (IllegalAccessException e) {
            Logger.logWarn("info", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        }
        context = this;

        localButton = (TextView) this.findViewById(R.id.button_local);
        localButton.setOnClickListener(localClickListener);
        titleView = (TextView) this.findViewById(R.id.title_songs);
        titleView.setText(R.string.title_all_played);

        adBanner = new AdBanner(this);
        adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());

        historyStore = new HistoryStore(context);
        songDatabase = new SongStore(context);
        // The receiver listens for the "commit_recent_to_refresh_data" action; onDestroy removes
        // it again.
        context.registerReceiver(refreshReceiver, new IntentFilter("commit_recent_to_refresh_data"));

        getListView().setOnScrollListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setOnItemClickListener(this);
        // The saved state is passed on but loadSongs does not read it; the list is always rebuilt
        // from the history store.
        loadSongs(savedInstanceState);
    }

    public void loadSongs(Bundle savedInstanceState) {
        // Without mounted external storage this returns before touching the cursor or arrays, so
        // the previous list and songCount stay as they were.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "sdcard is not exist,please insert.", Toast.LENGTH_SHORT).show();
            return;
        }
        int index = 0;
        songCount = 0;
        // Closing the earlier cursor first keeps repeated refreshes from leaving cursors open.
        if (cursor != null) {
            cursor.close();
        }
        cursor = historyStore.queryHistory();
        if (cursor != null) {
            cursor.moveToFirst();
            // Each array is sized for every history row here and trimmed below once the kept count
            // is known.
            songIds = new int[cursor.getCount()];
            songNames = new String[cursor.getCount()];
            artists = new String[cursor.getCount()];
            albums = new String[cursor.getCount()];
            filePaths = new String[cursor.getCount()];
            favorites = new int[cursor.getCount()];
            timestamps = new long[cursor.getCount()];
            for (int i = 0; i < cursor.getCount(); i++) {
                String fileName = cursor.getString(cursor.getColumnIndex("hp_fpath"));
                File file = new File(fileName);
                Logger.logError("AAA", file + "");
                // history entries whose file is missing or empty are removed
                if (file == null || !file.exists() || file.length() == 0) {
                    // The row is removed from the store, while the loop simply steps past it in
                    // the cursor it already holds.
                    historyStore.deleteByPath(fileName);
                    cursor.moveToNext();
                    Logger.logError("AAA", file + "NNNNNN");
                    continue;
                }
                // index and songCount advance together, so the arrays stay packed with no gaps.
                // For example, 5 history rows with 2 missing files give songCount 3 and fill
                // indices 0 to 2.
                filePaths[index] = cursor.getString(cursor.getColumnIndex("hp_fpath"));
                songIds[index] = cursor.getInt(cursor.getColumnIndex("m_sid"));
                songNames[index] = cursor.getString(cursor.getColumnIndex("hp_songname"));
                artists[index] = cursor.getString(cursor.getColumnIndex("hp_atist"));
                albums[index] = cursor.getString(cursor.getColumnIndex("hp_album"));
                // favorites holds the SongStore lookup for the same path, in the same slot as the
                // other arrays.
                favorites[index] = songDatabase.getFavoriteByPath(filePaths[index]);
                timestamps[index] = cursor.getLong(cursor.getColumnIndex("hp_timestamp"));
                ++index;
                ++songCount;
                cursor.moveToNext();
            }
            // After trimming, every array's length equals songCount; when no row is kept, all
            // arrays are empty.
            songIds = Arrays.copyOf(songIds, songCount);
            songNames = Arrays.copyOf(songNames, songCount);
            artists = Arrays.copyOf(artists, songCount);
            albums = Arrays.copyOf(albums, songCount);
            filePaths = Arrays.copyOf(filePaths, songCount);
            favorites = Arrays.copyOf(favorites, songCount);
            timestamps = Arrays.copyOf(timestamps, songCount);
            // The adapter gets the cursor already moved past its last row, together with the
            // trimmed songIds array.
            adapter = new RecentSongAdapter(this, context, cursor, songIds);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adRefreshHandler != null) {
            adRefreshHandler.startRefresh();
        }
        // A fresh long-click listener is attached on each resume and replaces the previous one.
        getListView().setOnItemLongClickListener(new RecentItemLongClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed here; the history cursor is closed last.
        context.unregisterReceiver(refreshReceiver);
        StreamingServiceManager.unbindService(context);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // List positions run the other way from the array indices. With songCount 3, position 0
        // maps to index 2 and position 2 maps to index 0.
        selectedIndex = songCount - position - 1;

        selectedFile = new File(filePaths[selectedIndex]);
        // Binding is asynchronous, so any work on selectedFile is left to the RecentPlayConnection
        // that is given this activity.
        StreamingServiceManager.bindService(this, new RecentPlayConnection(this));
    }

    /**
     * The position is a data index into filePaths; the history row of that path is deleted. On an
     * empty cursor nothing is deleted. The finally block always closes the shared cursor, so it
     * has to be queried again before it is used.
     */
    void deleteSongAt(int position) {
        // With no cursor loaded, nothing is deleted and no toast is shown.
        if (cursor == null) {
            return;
        }
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                historyStore.deleteByPath(filePaths[position]);
                Toast.makeText(context, "Delete success", Toast.LENGTH_SHORT).show();

            }
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adRefreshHandler != null) {
            adRefreshHandler.stopRefresh();
        }
        // The service is unbound on every pause, as well as in onDestroy.
        StreamingServiceManager.unbindService(this);
    }

    // 设置ringtone
    public void setAsRingtone() {
        // The values mark the file as a ringtone only, with the notification, alarm and music
        // flags false. selectedFile must already be set.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri2Set = getOrUpdateAudioUri(context.getContentResolver(), selectedFile.getAbsolutePath(), values);
        // Null means the file has no single MediaStore row or the update did not change exactly
        // one row; the default ringtone is then left unchanged.
        if (uri2Set == null) {
            Toast.makeText(context, "Set as Ringtone failed", Toast.LENGTH_SHORT).show();
            return;
        }
        // The default ringtone is set only after the MediaStore row has been updated, so it points
        // at an entry flagged as a ringtone.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri2Set);
        Toast.makeText(context, "Set as Ringtone Success", Toast.LENGTH_SHORT).show();
    }

    // 设置notification
    public void setAsNotification() {
        // Same steps as setAsRingtone, but only the notification flag is true and the notification
        // default is changed.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri2Set = getOrUpdateAudioUri(context.getContentResolver(), selectedFile.getAbsolutePath(), values);
        if (uri2Set == null) {
            Toast.makeText(context, "Set as Notification failed", Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri2Set);
        Toast.makeText(context, "Set as Notification Success", Toast.LENGTH_SHORT).show();
    }

    // 设置alarm
    public void setAsAlarm() {
        // Same steps as setAsRingtone, but only the alarm flag is true and the alarm default is
        // changed.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, selectedFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, selectedFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri2Set = getOrUpdateAudioUri(context.getContentResolver(), selectedFile.getAbsolutePath(), values);
        if (uri2Set == null) {
            Toast.makeText(context, "Set as Alarm failed", Toast.LENGTH_SHORT).show();
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri2Set);
        Toast.makeText(context, "Set as Alarm Success", Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks the file up in MediaStore by its DATA path and updates the row only when exactly one
     * row matches. The result is the content URI with the row id appended; for example, id 42
     * gives that URI followed by "/42". Zero or several matches, an update count other than 1, or
     * any exception give null. The cursor is closed in every case.
     */
    private static Uri getOrUpdateAudioUri(ContentResolver resolver, String filename, ContentValues values) {
        Cursor c = null;
        try {
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(filename);
            String id = "";
            c = resolver.query(MediaStore.Audio.Media.getContentUriForPath(filename), new String[] { MediaStore.Audio.Media._ID },
                    MediaStore.MediaColumns.DATA + "=?", new String[] { filename }, null);
            if (c.getCount() == 1) {
                c.moveToFirst();
                id = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)) + "";
                if (1 != resolver.update(uri, values, "_id=" + id, null)) {
                    return null;
                }
                return Uri.parse(uri.toString() + "/" + id);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Both scroll callbacks are required by OnScrollListener and do nothing here.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_songs, menu);
        // The songs menu is shared, and its scan item is hidden on this screen.
        MenuItem item = menu.findItem(R.id.scan);
        item.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.playback:
            // The playback item starts whatever intent IntentHolder holds; with none, a toast is
            // shown.
            Intent intent = IntentHolder.getInstance().getIntent();
            if (intent != null) {
                startActivity(intent);
            } else {
                Toast.makeText(context, "No music is playing", Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.play_all:
            // Play all starts from index 0, the oldest play at the foot of the list, so play mode 1
            // goes on through every newer one.
            selectedIndex = 0;
            // This check comes before filePaths is read, because with no songs index 0 does not
            // exist.
            if (songCount <= 0) {
                Toast.makeText(context, "No song", Toast.LENGTH_SHORT).show();
                break;
            }
            selectedFile = new File(filePaths[selectedIndex]);
            if (!selectedFile.exists()) {
                Toast.makeText(context, "No song", Toast.LENGTH_SHORT).show();
                break;
            }
            AppUtils.savePlayMode(this, 1);
            StreamingServiceManager.bindService(this, new RecentPlayConnectionCopy(this));
            break;
        case R.id.shuffle_all:
            // The running service's playMode is changed directly when a service is bound, and mode
            // 3 is saved through AppUtils either way.
            if (StreamingServiceManager.currentService != null) {
                StreamingServiceManager.currentService.playMode = 3;
            }
            AppUtils.savePlayMode(this, 3);
            Toast.makeText(context, "Shuffle is on.", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
        // Every item, including ids not handled above, is reported as consumed.
        return true;
    }

}
