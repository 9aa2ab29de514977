package com.belvodex.fpxbgmusic;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

import com.belvodex.fpxbgmusic.filebrowser.FileBrowser;

/**
 * Folder picker that opens at the saved "path" preference, or at the root when that is not a
 * directory.
 */
public class MainActivity1_scan extends ListActivity {
	private String path;
	public ListView listView;
	FileBrowser browser;
	AdRefreshHandler adRefreshHandler;
	AdBanner adBanner;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dir_browser);
		adBanner = new AdBanner(this);
		adRefreshHandler = new AdRefreshHandler(adBanner.getAdView());
		// The default keeps the doubled slash, for example "/sdcard//SMDMusic/cache".
		path = PreferenceManager.getDefaultSharedPreferences(this).getString("path", Environment.getExternalStorageDirectory()+"//SMDMusic/cache");
		listView = getListView();
		setupViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(adRefreshHandler!=null)adRefreshHandler.startRefresh();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(adRefreshHandler!=null)adRefreshHandler.stopRefresh();
	}
	/**
	 * Sets up the buttons and the directory list.
	 */
	private void setupViews() {
		browser = new FileBrowser(this);
		((Button) findViewById(R.id.bt_ok)).setOnClickListener(new ConfirmPathClickListener(this));
		((Button) findViewById(R.id.bt_new_folder)).setOnClickListener(new RefreshClickListener(this));
		((Button) findViewById(R.id.bt_finish)).setOnClickListener(new CancelScanClickListener(this));
		listView.setAdapter(browser.getAdapter());
		listView.setOnItemClickListener(new ScanListItemClickListener(this));
		final File file = new File(path);
		// file is never null here. A missing path, or a path that is a plain file, falls back to
		// openExternalStorage.
		if (file != null && file.isDirectory())browser.loadDirectory(file);
		else browser.openExternalStorage();
	}

	/**
	 * Displays a dialog to allow the user to create a new folder.
	 */
	final void showNewFolderDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("New Folder");
		builder.setMessage("Folder name");

		final EditText editText = new EditText(this);
		editText.setSingleLine();
		builder.setView(editText);

		builder.setPositiveButton("Ok",new NewFolderDialogListener(this,editText));
		builder.setNegativeButton("Cancel", new DialogCancelListener(this));
		builder.show();

	}

	/**
	 * Validates the name of the folder being created; returns true if it is invalid.
	 */
	final boolean isInvalidName(String name) {
		// Returns true when the name is invalid. The whole trimmed name is checked, as that is
		// the name the folder is created with.
		name = name.trim();
		boolean matchesPattern=name.matches("^(?!_)(?!.*?_$)[a-z A-Z0-9_\u4e00-\u9fa5]+$");
		// The name is also invalid when nothing remains after removing whitespace and '*'
		// characters.
		return name.replaceAll("[\\s*\\t\\n\\r]","").length()<1||!matchesPattern;
	}
	public String getSelectedPath(){
		return browser.getPathStatus();
	}
}
