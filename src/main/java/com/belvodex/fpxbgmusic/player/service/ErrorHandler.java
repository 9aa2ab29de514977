package com.belvodex.fpxbgmusic.player.service;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.belvodex.fpxbgmusic.util.Logger;

/**
 * 流量缓存异常处理
 */
class ErrorHandler implements MediaPlayer.OnErrorListener
{
    /**
     * Reloads the downloaded file when the player reports an error; service is the
     * StreamDownloader whose player, file and listeners are reused.
     */
    final StreamDownloader service;

    ErrorHandler(StreamDownloader aThis)
    {
        this.service = aThis;
    }

    //处理产生的异常
    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        // Only the default branch reports the error as unhandled, unless its retry restarted
        // playback, and MediaPlayer then calls the completion listener.
        boolean handled = true;
        switch (what)
        {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            {
                // 重新加载已下载的内容并回到原来的播放位置
                service.player.reset();
                // reset puts the player back to idle, the only state where setDataSource is
                // accepted; prepare must follow it and come before seekTo.
                try
                {
                    service.player.setWakeMode(service.service, PowerManager.PARTIAL_WAKE_LOCK);
                    service.player.setDataSource(service.downloadFile.getAbsolutePath());
                    service.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    service.player.setOnCompletionListener(service.completionListener);
                    service.player.setOnErrorListener(service.errorListener);
                    service.player.prepare();
                    // This returns to the saved resume position but does not start playback;
                    // unlike the -38 path, no start() follows.
                    service.player.seekTo(service.service.retryCount);
                }
                catch (Exception e)
                {
                    Logger.logError(getClass().getName(), "Error updating to newly loaded content.", e);
                    StreamingMediaPlaybackService.isServiceAlive = true;
                }
                break;
            }

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                // A released player can't be reused, so a fresh instance replaces it and plays the
                // downloaded file on from the last recorded position.
                service.player.release();
                service.player = new MediaPlayer();
                service.player.setWakeMode(service.service, PowerManager.PARTIAL_WAKE_LOCK);
                try
                {
                    service.player.setDataSource(service.downloadFile.getAbsolutePath());
                    service.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    service.player.setOnCompletionListener(service.completionListener);
                    service.player.setOnErrorListener(service.errorListener);
                    service.player.prepare();
                    service.player.seekTo(service.service.retryCount);
                    service.player.start();
                }
                catch (Exception e)
                {
                    Logger.logError(getClass().getName(), "Error updating to newly loaded content.", e);
                }
                break;
            }

            default:
                // -38，0的错误：重新加载并从出错位置继续播放，超过次数后提示用户
                if (what == -38 && extra == 0)
                {
                    // Counts retries: the ninth -38 error, or a promptState of -1, gives up and
                    // asks the UI to prompt the user.
                    service.loadCount++;
                    if (service.loadCount > 8 || service.promptState == -1)
                    {
                        Logger.logError(getClass().getName(), " can't repair error");
                        Intent intent = new Intent(
                                "com.belvodex.fpxbgmusicstreaming_.prompt_dialog");
                        service.service.sendBroadcast(intent);
                        StreamingMediaPlaybackService.isServiceAlive = true;
                        break;
                    }
                    else
                    {

                        try
                        {
                            // Retry only while the saved position lies before duration; otherwise
                            // nothing is reloaded.
                            if (service.promptState < service.duration)
                            {
                                // Held on the service lock so other users of playerLock don't
                                // touch the player mid-reload.
                                synchronized (service.service.playerLock)
                                {
                                    service.player.reset();
                                    service.player.setWakeMode(service.service,
                                            PowerManager.PARTIAL_WAKE_LOCK);
                                    service.player.setDataSource(service.downloadFile
                                            .getAbsolutePath());
                                    service.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    service.player
                                            .setOnCompletionListener(service.completionListener);
                                    service.player.setOnErrorListener(service.errorListener);
                                    service.player.prepare();

                                    service.player.seekTo(service.promptState);
                                    service.player.start();
                                    return true;
                                }
                            }

                        }
                        catch (Exception e)
                        {
                            Logger.logWarn("StreamingMediaPlaybackService", "", e);
                        }
                    }
                }
                // A retry that restarted playback has returned above; any other case is
                // returned as unhandled.
                Logger.logError("StreamingMediaPlayer", "Error: " + what + "," + extra);
                handled = false;
                break;

        }
        return handled;
    }

}
