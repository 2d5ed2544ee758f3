package catalog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the ringtone catalog server (not reachable here). It serves the app's API under
 * /api/v1/ from tones.json beside it, and the files of media/ under /media/. The last segment of
 * every API call is the token; each segment is URL-encoded. Pages are 1-based, 10 a page; page 0
 * answers as page 1. Related tones count their pages from 0. Audio files are streamed, with no
 * length given.
 *
 * Run: mvn -q test-compile exec:java -Dexec.mainClass=catalog.CatalogServer [-Dexec.args=PORT]
 */
public class CatalogServer {
    static final File DIR = new File("stubs/server/catalog");
    static final int PAGE_SIZE = 10;
    private final JSONArray categories;
    private final List<JSONObject> tones = new ArrayList<>();

    CatalogServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(DIR, "tones.json").toPath()), StandardCharsets.UTF_8));
        categories = data.getJSONArray("categories");
        JSONArray array = data.getJSONArray("tones");
        for (int i = 0; i < array.length(); i++) {
            tones.add(array.getJSONObject(i));
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : port();
        start(port);
        System.out.println("Catalog stand-in: http://127.0.0.1:" + port + "/api/v1/");
    }

    /** The port of the "catalog.url" property, which Config reads too. */
    public static int port() {
        return URI.create(System.getProperty("catalog.url", "http://127.0.0.1:8765/api/v1/")).getPort();
    }

    public static HttpServer start(int port) throws Exception {
        final CatalogServer catalog = new CatalogServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", catalog::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            if (path.startsWith("/media/")) {
                String name = new File(path).getName();
                body = Files.readAllBytes(new File(DIR, "media/" + name).toPath());
                type = name.endsWith(".png") ? "image/png" : "audio/wav";
            } else {
                String[] segments = exchange.getRequestURI().getRawPath().substring("/api/v1/".length()).split("/");
                for (int i = 0; i < segments.length; i++) {
                    segments[i] = URLDecoder.decode(segments[i], "UTF-8");
                }
                body = answer(segments, "http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 404;
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, type.startsWith("audio") ? 0 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** segments: the call's name, its arguments, then the token. */
    String answer(String[] segments, final String host) throws Exception {
        String call = segments[0];
        int args = segments.length - 2;
        Comparator<JSONObject> newest = Comparator.comparing((JSONObject t) -> t.optString("created")).reversed();
        switch (call) {
            case "latest-ringtones":
                return page(tones(t -> true, newest, host), segments[1]);
            case "trending-ringtones":
                final long now = System.currentTimeMillis();
                return page(tones(t -> true, Comparator.comparingDouble((JSONObject t) -> -perDay(t, now)), host), segments[1]);
            case "top-ringtones":
                return page(tones(t -> true, Comparator.comparingInt((JSONObject t) -> -t.optInt("downloads")), host), segments[1]);
            case "categories":
                return categories.toString();
            case "category":
                final int category = Integer.parseInt(segments[1]);
                return page(tones(t -> t.optInt("category_id") == category, newest, host), segments[2]);
            case "related-ringtones":
                final JSONObject tone = find(Integer.parseInt(segments[1]));
                return page(tones(t -> t.optInt("category_id") == tone.optInt("category_id")
                        && t.optInt("id") != tone.optInt("id"), newest, host), String.valueOf(Integer.parseInt(segments[2]) + 1));
            case "ringtone":
                if (args == 1) {
                    return toneJson(find(Integer.parseInt(segments[1])), host).toString();
                }
                final String query = segments[1].toLowerCase(Locale.ROOT);
                return page(tones(t -> t.optString("title").toLowerCase(Locale.ROOT).contains(query)
                        || t.optString("tags").toLowerCase(Locale.ROOT).contains(query), newest, host), segments[2]);
            default:
                throw new IllegalArgumentException(call);
        }
    }

    private JSONObject find(int id) {
        for (JSONObject tone : tones) {
            if (tone.optInt("id") == id) {
                return tone;
            }
        }
        throw new IllegalArgumentException("no tone " + id);
    }

    private List<JSONObject> tones(Predicate<JSONObject> filter, Comparator<JSONObject> order, String host) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject tone : tones) {
            if (filter.test(tone)) {
                result.add(tone);
            }
        }
        result.sort(order);
        for (int i = 0; i < result.size(); i++) {
            result.set(i, toneJson(result.get(i), host));
        }
        return result;
    }

    /** A tone as the app reads it: its category's name and the URL of its audio file. */
    private JSONObject toneJson(JSONObject tone, String host) throws Exception {
        JSONObject json = new JSONObject(tone.toString());
        json.put("category_name", categories.getJSONObject(tone.getInt("category_id") - 1).getString("title"));
        json.put("ringtone", host + "/media/" + json.remove("audio"));
        return json;
    }

    private static String page(List<JSONObject> list, String page) {
        int from = Math.max(Integer.parseInt(page), 1) * PAGE_SIZE - PAGE_SIZE;
        return new JSONArray(list.subList(Math.min(from, list.size()), Math.min(from + PAGE_SIZE, list.size()))).toString();
    }

    /** Downloads a day since the tone was created, counting at least one day. */
    private static double perDay(JSONObject tone, long now) {
        try {
            long created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(tone.optString("created")).getTime();
            return tone.optInt("downloads") / Math.max(1.0, (now - created) / 86400000.0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
