/*
 * Posted to the pager's handler, so the progress container and label are hidden on that handler's
 * thread once single-segment polling completes.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class HideProgressViewsTask implements Runnable {
	final ProgressPoller poller;
	
	HideProgressViewsTask(ProgressPoller pp) {
		this.poller = pp;
	}

	@Override
	public void run() {
		poller.tracker.pager.progressContainer.setVisibility(View.INVISIBLE);
		poller.tracker.pager.progressLabel.setVisibility(View.INVISIBLE); 
	}

}
