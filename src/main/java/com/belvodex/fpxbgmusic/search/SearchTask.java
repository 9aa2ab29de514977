/*
 * Runs a song search off the UI thread and relays it to a SearchListener. runSearch picks the
 * backend by engine name. It publishes every SongInfo, then the page links, as progress values,
 * and onProgressUpdate tells them apart by type. The listener sees onSearchStart first and
 * onSearchEnd last, with error false only for result code 1.
 */
package com.belvodex.fpxbgmusic.search;

import android.content.Context;
import android.os.AsyncTask;

import com.belvodex.fpxbgmusic.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchTask extends AsyncTask<String, Object, Integer> {

	private Context context;
	private SearchListener listener = null;
	private List<SongInfo> infos = new ArrayList<SongInfo>();
	private String engine;
	
	public SearchTask(SearchListener listener, String engine, String keyword, Context c) {
		this.context = c;
		this.listener = listener;
		this.engine = engine;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return runSearch(params);
	}

	/**
	 * With params[0] "1", params[1] is a keyword for a first-page URL; with "2" it is a ready URL
	 * such as a page link. Other modes return 0 and an unknown engine returns -1, and both are
	 * reported as errors.
	 */
	protected Integer runSearch(String... params) {
		String catOfSearch = params[0];
		List<SongInfo> data = null;
		try {
			Logger.logError("TTT", "search_engine---"+engine);
			if ("xiami20".equals(engine)) {
				String url = "";
				if (catOfSearch.equals("1")) {
					String keyword = params[1];
					url = SearchUrls.xiamiSearchUrl(keyword);
				} else if (catOfSearch.equals("2")) {
					url = params[1];
				} else {
					return 0;
				}
				Logger.logError("TTT", "reqURL---"+url);
				XiamiSearch xs = new XiamiSearch(context);
				data = xs.search(url);
				// An empty page returns -1 without publishing page links.
				if (data.size() >= 1) {
					for (SongInfo song : data) {
						publishProgress(song);
					}
					publishProgress(xs.pageLinks);
				} else {
					return -1;
				}
			} else if ("goear".equals(engine)) {
				String url = "";
				if (catOfSearch.equals("1")) {
					String keyword = params[1];
					url = SearchUrls.pleerSearchUrl(keyword);
				} else if (catOfSearch.equals("2")) {
					url = params[1];
				} else {
					return 0;
				}
				GoearSearch gs = new GoearSearch();
				data = gs.search(url);
				if (data.size() >= 1) {
					for (SongInfo song : data) {
						publishProgress(song);
					}
					publishProgress(gs.getPageLinks());
				} else {
					return -1;
				}
			}

		} catch (Exception e) {
			// After an exception the count below still returns 1 if songs were fetched.
			e.printStackTrace();
		}
		int num = 0;
		if (data != null && data.size() > 0)
			num++;
		if (num > 0) {
			return 1;
		}
		return -1;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onSearchStart();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (listener != null) {
			if (SongInfo.class.isInstance(values[0]))
				listener.onTrack((SongInfo) values[0]);
			else if (PageLinks.class.isInstance(values[0]))
				listener.onPageLinks((PageLinks) values[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		notifyResult(result);
	}

	protected void notifyResult(Integer result) {
		if (listener != null)
			listener.onSearchEnd(result == 1 ? false : true);
	}

	@Override
	protected void onCancelled() {
		// onPostExecute does not run after cancellation, and clearing the listener also silences
		// progress updates still queued.
		listener = null;
	}
}
