// Stand-in server for the web hosts the app names (api.tours.example, login.tours.example,
// api.tourlinks.example, payments.example, test.example, img.tours.example, content.*.example and
// the Firebase remote config), which cannot be reached here. The app keeps each request's path and
// query and sends it to this server (system property prilano.server); every answer is worked out
// from the data files in stubs/server/data. As a billing stand-in it never takes a payment.
package com.prilano.systems.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.prilano.systems.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is answered from files under the data directory, and the directory is read again on
 * every request, so edits to the data files show up without a restart. Handlers run concurrently
 * on pool threads and share only the final fields and the static constants.
 */
public class ReplacementServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Group 1 is the API version (2 or 3), group 2 the language segment, group 3 the action, and
     * group 4 the tour code, which is set only for tours/<code>; "/v3/es/tours/AB12" gives "3",
     * "es", "tours/AB12", "AB12". The route uses matches(), so the whole path must fit.
     */
    private static final Pattern TOURS_API = Pattern.compile("/v([23])/([A-Za-z_-]+)/(categories|products|freetext|tours/([^/]+))");
    /**
     * The name may hold only letters, digits, underscores and dots, so it cannot contain a slash;
     * "/links/android/main.json" resolves to links/main.json.
     */
    private static final Pattern LINKS = Pattern.compile("/links/android/([A-Za-z0-9_.]+)\\.json");
    /**
     * The first character cannot be a dot or a hyphen, and no slash is allowed anywhere.
     */
    private static final Pattern FILE_NAME = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9_.-]*");
    /**
     * Only two unsigned digit runs are accepted. Integer.parseInt throws NumberFormatException for
     * runs too large for an int, and because that is an IllegalArgumentException the request gets
     * a 400.
     */
    private static final Pattern RANGE = Pattern.compile("(\\d+)-(\\d+)");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor;
    /**
     * The root that every data file and image is resolved against.
     */
    private final Path data;

    private ReplacementServer(HttpServer http, ExecutorService executor, Path data) {
        this.http = http;
        this.executor = executor;
        this.data = data;
    }

    /** Starts on the loopback address; port 0 takes any free port. */
    public static ReplacementServer start(int port) {
        try {
            // Binds to the loopback address only; a backlog of 0 leaves the queue length to the
            // system default.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // Each handler runs on a pooled thread. The threads are daemons, so they alone do not
            // keep the JVM running.
            ExecutorService executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            // The data directory comes from the prilano.server.data property. The default is a
            // relative path, so it resolves against the working directory.
            ReplacementServer server = new ReplacementServer(http, executor,
                    Paths.get(System.getProperty("prilano.server.data", "stubs/server/data")));
            http.createContext("/", server::handle);
            // The executor must be set before start(); otherwise the server's own default executor
            // would handle the exchanges.
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        InetSocketAddress address = http.getAddress();
        String host = address.getAddress().getHostAddress();
        return "http://" + (address.getAddress() instanceof Inet6Address ? "[" + host + "]" : host) + ":" + address.getPort();
    }

    public HttpServer http() {
        return http;
    }

    /**
     * stop(0) does not wait for exchanges in progress, and shutdownNow() interrupts the pool
     * threads still running.
     */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        // Without an argument the port is 8089. The printed URL is the value the app reads from
        // the prilano.server property.
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    /**
     * An empty body is sent with no content length and no body bytes.
     */
    private record Reply(int status, String type, byte[] body) {
    }

    /**
     * The request body is read whole as UTF-8 for every method. An IllegalArgumentException, which
     * includes the NumberFormatException from bad numbers and the one from bad query encoding,
     * becomes a 400 carrying its message. Any other exception, such as a missing data file or a
     * data entry without an expected field, becomes a 500 carrying the exception text.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI(), body);
        } catch (IllegalArgumentException e) {
            reply = json(400, error(e.getMessage()));
        } catch (Exception e) {
            reply = json(500, error(String.valueOf(e)));
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        // A length of -1 tells HttpExchange there is no body; that happens here only for an empty
        // image file.
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        exchange.getResponseBody().write(reply.body);
        exchange.close();
    }

    /** Paths with an unexpected method are answered like unknown paths. */
    private Reply route(String method, URI uri, String body) throws IOException {
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        boolean get = method.equals("GET"), post = method.equals("POST");
        Matcher m;
        if (get && path.equals("/remote-config")) {
            return json(200, read("remote-config.json"));
        } else if (get && (m = LINKS.matcher(path)).matches()) {
            Path file = data.resolve("links").resolve(m.group(1) + ".json");
            // The file is checked for existence first, so a missing link file gives a 404 and not
            // the 500 that read() would cause.
            return Files.isRegularFile(file) ? json(200, read("links/" + file.getFileName())) : notFound();
        } else if (get && path.equals("/v1/customercare")) {
            return json(200, read("customercare.json"));
        } else if (post && path.equals("/v1/login")) {
            return login(object(body));
        } else if (get && (path.startsWith("/v1/thumbnails/") || path.startsWith("/photos/"))) {
            // Only the last path segment is used, so "/photos/a/b.jpg" serves images/b.jpg.
            return image(path.substring(path.lastIndexOf('/') + 1));
        } else if (get && path.equals("/braintree/token.php")) {
            // 24 random bytes encode to exactly 32 URL-safe base64 characters without padding. A
            // fresh token is made on every call and is not remembered.
            byte[] token = new byte[24];
            RANDOM.nextBytes(token);
            return json(200, obj("token", Base64.getUrlEncoder().withoutPadding().encodeToString(token)));
        } else if (post && path.equals("/braintree/pay.php")) {
            // Every payment request gets this failure reply, whatever it contains.
            return json(200, obj("result", "failure", "message", "Payments are not processed by this stand-in"));
        } else if (get && path.equals("/braintree/voucher.php")) {
            String transaction = query.get("transaction_id");
            if (transaction == null || transaction.isEmpty()) {
                throw new IllegalArgumentException("transaction_id is required");
            }
            // The transaction id is only echoed back; no stored state is looked up.
            return json(200, obj("message", "No voucher is available for transaction " + transaction));
        } else if ((m = TOURS_API.matcher(path)).matches()) {
            JsonObject db = read("tours.json").getAsJsonObject();
            String lang = m.group(2);
            if (get && m.group(3).equals("categories")) {
                // The prefix wins whenever the key is present, even when it is empty:
                // "?prefix=&destId=5" passes "", which cities() treats as all cities.
                return categories(db, lang, query.containsKey("prefix") ? query.get("prefix") : query.get("destId"));
            } else if (post && m.group(3).equals("products")) {
                return products(db, lang, object(body));
            } else if (post && m.group(3).equals("freetext")) {
                return freetext(db, m.group(1).equals("3"), lang, object(body));
            } else if (get && m.group(4) != null) {
                return details(db, lang, m.group(4), query.get("currencyCode"));
            }
        }
        return notFound();
    }

    // ---- tours API ----

    private Reply categories(JsonObject db, String lang, String city) {
        JsonArray list = new JsonArray();
        for (JsonObject c : cities(db, city)) {
            for (JsonElement e : c.getAsJsonArray("categories")) {
                JsonObject category = e.getAsJsonObject();
                JsonObject out = new JsonObject();
                out.add("id", category.get("id"));
                out.addProperty("groupName", text(category.get("groupName"), lang));
                out.add("categoryId", category.get("categoryId"));
                out.add("ETIPS_TYPE", category.get("ETIPS_TYPE"));
                list.add(out);
            }
        }
        return json(200, obj("data", list));
    }

    /** catId may name a category's categoryId (what tours carry) or its id; -1 or none means all. */
    private Reply products(JsonObject db, String lang, JsonObject request) {
        List<JsonObject> cities = cities(db, cityOf(request));
        String catId = string(request, "catId") == null ? "" : string(request, "catId").trim();
        Set<Long> accepted = new HashSet<>();
        // BigDecimal parsing accepts "12.9" and "1e2"; longValue() truncates these to 12 and 100.
        // An empty catId, or "-1", leaves the accepted set empty, and the filter below then lets
        // every category through.
        long wanted = catId.isEmpty() ? -1 : number(catId, "catId");
        if (wanted != -1) {
            accepted.add(wanted);
            for (JsonObject city : cities) {
                for (JsonElement e : city.getAsJsonArray("categories")) {
                    if (e.getAsJsonObject().get("id").getAsLong() == wanted) {
                        // With catId "12" and a category whose id is 12 and categoryId is 340,
                        // accepted becomes {12, 340}, so tours tagged with either number match.
                        accepted.add(e.getAsJsonObject().get("categoryId").getAsLong());
                    }
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject tour : tours(cities)) {
            for (JsonElement c : tour.getAsJsonArray("catIds")) {
                // The check sits inside the loop over catIds, so a tour with an empty catIds array
                // is left out even when no filter is set.
                if (accepted.isEmpty() || accepted.contains(c.getAsLong())) {
                    found.add(tour);
                    break;
                }
            }
        }
        found.sort(order(string(request, "sortOrder")));
        JsonArray list = new JsonArray();
        for (JsonObject tour : found) {
            list.add(datum(db, tour, lang, string(request, "currencyCode")));
        }
        JsonObject out = obj("data", list);
        // totalCount is the number of matches; this endpoint has no paging, so it always equals
        // the list length.
        out.addProperty("totalCount", found.size());
        return json(200, out);
    }

    /** v3 wraps each tour as {"data": tour}, v2 lists the tours themselves. topX is an inclusive range. */
    private Reply freetext(JsonObject db, boolean wrapped, String lang, JsonObject request) {
        String text = string(request, "text");
        if (text == null) {
            throw new IllegalArgumentException("text is required");
        }
        // The text is lowercased because contains() lowercases only the tour side. An empty text
        // matches every tour.
        text = text.trim().toLowerCase(Locale.ROOT);
        int from = 0, to = Integer.MAX_VALUE - 1;
        String topX = string(request, "topX");
        // With topX "5-9" and 7 matches, only indices 5 and 6 are returned. "9-5" returns an empty
        // list. Without topX, every match is returned.
        if (topX != null) {
            Matcher range = RANGE.matcher(topX.trim());
            if (!range.matches()) {
                throw new IllegalArgumentException("topX must look like 0-24");
            }
            from = Integer.parseInt(range.group(1));
            to = Integer.parseInt(range.group(2));
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject tour : tours(cities(db, cityOf(request)))) {
            // Every language value of the title and short title is searched, not just the asked
            // one, so a Spanish word finds a tour listed in English. Unlike text(), this needs
            // both fields to be per-language objects.
            if (contains(tour.get("title"), text) || contains(tour.get("shortTitle"), text)) {
                found.add(tour);
            }
        }
        found.sort(order(string(request, "sortOrder")));
        JsonArray list = new JsonArray();
        for (int i = from; i <= to && i < found.size(); i++) {
            JsonObject tour = datum(db, found.get(i), lang, string(request, "currencyCode"));
            list.add(wrapped ? obj("data", tour) : tour);
        }
        return json(200, obj("data", list));
    }

    /** One block for "en" and one for the asked language when the tour has it. */
    private Reply details(JsonObject db, String lang, String code, String currency) {
        // Every city is scanned and the first tour whose code equals the asked one wins.
        for (JsonObject city : cities(db, null)) {
            for (JsonObject tour : tours(List.of(city))) {
                if (!tour.get("code").getAsString().equals(code)) {
                    continue;
                }
                JsonObject out = new JsonObject();
                JsonObject texts = tour.getAsJsonObject("details");
                for (String l : new String[]{"en", lang}) {
                    // "en" comes first. When lang is also "en", out.has skips the duplicate. A
                    // language missing from the tour's details is skipped, and if neither is
                    // present the reply is an empty object with status 200.
                    if (!texts.has(l) || out.has(l)) {
                        continue;
                    }
                    JsonObject block = datum(db, tour, l, currency);
                    block.addProperty("city", text(city.get("name"), l));
                    // The symbol is prefixed to the converted price, for example "€" and "45.99"
                    // give "€45.99".
                    block.addProperty("priceFormatted", currency(db, currency).get("symbol").getAsString() + block.get("price").getAsString());
                    for (Map.Entry<String, JsonElement> e : texts.getAsJsonObject(l).entrySet()) {
                        // These keys are added after the datum fields, so a details key with the
                        // same name replaces the list value.
                        block.add(e.getKey(), e.getValue());
                    }
                    JsonArray photos = new JsonArray();
                    for (JsonElement p : tour.getAsJsonArray("userPhotos")) {
                        photos.add(obj("photoMediumResURL", p.getAsString()));
                    }
                    block.add("userPhotos", photos);
                    block.add("reviews", tour.get("reviews"));
                    out.add(l, block);
                }
                return json(200, out);
            }
        }
        return notFound();
    }

    /** One tour as the list endpoints give it, priced in the asked currency (USD when unknown). */
    private JsonObject datum(JsonObject db, JsonObject tour, String lang, String currencyCode) {
        JsonObject currency = currency(db, currencyCode);
        // The price is worked out as priceUSD times rate, both parsed from their string form to
        // avoid binary rounding, and rounded half-up to 2 places: 49.99 × 0.92 = 45.9908 gives
        // 45.99. toPlainString keeps the value out of exponent form.
        BigDecimal price = new BigDecimal(tour.get("priceUSD").getAsString())
                .multiply(new BigDecimal(currency.get("rate").getAsString())).setScale(2, RoundingMode.HALF_UP);
        JsonObject out = new JsonObject();
        out.add("code", tour.get("code"));
        out.addProperty("title", text(tour.get("title"), lang));
        out.addProperty("shortTitle", text(tour.get("shortTitle"), lang));
        out.addProperty("price", price.toPlainString());
        out.addProperty("currencyCode", currency.get("code").getAsString());
        // These fields are copied as stored; a key the tour lacks is written as null.
        for (String key : new String[]{"rating", "reviewCount", "thumbnailHiResURL", "webURL", "url", "ETIPS_TYPE", "catIds"}) {
            out.add(key, tour.get(key));
        }
        return out;
    }

    private static JsonObject currency(JsonObject db, String code) {
        JsonObject all = db.getAsJsonObject("currencies");
        // The code matches case-insensitively. A null or unknown code falls back to USD, so the
        // data must hold a USD entry with a rate and a symbol.
        String key = code != null && all.has(code.toUpperCase(Locale.ROOT)) ? code.toUpperCase(Locale.ROOT) : "USD";
        // The entry is copied so that adding "code" leaves the parsed data unchanged.
        JsonObject currency = all.getAsJsonObject(key).deepCopy();
        currency.addProperty("code", key);
        return currency;
    }

    /**
     * A null or unknown sortOrder sorts by salesRank ascending.
     */
    private static Comparator<JsonObject> order(String sortOrder) {
        Comparator<JsonObject> order;
        switch (sortOrder == null ? "" : sortOrder) {
            case "PRICE_FROM_A":
                order = Comparator.comparing(t -> new BigDecimal(t.get("priceUSD").getAsString()));
                break;
            case "PRICE_FROM_D":
                order = Comparator.comparing((JsonObject t) -> new BigDecimal(t.get("priceUSD").getAsString())).reversed();
                break;
            case "REVIEW_AVG_RATING_A":
                order = Comparator.comparingDouble(t -> t.get("rating").getAsDouble());
                break;
            case "REVIEW_AVG_RATING_D":
                order = Comparator.comparingDouble((JsonObject t) -> t.get("rating").getAsDouble()).reversed();
                break;
            default: // TOP_SELLERS: salesRank 1 sells best
                order = Comparator.comparingInt(t -> t.get("salesRank").getAsInt());
        }
        // Ties are broken by code so that the order does not depend on data order. reversed() was
        // applied only to the first key, so ties stay in ascending code order even for the
        // descending sorts.
        return order.thenComparing(t -> t.get("code").getAsString());
    }

    /** The city named by prefix or destId (the app sends either in both fields); all cities for none. */
    private static List<JsonObject> cities(JsonObject db, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            // The prefix is compared case-insensitively and destId exactly. Every city that
            // matches is kept, and a null or empty key keeps all of them.
            if (key == null || key.isEmpty() || city.get("prefix").getAsString().equalsIgnoreCase(key)
                    || city.get("destId").getAsString().equals(key)) {
                out.add(city);
            }
        }
        return out;
    }

    private static String cityOf(JsonObject request) {
        String prefix = string(request, "ETIPS_PREFIX");
        // A non-empty ETIPS_PREFIX wins over destId.
        return prefix != null && !prefix.isEmpty() ? prefix : string(request, "destId");
    }

    /**
     * Tours are flattened in city order and then in data order; the sorts above start from this
     * order.
     */
    private static List<JsonObject> tours(List<JsonObject> cities) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject city : cities) {
            for (JsonElement e : city.getAsJsonArray("tours")) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A per-language text {"en": .., "es": ..} in the asked language, else English. */
    private static String text(JsonElement texts, String lang) {
        // A plain string is returned in every language. For an object, the asked language is used,
        // else "en"; an object with neither entry fails with a 500.
        if (!texts.isJsonObject()) {
            return texts.getAsString();
        }
        JsonObject all = texts.getAsJsonObject();
        return (all.has(lang) ? all.get(lang) : all.get("en")).getAsString();
    }

    private static boolean contains(JsonElement texts, String part) {
        for (Map.Entry<String, JsonElement> e : texts.getAsJsonObject().entrySet()) {
            if (e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(part)) {
                return true;
            }
        }
        return false;
    }

    // ---- login, images ----

    /** ok when hash is the lowercase hex SHA-1 of the app's secret followed by data, and data is base64 of a JSON object. */
    private Reply login(JsonObject request) {
        String data = string(request, "data"), hash = string(request, "hash");
        if (data == null || hash == null) {
            throw new IllegalArgumentException("data and hash are required");
        }
        String expected = sha1Hex(Constants.SECRET_STRING_LOGIN_SAVE_ETIPS + data);
        // The hash is compared byte for byte and case-sensitively, so uppercase hex is rejected.
        // It is checked against data exactly as sent, whitespace included, before that whitespace
        // is stripped for decoding.
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), hash.getBytes(StandardCharsets.UTF_8))) {
            // A bad hash or bad data still gets status 200 with result "error". Only missing
            // fields get a 400.
            return json(200, obj("result", "error", "message", "invalid hash"));
        }
        try {
            // An invalid base64 string makes the basic decoder throw IllegalArgumentException,
            // which is caught below like a parse error.
            byte[] decoded = Base64.getDecoder().decode(data.replaceAll("\\s", ""));
            if (!JsonParser.parseString(new String(decoded, StandardCharsets.UTF_8)).isJsonObject()) {
                throw new JsonParseException("not an object");
            }
        } catch (IllegalArgumentException | JsonParseException e) {
            return json(200, obj("result", "error", "message", "invalid data"));
        }
        return json(200, obj("result", "ok"));
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x on a Byte uses the byte's own width, so -1 gives "ff". The result is always
                // 40 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply image(String name) throws IOException {
        Path file = data.resolve("images").resolve(name);
        // The name is checked against the pattern before the file test, so the path cannot point
        // outside the images folder.
        if (!FILE_NAME.matcher(name).matches() || !Files.isRegularFile(file)) {
            return notFound();
        }
        // Any name not ending in .png is served as JPEG.
        return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
    }

    // ---- plumbing ----

    private JsonElement read(String name) throws IOException {
        // There is no cache; each call parses the file again. A missing file throws an
        // IOException, which handle() turns into a 500.
        return JsonParser.parseString(Files.readString(data.resolve(name), StandardCharsets.UTF_8));
    }

    private static JsonObject object(String body) {
        try {
            // An empty body or any non-object JSON ends in the same 400 as malformed JSON.
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
        }
        throw new IllegalArgumentException("the body must be a JSON object");
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Numbers and booleans come back as their text, so "catId": 12 reads as "12". Arrays and
        // objects give a 400, and a missing or null key gives null.
        if (e != null && !e.isJsonNull() && !e.isJsonPrimitive()) {
            throw new IllegalArgumentException(key + " must be a string or a number");
        }
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static long number(String text, String key) {
        try {
            // longValue() drops any fraction and keeps only the low 64 bits of numbers too large
            // for a long.
            return new BigDecimal(text).longValue();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key + " must be a number");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // A pair without "=" maps to an empty value. With a repeated key, the last pair
                // wins. The decoder turns "+" into a space.
                String key = eq < 0 ? pair : pair.substring(0, eq);
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        // Keys and values alternate. JsonElement values are added as they are; anything else goes
        // through Gson, so a String becomes a JSON string primitive.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject error(String message) {
        return obj("error", message);
    }

    private static Reply notFound() {
        return json(404, error("not found"));
    }

    private static Reply json(int status, JsonElement body) {
        // Every JSON reply carries the same UTF-8 content type and is encoded to match it.
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }
}
