package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.credentialserver.CredentialServerStandIn;
import standin.doorreader.DoorReaderStandIn;

/**
 * Starts the app as Android would, under Robolectric: the manifest's application, then its
 * launcher activity with the intent given on the command line (an optional link URI), then each
 * activity the app starts in turn. For each it prints the class and the texts on screen and saves
 * a PNG of the screen under target/screens/. Not a test: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private static final String APPLICATION = "com.brivono.lenel.omc.OMCApplication";
    private static final String LAUNCHER = "com.brivono.lenel.omc.ui.SplashActivity";
    private static final int MOST_SCREENS = 16;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0 && !args[0].isEmpty()) System.setProperty("launch.link", args[0]);
        for (String name : new String[] {APPLICATION, LAUNCHER}) {
            try {
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                System.out.println("Cannot start: " + name + " is not in the build yet.");
                System.exit(1);
            }
        }
        List<Failure> failures = JUnitCore.runClasses(AppLauncher.class).getFailures();
        for (Failure failure : failures) System.out.println(failure.getTrace());
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        String standins = option("launch.standins"); // DATA_FILE,PORT[,READER_SERIAL]
        if (standins != null) startStandIns(standins.split(","));
        String taps = option("launch.taps"); // view ids to tap where a screen shows them
        String link = System.getProperty("launch.link");
        if (link != null) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int step = 1; intent != null && step <= MOST_SCREENS; step++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // As Android does, an activity that finishes in onCreate is neither started nor resumed.
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            Activity activity = controller.get();
            Intent next = settle(activity, 40);
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("== " + step + ": " + type.getName());
            for (String text : texts) System.out.println("   " + text);
            File png = new File(screens, String.format("%02d-%s.png", step, type.getSimpleName()));
            save(root, png);
            System.out.println("   (screen saved to " + png + ")");
            intent = next != null || taps == null || !tap(activity, taps.split(",")) ? next : settle(activity, 4000);
        }
    }

    /** Runs the app's looper and threads (50 ms of looper time a step) until it starts one of its activities. */
    private static Intent settle(Activity activity, int steps) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < steps && next == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) { // a system screen: the user goes back
                System.out.println("   (the app asked Android: " + next.getAction() + ")");
                next = null;
            }
        }
        return next;
    }

    /** Taps, as the user would, each shown and enabled view of the screen whose id is named in ids. */
    private static boolean tap(Activity activity, String[] ids) {
        boolean tapped = false;
        for (String id : ids) {
            View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
            if (view != null && view.isShown() && view.isEnabled()) {
                System.out.println("   (tapped " + id + ")");
                tapped |= view.performClick();
                ShadowLooper.idleMainLooper();
            }
        }
        return tapped;
    }

    /** An option the pom passes through; an unset Maven property arrives as "null" (Maven 3) or "${...}". */
    private static String option(String name) {
        String value = System.getProperty(name);
        return value == null || value.matches("|null|\\$\\{.*") ? null : value;
    }

    /**
     * Starts the credential-server stand-in on localhost:PORT with DATA_FILE and, as the phone's
     * part, turns Bluetooth on, grants the permissions the app asks for (the user's answer) and
     * places the stand-in door reader READER_SERIAL (a door of DATA_FILE) near the phone.
     */
    private static void startStandIns(String[] standins) throws Exception {
        Path data = Paths.get(standins[0]);
        System.out.println("Credential server stand-in on " + CredentialServerStandIn.start(data, Integer.parseInt(standins[1])).getHost());
        if (standins.length < 3) return;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        DoorReaderStandIn.fromDataFile(data, Long.parseLong(standins[2])).placeNearPhone(app);
        System.out.println("Door reader stand-in " + standins[2] + " near the phone");
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    private static void save(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 320;
        int height = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
