/*
 * Turns incoming push messages into system notifications and keeps the device token.
 * onMessageReceived gets an id, title and text from one of three sources: the data payload, a
 * fixed fallback, or the notification payload. It passes them to showNotification, which picks the
 * screen to open from the data's typeMessage field and posts the notification under that id. The
 * id is also the pending intent's request code, so a message with an id already shown replaces the
 * earlier notification and its intent.
 */
package com.weldavel.my_passengers_bus.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.SplashLoginActivity;
import com.weldavel.my_passengers_bus.base.EsApplication;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.views.messages.MessagesActivity;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    /**
     * These are values of the data payload's typeMessage field. Only TYPE_FCM_MESSAGE changes
     * which activity opens. TYPE_FCM_DEFAULT is also used as the notification id for data messages
     * that have no message.
     */
    public static final int TYPE_FCM_DEFAULT = 0;
    public static final int TYPE_FCM_MESSAGE = 1;
    public static final int TYPE_FCM_GEOFENCE = 2;

    /**
     * The push service hands this device's id over here; it is kept for the back end.
     */
    @Override
    public void onNewToken(String token) {
        EsApplication.getInstance().setIdDispositivo(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().get("message") != null) {
                String messageBody = remoteMessage.getData().get("message");
                String title = remoteMessage.getData().get("title");
                // The id arrives as a string in the data map, so a missing or non-numeric id makes
                // parseInt throw NumberFormatException.
                int id = Integer.parseInt(remoteMessage.getData().get("id"));
                showNotification(id, title, messageBody, remoteMessage.getData());
            } else {
                // Data without a message field always gets id 0, so each such notification
                // replaces the previous one. Passing null data sends the tap to the splash screen.
                showNotification(TYPE_FCM_DEFAULT, "My Passengers", "Nueva notificaci\u00f3n", null);
            }
        } else if (remoteMessage.getNotification() != null) {
            // Otherwise check if message contains a notification payload.
            String messageBody = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            // Notification payloads carry no id, so one is drawn from 0 to 499. Two messages that
            // draw the same number share one notification slot and one pending intent.
            showNotification(getRandom().nextInt(500), title, messageBody, null);
        }
    }

    private void showNotification(int id, String title, String messageBody, Map<String, String> data) {

        // Creates an Intent for the Activity
        int typeNotification = data != null && data.containsKey("typeMessage")
                ? Integer.parseInt(data.get("typeMessage")) : TYPE_FCM_DEFAULT;

        Intent intent;
        // Null data or a missing typeMessage counts as TYPE_FCM_DEFAULT, so only an explicit value
        // of 1 leads to MessagesActivity.
        if (typeNotification == TYPE_FCM_MESSAGE) {
            intent = new Intent(this, MessagesActivity.class);
            // The extra field holds a Student as JSON. Gson rebuilds it, and it travels to
            // MessagesActivity under the key extra_student.
            intent.putExtra("extra_student", (Serializable) new Gson().fromJson(data.get("extra"), Student.class));
        } else {
            intent = new Intent(this, SplashLoginActivity.class);
        }
        Log.i("FCM", "typeNotification : " + typeNotification);

        // The request code is the notification's id, so each notification keeps its own pending
        // intent; FLAG_UPDATE_CURRENT gives one that replaces a notification of the same id its own
        // extras, and FLAG_ONE_SHOT means the pending intent can be used only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Creates the PendingIntent
        PendingIntent notifyIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The big text style shows the full message when the notification is expanded, while
        // setContentText gives the collapsed one-line view.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();

        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(messageBody);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(notifyIntent)
                .setStyle(bigTextStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
    }

    private static Random random;

    /**
     * Creates one shared Random on the first call and returns the same instance afterwards.
     */
    public static Random getRandom() {
        if (random == null) {
            random = new Random();
        }
        return random;
    }
}
