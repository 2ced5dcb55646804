/*
 * Stand-in for the app's REST server (base URL http://localhost:PORT/api/) and for the weather
 * service behind GET weather/{cprocmun}. The tests start it on a free port; it also runs alone:
 *
 *   java -cp gson-2.8.9.jar:classes upa.server.UpaServer [port=8080] [dataDir=stubs/server/data]
 *
 * State lives in memory, is loaded from the JSON files in the data directory at start and is
 * reloaded by reset(). The PIN "mail" is a log line "PIN <email> <pin>" (see log()).
 */
package upa.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpaServer {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double NEARBY_KM = 10.0;

    private static final String NO_ACCOUNT = "No existe ninguna cuenta con ese email";
    private static final String NO_USER = "El usuario no existe";
    /** Keys of a Parameter (besides id_parameter, is_signed, sos_phone and Alerts) that hold ints. */
    private static final String[] PARAM_INTS = {"alert_fainting", "alert_fall", "alert_heart_max",
            "alert_heart_min", "alert_no_pulse", "heart_max", "heart_min", "logout_timeout",
            "show_location", "sos_allow_auto_notifications", "time_inactivity"};
    /** Keys of the Alerts object; alert_<key> is the matching 0/1 field of the Parameter. */
    private static final String[] ALERTS = {"heart_max", "heart_min", "fainting", "no_pulse", "fall"};
    private static final String[] USER_STRINGS = {"nombre", "apellidos", "mobile", "birthday", "img", "one_signal_id"};

    private final Path dataDir;
    private final HttpServer server;
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final Random random = new SecureRandom();
    /** Calls answered as a failing proxy would, until reset: "METHOD /api/path" -> reply. */
    private final Map<String, Reply> failing = new HashMap<>();

    private List<JsonObject> users, categories, pautas, habitos, podcasts, comunidades, provincias, localidades;
    private JsonArray weatherDays;

    /** An answer: status, content type and body bytes. */
    private record Reply(int status, String type, byte[] body) {}

    /** A failed call: the status and the Spanish message the app shows. */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** port 0 picks any free port. */
    public UpaServer(int port, Path dataDir) {
        this.dataDir = dataDir;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/";
    }

    /** Every line logged so far, in order. */
    public List<String> log() {
        return new ArrayList<>(log);
    }

    /** Until reset, answers the call (e.g. "POST /api/auth/login") with the status and a non-JSON body. */
    public synchronized void fail(String call, int status, String body) {
        failing.put(call, new Reply(status, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
    }

    /** Reloads all state from the data files. */
    public synchronized void reset() {
        failing.clear();
        JsonObject content = readJson("content.json").getAsJsonObject();
        categories = list(content.getAsJsonArray("categories"));
        pautas = list(content.getAsJsonArray("pautas"));
        habitos = list(content.getAsJsonArray("habitos"));
        podcasts = list(content.getAsJsonArray("podcasts"));
        JsonObject ubigeo = readJson("ubigeo.json").getAsJsonObject();
        comunidades = list(ubigeo.getAsJsonArray("comunidades"));
        provincias = list(ubigeo.getAsJsonArray("provincias"));
        localidades = list(ubigeo.getAsJsonArray("localidades"));
        weatherDays = readJson("weather.json").getAsJsonObject().getAsJsonArray("days");
        users = new ArrayList<>();
        for (JsonObject seed : list(readJson("users.json").getAsJsonArray())) {
            JsonObject seedParam = seed.getAsJsonObject("parameter");
            JsonObject u = newUser(seed.get("id_user").getAsInt(), seed.get("email").getAsString(),
                    seedParam.get("id_parameter").getAsInt());
            applyParameter(seedParam, u.getAsJsonObject("parameter"));
            for (String key : seed.keySet()) {
                if (key.equals("category_id")) {
                    u.add("category", find(categories, "id", seed.get(key).getAsInt()).deepCopy());
                } else if (!key.equals("parameter")) {
                    u.add(key, seed.get(key).deepCopy());
                }
            }
            users.add(u);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/server/data");
        UpaServer server = new UpaServer(port, dir);
        server.start();
        System.out.println("Servidor de pruebas en " + server.url());
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = failing.containsKey(method + " " + path) ? failing.get(method + " " + path) : route(method, path, raw);
        } catch (ApiError e) {
            reply = error(e.status, e.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                 | NumberFormatException | ClassCastException e) {
            reply = error(400, "La petición no es válida");
        } catch (RuntimeException e) {
            reply = error(500, "Error interno del servidor");
        }
        log(method + " " + path + " -> " + reply.status());
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String method, String path, String raw) {
        if (!path.startsWith("/api/")) {
            throw new ApiError(404, "Ruta no encontrada");
        }
        // Turns e.g. "GET categories/12/children" into "GET categories/#/children"; "#" is arg.
        String[] seg = path.substring(5).split("/");
        StringBuilder shape = new StringBuilder(method).append(' ');
        String arg = null;
        for (int i = 0; i < seg.length; i++) {
            boolean isArg = seg[i].matches("\\d+") || (i == 1 && seg[0].equals("weather"));
            if (isArg) {
                arg = seg[i];
            }
            shape.append(i > 0 ? "/" : "").append(isArg ? "#" : seg[i]);
        }
        switch (shape.toString()) {
            case "POST auth/account": return account(body(raw));
            case "POST auth/pin": return pin(body(raw));
            case "POST auth/login": return login(body(raw));
            case "PUT users/#": return updateUser(Integer.parseInt(arg), body(raw));
            case "PUT parameters/#": return updateParameter(Integer.parseInt(arg), body(raw));
            case "GET categories":
                return ok("Categorías", "categories", array(filter(categories, "id_parent", null)));
            case "GET categories/#/children":
                int parent = existing(categories, "id", arg, "La categoría no existe");
                return ok("Categorías", "categories", array(filter(categories, "id_parent", parent)));
            case "GET pautas/category/#":
                int category = existing(categories, "id", arg, "La categoría no existe");
                return ok("Pautas", "pautas", array(filter(pautas, "id_category", category)));
            case "GET habitos": return ok("Hábitos", "habitos", array(habitos));
            case "GET podcasts": return ok("Podcasts", "postcasts", without(array(podcasts), "file"));
            case "GET podcasts/#/file": return podcastFile(Integer.parseInt(arg));
            case "POST users/nearby": return nearby(body(raw));
            case "GET comunidades":
                return ok("Comunidades autónomas", "comunidades_autonomas", array(comunidades));
            case "GET comunidades/#/provincias":
                int comunidad = existing(comunidades, "id_comunidad_autonoma", arg, "La comunidad autónoma no existe");
                return ok("Provincias", "provincias", array(filter(provincias, "id_comunidad_autonoma", comunidad)));
            case "GET provincias/#/localidades":
                int provincia = existing(provincias, "id_provincia", arg, "La provincia no existe");
                return ok("Localidades", "localidades",
                        without(array(filter(localidades, "id_provincia", provincia)), "latitud", "longitud"));
            case "PUT ubigeo": return ubigeo(body(raw));
            case "GET weather/#": return weather(arg);
            default: throw new ApiError(404, "Ruta no encontrada");
        }
    }

    // ---------------------------------------------------------------- calls

    private Reply account(JsonObject b) {
        String email = reqString(b, "email").trim();
        if (!email.contains("@")) {
            throw new ApiError(400, "El email no es válido");
        }
        boolean forget = present(b, "isForgetAccount") && b.get("isForgetAccount").getAsBoolean();
        JsonObject u = userByEmail(email);
        String msg;
        if (forget) {
            if (u == null) {
                throw new ApiError(404, NO_ACCOUNT);
            }
            msg = "Te hemos enviado un PIN nuevo a tu email";
        } else {
            if (u != null) {
                throw new ApiError(409, "Ya existe una cuenta con ese email");
            }
            int paramId = users.stream().mapToInt(x -> x.getAsJsonObject("parameter").get("id_parameter").getAsInt())
                    .max().orElse(0) + 1;
            u = newUser(users.stream().mapToInt(x -> x.get("id_user").getAsInt()).max().orElse(0) + 1, email, paramId);
            users.add(u);
            msg = "Cuenta creada. Te hemos enviado un PIN a tu email";
        }
        // No mail is sent. The PIN, always from 1000 to 9999, is only stored on the user and
        // written to the log, where log() returns it.
        int pin = 1000 + random.nextInt(9000);
        u.addProperty("pin", pin);
        log("PIN " + u.get("email").getAsString() + " " + pin);
        return ok(msg, "user", publicUser(u));
    }

    private Reply pin(JsonObject b) {
        JsonObject u = userByEmail(reqString(b, "email").trim());
        int pin = reqInt(b, "pin");
        if (u == null) {
            throw new ApiError(404, NO_ACCOUNT);
        }
        if (!present(u, "pin") || u.get("pin").getAsInt() != pin) {
            throw new ApiError(401, "El PIN no es correcto");
        }
        return ok("PIN correcto", "user", publicUser(u));
    }

    private Reply login(JsonObject b) {
        JsonObject u = userByEmail(reqString(b, "email").trim());
        String password = reqString(b, "password");
        if (u == null) {
            throw new ApiError(404, NO_ACCOUNT);
        }
        if (!present(u, "password")) {
            throw new ApiError(401, "Esta cuenta aún no tiene contraseña");
        }
        if (!u.get("password").getAsString().equals(password)) {
            throw new ApiError(401, "La contraseña no es correcta");
        }
        if (present(b, "one_signal_id")) {
            u.addProperty("one_signal_id", b.get("one_signal_id").getAsString());
            touch(u);
        }
        return ok("Sesión iniciada", "user", publicUser(u));
    }

    private Reply updateUser(int id, JsonObject b) {
        JsonObject u = find(users, "id_user", id);
        if (u == null) {
            throw new ApiError(404, NO_USER);
        }
        // Everything is checked before anything is stored, so a 400 changes nothing.
        JsonObject category = null;
        if (present(b, "category")) {
            category = find(categories, "id", reqInt(b.getAsJsonObject("category"), "id"));
            if (category == null) {
                throw new ApiError(400, "La categoría no existe");
            }
        }
        JsonElement age = JsonNull.INSTANCE;
        if (present(b, "age")) {
            String text = b.get("age").getAsString().trim();
            if (!text.isEmpty() && !text.equals("null")) {
                try {
                    age = new JsonPrimitive(Integer.parseInt(text));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, "La edad no es válida");
                }
            }
        }
        if (present(b, "password") && b.get("password").getAsString().isEmpty()) {
            throw new ApiError(400, "La contraseña no puede estar vacía");
        }
        JsonObject parameter = u.getAsJsonObject("parameter").deepCopy();
        if (present(b, "parameter")) {
            applyParameter(b.getAsJsonObject("parameter"), parameter);
        }
        for (String key : USER_STRINGS) {
            if (present(b, key)) {
                u.addProperty(key, b.get(key).getAsString());
            }
        }
        if (present(b, "password")) {
            u.addProperty("password", b.get("password").getAsString());
        }
        if (present(b, "age")) {
            u.add("age", age);
        }
        if (category != null) {
            u.add("category", category.deepCopy());
        }
        u.add("parameter", parameter);
        touch(u);
        return ok("Datos guardados", "user", publicUser(u));
    }

    private Reply updateParameter(int id, JsonObject b) {
        JsonObject owner = users.stream()
                .filter(u -> u.getAsJsonObject("parameter").get("id_parameter").getAsInt() == id)
                .findFirst().orElseThrow(() -> new ApiError(404, "Los ajustes no existen"));
        JsonObject parameter = owner.getAsJsonObject("parameter").deepCopy();
        applyParameter(b, parameter);
        owner.add("parameter", parameter);
        touch(owner);
        return ok("Ajustes guardados", "parameter", parameter.deepCopy());
    }

    private Reply podcastFile(int id) {
        JsonObject podcast = find(podcasts, "id", id);
        if (podcast == null) {
            throw new ApiError(404, "El podcast no existe");
        }
        try {
            return new Reply(200, "audio/wav", Files.readAllBytes(dataDir.resolve(podcast.get("file").getAsString())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Reply nearby(JsonObject b) {
        int idUser = reqInt(b, "id_user");
        double lat = reqDouble(b, "latitude");
        double lon = reqDouble(b, "longitude");
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new ApiError(400, "Las coordenadas no son válidas");
        }
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject u : users) {
            double km = distanceKm(lat, lon, u.get("last_latitude").getAsDouble(), u.get("last_longitude").getAsDouble());
            if (u.get("id_user").getAsInt() != idUser && km <= NEARBY_KM) {
                JsonObject out = publicUser(u);
                out.addProperty("distance", km);
                near.add(out);
            }
        }
        near.sort(Comparator.comparingDouble(u -> u.get("distance").getAsDouble()));
        JsonArray result = new JsonArray();
        for (JsonObject u : near) {
            u.addProperty("distance", Math.round(u.get("distance").getAsDouble() * 100) / 100.0);
            result.add(u);
        }
        String msg = near.isEmpty() ? "No hay nadie cerca" : "Personas cerca: " + near.size();
        return ok(msg, "users", result);
    }

    private Reply ubigeo(JsonObject b) {
        int userId = reqInt(b, "user_id");
        int comunidadId = reqInt(b, "comunidad_autonoma_id");
        int provinciaId = reqInt(b, "provincia_id");
        JsonObject localidad = find(localidades, "id_localidad", reqInt(b, "localidad_id"));
        JsonObject user = find(users, "id_user", userId);
        if (user == null) {
            throw new ApiError(404, NO_USER);
        }
        JsonObject provincia = find(provincias, "id_provincia", provinciaId);
        if (find(comunidades, "id_comunidad_autonoma", comunidadId) == null) {
            throw new ApiError(400, "La comunidad autónoma no existe");
        }
        if (provincia == null || provincia.get("id_comunidad_autonoma").getAsInt() != comunidadId) {
            throw new ApiError(400, "La provincia no pertenece a esa comunidad autónoma");
        }
        if (localidad == null || localidad.get("id_provincia").getAsInt() != provinciaId) {
            throw new ApiError(400, "La localidad no pertenece a esa provincia");
        }
        JsonObject ub = new JsonObject();
        ub.addProperty("user_id", userId);
        ub.addProperty("comunidad_autonoma_id", comunidadId);
        ub.addProperty("provincia_id", provinciaId);
        ub.add("localidad_id", localidad.get("id_localidad"));
        ub.add("poblacion_id", localidad.get("poblacion_id"));
        ub.add("codigo_postal", localidad.get("codigo_postal"));
        ub.add("cprocmun", localidad.get("cprocmun"));
        user.add("ubigeo", ub);
        touch(user);
        return ok("Ubicación guardada", "ubigeo", ub.deepCopy());
    }

    /** 72 hourly entries: today and the next two days, from the per-hour pattern in weather.json. */
    private Reply weather(String cprocmun) {
        JsonObject localidad = localidades.stream().filter(l -> l.get("cprocmun").getAsString().equals(cprocmun))
                .findFirst().orElseThrow(() -> new ApiError(404, "No hay previsión para ese municipio"));
        JsonArray result = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int d = 0; d < 3; d++) {
            // Unlike a live forecast, the days here are recorded data taken in turn. With two
            // recorded days, for example, day 2 reuses entry 0 (2 % 2). The dates in Fecha_Prev
            // come from this machine's clock, not from the data.
            JsonObject day = weatherDays.get(d % weatherDays.size()).getAsJsonObject();
            JsonArray hum = day.getAsJsonArray("humedad");
            for (int h = 0; h < 24; h++) {
                String simbolo = day.getAsJsonArray("simbolos").get(h).getAsString();
                boolean rain = simbolo.contains("lluvia") || simbolo.contains("llovizna") || simbolo.contains("tormenta");
                JsonObject w = new JsonObject();
                w.addProperty("ID_INE", cprocmun);
                w.add("MUNICIPIO", localidad.get("nombre"));
                w.add("latitud", localidad.get("latitud"));
                w.add("longitud", localidad.get("longitud"));
                w.addProperty("Simbolo", simbolo);
                w.addProperty("Temperatura", day.getAsJsonArray("temperaturas").get(h).getAsString());
                w.addProperty("Viento", day.get("viento").getAsString());
                // Precipitation is not a measured amount here. Any hour whose symbol names rain,
                // drizzle or a storm gets the fixed value 1.2, and every other hour gets 0.
                w.addProperty("Precipitacion", rain ? "1.2" : "0");
                w.add("humm", hum.get(0));
                w.add("humt", hum.get(1));
                w.add("humn", hum.get(2));
                w.addProperty("Fecha_Prev", today.plusDays(d).atTime(h, 0).format(DATE));
                for (String key : new String[]{"tipo", "nivel", "comunidad", "hora_inicio", "hora_fin", "comentario"}) {
                    w.add(key, JsonNull.INSTANCE);
                }
                result.add(w);
            }
        }
        return json(200, result);
    }

    // ---------------------------------------------------------------- users and parameters

    private JsonObject newUser(int id, String email, int idParameter) {
        String now = LocalDateTime.now().format(DATE);
        JsonObject u = new JsonObject();
        u.addProperty("id_user", id);
        u.addProperty("email", email);
        u.addProperty("nombre", "");
        u.addProperty("apellidos", "");
        u.add("age", JsonNull.INSTANCE);
        u.addProperty("birthday", "");
        u.addProperty("mobile", "");
        u.addProperty("img", "");
        u.addProperty("last_longitude", 0.0);
        u.addProperty("last_latitude", 0.0);
        u.addProperty("created_at", now);
        u.addProperty("updated_at", now);
        u.add("one_signal_id", JsonNull.INSTANCE);
        u.add("category", JsonNull.INSTANCE);
        JsonObject p = new JsonObject();
        p.addProperty("id_parameter", idParameter);
        p.addProperty("is_signed", false);
        JsonObject alerts = new JsonObject();
        for (String key : ALERTS) {
            alerts.addProperty(key, true);
        }
        p.add("Alerts", alerts);
        int[] defaults = {1, 1, 1, 1, 1, 160, 45, 8, 0, 1, 30}; // same order as PARAM_INTS
        for (int i = 0; i < PARAM_INTS.length; i++) {
            p.addProperty(PARAM_INTS[i], defaults[i]);
        }
        p.addProperty("sos_phone", "");
        u.add("parameter", p);
        u.add("ubigeo", JsonNull.INSTANCE);
        return u;
    }

    /**
     * Copies the Parameter fields present in src onto dst (never id_parameter). An Alerts flag
     * also sets the matching alert_* field to 1/0 unless src gives that field itself.
     */
    private static void applyParameter(JsonObject src, JsonObject dst) {
        for (String key : PARAM_INTS) {
            if (present(src, key)) {
                dst.addProperty(key, src.get(key).getAsInt());
            }
        }
        if (present(src, "is_signed")) {
            dst.addProperty("is_signed", src.get("is_signed").getAsBoolean());
        }
        if (present(src, "sos_phone")) {
            dst.addProperty("sos_phone", src.get("sos_phone").getAsString());
        }
        if (present(src, "Alerts")) {
            JsonObject in = src.getAsJsonObject("Alerts");
            for (String key : ALERTS) {
                if (present(in, key)) {
                    boolean on = in.get(key).getAsBoolean();
                    dst.getAsJsonObject("Alerts").addProperty(key, on);
                    if (!present(src, "alert_" + key)) {
                        dst.addProperty("alert_" + key, on ? 1 : 0);
                    }
                }
            }
        }
    }

    private JsonObject userByEmail(String email) {
        return users.stream().filter(u -> u.get("email").getAsString().equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** The user as the app sees it: never the password or the PIN. */
    private static JsonObject publicUser(JsonObject u) {
        JsonObject copy = u.deepCopy();
        copy.remove("password");
        copy.remove("pin");
        return copy;
    }

    private static void touch(JsonObject u) {
        u.addProperty("updated_at", LocalDateTime.now().format(DATE));
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ---------------------------------------------------------------- JSON helpers

    private JsonElement readJson(String name) {
        try {
            return JsonParser.parseString(Files.readString(dataDir.resolve(name), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        array.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        items.forEach(o -> out.add(o.deepCopy()));
        return out;
    }

    private static JsonArray without(JsonArray items, String... keys) {
        for (JsonElement e : items) {
            for (String key : keys) {
                e.getAsJsonObject().remove(key);
            }
        }
        return items;
    }

    private static JsonObject find(List<JsonObject> items, String key, int id) {
        return items.stream().filter(o -> present(o, key) && o.get(key).getAsInt() == id).findFirst().orElse(null);
    }

    /** The items whose key equals value; a null value selects those without the key. */
    private static List<JsonObject> filter(List<JsonObject> items, String key, Integer value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            Integer v = present(o, key) ? o.get(key).getAsInt() : null;
            if (value == null ? v == null : value.equals(v)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Parses a path id and checks that an item has it; 404 with msg otherwise. */
    private static int existing(List<JsonObject> items, String key, String arg, String msg) {
        int id = Integer.parseInt(arg);
        if (find(items, key, id) == null) {
            throw new ApiError(404, msg);
        }
        return id;
    }

    private static boolean present(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    private static JsonElement required(JsonObject o, String key) {
        if (!present(o, key)) {
            throw new ApiError(400, "Falta el campo " + key);
        }
        return o.get(key);
    }

    private static String reqString(JsonObject o, String key) { return required(o, key).getAsString(); }

    private static int reqInt(JsonObject o, String key) { return required(o, key).getAsInt(); }

    private static double reqDouble(JsonObject o, String key) { return required(o, key).getAsDouble(); }

    private static JsonObject body(String raw) {
        JsonElement e = JsonParser.parseString(raw);
        if (!e.isJsonObject()) {
            throw new ApiError(400, "La petición no es válida");
        }
        return e.getAsJsonObject();
    }

    private static Reply ok(String msg, String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        JsonObject out = new JsonObject();
        out.addProperty("msg", msg);
        out.add("data", data);
        return json(200, out);
    }

    private static Reply error(int status, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("msg", msg);
        return json(status, out);
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void log(String line) {
        log.add(line);
        System.out.println(line);
    }
}
