/*
 * Hands a song URL, with its title, artist and album, to a SongUrlListener from the background. A
 * URL starting with one fixed site prefix is not passed on and ends as an error. Any other
 * non-blank URL is published as is. The listener gets onResolveStart, at most one onSongResolved,
 * then onResolveEnd.
 */
package com.belvodex.fpxbgmusic.search;

import android.os.AsyncTask;

import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.Logger;

public class SongUrlTask extends AsyncTask<String, Object, Integer> {

	private SongUrlListener listener = null;
	private String title,artist,album;
	public SongUrlTask(SongUrlListener listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return resolveSong(params);
	}

	/**
	 * Extra params, if present, must be title, artist and album at indexes 1 to 3; without them
	 * those fields stay null.
	 */
	protected Integer resolveSong(String... params) {
		Logger.logInfo("what------->", params[0]);
		String url = "";
		String songurl = "";
		if (params.length>1){
			title = params[1];
			artist = params[2];
			album = params[3];
		}
		url = params[0];
		Logger.logError("TTT", "url-0---"+url);
		if (!url.startsWith(AppUtils.base64Decode("aHR0cDovL3d3dy54aWFtaS5jb20=")+"/")) {
			songurl = url.toString();
		}
		Logger.logError("TTT", "songurl-2---"+songurl);
		if (songurl != null && songurl.trim().length() != 0) {
			// The order is fixed: resolved URL, title, artist, album, original URL. notifySong
			// reads the values by index.
			publishProgress(new String[]{songurl, title,artist,album,url});
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onResolveStart();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		notifySong((String[])values);
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	protected void notifySong(String... values) {
		if (listener != null)
			listener.onSongResolved(values[0], values[1],values[2],values[3],values[4]);
	}

	protected void notifyResult(Integer result) {
		if (listener != null)
			listener.onResolveEnd(result == 1 ? false : true);
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

}
