/*
 * Stand-in for the cloud servers the app's cloud client (app.cumulus.CumulusService, Retrofit
 * interface cumulus.CumulusApi) talks to: identity, people, core storage and credential server.
 * Plain Java on com.sun.net.httpserver, listening on localhost only, all four under one port with a
 * path prefix each. The app reaches it through its identity-server setting URL_IDENTITY (set it to
 * getIdentityUrl()); every other address the app uses is one this server hands out.
 *
 * Identity  (base /identity/): GET services (ServiceDetailsResponse: core, credential, people
 *   server URLs), POST devices/register (RegisterDeviceRequest: the number, HMAC-SHA256 of the
 *   number keyed with the SMS code, e-mail, device id, ...; answers RegisterDeviceResponse with a new
 *   client id, secret and access token, "settings" = the credential server's auth code and host, and
 *   the owner's URL), POST token/refresh (TokenRequest; header Signature = HMAC-SHA256 of the
 *   request's toString() keyed with the client secret; answers a new secret and token).
 * People    (/people): POST verification/mobile (JSON {mobile_number, app_code}: "sends" a 6-digit
 *   code by SMS, kept for tests and the Play-services stand-in), GET owners/<id>/ (owner details,
 *   Authorization = access token), GET photos/<id>/ (a PNG).
 * Core      (/core): POST storage/<clientId> (stores the body as user_preferences.json), GET and
 *   DELETE storage/<clientId>/<file> (200 / 204, 404 when absent); Authorization = access token.
 *   The files belong to the account, not to the device: a new sign-up with the same number (a new
 *   install, another phone) gets a new client id and finds the account's files under it.
 * Credential (/credential-server): GET credential/<clientId>/<credentialId>/ (the NFC card).
 * SSO sign-in page (identity, GET oauth2/rest/authz?redirect_uri=...): redirects (302) to
 *   redirect_uri with a new ?code=, as the page does once the user has signed in.
 * Wrong codes, e-mails, signatures or tokens answer 401; unknown numbers 404; malformed input 400.
 *
 * Accounts come from a data file (cloud-server-data.json beside this file); the credential
 * server's host (the stand-in credential server's) is given at start. From Java, tests use
 * start/getIdentityUrl/stop, getLastCode, getBackup, expireAccessTokens.
 *
 * Run: java standin.cloud.CloudServerStandIn [data-file] [port] [credential-server-host]
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudServerStandIn {

    private static final Pattern E164 = Pattern.compile("^\\+[1-9][0-9]{6,14}$");
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String PREFERENCES_FILE = "user_preferences.json";
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private static final class Account {
        String ownerId;
        JsonObject data;
    }

    private static final class Client {
        String clientId;
        String clientSecret;
        String accessToken;
        String hardwareId;
        Account account;
    }

    private final HttpServer server;
    private final JsonObject data;
    private final String credentialServerHost;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final List<String> sentMessages = new ArrayList<>();
    private final Map<String, Client> clients = new HashMap<>();
    private final Map<String, String> storage = new HashMap<>();

    private CloudServerStandIn(JsonObject data, int port, String credentialServerHost) throws IOException {
        this.data = data;
        this.credentialServerHost = credentialServerHost;
        int n = 0;
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            Account account = new Account();
            account.data = element.getAsJsonObject();
            account.ownerId = "owner-" + (++n);
            accounts.add(account);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on localhost with the accounts of dataFile; port 0 picks one. */
    public static CloudServerStandIn start(Path dataFile, int port, String credentialServerHost) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new CloudServerStandIn(JsonParser.parseString(text).getAsJsonObject(), port, credentialServerHost);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private String base() {
        return "http://localhost:" + getPort();
    }

    /** The value for the app's URL_IDENTITY setting. */
    public String getIdentityUrl() {
        return base() + "/identity/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The activation code last sent to this number (null if none). */
    public synchronized String getLastCode(String mobileNumber) {
        return pendingCodes.get(mobileNumber);
    }

    /** The SMS texts sent so far, oldest first. */
    public synchronized List<String> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    /** The backup file stored for the account with this number (null if none). */
    public synchronized String getBackup(String mobileNumber) {
        Account account = findAccount(mobileNumber);
        return account == null ? null : storage.get(account.ownerId + "/" + PREFERENCES_FILE);
    }

    /** Stores a backup for a registered client's account, as if another device had uploaded it. */
    public synchronized void putBackup(String clientId, String content) {
        storage.put(clients.get(clientId).account.ownerId + "/" + PREFERENCES_FILE, content);
    }

    /** Makes every access token invalid, so the app's next call must refresh it. */
    public synchronized void expireAccessTokens() {
        for (Client client : clients.values()) {
            client.accessToken = newToken();
        }
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (method.equals("GET") && path.equals("/identity/services")) {
                    json(exchange, 200, services());
                } else if (method.equals("POST") && path.equals("/identity/devices/register")) {
                    register(exchange, parse(body));
                } else if (method.equals("POST") && path.equals("/identity/token/refresh")) {
                    refresh(exchange, parse(body));
                } else if (method.equals("POST") && path.equals("/people/verification/mobile")) {
                    verifyMobile(exchange, parse(body));
                } else if (method.equals("GET") && path.startsWith("/people/owners/")) {
                    owner(exchange, segment(path, 2));
                } else if (method.equals("GET") && path.startsWith("/people/photos/")) {
                    photo(exchange, segment(path, 2));
                } else if (path.startsWith("/core/storage/")) {
                    storage(exchange, method, segment(path, 2), segment(path, 3), body);
                } else if (method.equals("GET") && path.startsWith("/credential-server/credential/")) {
                    credential(exchange, segment(path, 2), segment(path, 3));
                } else if (method.equals("GET") && path.equals("/identity/oauth2/rest/authz")) {
                    ssoSignIn(exchange);
                } else {
                    empty(exchange, 404);
                }
            }
        } catch (RuntimeException e) {
            empty(exchange, 400);
        } finally {
            exchange.close();
        }
    }

    /** SSO sign-in page: the user counts as signed in; redirects to redirect_uri with a new code. */
    private void ssoSignIn(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String redirect = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("redirect_uri=")) {
                redirect = java.net.URLDecoder.decode(pair.substring(13), "UTF-8");
            }
        }
        if (redirect == null) {
            empty(exchange, 400);
            return;
        }
        exchange.getResponseHeaders().add("Location", redirect + "?code=" + UUID.randomUUID());
        empty(exchange, 302);
    }

    private JsonObject services() {
        JsonObject services = new JsonObject();
        services.addProperty("Cumulus:CoreServer", base() + "/core");
        services.addProperty("Cumulus:CredentialServer", base() + "/credential-server");
        services.addProperty("Cumulus:IdentityServer", base() + "/identity");
        services.addProperty("Cumulus:PeopleServer", base() + "/people");
        return services;
    }

    // ------------------------------------------------------------------ sign-up

    private void verifyMobile(HttpExchange exchange, JsonObject request) throws IOException {
        String number = string(request, "mobile_number");
        String appCode = string(request, "app_code");
        if (number == null || !E164.matcher(number).matches() || appCode == null) {
            empty(exchange, 400);
            return;
        }
        if (findAccount(number) == null) {
            empty(exchange, 404);
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(number, code);
        // The text ends with the app's code or SMS hash, as SMS Retriever messages do.
        sentMessages.add("Your activation code is " + code + " " + appCode);
        empty(exchange, 200);
    }

    private void register(HttpExchange exchange, JsonObject request) throws IOException {
        String number = string(request, "phone_number");
        String temporal = string(request, "temporal_code");
        String email = string(request, "email");
        String deviceId = string(request, "device_id");
        if (number == null || temporal == null || email == null || deviceId == null || deviceId.isEmpty()
                || !EMAIL.matcher(email).matches()) {
            empty(exchange, 400);
            return;
        }
        Account account = findAccount(number);
        if (account == null) {
            empty(exchange, 404);
            return;
        }
        String code = pendingCodes.get(number);
        if (code == null || !temporal.equals(hmac(number, code))
                || !email.equalsIgnoreCase(account.data.get("email").getAsString())) {
            empty(exchange, 401);
            return;
        }
        pendingCodes.remove(number);
        Client client = new Client();
        client.clientId = UUID.randomUUID().toString();
        client.clientSecret = newToken();
        client.accessToken = newToken();
        client.hardwareId = deviceId;
        client.account = account;
        clients.put(client.clientId, client);

        JsonObject settings = new JsonObject();
        settings.addProperty("authCode", account.data.get("credentialAuthCode").getAsString());
        settings.addProperty("serverURL", credentialServerHost);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", client.accessToken);
        answer.addProperty("client_id", client.clientId);
        answer.addProperty("client_secret", client.clientSecret);
        answer.addProperty("expires_in", data.get("tokenLifetimeSeconds").getAsInt());
        answer.addProperty("name", account.data.get("firstName").getAsString() + " " + account.data.get("lastName").getAsString());
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        answer.addProperty("user_id", account.ownerId);
        answer.add("settings", settings);
        answer.add("identities", identities(account));
        json(exchange, 200, answer);
    }

    private void refresh(HttpExchange exchange, JsonObject request) throws IOException {
        Client client = clients.get(string(request, "client_id"));
        String secret = string(request, "client_secret");
        String hardwareId = string(request, "hardware_id");
        String text = "TokenRequest(client_id=" + string(request, "client_id") + ", client_secret=" + secret
                + ", hardware_id=" + hardwareId + ")";
        String signature = exchange.getRequestHeaders().getFirst("Signature");
        if (client == null || !client.clientSecret.equals(secret) || !client.hardwareId.equals(hardwareId)
                || signature == null || !signature.equals(hmac(text, secret))) {
            empty(exchange, 401);
            return;
        }
        client.clientSecret = newToken();
        client.accessToken = newToken();
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", client.accessToken);
        answer.addProperty("expires_in", String.valueOf(data.get("tokenLifetimeSeconds").getAsInt()));
        answer.addProperty("client_secret", client.clientSecret);
        answer.addProperty("health_interval", "3600");
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        answer.add("identities", identities(client.account));
        json(exchange, 200, answer);
    }

    // ------------------------------------------------------------------ people

    private void owner(HttpExchange exchange, String ownerId) throws IOException {
        Client client = authorized(exchange);
        if (client == null || !client.account.ownerId.equals(ownerId)) {
            empty(exchange, 401);
            return;
        }
        JsonObject account = client.account.data;
        JsonObject attributes = new JsonObject();
        attributes.addProperty("customerName", account.get("customerName").getAsString());
        attributes.addProperty("firstName", account.get("firstName").getAsString());
        attributes.addProperty("lastName", account.get("lastName").getAsString());
        attributes.addProperty("cellPhone", account.get("mobileNumber").getAsString());
        attributes.addProperty("email", account.get("email").getAsString());
        JsonObject auth = new JsonObject();
        auth.addProperty("authCode", account.get("credentialAuthCode").getAsString());
        auth.addProperty("pin", account.get("credentialPin").getAsString());
        auth.addProperty("serverURL", credentialServerHost);
        JsonObject app = new JsonObject();
        app.add("settings", auth);
        JsonObject photo = new JsonObject();
        photo.addProperty("type", "photo");
        photo.addProperty("id", "photo-" + ownerId);
        photo.addProperty("pointer", base() + "/people/photos/" + ownerId);
        JsonArray objects = new JsonArray();
        objects.add(photo);
        JsonArray credentials = new JsonArray();
        credentials.add(account.get("credentialId").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("id", ownerId);
        answer.add("credentials", credentials);
        answer.addProperty("version", "1");
        answer.add("attributes", attributes);
        answer.add("app", app);
        answer.add("objects", objects);
        json(exchange, 200, answer);
    }

    private void photo(HttpExchange exchange, String ownerId) throws IOException {
        Client client = authorized(exchange);
        if (client == null || !client.account.ownerId.equals(ownerId)) {
            empty(exchange, 401);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, PHOTO.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(PHOTO);
        }
    }

    // ------------------------------------------------------------------ core storage and credential

    private void storage(HttpExchange exchange, String method, String clientId, String file, byte[] body) throws IOException {
        Client client = authorized(exchange);
        if (client == null || !client.clientId.equals(clientId)) {
            empty(exchange, 401);
            return;
        }
        String key = client.account.ownerId + "/" + (file == null ? PREFERENCES_FILE : file);
        if (method.equals("POST") || method.equals("PUT")) {
            storage.put(key, new String(body, StandardCharsets.UTF_8));
            empty(exchange, 200);
        } else if (method.equals("GET")) {
            String content = storage.get(key);
            if (content == null) {
                empty(exchange, 404);
            } else {
                send(exchange, 200, "text/plain; charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
            }
        } else if (method.equals("DELETE")) {
            empty(exchange, storage.remove(key) != null ? 204 : 404);
        } else {
            empty(exchange, 405);
        }
    }

    private void credential(HttpExchange exchange, String clientId, String credentialId) throws IOException {
        Client client = authorized(exchange);
        if (client == null || !client.clientId.equals(clientId)) {
            empty(exchange, 401);
            return;
        }
        JsonObject account = client.account.data;
        if (!account.get("credentialId").getAsString().equals(credentialId)) {
            empty(exchange, 404);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", "nfc");
        answer.addProperty("person", client.account.ownerId);
        answer.addProperty("bundle", "stand-in");
        answer.addProperty("cardNumber", account.get("cardNumber").getAsString());
        answer.addProperty("status", "active");
        answer.addProperty("created", "2026-01-01T00:00:00Z");
        answer.addProperty("expires", "2036-01-01T00:00:00Z");
        json(exchange, 200, answer);
    }

    // ------------------------------------------------------------------ helpers

    private Client authorized(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (Client client : clients.values()) {
            if (token.equals(client.accessToken)) {
                return client;
            }
        }
        return null;
    }

    private JsonArray identities(Account account) {
        JsonArray identities = new JsonArray();
        identities.add(base() + "/people/owners/" + account.ownerId);
        return identities;
    }

    private Account findAccount(String number) {
        for (Account account : accounts) {
            if (account.data.get("mobileNumber").getAsString().equals(number)) {
                return account;
            }
        }
        return null;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** HMAC-SHA256 of data keyed with key, Base64 without line breaks (as the app signs). */
    static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String segment(String path, int index) {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        return index < parts.length ? parts[index] : null;
    }

    private static JsonObject parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void empty(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
    }

    public static void main(String[] args) throws Exception {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/standin/cloud/cloud-server-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        String credentialHost = args.length > 2 ? args[2] : "http://localhost:0";
        CloudServerStandIn standIn = start(dataFile, port, credentialHost);
        System.out.println("Cloud stand-in: URL_IDENTITY = " + standIn.getIdentityUrl());
    }
}
