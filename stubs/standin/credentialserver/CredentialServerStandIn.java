/*
 * Stand-in for the credential (key) server of the Bluetooth door-access framework
 * (com.brivono.fs.trframework, its client TrServerClient). Plain Java on com.sun.net.httpserver,
 * listening on localhost only; the app reaches it through the host the user types or the deep link
 * carries (for example "http://localhost:PORT"), never through an address built into the app.
 *
 * It speaks the client's format: request headers ID (JSON {AuthorizationID, EncryptionVersion}),
 * Auth (Base64 of AES-CBC, key = IV = the phone's encryption key, over gzip JSON {AuthorizationID,
 * SyncCode, HardwareInfo, ClientChallenge}) and apiVersion; request and answer bodies are Base64 of
 * AES-CBC (key = encryption key, IV = decoded client challenge) over zero-padded gzip JSON; answers
 * carry an Auth header (same scheme as the request's, {SyncCode, ClientChallenge echoed,
 * ServerSupportsVersionInfo}) and an ApiVersion header; errors are plain JSON {ErrorCode, Message}.
 * The phone's encryption key and authorization id are derived, as the framework derives them, from
 * the authorisation code and SHA-256 of a fixed string and of the PIN (both as UTF-16LE), so only
 * the codes and PINs listed in the data file enrol. The app (app.framework.AppLogger) holds no PIN
 * of its own and passes the code, in the framework's Base64 form, as the PIN too, so each listed
 * code also enrols with itself as the PIN; a phone's "pin" may be left out.
 *
 * Endpoints: POST /trapi/authorize (enrolment), /trapi/activity, /trapi/beacons, /trapi/logs
 * (uploads, stored and listable), /trapi/credentials (sync download of the site's credentials and
 * keys), /trapi/owners (the site: name, system code, contact details), /trapi/rtc (clock cookie
 * for a door), GET /trapi/time (server time, plain JSON), and for tests
 * GET /standin/uploads?kind=activity|beacons|logs. From Java, tests use start/getHost/stop,
 * listUploads, isEnrolled, and disableKey / revokeAuthorization to make the server refuse a phone.
 *
 * Doors, keys, phones and codes come from a data file (credential-server-data.json beside this
 * file); a stand-in door reader reads the same file. A phone's code is given either as the Base64
 * text setAuthorizationCode receives ("authorizationCode") or as the 26-character Base32 credential
 * code a user types ("credentialCode"), whose 16 bytes the app is taken to pass on in Base64. Cookie layouts follow what the framework's
 * TrCookieRecord parses: bytes 0-1 number (big-endian), byte 2 type; type 0 identity (key serial at
 * 4, system code at 8), type 1 configuration (encrypted kPin at 8-23, access window in quarter hours
 * since 2000-01-01 at 26 and 29), type 51 owner permission (system code at 4, the PDA key at 15-32:
 * 0x0001 + AES-ECB(site key, system code + "PDAKEY"), as the door reader stand-in checks it), type 52 door
 * permission (door serial at 4, version/flags/flag bits at 8-10, start and end quarter hours), each
 * closed by 8 bytes of AES over its first 16 bytes under the door's (or the site's) key.
 *
 * Run: java standin.credentialserver.CredentialServerStandIn [data-file] [port]  (port 0 = any).
 */
package standin.credentialserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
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
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CredentialServerStandIn {

    /** The string the framework hashes between the authorisation code and the PIN. */
    static final String KEY_DERIVATION_STRING = "ElectronicKeyWebApplicationInterface";
    static final long QUARTER_HOUR_MS = 900_000L;
    static final long EPOCH_2000_MS = LocalDateTime.of(2000, 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC) * 1000L;
    static final int COMMAND_WRITE_RTC = 0x49;

    /** One phone the server will enrol: its code, PIN and what enrolment gives it. */
    static final class Phone {
        final String authorizationCode;
        final long keySerialNumber;
        final byte[] kPinToken;
        /** The encryption key for each authorization id the phone may present (listed PIN, code as PIN). */
        final Map<String, byte[]> encryptionKeys = new HashMap<>();
        volatile boolean enrolled;
        /** Set by disableKey: every call answers KeyDisabled. */
        volatile boolean disabled;
        /** Set by revokeAuthorization: every call answers 401, the enrolment is gone. */
        volatile boolean revoked;
        volatile String hardwareInfo;
        int syncCounter;

        Phone(String authorizationCode, String pin, long keySerialNumber, byte[] kPinToken) {
            this.authorizationCode = authorizationCode;
            this.keySerialNumber = keySerialNumber;
            this.kPinToken = kPinToken;
            if (pin != null) {
                derive(pin);
            }
            derive(authorizationCode.trim());
        }

        private void derive(String pin) {
            byte[] code = Base64.getDecoder().decode(authorizationCode.trim());
            // The framework hashes both strings as UTF-16LE.
            byte[] all = concat(code, sha256(KEY_DERIVATION_STRING.getBytes(StandardCharsets.UTF_16LE)), sha256(pin.getBytes(StandardCharsets.UTF_16LE)));
            byte[] allHash = sha256(all);
            encryptionKeys.put(Base64.getEncoder().encodeToString(Arrays.copyOf(sha256(allHash), 16)), Arrays.copyOf(allHash, 16));
        }

        synchronized String nextSyncCode() {
            syncCounter = (syncCounter + 1) % 10000;
            return String.format(Locale.US, "%04d", syncCounter);
        }
    }

    /** A request whose ID and Auth headers were checked; body is the decrypted JSON or null. */
    static final class AuthorizedRequest {
        Phone phone;
        byte[] encryptionKey;
        String clientChallenge;
        JsonObject auth;
        JsonObject body;
    }

    /** An answer the handler gives back as an error body. */
    static final class ErrorAnswer extends Exception {
        final int status;
        final String errorCode;

        ErrorAnswer(int status, String errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    private final JsonObject data;
    private final HttpServer server;
    private final Map<String, Phone> phonesByAuthorizationId = new HashMap<>();
    private final Map<String, List<JsonObject>> uploads = new HashMap<>();

    private CredentialServerStandIn(JsonObject data, int port) throws IOException {
        this.data = data;
        for (JsonElement element : data.getAsJsonArray("phones")) {
            JsonObject p = element.getAsJsonObject();
            String code = p.has("authorizationCode") ? p.get("authorizationCode").getAsString()
                    : Base64.getEncoder().encodeToString(base32(p.get("credentialCode").getAsString()));
            Phone phone = new Phone(code, p.has("pin") ? p.get("pin").getAsString() : null,
                    p.get("keySerialNumber").getAsLong(), hex(p.get("kPinTokenHex").getAsString()));
            for (String authorizationId : phone.encryptionKeys.keySet()) {
                phonesByAuthorizationId.put(authorizationId, phone);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/trapi/", this::handleApi);
        server.createContext("/standin/", this::handleStandIn);
        server.start();
    }

    /** Starts a server on localhost with the phones, site and doors of dataFile; port 0 picks one. */
    public static CredentialServerStandIn start(Path dataFile, int port) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        return new CredentialServerStandIn(JsonParser.parseString(text).getAsJsonObject(), port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What the app should be given as the server host. */
    public String getHost() {
        return "http://localhost:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether the phone with this key serial number has enrolled. */
    public boolean isEnrolled(long keySerialNumber) {
        Phone phone = findPhone(keySerialNumber);
        return phone != null && phone.enrolled;
    }

    /** From now on the phone's calls answer KeyDisabled (the framework's serial-number-disabled error). */
    public void disableKey(long keySerialNumber) {
        Phone phone = findPhone(keySerialNumber);
        if (phone != null) {
            phone.disabled = true;
        }
    }

    /** From now on the phone's calls answer 401 (the framework's authorization-invalidated error). */
    public void revokeAuthorization(long keySerialNumber) {
        Phone phone = findPhone(keySerialNumber);
        if (phone != null) {
            phone.revoked = true;
            phone.enrolled = false;
        }
    }

    private Phone findPhone(long keySerialNumber) {
        synchronized (phonesByAuthorizationId) {
            for (Phone phone : phonesByAuthorizationId.values()) {
                if (phone.keySerialNumber == keySerialNumber) {
                    return phone;
                }
            }
        }
        return null;
    }

    /** Records uploaded so far: kind "activity" (door events), "beacons" or "logs". */
    public List<JsonObject> listUploads(String kind) {
        synchronized (uploads) {
            List<JsonObject> list = uploads.get(kind);
            return list != null ? new ArrayList<>(list) : Collections.emptyList();
        }
    }

    public static void main(String[] args) throws Exception {
        Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/standin/credentialserver/credential-server-data.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        CredentialServerStandIn standIn = start(dataFile, port);
        System.out.println("Credential server stand-in on " + standIn.getHost());
    }

    // region HTTP

    private void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring("/trapi/".length());
        try {
            if (endpoint.equals("time")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("ServerTime", System.currentTimeMillis());
                answer.addProperty("ApiVersion", apiVersion());
                sendPlain(exchange, 200, answer);
                return;
            }
            if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                throw new ErrorAnswer(405, "MethodNotAllowed", "Use POST for " + endpoint);
            }
            AuthorizedRequest request = readAuthorized(exchange);
            JsonObject answer;
            switch (endpoint) {
                case "authorize":
                    answer = enrol(request);
                    break;
                case "activity":
                    answer = store(request, "activity", "Activity");
                    break;
                case "beacons":
                    answer = store(request, "beacons", "Beacons");
                    break;
                case "logs":
                    answer = store(request, "logs", "Logs");
                    break;
                case "credentials":
                    answer = credentials(request);
                    break;
                case "owners":
                    answer = owners(request);
                    break;
                case "rtc":
                    answer = rtcCookie(request);
                    break;
                default:
                    throw new ErrorAnswer(404, "NotFound", "No endpoint " + endpoint);
            }
            sendEncrypted(exchange, request, answer);
        } catch (ErrorAnswer error) {
            JsonObject body = new JsonObject();
            body.addProperty("ErrorCode", error.errorCode);
            body.addProperty("Message", error.getMessage());
            sendPlain(exchange, error.status, body);
        } catch (Exception ex) {
            JsonObject body = new JsonObject();
            body.addProperty("ErrorCode", "ServerError");
            body.addProperty("Message", String.valueOf(ex));
            sendPlain(exchange, 500, body);
        }
    }

    private void handleStandIn(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String kind = query != null && query.startsWith("kind=") ? query.substring(5) : "activity";
        JsonArray list = new JsonArray();
        for (JsonObject item : listUploads(kind)) {
            list.add(item);
        }
        JsonObject body = new JsonObject();
        body.add(kind, list);
        sendPlain(exchange, 200, body);
    }

    private AuthorizedRequest readAuthorized(HttpExchange exchange) throws ErrorAnswer, IOException {
        String idHeader = exchange.getRequestHeaders().getFirst("ID");
        String authHeader = exchange.getRequestHeaders().getFirst("Auth");
        if (idHeader == null || authHeader == null) {
            throw new ErrorAnswer(401, "AuthorizationMissing", "ID and Auth are required");
        }
        String authorizationId;
        try {
            authorizationId = JsonParser.parseString(idHeader).getAsJsonObject().get("AuthorizationID").getAsString();
        } catch (Exception ex) {
            throw new ErrorAnswer(400, "BadRequest", "ID is not valid JSON");
        }
        Phone phone;
        synchronized (phonesByAuthorizationId) {
            phone = phonesByAuthorizationId.get(authorizationId);
        }
        if (phone == null) {
            throw new ErrorAnswer(401, "AuthorizationNotFound", "No phone is known under this authorization code and PIN");
        }
        if (phone.revoked) {
            throw new ErrorAnswer(401, "AuthorizationRevoked", "The phone's authorization was withdrawn");
        }
        if (phone.disabled) {
            throw new ErrorAnswer(403, "KeyDisabled", "The phone's key is disabled");
        }

        AuthorizedRequest request = new AuthorizedRequest();
        request.phone = phone;
        request.encryptionKey = phone.encryptionKeys.get(authorizationId);
        try {
            byte[] clear = gunzip(aesCbc(Cipher.DECRYPT_MODE, request.encryptionKey, request.encryptionKey, Base64.getDecoder().decode(authHeader)));
            request.auth = JsonParser.parseString(new String(clear, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception ex) {
            throw new ErrorAnswer(400, "DecryptFailed", "Auth could not be decrypted");
        }
        if (!request.auth.has("AuthorizationID") || !authorizationId.equals(request.auth.get("AuthorizationID").getAsString())) {
            throw new ErrorAnswer(401, "AuthorizationIdMismatch", "Auth and ID name different phones");
        }
        if (!request.auth.has("ClientChallenge")) {
            throw new ErrorAnswer(400, "BadRequest", "Auth.ClientChallenge missing");
        }
        request.clientChallenge = request.auth.get("ClientChallenge").getAsString();

        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 0) {
            try {
                byte[] iv = Base64.getDecoder().decode(request.clientChallenge);
                byte[] clear = gunzip(aesCbc(Cipher.DECRYPT_MODE, request.encryptionKey, iv, Base64.getMimeDecoder().decode(body)));
                request.body = JsonParser.parseString(new String(clear, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception ex) {
                throw new ErrorAnswer(400, "DecryptFailed", "Body could not be decrypted");
            }
        }
        return request;
    }

    private void sendEncrypted(HttpExchange exchange, AuthorizedRequest request, JsonObject answer) throws IOException {
        Phone phone = request.phone;
        JsonObject auth = new JsonObject();
        auth.addProperty("SyncCode", phone.nextSyncCode());
        auth.addProperty("ClientChallenge", request.clientChallenge);
        auth.addProperty("ServerSupportsVersionInfo", true);

        byte[] bodyIv = Base64.getDecoder().decode(request.clientChallenge);
        String authHeader = Base64.getEncoder().encodeToString(aesCbc(Cipher.ENCRYPT_MODE, request.encryptionKey, request.encryptionKey, gzip(auth.toString())));
        byte[] body = Base64.getEncoder().encode(aesCbc(Cipher.ENCRYPT_MODE, request.encryptionKey, bodyIv, gzip(answer.toString())));

        exchange.getResponseHeaders().add("Auth", authHeader);
        exchange.getResponseHeaders().add("ApiVersion", String.valueOf(apiVersion()));
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        send(exchange, 200, body);
    }

    private static void sendPlain(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    // endregion

    // region endpoints

    private JsonObject enrol(AuthorizedRequest request) {
        Phone phone = request.phone;
        phone.enrolled = true;
        JsonElement hardwareInfo = request.auth.get("HardwareInfo");
        phone.hardwareInfo = hardwareInfo != null && !hardwareInfo.isJsonNull() ? hardwareInfo.getAsString() : null;

        JsonObject answer = new JsonObject();
        answer.addProperty("KeySerialNumber", phone.keySerialNumber);
        answer.addProperty("KPinToken", Base64.getEncoder().encodeToString(phone.kPinToken));
        if (data.has("credentialSyncFrequencyMinutes")) {
            answer.addProperty("CredentialSyncFrequency", data.get("credentialSyncFrequencyMinutes").getAsInt());
        }
        return answer;
    }

    private JsonObject store(AuthorizedRequest request, String kind, String member) throws ErrorAnswer {
        requireEnrolled(request.phone);
        if (request.body == null || !request.body.has(member) || !request.body.get(member).isJsonArray()) {
            throw new ErrorAnswer(400, "BadRequest", member + " missing");
        }
        JsonArray items = request.body.getAsJsonArray(member);
        synchronized (uploads) {
            List<JsonObject> list = uploads.computeIfAbsent(kind, k -> new ArrayList<>());
            for (JsonElement item : items) {
                JsonObject stored = item.getAsJsonObject().deepCopy();
                stored.addProperty("UploadedByKeySerial", request.phone.keySerialNumber);
                list.add(stored);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("Accepted", items.size());
        return answer;
    }

    /**
     * The site's credentials for this phone: its identity and configuration cookies, an owner
     * permission for the site's system code and one permission per door, all valid from a day ago
     * for accessDays days.
     */
    private JsonObject credentials(AuthorizedRequest request) throws ErrorAnswer {
        Phone phone = request.phone;
        requireEnrolled(phone);

        JsonObject site = data.getAsJsonObject("site");
        long ownerId = site.get("ownerId").getAsLong();
        String siteName = site.get("name").getAsString();
        long systemCode = site.get("systemCode").getAsLong();
        byte[] siteKey = hex(site.get("siteKeyHex").getAsString());

        long now = System.currentTimeMillis();
        int startQuarter = quarterHours(now - 24 * 3600_000L);
        int endQuarter = quarterHours(now + data.get("accessDays").getAsLong() * 24 * 3600_000L);
        int number = 1;

        JsonObject document = new JsonObject();

        byte[] identity = new byte[24];
        header(identity, number++, 0);
        putUInt32(identity, 4, phone.keySerialNumber);
        putUInt32(identity, 8, systemCode);
        seal(identity, 16, siteKey);
        document.add("IdentityCredential", cookie(identity, ownerId, siteName));

        byte[] configuration = new byte[40];
        header(configuration, number++, 1);
        System.arraycopy(aesEcb(siteKey, phone.kPinToken), 0, configuration, 8, 16);
        configuration[25] = 0;
        putUInt24(configuration, 26, startQuarter);
        putUInt24(configuration, 29, endQuarter);
        seal(configuration, 32, siteKey);
        document.add("ConfigurationCredential", cookie(configuration, ownerId, siteName));

        byte[] owner = new byte[41];
        header(owner, number++, 51);
        putUInt32(owner, 4, systemCode);
        byte[] pdaBlock = new byte[16];
        putUInt32(pdaBlock, 0, systemCode);
        System.arraycopy("PDAKEY".getBytes(StandardCharsets.US_ASCII), 0, pdaBlock, 4, 6);
        owner[16] = 0x01;
        System.arraycopy(aesEcb(siteKey, pdaBlock), 0, owner, 17, 16);
        seal(owner, 33, siteKey);
        JsonArray owners = new JsonArray();
        JsonObject ownerPermission = cookie(owner, ownerId, siteName);
        ownerPermission.addProperty("PermissionId", 1000L * ownerId + 1); // the badge's id in the app
        owners.add(ownerPermission);
        document.add("OwnerPermissionCredentials", owners);

        JsonArray doors = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("doors")) {
            JsonObject door = element.getAsJsonObject();
            byte[] permission = new byte[32];
            header(permission, number++, 52);
            putUInt32(permission, 4, door.get("serialNumber").getAsLong());
            permission[8] = 1;          // version
            permission[9] = 0;          // quarter hours subtracted from both times
            permission[10] = 0x08;      // flag bits: start time present, no inline data
            putUInt24(permission, 11, startQuarter);
            putUInt24(permission, 14, endQuarter);
            seal(permission, 24, hex(door.get("keyHex").getAsString()));

            JsonObject json = cookie(permission, ownerId, siteName);
            json.addProperty("DeviceName", door.get("name").getAsString());
            if (door.has("description")) {
                json.addProperty("DeviceNameDescription", door.get("description").getAsString());
            }
            if (door.has("latitude")) {
                json.addProperty("GPSLatitude", door.get("latitude").getAsDouble());
                json.addProperty("GPSLongitude", door.get("longitude").getAsDouble());
            }
            json.addProperty("PermissionName", "Access " + door.get("name").getAsString());
            json.addProperty("PermissionId", 1000L * ownerId + 1); // one badge grants the site's doors
            doors.add(json);
        }
        document.add("DevicePermissionCredentials", doors);

        if (data.has("environmentKeys")) {
            JsonArray keys = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("environmentKeys")) {
                JsonObject key = element.getAsJsonObject();
                JsonObject json = new JsonObject();
                json.addProperty("Data", key.get("dataBase64").getAsString());
                json.addProperty("Version", key.get("version").getAsInt());
                keys.add(json);
            }
            document.add("EnvironmentPublicKeys", keys);
        }
        return document;
    }

    /** The site that owns the doors, with the system code as eight hex digits. */
    private JsonObject owners(AuthorizedRequest request) throws ErrorAnswer {
        requireEnrolled(request.phone);
        JsonObject site = data.getAsJsonObject("site");
        JsonObject owner = new JsonObject();
        owner.addProperty("ID", site.get("ownerId").getAsLong());
        owner.addProperty("Name", site.get("name").getAsString());
        owner.addProperty("SystemCode", String.format(Locale.US, "%08X", site.get("systemCode").getAsLong()));
        for (String[] field : new String[][] {{"address", "Address"}, {"webUrl", "WebUrl"}, {"email", "Email"}, {"phone", "Phone"}}) {
            if (site.has(field[0])) {
                owner.addProperty(field[1], site.get(field[0]).getAsString());
            }
        }
        owner.addProperty("IsInventoryOwner", false);
        owner.addProperty("MeteringRequired", false);
        JsonArray owners = new JsonArray();
        owners.add(owner);
        JsonObject answer = new JsonObject();
        answer.add("Owners", owners);
        return answer;
    }

    /**
     * A clock cookie for one door, bound to the nonce the door gave the phone: the WriteRtc command
     * byte, then AES-CBC under the door's key (IV = nonce) of the server time in seconds since
     * 2000-01-01 and the first 12 bytes of the nonce.
     */
    private JsonObject rtcCookie(AuthorizedRequest request) throws ErrorAnswer {
        requireEnrolled(request.phone);
        if (request.body == null || !request.body.has("DeviceSerialNumber") || !request.body.has("BrokerNonce")) {
            throw new ErrorAnswer(400, "BadRequest", "DeviceSerialNumber and BrokerNonce are required");
        }
        long serial = Long.parseLong(request.body.get("DeviceSerialNumber").getAsString().trim());
        byte[] nonce = Base64.getDecoder().decode(request.body.get("BrokerNonce").getAsString());
        if (nonce.length != 16) {
            throw new ErrorAnswer(400, "BadRequest", "BrokerNonce must be 16 bytes");
        }
        JsonObject door = findDoor(serial);
        if (door == null) {
            throw new ErrorAnswer(404, "DeviceNotFound", "No door " + serial);
        }
        long now = System.currentTimeMillis();
        byte[] block = new byte[16];
        putUInt32(block, 0, (now - EPOCH_2000_MS) / 1000L);
        System.arraycopy(nonce, 0, block, 4, 12);
        byte[] encrypted = aesCbc(Cipher.ENCRYPT_MODE, hex(door.get("keyHex").getAsString()), nonce, block);
        byte[] cookie = new byte[1 + encrypted.length];
        cookie[0] = (byte) COMMAND_WRITE_RTC;
        System.arraycopy(encrypted, 0, cookie, 1, encrypted.length);

        JsonObject answer = new JsonObject();
        answer.addProperty("RtcCookie", Base64.getEncoder().encodeToString(cookie));
        answer.addProperty("BrokerTime", now);
        return answer;
    }

    private static void requireEnrolled(Phone phone) throws ErrorAnswer {
        if (!phone.enrolled) {
            throw new ErrorAnswer(401, "NotEnrolled", "The phone has not enrolled");
        }
    }

    private JsonObject findDoor(long serial) {
        for (JsonElement element : data.getAsJsonArray("doors")) {
            if (element.getAsJsonObject().get("serialNumber").getAsLong() == serial) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private int apiVersion() {
        return data.has("apiVersion") ? data.get("apiVersion").getAsInt() : 10;
    }

    // endregion

    // region cookies and crypto

    private static JsonObject cookie(byte[] raw, long ownerId, String ownerName) {
        JsonObject json = new JsonObject();
        json.addProperty("Data", Base64.getEncoder().encodeToString(raw));
        json.addProperty("OwnerID", ownerId);
        json.addProperty("DeviceOwnerName", ownerName);
        return json;
    }

    private static void header(byte[] cookie, int number, int type) {
        cookie[0] = (byte) (number >> 8);
        cookie[1] = (byte) number;
        cookie[2] = (byte) type;
    }

    /** Last 8 bytes: the first 8 bytes of AES (ECB) of the cookie's first 16 bytes under key. */
    private static void seal(byte[] cookie, int offset, byte[] key) {
        byte[] mac = aesEcb(key, Arrays.copyOf(cookie, 16));
        System.arraycopy(mac, 0, cookie, offset, Math.min(8, cookie.length - offset));
    }

    static int quarterHours(long millis) {
        return (int) ((millis - EPOCH_2000_MS) / QUARTER_HOUR_MS);
    }

    private static void putUInt32(byte[] buffer, int offset, long value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    private static void putUInt24(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) (value >> 16);
        buffer[offset + 1] = (byte) (value >> 8);
        buffer[offset + 2] = (byte) value;
    }

    /** AES-CBC without padding; data to encrypt is zero-padded to the block size first. */
    static byte[] aesCbc(int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            byte[] input = mode == Cipher.ENCRYPT_MODE ? Arrays.copyOf(data, (data.length + 15) / 16 * 16) : data;
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(input);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] aesEcb(byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(Arrays.copyOf(block, (block.length + 15) / 16 * 16));
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
                zip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return out.toByteArray();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Gunzips; zero padding after the gzip member is ignored. */
    static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return readAll(in);
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] all = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, offset, part.length);
            offset += part.length;
        }
        return all;
    }

    /** The bytes of a credential code as users type it: Base32 (A-Z, 2-7), 26 characters for 16 bytes. */
    static byte[] base32(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (char c : text.replace("=", "").toUpperCase(Locale.US).toCharArray()) {
            int value = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            if (value < 0) {
                throw new IllegalArgumentException("Not Base32: " + text);
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xFF);
            }
        }
        return out.toByteArray();
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    // endregion
}
