/*
 * STAND-IN for the hotel screens' backend (api.service.example and mobile.service.example), which
 * can't be had here. A small HTTP server on a local port that answers the three calls of
 * LyServerApi from a JSON data file, read afresh on every request, and serves the files that the
 * data points to. Not the real service.
 *
 * Data file: {"devices": {deviceId: hotelId}, "hotels": {hotelId: HotelInfoBody or null},
 *   "boards": [{"brandCode", "hotelId", "portrait", "ads": [url]}],
 *   "version": {"version", "versionName", "url"}}.
 * A URL that does not start with http is a file beside the data file ("files/ad.png" serves
 * "ad.png") and goes out with this server's own address in front.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class BackendStub {
    public static final int CODE_NO_BIND = -9998;
    public static final int CODE_ERROR = 1;

    private final File dataFile;
    private final HttpServer server;

    /**
     * Listens on 127.0.0.1 at a free port.
     */
    public BackendStub(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The base URL for LyConfig.BASE_URL and BASE_URL_M, ending in "/".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(dataFile.getParentFile(), path.substring("/files/".length()));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(dataFile.getParentFile().getCanonicalPath())) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                }
                return;
            }
            Map<String, String> form = parseForm(new String(readAll(exchange), StandardCharsets.UTF_8));
            JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply;
            switch (path) {
                case "/api/screen/hotel_price_brand/get.json":
                    reply = hotel(data, form.get("devices"));
                    break;
                case "/api/app/get_board.json":
                    reply = board(data, form);
                    break;
                case "/api/screen/version/get.json":
                    reply = version(data);
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject hotel(JsonObject data, String device) {
        JsonObject devices = data.getAsJsonObject("devices");
        if (device == null || devices == null || !devices.has(device)) {
            return result(CODE_NO_BIND, "设备未绑定", null);
        }
        String hotelId = devices.get(device).getAsString();
        JsonObject hotels = data.getAsJsonObject("hotels");
        if (hotels == null || !hotels.has(hotelId)) {
            return result(CODE_ERROR, "酒店不存在：" + hotelId, null);
        }
        JsonElement hotel = hotels.get(hotelId);
        return result(0, "ok", hotel.isJsonNull() ? null : absoluteUrls(hotel));
    }

    /**
     * The board of the brand, orientation and hotel; a board without hotelId serves every hotel of
     * its brand. Its data is the board as a JSON string.
     */
    private JsonObject board(JsonObject data, Map<String, String> form) {
        JsonArray boards = data.has("boards") ? data.getAsJsonArray("boards") : new JsonArray();
        for (JsonElement element : boards) {
            JsonObject board = element.getAsJsonObject();
            if (same(board, "brandCode", form) && same(board, "portrait", form)
                    && (!board.has("hotelId") || same(board, "hotelId", form))) {
                JsonObject body = new JsonObject();
                body.add("ads", absoluteUrls(board.get("ads")));
                JsonObject reply = result(0, "ok", null);
                reply.addProperty("data", body.toString());
                return reply;
            }
        }
        return result(CODE_ERROR, "没有品牌看板", null);
    }

    private JsonObject version(JsonObject data) {
        JsonObject version = data.getAsJsonObject("version");
        if (version == null) {
            return result(CODE_ERROR, "没有版本信息", null);
        }
        JsonObject body = new JsonObject();
        body.add("version", version.get("version"));
        body.addProperty("versionName", version.get("versionName").getAsString());
        body.add("url", absoluteUrls(version.get("url")));
        return result(0, "ok", body);
    }

    private static boolean same(JsonObject board, String name, Map<String, String> form) {
        return board.has(name) && board.get(name).getAsString().equals(form.get(name));
    }

    private JsonElement absoluteUrls(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonArray()) {
            JsonArray array = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(absoluteUrls(item));
            }
            return array;
        }
        if (element.isJsonObject()) {
            JsonObject object = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.add(entry.getKey(), absoluteUrls(entry.getValue()));
            }
            return object;
        }
        String text = element.getAsString();
        if (text.startsWith("files/")) {
            return new JsonPrimitive(baseUrl() + text);
        }
        return element;
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
