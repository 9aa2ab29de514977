package com.belvodex.fpxbgmusic.mediascan;

import android.view.View;

/**
 * Shows the number of added songs and replaces the title line with the count view, on the UI
 * thread.
 */
class ShowCountPoster implements Runnable {
	final ProgressTask task;
	final int count;

	ShowCountPoster(ProgressTask task, int count) {
		this.task = task;
		this.count = count;
	}

	@Override
	public void run() {
		this.task.progressUi.countText.setText("" + count);
		this.task.progressUi.titleText.setVisibility(View.GONE);//将显示title信息不可见，以达到隐藏效果
		this.task.progressUi.countView.setVisibility(View.VISIBLE);//显示文件总数
	}
}
