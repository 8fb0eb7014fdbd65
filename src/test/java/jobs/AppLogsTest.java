package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.AboutActivity;
import com.brivono.lenel.omc.ui.settings.SettingsLoggingActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import logging2.OmcLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** App logs written while enabled, cleared when off, e-mailed as attachments; crash report e-mail. */
@RunWith(RobolectricTestRunner.class)
public class AppLogsTest {

    private static <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the log's worker thread write what it was given. */
    private static void drainLogWorker() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("WorkerThread".equals(looper.getThread().getName())) shadowOf(looper).idle();
        }
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logsWrittenWhileOnAreEmailedAsAttachments() throws Exception {
        SettingsLoggingActivity logging = start(SettingsLoggingActivity.class);
        ((CompoundButton) logging.findViewById(R.id.switch_logging)).setChecked(true);
        assertTrue(OmcSettings.isAppLoggingEnabled());

        start(AboutActivity.class); // the screen logs its onCreate
        drainLogWorker();
        findButton(logging.getWindow().getDecorView(), "E-mail logs").performClick();

        Intent chooser = shadowOf(logging).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(logging.getString(R.string.logs_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertEquals("com.brivono.lenel.omc.provider", files.get(0).getAuthority());
        File file = OmcLog.listLogFiles().get(0);
        assertEquals(file.getName(), files.get(0).getLastPathSegment());
        assertTrue(read(file).contains("onCreate: onCreate"));
    }

    @Test
    public void turningLoggingOffDeletesTheFilesAndStopsWriting() throws Exception {
        SettingsLoggingActivity logging = start(SettingsLoggingActivity.class);
        CompoundButton toggle = logging.findViewById(R.id.switch_logging);
        toggle.setChecked(true);
        OmcLog.debug("a line while on");
        drainLogWorker();
        OmcLog.flushBuffer();
        File written = OmcLog.listLogFiles().get(0);
        assertTrue(written.exists());

        toggle.setChecked(false);
        assertFalse(written.exists());
        OmcLog.debug("a line while off");
        drainLogWorker();
        OmcLog.flushBuffer();
        for (File file : OmcLog.listLogFiles()) assertFalse(read(file).contains("a line while off"));
    }

    @Test
    public void aCrashOpensTheCrashReportEmail() {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            AboutActivity about = start(AboutActivity.class); // its base installs the crash handler
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            Intent chooser = shadowOf(about).getNextStartedActivity();
            assertNotNull(chooser);
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("crash-reports@developer.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
