package com.belvodex.fpxbgmusic;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Function event when click on new folder dialog.
 */
class NewFolderDialogListener implements DialogInterface.OnClickListener {
    final EditText folderNameInput;
    final MainActivity1_scan activity;

    NewFolderDialogListener(MainActivity1_scan scanActivity, EditText input) {
        this.activity = scanActivity;
        this.folderNameInput = input;
    }

    /**
     * A name rejected by isInvalidName shows a toast and creates nothing. Otherwise the
     * trimmed name is created and the browser is reloaded even when creation threw; in that case
     * the exception message is shown.
     */
    public void onClick(DialogInterface dialog, int which) {
        String folderName = this.folderNameInput.getText().toString();
        if (this.activity.isInvalidName(folderName)) {
            Toast.makeText(this.activity, "Illegal folder name", Toast.LENGTH_LONG).show();
        } else {
            try {
                this.activity.browser.createFolder(folderName.trim());
            } catch (Exception e) {
                Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            this.activity.browser.reload();
        }

    }
}
