package com.belvodex.fpxbgmusic.equalizer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused, so that its marquee
 * text keeps scrolling.
 * 
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * Always reports focus so the marquee keeps scrolling even when another view has focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	/**
	 * Deliberately does not call super, so real focus changes never reach TextView and cannot stop
	 * the marquee.
	 */
	@Override
	protected void onFocusChanged(boolean focused,int direction,Rect previouslyFocusedRect){
	}

}
