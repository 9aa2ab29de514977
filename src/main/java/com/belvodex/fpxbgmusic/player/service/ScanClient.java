/*
 * Has the media scanner index one saved file. saveToLibrary creates it and connects; on connection
 * it scans the file and on completion it disconnects the owner's scanner.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
	final StreamDownloader owner;
	final File file;

	ScanClient(StreamDownloader owner, File file) {
		this.owner = owner;
		this.file = file;
	}
	
    @Override
    public void onMediaScannerConnected() {
        owner.mediaScanner.scanFile(file.toString(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // The condition compares path with itself, so any reported completion disconnects the
        // scanner.
        if (path.equals(path)) {
        	owner.mediaScanner.disconnect();
        }
    }
}
