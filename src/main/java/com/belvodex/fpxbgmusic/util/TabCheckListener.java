/*
 * Radio-group listener that files the outgoing tab's current child class in activityCache, shows
 * the checked tab's cached class, and marks the switch so the following click is ignored.
 */
package com.belvodex.fpxbgmusic.util;

import android.widget.RadioGroup;

class TabCheckListener implements RadioGroup.OnCheckedChangeListener {
    final AbsActivityGroup group;

    TabCheckListener(AbsActivityGroup absActivityGroup) {
        this.group = absActivityGroup;
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        this.group.activityCache.put(this.group.selectedId, this.group.getCurrentActivity().getClass());
        this.group.selectTab(checkedId);
        this.group.showActivityNoHistory(this.group.intent);
        this.group.selectedId = checkedId;
        this.group.pendingSwitch = true;
    }
}
