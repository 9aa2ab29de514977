/*
 * Lets the service's main handler call sendPlayProgress, which posts this task again after 1 s.
 */
package com.belvodex.fpxbgmusic.player.service;

class ProgressTask implements Runnable{
	final StreamDownloader owner;

	ProgressTask(StreamDownloader owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.sendPlayProgress();
	}
}
