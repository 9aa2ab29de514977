/*
 * Sets the path status line on the UI thread to the file being examined.
 */
package com.belvodex.fpxbgmusic.mediascan;

class ShowTextPoster implements Runnable {
	final ProgressTask task;
	final String text;

	ShowTextPoster(ProgressTask task, String text) {
		this.task = task;
		this.text = text;
	}

	@Override
	public void run() {
		this.task.progressUi.pathText.setText(text);
	}
}
