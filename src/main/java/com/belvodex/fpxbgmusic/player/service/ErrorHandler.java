/*
 * Handles playback errors for a StreamDownloader by rebuilding its MediaPlayer on the downloaded
 * file, reusing the owner's completion and error listeners so later errors come back here. An
 * unknown error reloads and seeks to the service's last position without starting; a dead media
 * server gets a new player that resumes at once; an error with what -38 and extra 0 is retried
 * from owner.promptState until loadCount passes 8, after which a prompt broadcast is sent and
 * stopRequested is set.
 */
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
     * Reloads the downloaded file when the player reports an error; owner is the
     * StreamDownloader whose player, file and listeners are reused.
     */
    final StreamDownloader owner;

    ErrorHandler(StreamDownloader owner)
    {
        this.owner = owner;
    }

    //处理产生的异常
    @Override
    public boolean onError(MediaPlayer player, int what, int extra)
    {
        // Only the default branch reports the error as unhandled, unless its retry restarted
        // playback, and MediaPlayer then calls the completion listener.
        boolean handled = true;
        // what picks the branch; extra matters only in the default case.
        switch (what)
        {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
            {
                // 重新加载已下载的内容并回到原来的播放位置
                owner.player.reset();
                try
                {
                    // After reset the player is idle, so the whole setup is repeated before the
                    // blocking prepare.
                    owner.player.setWakeMode(owner.service, PowerManager.PARTIAL_WAKE_LOCK);
                    owner.player.setDataSource(owner.downloadFile.getAbsolutePath());
                    owner.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    owner.player.setOnCompletionListener(owner.completionListener);
                    owner.player.setOnErrorListener(owner.errorListener);
                    owner.player.prepare();
                    // No start follows, so the player waits at lastPosition until other code
                    // starts it.
                    owner.player.seekTo(owner.service.lastPosition);
                }
                catch (Exception e)
                {
                    Logger.logError(getClass().getName(), "Error updating to newly loaded content.", e);
                    // A failed reload is not retried here; the service's stopRequested flag is set
                    // instead.
                    StreamingMediaPlaybackService.stopRequested = true;
                }
                break;
            }

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: {
                // A released player can't be reused, so a fresh instance replaces it and plays the
                // downloaded file on from the last recorded position.
                owner.player.release();
                owner.player = new MediaPlayer();
                owner.player.setWakeMode(owner.service, PowerManager.PARTIAL_WAKE_LOCK);
                try
                {
                    owner.player.setDataSource(owner.downloadFile.getAbsolutePath());
                    owner.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    owner.player.setOnCompletionListener(owner.completionListener);
                    owner.player.setOnErrorListener(owner.errorListener);
                    owner.player.prepare();
                    owner.player.seekTo(owner.service.lastPosition);
                    // Unlike the unknown-error branch, this one starts playback right away.
                    owner.player.start();
                }
                catch (Exception e)
                {
                    // Here a failure is only logged and stopRequested is left unchanged.
                    Logger.logError(getClass().getName(), "Error updating to newly loaded content.", e);
                }
                break;
            }

            default:
                // -38，0的错误：重新加载并从出错位置继续播放，超过次数后提示用户
                if (what == -38 && extra == 0)
                {
                    // Counts attempts across errors; for example a count of 8 becomes 9 here and
                    // takes the prompt branch.
                    owner.loadCount++;
                    if (owner.loadCount > 8 || owner.promptState == -1)
                    {
                        Logger.logError(getClass().getName(), " can't repair error");
                        Intent intent = new Intent(
                                "com.belvodex.fpxbgmusicstreaming_.prompt_dialog");
                        // The break after this leaves the switch with handled still true, so this
                        // error is reported as handled.
                        owner.service.sendBroadcast(intent);
                        StreamingMediaPlaybackService.stopRequested = true;
                        break;
                    }
                    else
                    {

                        try
                        {
                            // promptState serves as the resume position, so a retry runs only
                            // while it lies before owner.duration; otherwise control falls to the
                            // unhandled report below.
                            if (owner.promptState < owner.duration)
                            {
                                // Holds the service's playerLock so the reset and reload don't
                                // interleave with other code locking the same object.
                                synchronized (owner.service.playerLock)
                                {
                                    owner.player.reset();
                                    owner.player.setWakeMode(owner.service,
                                            PowerManager.PARTIAL_WAKE_LOCK);
                                    owner.player.setDataSource(owner.downloadFile
                                            .getAbsolutePath());
                                    owner.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    owner.player
                                            .setOnCompletionListener(owner.completionListener);
                                    owner.player.setOnErrorListener(owner.errorListener);
                                    owner.player.prepare();

                                    owner.player.seekTo(owner.promptState);
                                    owner.player.start();
                                    // Returning here skips the unhandled report and reports the
                                    // error as handled.
                                    return true;
                                }
                            }

                        }
                        catch (Exception e)
                        {
                            // A failed retry is only logged as a warning and is then reported as
                            // unhandled below.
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
