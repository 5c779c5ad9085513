/*
 * Checks how the push-message service turns incoming messages into notifications, and what tapping
 * each notification opens. Each test gets a service instance that has run onCreate under
 * Robolectric. It feeds the service RemoteMessage objects built from flat key/value bundles and
 * finds the posted notifications through the shadow notification manager, by id. The Intent saved
 * in each notification's PendingIntent shows the target activity and the Student extra. A new
 * token is checked against the device id held by the application singleton.
 */
package com.weldavel.my_passengers_bus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.weldavel.my_passengers_bus.base.EsApplication;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.services.MyFirebaseMessagingService;
import com.weldavel.my_passengers_bus.views.messages.MessagesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Rebuilt in setUp for every test, so no notification or state carries over between messages
     * in different tests.
     */
    private MyFirebaseMessagingService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Shadow of the application's notification manager; getNotification(id) finds what the
        // service posted under the message's id.
        notifications = shadowOf((NotificationManager) AppTestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Arguments alternate key, value: index i is a key and i + 1 its value, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. The message is handed straight to
     * onMessageReceived, as the messaging library would.
     */
    private void receive(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private static String text(Notification notification, String key) {
        // Reads the title or text the builder stored in the notification's extras; a missing key
        // makes toString throw NullPointerException.
        return notification.extras.getCharSequence(key).toString();
    }

    private static Intent tap(Notification notification) {
        // The PendingIntent shadow keeps the Intent it was made from, which is what a tap would
        // launch.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** Job 14: a data message of type 1 is shown under its id; its tap opens the student's messages. */
    @Test
    public void messageOfType1OpensStudentsMessages() {
        // The id value 101 becomes the notification id read below, and "extra" carries the student
        // as JSON.
        receive("message", "Ana subió al bus", "title", "Ruta Norte", "id", "101", "typeMessage", "1",
                "extra", "{\"pkStudId\":\"101\",\"studName\":\"Ana Martínez\"}");
        Notification notification = notifications.getNotification(101);
        assertEquals("Ruta Norte", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Ana subió al bus", text(notification, Notification.EXTRA_TEXT));
        Intent intent = tap(notification);
        assertEquals(MessagesActivity.class.getName(), intent.getComponent().getClassName());
        // The JSON in "extra" arrives as a serialized Student under "extra_student", with the same
        // pkStudId.
        assertEquals("101", ((Student) intent.getSerializableExtra("extra_student")).getPkStudId());
    }

    /** Job 14: two type-1 messages about two students; each notification opens its own student. */
    @Test
    public void eachMessageNotificationOpensItsOwnStudent() {
        receive("message", "Ana subió al bus", "title", "Ruta Norte", "id", "101", "typeMessage", "1",
                "extra", "{\"pkStudId\":\"101\",\"studName\":\"Ana Martínez\"}");
        receive("message", "Luis subió al bus", "title", "Ruta Norte", "id", "102", "typeMessage", "1",
                "extra", "{\"pkStudId\":\"102\",\"studName\":\"Luis Pérez\"}");
        // Ids 101 and 102 give two notifications, and reading both shows the second message's
        // PendingIntent did not replace the first one's student.
        assertEquals("102", ((Student) tap(notifications.getNotification(102)).getSerializableExtra("extra_student")).getPkStudId());
        assertEquals("101", ((Student) tap(notifications.getNotification(101)).getSerializableExtra("extra_student")).getPkStudId());
    }

    /**
     * The other kinds: a notification-only message shows its title and body; another type opens
     * the splash screen; data without "message" gives the default notification (id 0); a new
     * token is kept as the push id.
     */
    @Test
    public void otherMessagesAndNewToken() {
        // The "gcm.notification." keys make the bundle read as a notification message with a title
        // and a body, not a data message.
        receive("gcm.notification.e", "1", "gcm.notification.title", "Aviso", "gcm.notification.body", "Ruta cancelada");
        // The message has no id key, so the single notification is taken by position.
        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Aviso", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Ruta cancelada", text(notification, Notification.EXTRA_TEXT));

        // A typeMessage other than 1 (here 2) sends the tap to SplashLoginActivity instead of
        // MessagesActivity.
        receive("message", "El bus está cerca", "title", "Ruta Norte", "id", "102", "typeMessage", "2");
        assertEquals(SplashLoginActivity.class.getName(), tap(notifications.getNotification(102)).getComponent().getClassName());

        // With no "message" key the service posts its default notification under id 0, with a
        // fixed title and text.
        receive("title", "Ruta Norte");
        notification = notifications.getNotification(0);
        assertEquals("My Passengers", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Nueva notificación", text(notification, Notification.EXTRA_TEXT));
        assertEquals(SplashLoginActivity.class.getName(), tap(notification).getComponent().getClassName());

        // onNewToken stores the token on the application singleton, where it is read back as the
        // device id.
        service.onNewToken("token-8");
        assertEquals("token-8", EsApplication.getInstance().getIdDispositivo());
    }
}
