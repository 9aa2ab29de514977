/*
 * Row cache for ContainerAdapter that keeps the row's text view, looked up once when the row is
 * inflated.
 */
package com.belvodex.fpxbgmusic;

import android.widget.TextView;

public class ItemHolder {
	final ContainerAdapter adapter;
    TextView textView;
    public ItemHolder(ContainerAdapter adapt) {
        adapter = adapt;
    }
}
