package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.mediascan.MediaScanner;
import com.belvodex.fpxbgmusic.mediascan.ProgressTask;
import com.belvodex.fpxbgmusic.mediascan.ScanProgressUi;
import com.belvodex.fpxbgmusic.util.Logger;

import java.util.List;

/**
 * Runs a media scan with live progress views. It keeps the screen on and holds a full wake lock
 * while in the foreground.
 */
public class ScanningActivity extends Activity {
	ProgressBar progressBar;
	TextView  addedCountView, scanCountView, pathIdView, pathView;
	Button ctrlButton;
	int scanMode;
	View addView;
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	View containerView;
	ImageView overView;
	private ImageView iconView;
	private String listName;

	private TextView backButton, titleView;

	private View.OnClickListener backListener = new ScanningCloseListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must run before setContentView, or the platform throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.scanning_activity);

		Logger.logError("TTT", "---------ScanningActivity-------");
		backButton = (TextView) findViewById(R.id.button_local);
		// The "back" and "title" extras are string resource ids. Both must be supplied, because
		// setText(0) throws Resources.NotFoundException.
		backButton.setText(getIntent().getIntExtra("back",0));
		backButton.setOnClickListener(backListener);
		titleView = (TextView) findViewById(R.id.title_songs);
		titleView.setText(getIntent().getIntExtra("title",0));

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"scanlock");

		// ScanProgressUi receives these views, so they must be bound before it is built.
		bindViews();
		Intent intent = getIntent();
		scanMode = intent.getIntExtra("flag1", 0);
		listName = intent.getStringExtra("listname");
		ScanProgressUi progressUi = new ScanProgressUi(progressBar,  addedCountView,
				scanCountView, pathIdView, ctrlButton,
				containerView, overView, addView, pathView, iconView);
		progressUi.controlButton.setOnClickListener(new ScanningCancelListener(this, progressUi));

		// The "flag1" extra (default 0) and listName are passed to the scanner, and the task
		// thread starts right away in onCreate; there is no task when storage is not mounted.
		ProgressTask scan = new MediaScanner(this, listName).createTask(
				progressUi, scanMode);
		if (scan != null) scan.start();
		Logger.logError("TTT", "---------ScanningActivity----1---");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logError("TTT", "---------ScanningActivity-----2--");
		// The lock is acquired here and released in onPause, so each resume holds it again.
		if (wakeLock != null)
			wakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping empties the application-wide file selection kept in AllStore. A null selection is
		// left as it is. The application must be an AllStore, or this cast throws.
		AllStore store = (AllStore) getApplication();
		List selectedFiles = store.getSelectedFiles();
		if (selectedFiles != null)
			selectedFiles.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void bindViews() {
		progressBar = (ProgressBar) this.findViewById(R.id.scan_progress);
		addedCountView = (TextView) this.findViewById(R.id.scan_num_of_add);
		pathIdView = (TextView) this.findViewById(R.id.scan_path_id);
		scanCountView = (TextView) this.findViewById(R.id.scan_num);
		ctrlButton = (Button) this.findViewById(R.id.btn_scan_ctrl);
		overView = (ImageView) findViewById(R.id.scan_over_id);
		addView = findViewById(R.id.scan_add);
		containerView = findViewById(R.id.fl_id);
		pathView = (TextView) this.findViewById(R.id.tv_scan_path);
		// The control button starts labelled Cancel. Its click listener is attached in onCreate.
		ctrlButton.setText("Cancel");
	}
}
