/*
 * Firebase messaging service that shows a system notification for incoming messages with a data
 * payload. The notification text is the payload's "message" entry. onMessageReceived logs each
 * message and hands that text to sendNotification. sendNotification builds an intent that reopens
 * AndroidLauncher, configures the notification on the app's default channel, creates that channel
 * on Android 8.0 and later, and posts it. onNewToken passes each refreshed token to
 * sendRegistrationToServer.
 */
package com.belreno.game.pushes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belreno.game.AndroidLauncher;
import com.belreno.game.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushService extends FirebaseMessagingService {
    private static final String TAG = "PushService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map data = remoteMessage.getData();
        // If there is data
        if (data.size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            sendNotification((String)data.get("message"));
        }
        // A notification part is only logged here; its body is not shown by this method.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
    }

    /*
        * sendNotification
        *
        * display the notification in the notification bar
        *
        * Args:
        *   message (String): body of the push
        */
    private void sendNotification(String message) {
        Intent intent = new Intent(this, AndroidLauncher.class);
        // If AndroidLauncher is already in the task, the activities above it are closed instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, so a second tap on the same
        // notification does nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /*Request code*/,
                intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The same channel id is used both for the builder and for the channel created below, so
        // the notification lands on that channel.
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(getString(R.string.default_notification_title))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[] { 500, 500, 500, 500 })
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        getSharedPreferences("", Context.MODE_PRIVATE);
        int nextId = 0;;

        // Posting with the same id 0 each time replaces the previous notification rather than
        // adding another.
        notificationManager.notify(nextId, notificationBuilder.build());
    }
}
