/*
 * Posted by ScanRunner after a scan that was not cancelled; it labels the state Finish and swaps
 * the running view for the finished view.
 */
package com.belvodex.fpxbgmusic.mediascan;

import android.view.View;

/*该类依赖从ProgressTask中的handler获取消息传送
 *在UI线程中显示扫描完成状态
 */
class FinishPoster implements Runnable {
	final ScanRunner runner;

	FinishPoster(ScanRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		this.runner.progressUi.stateText.setText("Finish");
		runner.progressUi.runningView.setVisibility(View.INVISIBLE);
		runner.progressUi.finishedView.setVisibility(View.VISIBLE);
	}
}
