/*
 * Shows one onboarding item received as a serialized StatusInfo extra, using its code as the image
 * resource and its name and message as text, with back disabled and done() closing the screen.
 */
package com.brivono.lenel.omc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.StatusInfo;
import com.brivono.lenel.omc.R;

public class OnBoardingItemActivity extends RestartingActivity
{

   /**
    * Replaced in onCreate by the BUNDLE_EXTRA_DATA extra; without that extra, item becomes null
    * and getCode() throws a NullPointerException.
    */
   private StatusInfo item = new StatusInfo();

   @Override
   protected void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_onboarding_item);

      // get the item from the extras
      item = (StatusInfo) getIntent().getSerializableExtra("BUNDLE_EXTRA_DATA");

      // display
      ((ImageView)findViewById(R.id.imageItem)).setImageResource( item.getCode() );
      ((TextView)findViewById(R.id.nameItem)).setText(item.getName());
      ((TextView)findViewById(R.id.messageItem)).setText(item.getMessage());

   }

   @Override
   public void onBackPressed() {

   }

   public void done(View view) {
      finish();
   }

}
