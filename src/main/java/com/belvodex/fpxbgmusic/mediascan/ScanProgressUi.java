/*
 * Holds the views ScanningActivity uses to show scan progress, all passed in once through the
 * constructor, and the cancelled flag that the scan threads share with the UI.
 */
package com.belvodex.fpxbgmusic.mediascan;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 扫描进度界面：保存ScanningActivity中显示扫描状态的各个view，以及取消标志。
 * <p>The posters of ProgressTask update these views on the UI thread, and the scan threads poll
 * cancelled, which the control button sets.</p>
 */
public class ScanProgressUi {
	public final ProgressBar progressBar;//扫描进度条
	public final TextView progressText;//已处理文件数（中心进度）
	public final TextView titleText;//当前处理的文件名，结束时隐藏
	public final TextView pathText;//收集阶段访问的文件路径，收集结束后隐藏
	public final TextView countText;//新加入的歌曲数
	public final View countView;//结束时显示的数量区域
	public final TextView stateText;//状态文字，结束时为"Finish"
	public final View runningView;//扫描中显示，结束时隐藏
	public final View finishedView;//结束时显示
	public final Button controlButton;//取消/完成按钮
	/**
	 * Written on the UI thread and read by the scan threads, hence volatile.
	 */
	public volatile boolean cancelled = false;

	/**
	 * Arguments are matched by position, and their order differs from the field order above:
	 * countText comes second and pathText second to last.
	 */
	public ScanProgressUi(ProgressBar progressBar, TextView countText, TextView progressText,
			TextView titleText, Button controlButton, View runningView, ImageView finishedView, View countView,
			TextView pathText, ImageView icon) {
		this.progressBar = progressBar;
		this.countText = countText;
		this.progressText = progressText;
		this.titleText = titleText;
		this.controlButton = controlButton;
		// The control button also shows the state: it reads "Cancel" while running.
		this.stateText = controlButton;
		this.runningView = runningView;
		// finishedView comes in as an ImageView but is used only through the View field.
		this.finishedView = finishedView;
		this.countView = countView;
		this.pathText = pathText;
	}
}
