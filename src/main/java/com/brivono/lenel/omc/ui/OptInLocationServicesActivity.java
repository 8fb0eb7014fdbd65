/*
 * Opt-in screen that requests Bluetooth plus foreground location through one PermissionHelper,
 * then background location through a second one. It turns the geofence-wakeup and
 * background-services settings on or off together according to the outcome. permissionCallback2
 * handles both requests. The no-thanks button offers either a retry or a way on to MainActivity
 * without location.
 */
package com.brivono.lenel.omc.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import logging2.OmcLog;
import utils.PermissionHelper;

public class OptInLocationServicesActivity extends BaseLocationActivity {
   private PermissionHelper locationPermissions;

   /**
    * The two settings change only as a pair here; clearLocationOptIn does the opposite.
    */
   private void markLocationPermissionsAccepted() {
      OmcSettings.setGeofenceWakeupNeeded(true);
      OmcSettings.setBackgroundServices(true);
   }

   private void clearLocationOptIn() {
      OmcSettings.setGeofenceWakeupNeeded(false);
      OmcSettings.setBackgroundServices(false);
   }

   /**
    * Records the screen as shown whether or not any permission was granted, then replaces this
    * activity with MainActivity.
    */
   private void startMainAfterLocation() {
      OmcSettings.setOptInLocationServicesShown(true);
      startActivity(new Intent(OptInLocationServicesActivity.this, MainActivity.class));
      finish();
   }

   private void showLocationDeniedDialog() {
      final AlertDialog.Builder alertDialogBuilder =
              new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.lenel_icon_perm_device));
      // Retry turns both settings on before asking, and asks only if permissions are missing; if
      // they are all held, the dialog just closes and the user stays here. The negative button
      // moves on to MainActivity without touching the settings.
      alertDialogBuilder.setMessage(getString(R.string.on_boarding_location_denied_message)).setCancelable(false)
              .setPositiveButton(getString(R.string.Retry), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                    markLocationPermissionsAccepted();
                    if (!hasLocationPermissions()) {
                       requestLocationPermissions();
                    }
                    dialog.cancel();
                 }
              }).setNegativeButton(getString(R.string.disable_location_services), new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                    startMainAfterLocation();
                 }
              });
      final AlertDialog alertDialog = alertDialogBuilder.create();
      alertDialog.show();
   }

   /**
    * Shared by the foreground and background requests. A partial grant goes straight to
    * MainActivity, and a full grant turns both settings on and moves to background location. A
    * denial turns the settings off and leaves the user on this screen to try again.
    */
   private PermissionHelper.PermissionCallback permissionCallback2 = new PermissionHelper.PermissionCallback() {
      @Override
      public void onPermissionsGranted(String[] permissions) {
         OmcLog.debug("onIndividualPermissionGranted");
         startMainAfterLocation();
      }

      @Override
      public void onAllPermissionsGranted() {
         OmcLog.debug("onPermissionGranted");
         markLocationPermissionsAccepted();
         // Get background location
         String[] backgroundPermissions = new String[]{
                 Manifest.permission.ACCESS_BACKGROUND_LOCATION
         };
         PermissionHelper backgroundLocation = new PermissionHelper(
                 OptInLocationServicesActivity.this,
                 backgroundPermissions,
                 1212
         );
         // If background location is already held, onboarding moves on; otherwise the background
         // request passes this same callback, under request code 1212.
         if (backgroundLocation.hasPermissions(backgroundPermissions)) {
            startMainAfterLocation();
         } else {
            backgroundLocation.requestPermissions(permissionCallback2);
         }
      }

      @Override
      public void onPermissionsDenied() {
         OmcLog.debug("onPermissionDenied");
         clearLocationOptIn();
      }

      @Override
      public void onPermissionsPermanentlyDenied() {
         OmcLog.debug("onPermissionDeniedBySystem");
         clearLocationOptIn();
      }
   };


   @Override
   public void requestLocationPermissions() {
      locationPermissions.requestPermissions(permissionCallback2);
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

   @Override
   protected void onCreate(final Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_location_services);

      // Asks for the three Bluetooth permissions together with fine and coarse location under
      // request code 60007.
      locationPermissions = new PermissionHelper(
              this,
              new String[]{
                      Manifest.permission.BLUETOOTH_ADVERTISE,
                      Manifest.permission.BLUETOOTH_CONNECT,
                      Manifest.permission.BLUETOOTH_SCAN,
                      Manifest.permission.ACCESS_FINE_LOCATION,
                      Manifest.permission.ACCESS_COARSE_LOCATION
              },
              60007
      );

      // Clears the base class's receiverEnabled flag for this screen.
      receiverEnabled = false;

   }

   /**
    * Goes straight to MainActivity when the base check reports location permissions already held.
    */
   public void onContinueButtonClicked(View v) {
      if(!hasLocationPermissions()) {
         requestLocationPermissions();
      } else {
         startMainAfterLocation();
      }
   }

   public void onNoThanksButtonClicked(View v) {
      showLocationDeniedDialog();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);

      if (locationPermissions != null) {
         locationPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }
}
