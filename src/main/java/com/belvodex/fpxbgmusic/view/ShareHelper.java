/*
 * One static method that builds an ACTION_SEND intent for a local audio file, opens the system
 * chooser with it and shows a toast when no activity can take it.
 */
package com.belvodex.fpxbgmusic.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Shares a locally stored song: sends its audio file through an ACTION_SEND chooser, with the
 * title and artist as the text.
 */
public class ShareHelper {

	/**
	 * position indexes the three parallel arrays; paths[position] is the local file sent as the
	 * stream.
	 */
	public static void share(Context context, int position, String[] artists,
			String[] paths, String[] titles) {
		// All three arrays must reach position; the same text serves as subject and body, e.g.
		// title "Song" and artist "Band" give "Song - Band".
		String text = titles[position] + " - " + artists[position];
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/*");
		// A file: Uri for the path, so the receiving app reads the file from local storage itself.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(paths[position])));
		intent.putExtra(Intent.EXTRA_SUBJECT, text);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The ActivityNotFoundException handler keeps the screen alive when no app can show the
		// chooser.
		try {
			context.startActivity(Intent.createChooser(intent, "Music Share"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Unable to share", Toast.LENGTH_SHORT).show();
		}
	}
}
