package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.notification.LoginAttemptTracker;
import com.brivono.fs.trframework.ScanConfig;
import com.brivono.fs.trframework.TRFramework;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.AboutActivity;
import com.brivono.lenel.omc.ui.DataPrivacyActivity;
import com.brivono.lenel.omc.ui.DebugActivity;
import com.brivono.lenel.omc.ui.DiagnosticsActivity;
import com.brivono.lenel.omc.ui.EulaActivity;
import com.brivono.lenel.omc.ui.HelpActivity;
import com.brivono.lenel.omc.ui.settings.SettingPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Information pages, versions and last sync (signed in with the stand-in server), the 7-tap debug unlock and its scan tuning. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest extends SignedInAppBase {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sevenTapsOnTheSerialUnlockDebugScanTuningThatTheNextScanUses() {
        AboutActivity about = start(AboutActivity.class, null);
        assertFalse(text(about, R.id.app_version).isEmpty());
        assertEquals(View.GONE, about.findViewById(R.id.version_title).getVisibility());
        View serial = about.findViewById(R.id.serial_number);
        for (int i = 0; i < 7; i++) serial.performClick();
        assertTrue(LoginAttemptTracker.INST.isAccessAllowed());

        about.findViewById(R.id.eula_link).performClick();
        EulaActivity eula = startNext(about, EulaActivity.class);
        assertTrue(shadowOf((WebView) eula.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("terms.html"));

        SettingPreferenceActivity menu = start(SettingPreferenceActivity.class, null);
        DiagnosticsActivity diagnostics = start(DiagnosticsActivity.class, SettingsTest.open(menu, 7, DiagnosticsActivity.class));
        assertFalse(text(diagnostics, R.id.appVersionValue).isEmpty());
        assertEquals(TRFramework.VERSION, text(diagnostics, R.id.toolkit_value));
        assertTrue(text(diagnostics, R.id.date_time_value).matches("\\d+/\\d+/\\d{4} \\d+:\\d\\d [AP]M")); // the sign-in's sync
        View debugButton = diagnostics.findViewById(R.id.debug_options_button);
        assertEquals(View.VISIBLE, debugButton.getVisibility());
        debugButton.performClick();
        DebugActivity debug = startNext(diagnostics, DebugActivity.class);

        ((SeekBar) debug.findViewById(R.id.rssi_filter_seekbar)).setProgress(25); // 120 * 0.25 - 150
        assertEquals(-120, ScanConfig.create().getRssiFilterLevel());
        assertTrue(text(debug, R.id.rssi_filter_label).contains("-120"));
    }

    @Test
    public void tapsAreCountedWithToastsAndStartOverWhenTheScreenReturns() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        View serial = controller.get().findViewById(R.id.serial_number);
        for (int i = 0; i < 3; i++) serial.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("4"));
        for (int i = 0; i < 3; i++) serial.performClick();
        controller.pause().resume();
        serial.performClick();
        assertFalse(LoginAttemptTracker.INST.isAccessAllowed());
    }

    @Test
    public void debugAccessEndsAfterThreeDays() {
        start(AboutActivity.class, null);
        OmcSettings.setDebugLoggingEnabled(true);
        LoginAttemptTracker.INST.checkTimeout();
        assertTrue(LoginAttemptTracker.INST.isAccessAllowed());
        OmcSettings.getPreferences().edit().putLong("debugLoggingEnabledTimeStamp",
                System.currentTimeMillis() - 259_201_000L).commit();
        LoginAttemptTracker.INST.checkTimeout();
        assertFalse(LoginAttemptTracker.INST.isAccessAllowed());
    }

    @Test
    public void helpAndPrivacyPagesLoad() {
        HelpActivity help = start(HelpActivity.class, null);
        assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("index.html"));
        DataPrivacyActivity privacy = start(DataPrivacyActivity.class, null);
        WebView web = findWebView(privacy.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
