/*
 * Tracks the device position with the fused location provider and turns each fix into broadcasts
 * and geofence notifications. onCreate prepares the request and client, onStartCommand connects,
 * and once connected every fix flows into locationListener, which broadcasts the raw location,
 * sends a standard location UdpFrame through LocalBroadcastManager at most once per DELTA_LOCATION
 * while the route is started, then runs checkGeofence. Trip data comes through the static
 * INTERFACE, which other code sets; while it is null only the raw location broadcast happens.
 * Geofence flags are stored on the passengers through Realm and cleared again when the push fails.
 */
package com.weldavel.my_passengers_bus.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.DateFrame;
import com.weldavel.my_passengers_bus.models.DefaultMessage;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.models.Transport;
import com.weldavel.my_passengers_bus.models.UdpFrame;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;
import com.weldavel.my_passengers_bus.views.transport.TransportActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GpsLoggerService extends Service {

    /**
     * Requested update interval of 5000 ms; the provider may deliver as often as FASTEST_INTERVAL,
     * 1000 ms.
     */
    private static final long INTERVAL = 1000 * 5;
    private static final long FASTEST_INTERVAL = 1000;
    private static final String LOG_TAG = GpsLoggerService.class.getSimpleName();
    /**
     * Minimum gap in fix time, 30000 ms, between two standard location frames.
     */
    private static long DELTA_LOCATION = 30 * 1000;

    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    private Location lastLocation;
    private Location lastReportLocation;
    /**
     * Passenger snapshot copied once by getList and not refreshed while the service lives.
     */
    private List<Student>mList;

    public static final String BROADCAST ="GpsLoggerService";
    public static final String LOCATION="Location";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set by other code to expose the current trip; read on every fix.
     */
    public static TransportInterface INTERFACE;

    GoogleApiClient.ConnectionCallbacks googleConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle dataBundle) {
            // Without either location permission the client stays connected but no updates are
            // requested.
            if (ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
            // The cached last fix is replayed through the listener so a frame and a geofence check
            // happen right away instead of after the first interval.
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if(lastLocation!=null){
                locationListener.onLocationChanged(lastLocation);
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Updates are requested again in onConnected when the connection comes back.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);

        }
    };


    GoogleApiClient.OnConnectionFailedListener googleOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        }
    };

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            try {
                // localBroadcastManager is assigned here, and sendStandarLocationBroadcast relies
                // on it, so this line must run before that method.
                localBroadcastManager=LocalBroadcastManager.getInstance(getBaseContext());
                Intent intent = new Intent(BROADCAST);
                intent.putExtra(LOCATION,location);
                intent.setPackage(getPackageName());
                // The raw fix goes out as a normal broadcast restricted to this package, whereas
                // UdpFrame broadcasts go through LocalBroadcastManager.
                sendBroadcast(intent);

                lastLocation = location;
                if(INTERFACE!=null&&INTERFACE.getTransport().getStatusTransport()!=null&&INTERFACE.getTransport().getStatusTransport().equals(TransportActivity.STATUS_ROUTE_STARTED)){
                    // Throttled by fix time: with a report at 0 s, a fix at 25 s is skipped and
                    // one at 31 s is sent and becomes the new reference; the first fix seen while
                    // the route is started is always reported.
                    if(lastReportLocation!=null){
                        if((location.getTime()-lastReportLocation.getTime())> DELTA_LOCATION){
                            sendStandarLocationBroadcast();
                            lastReportLocation = location;
                        }
                    }else{
                        lastReportLocation = location;
                        sendStandarLocationBroadcast();
                    }
                }

                // Runs for every fix, whether or not a frame was sent.
                checkGeofence();
            }catch (Exception ex){
                // Failures are logged so one bad fix does not stop later callbacks.
                Log.e(LOG_TAG,"GpsLoggerService:onLocationChanged",ex);
            }
        }
    };

    /**
     * Each passenger gets two notifications, the first within 1000 m and the second within 500 m;
     * e.g. at 800 m only georeference1 is set, at 400 m georeference2 is set, and after that the
     * passenger is skipped.
     */
    private void checkGeofence() {
        if(getList()==null)return;
        for(final Student student:mList){
            // Coordinates 0,0 are treated as having no stored position.
            if(student.getLongitude()==0&&student.getLatitude()==0)continue;
            if(student.isGeoreference1()&&student.isGeoreference2())continue;
            final LatLng studentLatLng = new LatLng(student.getLatitude(),student.getLongitude());
            // lastLocation was set by the listener just before this call.
            final LatLng lastLatLng = new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
            final boolean firstPush = !student.isGeoreference1();
            int range;
            if(firstPush){
                range=1000;
            }else{
                range=500;
            }

            double distance = SphericalUtil.computeDistanceBetween(lastLatLng,studentLatLng);
            if(distance<range){
                // The flag is set before the push goes out so further fixes do not resend it while
                // the request is pending.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                if(firstPush){
                    student.setGeoreference1(true);
                }else{
                    student.setGeoreference2(true);
                }
                realm.commitTransaction();
                realm.close();

                // The range in metres is formatted into the notification text.
                String message = getString(R.string.notify_geofence,range);
                VolleyService.getInstance().sendFCM(1, MyFirebaseMessagingService.TYPE_FCM_GEOFENCE, new DefaultMessage(message), new VolleyResult<String>() {
                    @Override
                    public void onSuccess(String response) throws Exception {
                        Log.i(LOG_TAG,response);
                    }

                    @Override
                    public void onError(VolleyError er, String response) {
                        Log.e(LOG_TAG,response==null?er.getMessage():response);
                        // On failure the flag is cleared so a later fix within range retries the
                        // push.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        if(firstPush){
                            student.setGeoreference1(false);
                        }else{
                            student.setGeoreference2(false);
                        }
                        realm.commitTransaction();
                        realm.close();
                    }
                },student.getPkStudId());
            }
        }
    }




    @Override
    public void onCreate() {
        super.onCreate();
        // High-accuracy request at 5 s and 1 s intervals; the client is only built here and
        // connected later in onStartCommand.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(googleConnectionCallbacks)
                .addOnConnectionFailedListener(googleOnConnectionFailedListener).build();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // connect runs on every start command; the outcome arrives through
            // googleConnectionCallbacks.
            googleApiClient.connect();
        }catch (Exception ex){
            Log.e(LOG_TAG,"onStartCommand",ex);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnecting ends the location updates requested in onConnected.
        googleApiClient.disconnect();
    }

    public interface TransportInterface{
        Transport getTransport();
    }

    public List<Student>getList(){
        // Copied only once the trip has a status, so earlier calls return null and checkGeofence
        // does nothing.
        if(mList==null&&INTERFACE!=null&&INTERFACE.getTransport()!=null&&INTERFACE.getTransport().getStatusTransport()!=null){
            mList = new ArrayList<>(INTERFACE.getTransport().getPassengers());
        }
        return mList;
    }

    private void sendStandarLocationBroadcast() {
        // Nothing is sent until the trip has a route and a start frame, whose date becomes the
        // frame's start time.
        if(lastLocation!=null&&INTERFACE!=null&&INTERFACE.getTransport().getRoute()!=null
                &&INTERFACE.getTransport().getTransportFrame()!=null){
            Intent intent = new Intent(BROADCAST);
            UdpFrame frame = new UdpFrame(UdpFrame.TypeFrame.StandardLocation);
            frame.setAltitude(String.valueOf(lastLocation.getAltitude()));
            frame.setCodeProduct(INTERFACE.getTransport().getCodeProduct());
            Date date = Calendar.getInstance().getTime();
            frame.setDateFrame(new DateFrame(date,date.getTime()).getDate());
            date = new Date(lastLocation.getTime());
            frame.setDateGPS(new DateFrame(date,date.getTime()).getDate());
            frame.setLocation(new com.weldavel.my_passengers_bus.models.Location(lastLocation.getLatitude(),lastLocation.getLongitude()));
            frame.setSpeed(String.valueOf(lastLocation.getSpeed()));
            frame.setStartTransport(INTERFACE.getTransport().getTransportFrame().getDate());
            frame.setTransport(String.valueOf(INTERFACE.getTransport().getTravelId()));
            // typeRoute is "1" when the trip is received and "2" otherwise.
            frame.setTypeRoute(INTERFACE.getTransport().isReceived()?"1":"2");

            // UdpFrame is Serializable, which lets it travel as an intent extra.
            intent.putExtra("udpFrame",frame);
            localBroadcastManager.sendBroadcast(intent);
        }
    }
}
