/*
 * Resolves place names, place ids and coordinates to Android Address objects and reports the
 * outcome through VolleyResult callbacks. Name lookups try the VolleyService web endpoint first
 * and fall back to the device Geocoder; coordinate lookups use the reverse order. Web responses
 * are JSON, and getAddressFromJson turns each result into an Address holding only the latitude,
 * the longitude and the formatted address line. Errors are handed on through
 * VolleyService.tratarError. getCoordinatesParameters separately builds a path query string from
 * vehicle points.
 */
package com.weldavel.my_passengers_bus.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.models.PredictedPlace;
import com.weldavel.my_passengers_bus.models.VehiclePoint;
import com.weldavel.my_passengers_bus.utils.connection.VolleyResult;
import com.weldavel.my_passengers_bus.utils.connection.VolleyService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {

    /**
     * Runs on a new thread. maxResults limits only the geocoder fallback; the web path returns
     * every result in the response.
     */
    public static void getAddressesFromLocation(final Context context, final String locationName, final int maxResults, final VolleyResult<List<Address>> result) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                VolleyService.getInstance().getLocationInfo(locationName, new VolleyResult<String>() {
                    @Override
                    public void onSuccess(String response) throws Exception {
                        // An empty results array is reported as location-not-found instead of as
                        // success.
                        List<Address> addresses = getAddressByWeb(response);
                        if (addresses.size() > 0) {
                            result.onSuccess(addresses);
                        } else {
                            result.onError(new VolleyError(context.getString(R.string.error_ubication_not_found)), null);
                        }
                    }

                    @Override
                    public void onError(VolleyError error, String json) {
                        // Fall back to the device geocoder
                        try {
                            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                            List<Address> addresses = geocoder.getFromLocationName(locationName, maxResults);

                            result.onSuccess(addresses);
                        } catch (Exception ex) {
                            // If the geocoder throws, the caller receives the original web error,
                            // not the geocoder's exception.
                            VolleyService.tratarError(error, result);
                        }
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Looks the text up as a place name, asking for one result, and returns the first address's
     * latitude and longitude.
     */
    public static void getLatLongFromAddress(final Context context, final String placeId, final VolleyResult<LatLng> result) {
        getAddressesFromLocation(context, placeId, 1, new VolleyResult<List<Address>>() {
            @Override
            public void onSuccess(List<Address> addresses) throws Exception {
                Address address = addresses.get(0);
                LatLng position = new LatLng(address.getLatitude(), address.getLongitude());

                result.onSuccess(position);
            }

            @Override
            public void onError(VolleyError error, List<Address> object) {
                VolleyService.tratarError(error, result);
            }
        });
    }

    public static void getAddressFromGooglePlace(final Context context, final PredictedPlace prediccionPlace, final VolleyResult<Address> result) {

        // A prediction without an id is searched by its description text. Otherwise the place
        // details are fetched by the prediction's place id.
        if (prediccionPlace.getId() == null || prediccionPlace.getId().isEmpty()) {
            getAddressesFromLocation(context, prediccionPlace.getDescription(), 1, new VolleyResult<List<Address>>() {
                @Override
                public void onSuccess(List<Address> addresses) throws Exception {
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        result.onSuccess(address);
                    } else {
                        result.onError(new VolleyError(context.getString(R.string.error_ubication_not_found)), null);
                    }
                }

                @Override
                public void onError(VolleyError error, List<Address> addresses) {
                    VolleyService.tratarError(error, result);
                }
            });
        } else {
            getGooglePlaceByID(context, prediccionPlace.getPlaceId(), result);
        }
    }

    private static void getGooglePlaceByID(final Context context, String placeID, final VolleyResult<Address> result) {
        VolleyService.getInstance().getLocationByPlaceId(placeID, new VolleyResult<String>() {
            @Override
            public void onSuccess(String response) throws Exception {
                JSONObject jsonObject = new JSONObject(response);
                // A response with no result object, or with a JSON null there, counts as not
                // found.
                if (jsonObject.isNull("result")) {
                    result.onError(new VolleyError(context.getString(R.string.error_ubication_not_found)), null);
                } else {
                    Address address = null;
                    // With a null callback the response is not parsed any further.
                    if (result != null) {
                        address = getAddressFromJson(jsonObject.getJSONObject("result"));
                        result.onSuccess(address);
                    }
                }
            }

            @Override
            public void onError(VolleyError error, String response) {
                VolleyService.tratarError(error, result);
            }
        });
    }

    /**
     * The device geocoder is tried first on a new thread, and only an exception from it switches
     * to the web service. An empty geocoder list is still delivered as success.
     */
    public static void getLocationFromLatLng(final Context context, final double latitud, final double longitude, final VolleyResult<List<Address>> result) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder geocoder;

                geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(latitud, longitude, 1);
                    result.onSuccess(addresses);
                } catch (Exception ex) {
                    // Fall back to the web service
                    VolleyService.getInstance().getLocationFromLatLng(latitud, longitude, new VolleyResult<String>() {
                        @Override
                        public void onSuccess(String response) throws Exception {
                            List<Address> addresses = getAddressByWeb(response);
                            if (addresses.size() > 0) {
                                result.onSuccess(addresses);
                            } else {
                                result.onError(new VolleyError(context.getString(R.string.error_ubication_not_found)), null);
                            }
                        }

                        @Override
                        public void onError(VolleyError error, String json) {
                            VolleyService.tratarError(error, result);
                        }
                    });
                }
            }
        });

        thread.start();
    }

    private static List<Address> getAddressByWeb(String json) throws JSONException {
        JSONObject jsonGoogle = new JSONObject(json);
        List<Address> addresses = new ArrayList<>();
        // A missing results key throws JSONException, and a value that is not an array throws
        // ClassCastException. Either exception propagates out of the caller's onSuccess.
        JSONArray arrayGoogle = (JSONArray) jsonGoogle.get("results");
        for (int i = 0; i < arrayGoogle.length(); i++) {
            addresses.add(LocationUtils.getAddressFromJson(arrayGoogle.getJSONObject(i)));
        }
        return addresses;
    }

    /**
     * Reads geometry.location.lat, geometry.location.lng and formatted_address. getString throws
     * JSONException if formatted_address is absent.
     */
    private static Address getAddressFromJson(JSONObject jsonObject) throws JSONException {
        Double longitud = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
        Double latitud = jsonObject.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
        String formato_direccion = jsonObject.getString("formatted_address");
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitud);
        address.setLongitude(longitud);
        address.setAddressLine(0, formato_direccion == null ? "" : formato_direccion);
        return address;
    }

    /**
     * Joins the points as latitude,longitude pairs separated by | after path=. For example, points
     * at (1.5, 2.0) and (3.0, 4.25) give path=1.5,2.0|3.0,4.25. An empty array gives an empty
     * string, not path=.
     */
    public static String getCoordinatesParameters(VehiclePoint[] points) {
        if (points.length == 0) {
            return "";
        }
        String coordinates = "";
        for (int i = 0; i < points.length; i++) {
            Location position = points[i].getLocation();
            if (i > 0) {
                coordinates += "|";
            }
            coordinates += position.getLatitude() + "," + position.getLongitude();
        }
        return "path=" + coordinates;
    }
}
