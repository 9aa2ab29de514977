/*
 * Runs StreamDownloader.download for one URL on the loader thread that startStreaming creates.
 */
package com.belvodex.fpxbgmusic.player.service;

class DownloadTask implements Runnable {
	final StreamDownloader owner;
	final String url;

	DownloadTask(StreamDownloader owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		owner.download(url);
	}
}
