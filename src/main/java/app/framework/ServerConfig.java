/*
 * Holds process-wide server settings in static fields: host name, session token and id, and
 * autosync state. Companion must be initialised before settings, whose initialiser calls
 * Companion.createDefaults; field order ensures this. Defaults start with autosync disabled but
 * requested.
 */
package app.framework;

import com.brivono.fs.trframework.TRFramework;

public abstract class ServerConfig {

    public static String sessionId;
    public static final Companion Companion = new Companion();
    public static TRFramework.AutosyncState settings = Companion.createDefaults();
    public static String sessionToken;
    /**
     * Readable and writable through Companion; the session token and id have only getters there
     * and stay null until assigned directly.
     */
    public static String serverHost = "api.sample.example";

    public static final class Companion {
        private TRFramework.AutosyncState createDefaults() {
            TRFramework.AutosyncState defaults = new TRFramework.AutosyncState();
            defaults.autosyncEnabled = Boolean.FALSE;
            defaults.autosyncRequested = Boolean.TRUE;
            return defaults;
        }

        public final String getServerHost() {
            return serverHost;
        }

        public final void setServerHost(String value) {
            serverHost = value;
        }

        public final TRFramework.AutosyncState getSettings() {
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
