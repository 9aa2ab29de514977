/*
 * Hides the path status line on the UI thread once file collection has finished.
 */
package com.belvodex.fpxbgmusic.mediascan;

import android.view.View;

class HideTextPoster implements Runnable {
	final ProgressTask task;

	HideTextPoster(ProgressTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		this.task.progressUi.pathText.setVisibility(View.INVISIBLE);
	}
}
