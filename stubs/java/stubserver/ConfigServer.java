package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the SDK's config and feedback server, which can't be had here. It serves
 * /api/Config/Sync and /api/Feedback/Submit on a loopback port for the games that a data file holds
 * under each server's host name (stubs/games.json). The app reaches it through the pubtap.server
 * setting, which puts the host name it asks for first in the path. A request must carry the sign:
 * the lowercase hex MD5 of its other values and the game's secret, sorted and joined with '&'.
 */
public class ConfigServer {

    private final HttpServer server;
    private final JsonObject hosts;
    private final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());

    private ConfigServer(File games) throws IOException {
        hosts = JsonParser.parseString(new String(Files.readAllBytes(games.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port. */
    public static ConfigServer start(File games) throws IOException {
        return new ConfigServer(games);
    }

    /** The value for the pubtap.server setting. */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 3);
        JsonArray games = path.length == 3 ? hosts.getAsJsonArray(path[1]) : null;
        String endpoint = path.length == 3 ? "/" + path[2] : "";
        if (games == null || !"POST".equals(exchange.getRequestMethod())
                || !(endpoint.equals("/api/Config/Sync") || endpoint.equals("/api/Feedback/Submit"))) {
            answer(exchange, 404, error("not found"));
            return;
        }
        JsonObject request;
        try (InputStream in = exchange.getRequestBody()) {
            request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 400, error("bad request"));
            return;
        }
        JsonObject game = find(games, request);
        if (game == null || !signed(request, game.get("secret").getAsString())) {
            answer(exchange, 200, error("unknown game or wrong sign"));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (endpoint.equals("/api/Config/Sync")) {
            JsonObject data = new JsonObject();
            data.add("Map", game.get("map"));
            data.add("Lastver", game.get("lastver"));
            reply.addProperty("data", encrypt(game.get("secret").getAsString().substring(0, 8), data.toString()));
        } else {
            JsonObject stored = request.deepCopy();
            stored.remove("sign");
            feedback.add(stored);
            reply.add("data", stored);
        }
        answer(exchange, 200, reply);
    }

    private static JsonObject find(JsonArray games, JsonObject request) {
        JsonElement id = request.get("gameid");
        for (JsonElement game : games) {
            if (game.getAsJsonObject().get("gameid").equals(id)) {
                return game.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean signed(JsonObject request, String secret) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                values.add(entry.getValue().getAsString());
            }
        }
        values.add(secret);
        Collections.sort(values);
        JsonElement sign = request.get("sign");
        return sign != null && md5(String.join("&", values)).equals(sign.getAsString());
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 1);
        reply.addProperty("msg", message);
        return reply;
    }

    private static void answer(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
