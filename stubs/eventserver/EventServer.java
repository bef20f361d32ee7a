/*
 * A stand-in for the event server the app syncs with (SyncActivity posts to <url>programcheckinv2/),
 * written from the app's callers. It serves the events of a JSON data file ({"events": [...]}, each
 * event with eid, name, cached, date, timezone, guests, categories, programs and guestPrograms),
 * keeps them in memory and applies the registrations each sync uploads.
 * Run: EventServer <port> <data file>; it listens on 127.0.0.1 only.
 */
package eventserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class EventServer {

    private final JsonArray events;
    private final HttpServer server;

    public EventServer(int port, String dataFile) throws IOException {
        String data = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        events = JsonParser.parseString(data).getAsJsonObject().getAsJsonArray("events");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/programcheckinv2/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        EventServer eventServer = new EventServer(Integer.parseInt(args[0]), args[1]);
        eventServer.start();
        System.out.println("Event server on http://127.0.0.1:" + eventServer.getPort() + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }

        // The rows belong to the event the device holds.
        JsonObject upload = JsonParser.parseString(form.get("json")).getAsJsonObject();
        JsonObject held = find(upload.get("event").getAsLong());
        if (held != null) {
            for (JsonElement element : upload.getAsJsonArray("data")) {
                apply(held, element.getAsJsonObject());
            }
        }

        JsonObject event = events.size() == 1 ? events.get(0).getAsJsonObject() : find(Long.parseLong(form.getOrDefault("eventId", "0")));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (event == null) {
            // Several events and none asked for: the list to pick one from.
            JsonArray list = new JsonArray();
            for (JsonElement element : events) {
                JsonObject e = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String key : new String[]{"eid", "name", "cached", "date"}) {
                    item.add(key, e.get(key));
                }
                list.add(item);
            }
            answer.addProperty("eventId", 0);
            answer.add("events", list);
        } else {
            answer.add("eventId", event.get("eid"));
            answer.add("eventName", event.get("name"));
            answer.add("timezone", event.get("timezone"));
            for (String key : new String[]{"guests", "categories", "programs", "guestPrograms"}) {
                answer.add(key, event.get(key));
            }
        }
        send(exchange, answer);
    }

    private JsonObject find(long eid) {
        for (JsonElement element : events) {
            if (element.getAsJsonObject().get("eid").getAsLong() == eid) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The registration of the row's guest and program takes its presence, time and offset; a new
     * pair is added.
     */
    private static void apply(JsonObject event, JsonObject row) {
        JsonArray registrations = event.getAsJsonArray("guestPrograms");
        JsonObject registration = null;
        for (JsonElement element : registrations) {
            JsonObject r = element.getAsJsonObject();
            if (r.get("gid").getAsLong() == row.get("gid").getAsLong() && r.get("pr").getAsLong() == row.get("pr").getAsLong()) {
                registration = r;
            }
        }
        if (registration == null) {
            registration = new JsonObject();
            registration.add("gid", row.get("gid"));
            registration.add("pr", row.get("pr"));
            registrations.add(registration);
        }
        registration.add("pst", row.get("pst"));
        registration.add("ts", row.get("ts"));
        registration.add("offset", row.get("offset"));
    }

    private static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
