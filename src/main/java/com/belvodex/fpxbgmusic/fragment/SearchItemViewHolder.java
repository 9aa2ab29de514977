/*
 * Holds one search row's text views so rows skip repeated lookups.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.widget.TextView;

class SearchItemViewHolder {
    TextView numView;
    TextView songView;
    TextView artistView;
    TextView albumView;
    TextView sizeView;
}
