/*
 * Makes a TextView that always reports itself focused and passes only focus gains, of the view and
 * of its window, on to TextView. Focus losses never reach TextView, so text behaviour that depends
 * on focus keeps running after focus moves elsewhere.
 */
package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class MtextView extends TextView {

	public MtextView(Context context) {
		super(context);
	}

	public MtextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MtextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if(focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if(focused) {
			super.onWindowFocusChanged(focused);
		}
	}

	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused() {
		return true;
	}

}
