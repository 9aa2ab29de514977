/*
 * Handles the three buttons of a song's options dialog for one SearchFragment, reading the song's
 * details from fragment fields rather than from the stored position. Play cancels the playback
 * service notification, fills blank artist and album with localized placeholders, and hands
 * everything to PlayerPager. Download replaces any running SongUrlTask with a new one, and share
 * delegates to the fragment with the position. Every click closes the dialog afterward.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.belvodex.fpxbgmusic.PlayerPager;
import com.belvodex.fpxbgmusic.R;
import com.belvodex.fpxbgmusic.player.service.StreamingMediaPlaybackService;
import com.belvodex.fpxbgmusic.search.SongUrlTask;
import com.belvodex.fpxbgmusic.util.AppUtils;

/**
 * 歌曲弹框显示，每首歌的点击事件。
 *
 */
class OptionsClickListener implements View.OnClickListener {

    private final SearchFragment searchFragment;
    /**
     * List index of the song; only the share button uses it, while the other buttons use
     * currentSong.
     */
    private int position;

    public OptionsClickListener(SearchFragment searchFragment, int position) {
        this.searchFragment = searchFragment;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                NotificationManager notificationManager =
                        (NotificationManager) searchFragment.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the playback service's notification before the player starts.
                notificationManager.cancel(StreamingMediaPlaybackService.NOTIFY_ME_ID);

                // Placeholders are written back into the fragment, so a later download click also
                // sends them instead of empty strings.
                if (searchFragment.artistName == null || searchFragment.artistName.length() <= 0) {
                    searchFragment.artistName = searchFragment.getString(R.string.UNKNOWN_ARTIST);
                }
                if (searchFragment.albumName == null || searchFragment.albumName.length() <= 0) {
                    searchFragment.albumName = searchFragment.getString(R.string.UNKNOWN_ALBUM);
                }

                PlayerPager.start(searchFragment.context, searchFragment.currentSong.url, searchFragment.songName,
                        searchFragment.artistName, searchFragment.albumName, null, searchFragment.albumArtUrl,
                        searchFragment.songSource, false);
                break;
            case R.id.button2: // do Download
                searchFragment.downloadRequested = true;

                // Only one lookup task is tracked, so a still-running earlier one is cancelled
                // before the field is overwritten.
                if (null != searchFragment.songUrlTask && !searchFragment.songUrlTask.isCancelled()) {
                    searchFragment.songUrlTask.cancel(true);
                }

                // A URL starting with "/" gets a base64-decoded prefix, and the result is stored
                // in currentSong, so a second click does not add the prefix twice.
                if (searchFragment.currentSong.url.startsWith("/")) {
                    searchFragment.currentSong.url = AppUtils.base64Decode("aHR0cDovL21wM2JlYXIuY29t") + searchFragment.currentSong.url;
                }

                searchFragment.songUrlTask = new SongUrlTask(searchFragment);
                searchFragment.songUrlTask.execute(searchFragment.currentSong.url, searchFragment.songName,
                        searchFragment.artistName, searchFragment.albumName, searchFragment.songSource);
                break;
            case R.id.button3:
                searchFragment.shareSong(position);
                break;
        }
        // Runs after every branch, including an id that no case matches.
        searchFragment.songDialog.cancel();
    }
}
