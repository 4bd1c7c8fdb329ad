// Stand-in for the hub backend and the other hosts the app names (promotion list, style zips,
// images, quinoa configuration and event upload, the online search index). An HTTP server on 127.0.0.1 (free port) that keeps
// what the app posts and what tests and runs seed through the static methods below, and serves it
// back; put() serves a plain file at a path and every request received is recorded.
package com.elbedor.hubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class HubServer {

    /** AES key of the event upload; the app's CryptorHelper encrypts with the same one. */
    public static final byte[] EVENT_KEY = "hub-stand-in-key".getBytes(StandardCharsets.UTF_8);
    /** Radius in km within which map/nearby answers a map. */
    public static final double NEARBY_KM = 100;

    public static class Req {
        public final String method, path, query, authorization, body;

        Req(String method, String path, String query, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.authorization = authorization;
            this.body = body;
        }

        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "");
        }
    }

    /** What the hub keeps for one user (one refresh token). */
    public static class User {
        public final Map<Long, JsonObject> messages = new LinkedHashMap<>();
        final Map<Long, Long> messageTimes = new HashMap<>();
        public final Map<Long, JsonObject> tags = new LinkedHashMap<>();
        public final List<JsonObject> events = new ArrayList<>();
        /** Saved places and user pins, by unique id (a pin without one by "pin" and its local id). */
        public final Map<String, JsonObject> saves = new LinkedHashMap<>();
        public final Map<String, JsonObject> features = new LinkedHashMap<>();
        final Map<String, Long> featureTimes = new HashMap<>();
        public Double gmtOffset;
        String accessToken;
    }

    private static class LocationMessage {
        JsonObject message;
        double lat, lng, radiusMeters;
    }

    private static HttpServer server;
    private static long clock;
    private static final List<Req> requests = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final Map<String, String> fileTypes = new HashMap<>();
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<Long, JsonObject> tags = new LinkedHashMap<>();
    private static final Map<Long, Long> tagTimes = new HashMap<>();
    private static final Map<Long, JsonObject> pois = new LinkedHashMap<>();
    private static final Map<Long, JsonArray> tips = new HashMap<>();
    private static final Map<Long, JsonObject> stories = new HashMap<>();
    private static final List<JsonObject> maps = new ArrayList<>();
    private static final List<JsonObject> firstMessages = new ArrayList<>();
    private static final List<LocationMessage> locationMessages = new ArrayList<>();

    /** Starts the server once and returns its base URL, e.g. "http://127.0.0.1:41234/". */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", HubServer::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets every request, file, user and seeded item. */
    public static synchronized void reset() {
        requests.clear();
        files.clear();
        fileTypes.clear();
        users.clear();
        tags.clear();
        tagTimes.clear();
        pois.clear();
        tips.clear();
        stories.clear();
        maps.clear();
        firstMessages.clear();
        locationMessages.clear();
    }

    /** Serves body at path (no leading slash, query ignored) to any method. */
    public static synchronized void put(String path, byte[] body, String contentType) {
        files.put(path, body);
        fileTypes.put(path, contentType);
    }

    public static synchronized List<Req> requests() {
        return new ArrayList<>(requests);
    }

    public static synchronized void addTag(String json) {
        JsonObject tag = obj(json);
        long id = tag.get("tagId").getAsLong();
        tags.put(id, tag);
        tagTimes.put(id, tick());
    }

    public static synchronized void addPoi(String json) {
        JsonObject poi = obj(json);
        pois.put(poi.get("uniqueId").getAsLong(), poi);
    }

    public static synchronized void addTip(long uniqueId, String json) {
        tips.computeIfAbsent(uniqueId, k -> new JsonArray()).add(obj(json));
    }

    public static synchronized void putStory(long messageId, String json) {
        stories.put(messageId, obj(json));
    }

    /** A map with mapId, name, lat and lon for map/nearby. */
    public static synchronized void addMap(String json) {
        maps.add(obj(json));
    }

    /** A message every user gets on user/getfirstmessages. */
    public static synchronized void addFirstMessage(String json) {
        firstMessages.add(obj(json));
    }

    /**
     * A message a user gets when reporting a point within radiusMeters of (lat, lng), or one of
     * the message's tagIds.
     */
    public static synchronized void addLocationMessage(String json, double lat, double lng, double radiusMeters) {
        LocationMessage m = new LocationMessage();
        m.message = obj(json);
        m.lat = lat;
        m.lng = lng;
        m.radiusMeters = radiusMeters;
        locationMessages.add(m);
    }

    /** The user holding this access or refresh token, or null. */
    public static synchronized User user(String token) {
        User u = users.get(token);
        return u != null ? u : userByAccess(token);
    }

    /** Gives the user of this token a feature, as a purchase made elsewhere would. */
    public static synchronized void addFeature(String token, String json) {
        JsonObject feature = obj(json);
        String key = feature.get("featureKey").getAsString();
        User u = user(token);
        u.features.put(key, feature);
        u.featureTimes.put(key, tick());
    }

    /** Refuses every access token given so far; refresh tokens stay valid. */
    public static synchronized void expireAccessTokens() {
        for (User u : users.values()) {
            u.accessToken = null;
        }
    }

    private static final Pattern POI = Pattern.compile("poi/(\\d+)(/extra|/similar)?");
    private static final Pattern INDEX_OBJECT = Pattern.compile("1/indexes/pois/(\\d+)");
    private static final Pattern CONTENT = Pattern.compile("message/(\\d+)/content");

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Req(ex.getRequestMethod(), path, query, auth, body));
        byte[] file = files.get(path);
        if (file != null) {
            send(ex, 200, fileTypes.get(path), file);
            return;
        }
        Object reply;
        try {
            reply = route(ex.getRequestMethod(), path, query, auth, body);
        } catch (RuntimeException e) {
            reply = 400;
        }
        if (reply instanceof Integer) {
            send(ex, (Integer) reply, "text/plain", ("HTTP " + reply).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Returns the JSON to answer, or an HTTP status. */
    private static Object route(String method, String path, String query, String auth, String body) {
        boolean get = "GET".equals(method);
        if (path.equals("oauth/token") && get) {
            JsonObject tokens = token(auth);
            return tokens != null ? tokens : 401;
        }
        if (path.equals("tag/get") && get) {
            return since(tags, tagTimes, param(query, "sinceTimestamp"), "tags");
        }
        if (path.equals("map/nearby") && !get) {
            return nearby(obj(body));
        }
        Matcher m = POI.matcher(path);
        if (m.matches() && get) {
            return poi(Long.parseLong(m.group(1)), m.group(2));
        }
        if (path.equals("1/indexes/pois/query") && !get) {
            return search(obj(body));
        }
        m = INDEX_OBJECT.matcher(path);
        if (m.matches() && get) {
            JsonObject poi = pois.get(Long.parseLong(m.group(1)));
            return poi != null ? record(poi) : 404;
        }
        User user = auth != null && auth.startsWith("Bearer ") ? userByAccess(auth.substring(7)) : null;
        if (user == null) {
            return 401;
        }
        JsonObject in = get || path.equals("upload/bin") ? null : obj(body);
        m = CONTENT.matcher(path);
        if (m.matches() && get) {
            JsonObject story = stories.get(Long.parseLong(m.group(1)));
            return story != null ? story : 404;
        }
        switch (method + " " + path) {
            case "GET user/getfirstmessages":
                for (JsonObject msg : firstMessages) {
                    deliver(user, msg);
                }
                return new JsonObject();
            case "GET user/messages":
                return since(user.messages, user.messageTimes, param(query, "sinceTimestamp"), "messages");
            case "POST user/messages/update":
                for (JsonElement e : in.getAsJsonArray("messages")) {
                    JsonObject upd = e.getAsJsonObject();
                    long id = upd.get("messageId").getAsLong();
                    JsonObject msg = user.messages.get(id);
                    if (msg != null) {
                        for (String key : upd.keySet()) {
                            msg.add(key, upd.get(key));
                        }
                        user.messageTimes.put(id, tick());
                    }
                }
                return new JsonObject();
            case "GET user/tag":
                JsonArray userTags = new JsonArray();
                user.tags.values().forEach(userTags::add);
                return wrap("tags", userTags);
            case "POST user/tag":
                for (JsonElement e : in.getAsJsonArray("tags")) {
                    user.tags.put(e.getAsJsonObject().get("tagId").getAsLong(), e.getAsJsonObject());
                }
                return new JsonObject();
            case "GET user/features":
                return since(user.features, user.featureTimes, param(query, "sinceTimestamp"), "features");
            case "POST user/saves":
                for (JsonElement e : in.getAsJsonArray("saves")) {
                    JsonObject save = e.getAsJsonObject();
                    user.saves.put(!save.has("uniqueId") ? "pin" + save.get("_id").getAsLong()
                            : save.get("uniqueId").getAsString(), save);
                }
                return new JsonObject();
            case "POST user/timezone":
                user.gmtOffset = in.get("gmtOffset").getAsDouble();
                return new JsonObject();
            case "POST user/location":
                for (LocationMessage lm : locationMessages) {
                    if (in.has("tagId") ? hasTag(lm.message, in.get("tagId").getAsLong())
                            : distanceKm(lm.lat, lm.lng, in.get("lat").getAsDouble(), in.get("lng").getAsDouble()) * 1000 <= lm.radiusMeters) {
                        deliver(user, lm.message);
                    }
                }
                return new JsonObject();
            case "POST poi/data":
                JsonArray found = new JsonArray();
                for (JsonElement id : in.getAsJsonArray("uniqueIds")) {
                    JsonObject poi = pois.get(id.getAsLong());
                    if (poi != null) {
                        found.add(poi);
                    }
                }
                return wrap("pois", found);
            case "POST upload/bin":
                JsonObject events = obj(decrypt(body));
                for (JsonElement e : events.getAsJsonArray("events")) {
                    user.events.add(e.getAsJsonObject());
                }
                JsonObject stamp = new JsonObject();
                stamp.addProperty("timestamp", tick());
                return stamp;
            default:
                return 404;
        }
    }

    private static JsonObject token(String auth) {
        User user;
        if (auth == null) {
            user = new User();
            users.put(UUID.randomUUID().toString(), user);
        } else if (auth.startsWith("Refresh ")) {
            String token = auth.substring(8);
            user = users.get(token);
            if (user == null) {
                user = userByAccess(token);
            } else {
                user.accessToken = null;
            }
        } else {
            user = null;
        }
        if (user == null) {
            return null;
        }
        if (user.accessToken == null) {
            user.accessToken = UUID.randomUUID().toString();
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("accessToken", user.accessToken);
        for (Map.Entry<String, User> e : users.entrySet()) {
            if (e.getValue() == user) {
                reply.addProperty("refreshToken", e.getKey());
            }
        }
        return reply;
    }

    private static Object poi(long id, String sub) {
        JsonObject poi = pois.get(id);
        if (poi == null) {
            return 404;
        }
        if ("/extra".equals(sub)) {
            return wrap("tips", tips.getOrDefault(id, new JsonArray()));
        }
        if (sub == null) {
            return poi;
        }
        JsonArray similar = new JsonArray();
        for (JsonObject other : pois.values()) {
            if (other != poi && sameCategory(poi, other)) {
                similar.add(other);
            }
        }
        return wrap("pois", similar);
    }

    /**
     * The online index over the seeded pois: name containing the query, within aroundRadius of
     * aroundLatLng, in one of the categories; best score first, then by distance in steps of
     * aroundPrecision; one page of hitsPerPage.
     */
    private static JsonObject search(JsonObject q) {
        // The query is matched as a plain lower-cased substring of the name alone, so it also hits
        // in the middle of a word. The hosted index this stands in for matches whole words and
        // word prefixes across its searchable attributes and tolerates typos, so hits here can
        // differ from its hits.
        String text = q.get("query").getAsString().toLowerCase(Locale.ROOT);
        String[] at = q.has("aroundLatLng") ? q.get("aroundLatLng").getAsString().split(",") : null;
        List<JsonObject> hits = new ArrayList<>();
        Map<JsonObject, Long> steps = new IdentityHashMap<>();
        for (JsonObject poi : pois.values()) {
            double m = at == null ? 0 : 1000 * distanceKm(Double.parseDouble(at[0]), Double.parseDouble(at[1]),
                    poi.get("latitude").getAsDouble(), poi.get("longitude").getAsDouble());
            boolean inCategory = !q.has("categories");
            for (JsonElement c : q.has("categories") && poi.has("categoryIds") ? poi.getAsJsonArray("categoryIds") : new JsonArray()) {
                inCategory |= q.getAsJsonArray("categories").contains(c);
            }
            if (poi.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text) && inCategory
                    && (!q.has("aroundRadius") || m <= q.get("aroundRadius").getAsDouble())) {
                hits.add(poi);
                steps.put(poi, q.has("aroundPrecision") ? (long) (m / Math.max(1, q.get("aroundPrecision").getAsDouble())) : 0);
            }
        }
        hits.sort(Comparator.comparing((JsonObject p) -> p.has("elbedorScore") ? -p.get("elbedorScore").getAsDouble() : 0));
        hits.sort(Comparator.comparing(steps::get));
        // Here page and hitsPerPage must be sent. Without them, get returns null, the call throws,
        // and handle answers 400. A hitsPerPage of 0 fails the same way, when nbPages divides by
        // zero. The hosted index falls back to the first page and 20 hits per page when these are
        // missing, and it accepts 0 hits per page.
        int page = q.get("page").getAsInt(), per = q.get("hitsPerPage").getAsInt();
        JsonArray found = new JsonArray();
        hits.stream().skip((long) page * per).limit(per).forEach(p -> found.add(record(p)));
        JsonObject reply = wrap("hits", found);
        reply.addProperty("nbHits", hits.size());
        reply.addProperty("page", page);
        reply.addProperty("nbPages", (hits.size() + per - 1) / per);
        return reply;
    }

    /** The index's record of a seeded place: its hub meta (a JSON string) as the record's street, phone, website and openingHours. */
    private static JsonObject record(JsonObject poi) {
        if (!poi.has("meta")) {
            return poi;
        }
        JsonObject record = poi.deepCopy(), meta = obj(poi.get("meta").getAsString());
        String[][] keys = {{"ADDRSTREET", "street"}, {"PHONE", "phone"}, {"WEBSITE", "website"}, {"OPENING_HOURS", "openingHours"}};
        for (String[] key : keys) {
            if (meta.has(key[0])) {
                record.add(key[1], meta.get(key[0]));
            }
        }
        return record;
    }

    private static boolean sameCategory(JsonObject a, JsonObject b) {
        if (a.has("categoryId") && a.get("categoryId").equals(b.get("categoryId"))) {
            return true;
        }
        if (a.has("categoryIds") && b.has("categoryIds")) {
            for (JsonElement c : a.getAsJsonArray("categoryIds")) {
                if (b.getAsJsonArray("categoryIds").contains(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject nearby(JsonObject point) {
        JsonArray found = new JsonArray();
        for (JsonObject map : maps) {
            double km = distanceKm(point.get("lat").getAsDouble(), point.get("lon").getAsDouble(),
                    map.get("lat").getAsDouble(), map.get("lon").getAsDouble());
            if (km <= NEARBY_KM) {
                JsonObject hit = map.deepCopy();
                hit.addProperty("distance", km);
                found.add(hit);
            }
        }
        return wrap("nearbyMaps", found);
    }

    private static <K> JsonObject since(Map<K, JsonObject> items, Map<K, Long> times, String since, String key) {
        long from = since != null ? Long.parseLong(since) : 0;
        JsonArray changed = new JsonArray();
        for (Map.Entry<K, JsonObject> e : items.entrySet()) {
            if (times.get(e.getKey()) > from) {
                changed.add(e.getValue());
            }
        }
        JsonObject reply = wrap(key, changed);
        reply.addProperty("timestamp", tick());
        return reply;
    }

    private static void deliver(User user, JsonObject message) {
        long id = message.get("messageId").getAsLong();
        user.messages.put(id, message.deepCopy());
        user.messageTimes.put(id, tick());
    }

    private static boolean hasTag(JsonObject message, long tagId) {
        if (message.has("tagIds")) {
            for (JsonElement t : message.getAsJsonArray("tagIds")) {
                if (t.getAsLong() == tagId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static User userByAccess(String token) {
        for (User u : users.values()) {
            if (token != null && token.equals(u.accessToken)) {
                return u;
            }
        }
        return null;
    }

    private static String decrypt(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(EVENT_KEY, "AES"), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long tick() {
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    private static JsonObject wrap(String key, JsonArray list) {
        JsonObject o = new JsonObject();
        o.add(key, list);
        return o;
    }

    private static JsonObject obj(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
