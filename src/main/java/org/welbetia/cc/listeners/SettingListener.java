package org.welbetia.cc.listeners;

import org.welbetia.cc.model.ScheduleItem;

/**
 * Callback for when the edited schedule changes.
 */
public interface SettingListener
{
    void onScheduleChanged(ScheduleItem schedule);
}
