/*
 * ViewPager adapter for the onboarding screens. Page 1 is always the setup page, built from its
 * own layout with three toggles and three info buttons for acquire access, forget credential and
 * reset credential; its entry in pages is never read. Every other page is filled from the
 * StatusInfo at its index: image from code, title from name, text from message. Each page's root
 * view is both added to the container and returned as its key, which isViewFromObject and
 * destroyItem rely on.
 */
package app.reader2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.HelpActivity;
import com.brivono.lenel.omc.ui.OnBoardingItemActivity;

import app.database.StatusInfo;
import dialogs.DialogHelper;

import java.util.ArrayList;

public class OnBoardingPagerAdapter extends PagerAdapter {

    //region constructor
    public OnBoardingPagerAdapter(Context ctx, ArrayList screens ){
        // pages is kept by reference and its size sets the page count; index 1 still counts as a
        // page though its entry is never read.
        context = ctx;
        pages = screens;

    }
    //endregion
    ArrayList pages = new ArrayList();

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the inflated root view, cast back to ViewGroup so it can be removed.
        container.removeView((ViewGroup) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
       if(position == 1) {

           View layout = LayoutInflater.from(context).inflate(R.layout.layout_onboard_setup, container, false);

           //acquire Access
           View acquireAccessToggle = layout.findViewById(R.id.acquire_access_toggle);
           // Each toggle opens OnBoardingItemActivity with a StatusInfo under "BUNDLE_EXTRA_DATA".
           // Its name and message are the feature's title and tooltip, and its code holds the
           // spotlight drawable, the same fields the other pages read.
           acquireAccessToggle.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   StatusInfo screen = new StatusInfo();
                   screen.setName(context.getString(R.string.m_s_label_acquireaccess));
                   screen.setMessage(context.getString(R.string.tooltip_toggle_acquisition));
                   screen.setCode(R.drawable.spotlight_acquire);

                   Intent intent = new Intent(context, OnBoardingItemActivity.class);
                   intent.putExtra("BUNDLE_EXTRA_DATA", screen);
                   context.startActivity(intent);
               }
           });

           //Forget Credential
           View forgetCredentialToggle = layout.findViewById(R.id.forget_credential_toggle);
           forgetCredentialToggle.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   StatusInfo screen = new StatusInfo();
                   screen.setName(context.getString(R.string.m_s_label_forgetcredential));
                   screen.setMessage(context.getString(R.string.tooltip_message_forget_credential));
                   screen.setCode(R.drawable.spotlight_forget);

                   Intent intent = new Intent(context, OnBoardingItemActivity.class);
                   intent.putExtra("BUNDLE_EXTRA_DATA", screen);
                   context.startActivity(intent);
               }
           });

           //Reset Credential
           View resetCredentialToggle = layout.findViewById(R.id.reset_credential_toggle);
           resetCredentialToggle.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   StatusInfo screen = new StatusInfo();
                   screen.setName(context.getString(R.string.m_s_label_resetcredential));
                   screen.setMessage(context.getString(R.string.tooltip_message_reset_credential));
                   screen.setCode(R.drawable.spotlight_reset);

                   Intent intent = new Intent(context, OnBoardingItemActivity.class);
                   intent.putExtra("BUNDLE_EXTRA_DATA", screen);
                   context.startActivity(intent);
               }
           });

           //Acquire access
           View acquireAccessInfo = layout.findViewById(R.id.acquire_access_info);
           // The info buttons show the same title and tooltip in a dialog instead; the cast
           // requires context to be an Activity.
           acquireAccessInfo.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   DialogHelper.showInfoDialog((Activity)context,
                           context.getString(R.string.m_s_label_acquireaccess),
                           context.getString(R.string.tooltip_toggle_acquisition), context.getString(R.string.alert_acquire_ok), null);
               }
           });
           //forget credential
           View forgetCredentialInfo = layout.findViewById(R.id.forget_credential_info);
           forgetCredentialInfo.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   DialogHelper.showInfoDialog((Activity)context,
                           context.getString(R.string.m_s_label_forgetcredential),
                           context.getString(R.string.tooltip_message_forget_credential), context.getString(R.string.alert_acquire_ok), null);
               }
           });
           //reset credential
           View resetCredentialInfo = layout.findViewById(R.id.reset_credential_info);
           resetCredentialInfo.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   DialogHelper.showInfoDialog((Activity)context,
                           context.getString(R.string.m_s_label_resetcredential),
                           context.getString(R.string.tooltip_message_reset_credential), context.getString(R.string.alert_acquire_ok), null);
               }
           });

           // The page is added to the container by hand because inflate was called with
           // attachToRoot false.
           container.addView(layout);
           return layout;

       } else {

           View layout = LayoutInflater.from(context).inflate(R.layout.layout_onboard_active, container, false);

           StatusInfo screen = (StatusInfo) pages.get(position);
           ImageView img = (ImageView) layout.findViewById(R.id.onboard_spotlight_image);
           // code holds a drawable resource id, as the setup page's toggles also fill it.
           img.setImageResource(screen.getCode());

           TextView title = (TextView) layout.findViewById(R.id.onboard_spotlight_title);
           title.setText(screen.getName());
           TextView msg = (TextView) layout.findViewById(R.id.onboard_spotlight_message);
           msg.setText(screen.getMessage());

           // Only the first page gets the extra tip, after a blank line.
           if (position == 0) {
               msg.append("\n\n" + context.getString(R.string.onboard_tip));
           }

           Button help = (Button) layout.findViewById(R.id.onboard_help_button);

           // Help opens HelpActivity from every page except the setup page.
           help.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                       context.startActivity(new Intent(context, HelpActivity.class));

               }
           });

           container.addView(layout);
           return layout;
       }
    }
    private Context context;
}
