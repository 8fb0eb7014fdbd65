package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import app.cumulus.BackupScheduler;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.CloudBackupPromptActivity;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.settings.SettingPreferenceActivity;
import com.brivono.lenel.omc.ui.settings.SettingSensitivityActivity;
import com.brivono.lenel.omc.ui.settings.SettingsCloudConnectActivity;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Cloud backup turned on from its prompt, kept on the stand-in cloud, uploaded again when a
 * backed-up setting changes, restored on a new install, deleted from the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest extends CloudSignedUpBase {

    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The settings list's cloud backup row, then the screen it opens. */
    private static SettingsCloudConnectActivity backupSettingsFromTheList() {
        SettingPreferenceActivity menu = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        Intent row = SettingsTest.open(menu, 7, SettingsCloudConnectActivity.class);
        return Robolectric.buildActivity(SettingsCloudConnectActivity.class, row).setup().get();
    }

    private static String storedBackup() {
        AtomicReference<String> data = new AtomicReference<>();
        BackupScheduler.Companion.getInstance().fetchBackup(value -> {
            data.set(value);
            return kotlin.Unit.INSTANCE;
        });
        return waitFor(data::get);
    }

    @Test
    public void backupUploadedWhenEnabledFromItsPrompt() {
        signUp();
        Activity prompt = Robolectric.buildActivity(CloudBackupPromptActivity.class).setup().get();
        button(prompt.getWindow().getDecorView(), "Enable backup").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(OmcSettings.isCumulusCloudBackupEnabled());
        waitFor(() -> OmcSettings.getCumulusFileUploadTimestamp() != -1 ? true : null);
        assertFalse(storedBackup().isEmpty());
    }

    @Test
    public void backupTurnedOnAndDeletedFromTheSettingsList() {
        signUp();
        SettingsCloudConnectActivity settings = backupSettingsFromTheList();
        Switch backupSwitch = settings.findViewById(R.id.backupSwitch);
        assertFalse(backupSwitch.isChecked());
        backupSwitch.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // reminder
        waitFor(() -> OmcSettings.getCumulusFileUploadTimestamp() != -1 ? true : null); // the app has its upload's answer
        assertNotNull(cloud.getBackup("+15550100"));
        assertTrue(backupSwitch.isChecked());

        backupSwitch.setChecked(false);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // delete
        waitFor(() -> OmcSettings.getCumulusFileUploadTimestamp() == -1 ? true : null);
        assertFalse(OmcSettings.isCumulusCloudBackupEnabled());
        assertNull(cloud.getBackup("+15550100"));
    }

    @Test
    public void backupTurnedOffBeforeAnythingWasUploaded() {
        signUp();
        OmcSettings.setCumulusCloudBackupStatus(true); // on, nothing uploaded yet
        SettingsCloudConnectActivity settings = backupSettingsFromTheList();
        ((Switch) settings.findViewById(R.id.backupSwitch)).setChecked(false);
        assertFalse(OmcSettings.isCumulusCloudBackupEnabled());
    }

    @Test
    public void aDownloadWhoseTokenRefreshIsRefusedStillAnswers() {
        signUp();
        cloud.expireAccessTokens();
        OmcSettings.setCumulusClientSecret("not-the-secret"); // the stand-in refuses the refresh
        assertEquals("", storedBackup());
    }

    @Test
    public void aChangedSettingIsUploadedAgainAfterTheScreenIsLeft() {
        signUp();
        OmcSettings.setCumulusCloudBackupStatus(true); // backup already on
        SettingSensitivityActivity screen = Robolectric.buildActivity(SettingSensitivityActivity.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.sensitivity_seek_bar)).setProgress(100); // filter level -120
        screen.onBackClicked(null);
        ShadowLooper.idleMainLooper(BackupScheduler.BACKUP_DELAY_MS, TimeUnit.MILLISECONDS);
        String backup = waitFor(() -> {
            String data = storedBackup();
            return data.contains("-120") ? data : null;
        });
        assertTrue(backup.contains("-120"));
    }

    @Test
    public void aChangedFavouriteIsUploadedAndRestoredOnANewInstallAfterSignUp() throws Exception {
        signUp();
        OmcSettings.setCumulusCloudBackupStatus(true); // backup already on
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001)); // as the reader popup does
        ShadowLooper.idleMainLooper(BackupScheduler.BACKUP_DELAY_MS, TimeUnit.MILLISECONDS);
        waitFor(() -> {
            String backup = cloud.getBackup("+15550100");
            return backup != null && backup.contains("10001") ? backup : null;
        });

        // A new install: the app's data is gone, the backup stays on the stand-in cloud.
        SignedInAppBase.newProcess(true);
        assertNull(OmcSettings.getFavouriteReaders());
        pointAtCloud();
        Intent next = signUp();
        shadowOf(BackgroundJobsHost.bluetoothOn()).grantPermissions(StartUpTest.BLUETOOTH);
        OmcSettings.setCumulusEulaAccepted(true); // legal terms and onboarding done again
        OmcSettings.setOnboardWelcomeServiceEnabled(true);
        OmcSettings.setOptInBlServicesShown(true);
        OmcSettings.setOptInLocationServicesShown(true);
        Activity main = StartUpTest.start(next);
        assertEquals(MainActivity.class, main.getClass());

        AlertDialog question = waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals(main.getString(R.string.restore_backup_msg_1), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(FavouriteReaderManager.getInstance().isFavourite(10001));
        assertEquals(10001L, OmcSettings.getFavouriteReaders().get(0).getSerialNumber());
    }

    @Test
    public void promptRemindersAreKept() {
        Activity prompt = Robolectric.buildActivity(CloudBackupPromptActivity.class).setup().get();
        long before = System.currentTimeMillis();
        button(prompt.getWindow().getDecorView(), "No thanks, for now").performClick();
        long days = (OmcSettings.getCloudBackupNextReminder() - before) / 86_400_000L;
        assertTrue(days >= 29 && days <= 30);
        Activity again = Robolectric.buildActivity(CloudBackupPromptActivity.class).setup().get();
        button(again.getWindow().getDecorView(), "Don't ask again").performClick();
        assertEquals(-1L, OmcSettings.getCloudBackupNextReminder());
        assertTrue(again.isFinishing());
    }
}
