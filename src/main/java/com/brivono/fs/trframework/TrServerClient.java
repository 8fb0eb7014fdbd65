package com.brivono.fs.trframework;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.JsonReader;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the credential server: enrols the phone (ensureAuthorized), syncs with it
 * (authorizeWithKey: uploads door events, beacon and debug logs, downloads credentials, keys and
 * the sites that own the doors), asks for its time (checkServerStatus) and for a lock clock cookie
 * (downloadRtcCookie).
 *
 * The host is the one the app passed to TRFramework.setAuthorizationCode (TRDatabase.getDns); the
 * endpoint paths below are relative to it. Every call except the time request carries the
 * ApiSession parameters (ID, Auth, apiVersion) and, where it sends data, a body encrypted the way
 * ApiSession decrypts answers: Base64 of AES-CBC (stored encryption key, IV = decoded client
 * challenge) over gzip JSON. Answers are checked and decrypted by ApiSession; an error answer is a
 * plain JSON body {"ErrorCode", "Message"}. Results are delivered on the main thread.
 */
final class TrServerClient {

    static final String PATH_AUTHORIZE = "trapi/authorize";
    static final String PATH_ACTIVITY = "trapi/activity";
    static final String PATH_BEACONS = "trapi/beacons";
    static final String PATH_DEBUG_LOGS = "trapi/logs";
    static final String PATH_CREDENTIALS = "trapi/credentials";
    static final String PATH_OWNERS = "trapi/owners";
    static final String PATH_RTC = "trapi/rtc";
    static final String PATH_TIME = "trapi/time";

    /** Records per upload request. */
    private static final int UPLOAD_BATCH = 100;
    /** Upper bound of upload requests of one kind in one sync. */
    private static final int MAX_UPLOAD_REQUESTS = 1000;

    interface StatusCallback {
        void onResult(FrameworkError error, JSONObject server);
    }

    interface RtcCookieCallback {
        void onResult(FrameworkError error, byte[] rtcCookie, long brokerTime);
    }

    private static TrServerClient instance;

    private final Context appContext;

    private TrServerClient(Context appContext) {
        this.appContext = appContext;
    }

    static synchronized void initialize(Context context) {
        instance = new TrServerClient(context != null ? context.getApplicationContext() : null);
    }

    static synchronized TrServerClient getInstance() {
        if (instance == null) {
            instance = new TrServerClient(null);
        }
        return instance;
    }

    // region operations

    /**
     * Enrols this phone with the server under the authorization id and encryption key that
     * setAuthorizationCode stored. The server answers with the key serial number and the kPin token;
     * once the token is stored the framework counts as authorized. Already authorized: null at once.
     */
    void ensureAuthorized(final TRFramework.ErrorDelegate callback) {
        final TRDatabase db = TRDatabase.sharedInstance();
        if (db != null && db.hasAuthorizedWithServer()) {
            deliver(callback, null);
            return;
        }

        JSONObject payload = new JSONObject();
        putSafe(payload, "HardwareInfo", getHardwareInfo());
        putSafe(payload, "FrameworkVersion", TRFramework.VERSION);
        putSafe(payload, "Platform", "Android");

        final Exchange exchange = newExchange(PATH_AUTHORIZE, payload);
        if (exchange.error != null) {
            deliver(callback, exchange.error);
            return;
        }

        new ApiRequestTask(response -> deliver(callback, onAuthorizeResponse(exchange, response))).execute(exchange.config);
    }

    /**
     * The sync. Runs in the background; the delegate gets null or the first error. The request's
     * response tells what was moved.
     */
    void authorizeWithKey(final SyncRequest request, final TRFramework.ErrorDelegate delegate) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            SyncCounter counter = new SyncCounter();
            FrameworkError error;
            try {
                error = runSync(request, counter);
            } catch (Exception ex) {
                error = FrameworkError.undefinedErrorWithCause("Caught exception in sync", ex);
            }
            Logger.debug(TrServerClient.class, "authorizeWithKey", "Sync done: " + counter + ", error: " + error);
            request.setResponse(counter);
            deliver(delegate, error);
        });
    }

    /**
     * Asks the server for its time. Needs only the stored host, not an enrolment: the answer is plain
     * JSON, for example {"ServerTime": 1765890000000, "ApiVersion": 10}.
     */
    void checkServerStatus(final StatusCallback callback) {
        final TRDatabase db = TRDatabase.sharedInstance();
        final String host = db != null ? db.getDns() : null;
        if (StringCodec.isNullOrEmpty(host)) {
            deliverStatus(callback, new FrameworkError(TrErrorCode.TRFrameworkErrorApiNotInitialized), null);
            return;
        }

        RequestConfig config = new RequestConfig();
        config.setUrl(UrlUtils.buildUrl(host, PATH_TIME));
        config.setMethod("GET");
        config.setTimeout(getTimeout(db));
        config.setHeaders(new HashMap());

        new ApiRequestTask(response -> {
            FrameworkError error = checkTransport(response);
            JSONObject json = null;
            if (error == null) {
                String text = bodyText(response);
                json = parseJsonObject(text);
                if (json == null) {
                    error = FrameworkError.unexpectedResponse(text, response, null);
                }
            }
            deliverStatus(callback, error, json);
        }).execute(config);
    }

    /**
     * Asks the server for the cookie that sets a lock's clock. The lock's nonce binds the cookie to
     * the current session; brokerTime is the lock time the cookie carries.
     */
    void downloadRtcCookie(byte[] brokerNonce, String deviceSerial, final RtcCookieCallback callback) {
        JSONObject payload = new JSONObject();
        putSafe(payload, "DeviceSerialNumber", deviceSerial);
        putSafe(payload, "BrokerNonce", brokerNonce != null ? Base64.encodeToString(brokerNonce, Base64.NO_WRAP) : null);

        final Exchange exchange = newExchange(PATH_RTC, payload);
        if (exchange.error != null) {
            deliverRtc(callback, exchange.error, null, 0);
            return;
        }

        new ApiRequestTask(response -> {
            FrameworkError error = finish(exchange, response, false);
            byte[] cookie = null;
            long brokerTime = 0;
            if (error == null) {
                JSONObject body = bodyJson(exchange);
                String cookieText = body != null ? body.optString("RtcCookie", null) : null;
                if (cookieText == null) {
                    error = FrameworkError.missingBodyField("RtcCookie", response);
                } else if (!body.has("BrokerTime")) {
                    error = FrameworkError.missingBodyField("BrokerTime", response);
                } else {
                    cookie = Base64.decode(cookieText, Base64.NO_WRAP);
                    brokerTime = body.optLong("BrokerTime");
                }
            }
            if (error != null) {
                // The caller only learns that the download failed; the reason stays in the log.
                Logger.debug(TrServerClient.class, "downloadRtcCookie", error);
            }
            deliverRtc(callback, error, cookie, brokerTime);
        }).execute(exchange.config);
    }

    // endregion

    // region sync steps

    private FrameworkError runSync(SyncRequest request, SyncCounter counter) {
        TRDatabase db = TRDatabase.sharedInstance();
        if (db == null || !db.hasAuthorizedWithServer()) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorApiNotInitialized);
        }

        FrameworkError error = null;
        if (request.needsUpload()) {
            error = uploadTracking(db, counter);
            if (error == null && TRFramework.supportsFeatureStatic(TaskType.BeaconLogging)) {
                error = uploadBeacons(db, counter);
            }
            if (error == null) {
                error = uploadDebugLogs(db, counter);
            }
        }
        if (error == null && request.needsCredentials()) {
            error = downloadCredentials(db, counter);
            if (error == null) {
                error = downloadOwners(db);
            }
        }
        return error;
    }

    private FrameworkError uploadTracking(TRDatabase db, SyncCounter counter) {
        for (int i = 0; i < MAX_UPLOAD_REQUESTS; i++) {
            ArrayList<TrackingRecord> batch = db.listOldestTrackings(UPLOAD_BATCH);
            if (batch == null || batch.isEmpty()) {
                break;
            }
            JSONArray items = new JSONArray();
            for (TrackingRecord record : batch) {
                items.put(record.toJson());
            }
            FrameworkError error = upload(PATH_ACTIVITY, "Activity", items);
            if (error != null) {
                return error;
            }
            // Deleting empties the list, so its size is taken first.
            int count = batch.size();
            db.deleteTrackingList(batch);
            counter.trackingUploaded += count;
            if (count < UPLOAD_BATCH) {
                break;
            }
        }
        return null;
    }

    private FrameworkError uploadBeacons(TRDatabase db, SyncCounter counter) {
        long until = System.currentTimeMillis();
        for (int i = 0; i < MAX_UPLOAD_REQUESTS; i++) {
            ArrayList<BeaconRecord> batch = db.listOldestBeacondLogs(UPLOAD_BATCH, until);
            if (batch == null || batch.isEmpty()) {
                break;
            }
            JSONArray items = new JSONArray();
            for (BeaconRecord record : batch) {
                items.put(record.toJson());
            }
            FrameworkError error = upload(PATH_BEACONS, "Beacons", items);
            if (error != null) {
                return error;
            }
            // Deleting empties the list, so its size is taken first.
            int count = batch.size();
            db.deleteBeaconLogList(batch);
            counter.beaconsUploaded += count;
            if (count < UPLOAD_BATCH) {
                break;
            }
        }
        return null;
    }

    private FrameworkError uploadDebugLogs(TRDatabase db, SyncCounter counter) {
        for (int i = 0; i < MAX_UPLOAD_REQUESTS; i++) {
            ArrayList<UploadTrackedRow> batch = db.listOldestPendingDebugLog(UPLOAD_BATCH);
            if (batch == null || batch.isEmpty()) {
                break;
            }
            JSONArray items = new JSONArray();
            for (UploadTrackedRow record : batch) {
                items.put(record.toJson());
            }
            FrameworkError error = upload(PATH_DEBUG_LOGS, "Logs", items);
            if (error != null) {
                return error;
            }
            // Deleting empties the list, so its size is taken first.
            int count = batch.size();
            db.deleteDebugLogList(batch);
            counter.debugLogsUploaded += count;
            if (count < UPLOAD_BATCH) {
                break;
            }
        }
        return null;
    }

    /**
     * Downloads the phone's credentials and keys as one gzip JSON document and hands the stream to
     * TRDatabase, which replaces the stored cookies and environment keys with it.
     */
    private FrameworkError downloadCredentials(TRDatabase db, SyncCounter counter) {
        JSONObject payload = new JSONObject();
        putSafe(payload, "KeySerialNumber", db.getKeySerialNumber());

        Exchange exchange = send(PATH_CREDENTIALS, payload, true);
        if (exchange.error != null) {
            return exchange.error;
        }
        if (!(exchange.session.parsedBody instanceof JsonReader)) {
            return FrameworkError.missingBodyField("Credentials", exchange.response);
        }
        JsonReader reader = (JsonReader) exchange.session.parsedBody;
        try {
            db.bulkInsertCookiesFromJsonReader(reader);
        } finally {
            try {
                reader.close();
            } catch (Exception ignored) {
            }
        }
        counter.credentialsDownloaded = true;
        return null;
    }

    /**
     * Replaces the stored sites (owners: name, system code, contact details, logo and photos) with
     * the server's list; getLocalDeviceOwner reads them.
     */
    private FrameworkError downloadOwners(TRDatabase db) {
        Exchange exchange = send(PATH_OWNERS, new JSONObject(), false);
        if (exchange.error != null) {
            return exchange.error;
        }
        JSONObject body = bodyJson(exchange);
        JSONArray owners = body != null ? body.optJSONArray("Owners") : null;
        if (owners == null) {
            return FrameworkError.missingBodyField("Owners", exchange.response);
        }
        db.truncateTable("tr_owner_photo");
        db.truncateTable("tr_owner_data");
        for (int i = 0; i < owners.length(); i++) {
            JSONObject json = owners.optJSONObject(i);
            if (json == null) {
                continue;
            }
            OwnerRow owner = new OwnerRow();
            owner.fromJson(json);
            db.addObject(OwnerRow.class, owner);
            if (owner.images != null) {
                for (OwnerPhotoRow photo : owner.images) {
                    db.addObject(OwnerPhotoRow.class, photo);
                }
            }
        }
        return null;
    }

    private FrameworkError upload(String path, String member, JSONArray items) {
        JSONObject payload = new JSONObject();
        putSafe(payload, member, items);
        return send(path, payload, false).error;
    }

    // endregion

    // region exchange

    /**
     * One request with its ApiSession; error is set when the request could not be made or failed.
     */
    private static final class Exchange {
        ApiSession session;
        RequestConfig config;
        ResponseData response;
        FrameworkError error;
    }

    /**
     * Builds an authenticated POST to path; payload (may be null) becomes the encrypted body.
     */
    private Exchange newExchange(String path, JSONObject payload) {
        Exchange exchange = new Exchange();
        TRDatabase db = TRDatabase.sharedInstance();
        if (db == null || !db.hasClientBeenAuthorized()) {
            exchange.error = new FrameworkError(TrErrorCode.TRFrameworkErrorApiNotInitialized);
            return exchange;
        }

        byte[] encryptionKey = db.getEncryptionKey();
        ApiSession session = new ApiSession(encryptionKey, getHardwareInfo());
        session.sessionKey = encryptionKey;
        session.authorizationIdBytes = db.getAuthorizationId();
        String syncCode = db.getSyncToken();
        if (!StringCodec.isNullOrEmpty(syncCode)) {
            session.syncCode = syncCode;
        }

        RequestConfig config = new RequestConfig();
        config.setUrl(UrlUtils.buildUrl(db.getDns(), path));
        config.setMethod("POST");
        config.setTimeout(getTimeout(db));
        config.setHeaders(session.buildRequestParams());
        if (payload != null) {
            byte[] bodyIv = Base64.decode(session.clientChallenge, Base64.DEFAULT);
            String body = CipherHelper.encodeToBase64(session.sessionKey, bodyIv, payload.toString(), session.isEncrypted());
            config.setBody(StringCodec.toUtf8Bytes(body));
        }

        exchange.session = session;
        exchange.config = config;
        return exchange;
    }

    /**
     * Runs an exchange on the calling (background) thread, with ApiRequestTask's retries.
     */
    private Exchange send(String path, JSONObject payload, boolean streamBody) {
        Exchange exchange = newExchange(path, payload);
        if (exchange.error == null) {
            ResponseData response = new ApiRequestTask(null).executeRequest(exchange.config);
            exchange.error = finish(exchange, response, streamBody);
        }
        return exchange;
    }

    /**
     * Checks an answer: transport, HTTP status and error body, Auth header, body. On success the
     * server's sync code and API version are stored.
     */
    private FrameworkError finish(Exchange exchange, ResponseData response, boolean streamBody) {
        exchange.response = response;
        FrameworkError error = checkTransport(response);
        if (error != null) {
            return error;
        }

        error = exchange.session.parseAuthResponse(response);
        if (error == null) {
            error = exchange.session.parseBody(response, !streamBody);
        }
        if (error == null) {
            TRDatabase db = TRDatabase.sharedInstance();
            if (!StringCodec.isNullOrEmpty(exchange.session.serverSyncCode)) {
                db.saveSyncToken(exchange.session.serverSyncCode);
            }
            if (exchange.session.apiVersion > 0) {
                db.saveServerApiVersion(exchange.session.apiVersion);
            }
        }
        return error;
    }

    /**
     * Network failure, timeout, or an HTTP status other than 2xx; null when the answer arrived.
     */
    private static FrameworkError checkTransport(ResponseData response) {
        if (response == null) {
            return FrameworkError.undefinedError("No response from the credential server");
        }
        Exception exception = response.getException();
        if (exception != null) {
            if (exception instanceof SocketTimeoutException) {
                return FrameworkError.serverTimeout(response);
            }
            return FrameworkError.networkFailure(response);
        }
        if (!response.isSuccess()) {
            return errorFromBody(response);
        }
        return null;
    }

    /**
     * An error answer: {"ErrorCode": ..., "Message": ...} goes through FrameworkError's table of
     * server codes; without it a 401 means the authorization is gone, anything else is unexpected.
     */
    private static FrameworkError errorFromBody(ResponseData response) {
        String text = bodyText(response);
        JSONObject json = parseJsonObject(text);
        if (json != null && json.has("ErrorCode")) {
            HashMap params = new HashMap();
            params.put("ErrorCode", json.optString("ErrorCode"));
            params.put("Message", json.optString("Message"));
            return FrameworkError.fromJsonResponse(json, response, params);
        }
        if (response.getStatusCode() == 401) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorAuthorizationInvalidated);
        }
        return FrameworkError.unexpectedResponse(text, response, null);
    }

    private FrameworkError onAuthorizeResponse(Exchange exchange, ResponseData response) {
        FrameworkError error = finish(exchange, response, false);
        if (error != null) {
            return error;
        }
        JSONObject body = bodyJson(exchange);
        if (body == null) {
            return FrameworkError.unexpectedResponse(String.valueOf(exchange.session.parsedBody), response, null);
        }
        String kPinToken = body.optString("KPinToken", null);
        if (kPinToken == null) {
            return FrameworkError.missingBodyField("KPinToken", response);
        }
        if (!body.has("KeySerialNumber")) {
            return FrameworkError.missingBodyField("KeySerialNumber", response);
        }

        TRDatabase db = TRDatabase.sharedInstance();
        db.saveKeySerialNumber(body.optLong("KeySerialNumber"));
        if (body.has("CredentialSyncFrequency")) {
            db.setCredentialSyncFrequency(body.optInt("CredentialSyncFrequency"));
        }
        db.saveKPinToken(Base64.decode(kPinToken, Base64.NO_WRAP));
        return null;
    }

    // endregion

    // region helpers

    private static JSONObject bodyJson(Exchange exchange) {
        Object body = exchange.session.parsedBody;
        if (body instanceof JSONObject) {
            return (JSONObject) body;
        }
        if (body instanceof String) {
            return parseJsonObject((String) body);
        }
        return null;
    }

    private static String bodyText(ResponseData response) {
        Object body = response.getBody();
        if (body instanceof byte[]) {
            return DataConverter.bytesToUtf8Lenient((byte[]) body);
        }
        return body != null ? body.toString() : null;
    }

    private static JSONObject parseJsonObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception ex) {
            return null;
        }
    }

    private static void putSafe(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception ex) {
            Logger.logException(TrServerClient.class, "putSafe", ex);
        }
    }

    private static int getTimeout(TRDatabase db) {
        return (int) Math.min(Integer.MAX_VALUE, db.getSyncTimeout());
    }

    /**
     * What the phone tells the server about itself, e.g. "Android 15; Pixel 8; com.example 1.2".
     */
    private String getHardwareInfo() {
        StringBuilder info = new StringBuilder("Android ").append(DeviceInfo.getOsVersion()).append("; ").append(DeviceInfo.getDeviceModel());
        if (appContext != null) {
            info.append("; ").append(DeviceInfo.getAppName(appContext)).append(' ').append(DeviceInfo.getAppVersion(appContext));
        }
        return info.toString();
    }

    private static void deliver(final TRFramework.ErrorDelegate callback, final FrameworkError error) {
        if (callback != null) {
            Sleeper.post(() -> callback.onError(error));
        }
    }

    private static void deliverStatus(final StatusCallback callback, final FrameworkError error, final JSONObject server) {
        if (callback != null) {
            Sleeper.post(() -> callback.onResult(error, server));
        }
    }

    private static void deliverRtc(final RtcCookieCallback callback, final FrameworkError error, final byte[] cookie, final long brokerTime) {
        if (callback != null) {
            Sleeper.post(() -> callback.onResult(error, cookie, brokerTime));
        }
    }

    // endregion
}
