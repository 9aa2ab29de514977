package com.belvodex.fpxbgmusic.library;

/**
 * Notified when a tab is selected.
 */
public interface TabSelectionListener {
    /**
     * position is the index of the tab that was just selected.
     */
    public void onTabSelected(int position);
}
