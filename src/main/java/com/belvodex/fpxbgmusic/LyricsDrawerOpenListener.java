/*
 * When the lyrics drawer opens, the pager's handle image switches to the down drawable, which the
 * close listener undoes.
 */
package com.belvodex.fpxbgmusic;

class LyricsDrawerOpenListener
    implements android.widget.SlidingDrawer.OnDrawerOpenListener
{

    final PlayerPager pager;

    LyricsDrawerOpenListener(PlayerPager playerpager)
    {
        pager = playerpager;
    }

    public void onDrawerOpened()
    {
        pager.handleButton.setImageResource(R.drawable.lyrics_handle_shrinkdrawable_down);
    }
}
