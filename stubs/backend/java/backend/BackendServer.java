/*
 * Serves a fake JSON API for tests: startOnce binds an HTTP and an HTTPS server on the loopback
 * address, both sharing one Handler. That Handler reads the request body as a JSON object
 * flattened to strings and logs it under its method, also noting it in overPlainHttp when it did
 * not come over TLS. Still under LOCK, it runs call, which reads or changes the in-memory record
 * lists that reset loads from the seed file. Tests call reset to restore that state, check what
 * the app sent through received and overPlainHttp, and read or edit live rows through ticket and
 * technician. Every answer is a JSON body with a status code, and a RuntimeException inside a
 * method becomes a 500 error body.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's REST backend, rest_api.php on http://api.example, http://backend.example,
 * http://elections-api.example, https://chat-backend.example, https://polls.example,
 * https://pollservice.example, https://pollsite.example and https://service.example.
 * Every request is a POST of {"method": ..., params...} to a path ending in rest_api.php. A success is
 * HTTP 200 with a JSON array of objects with string values (get_assigned_tickets: {"tickets": [...]});
 * an error is a non-200 code with {"error": "text"} (get_assigned_tickets: the shape api.ApiError reads).
 * Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key store stubs/tls/server.p12); the names
 * reach it through the hosts file stubs/hosts. State is kept in memory, seeded from
 * stubs/backend/data.json (paths relative to the working directory, the project root).
 * Robolectric loads test classes in one sandbox class loader, so the state is static in this class.
 */
public class BackendServer {

    private static final String DATA_FILE = "stubs/backend/data.json";
    private static final String KEY_STORE_FILE = "stubs/tls/server.p12";
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    private static final Gson GSON = new Gson();
    private static final Object LOCK = new Object();

    private static boolean started;

    private static List<Map<String, String>> technicians = new ArrayList<>();
    private static List<Map<String, String>> tickets = new ArrayList<>();
    private static List<Map<String, String>> venues = new ArrayList<>();
    private static List<Map<String, String>> dispatchers = new ArrayList<>();
    private static List<Map<String, String>> toolboxDocs = new ArrayList<>();
    private static List<Map<String, String>> dropOffLocations = new ArrayList<>();
    private static List<Map<String, String>> collectedPollData = new ArrayList<>();
    private static Map<String, List<Map<String, String>>> received = new HashMap<>();
    private static List<String> overPlainHttp = new ArrayList<>();
    private static boolean seeded;

    /**
     * Binds 127.0.0.1:80 and :443 once per JVM and seeds the state if no reset() ran yet. If the ports are
     * already taken (by this JVM's earlier start), it does nothing.
     */
    public static synchronized void startOnce() {
        if (started) {
            return;
        }
        synchronized (LOCK) {
            if (!seeded) {
                reset();
            }
        }
        final HttpServer http;
        final HttpsServer https;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            started = true;
            return;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot bind 127.0.0.1:80", e);
        }
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            http.stop(0);
            if (e instanceof BindException) {
                started = true;
                return;
            }
            throw new IllegalStateException("backend stand-in: cannot start HTTPS on 127.0.0.1:443", e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        Handler handler = new Handler();
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.setExecutor(executor);
        https.setExecutor(executor);
        // Started from a daemon thread, so the servers' dispatcher threads are daemons too and do not
        // keep the JVM alive once its tests are done.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        }, "backend-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        started = true;
    }

    /**
     * Reseeds the state from stubs/backend/data.json and forgets the requests received so far.
     */
    public static void reset() {
        JsonObject root;
        try (Reader reader = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot read " + DATA_FILE, e);
        }
        synchronized (LOCK) {
            technicians = records(root, "technicians");
            tickets = records(root, "tickets");
            venues = records(root, "venues");
            dispatchers = records(root, "dispatchers");
            toolboxDocs = records(root, "toolbox_docs");
            dropOffLocations = records(root, "drop_off_locations");
            collectedPollData = new ArrayList<>();
            received = new HashMap<>();
            overPlainHttp = new ArrayList<>();
            seeded = true;
        }
    }

    /**
     * The live record of a ticket (changes to it change the served state), or null for an unknown id.
     */
    public static Map<String, String> ticket(String id) {
        synchronized (LOCK) {
            return find(tickets, "id", id);
        }
    }

    /**
     * The live record of the seed technician.
     */
    public static Map<String, String> technician() {
        synchronized (LOCK) {
            return technicians.get(0);
        }
    }

    /**
     * The params of every request of that method since the last reset, in order.
     */
    public static List<Map<String, String>> received(String method) {
        synchronized (LOCK) {
            List<Map<String, String>> list = received.get(method);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE_FILE)) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_STORE_PASSWORD);
        // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's own TLS then fails
        // (it reads EC parameters through Conscrypt), so the server must not ask for the JDK's provider.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static List<Map<String, String>> records(JsonObject root, String name) {
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement element : root.getAsJsonArray(name)) {
            list.add(Collections.synchronizedMap(strings(element.getAsJsonObject())));
        }
        return list;
    }

    private static Map<String, String> strings(JsonObject object) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> record : list) {
            if (record.get(key) != null && record.get(key).equals(value)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The records whose fields match the given key/value pairs, each cut down to the given fields.
     */
    private static List<Map<String, String>> select(List<Map<String, String>> list, String[] where,
                                                    Map<String, String> params, String... fields) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> record : list) {
            boolean match = true;
            for (String key : where) {
                if (!String.valueOf(params.get(key)).equals(record.get(key))) {
                    match = false;
                }
            }
            if (match) {
                Map<String, String> row = new LinkedHashMap<>();
                for (String field : fields) {
                    row.put(field, record.get(field));
                }
                result.add(row);
            }
        }
        return result;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String param(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /**
     * An answer: HTTP code and JSON body.
     */
    private static class Answer {
        final int code;
        final String body;

        Answer(int code, Object body) {
            this.code = code;
            this.body = GSON.toJson(body);
        }

        static Answer list(List<Map<String, String>> rows) {
            return new Answer(200, rows);
        }

        static Answer one(String... keyValues) {
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < keyValues.length; i += 2) {
                row.put(keyValues[i], keyValues[i + 1]);
            }
            List<Map<String, String>> rows = new ArrayList<>();
            rows.add(row);
            return list(rows);
        }

        static Answer error(int code, String text) {
            Map<String, String> error = new LinkedHashMap<>();
            error.put("error", text);
            return new Answer(code, error);
        }

        /**
         * The error body api.ApiError reads: {"error":{"statusCode","name","message":{"statusCode","message"}}}.
         */
        static Answer apiError(int code, String name, String text) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("statusCode", String.valueOf(code));
            message.put("message", text);
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("statusCode", String.valueOf(code));
            error.put("name", name);
            error.put("message", message);
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("error", error);
            return new Answer(code, body);
        }
    }

    /**
     * The methods of the requests that came over plain HTTP since the last reset, in order.
     */
    public static List<String> overPlainHttp() {
        synchronized (LOCK) {
            return new ArrayList<>(overPlainHttp);
        }
    }

    private static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Answer answer;
            try {
                answer = answer(exchange);
            } catch (RuntimeException e) {
                answer = Answer.error(500, "Server error: " + e);
            }
            byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer.code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            exchange.close();
        }

        private Answer answer(HttpExchange exchange) throws IOException {
            byte[] body = readAll(exchange.getRequestBody());
            if (!exchange.getRequestURI().getPath().endsWith("rest_api.php")) {
                return Answer.error(404, "Not found: " + exchange.getRequestURI().getPath());
            }
            Map<String, String> params;
            try {
                params = strings(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                return Answer.error(400, "Request body is not a JSON object");
            }
            String method = params.get("method");
            if (method == null || method.isEmpty()) {
                return Answer.error(400, "Missing method");
            }
            synchronized (LOCK) {
                List<Map<String, String>> list = received.get(method);
                if (list == null) {
                    list = new ArrayList<>();
                    received.put(method, list);
                }
                list.add(params);
                if (!(exchange instanceof HttpsExchange)) {
                    overPlainHttp.add(method);
                }
                return call(method, params);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static Answer call(String method, Map<String, String> p) {
        switch (method) {
            case "tech_login": {
                for (Map<String, String> tech : technicians) {
                    if (tech.get("email").equalsIgnoreCase(param(p, "email"))
                            && tech.get("password").equals(param(p, "password"))) {
                        return Answer.one("id", tech.get("id"), "username", tech.get("username"),
                                "email", tech.get("email"), "user_type", tech.get("user_type"),
                                "county_id", tech.get("county_id"));
                    }
                }
                return Answer.error(401, "Invalid email or password");
            }
            case "reset_password": {
                for (Map<String, String> tech : technicians) {
                    if (tech.get("email").equalsIgnoreCase(param(p, "tech_email"))) {
                        return Answer.one("message", "Password reset instructions sent to " + tech.get("email"));
                    }
                }
                return Answer.error(404, "No technician with that email");
            }
            case "set_app_regid": {
                Map<String, String> tech = find(technicians, "id", p.get("user_id"));
                if (tech == null) {
                    return Answer.error(404, "No such technician");
                }
                tech.put("regid", param(p, "regid"));
                tech.put("device_type", param(p, "device_type"));
                return Answer.one("success", "1");
            }
            case "tech_break_status": {
                Map<String, String> tech = find(technicians, "id", p.get("tech_id"));
                if (tech == null) {
                    return Answer.error(404, "No such technician");
                }
                return Answer.one("is_break", tech.get("is_break"));
            }
            case "tech_break_update": {
                Map<String, String> tech = find(technicians, "id", p.get("tech_id"));
                if (tech == null) {
                    return Answer.error(404, "No such technician");
                }
                tech.put("is_break", param(p, "is_break"));
                return Answer.one("success", "1");
            }
            case "update_tech_location": {
                Map<String, String> tech = find(technicians, "id", p.get("user_id"));
                if (tech == null) {
                    return Answer.error(404, "No such technician");
                }
                tech.put("lat", param(p, "lat"));
                tech.put("long", param(p, "long"));
                return Answer.one("success", "1");
            }
            case "get_all_poll_venues":
                return Answer.list(select(venues, new String[]{"county_id"}, p,
                        "id", "voting_district", "location_poll", "address", "latitude", "longitude"));
            case "get_dispatchers_by_county":
                return Answer.list(select(dispatchers, new String[]{"county_id"}, p, "id", "name", "email_dispatcher"));
            case "get_all_toolbox_docs":
                return Answer.list(select(toolboxDocs, new String[]{"county_id", "user_type"}, p,
                        "id", "doc_name", "doc_link"));
            case "get_drop_off_loc_by_county":
                return Answer.list(select(dropOffLocations, new String[]{"county_id"}, p, "id", "location_name"));
            case "collect_poll_data": {
                Map<String, String> record = new LinkedHashMap<>();
                for (String key : new String[]{"poll_site_id", "technician_id", "inspector_dropoff_loc", "comments"}) {
                    record.put(key, param(p, key));
                }
                record.put("collected_on", now());
                collectedPollData.add(record);
                return Answer.one("message", "Poll data collected");
            }
            case "ticket_acceptance_response": {
                Map<String, String> ticket = find(tickets, "id", p.get("service_ticket_id"));
                if (ticket == null) {
                    return Answer.error(404, "No such ticket");
                }
                if ("1".equals(p.get("response_acceptance"))) {
                    ticket.put("response_acceptance", "1");
                    ticket.put("status", "Accepted");
                    ticket.put("technician_id", param(p, "technician_id"));
                    return Answer.one("message", "Ticket accepted", "service_ticket_id", ticket.get("id"));
                }
                if ("0".equals(p.get("response_acceptance"))) {
                    ticket.put("response_acceptance", "0");
                    ticket.put("status", "New");
                    ticket.put("technician_id", "");
                    return Answer.one("message", "Ticket released", "service_ticket_id", ticket.get("id"));
                }
                return Answer.error(400, "response_acceptance must be 1 or 0");
            }
            case "enroute_ticket":
            case "onscene_ticket": {
                Map<String, String> ticket = find(tickets, "id", p.get("service_ticket_id"));
                if (ticket == null) {
                    return Answer.error(404, "No such ticket");
                }
                boolean enroute = method.equals("enroute_ticket");
                ticket.put(enroute ? "enroute_datetime" : "onscene_datetime", now());
                ticket.put("status", enroute ? "En Route" : "On Scene");
                return Answer.one("message", enroute ? "Technician en route" : "Technician on scene",
                        "service_ticket_id", ticket.get("id"));
            }
            case "add_ticket_notes": {
                Map<String, String> ticket = find(tickets, "id", p.get("service_ticket_id"));
                if (ticket == null) {
                    return Answer.error(404, "No such ticket");
                }
                String notes = param(ticket, "notes");
                ticket.put("notes", notes.isEmpty() ? param(p, "note_desc") : notes + "\n" + param(p, "note_desc"));
                return Answer.one("message", "Note added");
            }
            case "submit_poll_site_data": {
                Map<String, String> ticket = find(tickets, "id", p.get("service_ticket_id"));
                if (ticket == null) {
                    return Answer.error(404, "No such ticket");
                }
                for (String key : new String[]{"poll_image_data", "poll_image_signature", "clerk_name", "cellphone",
                        "homephone", "inspector_dropoff_loc", "comments"}) {
                    ticket.put(key, param(p, key));
                }
                ticket.put("status", "Closed");
                return Answer.one("message", "Poll data submitted");
            }
            case "get_assigned_tickets": {
                if (find(technicians, "id", p.get("technician_id")) == null) {
                    return Answer.apiError(404, "NotFound", "No such technician");
                }
                String status = param(p, "ticket_status");
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> ticket : tickets) {
                    boolean closed = "Closed".equalsIgnoreCase(ticket.get("status"));
                    if (ticket.get("technician_id").equals(p.get("technician_id"))
                            && !(status.equals("OPEN") && closed) && !(status.equals("CLOSED") && !closed)) {
                        list.add(ticket);
                    }
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("tickets", list);
                return new Answer(200, body);
            }
            default:
                return Answer.error(400, "Unknown method: " + method);
        }
    }
}
