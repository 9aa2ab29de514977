/*
 * When the lyrics drawer closes, the pager's handle image goes back to the normal drawable that
 * the open listener replaced.
 */
package com.belvodex.fpxbgmusic;

class LyricsDrawerCloseListener
    implements android.widget.SlidingDrawer.OnDrawerCloseListener
{

    final PlayerPager pager;

    LyricsDrawerCloseListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    public void onDrawerClosed()
    {
        pager.handleButton.setImageResource(R.drawable.lyrics_handle_shrinkdrawable);
    }
}
