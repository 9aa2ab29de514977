/*
 * Click listener that, on a click of the already-checked tab, reloads that tab's first activity
 * from activityMap.
 */
package com.belvodex.fpxbgmusic.util;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final AbsActivityGroup group;

    TabClickListener(AbsActivityGroup absActivityGroup) {
        this.group = absActivityGroup;
    }

    public void onClick(View v) {
        // A RadioButton runs the check listener before this one, so a click that changed tabs
        // finds pendingSwitch set and only clears it.
        if (!group.pendingSwitch) {
            group.intent.setClass(group, group.activityMap.get(group.selectedId));
            group.showActivityNoHistory(group.intent);
        }
        group.pendingSwitch = false;
    }
}
