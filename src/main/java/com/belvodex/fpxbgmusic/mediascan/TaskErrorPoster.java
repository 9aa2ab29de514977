/*
 * Passes the text of the exception that TaskRunner stored in task.error to the task's showError.
 */
package com.belvodex.fpxbgmusic.mediascan;

//在cleanup()抛出异常时于UI线程调用showError()
class TaskErrorPoster implements Runnable {
	final TaskRunner runner;

	TaskErrorPoster(TaskRunner runner) {
		this.runner = runner;
	}

	@Override
	public void run() {
		this.runner.task.showError(this.runner.task.error.toString());
	}
}
