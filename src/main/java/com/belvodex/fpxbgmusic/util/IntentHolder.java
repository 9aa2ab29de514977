/*
 * Lazily created singleton holding one Intent that callers set and later read back. getInstance is
 * not synchronized.
 */
package com.belvodex.fpxbgmusic.util;

import android.content.Intent;

public class IntentHolder {
	public static	IntentHolder instance;
	private Intent intent;
	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	private IntentHolder(){
		
	}
	public static	IntentHolder getInstance(){
		if(instance==null){
			instance=new IntentHolder();
		}
		return instance;
	}
}
