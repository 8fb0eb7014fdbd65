package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.cumulus.activities.LegalActivity;
import com.brivono.lenel.omc.cumulus.activities.LoginOptionsActivity;
import com.brivono.lenel.omc.cumulus.activities.VerifyAuthcodeActivity;
import com.brivono.lenel.omc.ui.BLEPermissionActivity;
import com.brivono.lenel.omc.ui.BluetoothErrorActivity;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.OnBoardingActivity;
import com.brivono.lenel.omc.ui.OptInBLandStorageActivity;
import com.brivono.lenel.omc.ui.OptInLocationServicesActivity;
import com.brivono.lenel.omc.ui.SplashActivity;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.credentialserver.CredentialServerStandIn;

/**
 * Start-up and routing: the app started from the manifest's launcher intent, each activity it
 * starts followed in turn. First start → legal terms → sign-in choice; Bluetooth permissions
 * missing → permission screen; Bluetooth off → Bluetooth error screen; after a sign-in with the
 * stand-in credential server → the onboarding chain, once, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    static final String CREDENTIAL_CODE = "MFRGGZDFMZTWQ2LKNNWG23TPOA";
    static final String[] BLUETOOTH = {Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN};

    static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    private Application app;
    private BluetoothAdapter adapter;
    private CredentialServerStandIn server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void firstStartShowsTheLegalTermsOnceThenTheSignInChoice() throws Exception {
        shadowOf(app).grantPermissions(BLUETOOTH);
        Activity legal = follow(follow(start(launcherIntent())));
        assertEquals(LegalActivity.class, legal.getClass());
        assertTrue(screenText(legal).contains("Legal terms"));

        legal.findViewById(R.id.acceptCheckBox).performClick();
        legal.findViewById(R.id.acceptButton).performClick();
        Activity options = follow(legal);
        assertEquals(LoginOptionsActivity.class, options.getClass());
        assertTrue(screenText(options).contains("How do you want to sign in?"));

        // Started again without signing in: straight to the sign-in choice, no legal terms.
        Activity main = follow(start(launcherIntent()));
        assertEquals(LoginOptionsActivity.class, follow(main).getClass());
    }

    @Test
    public void aBluetoothChangeAfterSeveralScreensIsHandledOnce() throws Exception {
        shadowOf(app).grantPermissions(BLUETOOTH);
        Activity legal = follow(follow(start(launcherIntent())));
        legal.findViewById(R.id.acceptCheckBox).performClick();
        legal.findViewById(R.id.acceptButton).performClick();
        follow(follow(start(launcherIntent())));

        // Bluetooth turned off (Android announces it): the home-screen widgets are told once.
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        int widgetUpdates = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())) widgetUpdates++;
        }
        assertEquals(1, widgetUpdates);
    }

    @Test
    public void missingBluetoothPermissionsOpenThePermissionScreenWhichReturnsToMainOnceGranted() throws Exception {
        OmcSettings.setCumulusEulaAccepted(true);
        Activity main = follow(start(launcherIntent()));
        assertEquals(MainActivity.class, main.getClass());
        Activity permission = follow(main);
        assertEquals(BLEPermissionActivity.class, permission.getClass());
        assertTrue(Arrays.asList(shadowOf(permission).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(BLUETOOTH)));

        answerPermissionRequest(permission, true);
        Intent again = nextStarted(permission);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                again.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(permission.isFinishing());
    }

    @Test
    public void permanentlyDeniedBluetoothPermissionsCloseThePermissionScreen() throws Exception {
        OmcSettings.setCumulusEulaAccepted(true);
        Activity permission = follow(follow(start(launcherIntent())));
        assertEquals(BLEPermissionActivity.class, permission.getClass());
        answerPermissionRequest(permission, false); // no rationale asked for: denied for good
        assertTrue(permission.isFinishing());
    }

    @Test
    public void signedInWithBluetoothOffTheBluetoothErrorScreenShows() throws Exception {
        signIn();
        shadowOf(adapter).setEnabled(false);
        Activity main = follow(start(launcherIntent()));
        List<String> started = startedActivities(main);
        assertTrue(started.toString(), started.contains(BluetoothErrorActivity.class.getName()));

        Activity error = start(new Intent(app, BluetoothErrorActivity.class));
        assertTrue(screenText(error).contains("Bluetooth is off"));

        // Bluetooth turned on (Android announces it): the error screen closes.
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(error.isFinishing());
    }

    @Test
    public void afterSignInTheOnboardingChainRunsOnceThenTheMainScreenShows() throws Exception {
        Activity main = signIn();
        Activity onboarding = follow(main);
        assertEquals(OnBoardingActivity.class, onboarding.getClass());

        TextView next = onboarding.findViewById(R.id.nextbutton);
        next.performClick();
        next.performClick();
        assertFalse(onboarding.isFinishing()); // Next steps through the three pages
        assertEquals(onboarding.getString(R.string.finish), next.getText().toString());
        next.performClick(); // Finish
        Activity bluetoothOptIn = follow(follow(onboarding));
        assertEquals(OptInBLandStorageActivity.class, bluetoothOptIn.getClass());
        bluetoothOptIn.findViewById(R.id.continueButton).performClick();
        answerPermissionRequest(bluetoothOptIn, true); // notifications
        Activity locationOptIn = follow(follow(bluetoothOptIn));
        assertEquals(OptInLocationServicesActivity.class, locationOptIn.getClass());
        locationOptIn.findViewById(R.id.continueButton).performClick();
        answerPermissionRequest(locationOptIn, true); // Bluetooth and location
        answerPermissionRequest(locationOptIn, true); // background location
        main = follow(locationOptIn);
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(main.isFinishing());
        assertTrue(OmcSettings.isOnboardWelcomeServiceEnabled() && OmcSettings.isOptInBlServicesShown()
                && OmcSettings.isOptInLocationServicesShown());
        assertTrue(OmcSettings.isBackgroundServices());

        // The next start goes to the main screen without onboarding.
        main = follow(start(launcherIntent()));
        assertFalse(main.isFinishing());
        List<String> started = startedActivities(main);
        assertFalse(started.toString(), started.contains(OnBoardingActivity.class.getName()));
        assertTrue(screenText(main).contains("Most used"));
    }

    // ---- the host's part: start activities as Android does, answer as the user does ----

    /** Signs in as a user does on the auth-code screen, with the stand-in credential server. */
    private Activity signIn() throws Exception {
        shadowOf(app).grantPermissions(BLUETOOTH);
        server = CredentialServerStandIn.start(Paths.get("stubs/standin/credentialserver/credential-server-data.json"), 0);
        OmcSettings.setCumulusEulaAccepted(true);
        Activity login = start(new Intent(app, VerifyAuthcodeActivity.class));
        ((EditText) login.findViewById(R.id.editAuthCode)).setText(CREDENTIAL_CODE);
        ((EditText) login.findViewById(R.id.editServerUrl)).setText(server.getHost().replaceFirst("^http://", ""));
        login.findViewById(R.id.btnAuthcodeLogin).performClick();
        Activity main = follow(login);
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);
        return intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // As Android does, an activity that finishes in onCreate is neither started nor resumed.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next activity the given one starts, waiting up to 10 s for work on other threads. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && !PERMISSION_DIALOG.equals(next.getAction())) return next;
            if (next != null) continue;
            Thread.sleep(50);
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
    }

    static Activity follow(Activity activity) throws Exception {
        return start(nextStarted(activity));
    }

    static List<String> startedActivities(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        return names;
    }

    /** Answers the activity's last permission request as the user would: all allowed or all denied. */
    static void answerPermissionRequest(Activity activity, boolean allow) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        if (allow) shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The answer comes back as Android's permission dialog returns it.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", code, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
