package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the broadcaster's backend, which can't be had here: a small HTTP server on
 * 127.0.0.1 that does the real work from stubs/data.json. Program and event times in the data are
 * minutes from now and go out as ISO-8601. Purchase is the billing stand-in: it answers unpaid
 * unless a test's own call to {@link #setPaid} says otherwise; a paid purchase marks the product
 * or pay-per-view event purchased. Errors are JSON with a "message".
 */
public final class StubBackend {

    public static final int PORT = 18080;
    private static final int PAGE = 50;
    private static StubBackend instance;

    private final HttpServer server;
    private JsonObject data;
    private boolean paid;
    private int transactions;

    /** Starts the server once and loads the data anew, unpaid. */
    public static synchronized StubBackend start() throws IOException {
        if (instance == null) instance = new StubBackend();
        instance.data = JsonParser.parseString(Files.readString(Paths.get("stubs/data.json"))).getAsJsonObject();
        instance.paid = false;
        return instance;
    }

    private StubBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Only a test calls this: the billing stand-in then answers paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public JsonObject data() {
        return data;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith(".svg") && Files.exists(Paths.get("stubs", path))) {
            send(exchange, 200, "image/svg+xml", Files.readAllBytes(Paths.get("stubs", path)));
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        Object body;
        int status = 200;
        try {
            body = route(exchange.getRequestMethod(), path, query, exchange);
        } catch (RuntimeException e) {
            status = e instanceof NotFound ? 404 : e instanceof IllegalStateException ? 409 : 500;
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e.getMessage()));
            body = error;
        }
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String path, String query, HttpExchange exchange) throws IOException {
        Matcher m;
        if (method.equals("POST") && path.equals("/purchase"))
            return purchase(JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
        if (path.equals("/channels/onair")) {
            JsonArray onAir = new JsonArray();
            for (JsonElement c : data.getAsJsonArray("channels")) onAir.add(channelState(c.getAsJsonObject()));
            return onAir;
        }
        if ((m = Pattern.compile("/channels/(\\d+)/week").matcher(path)).matches()) {
            JsonArray week = new JsonArray();
            for (JsonElement p : find("channels", Integer.parseInt(m.group(1))).getAsJsonArray("programs")) {
                JsonObject program = new JsonObject();
                program.addProperty("title", p.getAsJsonObject().get("title").getAsString());
                addTimes(program, p.getAsJsonObject());
                week.add(program);
            }
            return week;
        }
        if ((m = Pattern.compile("/channels/(\\d+)/check").matcher(path)).matches()) {
            return wrap(channelState(find("channels", Integer.parseInt(m.group(1)))));
        }
        if ((m = Pattern.compile("/shelves/(\\d+)").matcher(path)).matches()) {
            JsonObject shelf = find("shelves", Integer.parseInt(m.group(1))), info = new JsonObject();
            for (String key : new String[]{"id", "title", "type"}) info.add(key, shelf.get(key));
            return info;
        }
        if ((m = Pattern.compile("/shelves/(\\d+)/items").matcher(path)).matches())
            return shelfPage(find("shelves", Integer.parseInt(m.group(1))), query == null ? 0 : Integer.parseInt(query.replace("page=", "")));
        if ((m = Pattern.compile("/ppv/(\\d+)/check").matcher(path)).matches()) {
            JsonObject event = find("events", Integer.parseInt(m.group(1)));
            JsonObject result = new JsonObject();
            result.add("event", event(event));
            boolean purchased = data.getAsJsonArray("purchased_events").contains(event.get("id"));
            if (event.has("products"))
                for (JsonElement product : event.getAsJsonArray("products"))
                    purchased |= data.getAsJsonArray("purchased_products").contains(product.getAsJsonObject().get("id"));
            result.addProperty("purchased", purchased);
            return wrap(result);
        }
        if ((m = Pattern.compile("/subscriptions/(\\d+)/cancel").matcher(path)).matches() && method.equals("POST")) {
            JsonObject subscription = find("subscriptions", Integer.parseInt(m.group(1)));
            if (!subscription.get("auto_renewal").getAsBoolean())
                throw new IllegalStateException("Автопродление уже отменено");
            subscription.addProperty("auto_renewal", false);
            return subscription;
        }
        if (path.equals("/products")) return wrap(data.getAsJsonArray("products"));
        throw new NotFound("Unknown request " + path);
    }

    private JsonObject purchase(JsonObject request) {
        boolean ppv = request.get("type").getAsString().equals("ppv");
        int id = request.get("id").getAsInt();
        JsonObject transaction = new JsonObject();
        transaction.addProperty("id", ++transactions);
        transaction.addProperty("product_type", ppv ? "ppv" : "translation");
        JsonObject item = find(ppv ? "events" : "products", id);
        if (ppv) {
            JsonObject info = new JsonObject();
            info.addProperty("title", item.get("title").getAsString());
            transaction.add("ppv_info", info);
            transaction.addProperty("amount", request.get("amount").getAsInt());
        } else {
            JsonObject offer = null;
            for (JsonElement o : item.getAsJsonArray("offers"))
                if (o.getAsJsonObject().get("period_kind").getAsString().equals(request.get("period").getAsString()))
                    offer = o.getAsJsonObject();
            if (offer == null) throw new NotFound("No offer for " + request.get("period").getAsString());
            JsonObject name = new JsonObject();
            name.addProperty("name", item.get("name").getAsString());
            transaction.add("offer", name);
            transaction.addProperty("amount", offer.get("amount").getAsInt());
        }
        if (paid) {
            data.getAsJsonArray(ppv ? "purchased_events" : "purchased_products").add(item.get("id"));
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Оплата не прошла");
            transaction.add("error", error);
        }
        return transaction;
    }

    /**
     * Page page of a shelf's items, 50 a page: its listed items, then "generate" numbered videos;
     * pay-per-view items take their event's title; the page's vitrina items go out with their
     * clients too.
     */
    private JsonObject shelfPage(JsonObject shelf, int page) {
        JsonArray all = new JsonArray();
        all.addAll(shelf.getAsJsonArray("items"));
        int generate = shelf.has("generate") ? shelf.get("generate").getAsInt() : 0;
        for (int i = 1; i <= generate; i++) {
            JsonObject video = new JsonObject();
            video.addProperty("type", "video");
            video.addProperty("id", shelf.get("id").getAsInt() * 1000 + i);
            video.addProperty("title", "Видео " + i);
            all.add(video);
        }
        JsonArray result = new JsonArray(), vitrina = new JsonArray();
        for (int i = page * PAGE; i < Math.min(all.size(), (page + 1) * PAGE); i++) {
            JsonObject item = all.get(i).getAsJsonObject(), entry = new JsonObject(), itemData = new JsonObject();
            String type = item.get("type").getAsString();
            itemData.add("id", item.get("id"));
            itemData.add("title", type.equals("ppv") ? find("events", item.get("id").getAsInt()).get("title") : item.get("title"));
            itemData.add("image", item.has("image") ? item.get("image") : new JsonObject());
            entry.addProperty("type", type);
            entry.add("data", itemData);
            result.add(entry);
            if (type.equals("vitrina")) {
                JsonObject v = new JsonObject();
                v.add("id", item.get("id"));
                v.add("clients", item.get("clients"));
                vitrina.add(v);
            }
        }
        JsonObject response = wrap(result);
        response.add("vitrina", wrap(vitrina));
        return response;
    }

    /** A pay-per-view event as the app reads it, with its times, the server's time and channel. */
    private JsonObject event(JsonObject source) {
        JsonObject event = source.deepCopy();
        addTimes(event, source);
        event.addProperty("server_time", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        event.add("channel", channel(find("channels", source.get("channel_id").getAsInt())));
        return event;
    }

    private static JsonObject wrap(JsonElement result) {
        JsonObject response = new JsonObject();
        response.add("result", result);
        return response;
    }

    /** A channel as the app reads it: id, title, paid and its products with their names. */
    private JsonObject channel(JsonObject channel) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"id", "title", "paid"}) info.add(key, channel.get(key));
        info.add("products", products(channel.getAsJsonArray("products")));
        return info;
    }

    private JsonArray products(JsonArray ids) {
        JsonArray products = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject product = new JsonObject();
            product.add("id", id);
            product.add("name", find("products", id.getAsInt()).get("name"));
            products.add(product);
        }
        return products;
    }

    /** A channel and whether it is purchased: a paid channel is, once one of its products is. */
    private JsonObject channelState(JsonObject channel) {
        boolean purchased = false;
        for (JsonElement id : channel.getAsJsonArray("products"))
            purchased |= data.getAsJsonArray("purchased_products").contains(id);
        JsonObject state = new JsonObject();
        state.add("channel", channel(channel));
        state.addProperty("purchased", purchased);
        return state;
    }

    /** dt_start and dt_finish from the data's start (minutes from now) and length in minutes. */
    private static void addTimes(JsonObject target, JsonObject source) {
        OffsetDateTime start = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).plusMinutes(source.get("start").getAsLong());
        target.addProperty("dt_start", start.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        target.addProperty("dt_finish", start.plusMinutes(source.get("minutes").getAsLong()).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
    }

    /** The item of list with that id (or, for an event, that _id). */
    private JsonObject find(String list, int id) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("id").getAsInt() == id || (item.has("_id") && item.get("_id").getAsInt() == id)) return item;
        }
        throw new NotFound("Not found: " + list + " " + id);
    }

    private static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }
}
