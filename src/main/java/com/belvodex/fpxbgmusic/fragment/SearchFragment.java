/*
 * Runs the online song search screen. searchKeyword starts a SearchTask that reports back through
 * the SearchListener callbacks, which add each track to a SearchResultAdapter and record page
 * links for the footer. Tapping a result opens a dialog whose buttons each get an
 * OptionsClickListener holding the row position; a resolved song address arrives in onSongResolved
 * and, when downloadRequested is set, is inserted as a download task through the content resolver.
 * The connectivity and media-scanner receivers are registered in onStart and unregistered in
 * onStop, so they only run while the fragment is started.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.FooterAnimator;
import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;
import com.belvodex.fpxbgmusic.search.PageLinks;
import com.belvodex.fpxbgmusic.search.SearchListener;
import com.belvodex.fpxbgmusic.search.SearchTask;
import com.belvodex.fpxbgmusic.search.SongInfo;
import com.belvodex.fpxbgmusic.search.SongUrlListener;
import com.belvodex.fpxbgmusic.search.SongUrlTask;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.Logger;
import com.belvodex.fpxbgmusic.util.NetUtils;


public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener,SearchListener, SongUrlListener {

	Dialog songDialog;
	SearchTask searchTask;
	private Button playButton, downloadButton, shareButton,fourthButton, fifthButton,
			sixthButton;
	private TextView titleView;
	private ImageButton searchButton;
	private ListView resultList;
	SongInfo currentSong;
	protected FooterAnimator footerAnimator;
	String songName;
	String artistName;
	String albumName;
	String songSource;
	/**
	 * Static, so the retry state is shared by every instance and survives the fragment being
	 * recreated; 0 means the next failure retries, 1 means it gives up.
	 */
	static int retryCount = 0;
	String albumArtUrl;
	View footerView;
	private String uri;
	private View rootView;
	public LinearLayout selectSearchLayout;
	/**
	 * Set in onCreateView to this fragment's own edit box.
	 */
	EditText searchEdit;
	/**
	 * Static, and replaced on each onCreateView with the current activity's input service.
	 */
	static InputMethodManager inputMethodManager;
	Context context;
	/**
	 * Keyword that onSearchEnd passes back to searchKeyword when the first engine fails.
	 */
	String pendingKeyword;
	boolean downloadRequested = false;// when true, the song can be downloaded
	/**
	 * Engine given to each new SearchTask; onSearchEnd switches it to "goear" after a failure, and
	 * it stays so for later searches on this instance.
	 */
	String engineName = "xiami20";
	/**
	 * Both receivers are created with the fragment but registered only between onStart and onStop.
	 */
	private BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(this);
	private ScanSdReceiver scanSdReceiver = new ScanSdReceiver();
	protected ProgressDialog progressDialog;
	protected SongUrlTask songUrlTask;
	SongStore songStore;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancels any running search so it stops working after the fragment is gone, and detaches
		// the adapter from the list.
		super.onDestroy();
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		resultList.setAdapter(null);
		resultAdapter = null;
	}
	@Override
	public void onStop(){
		super.onStop();
		// Must stay paired with onStart, since unregistering a receiver that is not registered
		// throws an IllegalArgumentException.
		context.unregisterReceiver(connectivityReceiver);
		context.unregisterReceiver(scanSdReceiver);
	}
	@Override 
	public void onStart(){
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(connectivityReceiver, filter);
		// The media scanner's broadcasts carry a file: URI, so the filter needs that scheme.
		IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		scanFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The scanner broadcasts carry a file URI, so without this scheme the filter would match
		// neither of them.
		scanFilter.addDataScheme("file");
		// The receiver needs the fragment to reach its SongStore and activity once a scan
		// finishes.
		scanSdReceiver.fragment = this;
		context.registerReceiver(scanSdReceiver, scanFilter);
	}
	@Override
	public void onResume() {
		super.onResume();
		searchEdit.requestFocus();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.searchresult_pager0,
				container, false);
		context = getActivity();

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		selectSearchLayout = (LinearLayout) rootView
				.findViewById(R.id.select_search_layout);

		footerView = inflater.inflate(R.layout.pager_bar, null);
		resultList = (ListView) rootView.findViewById(R.id.list);
		searchButton = (ImageButton) rootView.findViewById(R.id.btn_search1);
		searchEdit = (EditText) rootView.findViewById(R.id.search_edit2);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		resultList.setOnItemClickListener(this);
		// The footer is added here, before searchKeyword ever sets an adapter, because older
		// Android versions only accept addFooterView before setAdapter.
		resultList.addFooterView(footerView);
		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	SearchResultAdapter resultAdapter = null;

	@Override
	public void onItemClick(AdapterView parent, final View view, int position,
			long id) {
		// Clicks before any search has produced an adapter, or on a position for which getItemAt
		// returns null, are ignored.
		if (resultAdapter == null) {
			return;
		}
		SongInfo item = resultAdapter.getItemAt(position);
		if (item == null) {
			return;
		}

		// The chosen song is kept on the fragment so onSongResolved can later read currentSong.url
		// when storing a download.
		currentSong = item;
		songName = item.title;
		artistName = item.artist;
		albumName = item.album;
		songSource = item.source;
		albumArtUrl = item.extra;

		LinearLayout view1 = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.song_dialog, null);
		// A new dialog and view are built on every click, with only three of its six buttons left
		// visible.
		songDialog = new Dialog(context, R.style.Mydialog);
		titleView = (TextView) view1.findViewById(R.id.title);
		playButton = (Button) view1.findViewById(R.id.button1);
		downloadButton = (Button) view1.findViewById(R.id.button2);
		shareButton = (Button) view1.findViewById(R.id.button3);
		fourthButton = (Button) view1.findViewById(R.id.button4);
		fifthButton = (Button) view1.findViewById(R.id.button5);
		sixthButton = (Button) view1.findViewById(R.id.button6);

		playButton.setText(R.string.play_now);
		downloadButton.setText(R.string.download);
		shareButton.setText(R.string.menu_share);
		shareButton.setBackgroundResource(R.drawable.share_btn_dialog_button);
		shareButton.requestFocus();
		fourthButton.setVisibility(View.GONE);
		fifthButton.setVisibility(View.GONE);
		sixthButton.setVisibility(View.GONE);
		songDialog.setContentView(view1);
		// A stray tap outside the dialog does not close it.
		songDialog.setCanceledOnTouchOutside(false);
		titleView.setText(AppUtils.convertCharset(songName));
		// Each button gets its own listener carrying the same row position, which indexes the
		// results in resultAdapter.
		playButton.setOnClickListener(new OptionsClickListener(this, position));
		downloadButton
				.setOnClickListener(new OptionsClickListener(this, position));
		shareButton.setOnClickListener(new OptionsClickListener(this, position));
		fourthButton
				.setOnClickListener(new OptionsClickListener(this, position));
		fifthButton
				.setOnClickListener(new OptionsClickListener(this, position));
		sixthButton
				.setOnClickListener(new OptionsClickListener(this, position));
		songDialog.show();
	}


	/**
	 * Search the keyword you input.
	 * 
	 * @param keyword
	 */
	void searchKeyword(String keyword) {
		Logger.logError("AAA", "into searchkeyword");
		// A network type of 0 is treated as no connection, so no search starts and only a toast is
		// shown.
		if (NetUtils.getNetworkType(context) == 0) {
			Logger.logInfo("AAA", "isNetworkAvailable");
			Toast.makeText(context, "no network", Toast.LENGTH_SHORT).show();
		} else {
			// An earlier task is cancelled so two searches do not feed results into the list at
			// once.
			if (searchTask != null) {
				searchTask.cancel(true);
			}
			// An adapter the activity retained across a configuration change is reused with its
			// existing results and no new task starts; only when there is none is a fresh adapter
			// built and the search executed with "1" and the keyword.
			resultAdapter = (SearchResultAdapter) getActivity()
					.getLastCustomNonConfigurationInstance();

			if (resultAdapter == null) {
				resultAdapter = new SearchResultAdapter(getActivity());
				resultList.setAdapter(resultAdapter);
				searchTask = new SearchTask(SearchFragment.this, engineName, null,getActivity());
				searchTask.execute("1",keyword);
			} else {
				// The retained adapter may still hold the old activity, so its context is pointed
				// at the current one.
				resultAdapter.context = getActivity();
				resultList.setAdapter(resultAdapter);
			}
		}
	}

	@Override
	public void onResolveStart() {

	}

	@Override
	public void onResolveEnd(boolean error) {


	}

	/**
	 * resolved[0] is the download address and resolved[1] to resolved[3] are title, artist and
	 * album, so callers must pass at least four values when downloads are enabled.
	 */
	@Override
	public void onSongResolved(String... resolved) {
		// The address is stored before the check; a null or empty one ends here with nothing
		// inserted.
		uri = resolved[0];
		if (!TextUtils.isEmpty(uri)) {
			if (downloadRequested) {
				String title = resolved[1];
				String artist = resolved[2];
				String album = resolved[3];

				ContentValues values = new ContentValues();

				values.put("title", title);
				values.put("artist", artist);
				values.put("album", album);
				values.put("control", 0);
				values.put("uri", uri);
				values.put("mimetype", "audio/mp3");
				values.put("firsturl", currentSong.url);
				if (uri.contains("pleer")) {// remsubtask的定义
					values.put("remsubtask", 1);
				} else {
					values.put("remsubtask", 3);
				}
				// Example: title "Song" with artist "Band" gives hint "Song-Band", while a null or
				// empty artist gives just "Song".
				if (artist != null && !"".equals(artist)) {
					values.put("hint", title + "-" + artist);
				} else {
					values.put("hint", title);
				}
				Uri content = context.getContentResolver().insert(
						DownloadConstants.CONTENT_URI, values);
				values.clear();
				// A null result from insert is reported to the user as a database failure.
				if (content == null) {
					Toast.makeText(context, R.string.ERR_DATABASE_FAILURE,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, R.string.INFO_DOWNLOAD_STARTED,
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	@Override
	public void onSearchStart() {

		// progressDialog and footerAnimator must already be set when a search starts; the keyboard
		// is hidden so the results are not covered.
		progressDialog.show();
		inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),
				0);
		footerAnimator.hide();
	}

	@Override
	public void onTrack(SongInfo song) {
		// Tracks arriving after onDestroy cleared the adapter are dropped.
		if (resultAdapter != null) {
			resultAdapter.addItem(song);
		}
	}

	/**
	 * When error is true, the search switches to the "goear" engine. The first time it retries
	 * the pending keyword. The second time it gives up with a toast and resets the count, so the
	 * next failure retries again.
	 */
	@Override
	public void onSearchEnd(boolean error) {
		if (error) {
			Log.e("AAA", "selected_engine->首选引擎失败");
			engineName = "goear";
			// The progress dialog stays shown during the retry and is dismissed only when the
			// retry fails too or a search succeeds.
			if (retryCount == 0) {
				searchKeyword(pendingKeyword);
				retryCount = 1;
			} else if (retryCount == 1) {
				Toast.makeText(getActivity(), "Search Result is null,please change keyword", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
				retryCount = 0;
			}
		}

		if (!error) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onPageLinks(PageLinks pageLinks) {
		
		// The next button and footer appear only when there is a next page; otherwise the footer
		// stays hidden as onSearchStart left it.
		if (pageLinks.nextUrl != null) {
			footerAnimator.showNextButton();
			footerAnimator.show();
		}
		if (resultAdapter != null) {
			// pageLinks always holds the latest page's links, while resultCache collects only
			// those pages that have a next link.
			resultAdapter.pageLinks = pageLinks;
			if (pageLinks.nextUrl != null) {
				resultAdapter.resultCache.add(pageLinks);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// searchEdit is null before onCreateView, so this check guards an early call; hiding the
		// keyboard when the page turns invisible stops it staying over other pages.
		if (!isVisibleToUser && searchEdit != null)
			inputMethodManager.hideSoftInputFromWindow(
					searchEdit.getWindowToken(), 0);

	}

	/**
	 * position is an index into resultAdapter.items.
	 */
	void shareSong(int position) {
		// Requires resultAdapter to be non-null with an item at position; the text quotes that
		// song's title and url, then a store link built from the package name.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"A great Music download tool");
		intent.putExtra(
				android.content.Intent.EXTRA_TEXT,
				"\""
						+ resultAdapter.items.get(position).title
						+ "\"---\""
						+ resultAdapter.items.get(position).url
						+ "\", you can also download it with \""
						+ context.getString(R.string.app_name)
						+ "\" Mp3 Music download Link: "
						+ "\"https://market.android.com/details?id="
						+ getActivity().getPackageName()
						+ "\" in Google Play.");
		// Without the catch, a device with no matching activity would crash on startActivity.
		try {
			startActivity(Intent.createChooser(intent, "Music Share"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Unable to share", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * A static nested receiver keeps no implicit outer reference, so onStart must set its fragment
	 * field before a scan-finished broadcast arrives.
	 */
	public static class ScanSdReceiver extends BroadcastReceiver {
		private AlertDialog.Builder dialogBuilder;
		private AlertDialog scanDialog;
		SearchFragment fragment;
		private int songCount;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				// A scan start shows a message dialog; it is kept in scanDialog so the finish
				// broadcast can close it.
				dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setMessage("Scanning the memory card...");
				scanDialog = dialogBuilder.create();
				scanDialog.setCanceledOnTouchOutside(false);
				scanDialog.show();
			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED
					.equals(action)) {
				// A SongStore is created on first need and kept on the fragment, so later scans
				// reuse it; importLocalSongs returns a signed change in the song count.
				if(fragment.songStore != null){
					songCount = fragment.songStore.importLocalSongs();
				}else{
				
					fragment.songStore = new SongStore(fragment.getActivity());
					songCount = fragment.songStore.importLocalSongs();
				
				}
				// The dialog may be missing if this receiver did not see the scan start, for
				// example when registered mid-scan.
				if(scanDialog!=null && scanDialog.isShowing())
					scanDialog.cancel();
				String unit;
				// Example: 1 gives "Common increase 1 song", 3 gives "3 songs", -2 gives "Common
				// reduce 2 songs", and 0 counts as an increase.
				if (songCount == 1) {
					unit = " song";
				} else {
					unit = " songs";
				}
				if (songCount >= 0) {
					Toast.makeText(context,
							"Common increase " + songCount + unit,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context,
							"Common reduce " + Math.abs(songCount) + unit,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
