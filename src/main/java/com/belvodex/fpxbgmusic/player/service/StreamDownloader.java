/*
 * Plays a track while it downloads. startStreaming launches a thread that runs download, which
 * opens the HTTP stream, estimates the duration from the first usable frame header and copies the
 * body into one cache file. After each chunk, updatePlayback starts the MediaPlayer at 128 KB;
 * after that it pauses or resumes the player through the isBusy and waitingForData flags it shares
 * with CompletionListener. When the copy loop ends, onDownloadFinished either retries a short
 * download or marks completion and may move the file into the library through saveToLibrary. From
 * the first start, sendPlayProgress reposts itself through ProgressTask to broadcast the position.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import com.belvodex.fpxbgmusic.player.storage.DirectoryHelper;
import com.belvodex.fpxbgmusic.util.AppUtils;
import com.belvodex.fpxbgmusic.util.Logger;
import com.belvodex.fpxbgmusic.util.NetUtils;

/**
 * Downloads one track into a cache file on a background thread and starts a MediaPlayer on that
 * file once enough has arrived, so playback runs while the rest is still being written. A true
 * service.stopRequested is the stop signal: the loader, the duration scan and the retry path all
 * check it and quit.
 */
public class StreamDownloader { 
	private Thread loaderThread;
	private int fileLength;
	private int totalTime;
	/**
	 * Created by startPlayer once 128 KB are cached. It is null until then, and startStreaming
	 * sets it back to null.
	 */
	MediaPlayer player;
	/**
	 * 0 while downloading, 1 after a complete download, -1 after a failure that the completion
	 * listener turns into an error broadcast.
	 */
	int loadState;
	File downloadFile;
	private RandomAccessFile fileWriter;
	/**
	 * The HTTP Content-Length minus 8192. It is negative when the server sends no length, and that
	 * also skips presizing the file and the duration scan.
	 */
	int contentLength;
	/**
	 * Bytes written to the cache file across the first attempt and all retries; a retry resumes at
	 * this offset.
	 */
	int bytesRead;
	private boolean savedToCache;
	private boolean renamed;
	int promptState;
	/**
	 * bytesRead / 1024. It is compared with kbAtPause to decide when 100 KB more allow playback to
	 * resume.
	 */
	int kbRead ;
	/**
	 * Set to the time of the first resume, then moved forward only when more than 1 s has passed
	 * since it was last set.
	 */
	long lastNotifyTime;
	int kbAtPause;
	long pauseTime;
	long pausedElapsed;
	/**
	 * The estimate from parseDuration, or -1 when no usable frame header is found.
	 * sendPlayProgress compares the player position against it and divides by it.
	 */
	int duration;
	private int bitrate;
	int loadCount;
	private boolean paused;
	MediaScannerConnection mediaScanner;
	final StreamingMediaPlaybackService service;

	public StreamDownloader(StreamingMediaPlaybackService service) {
		this.service = service;
		this.player = null;
		this.kbRead = 0;
		this.completionListener= new CompletionListener(this);
		this.errorListener = new ErrorHandler(this);
	}
	/**
	 * Resets the retry counter and clears the stop flag before a new loader thread starts.
	 * lengthOfFile and trackDuration are only stored; totalTime is later sent with the
	 * preload-complete broadcast.
	 */
	public void startStreaming(final String mediaUrl, int lengthOfFile,
			int trackDuration) throws IOException {
		// A fresh stream starts with zero retries, which makes download delete any old cache file
		// and count bytes from zero.
		service.downloadRetries = 0;
		loadCount = 0;
		Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.hiddenprogress");
		service.sendBroadcast(intent);
		
		fileLength = lengthOfFile;
		totalTime = trackDuration;
		// Cleared before the thread starts, because download returns at once while the flag is
		// set.
		this.service.stopRequested = false;
		// Makes updatePlayback build a new player for the new file once 128 KB are in.
		this.player = null;
		this.loaderThread = new Thread(new DownloadTask(this, mediaUrl));
		this.loaderThread.start();
	}
	/**
	 * Raises the stop flag and polls every second until the loader thread ends. The loader checks
	 * the flag between reads, so it stops after the current read, which can block for up to the 15
	 * s read timeout. An interrupt ends the wait early.
	 */
	void waitUntilDone() {
        this.service.stopRequested = true;
        while (!isLoaderDone()) {
            try {
            	
                Thread.sleep(1000L);
            }
            catch (InterruptedException e) {
                Logger.logWarn("StreamingMediaPlaybackService", "", e);
                break;
            }
        }
    }
	
	boolean isLoaderDone() {
        return (loaderThread == null || !loaderThread.isAlive());
    }
	// Scans for the first MPEG audio frame header and estimates the duration from its bitrate
	public int parseDuration(InputStream inputs, int contentLeng) throws IOException
    {
        int duration = -1;
        int[] mpeg1Bitrates = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
        int[] mpeg2Bitrates = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };
        int[] mpeg1SampleRates = { 44100, 48000, 32000, 0 };
        int[] mpeg2SampleRates = { 22050, 24000, 16000, 0 };
        // window holds 12 bytes of the stream. pointer counts bytes dropped from its front, and read
        // counts the valid bytes at its start.
        int pointer = 0;
        byte[] window = new byte[12];
        int read = 0;

        // Scanning stops 12 bytes before the end, so a length of 12 or less returns -1 without
        // reading anything.
        while (pointer < contentLeng-12) {
if (this.service.stopRequested) return -1;
        	
        	while (read < 12) read += inputs.read(window, read, 12 - read);
            // Finds the first 0xFF (-1 as a signed byte) and shifts it to window[0]. With none present,
            // i reaches 12, nothing is kept and the whole window is refilled.
            int i = 0;
            for(i=0; i<12; i++) {
            	if (window[i] == -1) break;
            }
            if (i > 0) {
            	for (int j=0; j<12-i; j++) window[j] = window[i+j];
            	pointer += i;
            	read = 12-i;
            	continue;
            }
          	
            // window[0] is 0xFF here. Only four values of the second byte are accepted; any other value
            // drops one byte and the search goes on.
            if (window[1] != -6 && window[1] != -5 && window[1] != -14 && window[1] != -13) {
            	for(int j=0; j<11; j++) window[j] = window[j+1];
            	pointer += 1;
            	read = 11;
            	continue;
            }
            
            int ver = 1;
        	// -6 and -5 select the mpeg1 tables; -14 and -13 select the mpeg2 tables.
        	if (window[1] == -6 || window[1] == -5) ver = 1;
        	else if (window[1] == -14 || window[1] == -13) ver = 2;

        	int rate = 0;
            if (ver == 1) {
            	// The top four bits of the third byte index the 16-entry bitrate table, and bits 2
            	// and 3 index the 4-entry sample rate table, so both indexes stay in range.
            	bitrate = mpeg1Bitrates[(window[2] & 0xf0) >> 4];
                rate = mpeg1SampleRates[(window[2] & 0x0c) >> 2];
            }
            else {
            	bitrate = mpeg2Bitrates[(window[2] & 0xf0) >> 4];
                rate = mpeg2SampleRates[(window[2] & 0x0c) >> 2];
            }

            // A zero in either table marks an unusable entry, so two bytes are dropped and the
            // search goes on. The sample rate only has to be nonzero; it does not enter the
            // result.
            if (bitrate == 0 || rate == 0) {
            	for(int j=0; j<10; j++) window[j] = window[j+2];
            	pointer += 2;
            	read = 10;
            	continue;
            }
          	
          	// Divides before multiplying. Example: contentLeng 4000000 and bitrate 128 give
          	// 4000*8*1000/128 = 250000.
          	duration = (contentLeng / 1000)*8*1000 / bitrate;

            break;
        }
        return duration;
    }
	public void download(String mediaUrl)
    {
		// Reset on every attempt, including retries; each failure path below sets -1 before
		// returning.
		loadState = 0;
        if (this.service.stopRequested) return;
		
        InputStream in = null;
        try {
        	URL url = new URL(mediaUrl);
	        HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
	        httpConn.setConnectTimeout(15000);
	        httpConn.setReadTimeout(15000);
	        String cookie = "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSOKEY";
	        httpConn.setRequestProperty("Cookie", cookie);
	        httpConn.connect();
	        // Any status other than 200 counts as a URL error, so a partial-content response fails
	        // too.
	        if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
	        	loadState = -1;
	        	this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
	        	return;
	        }
	        
	        if (this.service.stopRequested) return;
	        in = httpConn.getInputStream();
	        contentLength = httpConn.getContentLength();
	        // All later byte comparisons use this reduced value: presizing, progress, the
	        // 4096-byte shortfall and the completion listener's 10240 bytes. The duration scan
	        // gets 128 bytes less again.
	        contentLength = contentLength - 8192;
	        duration = parseDuration(in, contentLength-128);
        }
        catch (MalformedURLException e) {
        	loadState = -1;
        	this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
        	Logger.logWarn("StreamingMediaPlaybackService", "", e);
        	return;
        }
        catch (IOException e) {
        	loadState = -1;
        	this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
        	return;
        }
        catch (Exception e) {
        	loadState = -1;
        	this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
        	e.printStackTrace();
        	return;
        }
       
	        
            if (in == null) {
				this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
            }
            else {
	        	AppUtils.ensureFileExists(DirectoryHelper.getCachePath());
	        	String path = DirectoryHelper.getCachePath();
	        	// One fixed cache file name is used for every download, so any earlier partial
	        	// file is deleted first; a retry keeps it and writes on where the last attempt ended.
	        	this.downloadFile = new File(path + "/downloadingMedia_"+".dat");
	            if (this.service.downloadRetries == 0 && this.downloadFile.exists()) this.downloadFile.delete();
	
	            try {
	                try {
	                	fileWriter = new RandomAccessFile(this.downloadFile, "rw");
	                	// Because the file is presized, its length does not show how much has
	                	// actually been written. Without a length header it grows as written.
	                	if (contentLength > 0) fileWriter.setLength(contentLength);
	                }
	            	catch (Exception e) {
	            		e.printStackTrace();
	                	String message = e.getMessage();
	                	if (message != null && message.indexOf("sdcard is unwriteable") != -1) {
	                		this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
		                    return;
	                	}
	                	else {
	                		this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
	                    	return;
	                	}
	                }
	
	                byte[] buffer = new byte[32786];
					int totalBytesRead = 0;
	                // On a retry, skip the bytes already counted in bytesRead and write on from there;
	                // the counters below continue from that value.
	                if (this.service.downloadRetries != 0) {
	                	in.skip(bytesRead);
	                	fileWriter.seek(bytesRead);
	                }
	
	                // Any single read of more than 840 bytes passes the threshold at once, so
	                // playback checks and progress run after nearly every chunk.
	                int maxDelta = 840;
	                int delta = 0;
	
		            while (true)
					{
		                // Stopping deletes the partial cache file. It also skips
		                // onDownloadFinished, because the code after the loop checks the flag
		                // again.
		                if (this.service.stopRequested) {
		                    if (this.downloadFile.exists()) {
		                        this.downloadFile.delete();
		                    }
		                    break;
		                }
		                int numread = 0;
						try {
		                	// A read exception leaves numread at 0, which ends the loop just like
		                	// end of stream. onDownloadFinished then sees the shortfall and may
		                	// retry.
		                	numread = in.read(buffer);
		                }
		                catch (Exception e) {}
		
		                if (numread <= 0) break;
		                try {
		                	fileWriter.write(buffer, 0, numread);
		                	delta += numread;
		                	// On the first attempt this is a running sum; on a retry it builds on
		                	// bytesRead. Example: bytesRead 500000 plus a 4096-byte read gives
		                	// 504096, which becomes the new bytesRead.
		                	totalBytesRead = service.downloadRetries == 0 ? totalBytesRead+numread : bytesRead+numread;
		                	bytesRead =  totalBytesRead;
		                	kbRead = totalBytesRead / 1024;
		                	if (delta > maxDelta) {
		                		updatePlayback();
		                		// Progress is sent here only while still short of the reduced
		                		// contentLength; the final value is sent after the loop.
		                		if (totalBytesRead < contentLength && totalBytesRead > 0) {
		                			sendLoadingProgress();
		                		}
		                		delta = 0;
		                	}
		                }
		                catch (Exception e) {
		                	e.printStackTrace();
		                	this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusic.URL_ERROR"));
		                	in.close();
		                	fileWriter.close();
		                    return;
		                }
		                if (!shouldContinue()) break;
		            }
		            in.close();
		            fileWriter.close();
		            // Reached after end of stream, a read error or a pause. onDownloadFinished
		            // decides from the byte count whether this is success or needs a retry.
		            if (!this.service.stopRequested) {
		            	sendLoadingProgress();
		            	if (shouldContinue() && !this.service.stopRequested) {
							onDownloadFinished();
		                }
		            	else {
							// When shouldContinue reported a pause, onDownloadFinished still runs
							// and the cache file is then deleted if it still exists.
							onDownloadFinished();
		            		if (this.downloadFile.exists()) this.downloadFile.delete();
		            	}
		            }
	            }
	            catch (FileNotFoundException e1) {
	                e1.printStackTrace();
	            }
	            catch (IOException e1) {
	                e1.printStackTrace();
	            }
            }
    }
    
	/**
	 * The paused flag pauses the player and returns false, which ends the copy loop.
	 */
	private boolean shouldContinue() {
        if (this.paused) {
            if(player != null) {
                player.pause();
            }
            return false;
        }
        return true;
    }
	
	/**
	 * Called from the copy loop after each reported chunk. Before the player exists, it waits for
	 * 128 KB (131072 bytes) and then starts it. After that it records the last positive position
	 * for the completion listener's rewind and runs the pause and resume steps.
	 */
	private void updatePlayback() {
    	try {
			if (this.player == null) {
					if (kbRead >= 128) {
					    try {
					        startPlayer();
					    }
					    catch (Exception e) {
					        Logger.logError(getClass().getName(), "Error copying buffered content.", e);
					    }
					}
			}
			else {
				if (this.player.getCurrentPosition() > 0) {
					this.service.lastPosition = this.player.getCurrentPosition();
				}
			    // Neither busy nor waiting: playback is keeping up and nothing needs to change.
			    if (!this.service.waitingForData && !this.service.isBusy) {
			    }
			    else if (!this.service.waitingForData) {
			        // Busy but not yet waiting: the completion listener flagged that playback ran
			        // out of data, so the player is paused and the kbRead and time of the pause
			        // are recorded.
			        if (this.service.isBusy) {
			        	Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.showProgress");
			        	this.service.sendBroadcast(intent);
			        	this.service.waitingForData = true;
			        	if (player.isPlaying()) {
			                player.pause();
			            }
			        	this.service.isPlayingTrack = true;
			        	kbAtPause = kbRead;
                        pauseTime = System.currentTimeMillis();
			        }
			    }
			    else {
			        pausedElapsed = System.currentTimeMillis() - pauseTime;
			        // Waiting: once 100 KB more are cached, isBusy is cleared, the player is
			        // restarted and the progress indicator is hidden. Example: kbAtPause 256
			        // resumes at kbRead 356.
			        if (this.kbRead - kbAtPause >= 100) {
			            this.service.isBusy = false;
			            if (!player.isPlaying() && this.service.waitingForData && this.service.isPlayingTrack) {
			                player.start();
			            }
			            this.service.waitingForData = false;
			            long now = System.currentTimeMillis();
			            Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.hiddenprogress");
			            this.service.sendBroadcast(intent);
			            if (lastNotifyTime == 0) {
			            	lastNotifyTime = now;
			            }
			            else if (now - lastNotifyTime > 1000) {
			            	lastNotifyTime = now;
			            }
			        }
			    }
			}
		}
		catch (Exception e) {
			Logger.logWarn("StreamingMediaPlaybackService", "", e);
		}
    }

	/**
	 * Prepares the player synchronously on the loader thread from the partly written file and
	 * starts it at once. player is assigned before prepare, so after a failure updatePlayback does
	 * not call startPlayer again for this download.
	 */
	private void startPlayer() {
		try {
			
			player = new MediaPlayer();
            player.reset();
            player.setWakeMode(this.service, PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnErrorListener(errorListener);
            player.setOnCompletionListener(completionListener);
            player.setDataSource(downloadFile.getAbsolutePath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            
            player.start();
            sendPreloadComplete();	
        }
        catch (Exception e) {
            Logger.logError(getClass().getName(), "Error initializing the MediaPlayer.", e);
            Logger.logWarn("StreamingMediaPlaybackService", "", e);
            Intent intent = new Intent("com.belvodex.fpxbgmusic.MEDIAPLAYER_ERROR_");
            this.service.sendBroadcast(intent);
            return;
        }
	}
	private void sendLoadingProgress() {
		Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.loadingdata");
		// Example: kbRead 1000 and contentLength 2048000 give 1024000 / 2048000 * 100 = 50.0; the
		// float cast keeps the fraction.
		float progress = ((float)(kbRead * 1024) / contentLength) * 100;
		intent.putExtra("total_kb_read", kbRead);
		intent.putExtra("load_progress", progress);
		this.service.sendBroadcast(intent); 
	}
	private void sendPreloadComplete() {
		// Skipped when stopping. Otherwise it starts the once-a-second play progress loop and
		// reports the track time passed to startStreaming.
		if (this.service.stopRequested) return;
		
		sendPlayProgress();
		Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.preloadcomplete");
		intent.putExtra("total_time", totalTime);
		this.service.sendBroadcast(intent); 
	}
	
	private void onDownloadFinished() {
		// Being more than 4096 bytes short counts as a broken download. After a 2 s wait, network
		// type 0 ends in failure. Any other type retries from bytesRead until downloadRetries
		// reaches 3, which allows at most two retries, each running download again on this same
		// thread.
		if(contentLength - bytesRead > 4096 && !this.service.stopRequested) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			switch (NetUtils.getNetworkType(this.service.appContext)) {
			case 0:
	            if (this.downloadFile.exists()) {
	                this.downloadFile.delete();
	            }
	            loadState = -1;
	            Toast.makeText(this.service.appContext, "Net is not work", Toast.LENGTH_SHORT).show();
	            break;
	
			default:
				this.service.downloadRetries++;
				if (this.service.downloadRetries < 3) download(this.service.currentUrl);
				else loadState = -1;
				break;
			}
		}
		
		else{
        	loadState = 1;
        	if (this.service.parentSaveEnabled) saveToLibrary();
            this.service.sendBroadcast(new Intent("com.belvodex.fpxbgmusicstreaming_.downloadcomplete"));
            Logger.logError(getClass().getName(), "fireDataFullyLoaded");
            // downloadComplete makes sendPlayProgress also push the final loading progress.
            StreamingMediaPlaybackService.downloadComplete=true;
            Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.loadcomplete");
			intent.putExtra("total_kb_read", kbRead);
            this.service.sendBroadcast(intent);
        }	
	}
	public void sendPlayProgress() {
		try {	
			float current = player.getCurrentPosition();
			ProgressTask msgprogressTask = new ProgressTask(this);
			// Reposts only while the position has not passed the duration estimate. With duration
			// -1 nothing is posted, and a null player throws into the catch, so the loop ends in
			// both cases.
			if (current <= duration){
				this.service.mainHandler.postDelayed(msgprogressTask, 1000); 
			}
			if (player.isPlaying()) {
				float progress =0;
				if(StreamingMediaPlaybackService.downloadComplete){//到最后显示100%
					sendLoadingProgress();
				}
				// Example: a position of 125000 ms out of 250000 gives 50.
				progress = (current / duration) * 100;
				Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.playprogress");
				intent.putExtra("play_progress", progress);
				this.service.sendBroadcast(intent);
			}
		}
		catch (Exception e) {
			Logger.logError("AAA", "", e);
		}
	}
	public void setVolume(float volume) {
        if (player != null)
            player.setVolume(volume, volume);
    }
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	public MediaPlayer getPlayer() {
		return player;
	}
	
    /**
     * Reads the file's tag with jaudiotagger, creating an ID3v2.4 tag when there is none. It sets
     * title, album and artist and commits them to the file. Any Exception is swallowed, so the
     * result is true whether or not the tags were written.
     */
    boolean writeTags(String filepath, String title, String album, String artist) {
		try {
			
			File file = new File(filepath);	
			AudioFile audFile = AudioFileIO.read(file);
			Tag tag = audFile.getTag();
			
			if (tag == null) {
				tag = new ID3v24Tag();
				tag.addField(FieldKey.TITLE, title);
				tag.addField(FieldKey.ALBUM, album);
				tag.addField(FieldKey.ARTIST, artist);
				
				audFile.setTag(tag);
				audFile.commit();
			}
			else {
				tag.setField(FieldKey.TITLE, title); 
				tag.setField(FieldKey.ARTIST, artist);
				tag.setField(FieldKey.ALBUM, album); 
				audFile.commit();
			}
		} catch (Exception e) {
			;
		}
		return true;
	}
	private void prepareTitle(String title) {
		
	}

	/**
	 * Example: "AC/DC" becomes "AC_DC". Only separator characters are replaced.
	 */
	public static String toFileName(String title) {
		return title.replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
	}
	
	/**
	 * Called after a complete download when parentSaveEnabled is set. If saving is on ("issave",
	 * default true) and no library file with that title exists, the cache file is renamed to the
	 * title plus .mp3 in the download folder; otherwise it is renamed to the title plus .dat in
	 * the cache folder.
	 */
	private void saveToLibrary() {
		this.service.saveEnabled = PreferenceManager.getDefaultSharedPreferences(this.service.appContext).getBoolean("issave",true);
        if (this.service.trackInfo != null) {
    	    String title = this.service.trackInfo.getTitle().trim();
    	    prepareTitle(title);
    	    String fileName = toFileName(title);
    	    File libraryFile = new File(DirectoryHelper.getDownloadPath(this.service.appContext) + "/" + fileName + ".mp3");
    	    File cacheFile = new File(DirectoryHelper.getCachePath() + "/" + fileName + ".dat");
    	    this.renamed = this.savedToCache = false;
			Logger.logInfo("AAA", "STREAMING:isSave" + this.service.saveEnabled);
            if(this.service.saveEnabled && !libraryFile.exists()) {
				Logger.logInfo("AAA", "STREAMING:isSave1" + libraryFile);
                this.renamed = downloadFile.renameTo(libraryFile);
            }
    	    else {
    	    	this.savedToCache = downloadFile.renameTo(cacheFile);
    	    }

			// The scanner is handed the library path in both cases, including when the file went
			// to the cache folder.
			this.mediaScanner = new MediaScannerConnection(this.service.appContext, new ScanClient(this, libraryFile));
    	    this.mediaScanner.connect();

			Logger.logInfo("AAA", "STREAMING:isSave2" + renamed);
    	    if(renamed) {
				Logger.logInfo("AAA", "STREAMING:isSave2" + this.service.saveEnabled);
    	    	if (this.service.trackInfo != null) {
					Cursor cursor = this.service.songDb.querySongByDataUrl(this.service.trackInfo.getDataUrl());
					// A song already known by its data URL only gets its history row refreshed.
					// The early return skips tagging, the inserts and the final trackInfo reset.
					if (cursor != null && cursor.getCount() >= 1) {
						cursor.moveToFirst();
						ContentValues values = new ContentValues();
						int sid = cursor.getInt(cursor.getColumnIndex("m_sid"));
						values.put("m_sid", sid);
						values.put("hp_songname", this.service.trackInfo.getTitle());
						values.put("hp_atist", this.service.trackInfo.getArtist());
						values.put("hp_album", this.service.trackInfo.getAlbum());
						values.put("hp_fpath", this.service.trackInfo.getPath());
						values.put("hp_timestamp", System.currentTimeMillis());
						this.service.historyDb.update(values, "m_sid", new String[] {""+sid});
						cursor.close();
						return;
					}
					if (cursor != null) cursor.close();
    	    		// New song: path, size and duration are stored on trackInfo and the tags are
    	    		// written. The history and download rows are inserted only with a valid song
    	    		// id.
    	    		this.service.trackInfo.setPath(libraryFile.toString());
    	    		this.service.trackInfo.setFileSize(contentLength);
    	    		this.service.trackInfo.setDuration(duration);
    	    		writeTags(this.service.trackInfo.getPath(), this.service.trackInfo.getTitle(), this.service.trackInfo.getAlbum(), this.service.trackInfo.getArtist());
    	    		long songID =  this.service.songDb.insertSong(
    	    				this.service.trackInfo.getTitle(),
    	    				this.service.trackInfo.getArtist(),
    	    				this.service.trackInfo.getAlbum(),
    	    				null,
    	    				this.service.trackInfo.getPath(),
    	    				null,
    	    				this.service.trackInfo.getDataUrl(),
    	    				this.service.trackInfo.getDuration());
    	    		if (songID != -1) {
    	    			this.service.historyDb.insert((int)songID,
    	    					this.service.trackInfo.getTitle(), 
    	    					this.service.trackInfo.getArtist(), 
    	    					this.service.trackInfo.getAlbum(),
    	    					null,
    	    					this.service.trackInfo.getPath(),
    	    					System.currentTimeMillis()
    	    					);
						// The download row stores the size in whole MB by integer division, so
						// contentLength 5242880 gives 5. The insert's return value is only logged.
						Logger.logInfo("AAA", "STREAMING:isSave4"+this.service.downloadDb.insertDownload(
								this.service.trackInfo.getTitle(),
								this.service.trackInfo.getArtist(),
								this.service.trackInfo.getAlbum(),
								null,
								this.service.trackInfo.getPath(),
								this.service.trackInfo.getDataUrl(), (int)songID, this.service.trackInfo.getDuration(), contentLength / 1024 / 1024, 1, System.currentTimeMillis()));
    	    		}
    	    		else {
    	    			Toast.makeText(this.service.appContext, "insert database  failed", Toast.LENGTH_SHORT).show();
    	    		}
    	    	}
    	    }
    	    else {
    	    	if(this.savedToCache) {
    	    		// Cache rows get a zero size, and the duration estimate goes into two fields.
    	    		this.service.cacheDb.insertCache(
    	    				this.service.trackInfo.getTitle(),
    	    				this.service.trackInfo.getArtist(),
    	                    this.service.trackInfo.getAlbum(),
    	                    null, cacheFile + "",
    	                    this.service.trackInfo.getDataUrl(),
    	                    0L,
    	                    this.duration,
    	                    this.duration,
    	                    0,
    	                    System.currentTimeMillis());
    	    	}
    	    }
        }
        // Cleared so the next track does not reuse this track's info. The early return for a known
        // song does not reach this line.
        this.service.trackInfo = null;
	}
}
