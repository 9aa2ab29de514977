/*
 * Caches the title and info TextViews of one More-list row so MoreListAdapter can rebind a
 * recycled row without looking them up again.
 */
package com.belvodex.fpxbgmusic.fragment;

import android.widget.TextView;

class MoreItemHolder {

	final MoreListAdapter adapter;
	// itemTítulo
	TextView titleView;
	// itemTexto informativo
	TextView infoView;

	MoreItemHolder(MoreListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
