package com.belvodex.fpxbgmusic;

/**
 * Accumulated progress of a download item
 */
class DownloadItem {
	int taskId;
	int bytesRead = 0;
	int totalBytes = 0;
	String label;
	String title = "";
	String artist;

	/**
	 * bytesRead always accumulates. totalBytes turns -1 on the first update with deltaTotal of
	 * zero or less and stays -1 afterwards.
	 */
	void update(String title, int deltaBytes, int deltaTotal) {
		this.bytesRead += deltaBytes;
		if (deltaTotal > 0 && this.totalBytes != -1) {
			this.totalBytes += deltaTotal;
		} else {
			this.totalBytes = -1;
		}
		this.title = title;
	}
};
