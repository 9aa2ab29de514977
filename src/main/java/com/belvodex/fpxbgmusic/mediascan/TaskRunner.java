/*
 * Runs cleanup and turns any exception into a posted error message instead of ending the thread,
 * so the scan that follows still runs.
 */
package com.belvodex.fpxbgmusic.mediascan;

/**实现Runnable接口，在后台执行ProgressTask的cleanup()
 * @see java.lang.Runnable
 */
class TaskRunner implements Runnable {
	
	final ProgressTask task;

	TaskRunner(ProgressTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		try {
			task.cleanup();
		} catch(Exception e) {
			task.error = e;//记录异常
			task.handler.post(new TaskErrorPoster(this));
		}
	}
}
