/*
 * Runs on the UI thread and shows the scan error stored in task.error.
 */
package com.belvodex.fpxbgmusic.mediascan;

class ErrorPoster implements Runnable {
	final ScanRunner runner;

	ErrorPoster(ScanRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		this.runner.task.showError(this.runner.task.error.toString());
	}
}
