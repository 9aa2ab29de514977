package com.belvodex.fpxbgmusic.mediascan;

import android.os.Handler;

import java.util.ArrayList;

/**
 * 该抽象类实现扫描的任务步骤：在后台线程中执行扫描（runScan）与数据库清理（cleanup），
 * 并通过handler在UI线程中更新进度界面。
 *
 */
public abstract class ProgressTask {
	ArrayList files = null;//被扫描到的文件集合
	ScanProgressUi progressUi;
	Handler handler;//作为实现UI线程与后台通信的消息管理器
	
	private Thread cleanupThread;//执行cleanup()的线程
	private Thread scanThread;//执行runScan()的线程
	Exception error;
	
	/**
	 * 这里是ProgressTask的唯一构造器
	 * @param progressUi 显示扫描进度的界面
	 * */
	public ProgressTask(ScanProgressUi progressUi) {
		this.progressUi = progressUi;
		this.progressUi.progressBar.setIndeterminate(false);
		// The Handler binds to the constructing thread's looper, so the task must be built on the
		// UI thread for posted updates to reach the views.
		handler = new Handler();
		cleanupThread = new Thread(new TaskRunner(this));//会跑到TaskRunner类中的run()方法
		scanThread = new Thread(new ScanRunner(this, progressUi));
	}
	public void postProgress(Integer progress, Integer max, String text) {
		handler.post(new ProgressPoster(this, progress, max, text));//progressbar上的进度不断改变
	}
	public void postCount(int counter) {//更新文件扫描总量
		handler.post(new ShowCountPoster(this, counter));
	}
	public void postStatus(String pathStatus) {//更新ui界面文件路径状态
		handler.post(new ShowTextPoster(this, pathStatus));
	}
	/**
	 * 后台任务真实的运行事件 background task exec
	 */
	protected abstract void runScan();
	/**
	 * 显示相关错误信息
	 * @param errorMsg error details
	 */
	protected abstract void showError(String errorMsg);
	/**
	 * 用于对数据库作出删除操作（如清除不存在的音乐在数据里的信息）
	 */
	protected abstract void cleanup();
	
	/**
	 * This runs on the UI thread through ProgressPoster. A null argument leaves its part of the
	 * display unchanged.
	 */
	final void updateProgress(Integer progress, Integer max, String text) {
		if(progress != null) {
			progressUi.progressBar.setProgress(progress);
			progressUi.progressText.setText(""+progress);//更新中心进度
		}
		if(max != null) progressUi.progressBar.setMax(max);//progressBar.setMax(max)初始赋值
		if(text != null) progressUi.titleText.setText(text);
	}//updateProgress方法完成
	
	
	protected void hideStatusLine() {
		handler.post(new HideTextPoster(this));//隐藏路径状态文本
	}
	public void start() {
		// Cleanup and scan share one SongStore, whose every call closes the database, so they run
		// one after the other on one thread. A task can be started only once.
		new Thread() {
			public void run() { cleanupThread.run(); scanThread.run(); }
		}.start();
	}
	
	
	public ScanProgressUi getProgressUi() {
		return progressUi;
	}
	
}
