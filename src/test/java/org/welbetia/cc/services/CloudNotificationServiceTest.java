/*
 * Checks that CloudNotificationService posts a notification only for a message that carries
 * gcm.notification.body. deliver builds a new service for each message, creates it and sends it
 * one start command with the message as its intent. The notification's text, its channel, the
 * channel's name and the HomeActivity target of its content intent are then read from the
 * NotificationManager and its shadow.
 */
package org.welbetia.cc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.welbetia.cc.Host;
import org.welbetia.cc.views.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class CloudNotificationServiceTest {

    void deliver(Intent message) {
        Robolectric.buildService(CloudNotificationService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aMessageWithABodyPostsANotificationThatOpensTheApp() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent().putExtra("from", "sender").putExtra("data", "no notification"));
        // A message with only data and no body leaves no notification.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        deliver(new Intent().putExtra("from", "sender").putExtra("gcm.notification.body", "Try the candle preset"));
        // Index 0 is the only notification, since the first message posted none.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Try the candle preset", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ColorCalibrator", notification.getChannelId());
        // The channel exists under the same id, which shows the service created it before posting.
        assertEquals("ColorCalibrator", manager.getNotificationChannel("ColorCalibrator").getName().toString());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
