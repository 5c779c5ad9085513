package com.weldavel.my_passengers_bus.utils.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldavel.my_passengers_bus.R;
import com.weldavel.my_passengers_bus.base.EsApplication;
import com.weldavel.my_passengers_bus.models.DefaultMessage;
import com.weldavel.my_passengers_bus.models.Route;
import com.weldavel.my_passengers_bus.models.Student;
import com.weldavel.my_passengers_bus.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * The app's connection to its back end (setting url_base) and to the geocoding service (setting
 * url_maps). Every call is queued on one Volley queue and answers through its VolleyResult on the
 * main thread: onSuccess with the parsed answer, or onError with the back end's refusal text (text
 * answers only) or null.
 */
public class VolleyService {

    private static final String TAG = "VolleyService";
    /**
     * No retries: creating a travel or sending a push must not happen twice.
     */
    private static final int TIMEOUT_MS = 15000;

    private static VolleyService mInstance;
    private final RequestQueue mRequestQueue;
    private final String urlBase;
    private final String urlMaps;

    /**
     * Turns the answer's text into what the caller reads.
     */
    private interface Parser<T> {
        T parse(String response) throws Exception;
    }

    private static final Parser<String> TEXT = new Parser<String>() {
        @Override
        public String parse(String response) {
            return response;
        }
    };

    private static final Parser<JSONArray> ARRAY = new Parser<JSONArray>() {
        @Override
        public JSONArray parse(String response) throws Exception {
            return new JSONArray(response);
        }
    };

    private VolleyService() {
        Context context = EsApplication.getInstance();
        mRequestQueue = Volley.newRequestQueue(context);
        urlBase = context.getString(R.string.url_base);
        urlMaps = context.getString(R.string.url_maps);
    }

    public static synchronized VolleyService getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyService();
        }
        return mInstance;
    }

    /**
     * True while the device has a connected active network.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) EsApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Passes an error on to a result of another type, which then has no object.
     */
    public static <T> void tratarError(VolleyError error, VolleyResult<T> result) {
        if (result != null) {
            result.onError(error, null);
        }
    }

    //region Back end

    /**
     * Answers the logged-in user's JSON, which User.setDatosUsuario reads.
     */
    public void validateUser(String user, String password, VolleyResult<String> result) {
        send(Request.Method.POST, urlBase + "login", TEXT, result, "user", user, "password", password);
    }

    public void rememberPassword(String user, VolleyResult<String> result) {
        send(Request.Method.POST, urlBase + "password/remind", TEXT, result, "user", user);
    }

    /**
     * The logged-in user's routes, one route object per element.
     */
    public void getRoutes(VolleyResult<JSONArray> result) {
        User user = User.getInstance();
        send(Request.Method.GET, urlBase + "routes", ARRAY, result,
                "userId", String.valueOf(user.getIdUser()), "master", String.valueOf(user.isMaster()));
    }

    /**
     * Each element's "fkStudId" holds a student's JSON as text.
     */
    public void getStudentsByRoute(String routeId, VolleyResult<JSONArray> result) {
        send(Request.Method.GET, urlBase + "routes/" + encode(routeId) + "/students", ARRAY, result);
    }

    /**
     * The route's students, with studWithExcuse set for those excused today.
     */
    public void getStudentsByRouteWithAbsenses(String routeId, VolleyResult<JSONArray> result) {
        send(Request.Method.GET, urlBase + "routes/" + encode(routeId) + "/students/absences", ARRAY, result);
    }

    /**
     * Answers a JSON array of {"detail": text}.
     */
    public void getDefaultMessages(int type, VolleyResult<String> result) {
        send(Request.Method.GET, urlBase + "messages/default", TEXT, result, "type", String.valueOf(type));
    }

    /**
     * Sends a push to the parents of each recipient, given as a Student or as a student id.
     */
    public void sendFCM(int appType, int typeMessage, DefaultMessage message, VolleyResult<String> result, Object... recipients) {
        StringBuilder ids = new StringBuilder();
        for (Object recipient : recipients) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(recipient instanceof Student ? ((Student) recipient).getPkStudId() : String.valueOf(recipient));
        }
        send(Request.Method.POST, urlBase + "push", TEXT, result, "appType", String.valueOf(appType),
                "typeMessage", String.valueOf(typeMessage), "detail", message.getDetail(), "students", ids.toString());
    }

    /**
     * Answers the new travel's id.
     */
    public void createTravel(Route route, VolleyResult<String> result) {
        send(Request.Method.POST, urlBase + "travels", TEXT, result,
                "routeId", route.getPkSchoId(), "userId", String.valueOf(User.getInstance().getIdUser()));
    }

    /**
     * Registers this device's push id for the route.
     */
    public void updateFCM(int appType, Route route, VolleyResult<String> result) {
        send(Request.Method.POST, urlBase + "fcm", TEXT, result, "appType", String.valueOf(appType),
                "routeId", route.getPkSchoId(), "userId", String.valueOf(User.getInstance().getIdUser()),
                "fcmId", EsApplication.getInstance().getIdDispositivo());
    }

    public void sendObservationsTravel(String observations, String idTransport, VolleyResult<String> result) {
        send(Request.Method.POST, urlBase + "travels/" + encode(idTransport) + "/observations", TEXT, result,
                "observations", observations);
    }

    /**
     * Stores the passenger's stop at the given position.
     */
    public void updateLocationPassenger(Route route, Student student, double lat, double lng, VolleyResult<String> result) {
        send(Request.Method.POST, urlBase + "students/" + encode(student.getPkStudId()) + "/location", TEXT, result,
                "routeId", route.getPkSchoId(), "lat", String.valueOf(lat), "lng", String.valueOf(lng));
    }

    /**
     * Shows the default picture at once and replaces it with the passenger's photo when there is
     * one; the photo is then handed on to onSuccess.
     */
    public void downloadPhotoPassenger(Student student, final ImageView imageView, int defaultResId, final VolleyResult<Bitmap> result) {
        imageView.setImageResource(defaultResId);
        ImageRequest request = new ImageRequest(urlBase + "students/" + encode(student.getPkStudId()) + "/photo",
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                        deliver(result, bitmap);
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, errorListener(result, false));
        add(request);
    }

    //endregion

    //region Geocoding

    /**
     * Answers {"results": [...]} for the places matching the address.
     */
    public void getLocationInfo(String address, VolleyResult<String> result) {
        send(Request.Method.GET, urlMaps + "geocode", TEXT, result, "address", address);
    }

    /**
     * Answers {"result": {...}} for the place, without "result" when there is none.
     */
    public void getLocationByPlaceId(String placeId, VolleyResult<String> result) {
        send(Request.Method.GET, urlMaps + "place", TEXT, result, "placeid", placeId);
    }

    /**
     * Answers {"results": [...]} with the place nearest to the position.
     */
    public void getLocationFromLatLng(double lat, double lng, VolleyResult<String> result) {
        send(Request.Method.GET, urlMaps + "geocode", TEXT, result, "latlng", lat + "," + lng);
    }

    //endregion

    /**
     * Queues a request whose answer is text, parsed for the caller. The pairs are name, value,
     * ...: in the query for GET, as a form for POST. A null value is sent empty.
     */
    private <T> void send(int method, String url, final Parser<T> parser, final VolleyResult<T> result, String... pairs) {
        final Map<String, String> params = new HashMap<>();
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            String value = pairs[i + 1] == null ? "" : pairs[i + 1];
            params.put(pairs[i], value);
            query.append(query.length() == 0 ? '?' : '&').append(pairs[i]).append('=').append(encode(value));
        }
        StringRequest request = new StringRequest(method, method == Request.Method.GET ? url + query : url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        T object;
                        try {
                            object = parser.parse(response);
                        } catch (Exception e) {
                            tratarError(new VolleyError(e.getMessage(), e), result);
                            return;
                        }
                        deliver(result, object);
                    }
                }, errorListener(result, parser == TEXT)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        add(request);
    }

    private void add(Request<?> request) {
        // Answers change with the back end's state, so nothing is cached.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        mRequestQueue.add(request);
    }

    /**
     * A callback that throws is reported to its own onError instead of breaking the queue.
     */
    private static <T> void deliver(VolleyResult<T> result, T object) {
        if (result == null) {
            return;
        }
        try {
            result.onSuccess(object);
        } catch (Exception e) {
            Log.e(TAG, "onSuccess", e);
            tratarError(new VolleyError(e.getMessage(), e), result);
        }
    }

    /**
     * A refusal's text becomes the object for text answers, else the error's message. A failure
     * without an answer (no network, timeout) keeps its error and has no object.
     */
    @SuppressWarnings("unchecked")
    private static <T> Response.ErrorListener errorListener(final VolleyResult<T> result, final boolean textAnswer) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (result == null) {
                    return;
                }
                String refusal = error.networkResponse == null || error.networkResponse.data == null
                        ? null : new String(error.networkResponse.data, Charset.forName("UTF-8"));
                if (refusal == null) {
                    result.onError(error, null);
                } else if (textAnswer) {
                    result.onError(error, (T) refusal);
                } else {
                    result.onError(new VolleyError(refusal, error), null);
                }
            }
        };
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
