// Stands in for the HTTPS servers the app calls (the solutions API, the support-content API and the
// product-registration API): the JDK's HttpsServer on 127.0.0.1:443, answering every endpoint from the
// data set stubs/standin/data.json, with the key store that android-build.sh makes (target/standin.p12).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every answer is computed from the request and the data set; deletes, favourites, bookmarks and
 * notification preferences change the in-memory state for the JVM's life. A product's manual is a
 * small PDF that names the path asked for.
 * A value in the request (body string, query value or path segment) that is a key of the data set's
 * "failures" answers with that entry's HTTP status (and Location). The data set's "server_Maintaince"
 * ("1": in maintenance) is the flag of every answer that carries one.
 */
public final class StandInServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Group 1 is the area, group 2 picks article or product, and group 3 is the article id or
     * model. No group may contain a slash, so a deeper path does not match and falls through to
     * 404.
     */
    private static final Pattern CONTENT = Pattern.compile("/api/content/support/([^/]+)/(articles|products)/([^/]+)");
    private static final Pattern SUGGEST = Pattern.compile("/api/content/support/([^/]+)/suggest");
    /**
     * Group 1 is the last path segment without ".pdf": /manuals/en/AB-100.pdf gives AB-100, which
     * handle then looks up as a model.
     */
    private static final Pattern MANUAL = Pattern.compile("/manuals/(?:.+/)?([^/]+)\\.pdf");
    /**
     * The base of every image URL the server makes up. A name is appended to it as, for example,
     * products/{model}_x1.png.
     */
    private static final String IMAGES = "https://www.support.example/images/";

    /** Every request received: {method, host, path, raw query, body}. Kept in the system properties
     * so that all class loaders (one per Robolectric sandbox) see the one list of the running server. */
    @SuppressWarnings("unchecked")
    private static final List<String[]> REQUESTS = (List<String[]>) System.getProperties().computeIfAbsent(
            "standin.requests", k -> Collections.synchronizedList(new ArrayList<String[]>()));

    /**
     * Set only after a successful bind in this class loader. It stays null in other loaders, which
     * reset the running server through the Runnable kept in the system properties.
     */
    private static HttpsServer server;
    /**
     * Deletes and favourites change this parsed data set in place, so they last until the next
     * reset reads the file again.
     */
    private static JsonObject data;
    /**
     * Models in insertion order. reset seeds them from the data set and setBookmarks replaces
     * them; they decide which MODEL notifications are visible.
     */
    private static final Set<String> bookmarks = new LinkedHashSet<>();
    /**
     * Written by setNotificationPrefs and emptied by reset; only ever echoed back.
     */
    private static JsonObject notificationPrefs = new JsonObject();

    /**
     * The HTTP status, a Location header value or null, and the JSON body that handle sends.
     */
    private record Reply(int status, String location, JsonObject body) { }

    /**
     * Thrown for a missing or invalid request field; handle answers it with 400 and its message.
     */
    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) { super(message); }
    }

    private StandInServer() { }

    /** Starts the server once, and at each call begins again from the data set (-Dstandin.data, else
     * stubs/standin/data.json) with no requests received. The server may run from this class in
     * another class loader (one per Robolectric sandbox): then that one begins again. */
    public static synchronized void start() {
        // A loader puts this Runnable here after it has bound the port, so it is present only once
        // some loader runs the server.
        Object running = System.getProperties().get("standin.reset");
        // This loader has not bound the port but another one has. Binding again would fail on the
        // taken port, so the running server's own state is reset instead.
        if (server == null && running != null) {
            ((Runnable) running).run();
            return;
        }
        // Runs before the check for a running server, so a repeated call also starts from a
        // freshly read data set and an empty request log.
        reset();
        if (server != null) {
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            char[] password = "standin".toCharArray();
            // The key store path comes from -Dstandin.keystore; the same password opens the store
            // and its keys.
            try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            // The key managers serve the server's certificate; null trust managers and random
            // source select the JDK defaults.
            ssl.init(kmf.getKeyManagers(), null, null);
            // Binds to the loopback address only; a backlog of 0 selects the system default.
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            // Four daemon workers can handle exchanges at once. That is why handle takes the class
            // lock around every use of the shared state.
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            // One context at "/" sends every path to handle, which routes by itself.
            s.createContext("/", StandInServer::handle);
            // Started from a daemon thread so that its dispatcher thread is a daemon too and the JVM can end.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            // Waits until HttpsServer.start has returned, so the server is listening before
            // start() returns to its caller.
            starter.join();
            // Assigned only after a successful start, so after a failure server stays null and a
            // later call tries again.
            server = s;
            // Lets the class copies in other loaders reach this loader's reset.
            System.getProperties().put("standin.reset", (Runnable) StandInServer::reset);
        } catch (BindException e) {
            // Only a bind error whose message says the address is in use is taken as a server
            // already running; any other bind error is rethrown.
            if (!String.valueOf(e.getMessage()).contains("in use")) {
                throw new UncheckedIOException(e);
            }
            // port 443 is taken: the server already runs (started by another process)
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException | InterruptedException e) {
            // Wrapped so that start declares no checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Holds the class lock, the same one handle takes, so no request sees the data set, bookmarks
     * and preferences half reloaded.
     */
    private static synchronized void reset() {
        REQUESTS.clear();
        try {
            // The file (from -Dstandin.data) is read again at each reset, which drops every change
            // made by earlier requests.
            data = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("standin.data", "stubs/standin/data.json")), UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        bookmarks.clear();
        // The data set must hold a "bookmarks" array of strings.
        data.getAsJsonArray("bookmarks").forEach(b -> bookmarks.add(b.getAsString()));
        notificationPrefs = new JsonObject();
    }

    /** All requests received so far, oldest first: {method, host, path, raw query or null, body}. */
    public static List<String[]> requests() {
        // Iterating a synchronized list needs its own lock; the copy is a snapshot that later
        // requests do not change.
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The body of the last request to that path (query not included), or null. */
    public static String lastBody(String path) {
        List<String[]> all = requests();
        // Walks from newest to oldest, so of two requests to the same path the later body is
        // returned. The match is on the path alone.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i)[2].equals(path)) {
                return all.get(i)[4];
            }
        }
        return null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        // The body is read in full for every method, before anything else is done with the
        // request.
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        // Logged before any routing, so failing and unknown requests are recorded too; the Host
        // entry is null when the header is absent.
        REQUESTS.add(new String[] {method, ex.getRequestHeaders().getFirst("Host"), path, rawQuery, body});
        Matcher manual = MANUAL.matcher(path);
        boolean known;
        synchronized (StandInServer.class) {
            // matching reads data, which reset can replace, hence the lock. The name is compared
            // with models after normalizing, so /manuals/x/ab 100.pdf finds model AB-100.
            known = manual.matches() && !matching(manual.group(1)).isEmpty();
        }
        // A manual request with another method or an unknown name goes on to the failure check and
        // routing like any other request.
        if ("GET".equals(method) && known) {
            // A product's manual: a small PDF that names the path it was asked for by.
            byte[] pdf = ("%PDF-1.4\n% Manual " + path + "\n%%EOF\n").getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/pdf");
            ex.sendResponseHeaders(200, pdf.length);
            ex.getResponseBody().write(pdf);
            ex.close();
            return;
        }
        Reply reply;
        try {
            // Each pair is split at its first '='. A pair with no '=' gets value "", and a
            // repeated key keeps its last value: "query=ab%20100&num=5" gives {query=ab 100,
            // num=5}.
            Map<String, String> query = new HashMap<>();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            // Only a POST body is parsed; a body that is not a JSON object throws here and is
            // answered with 400.
            JsonObject req = "POST".equals(method) ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
            // The failure lookup comes before any route and runs under the same lock, so one
            // request's changes to state finish before the next request reads it.
            synchronized (StandInServer.class) {
                reply = failure(path, query, req);
                if (reply == null) {
                    reply = route(method, path, query, req);
                }
            }
        } catch (BadRequest | JsonParseException | IllegalStateException | IllegalArgumentException
                | UnsupportedOperationException | ClassCastException e) {
            reply = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            // Any other runtime error, such as a NullPointerException from a field the data set
            // lacks, becomes 500 with the exception text.
            reply = error(500, e.toString());
        }
        // Every reply, errors included, goes out as JSON.
        byte[] bytes = GSON.toJson(reply.body()).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // Only a failure entry with "location" and browseSolutions set this header.
        if (reply.location() != null) {
            ex.getResponseHeaders().set("Location", reply.location());
        }
        ex.sendResponseHeaders(reply.status(), bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** The "failures" entry named by any value of the request, as its reply. */
    private static Reply failure(String path, Map<String, String> query, JsonObject req) {
        // Values are checked in a fixed order: query values (not keys), then path segments, then
        // every primitive of the body. The first one that is a key of "failures" wins. If the body
        // filter is "X" and failures.X has status 503, the answer is 503 with error "failure X".
        List<String> values = new ArrayList<>(query.values());
        Collections.addAll(values, path.split("/"));
        strings(req, values);
        JsonObject failures = data.getAsJsonObject("failures");
        for (String value : values) {
            if (failures.has(value)) {
                JsonObject f = failures.getAsJsonObject(value);
                int status = f.get("status").getAsInt();
                Reply reply = error(status, "failure " + value);
                // The status comes from the entry, and so does the Location header when the entry
                // has one.
                return f.has("location") ? new Reply(status, f.get("location").getAsString(), reply.body()) : reply;
            }
        }
        return null;
    }

    /**
     * Collects depth first. Numbers and booleans are added as their text, so a JSON 42 matches key
     * "42"; object keys and JSON nulls are not collected.
     */
    private static void strings(JsonElement e, List<String> into) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(entry -> strings(entry.getValue(), into));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(item -> strings(item, into));
        } else if (e.isJsonPrimitive()) {
            into.add(e.getAsString());
        }
    }

    private static Reply route(String method, String path, Map<String, String> query, JsonObject req) {
        // Method and exact path form the key, so the query is ignored and a trailing slash or a
        // change of case falls to the patterned routes or 404.
        switch (method + " " + path) {
            case "POST /api/v1/getCategories": return ok(getCategories(obj(req, "pagination")));
            case "POST /api/v1/getProducts": return ok(getProducts(obj(req, "pagination")));
            case "POST /api/v1/checkUpdate": return ok(checkUpdate(str(obj(req, "appInfo"), "version")));
            case "POST /api/v1/listNotifications": return ok(listNotifications(req));
            case "POST /api/v1/deleteMessages": return ok(changeMessages(obj(req, "message"), true));
            case "POST /api/v1/setFavorites": return ok(changeMessages(obj(req, "message"), false));
            case "POST /api/v1/setNotificationPrefs": return ok(setNotificationPrefs(obj(req, "notificationPrefs")));
            case "POST /api/v1/setBookmarks": return ok(setBookmarks(obj(req, "bookmarks")));
            // Answers the products list of matching models, with image URLs added; the list can be
            // empty.
            case "POST /api/v1/validateProduct": return ok(field("products", matching(str(obj(req, "product"), "model"))));
            case "POST /api/v1/getSolutions": return ok(getSolutions(sentModel(req)));
            // Returns its own Reply because it answers 302 rather than 200.
            case "POST /api/v1/browseSolutions": return browseSolutions(sentModel(req), req);
            case "POST /api/v1/getTutorial": return ok(uxp("tutorial", sentModel(req)));
            case "POST /api/v1/browse/uxp": return ok(uxp("browse", sentModel(req)));
            case "POST /api/v1/diagn/uxp": return ok(uxp("diagnosis", sentModel(req)));
            case "POST /WAPI/wrrt/MMacPrdList": return ok(registeredProducts(req));
            case "GET /api/content/support/search": return ok(search(query));
            default: break;
        }
        // Only a path that matched none of the exact routes reaches the two patterned GET routes.
        Matcher content = CONTENT.matcher(path);
        if ("GET".equals(method) && content.matches()) {
            JsonObject answer = "articles".equals(content.group(2))
                    ? article(content.group(1), content.group(3)) : myProduct(content.group(3));
            // An unknown article or model answers 404.
            return answer == null ? error(404, "not found: " + path) : ok(answer);
        }
        Matcher suggest = SUGGEST.matcher(path);
        if ("GET".equals(method) && suggest.matches()) {
            // A missing query parameter gives an empty suggestion list.
            return ok(suggest(query.get("query")));
        }
        return error(404, "not found: " + method + " " + path);
    }

    // --- categories and products

    private static JsonObject getCategories(JsonObject p) {
        // parent_id is required. A missing filter matches every category, because opt gives "" and
        // every text contains "".
        String parent = str(p, "parent_id");
        String filter = opt(p, "filter");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : list("categories")) {
            if (parent.equals(c.get("parent_id").getAsString()) && contains(c.get("category").getAsString(), filter)) {
                // A copy gets child_count, so the data set itself is not changed.
                JsonObject category = c.deepCopy();
                category.addProperty("child_count", children(c.get("category_id").getAsString()));
                // Category 12 gets image_path_x1 = IMAGES + "categories/12_x1.png", and likewise
                // x2 and x3.
                found.add(images(category, "categories/" + c.get("category_id").getAsString()));
            }
        }
        return page("categories", found, p, 0);
    }

    /**
     * Counts only categories whose parent_id is this id, not deeper descendants.
     */
    private static int children(String categoryId) {
        int n = 0;
        for (JsonObject c : list("categories")) {
            n += categoryId.equals(c.get("parent_id").getAsString()) ? 1 : 0;
        }
        return n;
    }

    private static JsonObject getProducts(JsonObject p) {
        String categoryId = opt(p, "category_id");
        String filter = opt(p, "filter");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : list("products")) {
            // A missing category_id takes every category. The filter may match the display name or
            // the model, ignoring case and treating a space as a hyphen.
            if ((categoryId.isEmpty() || categoryId.equals(product.get("category_id").getAsString()))
                    && (contains(product.get("display_name").getAsString(), filter) || contains(product.get("model").getAsString(), filter))) {
                found.add(product(product));
            }
        }
        return page("products", found, p, 0);
    }

    private static JsonObject product(JsonObject product) {
        return images(product.deepCopy(), "products/" + product.get("model").getAsString());
    }

    /**
     * Adds image_path_x1 to image_path_x3, replacing any existing values; it changes o and returns
     * it.
     */
    private static JsonObject images(JsonObject o, String name) {
        for (int x = 1; x <= 3; x++) {
            o.addProperty("image_path_x" + x, IMAGES + name + "_x" + x + ".png");
        }
        return o;
    }

    /** Products whose model is the given one (case and space/hyphen ignored). */
    private static List<JsonObject> matching(String model) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : list("products")) {
            // norm turns spaces into hyphens rather than removing them, so "ab 100" equals
            // "AB-100" but not "AB100".
            if (norm(product.get("model").getAsString()).equals(norm(model))) {
                found.add(product(product));
            }
        }
        return found;
    }

    // --- check update

    private static JsonObject checkUpdate(String version) {
        // The data set's checkUpdate must hold version_current, minimum_version and the five
        // message keys.
        JsonObject c = data.getAsJsonObject("checkUpdate");
        String current = c.get("version_current").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("version", version);
        info.addProperty("version_current", current);
        // Sent version 2.3 against minimum 2.10 compares 3 with 10 as numbers, so forceUpdate is
        // true.
        info.addProperty("forceUpdate", compareVersions(version, c.get("minimum_version").getAsString()) < 0);
        for (String key : new String[] {"message_title", "message", "upgrade_button_message", "cancel_button_message", "upgrade_url"}) {
            // In each text, {version_current} and {version} are replaced by the current and the
            // sent version.
            info.addProperty(key, c.get(key).getAsString().replace("{version_current}", current).replace("{version}", version));
        }
        JsonObject answer = field("checkUpdateInfo", info);
        answer.add("server_Maintaince", data.get("server_Maintaince"));
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("[.]");
        String[] y = b.split("[.]");
        // A missing part counts as 0, so "2" equals "2.0"; the first part that differs decides.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        // Keeps the digits before the first non-digit: "3-beta" gives 3 and "10a" gives 10. A part
        // starting with a non-digit, such as "rc1", gives 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    // --- notifications

    /** The notifications for every user (APP) and those of the bookmarked models. */
    private static List<JsonObject> visibleNotifications() {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : list("notifications")) {
            // Keeps the data set's order. The model is read only for a notification that is not
            // APP.
            if ("APP".equals(n.get("notification_type").getAsString()) || bookmarks.contains(n.get("model").getAsString())) {
                found.add(n);
            }
        }
        return found;
    }

    private static JsonObject listNotifications(JsonObject req) {
        JsonObject p = obj(req, "pagination");
        // With no sort given the order is DateDesc; any other unknown name answers 400.
        String sort = opt(p, "sort").isEmpty() ? "DateDesc" : opt(p, "sort");
        // Dates compare as text, so the order is chronological only where the strings sort that
        // way, as ISO-style dates do.
        Comparator<JsonObject> byDate = Comparator.comparing(n -> n.get("publication_date").getAsString());
        Comparator<JsonObject> byModel = Comparator.comparing(n -> n.get("model").getAsString(), String.CASE_INSENSITIVE_ORDER);
        Comparator<JsonObject> order;
        switch (sort) {
            case "DateDesc": order = byDate.reversed(); break;
            case "DateAsc": order = byDate; break;
            case "ModelNameDesc": order = byModel.reversed(); break;
            case "ModelNameAsc": order = byModel; break;
            default: throw new BadRequest("unknown sort " + sort);
        }
        // Both the filter object and its notification_id are optional; without them every visible
        // notification is listed.
        String onlyId = req.has("filter") ? opt(req.getAsJsonObject("filter"), "notification_id") : "";
        List<JsonObject> found = new ArrayList<>();
        int unread = 0;
        for (JsonObject n : visibleNotifications()) {
            if (onlyId.isEmpty() || onlyId.equals(n.get("notification_id").getAsString())) {
                found.add(notification(n));
                // Counted over all found notifications before paging. With 5 found, 2 unread and
                // count 1, unread_records is still 2.
                unread += n.get("was_read").getAsBoolean() ? 0 : 1;
            }
        }
        // List.sort is stable, so ties keep the data set's order.
        found.sort(order);
        JsonObject answer = page("notifications", found, p, unread);
        if (req.has("filter")) {
            // The filter is echoed back with the id as a string.
            answer.add("filter", field("notification_id", onlyId));
        }
        return answer;
    }

    private static JsonObject notification(JsonObject n) {
        JsonObject copy = n.deepCopy();
        String id = n.get("notification_id").getAsString();
        // Id 7 gives url /notifications/7, a thumbnail under IMAGES and origin_id N-7.
        copy.addProperty("url", "/notifications/" + id);
        copy.addProperty("thumbnail", IMAGES + "notifications/" + id + ".png");
        copy.addProperty("origin_id", "N-" + id);
        return copy;
    }

    /** Deletes the notifications of message.ids, or sets their favorite to message.favorite; answers
     * the ids it found. */
    private static JsonObject changeMessages(JsonObject message, boolean delete) {
        JsonArray ids = message.getAsJsonArray("ids");
        if (ids == null) {
            throw new BadRequest("message.ids missing");
        }
        JsonArray done = new JsonArray();
        for (JsonElement id : ids) {
            // A delete removes the entry from the data set itself, so later listings lack it until
            // reset. Only the first entry with that id is handled; ids not found are left out of
            // the answer.
            JsonArray all = data.getAsJsonArray("notifications");
            for (int i = 0; i < all.size(); i++) {
                JsonObject n = all.get(i).getAsJsonObject();
                if (n.get("notification_id").getAsString().equals(id.getAsString())) {
                    if (delete) {
                        all.remove(i);
                    } else {
                        // setFavorites needs message.favorite as an int.
                        n.addProperty("favorite", message.get("favorite").getAsInt());
                    }
                    // Each id that was found is answered as an int.
                    done.add(id.getAsInt());
                    break;
                }
            }
        }
        JsonObject answer = field("message", field("ids", done));
        answer.add("server_Maintaince", data.get("server_Maintaince"));
        return answer;
    }

    private static JsonObject setNotificationPrefs(JsonObject prefs) {
        // level must be ALL, CRITICAL_ONLY or OFF; anything else answers 400.
        if (!Set.of("ALL", "CRITICAL_ONLY", "OFF").contains(str(prefs, "level"))) {
            throw new BadRequest("unknown level " + prefs.get("level"));
        }
        // The stored preferences are replaced as a whole by the level and token sent.
        notificationPrefs = new JsonObject();
        notificationPrefs.add("level", prefs.get("level"));
        notificationPrefs.add("token", prefs.get("token"));
        // The answer gets a copy, so it does not share the stored object.
        JsonObject answer = field("notificationPrefs", notificationPrefs.deepCopy());
        answer.add("server_Maintaince", data.get("server_Maintaince"));
        return answer;
    }

    /** Stores the models; notificationCount counts the notifications now visible, the unread ones, and
     * those of models that were not bookmarked before. */
    private static JsonObject setBookmarks(JsonObject b) {
        JsonArray models = b.getAsJsonArray("models");
        if (models == null) {
            throw new BadRequest("bookmarks.models missing");
        }
        // A snapshot of the models from before this call, for the "new" count.
        Set<String> before = new HashSet<>(bookmarks);
        bookmarks.clear();
        // Each entry must be an object with a model. The set is replaced as a whole, and duplicate
        // models collapse into one.
        models.forEach(m -> bookmarks.add(str(m.getAsJsonObject(), "model")));
        int total = 0;
        int unread = 0;
        int fresh = 0;
        for (JsonObject n : visibleNotifications()) {
            total++;
            unread += n.get("was_read").getAsBoolean() ? 0 : 1;
            // Counts only MODEL notifications of models that were not bookmarked before. Going
            // from {A} to {A, B}, where B has 2 MODEL notifications, gives new = 2; APP
            // notifications never count.
            fresh += "MODEL".equals(n.get("notification_type").getAsString()) && !before.contains(n.get("model").getAsString()) ? 1 : 0;
        }
        JsonObject count = new JsonObject();
        count.addProperty("total", total);
        count.addProperty("unread", unread);
        count.addProperty("new", fresh);
        // The models array is echoed as sent, duplicates included, together with PIMStatus.
        JsonObject stored = field("models", models);
        stored.add("PIMStatus", b.get("PIMStatus"));
        JsonObject answer = field("bookmarks", stored);
        answer.add("notificationCount", count);
        answer.add("server_Maintaince", data.get("server_Maintaince"));
        return answer;
    }

    // --- the SDK's requests

    /** The model of productSet.products[0] or of productInfo; "" when none is sent. */
    private static String sentModel(JsonObject req) {
        // The first of a non-empty productSet.products wins. An empty array falls back to
        // productInfo, and with neither the model is "".
        JsonObject product = req.has("productSet") && obj(req, "productSet").getAsJsonArray("products").size() > 0
                ? obj(req, "productSet").getAsJsonArray("products").get(0).getAsJsonObject()
                : req.has("productInfo") ? obj(req, "productInfo") : new JsonObject();
        return opt(product, "modelName");
    }

    private static JsonObject getSolutions(String model) {
        JsonArray solutions = new JsonArray();
        // All solutions are answered only when the model is known, else none. {model} in each URL
        // is replaced by the model as sent, not normalized.
        if (!matching(model).isEmpty()) {
            for (JsonObject s : list("solutions")) {
                JsonObject solution = s.deepCopy();
                solution.addProperty("url", s.get("url").getAsString().replace("{model}", model));
                solutions.add(solution);
            }
        }
        return field("solutions", solutions);
    }

    /** 302 to the browse page of the model sent, in the language sent. */
    private static Reply browseSolutions(String model, JsonObject req) {
        // environmentInfo and its language are optional. URLEncoder turns a space into '+': model
        // "AB 100" with language "en" gives ...?model=AB+100&lang=en.
        String language = req.has("environmentInfo") ? opt(obj(req, "environmentInfo"), "language") : "";
        String url = "https://www.support.example/support/browse?model=" + URLEncoder.encode(model, UTF_8)
                + "&lang=" + URLEncoder.encode(language, UTF_8);
        return new Reply(302, url, field("location", url));
    }

    private static JsonObject uxp(String kind, String model) {
        JsonObject answer = new JsonObject();
        // The model is not checked against the data set, so any model gets a URL.
        answer.addProperty("url", "https://www.support.example/uxp/" + kind + "/" + URLEncoder.encode(model, UTF_8));
        return answer;
    }

    /** status 200 and the products registered for the MemMac token, with only the columns of
     * dsplyClmn (all when none is sent); no token: 500; unknown token: 502; a token entry may carry another status. */
    private static JsonObject registeredProducts(JsonObject req) {
        String token = opt(req, "MemMac");
        JsonObject entry = data.getAsJsonObject("registeredProducts").getAsJsonObject(token);
        JsonObject answer = new JsonObject();
        // This status sits in the body, while the HTTP status stays 200 because route wraps the
        // answer with ok.
        answer.addProperty("status", token.isEmpty() ? 500 : entry == null ? 502 : entry.get("status").getAsInt());
        JsonArray products = new JsonArray();
        // Products are listed only when the token's entry has status 200.
        if (entry != null && entry.get("status").getAsInt() == 200) {
            // Column names are split at commas and matched exactly, without trimming: "name,
            // serial" asks for " serial". An empty dsplyClmn keeps every column.
            List<String> columns = List.of(opt(req, "dsplyClmn").split(","));
            for (JsonElement p : entry.getAsJsonArray("products")) {
                JsonObject product = new JsonObject();
                p.getAsJsonObject().entrySet().stream().filter(e -> columns.contains(e.getKey()) || opt(req, "dsplyClmn").isEmpty())
                        .forEach(e -> product.add(e.getKey(), e.getValue()));
                products.add(product);
            }
        }
        answer.add("products", products);
        return answer;
    }

    // --- support content (GET)

    /** The article in that area, else in the default area; null for an unknown article. */
    private static JsonObject article(String area, String id) {
        // Articles are keyed by id, then by area.
        JsonObject byArea = data.getAsJsonObject("articles").getAsJsonObject(id);
        if (byArea == null) {
            return null;
        }
        // The region in the answer tells the caller whether its own area or defaultArea was
        // served.
        String served = byArea.has(area) ? area : data.get("defaultArea").getAsString();
        JsonObject answer = byArea.getAsJsonObject(served).deepCopy();
        answer.addProperty("region", served);
        return answer;
    }

    private static JsonObject myProduct(String model) {
        List<JsonObject> found = matching(model);
        if (found.isEmpty()) {
            return null;
        }
        JsonObject answer = new JsonObject();
        // Answers from the first matching product; its x3 image URL becomes primaryShot.
        answer.add("name", found.get(0).get("model"));
        answer.add("displayName", found.get(0).get("display_name"));
        answer.add("primaryShot", field("images", field("desktop", field("externalUrl", found.get(0).get("image_path_x3")))));
        return answer;
    }

    private static JsonObject search(Map<String, String> query) {
        String q = query.get("query");
        if (q == null) {
            throw new BadRequest("query missing");
        }
        // Only type "model" gives results; any other type gives empty results and bestMatches.
        String type = query.getOrDefault("type", "model");
        List<JsonObject> found = new ArrayList<>();
        JsonArray bestMatches = new JsonArray();
        for (JsonObject product : list("products")) {
            String model = product.get("model").getAsString();
            if ("model".equals(type) && (contains(model, q) || contains(product.get("display_name").getAsString(), q))) {
                found.add(searchItem(product));
                // bestMatches holds only products whose normalized model equals the query, and it
                // is not paged.
                if (norm(model).equals(norm(q))) {
                    bestMatches.add(searchItem(product));
                }
            }
        }
        // Defaults are start 0 and num 10, and start is clamped to the count. With 25 found, start
        // 20 and num 10 give end 25.
        int start = Math.min(Integer.parseInt(query.getOrDefault("start", "0")), found.size());
        int end = Math.min(found.size(), start + Integer.parseInt(query.getOrDefault("num", "10")));
        JsonObject r = new JsonObject();
        r.addProperty("start", start);
        r.addProperty("count", found.size());
        r.addProperty("end", end);
        r.addProperty("query", q);
        r.add("results", GSON.toJsonTree(found.subList(start, end)));
        r.add("bestMatches", bestMatches);
        return field("searchResponse", r);
    }

    private static JsonObject searchItem(JsonObject product) {
        String model = product.get("model").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty("type", "model");
        item.addProperty("title", model);
        item.addProperty("url", "/support/products/" + model);
        item.add("displayName", product.get("display_name"));
        item.add("modelDisplayName", product.get("display_name"));
        // The image URL has the same form as the x3 URL from images.
        JsonObject image = field("images", field("desktop", field("externalUrl", GSON.toJsonTree(IMAGES + "products/" + model + "_x3.png"))));
        image.add("altText", product.get("display_name"));
        item.add("image", image);
        return item;
    }

    private static JsonObject suggest(String q) {
        JsonArray suggestions = new JsonArray();
        for (JsonObject product : list("products")) {
            String model = product.get("model").getAsString();
            // A null or empty query gives no suggestions. Otherwise the normalized model or
            // display name must start with the normalized query, and at most 10 are kept, in data
            // set order.
            if (q != null && !q.isEmpty() && suggestions.size() < 10 && (norm(model).startsWith(norm(q))
                    || norm(product.get("display_name").getAsString()).startsWith(norm(q)))) {
                JsonObject s = new JsonObject();
                s.addProperty("name", model);
                s.addProperty("url", "/support/products/" + model);
                s.addProperty("imageUrl", IMAGES + "products/" + model + "_x1.png");
                suggestions.add(s);
            }
        }
        return field("suggestions", suggestions);
    }

    // --- helpers

    /** The page start..start+count of all (count 0: to the end), with its pagination. */
    private static JsonObject page(String key, List<JsonObject> all, JsonObject p, int unread) {
        // start is clamped into 0..size. A missing or non-positive count runs to the end: 7 items
        // with start 5 and count 5 give end 7, and the answered count is 2.
        int start = Math.min(Math.max(p.has("start") ? p.get("start").getAsInt() : 0, 0), all.size());
        int count = p.has("count") ? p.get("count").getAsInt() : 0;
        int end = count > 0 ? Math.min(all.size(), start + count) : all.size();
        JsonObject pagination = new JsonObject();
        pagination.addProperty("start", start);
        pagination.addProperty("count", end - start);
        pagination.addProperty("num_of_records", all.size());
        pagination.addProperty("unread_records", unread);
        // These request fields are echoed back only when they were sent.
        for (String echo : new String[] {"category_id", "parent_id", "filter", "sort"}) {
            if (p.has(echo)) {
                pagination.add(echo, p.get(echo));
            }
        }
        JsonObject answer = field(key, GSON.toJsonTree(all.subList(start, end)));
        answer.add("pagination", pagination);
        answer.add("server_Maintaince", data.get("server_Maintaince"));
        return answer;
    }

    /**
     * Returns the data set's own objects, not copies; every caller copies before changing one,
     * except changeMessages, which changes them on purpose.
     */
    private static List<JsonObject> list(String key) {
        List<JsonObject> items = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> items.add(e.getAsJsonObject()));
        return items;
    }

    private static JsonObject field(String key, Object value) {
        JsonObject o = new JsonObject();
        // A JsonElement is added as it is; anything else goes through Gson, so a String becomes a
        // JSON string and a List becomes an array.
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, null, body);
    }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        // Every error body has the form {status, error}.
        body.addProperty("error", message);
        return new Reply(status, null, body);
    }

    private static JsonObject obj(JsonObject o, String key) {
        // A field that is absent or not an object answers 400.
        if (!o.has(key) || !o.get(key).isJsonObject()) {
            throw new BadRequest(key + " missing");
        }
        return o.getAsJsonObject(key);
    }

    private static String str(JsonObject o, String key) {
        // Absent or JSON null answers 400; an object or array value also ends in 400, because
        // getAsString throws for it.
        if (!o.has(key) || o.get(key).isJsonNull()) {
            throw new BadRequest(key + " missing");
        }
        return o.get(key).getAsString();
    }

    private static String opt(JsonObject o, String key) {
        // Gives "" when the field is absent or JSON null.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean contains(String text, String part) {
        return norm(text).contains(norm(part));
    }

    private static String norm(String s) {
        // Lowercases in the root locale, so the result does not depend on the JVM's default
        // locale. A space becomes a hyphen, and every other character is kept.
        return s.toLowerCase(Locale.ROOT).replace(' ', '-');
    }
}
