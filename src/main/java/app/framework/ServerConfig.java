package app.framework;

import com.brivono.fs.trframework.I1_2;

/**
 * Process-wide server settings kept in static fields, so every caller shares one copy.
 */
public abstract class ServerConfig {

    public static String sessionId;
    public static final Companion Companion = new Companion();
    /**
     * Static fields initialize in text order, and Companion must already exist here. Swapping this
     * line with the one above would throw NullPointerException at class load.
     */
    public static I1_2.b_2 settings = Companion.createDefaults();
    /**
     * Only getters exist here for the session fields, so they stay null unless assigned elsewhere.
     */
    public static String sessionToken;
    public static String serverHost = "api.sample.example";

    public static final class Companion {
        private I1_2.b_2 createDefaults() {
            I1_2.b_2 defaults = new I1_2.b_2();
            defaults.a = Boolean.FALSE;
            defaults.b = Boolean.TRUE;
            return defaults;
        }

        public final String getServerHost() {
            return serverHost;
        }

        public final void setServerHost(String value) {
            serverHost = value;
        }

        public final I1_2.b_2 getSettings() {
            return settings;
        }

        public final String getSessionToken() {
            return sessionToken;
        }

        public final String getSessionId() {
            return sessionId;
        }
    }
}
