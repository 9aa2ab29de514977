/*
 * Carries one progress update to the UI thread. updateProgress skips any null value, so a poster
 * may change only some of progress, maximum and title.
 */
package com.belvodex.fpxbgmusic.mediascan;

/**
 * 将进度参数传递到UI线程，
 * 它的run()方法实质则是对ui界面的更新
 */
class ProgressPoster implements Runnable {
	final ProgressTask task;
	final Integer progress;
	final Integer max;
	final String text;

	ProgressPoster(ProgressTask task, Integer progress, Integer max, String text) {
		this.task = task;
		this.progress = progress;
		this.max = max;
		this.text = text;
	}

	@Override
	public void run() {
		this.task.updateProgress(this.progress, this.max, this.text);
	}

}
