/*
 * Shared configuration for the cloud features: preference keys, identity URLs, the app code, the
 * attempt limit and one mutable active identity URL, all held in static fields. A single accessor
 * instance exposes the same getters and adds behaviour on top. It signs strings with HMAC-SHA256
 * as Base64, shows the cloud backup and cloud connect prompts according to stored reminder times,
 * and asks whether to restore found backup data. The static block makes the production URL active
 * until loadServerUrl or a setter replaces it. Static helpers also supply a persisted device id
 * and the app's SMS hash.
 */
package app.cumulus2;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import backup.BackupSettingsManager;

import dialogs.DialogHelper;

import logging2.OmcLog;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.CloudBackupPromptActivity;
import com.brivono.lenel.omc.cumulus.activities.CloudConnectActivity;

import utils.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.widget.Toast;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every static field is final except activeIdentityUrl, the only value that changes after class
 * load.
 */
public abstract class CumulusConfig {
    /**
     * Created once in the static block; callers reach the configuration through it or through the
     * static getters.
     */
    public static final CumulusConfigAccessor accessor;
    private static final String appCode;
    private static final int attemptLimit = 30;
    /**
     * Starts as prodIdentityUrl and is replaced only through setActiveIdentityUrl, which
     * loadServerUrl also uses.
     */
    private static String activeIdentityUrl;
    private static final String appName = "Cumulus";
    private static final String authCodeKey = "AUTH_CODE";
    private static final String clientId = "YOUR_CLIENT_ID";
    private static final String countryCodeKey = "COUNTRY_CODE";
    private static final String countryNameKey = "COUNTRY_NAME";
    private static final String devIdentityUrl = "https://auth-dev.example/";
    private static final String hmacAlgorithm = "HmacSHA256";
    private static final String launchFromKey = "LAUNCH_FROM";
    private static final String mobileNumberKey = "MOBILE_NUMBER";
    private static final String mobileWithCountryKey = "MOBILE_NUMBER_WITH_COUNTRY_CODE";
    private static final String preferencesFile = "user_preferences.json";
    private static final String prodIdentityUrl;
    private static final String qaIdentityUrl = "https://auth-qa.example/";
    private static final String resendAttemptKey = "RESEND_VERIFY_CODE_ATTEMPT";
    private static final String resendLockoutKey = "RESEND_VERIFY_CODE_LOCKOUT_TIME";
    private static final String serverUrlKey = "SERVER_URL";
    private static final String emailKey = "EMAIL";
    private static final String sessionTokenKey = "SESSION_TOKEN";
    private static final String userNameKey = "USER_NAME";

    public static final class CumulusConfigAccessor {
        private CumulusConfigAccessor() {
        }

        /**
         * Used by the static block, which passes null; the marker argument is not read.
         */
        public CumulusConfigAccessor(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Handles the dialog button. Only Positive shows a toast, applies backupData through
         * BackupSettingsManager and reports true. Any other button type, including null, reports
         * false and applies nothing.
         */
        private static final void onRestoreBackupAnswer(Activity activity, String backupData, Function1 callback, DialogHelper.ButtonType buttonType) {
            Intrinsics.checkNotNullParameter(activity, "$activity");
            Intrinsics.checkNotNullParameter(backupData, "$backupData");
            Intrinsics.checkNotNullParameter(callback, "$callback");
            if (buttonType == DialogHelper.ButtonType.Positive) {
                OmcLog.debug("Backup settings restored");
                Toast.makeText(activity, R.string.ok_restored_cumulus_cloud_backup_setting_successfully, Toast.LENGTH_LONG).show();
                BackupSettingsManager.Companion.getInstance().applyNewBackupData(backupData);
                callback.invoke(Boolean.TRUE);
                return;
            }
            OmcLog.debug("Backup settings not restored by the user");
            callback.invoke(Boolean.FALSE);
        }

        /**
         * Keys HMAC-SHA256 with the UTF-8 bytes of secretKey and MACs the UTF-8 bytes of data.
         * Returns the 32-byte tag as Base64 on one line, which is 44 characters including one '='
         * of padding. Any exception is logged and gives an empty string instead of a tag, so
         * callers get no exception on failure.
         */
        private final String computeHmacSha256(String data, String secretKey) {
            try {
                Mac mac = Mac.getInstance(getHmacAlgorithm());
                Charset charset = Charsets.UTF_8;
                byte[] bytes = secretKey.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                mac.init(new SecretKeySpec(bytes, getHmacAlgorithm()));
                byte[] bytes2 = data.getBytes(charset);
                Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
                byte[] doFinal = mac.doFinal(bytes2);
                return Base64.encodeToString(doFinal, Base64.NO_WRAP);
            } catch (Exception e) {
                OmcLog.error(CumulusConfig.class, "getHMACSHA256Hash()", e);
                return "";
            }
        }

        /**
         * Shows the confirm dialog and returns at once. The callback runs later from
         * onRestoreBackupAnswer with the user's choice.
         */
        public final void askRestoreBackup(final Activity activity, final String backupData, final Function1 callback) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(backupData, "backupData");
            Intrinsics.checkNotNullParameter(callback, "callback");
            OmcLog.debug("Backup Data exists in cumulus. Asking user to restore or not");
            DialogHelper.showConfirmDialog(activity, activity.getString(R.string.backup_exist), activity.getString(R.string.restore_backup_msg_1), activity.getString(2131821083), activity.getString(R.string.no),
                    buttonType -> onRestoreBackupAnswer(activity, backupData, callback, buttonType));
        }

        public final String getActiveIdentityUrl() {
            return CumulusConfig.getActiveIdentityUrl();
        }

        public final String getAppCode() {
            return CumulusConfig.getAppCode();
        }

        public final int getAttemptLimit() {
            return CumulusConfig.getAttemptLimit();
        }

        public final String getAuthCodeKey() {
            return CumulusConfig.getAuthCodeKey();
        }

        public final String getClientId() {
            return CumulusConfig.getClientId();
        }

        public final String getCountryCodeKey() {
            return CumulusConfig.getCountryCodeKey();
        }

        public final String getCountryNameKey() {
            return CumulusConfig.getCountryNameKey();
        }

        public final String getDevIdentityUrl() {
            return CumulusConfig.getDevIdentityUrl();
        }

        public final String getHmacAlgorithm() {
            return CumulusConfig.getHmacAlgorithm();
        }

        public final String getMobileNumberKey() {
            return CumulusConfig.getMobileNumberKey();
        }

        public final String getMobileWithCountryKey() {
            return CumulusConfig.getMobileWithCountryKey();
        }

        public final String getPreferencesFile() {
            return CumulusConfig.getPreferencesFile();
        }

        public final String getProdIdentityUrl() {
            return CumulusConfig.getProdIdentityUrl();
        }

        public final String getQaIdentityUrl() {
            return CumulusConfig.getQaIdentityUrl();
        }

        public final String getServerUrlKey() {
            return CumulusConfig.getServerUrlKey();
        }

        /**
         * True only when a stored access token exists and is non-empty; a null token counts as
         * disabled.
         */
        public final boolean isCumulusEnabled() {
            String cumulusAccessToken = OmcSettings.getCumulusAccessToken();
            return !(cumulusAccessToken == null || cumulusAccessToken.length() == 0);
        }

        /**
         * Uses the URL_IDENTITY setting only when it holds a String. A missing or non-String value
         * falls back to the production URL, so this method never sets the active URL to null.
         */
        public final void loadServerUrl() {
            Object settingValue = OmcSettings.getSettingValue("URL_IDENTITY");
            String url = settingValue instanceof String ? (String) settingValue : null;
            if (url == null) {
                url = getProdIdentityUrl();
            }
            setActiveIdentityUrl(url);
        }

        public final void setActiveIdentityUrl(String url) {
            // Rejects null, unlike the static setter, which stores whatever it gets.
            Intrinsics.checkNotNullParameter(url, "<set-?>");
            CumulusConfig.setActiveIdentityUrl(url);
        }

        /**
         * Returns at once when cloud backup is already enabled. A reminder time of -1 means never
         * remind. Otherwise the prompt opens once now is past the stored time, and only if a
         * network is connected. For example, a reminder one hour ahead shows nothing; once that
         * hour passes, the next call opens the prompt.
         */
        public final void showCloudBackupPrompt(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            if (OmcSettings.isCumulusCloudBackupEnabled()) {
                return;
            }
            long cumulusCloudBackupNextReminder = OmcSettings.getCloudBackupNextReminder();
            if (cumulusCloudBackupNextReminder == -1) {
                OmcLog.debug("User choose Never remind. Hence not showing Cumulus Cloud Backup Page.");
            } else if ((System.currentTimeMillis() > cumulusCloudBackupNextReminder || cumulusCloudBackupNextReminder == 0) && AppUtils.isNetworkConnected(activity)) {
                OmcLog.debug("CloudBackupPrompt - shown to user.");
                activity.startActivity(new Intent(activity, (Class<?>) CloudBackupPromptActivity.class));
            }
        }

        /**
         * Uses the same reminder rules as the backup prompt, but has no check of whether the
         * feature is already enabled.
         */
        public final void showCloudConnectPrompt(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            long cumulusCloudConnectNextReminder = OmcSettings.getCloudConnectNextReminder();
            if (cumulusCloudConnectNextReminder == -1) {
                OmcLog.debug("User choose Never remind. Hence not showing Cumulus Cloud Connect Page.");
            } else if ((System.currentTimeMillis() > cumulusCloudConnectNextReminder || cumulusCloudConnectNextReminder == 0) && AppUtils.isNetworkConnected(activity)) {
                OmcLog.debug("CloudConnectPrompt - shown to user.");
                activity.startActivity(new Intent(activity, (Class<?>) CloudConnectActivity.class));
            }
        }

        /**
         * Base64 HMAC of data keyed by secretKey; empty when signing fails.
         */
        public final String signData(String data, String secretKey) {
            Intrinsics.checkNotNullParameter(data, "data");
            Intrinsics.checkNotNullParameter(secretKey, "secretKey");
            return computeHmacSha256(data, secretKey);
        }

        /**
         * The auth code is the key and the mobile number is the signed message.
         */
        public final String signMobileNumber(String mobileNumber, String authCode) {
            Intrinsics.checkNotNullParameter(mobileNumber, "mobileNumber");
            Intrinsics.checkNotNullParameter(authCode, "authCode");
            return computeHmacSha256(mobileNumber, authCode);
        }

        /**
         * The message is the app code followed by the number: "6100" + "5551234" gives
         * "61005551234". It is keyed with the secret string from the app's resources.
         */
        public final String signResendRequest(String mobileNumber, Context context) {
            Intrinsics.checkNotNullParameter(mobileNumber, "mobileNumber");
            Intrinsics.checkNotNullParameter(context, "context");
            String data = getAppCode() + mobileNumber;
            String string = context.getResources().getString(R.string.resend_verify_code_secret_key);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            return computeHmacSha256(data, string);
        }
    }

    static {
        // Runs once on class load: creates the shared accessor and makes the production URL the
        // active one.
        CumulusConfigAccessor cumulusConfigAccessor = new CumulusConfigAccessor(null);
        accessor = cumulusConfigAccessor;
        prodIdentityUrl = "https://auth.example/";
        String url = prodIdentityUrl;
        activeIdentityUrl = url;
        appCode = "6100";
    }

    public static final String getActiveIdentityUrl() {
        return activeIdentityUrl;
    }

    public static final String getAppCode() {
        return appCode;
    }

    public static final int getAttemptLimit() {
        return attemptLimit;
    }

    public static final String getAuthCodeKey() {
        return authCodeKey;
    }

    public static final String getClientId() {
        return clientId;
    }

    public static final String getCountryCodeKey() {
        return countryCodeKey;
    }

    public static final String getCountryNameKey() {
        return countryNameKey;
    }

    public static final String getDevIdentityUrl() {
        return devIdentityUrl;
    }

    public static final String getHmacAlgorithm() {
        return hmacAlgorithm;
    }

    public static final String getMobileNumberKey() {
        return mobileNumberKey;
    }

    public static final String getMobileWithCountryKey() {
        return mobileWithCountryKey;
    }

    public static final String getPreferencesFile() {
        return preferencesFile;
    }

    public static final String getProdIdentityUrl() {
        return prodIdentityUrl;
    }

    public static final String getQaIdentityUrl() {
        return qaIdentityUrl;
    }

    public static final String getServerUrlKey() {
        return serverUrlKey;
    }

    /**
     * Performs no null check, so the active URL can be set to null here.
     */
    public static final void setActiveIdentityUrl(String url) {
        activeIdentityUrl = url;
    }

    public static final String getEmailKey() {
        return emailKey;
    }

    public static final String getSessionTokenKey() {
        return sessionTokenKey;
    }

    public static final String getUserNameKey() {
        return userNameKey;
    }

    /**
     * This device's id for the cloud: the stored hardware id (sent again with every token
     * refresh), created once as a random UUID.
     */
    public static final String getDeviceId() {
        String id = OmcSettings.getCumulusHardwareId();
        // A null or empty stored id counts as missing. The new UUID is saved before it is
        // returned, so later calls get the same value.
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString();
            OmcSettings.setCumulusHardwareId(id);
        }
        return id;
    }

    /**
     * The app's SMS Retriever hash: the first 11 Base64 characters of SHA-256 over
     * "<package> <signing certificate>", as the SMS with the activation code ends with it. Empty
     * when the package has no signature to read.
     */
    public static final String getAppHash() {
        try {
            // Any failure, such as getPackageInfo throwing for an unknown package, is caught below
            // and gives an empty string.
            Context context = OmcSettings.getContext();
            String packageName = context.getPackageName();
            Signature[] signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((packageName + " " + signatures[0].toCharsString()).getBytes(Charsets.UTF_8));
            // Keeps 9 of the 32 digest bytes. 9 bytes are 72 bits, which encode to exactly 12
            // Base64 characters with no padding; the substring then keeps the first 11.
            byte[] hash = Arrays.copyOfRange(digest.digest(), 0, 9);
            return Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
        } catch (Exception e) {
            OmcLog.error(CumulusConfig.class, "getAppHash()", e);
            return "";
        }
    }
}
