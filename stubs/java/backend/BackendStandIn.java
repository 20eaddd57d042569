/*
 * Stand-in for the app's backend (ApiModule's main endpoint) and for TinyURL's api-create.php,
 * because neither is served here. One JDK HTTP server on 127.0.0.1 answers every call of
 * com.elvetor.network.api.* over the venues and events of its data file (system property
 * backend.data, default stubs/backend-data.json); users, sessions, stars, hides, photos and short
 * links are kept in memory for the run. Event times are days after the day it starts plus a local
 * hour, and are compared as local wall-clock seconds, which is what DateFilterView sends.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendStandIn implements HttpHandler {
    private static final int PAGE_SIZE = 10;
    private static final String[] CATEGORY_NAMES = {"", "Arts", "Entertainment", "Music", "Sports", "Foods"};
    private static final int[] CATEGORY_COLORS = {0, 0x0d47a1, 0x6d4c00, 0x4a148c, 0x1b5e20, 0xb71c1c};
    private static final DateTimeFormatter ADDED_AT =
            DateTimeFormatter.ofPattern("EEE, MMM d - h:mma", Locale.US);

    private final HttpServer server;
    private final Map<Integer, JsonObject> venues = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<Integer, LocalDateTime> times = new HashMap<>();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final List<String> shortLinks = new ArrayList<>();

    /**
     * An account; stars and hides are event ids.
     */
    private static class User {
        int id;
        String userName, fullName, email, password, photoUrl;
        final Set<Integer> stars = new HashSet<>();
        final Set<Integer> hides = new HashSet<>();
    }

    /**
     * Answered as the HTTP status with {"message": ...}, which ErrorResponse reads.
     */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendStandIn(int port) throws IOException {
        LocalDate startDay = LocalDate.now();
        try (Reader reader = new InputStreamReader(Files.newInputStream(
                Paths.get(System.getProperty("backend.data", "stubs/backend-data.json"))), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            for (JsonElement venue : data.getAsJsonArray("venues")) {
                venues.put(venue.getAsJsonObject().get("id").getAsInt(), venue.getAsJsonObject());
            }
            for (JsonElement element : data.getAsJsonArray("events")) {
                JsonObject event = element.getAsJsonObject();
                events.add(event);
                times.put(event.get("id").getAsInt(), startDay.plusDays(event.get("day").getAsInt())
                        .atTime(event.get("hour").getAsInt(), event.get("minute").getAsInt()));
            }
        }
        // Ordered by start, so every list comes soonest first.
        events.sort((a, b) -> time(a).compareTo(time(b)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * Starts on the given port of 127.0.0.1; 0 takes a free one.
     */
    public static BackendStandIn start(int port) throws IOException {
        return new BackendStandIn(port);
    }

    /**
     * The main endpoint, for the system property elvetor.api.endpoint.
     */
    public String url() {
        return tinyUrl() + "/api/";
    }

    /**
     * The short-link endpoint, for the system property elvetor.tinyurl.endpoint.
     */
    public String tinyUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Runs on the port in the first argument (default 8090) until killed.
     */
    public static void main(String[] args) throws Exception {
        BackendStandIn backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend stand-in: -Delvetor.api.endpoint=" + backend.url()
                + " -Delvetor.tinyurl.endpoint=" + backend.tinyUrl());
        Thread.currentThread().join();
    }

    /**
     * One request at a time (the server has no executor), so the state needs no locking.
     */
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : tinyUrl() + "/";
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String[] segments = path.substring(1).split("/");
            if (path.startsWith("/api/")) {
                api(exchange, path.substring(5), query, base);
            } else if (path.equals("/api-create.php")) {
                shorten(exchange, query.get("url"), base);
            } else if (segments.length == 2 && segments[0].equals("pages")) {
                send(exchange, 200, "text/html; charset=utf-8", page(event(segments[1])).getBytes(StandardCharsets.UTF_8));
            } else if (segments.length == 2 && segments[0].equals("covers")) {
                send(exchange, 200, "image/png", cover(event(segments[1].replace(".png", ""))));
            } else if (segments.length == 2 && segments[0].equals("photos") && photos.containsKey(segments[1])) {
                send(exchange, 200, "image/png", photos.get(segments[1]));
            } else if (segments.length == 1 && longUrl(segments[0]) != null) {
                exchange.getResponseHeaders().set("Location", longUrl(segments[0]));
                send(exchange, 301, null, new byte[0]);
            } else {
                throw new Failure(404, "Not found");
            }
        } catch (Failure failure) {
            sendJson(exchange, failure.code, message(failure.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, message(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> query, String base) throws IOException {
        boolean get = exchange.getRequestMethod().equals("GET");
        User user = sessions.get(exchange.getRequestHeaders().getFirst("X-app-Session"));
        String[] segments = path.split("/");
        if (get && path.equals("events") && query.containsKey("global_kw")) {
            sendJson(exchange, 200, search(query, user));
        } else if (get && path.equals("events")) {
            List<JsonObject> found = new ArrayList<>();
            double latitude = number(query.get("latitude"));
            double longitude = number(query.get("longitude"));
            double radius = number(query.get("radius"));
            for (JsonObject event : filter(query, user)) {
                JsonObject venue = venues.get(event.get("venue").getAsInt());
                if (distance(latitude, longitude, venue.get("latitude").getAsDouble(),
                        venue.get("longitude").getAsDouble()) <= radius) {
                    found.add(event);
                }
            }
            sendJson(exchange, 200, eventsPage(found, query, user, base));
        } else if (get && path.equals("users/me/starred")) {
            signedIn(user);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : events) {
                if (user.stars.contains(id(event)) && !user.hides.contains(id(event))) {
                    found.add(event);
                }
            }
            sendJson(exchange, 200, eventsPage(found, query, user, base));
        } else if (get && path.equals("users/me")) {
            sendJson(exchange, 200, userResponse(signedIn(user)));
        } else if (get && segments.length == 3 && segments[0].equals("users") && segments[2].equals("events")) {
            int venueId = (int) number(segments[1]);
            if (!venues.containsKey(venueId)) {
                throw new Failure(404, "Venue not found");
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : events) {
                if (event.get("venue").getAsInt() == venueId && (user == null || !user.hides.contains(id(event)))) {
                    found.add(event);
                }
            }
            sendJson(exchange, 200, eventsPage(found, query, user, base));
        } else if (get && segments.length == 2 && segments[0].equals("stories")) {
            sendJson(exchange, 200, toJson(event(segments[1]), user, base));
        } else if (!get && segments.length == 2 && segments[0].equals("stories")) {
            int id = id(event(segments[1]));
            Map<String, String> form = form(exchange);
            if ("1".equals(form.get("starred"))) {
                signedIn(user).stars.add(id);
            } else if ("0".equals(form.get("starred"))) {
                signedIn(user).stars.remove(id);
            } else if ("1".equals(form.get("hidden"))) {
                signedIn(user).hides.add(id);
            } else {
                throw new Failure(400, "Nothing to change");
            }
            // No body: starEvent and hideEvent read none.
            send(exchange, 200, null, new byte[0]);
        } else if (!get && path.equals("authentication/register")) {
            Map<String, String> form = form(exchange);
            User created = new User();
            fill(created, form, true);
            created.id = users.size() + 1;
            users.put(created.id, created);
            sendJson(exchange, 200, registerResponse(created));
        } else if (!get && path.equals("authentication/login")) {
            Map<String, String> form = form(exchange);
            User found = byEmail(required(form, "email", "Please enter your email"));
            String password = required(form, "password", "Please enter your password");
            if (found == null) {
                throw new Failure(404, "No account is registered with this email");
            }
            if (!found.password.equals(password)) {
                throw new Failure(401, "Wrong password");
            }
            sendJson(exchange, 200, registerResponse(found));
        } else if (!get && path.equals("authentication/reset")) {
            Map<String, String> form = form(exchange);
            User found = byEmail(required(form, "email", "Please enter your email"));
            if (found == null) {
                throw new Failure(404, "No account is registered with this email");
            }
            sendJson(exchange, 200, message("We sent a password reset link to " + found.email));
        } else if (!get && path.equals("users")) {
            Map<String, String> form = form(exchange);
            fill(signedIn(user), form, false);
            sendJson(exchange, 200, userResponse(user));
        } else if (!get && path.equals("users/photo")) {
            signedIn(user);
            byte[] photo = part(body(exchange), exchange.getRequestHeaders().getFirst("Content-Type"), "photo");
            String name = user.id + "-" + (photos.size() + 1) + ".png";
            photos.put(name, photo);
            user.photoUrl = base + "photos/" + name;
            JsonObject response = new JsonObject();
            response.addProperty("photo_url", user.photoUrl);
            sendJson(exchange, 200, response);
        } else {
            throw new Failure(404, "Not found");
        }
    }

    /**
     * Events in the window from/to (0 = open), in the comma list of categories, matching every
     * word of the keyword, less those the caller has hidden.
     */
    private List<JsonObject> filter(Map<String, String> query, User user) {
        long from = (long) number(query.containsKey("from") ? query.get("from") : "0");
        long to = (long) number(query.containsKey("to") ? query.get("to") : "0");
        String categories = query.get("category");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events) {
            long time = time(event).toEpochSecond(ZoneOffset.UTC);
            if ((from == 0 || time >= from) && (to == 0 || time <= to)
                    && (categories == null || ("," + categories + ",").contains("," + event.get("category").getAsInt() + ","))
                    && matches(event, query.get("keyword"))
                    && (user == null || !user.hides.contains(id(event)))) {
                found.add(event);
            }
        }
        return found;
    }

    private boolean matches(JsonObject event, String keyword) {
        String text = (event.get("title").getAsString() + " " + event.get("content").getAsString() + " "
                + venues.get(event.get("venue").getAsInt()).get("name").getAsString()).toLowerCase(Locale.US);
        for (String word : (keyword == null ? "" : keyword).toLowerCase(Locale.US).trim().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * SearchResponse: matching events, then venues whose name or address has the keyword. A blank
     * keyword finds nothing.
     */
    private JsonObject search(Map<String, String> query, User user) {
        JsonArray results = new JsonArray();
        String keyword = query.get("keyword") == null ? "" : query.get("keyword").trim().toLowerCase(Locale.US);
        if (!keyword.isEmpty()) {
            for (JsonObject event : filter(query, user)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id(event));
                item.addProperty("title", event.get("title").getAsString());
                item.addProperty("type", "Event");
                item.addProperty("added_at", addedAt(event));
                item.add("category", category(event));
                results.add(item);
            }
            for (JsonObject venue : venues.values()) {
                String name = venue.get("name").getAsString();
                if ((name + " " + venue.get("address").getAsString()).toLowerCase(Locale.US).contains(keyword)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", venue.get("id").getAsInt());
                    item.addProperty("title", name);
                    item.addProperty("type", "Venue");
                    results.add(item);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("results", results);
        return response;
    }

    /**
     * EventsResponse with page `page` (from 0) of PAGE_SIZE events and its Pagination.
     */
    private JsonObject eventsPage(List<JsonObject> found, Map<String, String> query, User user, String base) {
        int page = (int) number(query.containsKey("page") ? query.get("page") : "0");
        int from = Math.min(page * PAGE_SIZE, found.size());
        List<JsonObject> items = found.subList(from, Math.min(from + PAGE_SIZE, found.size()));
        JsonArray stories = new JsonArray();
        for (JsonObject event : items) {
            stories.add(toJson(event, user, base));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", found.size());
        pagination.addProperty("page", page);
        pagination.addProperty("from", from);
        pagination.addProperty("items", items.size());
        pagination.addProperty("pages", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        pagination.addProperty("more_than", false);
        JsonObject response = new JsonObject();
        response.add("stories", stories);
        response.add("pagination", pagination);
        return response;
    }

    /**
     * An Event as the app reads it, with me.star for the caller and URLs on this server.
     */
    private JsonObject toJson(JsonObject event, User user, String base) {
        int id = id(event);
        JsonObject venue = venues.get(event.get("venue").getAsInt());
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", event.get("title").getAsString());
        json.addProperty("content", event.get("content").getAsString());
        json.addProperty("price", event.get("price").getAsString());
        if (event.has("cover") && event.get("cover").getAsBoolean()) {
            json.addProperty("cover_url", base + "covers/" + id + ".png");
        }
        json.addProperty("source_url", base + "pages/" + id);
        JsonObject author = new JsonObject();
        author.addProperty("id", venue.get("id").getAsInt());
        author.addProperty("name", venue.get("name").getAsString());
        json.add("author", author);
        json.add("category", category(event));
        JsonObject location = new JsonObject();
        location.addProperty("latitude", venue.get("latitude").getAsDouble());
        location.addProperty("longitude", venue.get("longitude").getAsDouble());
        location.addProperty("address", venue.get("address").getAsString());
        json.add("location", location);
        JsonObject stats = new JsonObject();
        stats.addProperty("added_at", addedAt(event));
        json.add("stats", stats);
        JsonObject me = new JsonObject();
        me.addProperty("star", user != null && user.stars.contains(id) ? 1 : 0);
        json.add("me", me);
        return json;
    }

    private JsonObject category(JsonObject event) {
        JsonObject category = new JsonObject();
        category.addProperty("id", event.get("category").getAsInt());
        category.addProperty("category_name", CATEGORY_NAMES[event.get("category").getAsInt()]);
        return category;
    }

    /**
     * The event's source page, which MoreDetailsActivity shows.
     */
    private String page(JsonObject event) {
        JsonObject venue = venues.get(event.get("venue").getAsInt());
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(event.get("title").getAsString())
                + "</title></head><body><h1>" + escape(event.get("title").getAsString()) + "</h1><p>"
                + escape(addedAt(event)) + " at " + escape(venue.get("name").getAsString()) + ", "
                + escape(venue.get("address").getAsString()) + "</p><p>" + escape(event.get("content").getAsString())
                + "</p></body></html>";
    }

    /**
     * A plain 320x180 cover in a dark shade of the event's category colour.
     */
    private byte[] cover(JsonObject event) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(CATEGORY_COLORS[event.get("category").getAsInt()]));
        graphics.fillRect(0, 0, 320, 180);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    /**
     * TinyURL's api-create.php: the short link as plain text, the same one for the same URL.
     */
    private void shorten(HttpExchange exchange, String url, String base) throws IOException {
        if (url == null || !url.matches("https?://.+")) {
            send(exchange, 400, "text/plain", "Error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int index = shortLinks.indexOf(url);
        if (index < 0) {
            shortLinks.add(url);
            index = shortLinks.size() - 1;
        }
        // The short link points at this server's own host and resolves only while this process
        // runs, unlike TinyURL's, whose links are on its own domain.
        send(exchange, 200, "text/plain", (base + code(index)).getBytes(StandardCharsets.UTF_8));
    }

    private static String code(int index) {
        return Integer.toString(46656 + index, 36);
    }

    /**
     * The URL a short link code stands for, or null.
     */
    private String longUrl(String code) {
        int index = code.matches("[0-9a-z]{1,6}") ? Integer.parseInt(code, 36) - 46656 : -1;
        return index >= 0 && index < shortLinks.size() ? shortLinks.get(index) : null;
    }

    /**
     * Sets the account fields from the register/update form. Update leaves the password when none
     * is sent.
     */
    private void fill(User user, Map<String, String> form, boolean register) {
        String userName = required(form, "username", "Please enter a username");
        String fullName = required(form, "full_name", "Please enter your full name");
        String email = required(form, "email", "Please enter your email");
        String password = register ? required(form, "password", "Please enter a password") : form.get("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(400, "Please enter a valid email");
        }
        User owner = byEmail(email);
        if (owner != null && owner != user) {
            throw new Failure(409, "This email is already registered");
        }
        user.userName = userName;
        user.fullName = fullName;
        user.email = email;
        if (password != null && !password.isEmpty()) {
            user.password = password;
        }
    }

    private static String required(Map<String, String> form, String name, String message) {
        String value = form.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(400, message);
        }
        return value;
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static User signedIn(User user) {
        if (user == null) {
            throw new Failure(401, "Please sign in first");
        }
        return user;
    }

    /**
     * RegisterResponse: the user and a new session for it.
     */
    private JsonObject registerResponse(User user) {
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        JsonObject response = userResponse(user);
        response.addProperty("session", session);
        return response;
    }

    private static JsonObject userResponse(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("email", user.email);
        json.addProperty("username", user.userName);
        json.addProperty("full_name", user.fullName);
        json.addProperty("photo_url", user.photoUrl);
        JsonObject response = new JsonObject();
        response.add("user", json);
        return response;
    }

    private static JsonObject message(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("message", message);
        return json;
    }

    private JsonObject event(String id) {
        int eventId = (int) number(id);
        for (JsonObject event : events) {
            if (id(event) == eventId) {
                return event;
            }
        }
        throw new Failure(404, "Event not found");
    }

    private static int id(JsonObject event) {
        return event.get("id").getAsInt();
    }

    private LocalDateTime time(JsonObject event) {
        return times.get(id(event));
    }

    /**
     * The start as Stats and SearchItem show it, e.g. "Sat, Jun 6 - 7:30pm".
     */
    private String addedAt(JsonObject event) {
        return time(event).format(ADDED_AT).replace("AM", "am").replace("PM", "pm");
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            throw new Failure(400, "Not a number: " + value);
        }
    }

    /**
     * Great-circle distance in km.
     */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Decodes a query string or a form-encoded body.
     */
    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parse(new String(body(exchange), StandardCharsets.UTF_8));
    }

    /**
     * The content of the named part of a multipart/form-data body.
     */
    private static byte[] part(byte[] body, String contentType, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            throw new Failure(400, "Expected a multipart upload");
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length + 2;
            int content = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            int next = content < 0 ? -1 : indexOf(data, delimiter, content + 4);
            if (next < 0) {
                break;
            }
            if (new String(data, headers, content - headers, StandardCharsets.ISO_8859_1).contains("name=\"" + name + "\"")) {
                byte[] part = new byte[next - content - 4];
                System.arraycopy(data, content + 4, part, 0, part.length);
                return part;
            }
            start = next;
        }
        throw new Failure(400, "Missing part " + name);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, read);
        }
        return body.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
