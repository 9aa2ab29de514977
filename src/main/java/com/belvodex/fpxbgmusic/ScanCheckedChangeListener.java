package com.belvodex.fpxbgmusic;

import android.widget.CompoundButton;

/**
 * Function check or uncheck
 *
 * @see ScanCheckedChangeListener#onCheckedChanged(CompoundButton, boolean)
 */
class ScanCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MainActivity_scan activity;

    ScanCheckedChangeListener(MainActivity_scan scanActivity) {
        activity = scanActivity;
    }

    /**
     * Reads the state from the button itself. The browser selects every folder when the box is
     * checked and clears all of them when it is unchecked.
     */
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button.isChecked()) {
            activity.browser.selectAll(true);
        } else {
            activity.browser.selectAll(false);
        }
    }
}
