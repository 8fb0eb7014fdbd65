/*
 * Keeps the state of one authenticated exchange with the server: it builds the encrypted auth
 * parameters for a request, validates the server's Auth header, and decrypts the response body.
 * The constructor draws a random 16-byte client challenge, which buildRequestParams sends inside
 * the encrypted payload. parseAuthResponse accepts the reply only if the server echoes the same
 * challenge, and parseBody then uses that challenge, Base64-decoded, as the body key. sessionKey
 * and authorizationIdBytes are read here but assigned elsewhere. Both parse methods return null on
 * success and a FrameworkError otherwise, catching every exception.
 */
package com.brivono.fs.trframework;

import android.util.Base64;
import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

class ApiSession {

    private final byte[] encryptionKey;
    private final String hardwareInfo;
    byte[] sessionKey;
    byte[] authorizationIdBytes;
    private String authorizationId;
    /**
     * Base64 of 16 random bytes; it is compared with the echo in the Auth reply and decoded into
     * the body key.
     */
    String clientChallenge;
    String syncCode;
    String serverSyncCode;
    private String serverChallenge;
    private final int encryptionVersion = 3;

    boolean serverSupportsVersionInfo = false;
    int apiVersion = 0;
    Object parsedBody; // parsed JSON value, the decrypted string, or a streaming JsonReader

    ApiSession(byte[] encryptionKey, String hardwareInfo) {
        super();
        this.encryptionKey = encryptionKey;
        this.hardwareInfo = hardwareInfo;
        this.clientChallenge = generateClientChallenge();
        this.syncCode = "0000";
    }

    private Object parseValue(String jsonString) {
        // try a JSON object first, then a JSON array
        Object result = JsonUtil.parseJsonObject(jsonString);
        if (result == null) {
            result = JsonUtil.parseJsonArray(jsonString);
        }
        return result;
    }

    private String buildAuthPayload() {
        Map<String, Object> data = new HashMap<>();
        data.put("AuthorizationID", authorizationId);
        data.put("SyncCode", syncCode);
        data.put("HardwareInfo", hardwareInfo);
        data.put("ClientChallenge", clientChallenge);
        return JsonUtil.toJsonString(data);
    }

    /**
     * A null on either side counts as a mismatch, so a missing echo can never pass.
     */
    private boolean challengeMatches() {
        return (this.clientChallenge != null && this.serverChallenge != null && this.clientChallenge.equals(this.serverChallenge));
    }

    /**
     * Constant true, so in parseBody the challenge always replaces encryptionKey as the body key
     * and the stream branch always gunzips.
     */
    final boolean isEncrypted() {
        return true;
    }

    /**
     * Side effect: when authorizationIdBytes is set, it overwrites authorizationId with its Base64
     * form, which buildAuthPayload then reads.
     */
    private String buildAuthHeader() {
        if (authorizationIdBytes != null) {
            authorizationId = Base64.encodeToString(authorizationIdBytes, Base64.NO_WRAP);
        }

        Map<String, Object> data = new HashMap<>();
        data.put("AuthorizationID", authorizationId);
        data.put("EncryptionVersion", 3);
        return JsonUtil.toJsonString(data);
    }

    private String generateClientChallenge() {
        return Base64.encodeToString(CipherHelper.randomBytes(16), Base64.NO_WRAP);
    }

    /**
     * Checks run in this order: Auth header present, decryption succeeds, ClientChallenge and
     * SyncCode present, challenge matches. serverSyncCode, serverChallenge and
     * serverSupportsVersionInfo are stored before those checks, so they change even when an error
     * is returned. apiVersion is only updated once every check passes.
     */
    final FrameworkError parseAuthResponse(ResponseData responseData) {
        try {
            String authHeader = responseData.getFirstHeader("Auth");
            if (authHeader == null) {
                return FrameworkError.missingHeaderField("Auth", responseData);
            }

            String jsonAuthString = CipherHelper.decryptBase64String(sessionKey, encryptionKey, authHeader, isEncrypted());
            if (jsonAuthString == null) {
                return FrameworkError.fromServerResponse(ServerErrorCode.TRServerErrorCodeDecryptFailed, responseData, null);
            }

            Logger.debug(getClass(), "parseResponse", "Auth Header JSON decrypted");

            final JSONObject json = new JSONObject(jsonAuthString);
            serverSyncCode = JsonUtil.getString(json, "SyncCode");
            serverChallenge = JsonUtil.getString(json, "ClientChallenge");
            serverSupportsVersionInfo = JsonUtil.getBoolean(json, "ServerSupportsVersionInfo", false);
            if (serverChallenge == null) {
                return FrameworkError.missingHeaderField("Auth.ClientChallenge", responseData);
            }
            if (serverSyncCode == null) {
                return FrameworkError.missingHeaderField("Auth.SyncCode", responseData);
            }
            if  (!challengeMatches()) {
                ServerErrorCode errorCode = ServerErrorCode.TRServerErrorCodeClientChallengeMismatch;
                return FrameworkError.fromServerResponse(errorCode, responseData, null);
            }

            String serverApiVersion = responseData.getFirstHeader("ApiVersion");
            apiVersion  = StringParser.parseIntOrDefault(serverApiVersion, 0);

            // all good, no error object.
            return null;
        } catch (Exception ex) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorUndefined, ex);
        }
    }

    /**
     * The body is Base64 text that is decoded and then decrypted. Only a non-empty byte[] body is
     * handled; any other body leaves parsedBody as it was and still returns null, so the return
     * value alone does not show whether a body was parsed.
     */
    final FrameworkError parseBody(ResponseData responseData, boolean useStringEncryption) {
        try {
            byte[] webKey = this.encryptionKey;
            if (isEncrypted()) {
                webKey = Base64.decode(this.clientChallenge, Base64.DEFAULT);
            }

            Object responseBody = responseData.getBody();
            if (responseBody instanceof byte[]) {
                byte[] body = (byte[]) responseBody;
                if (body.length > 0) {
                    byte[] bodyBytes = Base64.decode(body, Base64.DEFAULT);
                    if (useStringEncryption) {
                        String json = CipherHelper.decryptToString(sessionKey, webKey, bodyBytes, isEncrypted());
                        this.parsedBody = parseValue(json);
                        // Decrypted text that is neither a JSON object nor a JSON array is kept as
                        // the raw string.
                        if (parsedBody == null) {
                            parsedBody = json;
                        }
                        Logger.debug(getClass(), "parseBody", "Body JSON decrypted");
                    } else {
                        byte[] clearData = CipherHelper.cbcDecrypt(sessionKey, webKey, bodyBytes, !isEncrypted());
                        InputStream respBodyIn = new ByteArrayInputStream(clearData);
                        // The reader wraps a gzip stream over the decrypted bytes and is handed on
                        // unread. GZIPInputStream reads the gzip header on construction, so a bad
                        // header fails here, while later data errors surface only when the reader
                        // is consumed.
                        if (isEncrypted()) {
                            InputStream bufferedIn = new BufferedInputStream(respBodyIn);
                            InputStream gzipInputStream = new GZIPInputStream(bufferedIn);
                            InputStreamReader respBodyReader = new InputStreamReader(gzipInputStream);
                            JsonReader reader = new JsonReader(respBodyReader);
                            parsedBody = reader;
                        } else {
                            InputStreamReader respBodyReader = new InputStreamReader(respBodyIn);
                            parsedBody = new JsonReader(respBodyReader);
                        }
                    }
                }
            }
            return null;
        } catch (Exception ex) {
            return new FrameworkError(TrErrorCode.TRFrameworkErrorUndefined, ex);
        }
    }

    /**
     * The header is built before the payload because buildAuthHeader refreshes authorizationId,
     * which the payload also carries. "ID" holds plain JSON with the authorization ID and
     * encryption version 3, "Auth" holds the encrypted payload, and apiVersion is always "10".
     */
    final HashMap buildRequestParams() {
        String authHeader = buildAuthHeader();
        String authPayload = buildAuthPayload();
        String base64 = CipherHelper.encodeToBase64(sessionKey, encryptionKey, authPayload, isEncrypted());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ID", authHeader);
        params.put("Auth", base64);
        params.put("apiVersion", String.valueOf(10));
        return params;
    }

}
