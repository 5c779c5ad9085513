/*
 * Exercises the transport screen for a route under Robolectric, from the roster stored at opening,
 * through the start, passenger check-ins and the list and boom-menu actions, to finishing and the
 * summary screen. Effects are read back from the BackendServer stub: frames sent to its UDP peer,
 * pushes per student, stored stop locations, device tokens and observations. started() opens Ruta
 * Norte and starts it with a location fix, and read() hands a tag written by tagWith() to the
 * activity. tapRow(), pick() and yes() drive the dialogs, each idling the main looper so posted
 * work has run before the assertions.
 */
package com.weldavel.my_passengers_bus.views.transport;

import static com.weldavel.my_passengers_bus.AppTestSupport.app;
import static com.weldavel.my_passengers_bus.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.Resumen;
import com.weldavel.my_passengers_bus.models.Route;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.models.Transport;
import com.weldavel.my_passengers_bus.services.MyFirebaseMessagingService;
import com.weldavel.my_passengers_bus.utils.NfcUtils;
import com.weldavel.my_passengers_bus.views.MainActivity;
import com.weldavel.my_passengers_bus.views.messages.MessagesActivity;

import androidx.test.platform.app.InstrumentationRegistry;
import io.realm.Realm;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import stub.backend.BackendServer;
import stub.nfc.MemoryTag;

@RunWith(RobolectricTestRunner.class)
public class TransportActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // Every test runs logged in as the driver, after AppTestSupport.reset.
        AppTestSupport.logInDriver();
    }

    /** Whether the UDP peer got a frame of this kind holding the part. */
    private static boolean sent(String head, String part) {
        // Searches every frame recorded so far, in any order, so a matching frame from earlier in
        // the same test also counts.
        for (String frame : BackendServer.udpFrames()) {
            // For example, sent("GTFRL", ",1,102,") accepts a frame that begins with
            // "+RESP:GTFRL," and contains ",1,102," anywhere.
            if (frame.startsWith("+RESP:" + head + ",") && frame.contains(part)) {
                return true;
            }
        }
        return false;
    }


    /** Job 7: roster stored with the transport, network and GPS checks, then the started route. */
    @Test
    public void startStoresRosterChecksAndStartsTheRoute() throws Exception {
        // Registers device token device-7 before opening, and starting the route is expected to
        // deliver it to the back end for route 11.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-7");
        TransportActivity activity = AppTestSupport.openTransport("11", "Ruta Norte");
        // The roster is read from the default Realm: four passengers, with the third flagged as
        // excused.
        Transport stored = Realm.getDefaultInstance().where(Transport.class).findFirst();
        assertEquals(4, stored.getPassengers().size());
        assertTrue(stored.getPassengers().get(2).isHasExcuse());

        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppTestSupport.click(activity.findViewById(R.id.startRouteButton));
        assertEquals(activity.getString(R.string.alert_check_internet_connection), ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        // With GPS off, the start attempt shows the GPS error dialog instead of starting the
        // route.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppTestSupport.click(activity.findViewById(R.id.startRouteButton));
        assertEquals(activity.getString(R.string.error_dialog_gps),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // A fix at these coordinates is given before the start, and the GTFRJ frame below repeats
        // them.
        AppTestSupport.giveFix(4.7031, -74.0401, System.currentTimeMillis());
        AppTestSupport.startRoute(activity);
        // The start stores travel id 1, the id under which the summary's observations are later
        // filed.
        assertEquals("1", stored.getTravelId());
        assertEquals(TransportActivity.STATUS_ROUTE_STARTED, stored.getStatusTransport());
        assertEquals(activity.getString(R.string.toast_started_route), ShadowToast.getTextOfLatestToast());
        // The token upload and the start frame are asynchronous, hence the waits.
        waitFor(() -> "device-7".equals(BackendServer.fcmId("11")));
        waitFor(() -> sent("GTFRJ", ",001,myp11,1,1,4.7031,-74.0401,"));
    }

    /**
     * Six pipe-separated fields as written on a tag; the third, 102, is the student id, and the
     * fifth is the number the call test dials.
     */
    private static final String JUAN = "Juan P\u00e9rez|Calle 127 #15-30|102|A+|3001110102|Sanitas";

    /** The route opened and started with the bus at Juan's stop. */
    private static TransportActivity started() throws Exception {
        TransportActivity activity = AppTestSupport.openTransport("11", "Ruta Norte");
        AppTestSupport.giveFix(4.7031, -74.0401, System.currentTimeMillis());
        AppTestSupport.startRoute(activity);
        return activity;
    }

    /** The tag as the reader hands it to the activity. */
    private static void read(TransportActivity activity, MemoryTag tag) {
        // Delivered the way the system delivers a discovered tag, after which the main looper is
        // idled so the read's posted work completes.
        activity.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag.tag()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MemoryTag tagWith(String text) {
        // An Ultralight tag with a seven-byte id, onto which tagWith writes the text with
        // NfcUtils.
        MemoryTag tag = MemoryTag.ultralight(new byte[]{4, 1, 2, 3, 4, 5, 6});
        NfcUtils.writeTag(app(), text, tag.tag());
        return tag;
    }


    private static boolean pushed(String studentId, String text) {
        // True for any push to the student with exactly this text, whatever its type or position.
        for (BackendServer.Push push : BackendServer.pushes(studentId)) {
            if (push.text.equals(text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Job 8: a tag read checks a rostered student in, a read more than 20 s later checks them out. */
    @Test
    public void tagReadsCheckInThenOut() throws Exception {
        TransportActivity activity = started();
        MemoryTag tag = tagWith(JUAN);
        read(activity, tag);
        // The first read checks 102 in, speaks the name, shows the passenger panel and counts one
        // of four enrolled.
        assertEquals(Student.STATE.CHECK_IN, AppTestSupport.passenger("102").getState());
        assertEquals("Juan P\u00e9rez", shadowOf(activity.getTextToSpeech()).getLastSpokenText());
        assertEquals(View.VISIBLE, ((View) activity.findViewById(R.id.passengerView).getParent()).getVisibility());
        assertEquals("Pasajeros: 1 de 4", text(activity, R.id.statusTextView));
        waitFor(() -> pushed("102", "Su hijo(a) subi\u00f3 al bus de la ruta Ruta Norte"));
        // Check-in frames carry code 1 before the student id, and check-out frames carry code 2.
        waitFor(() -> sent("GTFRL", ",1,102,"));

        // Moving the previous read's time back 21000 ms makes this read more than 20 s later; the
        // next test moves it back only 19000 ms, and that read is refused.
        activity.lastTimeStamp -= 21000;
        read(activity, tag);
        assertEquals(Student.STATE.CHECK_OUT, AppTestSupport.passenger("102").getState());
        waitFor(() -> pushed("102", "Su hijo(a) baj\u00f3 del bus de la ruta Ruta Norte"));
        waitFor(() -> sent("GTFRL", ",2,102,"));
    }

    /** The 20 s guard, an unknown student as additional passenger, and unreadable tags. */
    @Test
    public void repeatedUnknownAndUnreadableTags() throws Exception {
        TransportActivity activity = started();
        MemoryTag tag = tagWith(JUAN);
        read(activity, tag);
        activity.lastTimeStamp -= 19000;
        read(activity, tag);
        // A repeat read inside 20 s is refused with a toast and leaves 102 checked in.
        assertEquals(activity.getString(R.string.alert_passenger_already_registered), ShadowToast.getTextOfLatestToast());
        assertEquals(Student.STATE.CHECK_IN, AppTestSupport.passenger("102").getState());

        // Id 999 is not on the roster, so the read adds an additional passenger: the list grows to
        // five, the enrolled count stays 1 of 4 and the additional count becomes 1.
        read(activity, tagWith("Pedro Gil|Calle 1|999|O+|3009999999|Sura"));
        assertTrue(AppTestSupport.passenger("999").isAdicional());
        assertEquals(Student.STATE.CHECK_IN, AppTestSupport.passenger("999").getState());
        assertEquals(5, activity.mList.size());
        assertEquals("Pasajeros: 1 de 4", text(activity, R.id.statusTextView));
        assertEquals("Adicionales: 1", text(activity, R.id.adicionalTextView));

        MemoryTag blank = MemoryTag.ndef(new byte[]{1, 2, 3, 4}, 100, true);
        // The same tag gives error_reading_device on its first read and error_device_incompatible
        // on its second.
        read(activity, blank);
        assertEquals(activity.getString(R.string.error_reading_device), ShadowToast.getTextOfLatestToast());
        read(activity, blank);
        assertEquals(activity.getString(R.string.error_device_incompatible), ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: a transport resumed from the store counts only the enrolled, not the additional. */
    @Test
    public void resumedTransportCountsOnlyEnrolled() throws Exception {
        read(started(), tagWith("Pedro Gil|Calle 1|999|O+|3009999999|Sura"));
        // Built with no intent, so the screen takes the transport from the store; 999 is checked
        // in but is additional, so the enrolled count is 0 of 4.
        TransportActivity resumed = Robolectric.buildActivity(TransportActivity.class).setup().get();
        assertEquals("Pasajeros: 0 de 4", text(resumed, R.id.statusTextView));
    }

    /** Taps a row of the passenger list and picks an option of the dialog it opens. */
    private static void tapRow(TransportActivity activity, int row, int option) {
        // The row index is passed as both position and id, and each row opens a list dialog of
        // actions.
        activity.studentsListView.performItemClick(null, row, row);
        pick(option);
    }

    private static void pick(int option) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void yes() {
        // Confirms the latest framework AlertDialog, which is the kind used for the confirmation
        // and georeference prompts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 8: manual register from the list; a stop at 0,0 or over 200 m away is georeferenced. */
    @Test
    public void manualRegisterAndGeoreference() throws Exception {
        TransportActivity activity = started();
        // Row 3 is student 104 and option 0 registers them by hand; the first yes confirms the
        // check-in, and the second accepts saving the bus's fix as their stop.
        tapRow(activity, 3, 0);
        yes();
        assertEquals(activity.getString(R.string.message_confirm_save_georeference),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        waitFor(() -> BackendServer.location("104") != null);
        assertEquals(4.7031, BackendServer.location("104")[0], 1e-9);
        assertEquals(Student.STATE.CHECK_IN, AppTestSupport.passenger("104").getState());
        // A registration by hand is reported in a GTFRM frame, not in the GTFRL frame that a tag
        // read sends.
        waitFor(() -> sent("GTFRM", ",1,104,"));

        // Reading Ana's tag brings the update prompt instead, and yes stores the current fix as
        // 101's stop.
        read(activity, tagWith("Ana Mart\u00ednez|Carrera 7 #118-15|101|O+|3001110101|Salud Total"));
        assertEquals(activity.getString(R.string.message_confirm_update_georeference),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        waitFor(() -> BackendServer.location("101") != null);
        assertEquals(-74.0401, BackendServer.location("101")[1], 1e-9);
    }

    /** While a passenger is filtered out of the list, a row tapped is the passenger it shows. */
    @Test
    public void filteredListRowGivesItsOwnPassenger() throws Exception {
        TransportActivity activity = started();
        // The filter leaves three of the four rows, so row 0 now shows 102 rather than 101, the
        // first row of the full list; checking 102 in proves that the tapped position is read from
        // the filtered rows.
        activity.mAdapter.getFilter().filter("101");
        waitFor(() -> activity.mAdapter.getCount() == 3);
        tapRow(activity, 0, 0);
        yes();
        assertEquals(Student.STATE.CHECK_IN, AppTestSupport.passenger("102").getState());
    }

    /** Job 9: call, message one student, and a gallery photo that becomes the row's picture. */
    @Test
    public void passengerActionsFromTheList() throws Exception {
        TransportActivity activity = AppTestSupport.openTransport("11", "Ruta Norte");
        // Row 1, option 1 places a call: the activity first asks for CALL_PHONE, and the test
        // grants it and answers with request code 1.
        tapRow(activity, 1, 1);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the phone in JUAN's record, so row 1 is student 102.
        assertEquals("tel:3001110102", call.getDataString());

        waitFor(() -> AppTestSupport.passenger("101").getBitmap() != null); // the back end's photo came first
        // Row 0 (101), option 3 offers a photo source, and choice 0 opens the gallery under
        // request code 76.
        tapRow(activity, 0, 3);
        pick(0);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(76, gallery.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri is served a 30 x 20 PNG, and the gallery picture keeps its width
        // of 30, unlike the squared camera picture.
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(30, 20)));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(30, AppTestSupport.passenger("101").getBitmap().getWidth());
        // A row view built anew must show the passenger's new bitmap.
        View row = activity.studentsListView.getAdapter().getView(0, null, activity.studentsListView);
        assertEquals(AppTestSupport.passenger("101").getBitmap(), ((BitmapDrawable) ((ImageView) row.findViewById(R.id.fotoUsuarioImageView)).getDrawable()).getBitmap());

        tapRow(activity, 0, 2);
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), message.getComponent().getClassName());
        // The system serializes the extra on its way to the other screen.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(message.getSerializableExtra("extra_student"));
        // The student is written after the photo was set, and reading it back must still give 101.
        Object sent = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("101", ((Student) sent).getPkStudId());
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap of the given size, compressed to PNG bytes for the gallery and
        // camera results.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Job 9: the camera's picture, squared, becomes the passenger's picture. */
    @Test
    public void cameraPhotoBecomesThePassengersPicture() throws Exception {
        // Points the public Pictures directory into external storage and grants write access, so
        // the camera's output file can be created and found.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TransportActivity activity = AppTestSupport.openTransport("11", "Ruta Norte");
        // Row 2 is 103; option 3 and then choice 1 ask for the camera under request code 77.
        tapRow(activity, 2, 3);
        pick(1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(77, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Plays the camera's part by writing a 60 x 40 PNG to the file named by the output Uri's
        // last segment in Pictures; the result then carries no data.
        OutputStream out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        out.write(png(60, 40));
        out.close();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The 60 x 40 picture comes back squared to 400 x 400.
        assertEquals(400, AppTestSupport.passenger("103").getBitmap().getWidth());
        assertEquals(400, AppTestSupport.passenger("103").getBitmap().getHeight());
    }

    private static View boomButton(TransportActivity activity, int index) {
        ViewGroup bmb = activity.findViewById(R.id.bmb);
        // Clicking opens the boom menu, whose buttons are then children of its first child view:
        // index 0 for message, 1 for help and 3 for incident in the test below.
        bmb.performClick();
        return ((ViewGroup) bmb.getChildAt(0)).getChildAt(index);
    }

    /** Job 10: the boom menu's message, help and incident buttons. */
    @Test
    public void boomMenu() throws Exception {
        TransportActivity activity = AppTestSupport.openTransport("11", "Ruta Norte");
        boomButton(activity, 0).performClick();
        Intent message = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessagesActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("11", ((Route) message.getSerializableExtra("extra_route")).getPkSchoId());
        boomButton(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The help dialog is a fragment found with its class's toString() as the tag.
        assertTrue(((HelpDialog) activity.getSupportFragmentManager().findFragmentByTag(HelpDialog.class.toString())).getDialog().isShowing());
        boomButton(activity, 3).performClick();
        // Before the route starts, the incident button only shows this toast.
        assertEquals(activity.getString(R.string.alert_first_start_transport), ShadowToast.getTextOfLatestToast());

        AppTestSupport.giveFix(4.7031, -74.0401, System.currentTimeMillis());
        AppTestSupport.startRoute(activity);
        boomButton(activity, 3).performClick();
        AlertDialog incident = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.title_incident_type_1), shadowOf(incident).getTitle().toString());
        ((EditText) shadowOf(incident).getView()).setText("Tranc\u00f3n en la 127");
        yes();
        waitFor(() -> sent("GTFRN", ",2,'Tranc\u00f3n en la 127',"));
        for (String id : new String[]{"101", "102", "103", "104"}) {
            waitFor(() -> pushed(id, "Tranc\u00f3n en la 127"));
        }
    }

    /** Job 11: finish with a passenger on board, the frames and pushes, the summary, continue. */
    @Test
    public void finishShowsSummaryAndContinues() throws Exception {
        TransportActivity activity = started();
        read(activity, tagWith(JUAN));
        read(activity, tagWith("Pedro Gil|Calle 1|999|O+|3009999999|Sura"));
        // With the route started, the same button asks to finish, and the message first warns of
        // passengers still on board.
        AppTestSupport.click(activity.findViewById(R.id.startRouteButton));
        assertEquals(activity.getString(R.string.alert_boarded_passengers) + activity.getString(R.string.message_confirm_finish_transport),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        // At finish, 101 and 104, who were never on board, get code 3 frames; 102 and the
        // additional 999, still on board, get code 2 frames; and a GTFRK frame is sent as well.
        waitFor(() -> sent("GTFRL", ",3,101,") && sent("GTFRL", ",3,104,") && sent("GTFRL", ",2,102,")
                && sent("GTFRL", ",2,999,") && sent("GTFRK", ""));
        waitFor(() -> pushed("101", "Su hijo(a) no abord\u00f3 el bus de la ruta Ruta Norte")
                && pushed("999", "Su hijo(a) baj\u00f3 del bus de la ruta Ruta Norte"));
        // Student 103 gets no push at finish.
        assertTrue(BackendServer.pushes("103").isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Nothing is started right after the finish; only after 2 s on the main looper is the
        // summary started and the transport screen finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        ResumenActivity resumen = Robolectric.buildActivity(ResumenActivity.class, summary).setup().get();
        Resumen data = (Resumen) summary.getSerializableExtra("extra_resumen");
        assertEquals("Ruta Norte", text(resumen, R.id.rutaTextView));
        assertEquals("Duraci\u00f3n: " + resumen.calculateDifference(data.getFechaInicio(), data.getFechaFin()),
                text(resumen, R.id.duracionTextView));
        // Four enrolled, 102 boarded, three missed and 999 additional, so 1 + 1 = 2 carried.
        assertEquals("Pasajeros inscritos: 4", text(resumen, R.id.passInscritosTextView));
        assertEquals("Abordaron: 1", text(resumen, R.id.passAbordadosTextView));
        assertEquals("Faltaron: 3", text(resumen, R.id.passFaltantesTextView));
        assertEquals("Adicionales: 1", text(resumen, R.id.passAdicionalesTextView));
        assertEquals("Total transportados: 2", text(resumen, R.id.passTransportadosTextView));
        ((TextView) resumen.findViewById(R.id.editText_comments)).setText("Sin novedad");
        resumen.findViewById(R.id.continuarButton).performClick();
        waitFor(resumen::isFinishing);
        // The typed comment is stored as the observation of travel 1.
        assertEquals("[Sin novedad]", BackendServer.observations("1").toString());
        assertEquals(MainActivity.class.getName(), shadowOf(resumen).getNextStartedActivity().getComponent().getClassName());
        // The system then destroys the finished transport screen.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        // Checked only after the destroy calls, so the stored transport is gone once the screen
        // has been destroyed.
        assertEquals(null, Realm.getDefaultInstance().where(Transport.class).findFirst());
    }

    /** The duration text (days, hours, minutes; seconds only without minutes; either order), and
     *  continue with no observations goes straight on to MainActivity. */
    @Test
    public void summaryDurationAndContinueWithoutObservations() {
        ResumenActivity resumen = Robolectric.buildActivity(ResumenActivity.class).setup().get();
        // 93784000 ms is 86400000 + 7200000 + 180000 + 4000, that is 1 day, 2 hours, 3 minutes and
        // 4 s; the seconds are dropped because minutes are present, and each part ends with a
        // space.
        assertEquals("1 d\u00edas 2 horas 3 minutos ", resumen.calculateDifference(new Date(0), new Date(93784000)));
        // Swapped dates give the same text, so the difference is taken as an absolute value.
        assertEquals("1 d\u00edas 2 horas 3 minutos ", resumen.calculateDifference(new Date(93784000), new Date(0)));
        // 3630000 ms is one hour and 30 s with zero minutes, so the seconds are shown.
        assertEquals("1 horas 30 segundos ", resumen.calculateDifference(new Date(0), new Date(3630000)));
        // Equal dates give an empty string.
        assertEquals("", resumen.calculateDifference(new Date(5000), new Date(5000)));
        // This summary was built with no intent and no comment typed, and continuing opens
        // MainActivity and finishes the screen.
        resumen.findViewById(R.id.continuarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(resumen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(resumen.isFinishing());
    }
}
