/*
 * Maps a JSON object of server addresses, one per service name, into thirteen string fields via
 * Gson. Every key contains a colon, which no Java identifier may hold, so each field relies on
 * @SerializedName to bind to its key. Only the core, credential and people server values have
 * getters. The other ten are read in this class only by equals, hashCode and toString.
 */
package api.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import kotlin.jvm.internal.Intrinsics;

public final class ServiceDetailsResponse {

    /**
     * Each value must match the JSON key character for character, including case and the prefix
     * before the colon. Gson matches keys exactly, so a mismatch leaves the field null without an
     * error.
     */
    private static final String JSON_CORE_SERVER = "Cumulus:CoreServer";
    private static final String JSON_CREDENTIAL_SERVER = "Cumulus:CredentialServer";
    private static final String JSON_IDENTITY_SERVER = "Cumulus:IdentityServer";
    private static final String JSON_LIVE_SERVER = "Cumulus:LiveServer";
    private static final String JSON_CROWD_SERVER = "Cumulus:CrowdServer";
    private static final String JSON_LOG_SERVER = "Cumulus:LogServer";
    private static final String JSON_DIAGNOSTICS_SERVER = "Cumulus:DiagnosticsServer";
    private static final String JSON_HEALTH_SERVER = "Cumulus:HealthServer";
    /**
     * JSON_PORTAL_UI_SERVER and JSON_CUMULUS_UI_SERVER share the part after the colon and differ
     * only in the prefix, so their two fields hold separate keys and must stay distinct.
     */
    private static final String JSON_PORTAL_UI_SERVER = "Portal:UIServer";
    private static final String JSON_ACCOUNTS_SERVER = "Cumulus:AccountsServer";
    private static final String JSON_CUMULUS_UI_SERVER = "Cumulus:UIServer";
    private static final String JSON_PEOPLE_SERVER = "Cumulus:PeopleServer";
    private static final String JSON_IOT_SERVER = "Cumulus:IoTServer";

    /**
     * All thirteen fields are Strings that stay null when their key is absent, so each getter can
     * return null and callers must check before use.
     */
    @Expose
    @SerializedName(JSON_CORE_SERVER)
    private String coreServer;
    @Expose
    @SerializedName(JSON_CREDENTIAL_SERVER)
    private String credentialServer;
    @Expose
    @SerializedName(JSON_IDENTITY_SERVER)
    private String identityServer;
    @Expose
    @SerializedName(JSON_LIVE_SERVER)
    private String liveServer;
    @Expose
    @SerializedName(JSON_CROWD_SERVER)
    private String crowdServer;

    @Expose
    @SerializedName(JSON_LOG_SERVER)
    private String logServer;
    @Expose
    @SerializedName(JSON_DIAGNOSTICS_SERVER)
    private String diagnosticsServer;

    @Expose
    @SerializedName(JSON_HEALTH_SERVER)
    private String healthServer;
    @Expose
    @SerializedName(JSON_PORTAL_UI_SERVER)
    private String portalUiServer;
    @Expose
    @SerializedName(JSON_ACCOUNTS_SERVER)
    private String accountsServer;
    @Expose
    @SerializedName(JSON_CUMULUS_UI_SERVER)
    private String cumulusUiServer;
    @Expose
    @SerializedName(JSON_PEOPLE_SERVER)
    private String peopleServer;
    @Expose
    @SerializedName(JSON_IOT_SERVER)
    private String iotServer;


    /**
     * Returns the value exactly as received, with no trimming or validation in this class.
     */
    public String getCoreServer() {
        return coreServer;
    }

    public String getCredentialServer() {
        return credentialServer;
    }

    public String getPeopleServer() {
        return peopleServer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof ServiceDetailsResponse) {
            ServiceDetailsResponse that = (ServiceDetailsResponse) o;

            // Makes thirteen null-tolerant comparisons in declaration order, and the first
            // differing address ends the check.
            if (!Intrinsics.areEqual(coreServer, that.coreServer)) return false;
            if (!Intrinsics.areEqual(credentialServer, that.credentialServer)) return false;
            if (!Intrinsics.areEqual(identityServer, that.identityServer)) return false;
            if (!Intrinsics.areEqual(liveServer, that.liveServer)) return false;
            if (!Intrinsics.areEqual(crowdServer, that.crowdServer)) return false;
            if (!Intrinsics.areEqual(logServer, that.logServer)) return false;
            if (!Intrinsics.areEqual(diagnosticsServer, that.diagnosticsServer)) return false;
            if (!Intrinsics.areEqual(healthServer, that.healthServer)) return false;
            if (!Intrinsics.areEqual(portalUiServer, that.portalUiServer)) return false;
            if (!Intrinsics.areEqual(accountsServer, that.accountsServer)) return false;
            if (!Intrinsics.areEqual(cumulusUiServer, that.cumulusUiServer)) return false;
            if (!Intrinsics.areEqual(peopleServer, that.peopleServer)) return false;
            if (!Intrinsics.areEqual(iotServer, that.iotServer)) return false;

            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same thirteen fields as equals, so equal instances always hash alike. An
        // instance with every key absent hashes to 0, and one with only iotServer set hashes to
        // that string's hash alone, because iotServer is folded last.
        int result = coreServer == null ? 0 : coreServer.hashCode();
        result = 31 * result + (credentialServer == null ? 0 : credentialServer.hashCode());
        result = 31 * result + (identityServer == null ? 0 : identityServer.hashCode());
        result = 31 * result + (liveServer == null ? 0 : liveServer.hashCode());
        result = 31 * result + (crowdServer == null ? 0 : crowdServer.hashCode());
        result = 31 * result + (logServer == null ? 0 : logServer.hashCode());
        result = 31 * result + (diagnosticsServer == null ? 0 : diagnosticsServer.hashCode());
        result = 31 * result + (healthServer == null ? 0 : healthServer.hashCode());
        result = 31 * result + (portalUiServer == null ? 0 : portalUiServer.hashCode());
        result = 31 * result + (accountsServer == null ? 0 : accountsServer.hashCode());
        result = 31 * result + (cumulusUiServer == null ? 0 : cumulusUiServer.hashCode());
        result = 31 * result + (peopleServer == null ? 0 : peopleServer.hashCode());
        result = 31 * result + (iotServer == null ? 0 : iotServer.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Labels mostly drop the prefix before the colon, so CoreServer here stands for the key
        // ending in CoreServer. The two UI servers keep a prefix in their labels to stay apart.
        return "ServiceDetailsResponseModel(CoreServer=" + coreServer + ", CredentialServer=" + credentialServer + ", IdentityServer=" + identityServer + ", LiveServer=" + liveServer + ", CrowdServer=" + crowdServer + ", LogServer=" + logServer + ", DiagnosticsServer=" + diagnosticsServer + ", HealthServer=" + healthServer + ", PortalUIServer=" + portalUiServer + ", AccountsServer=" + accountsServer + ", CumulusUIServer=" + cumulusUiServer + ", PeopleServer=" + peopleServer + ", IoTServer=" + iotServer + ")";
    }
}
