/*
 * Starts a WriteTagsTask for the edit pager, keeping only a weak reference to it, and disables
 * Save. WriteTagsTask re-enables Save only when writing fails.
 */
package com.belvodex.fpxbgmusic;

import android.view.View;

import java.lang.ref.WeakReference;

class SaveTagsClickListener implements View.OnClickListener {
    final EditPager pager;

    SaveTagsClickListener(EditPager editPager) {
        pager = editPager;
    }

    public void onClick(View view) {
        pager.writeTagsTaskRef = new WeakReference<WriteTagsTask>(new WriteTagsTask(pager));
        pager.writeTagsTaskRef.get().execute(new Void[0]);
        pager.saveButton.setEnabled(false);
    }
}
