/*
 * Stand-in for the app's back end and its geocoding service (servers that can't be had here),
 * used only by runs and tests. A plain JDK HTTP server on 127.0.0.1:18080 that answers every
 * VolleyService call from its data file (backend/data.json on the class path: accounts, routes,
 * students per route, today's excuses, photos, default messages, places) and from its state:
 * logins are checked, reminders go only to known users, travels are numbered 1, 2, ..., pushes
 * are recorded per student, observations per travel, push ids per route, and passenger stops are
 * stored and served back in later rosters. Beside it the UDP peer (UdpPeer) records the frames.
 * The data is loaded anew at each start and kept in memory.
 *
 *   /api/login                      POST user, password    -> the user's JSON | 401 text
 *   /api/password/remind            POST user              -> text | 404 text
 *   /api/routes                     GET userId, master     -> [route] | 403 text
 *   /api/routes/{id}/students       GET                    -> [{"fkStudId": "<student JSON>"}]
 *   /api/routes/{id}/students/absences GET                 -> [student] with studWithExcuse
 *   /api/messages/default           GET type               -> [{"detail": text}]
 *   /api/push                       POST appType, typeMessage, detail, students (ids, commas)
 *   /api/travels                    POST routeId, userId   -> the new travel's id
 *   /api/travels/{id}/observations  POST observations
 *   /api/fcm                        POST appType, routeId, userId, fcmId
 *   /api/students/{id}/location     POST routeId, lat, lng
 *   /api/students/{id}/photo        GET                    -> PNG/JPEG | 404 text
 *   /maps/geocode                   GET address (name or address contains, any case)
 *                                       or latlng=lat,lng (nearest place) -> {"results": [...]}
 *   /maps/place                     GET placeid            -> {"result": {...}} | no "result"
 * Refusals answer a 4xx status with a plain text message.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class BackendServer {

    public static final int PORT = 18080;
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";

    /**
     * A push as recorded for one student.
     */
    public static final class Push {
        public final int typeMessage;
        public final String text;

        Push(int typeMessage, String text) {
            this.typeMessage = typeMessage;
            this.text = text;
        }

        @Override
        public String toString() {
            return typeMessage + ": " + text;
        }
    }

    private static HttpServer server;
    private static UdpPeer udpPeer;
    /** While stopped, the peer's address held by a socket that answers nothing. */
    private static DatagramSocket downPeer;

    // The data and the state, guarded by STATE (not by the class, which start and stop hold).
    private static final Object STATE = new Object();
    private static JsonObject data;
    private static int travelCount;
    private static final Map<String, String> travels = new HashMap<>();
    private static final Map<String, List<Push>> pushes = new HashMap<>();
    private static final Map<String, List<String>> observations = new HashMap<>();
    private static final Map<String, String> fcmIds = new HashMap<>();
    private static final Map<String, double[]> locations = new HashMap<>();

    private BackendServer() {
    }

    /**
     * Starts the HTTP server and the UDP peer with the data file's state; does nothing when they
     * already run.
     */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        if (downPeer != null) {
            downPeer.close();
            downPeer = null;
        }
        synchronized (STATE) {
            InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json");
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
            in.close();
            travelCount = 0;
            travels.clear();
            pushes.clear();
            observations.clear();
            fcmIds.clear();
            locations.clear();
        }
        UdpPeer peer = new UdpPeer();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            peer.close();
            throw e;
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange(exchange);
            }
        });
        http.start();
        server = http;
        udpPeer = peer;
    }

    /**
     * Stops both and frees the HTTP port. The UDP peer's address stays held by a socket that
     * answers nothing, as a peer that is down: free, loopback would hand a frame sent to it to the
     * app's own socket on the same port, which then takes it for the answer.
     */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        udpPeer.close();
        try {
            downPeer = new DatagramSocket(null);
            downPeer.setReuseAddress(true);
            downPeer.bind(new InetSocketAddress(UdpPeer.HOST, UdpPeer.PORT));
        } catch (IOException e) {
            downPeer = null;
        }
        server = null;
        udpPeer = null;
    }

    //region Recorded state, for tests

    public static List<Push> pushes(String studentId) {
        synchronized (STATE) {
            List<Push> list = pushes.get(studentId);
            return list == null ? new ArrayList<Push>() : new ArrayList<>(list);
        }
    }

    public static List<String> observations(String travelId) {
        synchronized (STATE) {
            List<String> list = observations.get(travelId);
            return list == null ? new ArrayList<String>() : new ArrayList<>(list);
        }
    }

    /**
     * The push id last sent for the route, or null.
     */
    public static String fcmId(String routeId) {
        synchronized (STATE) {
            return fcmIds.get(routeId);
        }
    }

    /**
     * The stop last sent for the student as {lat, lng}, or null.
     */
    public static double[] location(String studentId) {
        synchronized (STATE) {
            double[] location = locations.get(studentId);
            return location == null ? null : location.clone();
        }
    }

    /**
     * The text of every frame the UDP peer got since start, in order.
     */
    public static synchronized List<String> udpFrames() {
        return udpPeer == null ? new ArrayList<String>() : udpPeer.frames();
    }

    //endregion

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Back end on http://127.0.0.1:" + PORT + "/api/ and /maps/, UDP peer on "
                + UdpPeer.HOST + ":" + UdpPeer.PORT);
        new CountDownLatch(1).await();
    }

    /**
     * One answer: status, content type and body.
     */
    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Answer json(JsonElement element) {
        return new Answer(200, JSON, element.toString().getBytes(UTF_8));
    }

    private static Answer text(int status, String message) {
        return new Answer(status, TEXT, message.getBytes(UTF_8));
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(read(exchange.getRequestBody()), UTF_8)));
            }
            // An id in third place becomes {id}: /api/routes/11/students -> /api/routes/{id}/students
            String[] segments = exchange.getRequestURI().getPath().split("/");
            String id = null;
            if (segments.length >= 5) {
                id = segments[3];
                segments[3] = "{id}";
            }
            StringBuilder shape = new StringBuilder(exchange.getRequestMethod()).append(' ');
            for (int i = 1; i < segments.length; i++) {
                shape.append('/').append(segments[i]);
            }
            synchronized (STATE) {
                answer = answer(shape.toString(), id, params);
            }
        } catch (Exception e) {
            answer = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static Answer answer(String shape, String id, Map<String, String> params) throws IOException {
        switch (shape) {
            case "POST /api/login": {
                JsonObject account = account("username", params.get("user"));
                if (account == null || !account.get("password").getAsString().equals(params.get("password"))) {
                    return text(401, "Usuario o contraseña incorrectos");
                }
                return json(account.get("user"));
            }
            case "POST /api/password/remind":
                if (account("username", params.get("user")) == null) {
                    return text(404, "El usuario " + params.get("user") + " no está registrado");
                }
                return text(200, "Recordatorio enviado");
            case "GET /api/routes": {
                boolean master = "true".equals(params.get("master"));
                JsonObject account = account(master ? "pkMastId" : "pkAccoId", params.get("userId"));
                if (account == null) {
                    return text(403, "Usuario desconocido");
                }
                JsonArray routes = new JsonArray();
                for (JsonElement routeId : account.getAsJsonArray("routes")) {
                    routes.add(route(routeId.getAsString()));
                }
                return json(routes);
            }
            case "GET /api/routes/{id}/students":
            case "GET /api/routes/{id}/students/absences": {
                JsonArray students = data.getAsJsonObject("students").getAsJsonArray(id);
                if (students == null) {
                    return text(404, "Ruta desconocida");
                }
                boolean absences = shape.endsWith("absences");
                JsonArray excused = data.getAsJsonArray("excusedToday");
                JsonArray roster = new JsonArray();
                for (JsonElement element : students) {
                    JsonObject student = element.getAsJsonObject().deepCopy();
                    if (absences) {
                        student.addProperty("studWithExcuse", excused.contains(student.get("pkStudId")));
                        roster.add(student);
                    } else {
                        JsonObject row = new JsonObject();
                        row.addProperty("fkSchoId", id);
                        row.addProperty("fkStudId", student.toString());
                        roster.add(row);
                    }
                }
                return json(roster);
            }
            case "GET /api/messages/default": {
                JsonArray messages = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("defaultMessages")) {
                    if (element.getAsJsonObject().get("type").getAsString().equals(params.get("type"))) {
                        JsonObject message = new JsonObject();
                        message.add("detail", element.getAsJsonObject().get("detail"));
                        messages.add(message);
                    }
                }
                return json(messages);
            }
            case "POST /api/push": {
                String students = params.get("students");
                if (students == null || students.isEmpty()) {
                    return text(400, "No hay destinatarios");
                }
                String[] ids = students.split(",");
                for (String studentId : ids) {
                    List<Push> list = pushes.get(studentId);
                    if (list == null) {
                        pushes.put(studentId, list = new ArrayList<>());
                    }
                    list.add(new Push(Integer.parseInt(params.get("typeMessage")), params.get("detail")));
                }
                JsonObject sent = new JsonObject();
                sent.addProperty("sent", ids.length);
                return json(sent);
            }
            case "POST /api/travels":
                if (route(params.get("routeId")) == null) {
                    return text(404, "Ruta desconocida");
                }
                String travelId = String.valueOf(++travelCount);
                travels.put(travelId, params.get("routeId"));
                return text(200, travelId);
            case "POST /api/travels/{id}/observations": {
                if (!travels.containsKey(id)) {
                    return text(404, "Viaje desconocido");
                }
                List<String> list = observations.get(id);
                if (list == null) {
                    observations.put(id, list = new ArrayList<>());
                }
                list.add(params.get("observations"));
                return text(200, "OK");
            }
            case "POST /api/fcm":
                if (route(params.get("routeId")) == null) {
                    return text(404, "Ruta desconocida");
                }
                if (params.get("fcmId") == null || params.get("fcmId").isEmpty()) {
                    return text(400, "Falta el id del dispositivo");
                }
                fcmIds.put(params.get("routeId"), params.get("fcmId"));
                return text(200, "OK");
            case "POST /api/students/{id}/location": {
                JsonObject student = student(id);
                if (student == null) {
                    return text(404, "Estudiante desconocido");
                }
                double lat = Double.parseDouble(params.get("lat"));
                double lng = Double.parseDouble(params.get("lng"));
                student.addProperty("studLatitude", lat);
                student.addProperty("studLongitude", lng);
                locations.put(id, new double[]{lat, lng});
                return text(200, "OK");
            }
            case "GET /api/students/{id}/photo": {
                JsonElement file = data.getAsJsonObject("photos").get(id);
                if (file == null) {
                    return text(404, "Sin foto");
                }
                InputStream in = BackendServer.class.getResourceAsStream("/backend/photos/" + file.getAsString());
                byte[] bytes = read(in);
                in.close();
                return new Answer(200, file.getAsString().endsWith(".png") ? "image/png" : "image/jpeg", bytes);
            }
            case "GET /maps/geocode":
                return geocode(params);
            case "GET /maps/place": {
                JsonObject answer = new JsonObject();
                for (JsonElement place : data.getAsJsonArray("places")) {
                    if (place.getAsJsonObject().get("placeId").getAsString().equals(params.get("placeid"))) {
                        answer.add("result", place(place.getAsJsonObject()));
                    }
                }
                answer.addProperty("status", answer.has("result") ? "OK" : "NOT_FOUND");
                return json(answer);
            }
            default:
                return text(404, "No existe: " + shape);
        }
    }

    /**
     * Forward by name or address (contains, any case), or reverse to the nearest place.
     */
    private static Answer geocode(Map<String, String> params) {
        JsonArray results = new JsonArray();
        JsonArray places = data.getAsJsonArray("places");
        if (params.containsKey("address")) {
            String query = params.get("address").toLowerCase(Locale.ROOT);
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("name").getAsString().toLowerCase(Locale.ROOT).contains(query)
                        || place.get("address").getAsString().toLowerCase(Locale.ROOT).contains(query)) {
                    results.add(place(place));
                }
            }
        } else if (params.containsKey("latlng")) {
            String[] latLng = params.get("latlng").split(",");
            double lat = Double.parseDouble(latLng[0]);
            double lng = Double.parseDouble(latLng[1]);
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                double dLat = place.get("lat").getAsDouble() - lat;
                double dLng = (place.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = place;
                }
            }
            if (nearest != null) {
                results.add(place(nearest));
            }
        } else {
            return text(400, "Falta address o latlng");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        answer.add("results", results);
        return json(answer);
    }

    /**
     * A place in the geocoding answer's shape.
     */
    private static JsonObject place(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("place_id", place.get("placeId"));
        result.add("name", place.get("name"));
        result.add("formatted_address", place.get("address"));
        result.add("geometry", geometry);
        return result;
    }

    /**
     * The account whose field (username, or pkAccoId/pkMastId of its user) has the value.
     */
    private static JsonObject account(String field, String value) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            JsonElement found = account.has(field) ? account.get(field) : account.getAsJsonObject("user").get(field);
            if (found != null && found.getAsString().equals(value)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject route(String routeId) {
        for (JsonElement route : data.getAsJsonArray("routes")) {
            if (route.getAsJsonObject().get("pkSchoId").getAsString().equals(routeId)) {
                return route.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject student(String studentId) {
        for (Map.Entry<String, JsonElement> route : data.getAsJsonObject("students").entrySet()) {
            for (JsonElement student : route.getValue().getAsJsonArray()) {
                if (student.getAsJsonObject().get("pkStudId").getAsString().equals(studentId)) {
                    return student.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
