/*
 * Turns two kinds of broadcasts into MusicService commands sent through startService. An
 * audio-becoming-noisy broadcast shows a toast and sends ACTION_PAUSE. A media button broadcast
 * reads its KeyEvent extra and maps each listed key to one service action.
 */
package com.belvodex.fpxbgmusic.mediaplayerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            Toast.makeText(ctx, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
            // pause playback
            ctx.startService(new Intent(ctx, MusicService.class).setAction(MusicService.ACTION_PAUSE));
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // A button press arrives as a down and an up event; acting only on down keeps one
            // press from sending its command twice.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return;

            // Keys not listed here send nothing.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    // these are both the same
                    ctx.startService(new Intent(ctx, MusicService.class).setAction(MusicService.ACTION_TOGGLE_PLAYBACK));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    ctx.startService(new Intent(ctx, MusicService.class).setAction(MusicService.ACTION_PLAY));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    ctx.startService(new Intent(ctx, MusicService.class).setAction(MusicService.ACTION_PAUSE));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    ctx.startService(new Intent(ctx, MusicService.class).setAction(MusicService.ACTION_STOP));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    // Next maps to ACTION_SKIP, and previous maps to ACTION_REWIND, which
                    // MusicService handles by seeking to the start of the current song when
                    // playing or paused.
                    ctx.startService(new Intent(ctx, MusicService.class).setAction(MusicService.ACTION_SKIP));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    ctx.startService(new Intent(ctx, MusicService.class).setAction(MusicService.ACTION_REWIND));
                    break;
            }
        }
    }
}
