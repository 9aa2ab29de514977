package com.belvodex.fpxbgmusic.mediaplayerservice;

import android.os.Message;

import com.belvodex.fpxbgmusic.util.Logger;

/**
 * Polls every 500 ms while preparing. When the service stops preparing, clearing lastUrlSet ends
 * the loop after posting message 0 once.
 */
class PrepareWatcher
        extends
        Thread {

    final MusicService service;

    @Override
    public void run()
    {
        // only when lastUrlSet then we check, others wait!
        while (MusicService.state == PlayerState.Preparing && service.lastUrlSet) {
            // preparing has stopped: ask the handler to start over
            if (!service.preparing) {
                service.lastUrlSet = false;

                Message msg = service.serviceHandler.obtainMessage(0);
                service.serviceHandler.sendMessage(msg);
            }
            try {
                // An interrupt means a newer watcher or a stop replaced this one, so it ends here.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Logger.logError("MusicService----e--->", e.getMessage());
                return;
            }
        }
    }

    PrepareWatcher(MusicService service)
    {
        super();
        this.service = service;
    }
}
