// Stand-in for the shop's REST backend (the service behind Const.Urls, base http://localhost:9191/api/).
// A JDK HttpServer keeping users, suppliers, customers, queue entries, orders with their payment links,
// video orders with their files, notifications, chat logs, OTPs and tokens in memory, seeded from
// stubs/server/seed.json (-Dmshop.seed=... to use another file, -Dmshop.port=... for another port).
package mshop.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class MShopServer {

    private static final String CLIENT = "Basic " + Base64.getEncoder().encodeToString("CLIENT_ID:CLIENT_SECRET".getBytes());
    private static final long TOKEN_SECONDS = 3600;
    /** Calls that need a signed-in user; every other call is open, but a token sent with it must still be valid. */
    private static final Set<String> SIGNED_IN = Set.of("getuserdetails", "updateuserloginstatus", "getsupplierqueuedata",
            "updatequeuedata", "insertorderdetails", "issuetokenwebhook", "makepayment", "getmeetingchatdetails",
            "getpaymentstatus", "getsupvideodetails", "updatevideoorder", "deletevideoorder", "insertpocsupplier",
            "updatevideoorderid");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static String base;
    private static long nextId;
    private static List<JsonObject> users, suppliers, customers, queue, orders, videos, notifications, sessions, fcmTokens;
    private static Map<String, byte[]> files;
    private static Map<String, String> otps;
    private static Set<String> verifiedPhones;
    private static Map<String, Token> accessTokens;
    private static Map<String, JsonObject> refreshTokens;

    private record Token(JsonObject user, long expires) { }

    private record Reply(int code, String type, byte[] body) { }

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("mshop.port", 9191));
        System.out.println("Backend stand-in listening on " + base);
    }

    /** Starts on the port with fresh state from the seed file. */
    public static void start(int port) throws IOException {
        stop();
        synchronized (MShopServer.class) {
            base = "http://localhost:" + port + "/api/";
            load(JsonParser.parseString(Files.readString(Paths.get(System.getProperty("mshop.seed", "stubs/server/seed.json")))).getAsJsonObject());
            server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/", MShopServer::handle);
            server.start();
        }
    }

    /** Stops without holding the class lock: HttpServer.stop waits for a request that may be waiting for it in handle(). */
    public static void stop() {
        HttpServer running;
        synchronized (MShopServer.class) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** The OTP last sent "by SMS" to this phone (request OTP or forgot password), null once used. */
    public static synchronized String otpFor(String phone) {
        return otps.get(phone);
    }

    /** Makes every access token issued so far expired, as if their hour had passed. */
    public static synchronized void expireAccessTokens() {
        accessTokens.replaceAll((k, t) -> new Token(t.user(), 0));
    }

    private static void load(JsonObject seed) {
        nextId = 1;
        users = new ArrayList<>(); suppliers = new ArrayList<>(); customers = new ArrayList<>(); queue = new ArrayList<>();
        orders = new ArrayList<>(); videos = new ArrayList<>(); notifications = new ArrayList<>(); sessions = new ArrayList<>();
        fcmTokens = new ArrayList<>(); files = new HashMap<>(); otps = new HashMap<>(); verifiedPhones = new HashSet<>();
        accessTokens = new HashMap<>(); refreshTokens = new HashMap<>();
        for (JsonElement e : seed.getAsJsonArray("suppliers")) {
            JsonObject s = e.getAsJsonObject().deepCopy();
            JsonObject login = (JsonObject) s.remove("login");
            JsonObject supplier = addSupplier(s, "seed");
            if (login != null) addUser(login.get("user_login_name").getAsString(), login.get("password").getAsString(),
                    str(login, "user_name").isEmpty() ? str(s, "sup_name") : str(login, "user_name"), str(s, "sup_email_id"),
                    str(s, "sup_mobile_number"), "ROLE_SUPPLIER", id(supplier), 0);
        }
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject login = (JsonObject) c.remove("login");
            c.addProperty("id", nextId++);
            customers.add(c);
            if (login != null) addUser(login.get("user_login_name").getAsString(), login.get("password").getAsString(),
                    str(c, "cus_name"), str(c, "cus_mail_id"), str(c, "cus_phone_number"), "ROLE_CUSTOMER", 0, id(c));
        }
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject s = suppliers.get(o.get("supplier").getAsInt()), c = customers.get(o.get("customer").getAsInt());
            JsonObject order = newOrder(s, c, o.get("total_amount").getAsDouble(), str(o, "order_description"), str(s, "sup_name"),
                    str(c, "cus_phone_number"), "offline", "");
            order.addProperty("order_date", LocalDateTime.parse(str(o, "order_date").replace(' ', 'T'))
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            order.addProperty("tx_status", str(o, "tx_status"));
            order.addProperty("tx_msg", str(o, "tx_msg"));
        }
    }

    // ---- HTTP plumbing ----

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject in = new JsonObject();
            readForm(ex.getRequestURI().getRawQuery(), in);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] file = null;
            if (type.startsWith("application/json") && body.length > 0) {
                JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                        .forEach(en -> in.add(en.getKey(), en.getValue()));
            } else if (type.startsWith("multipart/form-data")) {
                file = readMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), in);
            } else {
                readForm(new String(body, StandardCharsets.UTF_8), in);
            }
            synchronized (MShopServer.class) {
                reply = route(ex, ex.getRequestURI().getPath(), in, file);
            }
        } catch (Exception e) {
            reply = json(500, fail("status", "Server error: " + e));
        }
        if (reply.code() == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Bearer");
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private static void readForm(String form, JsonObject in) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) in.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Puts the text parts into in (and the file's name under "filename"); returns the file's bytes. */
    private static byte[] readMultipart(byte[] body, String boundary, JsonObject in) {
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) continue;
            byte[] value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            if (fileName.find()) {
                in.addProperty("filename", fileName.group(1));
                file = value;
            } else {
                in.addProperty(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static Reply json(int code, JsonElement body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok(JsonElement body) {
        return json(200, body);
    }

    private static Reply authError(int code, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return json(code, o);
    }

    private static JsonObject fail(String key, String message) {
        JsonObject o = new JsonObject();
        o.addProperty(key, false);
        o.addProperty("message", message);
        return o;
    }

    /** An object from key, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof Number n) o.addProperty(key, n);
            else if (value instanceof Boolean b) o.addProperty(key, b);
            else if (value instanceof JsonElement j) o.add(key, j);
            else o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static JsonObject done(String key, Object... more) {
        JsonObject o = obj(key, true);
        obj(more).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    // ---- data helpers ----

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    private static JsonObject find(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    private static JsonObject byId(List<JsonObject> list, String id) {
        return find(list, o -> str(o, "id").equals(id));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).sorted(Comparator.comparingLong(MShopServer::id).reversed()).collect(Collectors.toList());
    }

    /** Whether the day of o's date (text "yyyy-MM-dd HH:mm:ss" or epoch milliseconds) lies in from_date..to_date. */
    private static boolean inRange(JsonObject o, String key, JsonObject in) {
        String day = o.getAsJsonPrimitive(key).isNumber() ? new SimpleDateFormat("yyyy-MM-dd").format(new Date(o.get(key).getAsLong()))
                : str(o, key).substring(0, 10);
        return day.compareTo(str(in, "from_date")) >= 0 && day.compareTo(str(in, "to_date")) <= 0;
    }

    private static boolean given(String value) {
        return !value.isEmpty() && !value.equalsIgnoreCase("n/a") && !value.equalsIgnoreCase("null");
    }

    private static double amount(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String random(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return b.toString();
    }

    private static String token() {
        return random(32, "abcdef0123456789");
    }

    private static JsonObject addSupplier(JsonObject s, String createdBy) {
        s.addProperty("id", nextId++);
        s.addProperty("supplier_custom_url", str(s, "sup_custom_url"));
        s.addProperty("is_deleted", 0);
        s.addProperty("is_active", 1);
        s.addProperty("created_by", createdBy);
        s.addProperty("created_on", now());
        suppliers.add(s);
        return s;
    }

    private static JsonObject addUser(String login, String password, String name, String mail, String phone, String role,
                                      long supId, long customerId) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("user_login_name", login);
        u.addProperty("password", password);
        u.addProperty("user_name", name);
        u.addProperty("user_email_id", mail);
        u.addProperty("user_phone_number", phone);
        u.addProperty("role", role);
        u.addProperty("sup_id", supId);
        u.addProperty("customer_id", customerId);
        u.addProperty("is_active", 1);
        u.addProperty("login_location", "n/a");
        users.add(u);
        return u;
    }

    private static JsonObject userByLogin(String login) {
        return find(users, u -> str(u, "user_login_name").equalsIgnoreCase(login) || (!login.isEmpty() && str(u, "user_phone_number").equals(login)));
    }

    private static JsonObject customer(String id, String phone) {
        JsonObject c = byId(customers, id);
        return c != null || phone.isEmpty() ? c : find(customers, x -> str(x, "cus_phone_number").equals(phone));
    }

    private static void notify(String type, long supId, long customerId, String text) {
        notifications.add(obj("id", nextId++, "notification", text, "type", type, "sup_id", supId,
                "cus_id", customerId, "created_on", now()));
    }

    private static void sendOtp(String phone) {
        String otp = random(6, "0123456789");
        otps.put(phone, otp);
        System.out.println("OTP for " + phone + ": " + otp);
    }

    private static JsonObject newOrder(JsonObject supplier, JsonObject customer, double total, String description, String createdBy,
                                       String phone, String meetingId, String address) {
        long id = nextId++;
        JsonObject o = obj("id", id, "order_number", "ORD" + (1000 + id), "sup_id", id(supplier),
                "sup_name", str(supplier, "sup_name"), "cus_id", customer == null ? 0 : id(customer), "total_amount", total,
                "order_description", description, "created_by", createdBy, "order_date", System.currentTimeMillis(),
                "customer_name", str(customer, "cus_name"), "customer_phone", given(phone) ? phone : str(customer, "cus_phone_number"),
                "customer_mail", str(customer, "cus_mail_id"), "customer_address", str(customer, "cus_address"),
                "meetingid", meetingId, "address", address, "payment_url", "", "tx_status", "CREATED", "tx_msg", "Payment link not made yet");
        orders.add(o);
        return o;
    }

    /** A copy of the video order: the name and phone its upload gave, and its customer's email and address as the customer record holds them now. */
    private static JsonObject withCustomer(JsonObject video) {
        JsonObject v = video.deepCopy(), c = byId(customers, str(video, "customer_id"));
        if (c != null) for (String[] k : new String[][]{{"customer_email", "cus_mail_id"}, {"customer_address", "cus_address"}})
            v.addProperty(k[0], str(c, k[1]));
        return v;
    }

    private static JsonObject issueTokens(JsonObject user, String refresh) {
        String access = token();
        accessTokens.put(access, new Token(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        refreshTokens.put(refresh, user);
        JsonObject authority = new JsonObject();
        authority.addProperty("authority", str(user, "role"));
        JsonArray authorities = new JsonArray();
        authorities.add(authority);
        return obj("access_token", access, "token_type", "bearer", "refresh_token", refresh,
                "expires_in", TOKEN_SECONDS - 1, "scope", "read write", "authorities", authorities);
    }

    private static String paymentPage(JsonObject order) {
        String pending = "PENDING".equals(str(order, "tx_status")) ? "<form method='post'>"
                + "<button name='txStatus' value='FAILED'>Fail</button> "
                + "<button name='txStatus' value='CANCELLED'>Cancel</button></form>" : "";
        return "<html><body><h3>Order " + str(order, "order_number") + "</h3><p>" + str(order, "sup_name") + ": "
                + str(order, "order_description") + "</p><p>Amount: " + str(order, "total_amount") + "</p><p>Status: "
                + str(order, "tx_status") + "</p>" + pending + "</body></html>";
    }

    // ---- the calls ----

    private static Reply route(HttpExchange ex, String path, JsonObject in, byte[] file) {
        if (!path.startsWith("/api/")) return json(404, fail("status", "Not found"));
        String name = path.substring(5);
        JsonObject user = null;
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        if (auth.startsWith("Bearer ")) {
            Token t = accessTokens.get(auth.substring(7));
            if (t == null) return authError(401, "invalid_token", "Invalid access token");
            if (t.expires() < System.currentTimeMillis()) return authError(401, "invalid_token", "Access token expired");
            user = t.user();
        }
        if (user == null && SIGNED_IN.contains(name))
            return authError(401, "unauthorized", "Full authentication is required to access this resource");
        long userSupId = user == null ? 0 : user.get("sup_id").getAsLong();

        if (name.startsWith("pay/")) {
            JsonObject order = find(orders, o -> str(o, "order_number").equals(name.substring(4)) && !str(o, "payment_url").isEmpty());
            if (order == null) return json(404, fail("status", "Payment link not found"));
            if ("POST".equals(ex.getRequestMethod())) {
                String status = str(in, "txStatus");
                if (!"PENDING".equals(str(order, "tx_status"))) return json(409, fail("status", "Payment has already ended"));
                if (!Set.of("FAILED", "CANCELLED").contains(status))
                    return json(422, fail("status", "txStatus must be FAILED or CANCELLED"));
                String message = given(str(in, "txMsg")) ? str(in, "txMsg")
                        : status.equals("FAILED") ? "Transaction is failed" : "Transaction is cancelled";
                order.addProperty("tx_status", status);
                order.addProperty("tx_msg", message);
                String text = "Payment of order " + str(order, "order_number") + ": " + status;
                notify("payment", order.get("sup_id").getAsLong(), order.get("cus_id").getAsLong(), text);
                return ok(done("status", "txStatus", status, "txMsg", message));
            }
            return new Reply(200, "text/html; charset=utf-8", paymentPage(order).getBytes(StandardCharsets.UTF_8));
        }
        if (name.startsWith("videos/")) {
            String fileName = name.substring(name.lastIndexOf('/') + 1);
            byte[] video = files.get(fileName);
            if (video == null) return json(404, fail("status", "Video not found"));
            return new Reply(200, "video/" + fileName.substring(fileName.lastIndexOf('.') + 1), video);
        }

        switch (name) {
            case "oauth/token": { // 1, 2
                if (!CLIENT.equals(ex.getRequestHeaders().getFirst("Authorization")))
                    return authError(401, "unauthorized", "Bad client credentials");
                if ("password".equals(str(in, "grant_type"))) {
                    JsonObject u = userByLogin(str(in, "username"));
                    if (u == null || !str(u, "password").equals(str(in, "password")))
                        return authError(400, "invalid_grant", "Invalid user name or password");
                    return ok(issueTokens(u, token()));
                }
                if ("refresh_token".equals(str(in, "grant_type"))) {
                    JsonObject u = refreshTokens.get(str(in, "refresh_token"));
                    if (u == null) return authError(400, "invalid_grant", "Invalid refresh token");
                    return ok(issueTokens(u, str(in, "refresh_token")));
                }
                return authError(400, "unsupported_grant_type", "Unsupported grant type");
            }
            case "getuserdetails": { // 3
                JsonObject u = userByLogin(str(in, "user_login_name"));
                if (u != user) return json(404, fail("status", "User details not found"));
                if (given(str(in, "login_location"))) u.addProperty("login_location", str(in, "login_location"));
                JsonObject o = u.deepCopy();
                o.remove("password");
                o.addProperty("is_deleted", 0);
                return ok(o);
            }
            case "getsupplierdetails": { // 4
                JsonObject s = byId(suppliers, str(in, "sup_id"));
                return s == null ? json(404, fail("status", "Supplier not found")) : ok(s);
            }
            case "updateuserloginstatus": { // 5
                int active = "1".equals(str(in, "is_active")) ? 1 : 0;
                user.addProperty("is_active", active);
                JsonObject s = byId(suppliers, String.valueOf(userSupId));
                if (s != null) s.addProperty("is_active", active);
                return ok(done("status", "message", "Active state updated"));
            }
            case "getsuppliers": { // 6
                String text = str(in, "search").toLowerCase();
                return ok(array(suppliers.stream().filter(s -> s.get("is_deleted").getAsInt() == 0 && s.get("is_active").getAsInt() == 1
                        && (str(s, "sup_name") + "\n" + str(s, "shopname") + "\n" + str(s, "sup_short_name") + "\n"
                        + str(s, "sup_mobile_number")).toLowerCase().contains(text)).collect(Collectors.toList())));
            }
            case "insertcustomerintoqueue": { // 7
                JsonObject s = byId(suppliers, str(in, "supplier_id"));
                if (s == null) return ok(fail("status", "Supplier not found"));
                JsonObject c = customer(str(in, "customer_id"), str(in, "customer_phone"));
                long id = nextId++;
                JsonObject e = obj("id", id, "sup_id", id(s), "customer_id", c == null ? 0 : id(c),
                        "customer_name", c == null ? "Guest" : str(c, "cus_name"),
                        "customer_phone", given(str(in, "customer_phone")) ? str(in, "customer_phone") : str(c, "cus_phone_number"),
                        "customer_mail", str(c, "cus_mail_id"), "customer_adress", str(c, "cus_address"),
                        "address", str(c, "cus_address"), "channelid", "room" + id + random(6, "abcdefghijkmnpqrstuvwxyz"),
                        "queue_status", "WAITING", "created_on", now(), "last_ping", now());
                queue.add(e);
                notify("customer", id(s), 0, "Customer " + str(e, "customer_name") + " ("
                        + str(e, "customer_phone") + ") is waiting in your queue");
                return ok(done("status", "id", id, "queueid", id));
            }
            case "updatequeuetime": { // 8
                JsonObject e = byId(queue, str(in, "queueid"));
                if (e == null || "DONE".equals(str(e, "queue_status"))) return json(404, fail("status", "Queue entry has ended"));
                e.addProperty("last_ping", now());
                if ("TAKEN".equals(str(e, "queue_status"))) return ok(done("status", "meetingCode", str(e, "channelid")));
                long place = queue.stream().filter(x -> str(x, "sup_id").equals(str(e, "sup_id"))
                        && "WAITING".equals(str(x, "queue_status")) && id(x) <= id(e)).count();
                JsonObject o = fail("status", "Waiting in queue");
                o.addProperty("id", String.valueOf(place));
                return ok(o);
            }
            case "getcustomerdetails": { // 9
                JsonObject c = byId(customers, str(in, "customer_id"));
                return c == null ? json(404, fail("status", "Customer not found")) : ok(c);
            }
            case "getsupplierqueuedata": // 10
                return ok(done("status", "list", array(queue.stream().filter(e -> str(e, "sup_id").equals(str(in, "sup_id"))
                        && "WAITING".equals(str(e, "queue_status"))).collect(Collectors.toList()))));
            case "updatequeuedata": { // 11
                JsonObject e = byId(queue, str(in, "queue_id"));
                if (e == null || e.get("sup_id").getAsLong() != userSupId || !"WAITING".equals(str(e, "queue_status")))
                    return json(409, fail("status", "Customer is no longer waiting"));
                e.addProperty("queue_status", "TAKEN");
                return ok(done("status", "meetingCode", str(e, "channelid")));
            }
            case "insertorderdetails": { // 12
                JsonObject s = byId(suppliers, str(in, "sup_id"));
                double total = amount(str(in, "total_amount"));
                if (s == null || total <= 0) return ok(fail("status", s == null ? "Supplier not found" : "Invalid order amount"));
                JsonObject c = customer(str(in, "cus_id"), str(in, "phoneNumber"));
                JsonObject o = newOrder(s, c, total, str(in, "order_description"), str(in, "created_by"), str(in, "phoneNumber"),
                        str(in, "meetingid"), str(in, "address"));
                String text = "Order " + str(o, "order_number") + " of Rs. " + total + " created by " + str(s, "sup_name")
                        + " for " + str(o, "customer_name");
                notify("order", id(s), c == null ? 0 : id(c), text);
                return ok(done("status", "orderNumber", str(o, "order_number"), "id", id(o)));
            }
            case "getorderdetails": // 13
                return ok(done("status", "list", array(newestFirst(orders, o -> (str(o, "sup_id").equals(str(in, "id"))
                        || str(o, "cus_id").equals(str(in, "id"))) && inRange(o, "order_date", in)))));
            case "requestotp": // 14
                if (!str(in, "phone").matches("\\d{10}")) return ok(fail("status", "Invalid phone number"));
                sendOtp(str(in, "phone"));
                return ok(done("status", "message", "OTP sent to " + str(in, "phone")));
            case "loginmobile": { // 15
                String phone = str(in, "phone");
                if (!otps.containsKey(phone) || !otps.get(phone).equals(str(in, "otp"))) return ok(fail("status", "Invalid OTP"));
                otps.remove(phone);
                if (find(customers, c -> str(c, "cus_phone_number").equals(phone)) != null)
                    return ok(fail("status", "Phone number is already registered"));
                verifiedPhones.add(phone);
                return ok(done("status", "message", "Phone number verified"));
            }
            case "insertguestuserdetails": { // 16
                if (!verifiedPhones.remove(str(in, "phone"))) return ok(fail("status", "Phone number is not verified"));
                JsonObject c = obj("id", nextId++, "cus_name", str(in, "name"), "cus_mail_id", str(in, "email"),
                        "cus_phone_number", str(in, "phone"), "cus_address", str(in, "address"), "is_guest", 1);
                customers.add(c);
                return ok(done("status", "id", id(c)));
            }
            case "issuetokenwebhook": { // 17
                JsonObject e = find(queue, x -> str(x, "channelid").equals(str(in, "room")) && x.get("sup_id").getAsLong() == userSupId
                        && !"DONE".equals(str(x, "queue_status")));
                if (e == null) return ok(fail("code", "Room not found"));
                e.addProperty("meeting_token", token());
                e.addProperty("webhookurl", str(in, "webhookurl"));
                return ok(obj("code", 200, "token", str(e, "meeting_token")));
            }
            case "updatecallstatus": { // 18
                JsonObject e = byId(queue, str(in, "queueid"));
                if (e == null) return json(404, fail("status", "Queue entry not found"));
                e.addProperty("queue_status", "DONE");
                return ok(done("status", "message", "Call status updated"));
            }
            case "makepayment": { // 19
                JsonObject o = find(orders, x -> str(x, "order_number").equals(str(in, "order_number")));
                if (o == null) return json(404, fail("status", "Order not found"));
                if ("SUCCESS".equals(str(o, "tx_status"))) return json(409, fail("status", "Order is already paid"));
                o.addProperty("payment_url", base + "pay/" + str(o, "order_number"));
                o.addProperty("tx_status", "PENDING");
                o.addProperty("tx_msg", "Transaction is pending");
                return ok(done("status", "url", str(o, "payment_url")));
            }
            case "getmeetingchatdetails": // 20
                return ok(done("success", "meetingSessions", array(sessions.stream().filter(x ->
                        str(x.getAsJsonObject("meetingDetails"), "meeting_id").equals(str(in, "meeting_id"))).collect(Collectors.toList()))));
            case "addmeetingchatlogsdetails": { // chat logs from the conference server's webhook
                if (!in.has("meetingDetails") || !given(str(in.getAsJsonObject("meetingDetails"), "meeting_id")))
                    return json(422, fail("success", "meetingDetails.meeting_id is required"));
                JsonObject s = in.deepCopy();
                s.getAsJsonObject("meetingDetails").addProperty("meeting_log_pkey", nextId++);
                sessions.add(s);
                return ok(done("success", "message", "Chat logs added"));
            }
            case "checksupplier": { // 21
                String shop = str(in, "shop");
                JsonObject s = find(suppliers, x -> x.get("is_deleted").getAsInt() == 0 && (str(x, "shopname").equalsIgnoreCase(shop)
                        || str(x, "sup_short_name").equalsIgnoreCase(shop) || str(x, "sup_custom_url").equalsIgnoreCase(shop)
                        || str(x, "sup_mobile_number").equals(shop)));
                if (s == null || shop.isEmpty()) return ok(fail("status", "Not found"));
                return ok(obj("id", id(s), "supplier", obj("id", id(s), "shopname", str(s, "shopname"), "sup_name", str(s, "sup_name"))));
            }
            case "insertfcmtoken": // 22
                fcmTokens.removeIf(t -> str(t, "token").equals(str(in, "token")));
                fcmTokens.add(in);
                return ok(done("status", "message", "Token saved"));
            case "getnotifications": { // 23
                String key = "supplier".equals(str(in, "type")) ? "sup_id" : "cus_id";
                return ok(done("status", "list", array(newestFirst(notifications, n -> str(n, key).equals(str(in, "id"))))));
            }
            case "getpaymentstatus": { // 24
                JsonObject o = find(orders, x -> str(x, "order_number").equals(str(in, "order_number")));
                if (o == null) return json(404, fail("status", "Order not found"));
                return ok(done("status", "orderNumber", str(o, "order_number"), "txStatus", str(o, "tx_status"), "txMsg", str(o, "tx_msg")));
            }
            case "getcustomerdetailswithordernum": { // 25
                JsonObject c = byId(customers, str(in, "customer_id"));
                JsonObject o = c == null ? null : newestFirst(orders, x -> str(x, "cus_id").equals(str(c, "id"))
                        && "PENDING".equals(str(x, "tx_status"))).stream().findFirst().orElse(null);
                if (o == null) return ok(fail("status", "No order is waiting for payment"));
                return ok(done("status", "id", id(o), "ordernumber", str(o, "order_number"), "amount", str(o, "total_amount"),
                        "paymentUrl", str(o, "payment_url"), "orderdesc", str(o, "order_description"), "paymentStatus", str(o, "tx_status"),
                        "cus_name", str(c, "cus_name"), "cus_phone_number", str(c, "cus_phone_number"), "cus_mail_id", str(c, "cus_mail_id"),
                        "cus_address", str(c, "cus_address"), "is_deleted", 0, "created_by", str(o, "created_by")));
            }
            case "getpaymenttoken": { // 26
                JsonObject o = find(orders, x -> str(x, "order_number").equals(str(in, "orderId")));
                if (o == null || !"PENDING".equals(str(o, "tx_status")))
                    return ok(obj("status", "ERROR", "message", "Order is not waiting for payment"));
                if (amount(str(in, "orderAmount")) != o.get("total_amount").getAsDouble())
                    return ok(obj("status", "ERROR", "message", "Amount does not match the order"));
                o.addProperty("cftoken", token());
                return ok(obj("status", "OK", "cftoken", str(o, "cftoken"), "message", "Token generated"));
            }
            case "updateguestuserdetails": { // 27
                JsonObject c = byId(customers, str(in, "customer_id"));
                if (c == null) {
                    c = obj("id", nextId++, "is_guest", 1);
                    customers.add(c);
                }
                for (String[] k : new String[][]{{"name", "cus_name"}, {"mail", "cus_mail_id"}, {"phone", "cus_phone_number"}, {"address", "cus_address"}})
                    if (given(str(in, k[0])) || !c.has(k[1])) c.addProperty(k[1], given(str(in, k[0])) ? str(in, k[0]) : "");
                return ok(done("status", "id", id(c)));
            }
            case "uploadfile": { // 28
                JsonObject s = byId(suppliers, str(in, "sup_id"));
                if (file == null || s == null) return ok(fail("status", file == null ? "No file received" : "Supplier not found"));
                JsonObject c = customer(str(in, "cust_id"), str(in, "cust_phone"));
                long id = nextId++;
                String original = str(in, "filename");
                String fileName = "video_" + id + (original.contains(".") ? original.substring(original.lastIndexOf('.')) : ".mp4");
                files.put(fileName, file);
                JsonObject v = obj("id", id, "sup_id", id(s), "sup_name", str(s, "sup_name"),
                        "customer_id", c == null ? 0 : id(c), "customer_name", str(in, "cust_name"), "customer_phone", str(in, "cust_phone"),
                        "file_name", fileName,
                        "created_on", now(), "isordercreated", 0, "order_number", "", "amount", 0, "description", "", "is_deleted", 0);
                videos.add(v);
                return ok(done("status", "id", id, "file_name", fileName, "message", "File uploaded successfully"));
            }
            case "getsupvideodetails": // 29, with the uploaded name and phone and the customer's email and address as stored now
                return ok(done("status", "list", array(newestFirst(videos, v -> str(v, "sup_id").equals(str(in, "sup_id"))
                        && v.get("is_deleted").getAsInt() == 0 && inRange(v, "created_on", in)).stream()
                        .map(MShopServer::withCustomer).collect(Collectors.toList()))));
            case "updatevideoorder": // 30
            case "deletevideoorder": // 31
            case "updatevideoorderid": { // 36
                JsonObject v = find(videos, x -> str(x, "id").equals(str(in, "id")) && x.get("sup_id").getAsLong() == userSupId
                        && x.get("is_deleted").getAsInt() == 0);
                if (v == null) return json(404, fail("status", "Video order not found"));
                if (name.equals("deletevideoorder")) {
                    v.addProperty("is_deleted", 1);
                    files.remove(str(v, "file_name"));
                } else if (name.equals("updatevideoorderid")) {
                    JsonObject o = find(orders, x -> str(x, "order_number").equals(str(in, "order_number")));
                    if (o == null) return json(404, fail("status", "Order not found"));
                    v.addProperty("order_number", str(o, "order_number"));
                    v.add("amount", o.get("total_amount"));
                    v.addProperty("description", str(o, "order_description"));
                }
                v.addProperty("isordercreated", name.equals("deletevideoorder") ? v.get("isordercreated").getAsInt() : 1);
                return ok(done("status", "message", "Video order updated"));
            }
            case "registersupplier": { // 32
                String login = str(in, "user_login_name");
                if (!given(str(in, "sup_name")) || !given(login) || !given(str(in, "user_login_password")))
                    return ok(fail("status", "Supplier name, user name and password are required"));
                if (userByLogin(login) != null) return ok(fail("status", "User name already exists"));
                JsonObject s = new JsonObject();
                for (String k : new String[]{"sup_name", "shopname", "sup_short_name", "sup_registration_year", "sup_email_id",
                        "sup_ll_number", "sup_mobile_number", "sup_coie_no", "sup_gst_no", "sup_pan_no", "sup_shop_url", "sup_custom_url"})
                    s.addProperty(k, str(in, k));
                addSupplier(s, str(in, "created_by"));
                addUser(login, str(in, "user_login_password"), str(s, "sup_name"), str(s, "sup_email_id"), str(s, "sup_mobile_number"),
                        "ROLE_SUPPLIER", id(s), 0);
                return ok(done("status", "message", "Supplier added successfully", "id", id(s)));
            }
            case "insertpocsupplier": { // 33
                String login = str(in, "login_name");
                if (!str(in, "sup_id").equals(String.valueOf(userSupId)) || userSupId == 0) return ok(fail("status", "Supplier not found"));
                if (!given(login) || !given(str(in, "login_password"))) return ok(fail("status", "User name and password are required"));
                if (userByLogin(login) != null) return ok(fail("status", "User name already exists"));
                JsonObject u = addUser(login, str(in, "login_password"), str(in, "poc_name"), str(in, "poc_email"),
                        str(in, "poc_phone_number"), "ROLE_SUPPLIER", userSupId, 0);
                u.addProperty("poc_designation", str(in, "poc_designation"));
                return ok(done("status", "message", "Supplier Poc added successfully"));
            }
            case "forgotpassword": { // 34
                JsonObject u = userByLogin(str(in, "user_name"));
                if (u == null || !given(str(in, "user_name"))) return ok(fail("success", "User not found"));
                sendOtp(str(u, "user_phone_number"));
                return ok(done("success", "message", "OTP sent to your registered mobile number"));
            }
            case "resetpassword": { // 35
                JsonObject u = userByLogin(str(in, "user_name"));
                String phone = str(u, "user_phone_number");
                if (u == null || !otps.containsKey(phone) || !otps.get(phone).equals(str(in, "otp")))
                    return ok(fail("success", "Invalid OTP"));
                if (str(in, "password").isEmpty()) return ok(fail("success", "Password must not be empty"));
                otps.remove(phone);
                u.addProperty("password", str(in, "password"));
                return ok(done("success", "message", "Password changed successfully"));
            }
            default:
                return json(404, fail("status", "Not found: " + name));
        }
    }
}
