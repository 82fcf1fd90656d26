/*
 * Stand-in for the app's web services (back office, mobile web service, Activ portal, bookstore),
 * which cannot be had here. It does their work from one data file, stubs/server/data.json: every
 * reply is computed from the request and that data, and the session state (tokens, e-mail
 * changes, device registrations) is kept in memory. The app reaches it through the `maccas.host`
 * setting, which keeps each request's path and query.
 *
 * From Java: StubServer server = StubServer.start(0); ... server.port() ... server.stop();
 * Alone:     java -cp gson.jar:<classes> stubs.server.StubServer 8089 [data.json]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final String DEFAULT_DATA = "stubs/server/data.json";
    private static final String WS = "/routing/router.svc/rest/";
    private static final String ACTIV = "/activ/index.php/";
    private static final String ATTESTATION_URL = "https://www.social-portal.example/activ/index.php/compte/attestationpdf?nia=";
    private static final String BOOKSTORE_SHOP = "https://shop.bookstore.example/";
    private static final Pattern NET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final DateTimeFormatter FR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static StubServer current;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, JsonObject> activTokens = new HashMap<>();
    private final List<JsonObject> registrations = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();

    private static class Session {
        final JsonObject user;
        final String deviceId;
        final String librariesToken;

        Session(JsonObject user, String deviceId, String librariesToken) {
            this.user = user;
            this.deviceId = deviceId;
            this.librariesToken = librariesToken;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private StubServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) with the data of stubs/server/data.json. */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("maccas.stub.data", DEFAULT_DATA));
    }

    public static synchronized StubServer start(int port, String dataFile) throws IOException {
        current = new StubServer(port, dataFile);
        System.out.println("[stub] listening on " + current.url());
        return current;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address to give to the `maccas.host` setting. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        System.out.println("[stub] stopped");
    }

    /** The device registrations received by the last started server (POST device/register bodies). */
    public static synchronized List<JsonObject> registrations() {
        return new ArrayList<>(current.registrations);
    }

    /** The requests ("METHOD path") received by the last started server, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(current.requests);
    }

    /** Turns a maintenance flag of the last started server on or off (module as in its data: applicationMaintenance, stays, ...). */
    public static synchronized void setMaintenance(String module, boolean underMaintenance, String message) {
        JsonObject maintenance = current.data.getAsJsonObject("maintenance");
        JsonObject flag = new JsonObject();
        flag.addProperty("underMaintenance", underMaintenance);
        flag.addProperty("maintenanceMessage", message);
        maintenance.add(module, flag);
    }

    /** Sets the minimum app version of the last started server. */
    public static synchronized void setMinimumVersion(String version) {
        current.data.addProperty("minimumVersion", version);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : DEFAULT_DATA);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (StubServer.class) {
                reply = route(exchange, method, path, query(rawQuery), new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = text(400, "Requête invalide : " + e.getMessage());
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        if (reply.type != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
        }
        exchange.sendResponseHeaders(reply.status, reply.body == null || reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body != null && reply.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
        String shown = rawQuery == null ? "" : "?" + rawQuery.replaceAll("(^|&)pass=[^&]*", "$1pass=***");
        System.out.println("[stub] " + method + " " + path + shown + " -> " + reply.status);
        synchronized (StubServer.class) {
            requests.add(method + " " + path);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private Reply json(int status, JsonElement element) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Reply route(HttpExchange exchange, String method, String path, Map<String, String> q, String body) {
        if (path.equals("/api/device/android/has-to-update") && method.equals("GET")) {
            return hasToUpdate();
        } else if (path.equals("/api/rubrique/maintenance/infos") && method.equals("GET")) {
            return maintenance();
        } else if (path.equals("/api/device/register") && method.equals("POST")) {
            return register(body);
        } else if (path.equals(WS) || path.equals(WS.substring(0, WS.length() - 1))) {
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            return webService(override != null ? override.toUpperCase(Locale.ROOT) : method, q,
                    exchange.getRequestHeaders().getFirst("Token"), body);
        } else if (path.startsWith(ACTIV + "ajaxidentification/identification") && method.equals("GET")) {
            return activIdentification(q.get("nia"), q.get("pass"));
        } else if (path.equals(ACTIV + "compte/attestationpdf") && method.equals("GET")) {
            return attestationPdf(q.get("nia"));
        } else if (path.equals("/beneficiaires/50") && method.equals("POST")) {
            return bookstore(exchange.getRequestHeaders().getFirst("Cookie"));
        }
        return text(404, "Aucun service à cette adresse : " + method + " " + path);
    }

    // ---- back office ----

    private Reply hasToUpdate() {
        String minimum = str(data, "minimumVersion");
        JsonObject reply = new JsonObject();
        reply.addProperty("hasToUpdate", minimum != null && !minimum.isEmpty());
        reply.addProperty("version", minimum);
        return json(200, reply);
    }

    private Reply maintenance() {
        JsonObject flags = data.getAsJsonObject("maintenance");
        JsonObject reply = new JsonObject();
        for (String module : new String[]{"applicationMaintenance", "stays", "tickets", "lib", "insurances", "journal", "catering", "profil"}) {
            JsonObject flag = flags.has(module) ? flags.getAsJsonObject(module) : new JsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("underMaintenance", flag.has("underMaintenance") && flag.get("underMaintenance").getAsBoolean());
            out.addProperty("maintenanceMessage", str(flag, "maintenanceMessage"));
            reply.add(module, out);
        }
        return json(200, reply);
    }

    private Reply register(String body) {
        JsonObject registration = JsonParser.parseString(body).getAsJsonObject();
        // The advertising id (uniqueId) is absent on a device without Google Play services.
        if (isEmpty(str(registration, "token"))) {
            return text(400, "token obligatoire");
        }
        registrations.add(registration);
        JsonObject reply = new JsonObject();
        reply.addProperty("registered", true);
        reply.addProperty("devices", registrations.size());
        return json(200, reply);
    }

    // ---- web service ----

    private Reply webService(String method, Map<String, String> q, String token, String body) {
        String service = q.getOrDefault("service", "");
        String methodeUri = q.get("methodeUri");
        if (service.equals("Authentication") && methodeUri == null && method.equals("POST")) {
            return login(body);
        }
        Session session = token != null ? sessions.get(token) : null;
        if (session == null) {
            return text(401, "Jeton absent ou expiré");
        }
        if (service.equals("Authentication")) {
            if (methodeUri == null && method.equals("DELETE")) {
                sessions.remove(token);
                return new Reply(200, null, null);
            } else if ("1".equals(methodeUri) && method.equals("PUT")) {
                return updateEmail(session, body);
            }
        } else if (service.equals("MaCCASService") && method.equals("GET")) {
            return contracts(session);
        } else if (service.equals("StayService") && methodeUri != null) {
            if (methodeUri.equals("Cities") && method.equals("GET")) {
                return cities();
            } else if (methodeUri.equals("SearchSejour") && method.equals("POST")) {
                return search(JsonParser.parseString(body).getAsJsonObject());
            } else if (methodeUri.equals("LessThan30Days") && method.equals("GET")) {
                return lessThan30Days();
            } else if (methodeUri.equals("AvailableDates") && method.equals("POST")) {
                return availableDates(JsonParser.parseString(body).getAsJsonObject());
            } else if (methodeUri.equals("Reservation") && method.equals("GET")) {
                return bookings(session);
            } else if (methodeUri.startsWith("Reservation/Details/") && method.equals("GET")) {
                String[] parts = methodeUri.split("/");
                return parts.length == 4 ? bookingDetail(session, parts[2], parts[3]) : text(400, "Reservation/Details/{référence}/{type}");
            } else if (methodeUri.startsWith("GetSejour/") && method.equals("GET")) {
                JsonObject stay = stayByCode(methodeUri.substring("GetSejour/".length()));
                return stay != null ? json(200, stayJson(stay)) : text(404, "Séjour inconnu");
            }
        }
        return text(405, "Méthode " + method + " non prise en charge pour service=" + service + (methodeUri != null ? "&methodeUri=" + methodeUri : ""));
    }

    private JsonObject userByNia(String nia) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("nia").getAsString().equals(nia)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private Reply login(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        String nia = str(request, "NIA");
        JsonObject user = userByNia(nia);
        JsonObject reply = new JsonObject();
        if (user == null || !user.get("password").getAsString().equals(str(request, "Password"))) {
            reply.addProperty("Status", "error");
            reply.addProperty("Message", "NIA ou mot de passe incorrect");
            return json(200, reply);
        }
        String token = newToken();
        String librariesToken = newToken();
        sessions.put(token, new Session(user, str(request, "DeviceId"), librariesToken));
        JsonObject userJson = new JsonObject();
        userJson.addProperty("NIA", nia);
        userJson.addProperty("Nom", str(user, "lastName"));
        userJson.addProperty("Prenom", str(user, "firstName"));
        userJson.addProperty("Email", str(user, "email"));
        JsonObject attestation = new JsonObject();
        attestation.addProperty("Url", ATTESTATION_URL + nia);
        reply.addProperty("Status", "success");
        reply.add("User", userJson);
        reply.addProperty("Token", token);
        reply.addProperty("LibrariesToken", librariesToken);
        reply.add("MaSlvie", user.get("slvie"));
        reply.add("MaCmcas", user.get("cmcas"));
        reply.add("AttestationActiv", attestation);
        return json(200, reply);
    }

    private Reply updateEmail(Session session, String body) {
        String email = str(JsonParser.parseString(body).getAsJsonObject(), "Email");
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return text(400, "Adresse e-mail invalide");
        }
        session.user.addProperty("email", email.trim());
        return new Reply(200, null, null);
    }

    private Reply contracts(Session session) {
        JsonArray reply = new JsonArray();
        for (JsonElement element : session.user.getAsJsonArray("contracts")) {
            JsonObject contract = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("LibelleContrat", str(contract, "name"));
            out.addProperty("NumContrat", str(contract, "number"));
            reply.add(out);
        }
        return json(200, reply);
    }

    // ---- stays ----

    private JsonObject centre(String id) {
        for (JsonElement centre : data.getAsJsonArray("centres")) {
            if (centre.getAsJsonObject().get("id").getAsString().equals(id)) {
                return centre.getAsJsonObject();
            }
        }
        throw new IllegalStateException("centre inconnu dans les données : " + id);
    }

    private JsonObject stayByCode(String code) {
        for (JsonElement stay : data.getAsJsonArray("stays")) {
            if (stay.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) {
                return stay.getAsJsonObject();
            }
        }
        return null;
    }

    /** Stays that can still be booked: not ended before today. */
    private List<JsonObject> openStays() {
        List<JsonObject> stays = new ArrayList<>();
        for (JsonElement stay : data.getAsJsonArray("stays")) {
            if (!day(stay.getAsJsonObject(), "end").isBefore(LocalDate.now())) {
                stays.add(stay.getAsJsonObject());
            }
        }
        return stays;
    }

    private Reply cities() {
        Map<String, Map<String, JsonObject>> regions = new TreeMap<>();
        for (JsonObject stay : openStays()) {
            JsonObject centre = centre(str(stay, "centre"));
            regions.computeIfAbsent(str(centre, "region"), r -> new TreeMap<>()).put(str(centre, "name"), centre);
        }
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> region : regions.entrySet()) {
            JsonArray centres = new JsonArray();
            for (JsonObject centre : region.getValue().values()) {
                JsonObject out = new JsonObject();
                out.addProperty("CenterId", str(centre, "id"));
                out.addProperty("Name", str(centre, "name"));
                out.addProperty("Ville", str(centre, "city"));
                centres.add(out);
            }
            JsonObject out = new JsonObject();
            out.addProperty("Region", region.getKey());
            out.add("Centers", centres);
            reply.add(out);
        }
        return json(200, reply);
    }

    private Reply search(JsonObject body) {
        String destination = str(body, "Destination");
        String centreId = str(body, "CentreId");
        LocalDate from = netDay(body.get("DateDebut"));
        LocalDate to = netDay(body.get("DateFin"));
        int persons = integer(body, "Adultes") + integer(body, "Enfants");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject stay : openStays()) {
            JsonObject centre = centre(str(stay, "centre"));
            boolean place = !isEmpty(centreId) ? str(centre, "id").equals(centreId)
                    : isEmpty(destination) || matches(destination, str(centre, "region"), str(centre, "name"), str(centre, "city"));
            boolean dates = from == null || to == null
                    || (!day(stay, "start").isAfter(to) && !day(stay, "end").isBefore(from));
            if (place && dates && persons <= stay.get("capacity").getAsInt()) {
                found.add(stay);
            }
        }
        if (found.isEmpty()) {
            // The app reads an empty body as "nothing found" and offers its wider searches.
            return new Reply(200, "application/json; charset=utf-8", "null".getBytes(StandardCharsets.UTF_8));
        }
        return json(200, stayResponse(found));
    }

    private static boolean matches(String wanted, String... names) {
        for (String name : names) {
            if (name != null && name.trim().equalsIgnoreCase(wanted.trim())) {
                return true;
            }
        }
        return false;
    }

    private Reply lessThan30Days() {
        LocalDate today = LocalDate.now();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject stay : openStays()) {
            LocalDate start = day(stay, "start");
            if (!start.isBefore(today) && !start.isAfter(today.plusDays(30))) {
                found.add(stay);
            }
        }
        found.sort(Comparator.comparing(stay -> day(stay, "start")));
        return json(200, stayResponse(found));
    }

    /** Start dates of the stay in the asked period that still have a free accommodation for that many persons. */
    private Reply availableDates(JsonObject body) {
        JsonObject stay = stayByCode(str(body, "StayCode"));
        if (stay == null) {
            return text(404, "Séjour inconnu");
        }
        LocalDate from = netDay(body.get("DateDebut"));
        LocalDate to = netDay(body.get("DateFin"));
        int nights = stay.get("nights").getAsInt();
        JsonArray reply = new JsonArray();
        if (integer(body, "Participants") <= stay.get("capacity").getAsInt()) {
            for (LocalDate d = day(stay, "start"); !d.plusDays(nights).isAfter(day(stay, "end")); d = d.plusDays(stay.get("every").getAsInt())) {
                if (!d.isBefore(LocalDate.now()) && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
                        && bookedUnits(str(stay, "code"), d, d.plusDays(nights)) < stay.get("units").getAsInt()) {
                    reply.add(net(d));
                }
            }
        }
        return json(200, reply);
    }

    private int bookedUnits(String code, LocalDate start, LocalDate end) {
        int count = 0;
        for (JsonElement user : data.getAsJsonArray("users")) {
            for (JsonElement element : user.getAsJsonObject().getAsJsonArray("bookings")) {
                JsonObject booking = element.getAsJsonObject();
                if (str(booking, "stay").equals(code) && day(booking, "start").isBefore(end) && day(booking, "end").isAfter(start)) {
                    count++;
                }
            }
        }
        return count;
    }

    private int stayId(JsonObject stay) {
        JsonArray stays = data.getAsJsonArray("stays");
        for (int i = 0; i < stays.size(); i++) {
            if (stays.get(i) == stay) {
                return i + 1;
            }
        }
        return 0;
    }

    private JsonObject stayResponse(List<JsonObject> stays) {
        Map<String, JsonObject> environments = new LinkedHashMap<>();
        Map<String, JsonObject> equipments = new LinkedHashMap<>();
        JsonArray types = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject stay : stays) {
            JsonObject centre = centre(str(stay, "centre"));
            for (JsonElement code : centre.getAsJsonArray("properties")) {
                String type = str(property(code.getAsString()), "type");
                Map<String, JsonObject> facet = type.equals("Environnement") ? environments : type.equals("Equipement") ? equipments : null;
                if (facet != null) {
                    JsonObject entry = facet.computeIfAbsent(code.getAsString(), c -> {
                        JsonObject out = propertyJson(c, null);
                        out.add("CenterId", new JsonArray());
                        return out;
                    });
                    JsonArray ids = entry.getAsJsonArray("CenterId");
                    if (!ids.contains(centre.get("id"))) {
                        ids.add(centre.get("id"));
                    }
                }
            }
            JsonElement typeName = data.getAsJsonObject("accommodationTypes").get(str(stay, "accommodation"));
            if (!types.contains(typeName)) {
                types.add(typeName);
            }
            list.add(stayJson(stay));
        }
        JsonObject reply = new JsonObject();
        reply.add("Environements", toArray(environments));
        reply.add("Equipements", toArray(equipments));
        reply.add("TypeHebergements", types);
        reply.add("Sejours", list);
        return reply;
    }

    private static JsonArray toArray(Map<String, JsonObject> map) {
        JsonArray array = new JsonArray();
        map.values().forEach(array::add);
        return array;
    }

    private JsonObject property(String code) {
        JsonObject property = data.getAsJsonObject("properties").getAsJsonObject(code);
        if (property == null) {
            throw new IllegalStateException("propriété inconnue dans les données : " + code);
        }
        return property;
    }

    private JsonObject propertyJson(String code, String centreId) {
        JsonObject out = new JsonObject();
        if (centreId != null) {
            out.addProperty("CenterId", centreId);
        }
        out.addProperty("PropertyId", code);
        out.addProperty("PropertyLibelle", str(property(code), "name"));
        out.addProperty("PropertyMetier", code);
        return out;
    }

    private JsonObject stayJson(JsonObject stay) {
        JsonObject centre = centre(str(stay, "centre"));
        String centreId = str(centre, "id");
        LocalDate start = day(stay, "start");
        LocalDate today = LocalDate.now();
        JsonObject out = new JsonObject();
        JsonArray photos = new JsonArray();
        for (JsonElement photo : centre.getAsJsonArray("photos")) {
            JsonObject p = new JsonObject();
            p.add("Photo", photo);
            photos.add(p);
        }
        JsonArray environments = new JsonArray();
        JsonArray equipments = new JsonArray();
        JsonArray services = new JsonArray();
        JsonArray properties = new JsonArray();
        for (JsonElement element : centre.getAsJsonArray("properties")) {
            String code = element.getAsString();
            String type = str(property(code), "type");
            JsonObject p = propertyJson(code, centreId);
            (type.equals("Environnement") ? environments : type.equals("Equipement") ? equipments : services).add(p);
            JsonObject all = propertyJson(code, null);
            all.addProperty("StayId", stayId(stay));
            all.addProperty("CenterId", Integer.parseInt(centreId));
            all.addProperty("PropertyType", type);
            all.addProperty("PropertyPicto", code.toLowerCase(Locale.ROOT) + ".png");
            properties.add(all);
        }
        String typeCode = str(stay, "accommodation");
        JsonObject accommodation = new JsonObject();
        accommodation.addProperty("CenterId", centreId);
        accommodation.addProperty("PropertyId", typeCode);
        accommodation.addProperty("PropertyMetier", typeCode);
        accommodation.addProperty("PropertyLibelle", str(data.getAsJsonObject("accommodationTypes"), typeCode));
        JsonArray accommodations = new JsonArray();
        accommodations.add(accommodation);
        JsonObject address = new JsonObject();
        address.addProperty("Latitude", str(centre, "latitude"));
        address.addProperty("Longitude", str(centre, "longitude"));
        address.addProperty("Tel", str(centre, "phone"));
        address.addProperty("Mail", str(centre, "email"));
        address.addProperty("Ville", str(centre, "city"));

        out.add("DefaultImage", centre.getAsJsonArray("photos").get(0));
        out.addProperty("TypeSejour", str(stay, "type"));
        out.addProperty("IsJMoinsTrente", !start.isBefore(today) && !start.isAfter(today.plusDays(30)));
        out.addProperty("Saison", start.getMonthValue() >= 4 && start.getMonthValue() <= 9 ? "E" : "H");
        out.addProperty("StayCode", str(stay, "code"));
        out.addProperty("Description", str(stay, "description"));
        out.addProperty("LibelleSejour", str(stay, "name"));
        out.addProperty("DateDebut", net(start));
        out.addProperty("DateFin", net(day(stay, "end")));
        out.addProperty("Annee", String.valueOf(start.getYear()));
        out.add("CentrePhotos", photos);
        out.add("EnvironementProprietes", environments);
        out.addProperty("TypeHebergement", accommodation.get("PropertyLibelle").getAsString());
        out.add("HebergementProprietes", accommodations);
        out.addProperty("HebergementDetail", str(stay, "accommodationDetail"));
        out.addProperty("RestaurationDetail", str(stay, "catering"));
        out.add("EquipmmentProprietes", equipments);
        out.addProperty("EquipementDetail", str(stay, "equipmentDetail"));
        out.add("AutreProprietes", services);
        out.add("PropriProprietes", properties);
        out.addProperty("ServiceInterneDetail", str(stay, "serviceDetail"));
        out.addProperty("TourismeDetail", str(centre, "tourism"));
        out.addProperty("AccesDetail", str(centre, "access"));
        out.addProperty("CentreId", centreId);
        out.add("Adresse", address);
        out.addProperty("IsNeo", stay.get("neo").getAsBoolean());
        return out;
    }

    // ---- bookings ----

    private Reply bookings(Session session) {
        JsonArray reply = new JsonArray();
        for (JsonElement element : session.user.getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            JsonObject stay = stayByCode(str(booking, "stay"));
            double total = Double.parseDouble(str(booking, "total"));
            double paid = 0;
            for (JsonElement payment : booking.getAsJsonArray("payments")) {
                paid += Double.parseDouble(str(payment.getAsJsonObject(), "amount"));
            }
            double due = total - paid;
            JsonObject out = new JsonObject();
            out.addProperty("NumDossierResalys", str(booking, "resalys"));
            out.addProperty("NumDossierResaf", str(booking, "resaf"));
            out.addProperty("LibSejour", str(stay, "name"));
            out.addProperty("NomCentreResalys", str(centre(str(stay, "centre")), "name"));
            out.addProperty("CodeCentreResalys", str(stay, "code"));
            out.addProperty("DateDeCreationDossier", net(day(booking, "created")));
            out.addProperty("DateDebut", net(day(booking, "start")));
            out.addProperty("DateFin", net(day(booking, "end")));
            out.addProperty("Statut", day(booking, "end").isBefore(LocalDate.now()) ? "Séjour terminé"
                    : due <= 0 ? "Soldé" : paid > 0 ? "Acompte versé" : "En attente de paiement");
            out.addProperty("MontantPaiement", String.format(Locale.ROOT, "%.2f", total));
            out.addProperty("MontantRestantDu", String.format(Locale.ROOT, "%.2f", due));
            out.addProperty("TypeDeVente", str(booking, "type"));
            out.add("Participants", participants(booking));
            reply.add(out);
        }
        return json(200, reply);
    }

    private Reply bookingDetail(Session session, String reference, String type) {
        for (JsonElement element : session.user.getAsJsonArray("bookings")) {
            JsonObject booking = element.getAsJsonObject();
            if ((reference.equals(str(booking, "resalys")) || reference.equals(str(booking, "resaf")))
                    && type.equalsIgnoreCase(str(booking, "type"))) {
                JsonArray payments = new JsonArray();
                for (JsonElement payment : booking.getAsJsonArray("payments")) {
                    JsonObject p = payment.getAsJsonObject();
                    JsonObject out = new JsonObject();
                    out.addProperty("Date", net(day(p, "date")));
                    out.addProperty("Operation", str(p, "operation"));
                    out.addProperty("Montant", str(p, "amount"));
                    payments.add(out);
                }
                JsonObject detail = new JsonObject();
                detail.add("Participants", participants(booking));
                detail.add("Versements", payments);
                JsonObject reply = new JsonObject();
                reply.add("Detail", detail);
                return json(200, reply);
            }
        }
        return text(404, "Aucune réservation " + reference + " (" + type + ") pour cet utilisateur");
    }

    private JsonArray participants(JsonObject booking) {
        JsonArray participants = new JsonArray();
        for (JsonElement participant : booking.getAsJsonArray("participants")) {
            JsonObject p = participant.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("Nom", str(p, "name"));
            out.addProperty("DateNaissance", net(day(p, "birthDate")));
            out.addProperty("Sexe", str(p, "sex"));
            out.addProperty("Qualite", str(p, "quality"));
            participants.add(out);
        }
        return participants;
    }

    // ---- Activ portal and bookstore ----

    private Reply activIdentification(String nia, String password) {
        JsonObject user = userByNia(nia);
        JsonObject reply = new JsonObject();
        if (user == null || password == null || !password.equals(str(user, "password"))) {
            reply.addProperty("success", false);
            return json(401, reply);
        }
        String jeton = newToken();
        activTokens.put(jeton, user);
        reply.addProperty("success", true);
        reply.addProperty("nom", str(user, "firstName") + " " + str(user, "lastName"));
        return json(200, reply).header("Set-Cookie", "jeton=" + jeton + "; path=/; domain=portal.example");
    }

    private Reply bookstore(String cookie) {
        Matcher matcher = Pattern.compile("jeton=([^;]+)").matcher(cookie != null ? cookie : "");
        String location = BOOKSTORE_SHOP;
        if (matcher.find()) {
            for (Session session : sessions.values()) {
                if (session.librariesToken.equals(matcher.group(1))) {
                    location = BOOKSTORE_SHOP + "connexion?jeton=" + session.librariesToken;
                }
            }
        }
        return new Reply(302, null, null).header("Location", location);
    }

    private Reply attestationPdf(String nia) {
        JsonObject user = userByNia(nia);
        if (user == null) {
            return text(404, "NIA inconnu");
        }
        LocalDate today = LocalDate.now();
        List<String> lines = List.of(
                "Attestation d'ouverture de droits aux activités sociales",
                "Bénéficiaire : " + str(user, "firstName") + " " + str(user, "lastName").toUpperCase(Locale.FRENCH),
                "NIA : " + nia,
                "Qualité : " + str(user, "quality"),
                "Organisme : " + str(user.getAsJsonObject("cmcas"), "Nom_Structure"),
                "Droits ouverts du 01/01/" + today.getYear() + " au 31/12/" + today.getYear(),
                "Attestation éditée le " + today.format(FR));
        return new Reply(200, "application/pdf", pdf(lines))
                .header("Content-Disposition", "attachment; filename=\"attestation_activ.pdf\"");
    }

    /** A one-page PDF 1.4 with the lines in Helvetica (WinAnsi), with exact xref offsets. */
    static byte[] pdf(List<String> lines) {
        Charset winAnsi = Charset.forName("windows-1252");
        StringBuilder content = new StringBuilder("BT /F1 16 Tf 56 780 Td 22 TL\n");
        for (int i = 0; i < lines.size(); i++) {
            String escaped = lines.get(i).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            content.append('(').append(escaped).append(i == 0 ? ") Tj /F1 11 Tf T* T*\n" : ") Tj T*\n");
        }
        content.append("ET\n");
        byte[] stream = content.toString().getBytes(winAnsi);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            out.writeBytes(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
            if (objects[i] != null) {
                out.writeBytes(objects[i].getBytes(StandardCharsets.ISO_8859_1));
            } else {
                out.writeBytes(("<< /Length " + stream.length + " >>\nstream\n").getBytes(StandardCharsets.ISO_8859_1));
                out.writeBytes(stream);
                out.writeBytes("endstream".getBytes(StandardCharsets.ISO_8859_1));
            }
            out.writeBytes("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            tail.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        tail.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    // ---- values ----

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String str(JsonObject object, String key) {
        JsonElement element = object == null ? null : object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static int integer(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A date of the data: yyyy-MM-dd, or "+n" / "-n" days from today. */
    private static LocalDate day(JsonObject object, String key) {
        String value = str(object, key);
        return value.matches("[+-]\\d+") ? LocalDate.now().plusDays(Integer.parseInt(value)) : LocalDate.parse(value);
    }

    /** The web service's .NET form: /Date(milliseconds+zzzz)/ at midnight, local time. */
    static String net(LocalDate date) {
        ZonedDateTime midnight = date.atStartOfDay(ZoneId.systemDefault());
        int minutes = midnight.getOffset().getTotalSeconds() / 60;
        return String.format(Locale.ROOT, "/Date(%d%s%02d%02d)/", midnight.toInstant().toEpochMilli(),
                minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /** A date sent by the app: /Date(ms±zzzz)/, milliseconds, or yyyy-MM-dd...; null when absent. */
    static LocalDate netDay(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return Instant.ofEpochMilli(element.getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        Matcher matcher = NET_DATE.matcher(element.getAsString());
        if (matcher.find()) {
            return Instant.ofEpochMilli(Long.parseLong(matcher.group(1))).atZone(ZoneId.systemDefault()).toLocalDate();
        }
        return LocalDate.parse(element.getAsString().substring(0, 10));
    }
}
