/*
 * Wraps Android runtime permission requests for an Activity. The constructor checks that every
 * requested permission is declared in the manifest. requestPermissions asks only for permissions
 * not yet granted, and onRequestPermissionsResult turns the system result into one of the
 * PermissionCallback outcomes. Whether a rationale could be shown before the request is stored in
 * rationaleShown and compared with the state after the result. This distinguishes a plain denial
 * from a permanent one.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Static, so the most recently constructed helper's code is the one both requests and result
     * matching use.
     */
    private static int requestCode;
    private PermissionCallback callback;
    private Activity activity;
    private Fragment fragment;
    private String[] permissions;
    private boolean rationaleShown;

    public PermissionHelper(Activity activity, String[] requestedPermissions, int requestCode) {
        this.activity = activity;


        permissions = requestedPermissions;

        PermissionHelper.requestCode = requestCode;

        verifyDeclaredPermissions();
    }

    /**
     * Throws at construction for the first undeclared permission. Since isPermissionDeclared
     * returns false on any lookup failure, such failures also end here.
     */
    private void verifyDeclaredPermissions() {
        for (String permission : permissions) {
            if (!isPermissionDeclared(permission)) {
                throw new RuntimeException("Permission (" + permission + ") Not Declared in manifest");
            }
        }
    }

    /**
     * Returns an empty array when no context is available.
     */
    private String[] getDeniedPermissions(@NonNull String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();

        if (getContext() != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
        }

        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    private Context getContext() {
        if (activity != null) return activity;
        return fragment.getContext();
    }

    private boolean isPermissionDeclared(String permission) {

        try {
            PackageInfo info;
            if (activity != null) {
                info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);

                if (info.requestedPermissions != null) {
                    for (String p : info.requestedPermissions) {
                        if (p.equals(permission)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True as soon as any one permission would show a rationale.
     */
    private boolean shouldShowRationale(@NonNull String[] permissions) {
        boolean shouldShowRationale = false;

        for (String permission : permissions) {
            if (activity != null) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    shouldShowRationale = true;
                    break;
                }
            } else {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    shouldShowRationale = true;
                    break;
                }
            }
        }

        return shouldShowRationale;
    }

    /**
     * An empty array counts as all granted. A missing context counts as not granted.
     */
    public boolean hasPermissions(String[] permissions) {
        if (getContext() == null) {
            return false;
        }

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Ignores results for other request codes. If any permission was denied and neither the
     * pre-request nor post-result rationale check was true, the system is no longer asking, so
     * onPermissionsPermanentlyDenied fires. Otherwise the granted subset, if any, is reported
     * before onPermissionsDenied. For example, CAMERA granted and LOCATION denied with a rationale
     * now available gives onPermissionsGranted([CAMERA]), then onPermissionsDenied.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        if (requestCode == PermissionHelper.requestCode) {
            List<String> grantedPermissions = new ArrayList<>();

            boolean denied = false;

            for (int index = 0; index < results.length; index++) {
                if (results[index] != PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                } else {
                    grantedPermissions.add(permissions[index]);
                }
            }

            if (denied) {
                boolean allPermissionsPermanentlyDenied = shouldShowRationale(permissions);

                if (rationaleShown == false && allPermissionsPermanentlyDenied == false) {
                    if (callback != null) {
                        callback.onPermissionsPermanentlyDenied();
                    }
                } else {
                    if (!grantedPermissions.isEmpty()) {
                        if (callback != null) {
                            callback.onPermissionsGranted(grantedPermissions.toArray(new String[grantedPermissions.size()]));
                        }
                    }

                    if (callback != null) {
                        callback.onPermissionsDenied();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onAllPermissionsGranted();
                }
            }
        }
    }

    /**
     * Stores the callback for the later result. When everything is already granted,
     * onAllPermissionsGranted fires right away and no dialog is shown.
     */
    public void requestPermissions(PermissionCallback callback) {
        this.callback = callback;

        if (!hasPermissions(permissions)) {
            rationaleShown = shouldShowRationale(permissions);
            if (activity != null) {
                activity.requestPermissions(getDeniedPermissions(permissions), requestCode);
            } else {
                fragment.requestPermissions(getDeniedPermissions(permissions), requestCode);
            }
        } else {
            if (this.callback != null) {
                this.callback.onAllPermissionsGranted();
            }
        }
    }


    /**
     * Every call site checks for a null callback, so passing null silently skips notifications.
     */
    public interface PermissionCallback {
        void onPermissionsDenied();

        void onPermissionsPermanentlyDenied();

        void onAllPermissionsGranted();

        void onPermissionsGranted(String[] permissions);
    }

}
