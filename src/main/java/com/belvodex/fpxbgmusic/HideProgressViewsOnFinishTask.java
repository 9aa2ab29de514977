/*
 * Posted to the pager's handler, so the progress container and label are hidden on that handler's
 * thread once multi-segment polling completes.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

class HideProgressViewsOnFinishTask implements Runnable {
	final ProgressPoller poller;
	
	HideProgressViewsOnFinishTask(ProgressPoller pp) {
		this.poller = pp;
	}

	@Override
	public void run() {
		poller.tracker.pager.progressContainer.setVisibility(View.INVISIBLE);
		poller.tracker.pager.progressLabel.setVisibility(View.INVISIBLE);
	}

}
