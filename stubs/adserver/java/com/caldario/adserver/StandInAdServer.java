// Stand-in for the app's own ad server (the backend behind AdApiService), not the real server:
// a small working replacement on loopback that serves the AdApiService paths the app calls from the data file
// stubs/adserver/ad-data.json, serves placeholder media, and records the reports it receives.
package com.caldario.adserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hnnl.android.utils.aes.AESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import javax.imageio.ImageIO;

/**
 * Answers POSTed form fields with {"code":200,"msg":"ok","data":...}, the whole answer encrypted
 * with AESUtil (Base64 text) when started with a key. The data file is read from the system property
 * "adserver.data", else from stubs/adserver/ad-data.json relative to the working directory; "{base}"
 * in it becomes this server's URL. GET {base}media/NAME.png / NAME.mp4 answer placeholder bytes,
 * {base}landing/... a small HTML page.
 */
public final class StandInAdServer {

    /** One received report: the path (without the leading '/') and its form fields. */
    public static final class Report {
        public final String path;
        public final Map<String, String> fields;

        Report(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = Collections.unmodifiableMap(fields);
        }
    }

    private static final Set<String> REPORT_PATHS = Set.of("v3/report/launch", "v3/report/behavior",
            "v3/report/reportCpm", "report/eventReport", "ad/saveDeviceInfo");
    private static final List<Report> REPORTS = new CopyOnWriteArrayList<>();
    private static final Set<String> RUNTIME_BLACK_OAIDS = ConcurrentHashMap.newKeySet();
    /** The smallest mp4 header (an ftyp box); enough for a URL to answer video bytes. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private static StandInAdServer instance;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final int port;
    private final String aesKey;
    private final JsonObject data;
    private final byte[] png;

    private StandInAdServer(int port, String aesKey) throws IOException {
        this.port = port;
        this.aesKey = aesKey;
        String file = System.getProperty("adserver.data", "stubs/adserver/ad-data.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        png = placeholderPng();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1:port; a running server with the same port and key is returned as it is. */
    public static synchronized StandInAdServer start(int port, String aesKeyOrNull) {
        if (instance != null && instance.port == port && Objects.equals(instance.aesKey, aesKeyOrNull)) {
            return instance;
        }
        stop();
        try {
            instance = new StandInAdServer(port, aesKeyOrNull);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in ad server cannot start on port " + port, e);
        }
        System.out.println("[StandInAdServer] started on http://127.0.0.1:" + port + "/"
                + (aesKeyOrNull == null || aesKeyOrNull.isEmpty() ? "" : " (encrypted answers)"));
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    /** The reports received so far, oldest first. */
    public static List<Report> reports() {
        return new ArrayList<>(REPORTS);
    }

    public static void clearReports() {
        REPORTS.clear();
    }

    /** Black-lists an OAID besides the data file's "blackOaids", until clearBlackOaids(). */
    public static void addBlackOaid(String oaid) {
        RUNTIME_BLACK_OAIDS.add(oaid);
    }

    public static void clearBlackOaids() {
        RUNTIME_BLACK_OAIDS.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("media/")) {
                if (path.endsWith(".png")) {
                    send(exchange, 200, "image/png", png);
                } else if (path.endsWith(".mp4")) {
                    send(exchange, 200, "video/mp4", MP4);
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (path.startsWith("landing/")) {
                String html = "<html><head><title>Landing page</title></head><body><h1>" + path + "</h1></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> fields = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (REPORT_PATHS.contains(path)) {
                REPORTS.add(new Report(path, fields));
                System.out.println("[StandInAdServer] report " + path + " " + fields);
            }
            JsonObject answer = answer(path, fields);
            String json = gson.toJson(answer).replace("{base}", "http://127.0.0.1:" + port + "/");
            boolean encrypt = aesKey != null && !aesKey.isEmpty();
            String body = encrypt ? AESUtil.encrypt(json, aesKey) : json;
            send(exchange, 200, encrypt ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
                    body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The ApiResponse envelope for a service path; an unknown path or a missing ad is code 404. */
    private JsonObject answer(String path, Map<String, String> fields) {
        boolean black = isBlack(fields.get("oaid"));
        switch (path) {
            case "ad/getAdSwitchV6": {
                JsonObject adSwitch = data.has("adSwitch") ? data.getAsJsonObject("adSwitch").deepCopy() : new JsonObject();
                adSwitch.addProperty("isBlack", black ? "1" : "0");
                adSwitch.addProperty("blackType", black ? "1" : "0");
                adSwitch.add("businessId", data.get("businessId"));
                return ok(adSwitch);
            }
            case "ad/oaidOrSerialIdBlackV6": {
                JsonObject blackBean = new JsonObject();
                blackBean.addProperty("isBlack", black ? "1" : "0");
                return ok(blackBean);
            }
            case "v3/report/launch":
                return ok(data.get("reportBehavior"));
            case "app/ad/adPlayConfig":
                return ok(data.get("loopPlay"));
            case "app/ad/randomAdSplash":
                return randomAd("splash");
            case "app/ad/randomAdInsert":
                return randomAd("insert");
            case "app/ad/randomAdFeed":
                return randomAd("feed");
            case "app/ad/randomAdVideo":
                return randomAd("video");
            default:
                return REPORT_PATHS.contains(path) ? ok(JsonNull.INSTANCE) : envelope(404, "unknown path " + path, JsonNull.INSTANCE);
        }
    }

    private boolean isBlack(String oaid) {
        if (oaid == null || oaid.isEmpty()) {
            return false;
        }
        if (RUNTIME_BLACK_OAIDS.contains(oaid)) {
            return true;
        }
        JsonArray listed = data.has("blackOaids") ? data.getAsJsonArray("blackOaids") : new JsonArray();
        for (JsonElement element : listed) {
            if (oaid.equals(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject randomAd(String kind) {
        JsonArray ads = data.has(kind) ? data.getAsJsonArray(kind) : new JsonArray();
        if (ads.isEmpty()) {
            return envelope(404, "no " + kind + " ad", JsonNull.INSTANCE);
        }
        return ok(ads.get(ThreadLocalRandom.current().nextInt(ads.size())));
    }

    private static JsonObject ok(JsonElement data) {
        return envelope(200, "ok", data == null ? JsonNull.INSTANCE : data);
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.add("data", data);
        return envelope;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 64x64 single-colour PNG, the picture of every image URL. */
    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, new Color(255, 140, 0).getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
