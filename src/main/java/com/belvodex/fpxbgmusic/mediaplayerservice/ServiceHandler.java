/*
 * Acts on two message codes for the media service: 300, posted once the URL check passes, and 0,
 * posted by the prepare watcher. Each prepare uses the data URI of the intent given at
 * construction and is preceded by an audio-focus request. Code 300 during Retrieving, Playing,
 * Paused or Stopped prepares at once; during Preparing it starts a watcher that later posts 0 to
 * reset the shared player and prepare again.
 */
package com.belvodex.fpxbgmusic.mediaplayerservice;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

// 继承自Handler，运用Handler机制作为异步任务来执行
class ServiceHandler
        extends
        Handler {

    final MusicService service;
    private Intent intent;

    public ServiceHandler(MusicService service, Intent intent)
    {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what) {
            case 300:
                // the url has been checked
                if (MusicService.state == PlayerState.Retrieving) {
                    service.currentUri = intent.getData();
                    service.playWhenReady = true;
                    if (service.playWhenReady) {
                        service.requestAudioFocus();
                        service.prepareSong(service.currentUri.toString());
                    }
                    break;

                }
                // A prepared or stopped player stores the new URI and starts preparing it.
                if (MusicService.state == PlayerState.Playing || MusicService.state == PlayerState.Paused
                        || MusicService.state == PlayerState.Stopped) {
                    service.requestAudioFocus();
                    service.currentUri = intent.getData();
                    service.prepareSong(intent.getData().toString());
                }
                else if (MusicService.state == PlayerState.Preparing) {
                    // The running prepare belongs to an older URI; ignorePrepared tells its
                    // completion to be dropped, and lastUrlSet keeps the watcher loop alive.
                    service.ignorePrepared = true;
                    service.lastUrlSet = true;
                    // Interrupting ends the old watcher's sleep and its run, so one watcher polls
                    // at a time.
                    if (service.prepareWatcher != null) {
                        service.prepareWatcher.interrupt();
                        service.prepareWatcher = null;
                    }

                    // start the thread
                    service.prepareWatcher = new PrepareWatcher(service);
                    service.prepareWatcher.start();
                }
                break;
            case 0:
                // stop the watcher and prepare the song again from scratch
                if (service.prepareWatcher != null) {
                    service.prepareWatcher.interrupt();
                    service.prepareWatcher = null;
                }

                // Reset returns the player to its idle state so a new data source can be set.
                MusicService.mediaPlayer.reset();
                MusicService.state = PlayerState.Stopped;
                service.requestAudioFocus();
                service.currentUri = intent.getData();
                service.prepareSong(intent.getData().toString());
                break;
            default:
                break;
        }
    }
}
