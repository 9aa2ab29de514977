/*
 * Shows one download's title, artist and album with pause, resume, remove and restart buttons, and
 * draws its progress in a PuzzleSurfaceView. The download id and starting status come from the
 * intent extras; the title fields and the remaining subtask count are read from the download
 * content provider by that id. A DownloadStatusObserver registered on the download uri stores the
 * row's status and control in fields and can drive updateButtons, while updateButtonsForStatus
 * sets the first button set from the starting status code. The progress arrays are created once in
 * onCreate and handed to a new PuzzleSurfaceView on every onResume, so the drawn state persists
 * when the view is rebuilt.
 */
package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.downloading.DownloadConstants;

/**
 * Class which implements the UI for Progress pager which caries the progress bar animation for the downloads
 *
 */
public class DProgressPager extends Activity implements OnItemClickListener {

	/**
	 * True from creation until onDestroy clears it.
	 */
	boolean active = true;
	Button pauseButton, removeButton;
	private Button resumeButton, restartButton;
	ContentResolver resolver;
	int completedSubtasks;
	int subtaskCount;
	PuzzleSurfaceView progressView;
	LinearLayout progressContainer;
	/**
	 * Side length of progressMatrix; 20 gives a 20 by 20 grid of 400 cells.
	 */
	int gridSize = 20;
	private Context context;
	long downloadId;
	private ContentObserver statusObserver;
	private TextView artistView, albumView, titleView;
	int downloadStatus;
	/** The row's status and control as DownloadStatusObserver last read them; -1 until then. */
	int status, control, lastStatus = -1;
	TextView progressLabel;
	int[][] progressMatrix;
	int[] progressState;
	int[][] segmentPositions;
	Handler handler = new Handler();
	// update to no of subtasks
	int remainingSubtasks = 3;
	SharedPreferences preferences;
	NotificationManager notificationManager;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.dprogress);
		context = this;
		artistView = (TextView) findViewById(R.id.dp_tv_artist);
		albumView = (TextView) findViewById(R.id.dp_tv_album);
		titleView = (TextView) findViewById(R.id.dp_tv_title);
		pauseButton = (Button) findViewById(R.id.dp_bt_pause);
		resumeButton = (Button) findViewById(R.id.dp_bt_resume);
		removeButton = (Button) findViewById(R.id.dp_bt_remove);
		restartButton = (Button) findViewById(R.id.dp_bt_restart);
		progressContainer = (LinearLayout) findViewById(R.id.l_dprogress);
		progressLabel = (TextView) findViewById(R.id.dp_tv_progress);
		pauseButton.setOnClickListener(new DProgressPauseClickListener(this));
		removeButton.setOnClickListener(new DProgressCancelClickListener(this));
		restartButton.setOnClickListener(new CompleteDownloadListener(this));
		resumeButton.setOnClickListener(new StartDownloadListener(this));
		resolver = context.getContentResolver();

		// The Handler is created here on the thread running onCreate, so change notifications are
		// delivered there; passing true also reports changes to child uris of CONTENT_URI.
		statusObserver = new DownloadStatusObserver(this, new Handler());
		resolver.registerContentObserver(DownloadConstants.CONTENT_URI, true,
				statusObserver);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Both extras are required; without extras this throws, and Bundle.getLong gives 0 when
		// "id" is absent.
		downloadId = extras.getLong("id");
		downloadStatus = extras.getInt("status");

		Cursor cursor = resolver.query(DownloadConstants.CONTENT_URI, new String[] {
				"title", "artist", "album" },
				"_id=?", new String[] { downloadId + "" }, null);

		// The text fields stay empty strings when the row is missing or the query returns null.
		String title = "";
		String artist = "";
		String album = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				title = cursor.getString(0);
				artist = cursor.getString(1);
				album = cursor.getString(2);
			}
			cursor.close();
		}

		// Buttons follow the status passed in the intent until the observer reports a newer one.
		updateButtonsForStatus(downloadStatus);
		albumView.setText(album);
		artistView.setText(artist);
		titleView.setText(title);
		progressMatrix = new int[gridSize][gridSize];
		active = true;
		// A one-element array so the same int can be shared by reference with the view built in
		// onResume.
		progressState = new int[1];
		cursor = resolver.query(DownloadConstants.CONTENT_URI,
				new String[] { "remsubtask" }, "_id=?",
				new String[] { downloadId + "" }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				remainingSubtasks = cursor.getInt(0);
			}
			cursor.close();
		}
		// Sized from the stored count, which the tracker and the view also use.
		segmentPositions = new int[remainingSubtasks][];
		SegmentProgressTracker tracker = new SegmentProgressTracker(this);
		tracker.startTracking();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new view is made on every resume but receives the same arrays, so progress already
		// recorded is kept.
		progressView = new PuzzleSurfaceView(context, progressMatrix,
				progressState, segmentPositions, remainingSubtasks);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Clearing first keeps only one progress view in the container after repeated resumes.
		progressContainer.removeAllViews();
		progressContainer.addView(progressView, layoutParams);
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		active = false;
		// The observer stays registered with the resolver until it is unregistered, so this must
		// run before the activity is gone.
		resolver.unregisterContentObserver(statusObserver);
	}

	/**
	 * A paused status shows resume only when control is 1; otherwise pause stays visible as if
	 * running. Any other status leaves the buttons unchanged.
	 */
	final void updateButtons(int status, int control) {
		// Status classes are checked in order running, suspended, error; a status in none of them
		// changes no button.
		if (DownloadConstants.isStatusRunning(status)) {
			restartButton.setVisibility(Button.GONE);
			resumeButton.setVisibility(Button.GONE);
			pauseButton.setVisibility(Button.VISIBLE);
		} else if (DownloadConstants.isStatusSuspended(status)) {
			if (DownloadConstants.CONTROL_PAUSED == control) {
				restartButton.setVisibility(Button.GONE);
				resumeButton.setVisibility(Button.VISIBLE);
				pauseButton.setVisibility(Button.GONE);
			} else {
				restartButton.setVisibility(Button.GONE);
				resumeButton.setVisibility(Button.GONE);
				pauseButton.setVisibility(Button.VISIBLE);
			}
		} else if (DownloadConstants.isStatusError(status)) {
			pauseButton.setVisibility(Button.GONE);
			restartButton.setVisibility(Button.VISIBLE);
			resumeButton.setVisibility(Button.GONE);
		}
	}

	/** Shows the buttons that fit the given download status */
	private void updateButtonsForStatus(int status) {
		// Codes 1, 2 and 3 give the same button sets as running, paused with control 1, and failed in
		// updateButtons. Other codes keep the layout defaults.
		switch (status) {
		case 1:
			restartButton.setVisibility(Button.GONE);
			resumeButton.setVisibility(Button.GONE);
			pauseButton.setVisibility(Button.VISIBLE);
			break;

		case 2:
			restartButton.setVisibility(Button.GONE);
			resumeButton.setVisibility(Button.VISIBLE);
			pauseButton.setVisibility(Button.GONE);
			break;

		case 3:
			pauseButton.setVisibility(Button.GONE);
			restartButton.setVisibility(Button.VISIBLE);
			resumeButton.setVisibility(Button.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
