/*
 * Runs one bus trip. It restores or creates the single stored Transport record in Realm, loads the
 * route's passenger roster, and registers passengers by NFC tag reads or manual picks, moving each
 * from waiting to boarded to dropped off. Location fixes arrive as broadcasts from
 * GpsLoggerService. They move the bus marker on the map and become lastLocation, which every
 * outgoing UDP frame needs; frames leave as local broadcasts under BROADCAST. Registrations,
 * incidents and the trip's end also send push messages through the Volley service. A trip must be
 * started (createTravel succeeds, status and start frame stored) before registrations, incidents
 * or frames take effect. Finishing builds a summary and closes the screen, and onDestroy wipes
 * stored data unless a started trip is still open.
 */
package com.weldavel.my_passengers_bus.views.transport;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.base.EsApplication;
import com.weldavel.my_passengers_bus.base.ParentActivity;
import com.weldavel.my_passengers_bus.models.DateFrame;
import com.weldavel.my_passengers_bus.models.DefaultMessage;
import com.weldavel.my_passengers_bus.models.Resumen;
import com.weldavel.my_passengers_bus.models.Route;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.models.Transport;
import com.weldavel.my_passengers_bus.models.UdpFrame;
import com.weldavel.my_passengers_bus.services.GpsLoggerService;
import com.weldavel.my_passengers_bus.services.MyFirebaseMessagingService;
import com.weldavel.my_passengers_bus.services.UdpService;
import com.weldavel.my_passengers_bus.utils.NfcUtils;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;
import com.weldavel.my_passengers_bus.views.messages.MessagesActivity;
import com.weldavel.my_passengers_gui.utils.ImageUtilities;
import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.SimpleCircleButton;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.OnBoomListener;

import io.realm.Realm;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * GpsLoggerService.INTERFACE points at this instance once a trip starts or is restored, and is
 * cleared in onDestroy. Through it the service reaches getTransport.
 */
public class TransportActivity extends ParentActivity implements OnMapReadyCallback, GpsLoggerService.TransportInterface {

    /**
     * Both constants hold the same simple class name. BROADCAST is used as the intent action for
     * every outgoing UDP frame.
     */
    public static final String TAG = TransportActivity.class.getSimpleName();
    public static final String BROADCAST = TransportActivity.class.getSimpleName();
    @BindView(R.id.studentsListView)
    ListView studentsListView;
    @BindView(R.id.startRouteButton)
    Button startRouteButton;
    @BindView(R.id.statusTextView)
    TextView statusTextView;
    @BindView(R.id.adicionalTextView)
    TextView adicionalTextView;
    @BindView(R.id.passengerImageView)
    ImageView passengerImageView;
    @BindView(R.id.passengerNameTextView)
    TextView passengerNameTextView;
    @BindView(R.id.passengerView)
    View passengerView;
    /**
     * Nullable because the layout may lack a drawer; the click handler that opens it is bound as
     * optional.
     */
    @Nullable
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.bmb)
    BoomMenuButton menuButtom;
    /**
     * Request code for the location settings screen. onActivityResult acts only on codes 76 and
     * 77, so returning from settings changes nothing here.
     */
    protected static final int REQUEST_GPS_SETTINGS = 0x43;
    /**
     * Duplicate-read window in milliseconds: the same passenger ID read again within 20 seconds of
     * its last registration is rejected.
     */
    private static final long MIN_TIME = 20000;
    /**
     * Static so that one instance serves every photo request: takePhoto creates the capture file
     * through it, and onActivityResult reads that photo back through its getFilePath.
     */
    private static ImageUtilities imageUtilities = ImageUtilities.newInstance();
    /**
     * The one stored Transport record. It is managed by realm, so every change to it happens
     * inside a write transaction.
     */
    private Transport transport;
    /**
     * Opened in onCreate and closed at the end of onDestroy, after the final cleanup transaction.
     */
    private Realm realm;
    private LocalBroadcastManager localBroadcastManager;
    private GoogleMap mMap;
    private Marker mMarker;
    /**
     * Latest fix, set only in updateMap. While it is null, sendBroadcast drops frames and
     * checkGeoreference does nothing.
     */
    private Location lastLocation;
    private PendingIntent mNfcPendingIntent;
    private NfcAdapter mNfcAdapter;
    /**
     * In-memory roster mirrored by transport.getPassengers(). registerStudent removes and re-adds
     * entries in both lists together, so their order must stay the same.
     */
    List<Student> mList;
    StudentsAdapter mAdapter;
    /**
     * onNewIntent handles tags only while this is true. enableReaderMode sets it and
     * disableReaderMode clears it.
     */
    boolean mReadMode = true;
    /**
     * The first fix zooms to 18. Later fixes keep whatever zoom the user has chosen.
     */
    private boolean firstTimeUpdate = true;
    /**
     * Status values stored on the transport. A null status means the trip has not started yet.
     */
    public static final Integer STATUS_ROUTE_STARTED = 1;
    public static final Integer STATUS_ROUTE_FINISHED = 2;
    /**
     * Row last tapped in the list. It is the target of the call, message, photo and
     * manual-register actions.
     */
    private Student selectedItemStudent;
    /**
     * Passenger last registered. Cleared at the start of each registerStudent call;
     * showPassengerView's timer compares against it.
     */
    private Student selectedStudent;
    private Uri uri;
    /**
     * Stops a second rotation animation from starting while one is still running.
     */
    private boolean isMarkerRotating;
    /**
     * lastTimeStamp and lastRegisteredUser are written only after a successful registration and
     * drive the MIN_TIME duplicate check.
     */
    long lastTimeStamp = 0;
    String lastRegisteredUser;
    /**
     * Number of enrolled, non-additional passengers. On a fresh download it is the roster size; on
     * restore it counts the stored passengers not flagged as additional.
     */
    int totalPasajeros;
    /**
     * Consecutive failed tag reads. A successful read resets it to zero.
     */
    private int errorCount = 0;
    /**
     * True once passenger markers are on the map. Reset when the map is cleared or a new roster
     * arrives.
     */
    private boolean drawedPassengers;
    private int defTimeOut;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Realm must be initialised before getDefaultInstance is called.
        Realm.init(this);
        realm = Realm.getDefaultInstance();
        // A stored Transport means a trip survived an earlier run of the screen and is resumed
        // instead of created.
        transport = realm.where(Transport.class).findFirst();
        if (transport == null) {
            realm.beginTransaction();
            transport = realm.createObject(Transport.class);
            // New trip: the route comes from the "extra_route" intent extra.
            Route route = (Route) getIntent().getSerializableExtra("extra_route");
            // copyToRealm returns a managed copy, and that copy is the one linked to the
            // transport.
            route = realm.copyToRealm(route);
            transport.setRoute(route);
            realm.insertOrUpdate(transport);
            realm.commitTransaction();
        } else {
            // Restored trip: the roster is rebuilt from the stored passengers. Passengers flagged
            // as additional are left out of the enrolled total.
            mList = new ArrayList<>(transport.getPassengers());
            for (Student s : mList) {
                if (!s.isAdicional()) totalPasajeros++;
            }
            mAdapter = new StudentsAdapter(this, mList);
            studentsListView.setAdapter(mAdapter);
            // Re-marks the trip as started and restores the running-trip UI without contacting the
            // server.
            startTransport(true);
        }
        // Starts the async map load and either requests location permission or starts the GPS
        // service.
        configMap();
        // On a fresh trip this builds an empty adapter that is not attached to the list;
        // setStudents, called from onResume, attaches the downloaded roster later.
        configList();
        configNfc();
        configView();
        verificarGPS();
        getTextToSpeech();
        // UdpService is stopped again in onDestroy.
        startMyPassengerService(UdpService.class);
        configBoomMenu();
        // The screen stays on for the whole trip; onDestroy clears the flag.
        keepScreenOn(true);
    }

    /**
     * Buttons are added in the order message, information, incident, traffic, accident. The index
     * in onClicked follows this order.
     */
    private void configBoomMenu() {
        menuButtom.addBuilder(new SimpleCircleButton.Builder().normalImageRes(R.drawable.icon_button_mensaje).normalColorRes(R.color.red_tracker));
        menuButtom.addBuilder(new SimpleCircleButton.Builder().normalImageRes(R.drawable.icon_button_informacion).normalColorRes(R.color.red_tracker));
        menuButtom.addBuilder(new SimpleCircleButton.Builder().normalImageRes(R.drawable.icon_button_incidencia).normalColorRes(R.color.red_tracker));
        menuButtom.addBuilder(new SimpleCircleButton.Builder().normalImageRes(R.drawable.icon_button_trafico).normalColorRes(R.color.red_tracker));
        menuButtom.addBuilder(new SimpleCircleButton.Builder().normalImageRes(R.drawable.icon_button_accidente).normalColorRes(R.color.red_tracker));
        menuButtom.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                // Indexes 2, 3 and 4 map to incident types 1, 2 and 3.
                switch (index) {
                    case 0:
                        onClickSendMessage();
                        break;
                    case 1:
                        onClickHelp();
                        break;
                    case 2:
                        showIncidenciaDialog(1);
                        break;
                    case 3:
                        showIncidenciaDialog(2);
                        break;
                    case 4:
                        showIncidenciaDialog(3);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBackgroundClick() {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomDidShow() {

            }

            @Override
            public void onBoomDidHide() {

            }
        });
    }

    /**
     * Incident types choose title and message strings: type 2 uses the type_1 pair, type 3 the
     * type_2 pair, and type 1 or any other value the type_0 pair.
     */
    private void showIncidenciaDialog(final int type) {
        // No status means the trip has not started, so the user is told to start it first.
        if (transport.getStatusTransport()==null){
            Toast.makeText(this, R.string.alert_first_start_transport, Toast.LENGTH_LONG).show();
            return;
        }
        int nroTitle;
        int nroMessage;
        switch (type){
            case 2:
                nroTitle = R.string.title_incident_type_1;
                nroMessage = R.string.message_incident_type_1;
                break;
            case 3:
                nroTitle = R.string.title_incident_type_2;
                nroMessage = R.string.message_incident_type_2;
                break;
            default:
                nroTitle = R.string.title_incident_type_0;
                nroMessage = R.string.message_incident_type_0;
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(nroTitle);
        builder.setMessage(nroMessage);
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        builder.setView(input);
        builder.setPositiveButton(R.string.action_report, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String detail = input.getText().toString();
                //Enviar broadcast
                sendBroadcast(UdpFrame.createIncidenceFrame(type, detail),null);
                //Enviar message
                DefaultMessage message = new DefaultMessage();
                message.setDetail(detail);
                getProcessDialog().setMessage(getString(R.string.process_reporting));
                getProcessDialog().show();
                // The detail text is sent as a push message, with the whole roster passed as the
                // trailing recipients argument.
                getVolleyService().sendFCM(1,
                        MyFirebaseMessagingService.TYPE_FCM_MESSAGE,
                        message, new VolleyResult<String>() {
                            @Override
                            public void onSuccess(String object) throws Exception {
                                Toast.makeText(TransportActivity.this, R.string.success_message_sent, Toast.LENGTH_LONG)  .show();
                                getProcessDialog().hide();
                            }

                            @Override
                            public void onError(VolleyError error, String object) {
                                // Runs the base error handling first, then hides the progress
                                // dialog so it does not stay on screen.
                                super.onError(error, object);
                                getProcessDialog().hide();
                            }
                        }, mList.toArray());
            }
        });
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The roster is fetched on every resume while it is still empty. Restored trips already
        // have it from Realm and skip the fetch.
        if (mList == null || mList.isEmpty()) {
            setStudents();
        }
        IntentFilter filters = new IntentFilter();
        filters.addAction("GpsLoggerService");
        // Registered here and unregistered in onPause, so fixes reach the map only while the
        // screen is in the foreground.
        registerReceiver(broadcastReceiver, filters);
        // NFC foreground dispatch is re-enabled on every resume.
        enableReaderMode();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setStudents() {
        // Fetches the passengers of the route's PkSchoId, including absence data.
        getVolleyService().getStudentsByRouteWithAbsenses(transport.getRoute().getPkSchoId(), new VolleyResult<JSONArray>() {
            @Override
            public void onSuccess(JSONArray object) throws Exception {
                // Gson parses the JSON array into a Student list; the TypeToken keeps the generic
                // element type.
                mList = new Gson().fromJson(object.toString(), new TypeToken<ArrayList<Student>>() {
                }.getType());
                realm.beginTransaction();
                // Managed copies go into the stored passenger list, while mList keeps the parsed
                // objects returned by Gson.
                transport.getPassengers().addAll(realm.copyToRealm(mList));
                realm.commitTransaction();
                // Every downloaded passenger counts toward the enrolled total.
                totalPasajeros = mList.size();
                // A fix before the roster drew an empty list: the next fix draws the roster.
                drawedPassengers = false;
                mAdapter = new StudentsAdapter(TransportActivity.this, mList);
                studentsListView.setAdapter(mAdapter);
            }

            @Override
            public void onError(VolleyError error, JSONArray object) {
                // Shows the server's response body when one came back, otherwise the Volley error
                // message.
                Toast.makeText(TransportActivity.this, object != null ? object.toString() : error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void configList() {
        // Restored trips already have a list and adapter from onCreate, so only a fresh trip gets
        // the empty placeholder.
        if (mList == null) {
            mList = new ArrayList<>();
            mAdapter = new StudentsAdapter(this, mList);
        }
        studentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter, so the position refers to the adapter's
                // current, possibly filtered, items.
                selectedItemStudent = mAdapter.getItem(position);
                CharSequence[] options = getResources().getTextArray(R.array.options_passenger);

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(TransportActivity.this);
                builder.setTitle(R.string.pick_choice);
                builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Options 0 to 2 are register, call and message. Any other choice opens
                        // the photo menu.
                        switch (i) {
                            case 0:
                                manualRegister();
                                break;
                            case 1:
                                call();
                                break;
                            case 2:
                                sendMessageStudent();
                                break;
                            default:
                                loadPhoto();
                                break;
                        }
                        dialogInterface.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Manual registration is skipped silently when the trip is finished or the passenger is
     * already dropped off. It is refused with a message when the trip has not started.
     */
    private void manualRegister() {
        if (transport.getStatusTransport()!=null && transport.getStatusTransport().equals(STATUS_ROUTE_FINISHED))
            return;
        if (transport.getStatusTransport()==null){
            Toast.makeText(this, R.string.alert_first_start_transport, Toast.LENGTH_LONG).show();
            return;
        }
        if (selectedItemStudent.getState() == Student.STATE.CHECK_OUT)
            return;
        new AlertDialog.Builder(this)
                .setTitle(selectedItemStudent.getName())
                .setMessage(getString(R.string.message_confirm_manual_register))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The manual flag makes registerStudent send a RegisterManualStudent frame
                        // instead of RegisterStudent.
                        registerStudent(selectedItemStudent, true);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void call() {
        // Permission request code 1. When the user grants it, onRequestPermissionsResult calls
        // call() again.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TransportActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        } else {
            String phone = selectedItemStudent.getPhone();
            // ACTION_CALL dials straight away rather than opening the dialer, which is why
            // CALL_PHONE is required.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(callIntent);
        }
    }

    private void sendMessageStudent() {
        Intent intent = new Intent(this, MessagesActivity.class);
        // The selected passenger goes to MessagesActivity as the "extra_student" serializable
        // extra.
        intent.putExtra("extra_student", (Serializable) selectedItemStudent);
        startActivity(intent);
    }

    private void loadPhoto() {
        CharSequence[] options = getResources().getTextArray(R.array.options_photo);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.pick_choice);
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choice 0 picks from the gallery with request code 76, choice 1 takes a camera
                // picture with code 77, and any other choice does nothing.
                switch (i) {
                    case 0:
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(photoPickerIntent, 76);
                        break;
                    case 1:
                        takePhoto();
                        break;
                    default:

                        break;
                }
                dialogInterface.dismiss();
            }
        });
        android.support.v7.app.AlertDialog alert = builder.create();
        alert.show();
    }

    private void takePhoto() {
        // Permission request code 2. When the user grants it, onRequestPermissionsResult calls
        // takePhoto again.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TransportActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            try {
                // The file URI is kept in a field and handed to the camera as EXTRA_OUTPUT, so the
                // camera writes the picture there.
                uri = imageUtilities.createImageFileUri(this);
                // With no file URI the camera is not launched at all.
                if (uri != null) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(cameraIntent, 77);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The picture from the gallery (76) or the camera (77) becomes the selected passenger's
     * picture in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, and neither does any other request code.
        if (resultCode != RESULT_OK)
            return;
        try {
            if (requestCode == 76) {
                selectedItemStudent.setBitmap(ImageUtilities.getBitmapFromURI(this, data.getData()));
            } else if (requestCode == 77) {
                selectedItemStudent.setBitmap(ImageUtilities.getSetImageFromPath(imageUtilities.getFilePath()));
            }
            // Redraws the list so the new picture shows on the passenger's row.
            mAdapter.notifyDataSetChanged();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tags reach this method through the foreground-dispatch pending intent built in
        // configNfc.
        if (mReadMode && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            // A null result means the tag did not yield a passenger.
            Student student = NfcUtils.getStudentTag(this, tag);
            if (student != null) {
                errorCount = 0;
                registerStudent(student, false);
            } else {
                // The first failure shows error_reading_device, and each later failure shows
                // error_device_incompatible until a good read resets the count. For example,
                // counts 0, 1, 2 show the first message, then the second, then the second.
                Toast.makeText(this,errorCount==0 ? R.string.error_reading_device: R.string.error_device_incompatible ,Toast.LENGTH_LONG).show();
                errorCount++;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is location, 1 is calling and 2 is storage, matching the
        // requestPermissions calls in configMap, call and takePhoto.
        if (requestCode == 0) {
            if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), R.string.error_localization_permission_required, Toast.LENGTH_LONG).show();
                // Without location permission the trip cannot run, so the screen closes.
                finish();
            } else {
                startLocationService();
            }
        } else if (requestCode == 1) {
            // A refused call permission is ignored without any message.
            if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            } else {
                call();
            }
        } else if (requestCode == 2) {
            if (grantResults.length < 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            } else {
                takePhoto();
            }
        }
    }

    private void startLocationService() {
        startMyPassengerService(GpsLoggerService.class);
    }

    @OnClick(R.id.startRouteButton)
    void onClickStartRoute() {
        // A trip that has not started needs an internet connection and GPS turned on before the
        // direction dialog opens. Once started, the button asks whether to finish the trip.
        if (transport.getStatusTransport()==null){
            if (!VolleyService.getInstance().isOnline()){
                Toast.makeText(this, R.string.alert_check_internet_connection, Toast.LENGTH_LONG).show();
            } else if (!isGPSEnabled()) {
                showGPSSettingsAlert();
            } else {
                showDialogTransport();
            }
        } else if (transport.getStatusTransport().equals(STATUS_ROUTE_STARTED)) {
            String message = getString(R.string.message_confirm_finish_transport);
            if (mList!= null){
                for (Student s:mList) {
                    if (s.getState()== Student.STATE.CHECK_IN){
                        // The boarded-passengers warning is added once, in front of the
                        // confirmation text, as soon as any passenger is still checked in.
                        message = getString(R.string.alert_boarded_passengers) + message;
                        break;
                    }
                }
            }
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_transport))
                    .setMessage(message)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finishTransport();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        }
    }

    private void showDialogTransport() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_transport))
                .setMessage(R.string.message_select_type_transport)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.option_going_back, new DialogInterface.OnClickListener() {
                    // The positive option_going_back button stores received as false. Frames later
                    // report that as typeRoute "2".
                    public void onClick(DialogInterface dialog, int whichButton) {
                        realm.beginTransaction();
                        transport.setReceived(false);
                        realm.commitTransaction();
                        startTransport(false);
                    }
                })
                .setNegativeButton(R.string.option_going, new DialogInterface.OnClickListener() {
                    // The negative option_going button stores received as true. Frames later
                    // report that as typeRoute "1".
                    public void onClick(DialogInterface dialog, int whichButton) {
                        realm.beginTransaction();
                        transport.setReceived(true);
                        realm.commitTransaction();
                        startTransport(false);
                    }
                })
                .show();
    }

    void onClickSendMessage() {
        Intent intent = new Intent(this, MessagesActivity.class);
        // Only the route's PkSchoId is copied into a fresh Route before it is passed to
        // MessagesActivity.
        Route route = new Route();
        route.setPkSchoId(transport.getRoute().getPkSchoId());
        intent.putExtra("extra_route", route);
        startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    void onClickHelp() {
        HelpDialog.createDialog().show(getSupportFragmentManager(), HelpDialog.class.toString());
    }

    @Optional
    @OnClick(R.id.openDrawerButton)
    void onClickButtonPassengers() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void startTransport(boolean restored) {
        // A restored trip only re-applies the running-trip state and UI. A new trip waits for
        // createTravel to succeed before any of this happens.
        if (restored) {//Si se reinicia la app
            GpsLoggerService.INTERFACE = this;
            // setStatusTransport runs its own transaction, so it is called outside any open one.
            setStatusTransport(STATUS_ROUTE_STARTED);
            startRouteButton.setBackground(getResources().getDrawable(R.drawable.rounded_gray_rectangle));
            startRouteButton.setText(R.string.action_finish_transport);
            startRouteButton.setTextColor(Color.WHITE);
            statusTextView.setVisibility(View.VISIBLE);
            adicionalTextView.setVisibility(View.VISIBLE);
            updateStatus();
        } else {//Si se inicia el transporte por primera vez
            getProcessDialog().setMessage(getString(R.string.creating_transport));
            getProcessDialog().show();
            getVolleyService().createTravel(transport.getRoute(), new VolleyResult<String>() {
                @Override
                public void onSuccess(String object) throws Exception {
                    realm.beginTransaction();
                    // The returned string becomes the travel ID, which every later frame carries.
                    transport.setTravelId(object);
                    realm.commitTransaction();
                    GpsLoggerService.INTERFACE = TransportActivity.this;
                    setStatusTransport(STATUS_ROUTE_STARTED);
                    startRouteButton.setBackground(getResources().getDrawable(R.drawable.rounded_gray_rectangle));
                    startRouteButton.setText(R.string.action_finish_transport);
                    startRouteButton.setTextColor(Color.WHITE);
                    statusTextView.setVisibility(View.VISIBLE);
                    adicionalTextView.setVisibility(View.VISIBLE);
                    updateStatus();
                    updateFcmId();
                    Date officialDate = Calendar.getInstance().getTime();
                    // The start frame must be stored before the StartTransport frame is sent,
                    // because sendBroadcast drops every frame while the start frame is null.
                    // Without a fix yet, the start frame is still dropped.
                    setTransportFrame(new DateFrame(officialDate, officialDate.getTime()));
                    sendBroadcast(UdpFrame.TypeFrame.StartTransport);//Enviar trama inicio transport
                    Toast.makeText(TransportActivity.this, R.string.toast_started_route, Toast.LENGTH_LONG).show();
                    getProcessDialog().hide();
                }

                @Override
                public void onError(VolleyError error, String object) {
                    super.onError(error, object);
                    getProcessDialog().hide();
                }
            });
        }
    }

    private void finishTransport() {
        List<String> pkStudIdListNoCheck = new ArrayList<>();
        List<String> pkStudCheckOutList = new ArrayList<>();
        realm.beginTransaction();
        // Inside one transaction, waiting passengers without an excuse are listed as missed and
        // sent with state DEFAULT, which maps to register type "3". Boarded passengers are
        // switched to CHECK_OUT and sent as type "2". Passengers already dropped off get no frame.
        for (Student student : mList) {
            if (student.getState()== Student.STATE.DEFAULT && !student.isHasExcuse()){//a los que no hicieron CHECK
                pkStudIdListNoCheck.add(student.getPkStudId());
                sendBroadcast(UdpFrame.TypeFrame.RegisterStudent, student);
            }else if (student.getState()== Student.STATE.CHECK_IN){
                pkStudCheckOutList.add(student.getPkStudId());
                student.setState(Student.STATE.CHECK_OUT);
                sendBroadcast(UdpFrame.TypeFrame.RegisterStudent, student);
            }
        }
        realm.commitTransaction();
        sendBroadcast(UdpFrame.TypeFrame.EndTransport);
        // Each group receives one push message, and only when that group is not empty.
        if (!pkStudIdListNoCheck.isEmpty())
            getVolleyService().sendFCM(1,
                    MyFirebaseMessagingService.TYPE_FCM_DEFAULT,
                    new DefaultMessage(getString(R.string.notify_no_check, transport.getRoute().getName())), null
                    , pkStudIdListNoCheck.toArray());
        if (!pkStudCheckOutList.isEmpty())
            getVolleyService().sendFCM(1,
                    MyFirebaseMessagingService.TYPE_FCM_DEFAULT,
                    new DefaultMessage(getString(R.string.notify_check_out, transport.getRoute().getName())), null
                    , pkStudCheckOutList.toArray());

        getProcessDialog().setMessage(getString(R.string.process_finishing_transport));
        getProcessDialog().show();
        // The summary, finished status and closing run 2000 ms later, while the progress dialog is
        // showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                createResumen();
                // The finished status is stored before finish(), so onDestroy sees it and deletes
                // the stored data.
                setStatusTransport(STATUS_ROUTE_FINISHED);
                startRouteButton.setEnabled(false);
                getProcessDialog().hide();
                finish();
            }
        }, 2000);
    }

    private void updateFcmId() {
        // Without a device ID the registration update is not sent.
        if (EsApplication.getInstance().getIdDispositivo() != null) {
            getVolleyService().updateFCM(2, transport.getRoute(), new VolleyResult<String>() {
                @Override
                public void onSuccess(String object) throws Exception {
                    Log.i(TAG, object);
                }

                @Override
                public void onError(VolleyError error, String object) {
                    Log.e(TAG, object == null ? error.getMessage() : object);
                }
            });
        }
    }

    private void createResumen() {
        Resumen resumen = new Resumen();
        Date officialDate = Calendar.getInstance().getTime();
        DateFrame dateFrameEnd = new DateFrame(officialDate, officialDate.getTime());
        // The summary starts at the stored start frame's date, or at the current time if the trip
        // has no start frame.
        if (transport.getTransportFrame()!=null)
            resumen.setFechaInicio(transport.getTransportFrame().getDate());
        else resumen.setFechaInicio(officialDate);
        resumen.setFechaFin(dateFrameEnd.getDate());
        int passengersAdicionals = 0;
        int passengersTransported = 0;
        int passengersCount = 0;
        if (mList != null) {
            for (Student s : mList) {
                // Every passenger not in DEFAULT state counts as transported, split into
                // additional and enrolled. Example: 10 enrolled, 7 of them boarded and 2
                // additional riders gives boarded 7, additional 2, missing 3, enrolled 10 and
                // transported 9.
                if (s.getState()!= Student.STATE.DEFAULT) {
                    if (s.isAdicional())
                        passengersAdicionals++;
                    else passengersCount++;
                    passengersTransported++;
                }
            }
        }
        resumen.setRuta(transport.getRoute().getName());
        resumen.setPassAbordados(passengersCount);//A bordo
        resumen.setPassAdicionales(passengersAdicionals);//adicionales
        // Missing passengers are the enrolled total minus the enrolled passengers who boarded.
        resumen.setPassFaltantes(totalPasajeros - passengersCount);//falta
        resumen.setPassInscritos(totalPasajeros);//inscritos
        resumen.setPassTransportados(passengersTransported);//transportados
        resumen.setIdTransport(transport.getTravelId());
        Intent intent = new Intent(this, ResumenActivity.class);
        intent.putExtra("extra_resumen", resumen);
        startActivity(intent);
    }

    private void sendBroadcast(UdpFrame.TypeFrame type) {
        sendBroadcast(new UdpFrame(type), null);
    }

    private void sendBroadcast(UdpFrame.TypeFrame type, Student student) {
        sendBroadcast(new UdpFrame(type), student);
    }

    private void sendBroadcast(UdpFrame udpFrame, Student student) {
        // With no fix or no start frame the frame is dropped silently, and the caller is not told.
        if (lastLocation == null || transport.getTransportFrame() == null)
            return;
        Intent intent = new Intent(BROADCAST);
        udpFrame.setAltitude(String.valueOf(lastLocation.getAltitude()));
        udpFrame.setCodeProduct(transport.getCodeProduct());
        Date officialDate = Calendar.getInstance().getTime();
        DateFrame dateFrame = new DateFrame(officialDate, officialDate.getTime());
        // The frame date is the moment of sending. The GPS date on the next lines comes from the
        // fix's own time.
        udpFrame.setDateFrame(dateFrame.getDate());
        Date datePhone = new Date(lastLocation.getTime());
        DateFrame dateFrameGPS = new DateFrame(datePhone, datePhone.getTime());
        udpFrame.setDateGPS(dateFrameGPS.getDate());
        udpFrame.setLocation(new com.weldavel.my_passengers_bus.models.Location(lastLocation.getLatitude(), lastLocation.getLongitude()));
        if (student != null) {
            udpFrame.setPkStudId(student.getPkStudId());
            // The passenger's state sets the register type: CHECK_IN gives "1", CHECK_OUT gives
            // "2" and DEFAULT gives "3".
            switch (student.getState()) {
                case CHECK_IN:
                    udpFrame.setTypeRegister("1");
                    break;
                case CHECK_OUT:
                    udpFrame.setTypeRegister("2");
                    break;
                case DEFAULT:
                    udpFrame.setTypeRegister("3");
                    break;
                default:
                    break;
            }
        }
        udpFrame.setSpeed(String.valueOf(lastLocation.getSpeed()));
        udpFrame.setStartTransport(transport.getTransportFrame().getDate());
        udpFrame.setTransport(transport.getTravelId());
        // A trip marked as received (the going option) reports "1"; otherwise it reports "2".
        udpFrame.setTypeRoute(transport.isReceived() ? "1" : "2");
        intent.putExtra("udpFrame", udpFrame);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void configNfc() {
        // Devices without NFC get a null adapter, and both reader-mode methods then do nothing.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP brings tag intents to this same instance through onNewIntent instead of
        // starting a new activity.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, TransportActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
    }

    private void enableReaderMode() {
        if (mNfcAdapter != null) {
            mReadMode = true;
            // Only ACTION_TAG_DISCOVERED is filtered, and with no tech lists.
            IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter[] intentFiltersArray = new IntentFilter[]{ndef};
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, intentFiltersArray, null);
        }
    }

    private void disableReaderMode() {
        if (mNfcAdapter != null) {
            mReadMode = false;
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    private void registerStudent(Student student, boolean manualRegister) {
        // A finished trip ignores registrations silently; a trip that has not started shows a
        // message instead.
        if (transport.getStatusTransport()!=null && transport.getStatusTransport().equals(STATUS_ROUTE_FINISHED))
            return;
        if (transport.getStatusTransport()==null){
            Toast.makeText(this, R.string.alert_first_start_transport, Toast.LENGTH_LONG).show();
            return;
        }
        // One transaction covers the whole change, and every early return below commits it first
        // so none is left open.
        realm.beginTransaction();
        selectedStudent = null;
        int color = Color.WHITE;
        String message = "";
        for (int i=0; i<mList.size(); i++) {
            if (mList.get(i).getPkStudId().equals(student.getPkStudId())) {
                if (lastRegisteredUser != null && lastRegisteredUser.equals(mList.get(i).getPkStudId())) {
                    // The same passenger read again inside MIN_TIME is rejected. Example: a read
                    // 15000 ms after the last registration is refused because 15000 < 20000, while
                    // one at 25000 ms goes through.
                    if (Calendar.getInstance().getTimeInMillis() - lastTimeStamp < MIN_TIME) {
                        Toast.makeText(this, R.string.alert_passenger_already_registered, Toast.LENGTH_SHORT).show();
                        realm.commitTransaction();
                        return;
                    }
                }
                if (mList.get(i).getState()== Student.STATE.CHECK_OUT){
                    realm.commitTransaction();
                    return;
                }
                // The passenger is removed from both lists by the same index i, which depends on
                // mList and the stored list sharing the same order.
                selectedStudent = mList.get(i);
                mList.remove(selectedStudent);
                transport.getPassengers().remove(i);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // A tag for someone not on the roster is registered as an additional passenger.
        if (selectedStudent == null) {
            selectedStudent = student;
            selectedStudent.setAdicional(true);
        }
        // Each valid read moves DEFAULT to CHECK_IN and CHECK_IN to CHECK_OUT. A passenger already
        // in CHECK_OUT ends the call.
        switch (selectedStudent.getState()) {
            case DEFAULT:
                selectedStudent.setState(Student.STATE.CHECK_IN);
                message = getString(R.string.notify_check_in, transport.getRoute().getName());
                color = getResources().getColor(R.color.state_pass_checkin);
                break;
            case CHECK_IN:
                selectedStudent.setState(Student.STATE.CHECK_OUT);
                message = getString(R.string.notify_check_out, transport.getRoute().getName());
                color = getResources().getColor(R.color.state_pass_checkout);
                break;
            case CHECK_OUT:
                realm.commitTransaction();
                return;
            default:
                break;
        }
        // Runs while the transaction is still open. Any prompt it shows is answered later, and its
        // own transaction runs only after the server replies.
        checkGeoreference(selectedStudent, lastLocation);
        // Re-adding the passenger moves them to the end of both lists.
        mList.add(selectedStudent);
        transport.getPassengers().add(selectedStudent);
        realm.commitTransaction();
        speak(selectedStudent.getName());

        notifyParents(message, selectedStudent);

        showPassengerView(selectedStudent, color);
        updateStatus();
        // The duplicate guard is armed only after a registration has gone through.
        lastRegisteredUser = selectedStudent.getPkStudId();
        lastTimeStamp = Calendar.getInstance().getTime().getTime();
        sendBroadcast(manualRegister ?
                UdpFrame.TypeFrame.RegisterManualStudent : UdpFrame.TypeFrame.RegisterStudent, selectedStudent);
    }
    private void checkGeoreference(final Student student, final Location location) {
        // No GPS fix yet: nothing to compare or save
        if (location == null)
            return;
        // Saved coordinates of 0,0 mean the passenger has no saved location, so the user is asked
        // whether to save the current fix. Otherwise the update prompt appears only when the fix
        // is more than 200 m away, for example 250 m.
        if (student.getLatitude()==0 && student.getLongitude()==0) {
            new AlertDialog.Builder(this)
                    .setTitle(student.getName())
                    .setMessage(getString(R.string.message_confirm_save_georeference))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getVolleyService().updateLocationPassenger(transport.getRoute(), student, location.getLatitude(), location.getLongitude(), new VolleyResult<String>() {
                                @Override
                                public void onSuccess(String object) throws Exception {
                                    // Local coordinates change only after the server accepts them,
                                    // inside a transaction as a stored passenger needs.
                                    realm.beginTransaction();
                                    student.setLatitude(location.getLatitude());
                                    student.setLongitude(location.getLongitude());
                                    realm.commitTransaction();
                                }

                                @Override
                                public void onError(VolleyError error, String object) {
                                    super.onError(error, object);
                                    // A failed upload opens the same prompt again, so the user can
                                    // retry or decline.
                                    checkGeoreference(student, location);
                                }
                            });
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            // A scratch Location that holds only the saved coordinates, for the distance check.
            Location loc = new Location("");
            loc.setLatitude(student.getLatitude());
            loc.setLongitude(student.getLongitude());
            if (location.distanceTo(loc)>200){
                new AlertDialog.Builder(this)
                        .setTitle(student.getName())
                        .setMessage(getString(R.string.message_confirm_update_georeference))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                getVolleyService().updateLocationPassenger(transport.getRoute(), student, location.getLatitude(), location.getLongitude(), new VolleyResult<String>() {
                                    @Override
                                    public void onSuccess(String object) throws Exception {
                                        realm.beginTransaction();
                                        student.setLatitude(location.getLatitude());
                                        student.setLongitude(location.getLongitude());
                                        realm.commitTransaction();
                                    }

                                    @Override
                                    public void onError(VolleyError error, String object) {
                                        super.onError(error, object);
                                        checkGeoreference(student, location);
                                    }
                                });
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the "GpsLoggerService" action with a "Location" extra is used. Fixes that
            // arrive before the map is ready are dropped, so lastLocation stays null until then.
            if ("GpsLoggerService".equals(action) && intent.hasExtra("Location")) {
                Location location = intent.getParcelableExtra("Location");
                if (location != null && mMap != null)
                    updateMap(location);
            }
        }
    };

    private void updateMap(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        float zoom = firstTimeUpdate ? 18f : mMap.getCameraPosition().zoom;
        firstTimeUpdate = false;
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(position)
                .zoom(zoom)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        String time = SimpleDateFormat.getTimeInstance().format(location.getTime());
        MarkerOptions markerOptions = new MarkerOptions()
                .position(position)
                .title("" + time)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.invybus_marker));
        // The first marker clears the map and resets drawedPassengers, so the passenger markers
        // are drawn again beside the bus.
        if (mMarker == null) {
            mMap.clear();
            drawedPassengers = false;
            mMarker = mMap.addMarker(markerOptions);
        } else {
            mMarker.setPosition(position);
        }
        if (lastLocation != null) {
            float distance = location.distanceTo(lastLocation);
            // The marker rotates only when the two fixes' speeds add up to more than 1 m/s, the
            // new fix reports an accuracy, and the bus has moved more than 1 m.
            if (lastLocation.getSpeed() + location.getSpeed() > 1 && location.hasAccuracy() && distance > 1) {
                LatLng pos1 = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                float bearing = (float) bearingBetweenLocations(pos1, position);
                rotateMarker(mMarker, bearing);
            }
        }
        drawPassengersLocation();
        // Assigned last, so the checks above compare against the previous fix.
        lastLocation = location;
    }

    /**
     * Draws passenger markers only once per map clear or roster download. Passengers stored at 0,0
     * count as having no location.
     */
    private void drawPassengersLocation() {
        if (drawedPassengers || mMap==null || mList==null)
            return;
        // Set before the loop, so each clear or roster download draws the markers only once.
        drawedPassengers = true;
        for (Student student : mList) {
            if (student.getLatitude()==0 && student.getLongitude()==0)
                continue;
            LatLng latLng = new LatLng(student.getLatitude(),student.getLongitude());
            mMap.addMarker(new MarkerOptions().position(latLng).title(student.getName()));
        }
    }

    private double bearingBetweenLocations(LatLng latLng1, LatLng latLng2) {
        // Converts both points to radians, then applies the standard initial great-circle bearing
        // formula.
        double PI = 3.14159;
        double lat1 = latLng1.latitude * PI / 180;
        double long1 = latLng1.longitude * PI / 180;
        double lat2 = latLng2.latitude * PI / 180;
        double long2 = latLng2.longitude * PI / 180;
        double dLon = (long2 - long1);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2)
                * Math.cos(dLon);
        double brng = Math.atan2(y, x);
        brng = Math.toDegrees(brng);
        // Maps atan2's -180 to 180 range onto 0 to 360, turned by 180 degrees. For example, 90
        // becomes 270 and -90 becomes 90.
        brng = (brng + 540) % 360;
        return brng;
    }

    private void rotateMarker(final Marker marker, final float toRotation) {
        // While an animation runs, new target bearings are ignored.
        if (!isMarkerRotating) {
            final Handler handler = new Handler();
            final long start = SystemClock.uptimeMillis();
            final float startRotation = marker.getRotation();
            final long duration = 1000;
            final Interpolator interpolator = new LinearInterpolator();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    isMarkerRotating = true;
                    long elapsed = SystemClock.uptimeMillis() - start;
                    // Linear progress over 1000 ms. At 500 ms elapsed t is 0.5, and rot lies
                    // halfway between the start and target rotations.
                    float t = interpolator.getInterpolation((float) elapsed / duration);
                    float rot = t * toRotation + (1 - t) * startRotation;
                    marker.setRotation(-rot > 180 ? rot / 2 : rot);
                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16);
                    } else {
                        isMarkerRotating = false;
                    }
                }
            });
        }
    }

    private void updateStatus() {
        if (mList == null) {
            return;
        }
        int totalPassengers = 0;
        int additionalPassengers = 0;
        // Registered passengers split into enrolled and additional. Example: 7 enrolled boarded
        // out of 10 and 2 additional shows 7 of 10 and 2 additional.
        for (Student s : mList) {
            if (s.getState()!= Student.STATE.DEFAULT) {
                if (s.isAdicional()) {
                    additionalPassengers++;
                } else totalPassengers++;
            }
        }
        statusTextView.setText(getString(R.string.status_pasajeros, totalPassengers, totalPasajeros));
        adicionalTextView.setText(getString(R.string.status_adicionales, additionalPassengers));
    }

    private void showPassengerView(final Student student, int color) {
        passengerNameTextView.setText(student.getName());
        passengerView.setBackgroundColor(color);
        ((View) passengerView.getParent()).setVisibility(View.VISIBLE);
        // Filters the list down to this passenger's ID while the banner is showing.
        mAdapter.getFilter().filter(student.getPkStudId());
        if (student.getBitmap() != null) {
            passengerImageView.setImageBitmap(student.getBitmap());
        } else {
            passengerImageView.setImageResource(R.drawable.default_avatar_boy);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // After 4000 ms the banner hides and the filter clears only if no other passenger
                // has been registered since. If A is registered and B two seconds later, A's timer
                // leaves B's banner alone and B's timer hides it.
                if (selectedStudent == null || student.getPkStudId() == null || student.getPkStudId().equals(selectedStudent.getPkStudId())) {
                    ((View) passengerView.getParent()).setVisibility(View.GONE);
                    mAdapter.getFilter().filter("");
                }
            }
        }, 4000);
    }

    private void notifyParents(String message, Student s) {
        DefaultMessage defaultMessage = new DefaultMessage(message);
        // The push goes to the registered passenger's ID; success and failure are only logged.
        getVolleyService().sendFCM(1,
                MyFirebaseMessagingService.TYPE_FCM_DEFAULT, defaultMessage, new VolleyResult<String>() {
                    @Override
                    public void onSuccess(String object) throws Exception {
                        Log.i(TAG, object);
                    }

                    @Override
                    public void onError(VolleyError error, String object) {
                        Log.e(TAG, object == null ? error.getMessage() : object);
                    }
                }, s.getPkStudId());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored once a start frame exists, so a running trip cannot be left with the
        // back button.
        if (transport.getTransportFrame() == null)
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(getBaseContext(), UdpService.class));
        stopService(new Intent(getBaseContext(), GpsLoggerService.class));
        // Cleared so that GpsLoggerService no longer reaches this destroyed instance.
        GpsLoggerService.INTERFACE = null;
        keepScreenOn(false);
        realm.beginTransaction();
        try{
            // Stored data is deleted when the trip never started or has finished. An open trip is
            // kept, so the next onCreate restores it.
            if (transport.getTransportFrame() == null || STATUS_ROUTE_FINISHED.equals(transport.getStatusTransport())){
                realm.deleteAll();
            }
        }catch (Exception e){
            // Any error during the check also deletes everything, and the finally block still
            // commits the transaction.
            realm.deleteAll();
        }finally {
            realm.commitTransaction();

        }
        realm.close();
    }

    private void keepScreenOn(boolean keep) {
        if (keep) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }else  {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void verificarGPS() {
        if (!isGPSEnabled()) {
            showGPSSettingsAlert();
        }
    }

    protected boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location alone is not enough.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void showGPSSettingsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alert;
        builder.setMessage(getString(R.string.error_dialog_gps))
                .setPositiveButton(getString(R.string.abrir_configuracion_gps), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // Opens the system location settings with REQUEST_GPS_SETTINGS as the
                        // request code.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        alert = builder.create();
        alert.show();
    }

    private void configMap() {
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady stores it, and fixes are ignored until then.
        mapFragment.getMapAsync(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, permission is requested only when neither fine nor coarse
            // location is granted. Request code 0 is handled in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(TransportActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                startLocationService();
            }
        } else {
            // Before Android M, permissions are granted at install, so the GPS service starts
            // straight away.
            startLocationService();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Turns on the traffic layer under the bus marker.
        mMap.setTrafficEnabled(true);
    }

    @Override
    public Transport getTransport() {
        return transport;
    }

    /**
     * Opens its own write transaction, so it must not be called while another transaction is open
     * on this thread.
     */
    public void setStatusTransport(Integer status) {
        realm.beginTransaction();
        transport.setStatusTransport(status);
        realm.commitTransaction();
    }

    public void setTransportFrame(DateFrame dateFrame) {
        realm.beginTransaction();
        // A non-null frame is copied into Realm before linking, and null clears the stored start
        // frame.
        if (dateFrame!=null)
            transport.setTransportFrame(realm.copyToRealm(dateFrame));
        else transport.setTransportFrame(null);
        realm.insertOrUpdate(transport);
        realm.commitTransaction();
    }

    private void configView() {

    }

}
