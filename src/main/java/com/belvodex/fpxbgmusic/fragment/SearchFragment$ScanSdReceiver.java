package com.belvodex.fpxbgmusic.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.database.SongStore;

/**
 * Shows a progress dialog while the media scanner runs. When it finishes, it imports local songs
 * and reports how many were added or removed.
 */
public class SearchFragment$ScanSdReceiver extends BroadcastReceiver {
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog scanDialog;
	/**
	 * Must be set before MEDIA_SCANNER_FINISHED arrives.
	 */
	SearchFragment fragment;
	private int songCount;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("android.intent.action.MEDIA_SCANNER_STARTED".equals(action)) {
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setMessage("Scanning the memory card...");
			scanDialog = dialogBuilder.create();
			scanDialog.setCanceledOnTouchOutside(false);
			scanDialog.show();
		} else if ("android.intent.action.MEDIA_SCANNER_FINISHED"
				.equals(action)) {
			// Creates the song store on demand if the fragment has none yet.
			if(fragment.songStore != null){
				songCount = fragment.songStore.importLocalSongs();
			}else{
				
				fragment.songStore = new SongStore(fragment.getActivity());
				songCount = fragment.songStore.importLocalSongs();
				
			}
			// Covers a finish broadcast that arrives without a matching start, when no dialog
			// exists.
			if(scanDialog!=null && scanDialog.isShowing())
				scanDialog.cancel();
			String song;
			// Singular only for exactly 1; -1 still reads "songs".
			if (songCount == 1) {
				song = " song";
			} else {
				song = " songs";
			}
			// A negative count means songs were removed; it is shown as its absolute value, for
			// example -3 becomes "reduce 3 songs".
			if (songCount >= 0) {
				Toast.makeText(context,
						"Common increase " + songCount + song,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context,
						"Common reduce " + Math.abs(songCount) + song,
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
