package utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the framework alone, without the app
public class PermissionHelperTest {
    private static final String[] BLUETOOTH = {
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};

    @Test
    public void bluetoothPermissionsAreDeclaredAndCheckedAgainstWhatIsGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper helper = new PermissionHelper(activity, BLUETOOTH, 7);
        assertFalse(helper.hasPermissions(BLUETOOTH));

        shadowOf(activity.getApplication()).grantPermissions(BLUETOOTH);
        assertTrue(helper.hasPermissions(BLUETOOTH));
    }

    @Test
    public void aPermissionTheManifestLacksIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertThrows(RuntimeException.class,
                () -> new PermissionHelper(activity, new String[] {Manifest.permission.CAMERA}, 7));
    }
}
