/*
 * Applies player broadcasts to the PlayerPager. Buffered progress goes to the seek bar, errors and
 * completion stop and close the screen, and two actions toggle button clickability. Panel
 * visibility is persisted, a network failure opens a dialog, and a finished download is recorded
 * in preferences. The action strings are distinct, so each intent runs at most one branch.
 */
package com.belvodex.fpxbgmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvodex.fpxbgmusic.mediaplayerservice.MusicService;

class PlaybackStateReceiver extends BroadcastReceiver
{
    /**
     * Last reported panel state, written to the activity's preferences under progress_pannelFlag
     * each time it changes.
     */
    private boolean progressVisible;
    final PlayerPager pager;
 
    PlaybackStateReceiver(PlayerPager playerpager)
    {
        pager = playerpager;
    }
 
    public void onReceive(Context context,  Intent intent)
    {
        // Every intent delivered here must carry an action, since equals is called on it directly.
        String action = intent.getAction();
        if(action.equals("SecondaryProgress_update"))
        {
            // Kept on the pager as well, so ProgressSeekListener can refuse seeks beyond the
            // buffered point.
            pager.bufferedProgress = intent.getExtras().getInt("SecondaryProgress");
            pager.seekBar.setSecondaryProgress(pager.bufferedProgress);
        }
        if(action.equals("mediaplayerError"))
        {
            // Error and completion both send ACTION_STOP to the music service before closing the
            // screen.
            pager.startService(new Intent(pager, MusicService.class).setAction(MusicService.ACTION_STOP));
            pager.finish();
        }
        if(action.equals("mediaplayer_oncompletion"))
        {
            pager.startService(new Intent(pager, MusicService.class).setAction(MusicService.ACTION_STOP));
            pager.finish();
        }
        if(action.equals("org.supermusic.newdownload.play_brocast"))
        {
            // A play broadcast makes both play and pause clickable again; the UI.pause broadcast
            // below disables both.
            pager.playButton.setClickable(true);
            pager.pauseButton.setClickable(true);
        }
        if(action.equals("org.supermusic.newdownload.UI.pause"))
        {
            pager.playButton.setClickable(false);
            pager.pauseButton.setClickable(false);
        }
        if(action.equals("com.belvodex.fpxbgmusicstreaming_playbackcomplete"))
            pager.finish();
        if(action.equals("com.belvodex.fpxbgmusicstreaming_.showProgress"))
        {
            progressVisible = true;
            pager.getPreferences(Context.MODE_APPEND).edit()
                    .putBoolean("progress_pannelFlag", progressVisible).commit();
        }
        if(action.equals("com.belvodex.fpxbgmusicstreaming_.hiddenprogress"))
        {
            progressVisible = false;
            pager.getPreferences(Context.MODE_APPEND).edit()
                    .putBoolean("progress_pannelFlag", progressVisible).commit();
        }
        if(action.equals("com.belvodex.fpxbgmusicstreaming_.prompt_dialog"))
        {
            // The dialog is stored on the pager, and show is wrapped so a failure to display only
            // prints a trace.
            pager.dialog = (new android.app.AlertDialog.Builder(pager.context))
            				.setMessage("Net is ungelivable")        				   
            				.setPositiveButton("Yes", new NetErrorDialogListener(this)).create();
            try
            {
                pager.dialog.show();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
        if(action.equals("com.belvodex.fpxbgmusicstreaming_.downloadcomplete"))
        {
            // This flag lives in its own preferences file; this receiver only ever sets it to
            // true.
            pager.context.getSharedPreferences("downloadcomplet_flag", Context.MODE_PRIVATE).edit()
                    .putBoolean("downloadcomplet_flag", true).commit();
        }
    }
}
