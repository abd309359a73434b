package org.welbetia.cc.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.welbetia.cc.views.HomeActivity;

import osg.halfcycle.cC.R;

/**
 * Creates and configures a notification that may be used to ensure the
 * app notifies the user in the Android status bar.
 */
public class NotificationHelper {
    
    /**
     * Builds, initializes and returns a new Notification instance given the
     * referenced values.
     */
    public static Notification buildNotification(Context context, String name, String message) {
        // ONE_SHOT: the pending intent can be sent only once.
        int flags = PendingIntent.FLAG_ONE_SHOT;
        PendingIntent content = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), flags);
        
        // The same id is used to find or create the channel below.
        String channelId = "ColorCalibrator";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentText(message)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentIntent(content);
    
        // 26 or greater for notification channel...
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; the channel is created only once and reused after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = manager.getNotificationChannel(channelId);
            if (channel == null) {
                // Once created, the channel keeps its name and importance; later calls do not
                // change them.
                channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_MIN);
                manager.createNotificationChannel(channel);
            }
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
        }
        
        return builder.build();
    }
    
}
