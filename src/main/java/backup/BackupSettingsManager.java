package backup;

import com.brivono.lenel.omc.cumulus.model.UserPreferences;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import logging2.OmcLog;

/**
 * Turns the user's settings into the cloud backup file and back: generateBackupData() writes the
 * UserPreferences snapshot as JSON (the same keys its restore reads), applyNewBackupData() hands a
 * downloaded file to UserPreferences.restore.
 */
public final class BackupSettingsManager {

    public static final Companion Companion = new Companion();

    private static BackupSettingsManager instance;

    private BackupSettingsManager() {
    }

    public static final class Companion {

        private Companion() {
        }

        public synchronized BackupSettingsManager getInstance() {
            if (instance == null) {
                instance = new BackupSettingsManager();
            }
            return instance;
        }
    }

    /** The current settings as the backup file's JSON text. */
    public String generateBackupData() {
        UserPreferences preferences = new UserPreferences();
        preferences.generateBackup();
        return new Gson().toJson(preferences);
    }

    /** Applies a backup file; returns false when it is not valid JSON or a section fails. */
    public boolean applyNewBackupData(String data) {
        try {
            JSONObject backup = new JSONObject(data);
            new UserPreferences().restore(
                    backup.optJSONObject("settings"),
                    backup.optJSONArray("pathways"),
                    backup.optJSONArray("favorite_readers"),
                    backup.optJSONArray("phaab_readers"),
                    backup.optJSONObject("renamed_readers"),
                    backup.optJSONObject("hidden_readers"),
                    backup.optJSONObject("shake_value_normal_readers"),
                    backup.optJSONObject("shake_value_turnstile_readers"));
            return true;
        } catch (JSONException e) {
            OmcLog.error(BackupSettingsManager.class, "applyNewBackupData", e);
            return false;
        }
    }
}
