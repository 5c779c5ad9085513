/*
 * Tests the geocoding helpers against two sources: BackendServer's places over HTTP through
 * Volley, and the platform Geocoder, replaced by a shadow whose answer each test sets. Each helper
 * answers asynchronously through a VolleyResult. result() puts successes and errors in one list,
 * and answer() waits for the oldest entry and takes it. The tests cover forward lookups by name
 * and by predicted place, the "not found" error, the path parameter, and which source each lookup
 * falls back on when the other fails.
 */
package com.weldavel.my_passengers_bus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.weldavel.my_passengers_bus.AppTestSupport;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.PredictedPlace;
import com.weldavel.my_passengers_bus.models.VehiclePoint;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationUtilsTest.DeviceGeocoder.class)
public class LocationUtilsTest {

    /**
     * The device's geocoder (Robolectric's own never answers a forward lookup and can't be told
     * what to answer): gives its addresses, or fails like a device without the service (null).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * One static answer for every shadow instance; null makes both lookups throw as if the
         * service were missing. setUp resets it to null.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            // Both lookups ignore their arguments and the max count and return the same list.
            return answer();
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            return answer();
        }

        private static List<Address> answer() throws IOException {
            if (addresses == null) {
                throw new IOException("Service not Available");
            }
            return addresses;
        }
    }

    /**
     * Callback results in arrival order: each success adds its result and each error its
     * VolleyError.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * One anonymous callback per call, typed to the helper's result; both branches add to the same
     * list, so answer() can take either outcome.
     */
    private <T> VolleyResult<T> result() {
        return new VolleyResult<T>() {
            @Override
            public void onSuccess(T object) {
                answers.add(object);
            }

            @Override
            public void onError(VolleyError error, T object) {
                answers.add(error);
            }
        };
    }

    /**
     * Waits until some callback has fired, then removes the oldest entry, so calls made one after
     * another are read back in order.
     */
    private Object answer() throws Exception {
        AppTestSupport.waitFor(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    private Address firstAddress() throws Exception {
        Object answer = answer();
        // Forward and reverse lookups give a List of addresses and the place lookup a single
        // Address; either way the first Address is returned.
        return answer instanceof List ? (Address) ((List<?>) answer).get(0) : (Address) answer;
    }

    private void assertNotFound() throws Exception {
        // "Not found" comes as an error whose message is the app's error_ubication_not_found
        // string.
        assertEquals(AppTestSupport.app().getString(R.string.error_ubication_not_found), ((VolleyError) answer()).getMessage());
    }

    private static Address address(String line, double lat, double lng) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    /**
     * A prediction as the app's callers get it: JSON read by Gson.
     */
    private static PredictedPlace place(String json) {
        // Single quotes in the test's literals become double quotes before parsing, so {'id':'a1'}
        // is read as {"id":"a1"}.
        return new Gson().fromJson(json.replace('\'', '"'), PredictedPlace.class);
    }

    private static Location location(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // By default the device geocoder fails, so lookups go to the web unless a test sets
        // addresses.
        DeviceGeocoder.addresses = null;
    }

    /**
     * Job 16: forward lookups, by name and by a predicted place's id or description, answered
     * from the back end's places; unknown ones are "not found". Also the path parameters.
     */
    @Test
    public void lookupsThroughBackEndPlaces() throws Exception {
        // With the geocoder failing, this name is answered from BackendServer's places; an unknown
        // name is reported as not found.
        LocationUtils.getAddressesFromLocation(AppTestSupport.app(), "Parque de Usaquén", 1, this.<List<Address>>result());
        Address address = firstAddress();
        assertEquals("Carrera 6 #119-20, Usaquén, Bogotá", address.getAddressLine(0));
        assertEquals(4.6949, address.getLatitude(), 1e-9);
        assertEquals(-74.0308, address.getLongitude(), 1e-9);
        LocationUtils.getAddressesFromLocation(AppTestSupport.app(), "Torre Eiffel", 1, this.<List<Address>>result());
        assertNotFound();

        LocationUtils.getLatLongFromAddress(AppTestSupport.app(), "Colegio San Rafael", this.<LatLng>result());
        LatLng position = (LatLng) answer();
        assertEquals(4.7035, position.latitude, 1e-9);
        assertEquals(-74.0405, position.longitude, 1e-9);

        LocationUtils.getAddressFromGooglePlace(AppTestSupport.app(), place("{'description':'Plaza Sur','id':'a1','place_id':'place-sur-03'}"), this.<Address>result());
        assertEquals("Avenida 68 #5-30, Kennedy, Bogotá", firstAddress().getAddressLine(0));
        // A place with only a description is looked up by that text; one with a place_id, by the
        // id.
        LocationUtils.getAddressFromGooglePlace(AppTestSupport.app(), place("{'description':'Biblioteca del Centro'}"), this.<Address>result());
        assertEquals("Calle 24 #5-60, Santa Fe, Bogotá", firstAddress().getAddressLine(0));
        LocationUtils.getAddressFromGooglePlace(AppTestSupport.app(), place("{'description':'Nada','id':'a2','place_id':'place-none'}"), this.<Address>result());
        assertNotFound();

        VehiclePoint[] path = {new VehiclePoint(location(4.6949, -74.0308)), new VehiclePoint(location(4.61, -74.069))};
        // Each point becomes "lat,lng", joined by "|" after "path="; an empty array gives "", not
        // a bare "path=".
        assertEquals("path=4.6949,-74.0308|4.61,-74.069", LocationUtils.getCoordinatesParameters(path));
        assertEquals("", LocationUtils.getCoordinatesParameters(new VehiclePoint[0]));
    }

    /**
     * The reverse lookup asks the device geocoder first and the web when it fails; the forward
     * lookup asks the device geocoder when the web is down, and reports the web's error when
     * both fail.
     */
    @Test
    public void deviceGeocoderAndWebFallBackOnEachOther() throws Exception {
        Address device = address("Carrera 7 #12-34, Bogotá", 4.6, -74.07);
        DeviceGeocoder.addresses = Collections.singletonList(device);
        // The reverse lookup asks the device geocoder first and returns its Address unchanged;
        // when the geocoder fails, BackendServer answers.
        LocationUtils.getLocationFromLatLng(AppTestSupport.app(), 4.70, -74.04, this.<List<Address>>result());
        assertEquals(device, firstAddress());
        DeviceGeocoder.addresses = null;
        LocationUtils.getLocationFromLatLng(AppTestSupport.app(), 4.70, -74.04, this.<List<Address>>result());
        assertEquals("Calle 127 #15-40, Bogotá", firstAddress().getAddressLine(0));

        // The forward lookup, with the server down, uses the device geocoder; when that fails too,
        // the web's NoConnectionError is what comes back.
        BackendServer.stop();
        DeviceGeocoder.addresses = Collections.singletonList(device);
        LocationUtils.getAddressesFromLocation(AppTestSupport.app(), "Parque de Usaquén", 1, this.<List<Address>>result());
        assertEquals(device, firstAddress());
        DeviceGeocoder.addresses = null;
        LocationUtils.getAddressesFromLocation(AppTestSupport.app(), "Parque de Usaquén", 1, this.<List<Address>>result());
        assertTrue(answer() instanceof NoConnectionError);
    }
}
