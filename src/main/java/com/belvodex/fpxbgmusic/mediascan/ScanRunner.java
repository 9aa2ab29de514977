/*
 * Background body of the scan. It runs runScan and posts the finish view unless the scan was
 * cancelled, or it records the exception and posts it. In every case it then empties and drops the
 * collected file list.
 */
package com.belvodex.fpxbgmusic.mediascan;

/**<p>该类实现了 {@link java.lang.Runnable }接口</p>
 * <p>在后台执行扫描任务，结束后在UI线程中显示完成状态或错误信息，并释放收集到的文件列表。</p>
 * */
class ScanRunner implements Runnable {
	final ProgressTask task;
	final ScanProgressUi progressUi;
	
	ScanRunner(ProgressTask task, ScanProgressUi progressUi) {
		this.task = task;
		this.progressUi = progressUi;
	}
	
	/**<p>该run()方法用来重写Runnalbe接口中的抽象方法</p>
	 * */
	@Override
	public void run() {
		try{
			this.task.runScan();//执行触发扫描任务
			if(!progressUi.cancelled) task.handler.post(new FinishPoster(this));
		}catch(Exception e) {
			task.error = e;
			task.handler.post(new ErrorPoster(this));
		}finally {
			if(this.task.files!=null){
				this.task.files.clear();
				task.files = null;
			}
		}
	}
}
