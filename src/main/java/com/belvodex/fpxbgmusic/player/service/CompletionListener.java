/*
 * Handles the player reaching the end of what it can play, which happens either because playback
 * caught up with the download or because the track really ended. It first rewinds the player to
 * the service's last recorded position. It then picks an outcome from the owner's load state, the
 * bytes still missing and the service's waiting flags: report a load error, request a prompt
 * dialog, pause and wait for more data, resume once 100 KB more have arrived, or finish playback.
 * The isBusy, waitingForData and isPlayingTrack flags are shared with
 * StreamDownloader.updatePlayback, which runs the same pause and resume steps from the loader
 * thread.
 */
package com.belvodex.fpxbgmusic.player.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;

import com.belvodex.fpxbgmusic.util.Logger;

class CompletionListener implements MediaPlayer.OnCompletionListener {
	final StreamDownloader owner;

	CompletionListener(StreamDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marks the service busy first. updatePlayback on the loader thread reads this flag to
		// pause and wait, and clears it once 100 KB more have arrived.
		owner.service.isBusy = true;
		try {
		    // Rewinds only when playback stopped away from the estimated end. Example: duration
		    // 250000 and lastPosition 60000 differ by far more than 2, so the player is started,
		    // paused and sought back to 60000, where it can resume later.
		    if (Math.abs(owner.duration - owner.service.lastPosition) > 2) {
		        owner.player.start();
		        owner.player.pause();
		        owner.player.seekTo(owner.service.lastPosition);
		    }
		}
		catch (IllegalArgumentException e) {
		    e.printStackTrace();
		}
		catch (SecurityException e) {
		    e.printStackTrace();
		}
		catch (IllegalStateException e) {
		    e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		    // download sets -1 on connection errors, on a lost network and after its last retry.
		    // Playback then stops for good and the notification is removed.
		    if (owner.loadState == -1) {
		        Intent intent = new Intent("com.belvodex.fpxbgmusic.ERROR_UPDATE_LOAD");
		        owner.service.sendBroadcast(intent);
		        StreamingMediaPlaybackService.stopRequested = true;
		        NotificationManager nm = (NotificationManager) owner.service.getSystemService(Service.NOTIFICATION_SERVICE);
		        nm.cancel(StreamingMediaPlaybackService.NOTIFY_ME_ID);
		    }
		    else if(owner.contentLength - owner.bytesRead > 10240 && !StreamingMediaPlaybackService.stopRequested){
		            if (!owner.service.waitingForData) {
		                // A promptState of -1 asks the UI for a prompt dialog instead of waiting;
		                // the player is not paused here.
		                if (owner.promptState == -1) {
		                    Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.prompt_dialog");
		                    owner.service.sendBroadcast(intent);
		                    NotificationManager nm = (NotificationManager) owner.service.getSystemService(Service.NOTIFICATION_SERVICE);
		                    nm.cancel(StreamingMediaPlaybackService.NOTIFY_ME_ID);
		                }
		                else if (owner.service.isBusy) {
		                	owner.service.waitingForData = true;
		                	Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.showProgress");
		                	owner.service.sendBroadcast(intent);
		                	if (owner.player.isPlaying()) {
		                		owner.player.pause();
		                	}
		                	owner.service.isPlayingTrack = true;
		                	owner.kbAtPause = owner.kbRead;
		                	owner.pauseTime = System.currentTimeMillis();
		                }
		            }
		            else {
		                // Already waiting: a wait of more than 10 s and under 1 h ends playback.
		                // With a pauseTime of 0 the elapsed value is far above 1 h, so it does not
		                // trigger.
		                owner.pausedElapsed = System.currentTimeMillis() - owner.pauseTime;
		                if (owner.pausedElapsed != 0 && owner.pausedElapsed > 10000 && owner.pausedElapsed < 3600000) {
		                    StreamingMediaPlaybackService.stopRequested = true;
		                    NotificationManager nm = (NotificationManager) owner.service.getSystemService(Service.NOTIFICATION_SERVICE);
		                    nm.cancel(StreamingMediaPlaybackService.NOTIFY_ME_ID);
		                    return;
		                }
		                Logger.logError("blockkb", owner.kbRead - owner.kbAtPause + "");
		                // Resumes once 100 KB have arrived since the pause, for example kbAtPause
		                // 300 and kbRead 400.
		                if (owner.kbRead - owner.kbAtPause >= 100) {
		                	Logger.logError("run", owner.kbRead+"vssss"+owner.kbAtPause);
		                    if (!owner.player.isPlaying() && owner.service.waitingForData && owner.service.isPlayingTrack) {
		                    	owner.player.start();
		                    }
		                    owner.service.waitingForData = false;
		                    long now = System.currentTimeMillis();
		                    Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_.hiddenprogress");
		                    owner.service.sendBroadcast(intent);
		                    if (owner.lastNotifyTime == 0) {
		                    	owner.lastNotifyTime = now;
		                    }
		                    else{
		                        if (now - owner.lastNotifyTime > 1000) {
		                        	owner.lastNotifyTime = now;
		                        }
		                    }
		                }
		            }
		        }
		    else {
		            // The download finished or is stopping. stopRequested also makes a running
		            // loader delete the cache file and quit. The wake lock is taken with a 30 s
		            // timeout before the completion broadcast.
		            StreamingMediaPlaybackService.stopRequested = true;
		            owner.service.wakeLock.acquire(30000);
		            Intent intent = new Intent("com.belvodex.fpxbgmusicstreaming_playbackcomplete");
		            owner.service.sendBroadcast(intent);
		            owner.service.stopForegroundCompat();
		            NotificationManager nm = (NotificationManager) owner.service.getSystemService(Service.NOTIFICATION_SERVICE);
		            nm.cancel(StreamingMediaPlaybackService.NOTIFY_ME_ID);
		    	}  
		}
}
