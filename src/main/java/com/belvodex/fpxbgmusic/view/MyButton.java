/*
 * Button subclass whose createDrawable turns a pair of drawable ids into a StateListDrawable with
 * a pressed look and a default look; the constructor only defers to Button.
 */
package com.belvodex.fpxbgmusic.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button whose background is built from a pair of drawables: the default one and the pressed one.
 */
public class MyButton extends Button {

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * resIds holds {default, pressed} drawable ids. Uses only its argument, so any button can build
	 * the drawable for another one.
	 */
	public Drawable createDrawable(int[] resIds) {
		Resources res = getContext().getResources();
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry must be added first: a StateListDrawable uses the first entry that
		// matches, and the empty state set added next matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(resIds[1]));
		drawable.addState(new int[] {}, res.getDrawable(resIds[0]));
		return drawable;
	}
}
