/*
 * Drives the messaging screen under Robolectric and checks what reaches each of the four rostered
 * students through the BackendServer stub. open() starts the screen from an intent built
 * elsewhere, either by a route-list tap or by a notification passed through SplashLoginActivity,
 * and waits for its three message rows. send() types a message, sends it and waits for the screen
 * to finish, and assertPushed() then compares each student's latest push with the expected
 * recipients.
 */
package com.weldavel.my_passengers_bus.views.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.SplashLoginActivity;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.views.transport.RutasFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stub.backend.BackendServer;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    private static MessagesActivity open(Intent intent) throws Exception {
        final MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
        final ListView messages = activity.findViewById(R.id.messagesListView);
        // Loading is asynchronous, so the screen counts as ready once three message rows are laid
        // out and its progress dialog has closed.
        AppTestSupport.waitFor(() -> messages.getChildCount() == 3 && !activity.getProcessDialog().isShowing());
        return activity;
    }


    private static String recipients(MessagesActivity activity) {
        return ((EditText) activity.findViewById(R.id.edittext_destinatarios)).getText().toString();
    }

    /**
     * Types a message, sends it and waits until the screen closes.
     */
    private static void send(final MessagesActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.edittext_mensaje)).setText(text);
        activity.findViewById(R.id.button_mensaje).performClick();
        // Sending finishes the activity, so finishing marks the end of the send, and the toast is
        // checked only after that.
        AppTestSupport.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.success_message_sent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The listed students' last push is the text (type 1); the others got no such push.
     */
    private static void assertPushed(String text, String... studentIds) {
        // Every rostered student is checked both ways, so an extra recipient fails just as a
        // missing one does, and the failure message is the student's id.
        for (String id : Arrays.asList("101", "102", "103", "104")) {
            List<BackendServer.Push> pushes = BackendServer.pushes(id);
            BackendServer.Push last = pushes.isEmpty() ? null : pushes.get(pushes.size() - 1);
            // A student with no pushes, or whose latest push is of another type or text, counts as
            // not sent.
            boolean sent = last != null && last.typeMessage == 1 && last.text.equals(text);
            assertEquals(id, Arrays.asList(studentIds).contains(id), sent);
        }
    }

    @Test
    public void typedMessageGoesToChosenStudentsDefaultOneToAll() throws Exception {
        Intent intent = RutasFragmentTest.tapRow(RutasFragmentTest.openRoutes(), R.id.imageButtonMessage);
        MessagesActivity activity = open(intent);
        AppTestSupport.click(activity.findViewById(R.id.button_destinatarios));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, dialog.getListView().getCount());
        // Checks the first two entries, and the recipients field then joins the chosen names with
        // a comma and a space.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(1);
        AppTestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Ana Martínez, Juan Pérez", recipients(activity));
        send(activity, "Llegamos en 5 minutos");
        assertPushed("Llegamos en 5 minutos", "101", "102");

        // Reopening with the same intent gives a fresh screen with no recipients chosen.
        activity = open(intent);
        ListView messages = activity.findViewById(R.id.messagesListView);
        // Tapping a ready-made message sends it at once, and with nobody chosen it reaches all
        // four students, replacing 101's and 102's latest push.
        messages.performItemClick(messages.getChildAt(0), 0, 0);
        AppTestSupport.waitFor(activity::isFinishing);
        assertPushed("El bus va con unos minutos de retraso", "101", "102", "103", "104");
    }

    /**
     * A notification of type 1 opens the screen for its student, who is then the only recipient.
     */
    @Test
    public void notificationOpensMessagesForItsStudentOnly() throws Exception {
        AppTestSupport.logInDriver();
        // Builds the launch that a type 1 notification would produce, with its extra holding the
        // student as JSON.
        Intent launch = new Intent(AppTestSupport.app(), SplashLoginActivity.class)
                .putExtra("typeMessage", "1")
                .putExtra("extra", "{\"pkStudId\":\"102\",\"studName\":\"Juan Pérez\"}");
        Robolectric.buildActivity(SplashLoginActivity.class, launch).create();
        // SplashLoginActivity passes on an intent whose Student is built from that JSON.
        Intent intent = shadowOf(AppTestSupport.app()).getNextStartedActivity();
        assertEquals("102", ((Student) intent.getSerializableExtra("extra_student")).getPkStudId());

        MessagesActivity activity = open(intent);
        assertEquals("Juan Pérez", recipients(activity));
        AppTestSupport.click(activity.findViewById(R.id.button_destinatarios));
        // With the student fixed, the recipients button opens no dialog, and no dialog was shown
        // earlier in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        send(activity, "Recibido");
        assertPushed("Recibido", "102");
    }
}
