/*
 * Writes the edit screen's title, artist, album and genre into an audio file's tag, then
 * propagates the change. SaveTagsClickListener starts it. onPreExecute shows a spinner and copies
 * the edit fields into this task's fields, writeTags commits them off the UI thread, and
 * showResult either reports failure or calls saveToDatabase. That method updates the song,
 * download and history stores by file path, deletes matching media store rows and starts a media
 * scan. The scan's MediaScanCompletionListener closes the screen and broadcasts a refresh.
 */
package com.belvodex.fpxbgmusic;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import com.belvodex.fpxbgmusic.database.DownloadStore;
import com.belvodex.fpxbgmusic.database.HistoryStore;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.util.Logger;

/**
 * Raw AsyncTask whose work result is a Boolean; its UI-thread callbacks set the pager's progress
 * dialog, scanner and views.
 */
class WriteTagsTask extends AsyncTask {
    final EditPager pager;
    /**
     * Snapshot of the file path and field values taken in onPreExecute, so the background write
     * never touches the edit views.
     */
    String path;
    String title;
    String artist;
    String album;
    String genre;

    WriteTagsTask(EditPager editPager) {
        super();
        this.pager = editPager;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // SaveTagsClickListener passes a Void[], which is what makes this cast hold.
        return writeTagsInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Receives the Boolean returned by writeTags, boxed through writeTagsInBackground's return
        // type.
        showResult((Boolean) result);
    }

    protected Boolean writeTagsInBackground(Void... params) {
        return writeTags();
    }

    /**
     * On success, pushes the saved values into the stores and on-screen views; on failure, closes
     * the spinner, says so and enables Save again. The pager's reference to this task is cleared
     * whether or not the write succeeded.
     */
    protected void showResult(Boolean result) {
        if (result) {
            // Genre goes only into the file tag; the stores receive title, artist and album. This
            // call also starts the media scan that later finishes the screen.
            saveToDatabase(path, title, artist, album);
            if (title != null) {
                pager.oldTitleView.setText(title);
                pager.titleEdit.setText(title);
            }

            if (artist != null) {
                pager.oldArtistView.setText(artist);
                pager.artistEdit.setText(artist);
            }

            if (album != null) {
                pager.oldAlbumView.setText(album);
                pager.albumEdit.setText(album);
            }

            if (genre != null) {
                pager.oldGenreView.setText(genre);
                pager.genreEdit.setText(genre);
            }

            // The spinner is dismissed only if it exists and is still showing.
            if (pager.progressDialog != null && pager.progressDialog.isShowing()) {
                pager.progressDialog.dismiss();
            }
        } else {
            pager.progressDialog.dismiss();
            Toast.makeText(pager.context, "Write tags failed", Toast.LENGTH_SHORT).show();
            pager.saveButton.setEnabled(true);
        }

        if (pager.writeTagsTaskRef != null) {
            pager.writeTagsTaskRef.clear();
            pager.writeTagsTaskRef = null;
        }

    }

    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the spinner is up and every field below
        // is set before writeTags reads them.
        ProgressDialog dialog = new ProgressDialog(pager.context);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pager.progressDialog = dialog;
        pager.progressDialog.setTitle(R.string.dialog_write_id3_tags);
        dialog.setMessage(pager.getString(R.string.dialog_msg_write_tags));
        pager.progressDialog.setIndeterminate(true);
        pager.progressDialog.setCancelable(false);
        pager.progressDialog.show();
        path = pager.filePath;
        String titleText = pager.titleEdit.getText().toString();
        // An empty field becomes "unknown": clearing the album box writes album "unknown" to the
        // tag and to all three stores.
        if (titleText != null && !titleText.equals("")) {
            title = titleText;
        } else {
            title = "unknown";
        }

        String artistText = pager.artistEdit.getText().toString();
        if (artistText != null && !artistText.equals("")) {
            artist = artistText;
        } else {
            artist = "unknown";
        }

        String albumText = pager.albumEdit.getText().toString();
        if (albumText != null && !albumText.equals("")) {
            album = albumText;
        } else {
            album = "unknown";
        }

        String genreText = pager.genreEdit.getText().toString();
        if (genreText != null && !genreText.equals("")) {
            genre = genreText;
        } else {
            genre = "unknown";
        }

    }

    void saveToDatabase(String songPath, String songTitle, String songArtist, String songAlbum) {
        // Each store is updated by file path, and a fresh store object is built on every call.
        SongStore songStore = new SongStore(pager.context);
        songStore.updateTags(songTitle, songArtist, songAlbum, null, songPath);
        DownloadStore downloadStore = new DownloadStore(pager.context);
        ContentValues values = new ContentValues();
        values.put("songname", songTitle);
        values.put("atist", songArtist);
        values.put("album", songAlbum);
        downloadStore.updateByPath(values, songPath);
        HistoryStore historyStore = new HistoryStore(pager.context);
        values.clear();
        values.put("hp_songname", songTitle);
        values.put("hp_atist", songArtist);
        values.put("hp_album", songAlbum);
        historyStore.update(values, "hp_fpath", new String[]{songPath});
        ContentResolver resolver = pager.getContentResolver();
        // Looks up the media store's audio rows whose _data column equals this path, fetching only
        // their ids.
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{"_id"};
        String selection = "_data=?";
        String[] selectionArgs = new String[]{songPath};
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        if (cursor != null) {
            // drop the stale media store entries so the scan below re-reads the tags
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                pager.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[]{id + ""});
            }

            cursor.close();
        }

        // The connection is kept on the pager before connect, since MediaScanCompletionListener
        // uses pager.scanner to scan once connected and to disconnect when done.
        pager.scanner = new MediaScannerConnection(pager.context, new MediaScanCompletionListener(this, songPath));
        pager.scanner.connect();
    }

    /**
     * Reads the file with jaudiotagger and commits the fields. A file with no tag gets a new
     * ID3v2.4 tag with all four fields; an existing tag has all four replaced. Returns false when
     * the file cannot be read or written.
     */
    boolean writeTags() {
        // Any exception from reading, tagging or committing is logged and turns the result to
        // false.
        boolean result = true;

        try {
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTag();
            if (tag == null) {
                ID3v24Tag newTag = new ID3v24Tag();
                newTag.addField(FieldKey.TITLE, title);
                newTag.addField(FieldKey.ARTIST, artist);
                newTag.addField(FieldKey.ALBUM, album);
                newTag.addField(FieldKey.GENRE, genre);
                audioFile.setTag(newTag);
                audioFile.commit();
            } else {
                // setField overwrites whatever value the existing tag held for each key.
                tag.setField(FieldKey.TITLE, title);
                tag.setField(FieldKey.ARTIST, artist);
                tag.setField(FieldKey.ALBUM, album);
                tag.setField(FieldKey.GENRE, genre);
                audioFile.commit();
            }
        } catch (Exception e) {
            Logger.logError("BBB", "", e);
            result = false;
        }

        return result;
    }


}
