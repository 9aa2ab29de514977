package com.belvodex.fpxbgmusic;

/**
 * Accumulated progress of a download item
 */
class DownloadItem {
	int taskId;
	int bytesRead = 0;
	int chunkCount = 0;
	String label;
	String lastValue = "";
	String artist;

	/**
	 * bytesRead always accumulates. chunkCount turns -1 on the first update with deltaChunks of
	 * zero or less and stays -1 afterwards.
	 */
	void update(String label, int deltaBytes, int deltaChunks) {
		this.bytesRead += deltaBytes;
		if (deltaChunks > 0 && this.chunkCount != -1) {
			this.chunkCount += deltaChunks;
		} else {
			this.chunkCount = -1;
		}
		this.lastValue = label;
	}
};
