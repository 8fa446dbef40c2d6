package com.zenvalin.magazine.utils.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvalin.magazine.R;
import com.zenvalin.magazine.activities.ShelfActivity;
import com.zenvalin.magazine.managers.PushNotificationManager;
import com.zenvalin.magazine.utils.events.PushNotificationEvent;

import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles incoming FCM messages: a data payload goes to a subscribed PushNotificationEvent
 * listener when one exists, otherwise a system notification is shown.
 */
public class ZenvalinFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "ZenvalinFCMService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Stays true unless a data payload was handed to a subscriber; only then is the system
        // notification skipped.
        boolean sendNotification = true;

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // Store pushNotification payload.
            PushNotificationManager.getInstance().message = remoteMessage.getData();
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // A null notification leaves the one stored from an earlier message in place.
            if(notification != null){
                PushNotificationManager.getInstance().notification = notification;
            }
            // Check if the app is listening to push notifications.
            if (EventBus.getDefault().hasSubscriberForEvent(PushNotificationEvent.class)){
                // Let the listening app handle the push notification
                PushNotificationEvent event = new PushNotificationEvent();
                // The event carries no data; subscribers read the payload stored in
                // PushNotificationManager.
                EventBus.getDefault().post(event);
                // No system notification is shown in this case.
                sendNotification = false;
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null && sendNotification) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Send out push notification with reader.
            sendNotification(notification.getTitle(), notification.getBody(), notification.getImageUrl());
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title FCM message title.
     * @param body FCM message body.
     * @param uri Optional uri for a bitmap, used as the large icon of the notification
     */
    private void sendNotification(String title, String body, Uri uri) {
        Intent intent = new Intent(this, ShelfActivity.class);
        // If ShelfActivity is already in the task, the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT the intent can fire only once; FLAG_IMMUTABLE is required when
        // targeting Android 12 or later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Load bitmap if url is defined.
        Bitmap bitmap = null;
        if (uri != null){
            try {
                FutureTarget<Bitmap> futureTarget =
                        Glide.with(this)
                                .asBitmap()
                                .load(uri)
                                .submit();

                // Blocks until Glide has loaded the image, which is allowed because
                // onMessageReceived runs off the main thread. On failure the bitmap stays null and
                // the notification has no large icon.
                bitmap = futureTarget.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The vibrate pattern alternates wait and vibrate: wait 1 s, vibrate 1 s, wait 1 s,
        // vibrate 1 s, wait 1 s. From Oreo on, sound and vibration come from the channel instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification_icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLargeIcon(bitmap)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists keeps its importance; only the name is
            // updated.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
