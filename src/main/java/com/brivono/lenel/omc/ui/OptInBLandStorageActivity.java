/*
 * Opt-in screen that asks for the three Bluetooth runtime permissions and then, on Android 13
 * (TIRAMISU) and later, for the notification permission, before opening MainActivity. Every
 * permission callback moves the flow forward, so a denial never stops onboarding; Bluetooth
 * outcomes go to finishOptInStep and notification outcomes go to startMainAfterOptIn. System
 * results come back through onRequestPermissionsResult, which passes them to both helpers. The
 * no-thanks button offers to exit the app instead.
 */
package com.brivono.lenel.omc.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import logging2.OmcLog;
import utils.PermissionHelper;

public class OptInBLandStorageActivity extends BaseLocationActivity {

   private Boolean defaultChoice = true;
   private PermissionHelper bluetoothPermissions;
   /**
    * Created only on API 33 and later and left null below that, which is why
    * onRequestPermissionsResult null-checks it.
    */
   private PermissionHelper notificationPermissions;

   private Button continueButton;
   private Button noThanksButton;

   private final int requestCode = 183183;



   /**
    * Marks the Bluetooth opt-in as shown whatever the outcome. On API 33 and later without
    * notification permission, it defers to requestNotificationPermission, whose callbacks open
    * MainActivity; otherwise it opens MainActivity directly, and in that path the notification
    * flag is not set.
    */
   private void finishOptInStep(){
      OmcSettings.setOptInBlServicesShown(true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         if (!hasNotificationPermission()) {
            requestNotificationPermission();
         } else {
            startActivity(new Intent(OptInBLandStorageActivity.this, MainActivity.class));
            finish();
         }
      } else {
         startActivity(new Intent(OptInBLandStorageActivity.this, MainActivity.class));
         finish();
      }
   }

   /**
    * Reached only from notification callbacks, so the notification flag is set once that request
    * has an outcome.
    */
   private void startMainAfterOptIn() {
      OmcSettings.setOptInNotificationShown(true);
      startActivity(new Intent(OptInBLandStorageActivity.this, MainActivity.class));
      finish();
   }

   private void showExitDialog() {
      // Non-cancelable, so the dialog closes only through a button: the one labelled Cancel just
      // dismisses it, while Exit calls finishAffinity to close this activity and the ones below it
      // in the task that share its affinity.
      final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.lenel_icon_perm_device));
      builder.setMessage(getString(R.string.on_boarding_exit_message)).setCancelable(false).setPositiveButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
         public void onClick(final DialogInterface dialog, final int id) {
            dialog.cancel();
         }
      }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
         public void onClick(final DialogInterface dialog, final int id) {
            OptInBLandStorageActivity.this.finishAffinity();
         }
      });
      final AlertDialog alertDialog = builder.create();
      alertDialog.show();
   }

   @Override
   protected void refreshLocationState() {
      dismissSnackbar();
   }

   @Override
   protected void onResume() {
      super.onResume();

   }

   /**
    * All four outcomes, including partial grants and permanent denial, call finishOptInStep; only
    * the log line differs.
    */
   public void requestBluetoothPermissions() {
      PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
         @Override
         public void onPermissionsGranted(String[] permissions) {
            OmcLog.debug("on Bluetooth IndividualPermissionGranted");
            finishOptInStep();
         }

         @Override
         public void onAllPermissionsGranted() {
            OmcLog.debug("on Bluetooth PermissionGranted");
            finishOptInStep();
         }

         @Override
         public void onPermissionsDenied() {
            OmcLog.debug("on Bluetooth PermissionDenied");
            finishOptInStep();
         }

         @Override
         public void onPermissionsPermanentlyDenied() {
            OmcLog.debug("on Bluetooth PermissionDeniedBySystem");
            finishOptInStep();
         }
      };
      bluetoothPermissions.requestPermissions(callback);
   }

   public void requestNotificationPermission() {
      PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
         @Override
         public void onPermissionsGranted(String[] permissions) {
            startMainAfterOptIn();
         }

         @Override
         public void onAllPermissionsGranted() {
            OmcLog.debug("on Notification PermissionGranted");
            startMainAfterOptIn();
         }

         @Override
         public void onPermissionsDenied() {
            OmcLog.debug("on Notification PermissionDenied");
            startMainAfterOptIn();
         }

         @Override
         public void onPermissionsPermanentlyDenied() {
            OmcLog.debug("on Notification PermissionDeniedBySystem");
            startMainAfterOptIn();
         }
      };
      notificationPermissions.requestPermissions(callback);
   }

   @Override
   protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * Empty so the back key cannot skip the opt-in.
    */
   @Override
   public void onBackPressed() {

   }

   /**
    * Skips the Bluetooth request when the base check reports it already granted.
    */
   public void onContinueButtonClicked(View v) {

      if(!isBluetoothPermissionGranted()) {
         requestBluetoothPermissions();
      } else {
         finishOptInStep();
      }

   }

   @Override protected void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_bluetooth_onboard);

      // POST_NOTIFICATIONS is a runtime permission only from API 33, so the helper is built only
      // there.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

         notificationPermissions = new PermissionHelper(
                 this,
                 new String[]{
                         Manifest.permission.POST_NOTIFICATIONS
                 },
                 70007
         );
      }

      // Each helper has its own request code, 60006 here and 70007 for notifications, since
      // results for both arrive through the same onRequestPermissionsResult.
      bluetoothPermissions = new PermissionHelper(
              this,
              new String[]{
                      Manifest.permission.BLUETOOTH_ADVERTISE,
                      Manifest.permission.BLUETOOTH_CONNECT,
                      Manifest.permission.BLUETOOTH_SCAN
              },
              60006
      );



      continueButton = (Button)findViewById(R.id.continueButton);
      noThanksButton = (Button)findViewById(R.id.noThanksButton);


   }

   public void onNoThanksButtonClicked(View v) {

      showExitDialog();

   }


   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      if (bluetoothPermissions != null) {
         bluetoothPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

      if (notificationPermissions != null) {
         notificationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }
}
