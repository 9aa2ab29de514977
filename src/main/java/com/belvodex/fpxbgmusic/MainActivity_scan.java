/*
 * Lets the user mark entries from the browser's root for a scan, with a select-all checkbox, and
 * getSelectedFiles hands back whatever the browser has collected as selected.
 */
package com.belvodex.fpxbgmusic;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;

import com.belvodex.fpxbgmusic.history.browser.FileBrowser;

public class MainActivity_scan extends ListActivity {
	FileBrowser browser;
	public ListView listView;
	String listName;
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_activity_main);
		// listName stays null when the launching intent carries no "listname" extra.
		listName=getIntent().getStringExtra("listname");
		listView = getListView();
		setupViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void setupViews() {
		browser=new FileBrowser(this);
		((Button) findViewById(R.id.bt_ok)).setOnClickListener(new CustomScanClickListener(this));			
		((Button) findViewById(R.id.bt_finish)).setOnClickListener(new ScanFinishClickListener(this));
		listView.setAdapter(browser.getAdapter());  				
		listView.setOnItemClickListener(new ScanFolderItemClickListener(this));
		browser.loadRoot();
		((CheckBox) findViewById(R.id.select_all)).setOnCheckedChangeListener(new ScanCheckedChangeListener(this));
	}
	public ArrayList getSelectedFiles(){
		return browser.getSelectedFiles();
	}

}
