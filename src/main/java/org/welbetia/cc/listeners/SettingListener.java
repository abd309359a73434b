package org.welbetia.cc.listeners;

import org.welbetia.cc.model.ScheduleItem;

/**
 * Callback for a schedule whose delete area was clicked.
 */
public interface SettingListener
{
    void onDeleteSchedule(ScheduleItem schedule);
}
