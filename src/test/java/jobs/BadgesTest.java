package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BadgeListActivity;
import com.brivono.lenel.omc.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The badge list after a sign-in with the stand-in credential server, and after a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest extends SignedInAppBase {

    private static BadgeListActivity openBadges() {
        BadgeListActivity badges = Robolectric.buildActivity(BadgeListActivity.class).setup().get();
        waitUntil(() -> ((ViewPager) badges.findViewById(R.id.viewPager)).getChildCount() > 0);
        return badges;
    }

    @Test
    public void badgeListedWithPreferredBadgeAndFriendlyNameKeptOverARestartAndContacts() throws Exception {
        BadgeListActivity badges = openBadges();
        List<String> shown = texts(badges.getWindow().getDecorView());
        assertTrue(shown.contains("Stand-in Site"));
        assertTrue(shown.contains("security@site.example"));
        long preferred = OmcSettings.getPreferredPermissionId();
        assertNotEquals(0L, preferred);
        ((EditText) badges.findViewById(R.id.friendlyName)).setText("My office");

        // The app restarts; its main screen's badge button opens the list again.
        MainActivity main = restartApp();
        assertEquals(preferred, OmcSettings.getPreferredPermissionId());
        main.findViewById(R.id.badge_btn).performClick();
        BadgeListActivity again = (BadgeListActivity) StartUpTest.follow(main);
        waitUntil(() -> ((ViewPager) again.findViewById(R.id.viewPager)).getChildCount() > 0);
        assertEquals("My office", ((EditText) again.findViewById(R.id.friendlyName)).getText().toString());
        assertEquals(preferred, OmcSettings.getPreferredPermissionId());
        again.findViewById(R.id.mail_text).performClick();
        Intent chooser = shadowOf(again).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("security@site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void updatingCredentialsOfADisabledKeyAlertsAndSignsOut() {
        BadgeListActivity badges = openBadges();
        server.disableKey(KEY_SERIAL);
        badges.findViewById(R.id.sync_button).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("LoginOptionsActivity"));
    }
}
