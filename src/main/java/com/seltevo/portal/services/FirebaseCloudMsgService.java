/*
 * Turns incoming Firebase Cloud Messaging data payloads into system notifications.
 * onMessageReceived pulls the subject, content and optional change-request id from the payload and
 * hands them to createNotification, which is static and can also be called directly. Tapping a
 * notification opens SplashActivity, with the id passed as an extra. On Android 8.0 and higher, a
 * channel is created before each post.
 */
package com.seltevo.portal.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.seltevo.portal.R;
import com.seltevo.portal.activity.home.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseCloudMsgService extends FirebaseMessagingService {

    public static final String CHANNEL_ID = "CHANNEL_ID";
    public static final String CR_ID_EXTRA = "CR_ID_EXTRA";

    public FirebaseCloudMsgService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // A payload key that is missing yields null. A null "content" posts an empty text, and a
        // null "data" value simply leaves out the CR extra.
        String content = data.get("content");
        createNotification(this, data.get("subject"), content == null ? "" : content, data.get("data"));
    }

    /**
     * Content is passed to Html.fromHtml, so it is shown with HTML formatting and must not be
     * null.
     */
    public static void createNotification(Context context, String title, String content, String CR) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (CR != null) {
            intent.putExtra(CR_ID_EXTRA, CR);
        }

        // The current time, cut to an int (its low 32 bits, possibly negative), is the request
        // code, so each notification gets its own PendingIntent. With a shared request code,
        // FLAG_UPDATE_CURRENT would overwrite the CR extra of an earlier unopened notification. A
        // mutability flag is required from Android 12, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, Long.valueOf(System.currentTimeMillis()).intValue(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The channel id here must match the channel created below, or the notification is not
        // shown on Android 8.0 and higher. Priority, lights and vibration set on the builder only
        // apply below Android 8.0; later versions use the channel's settings.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "HR_PORTAL")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setStyle(
                                new NotificationCompat
                                        .BigTextStyle()
                                        .bigText(Html.fromHtml(content))
                        )
                        .setContentText(Html.fromHtml(content))
                        .setAutoCancel(true)
                        .setLights(Color.RED, 1000, 300)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels are required on Android 8.0 (API level 26) and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not change its importance, so this
            // call can run on every post.
            NotificationChannel channel = new NotificationChannel("HR_PORTAL", context.getString(R.string.app_name), importance);
            channel.setDescription(content);

            channel.setShowBadge(true);
            channel.canShowBadge();
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        // Also keyed on the current time, so each new message adds a notification instead of
        // replacing the last one.
        notificationManager.notify(Long.valueOf(System.currentTimeMillis()).intValue(), builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("checkResultToken", "NEW TOKEN_____________________________________________");
        Log.d("checkResultToken", "______________________________________________________");
    }
}
