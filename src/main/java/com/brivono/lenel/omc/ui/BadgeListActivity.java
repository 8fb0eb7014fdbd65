/*
 * Shows the credential list as swipeable pages and lets the user pick the preferred credential,
 * rename one or run a sync. A load goes loadCredentials → CredentialSyncManager.loadBadgeList →
 * toBadgeList → populatePager. populatePager checks the stored preferred id against the list and
 * gives the pager a new BadgePagerAdapter, whose pages read that id each time they are bound. A
 * sync starts in onUpdateCredentialsClicked and reports back through BadgeLoadCallback, which
 * calls handleRevoked, showErrorDialog, applyLoadingState or loadThenRun here. The preferred id
 * and owner name are kept in OmcSettings and the friendly names in OmcDatabase.
 */
package com.brivono.lenel.omc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.TrErrorCode;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;

import app.database.OmcDatabase;
import app.device.DeviceInfo;
import app.device.ErrorMessages;
import app.device.OperationType;
import app.ui.ErrorFragment;
import logging2.OmcLog;
import app.readers.InfoBottomSheetDialog;
import utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import uu.framework.ui.widgets.UUClearableEditText;

/**
 * Screen that shows the user's credentials as swipeable pages. A badge is identified by its
 * getPermissionId value everywhere: as the preferred permission id, the view tag and the
 * friendly-name key. Sync progress and errors are shown through an ErrorFragment placed in
 * fragment_container.
 */
public class BadgeListActivity extends BaseLocationActivity implements ErrorFragment.ErrorListener {

    private ArrayList cachedBadges = new ArrayList();
    /**
     * Package-private because BadgeLoadCallback writes the status text directly when a sync fails.
     */
    TextView statusText;
    private Button syncButton;
    private FrameLayout fragmentContainer;
    /**
     * Read when the activity is built and again on each applyLoadingState(true). Every page shows
     * it through getLastUpdatedText, so a page only shows a new value after it is bound again.
     */
    private Long lastUpdated = CredentialSyncManager.getKeyTimestamp();
    /**
     * Replaced on each showProgressDialog call; only the newest dialog is held here.
     */
    private Dialog progressDialog;
    /**
     * Holds the list as CredentialSyncManager delivers it. The pager works on the framework DeviceInfo list
     * that toBadgeList builds from it, in the same order.
     */
    private ArrayList<DeviceInfo> badges = new ArrayList();
     /**
      * Stays null until the first populatePager; the select button uses it to find attached pages
      * by tag.
      */
     ViewPager badgePager = null;

    /**
     * Falls back to the first badge as the preferred one, storing its getPermissionId value as the
     * id and its getOwnerName value as the owner name. Does nothing when the list is empty.
     */
    private void saveSelectedBadge() {
        // Reads the activity's own list, not the pager's copy. loadCredentials stores that list
        // before populatePager runs, and toBadgeList keeps the order, so index 0 is the same badge
        // in both.
        if (badges.size() > 0) {
            OmcSettings.setPreferredPermissionId(badges.get(0).getScanResult().getPermissionId());
            OmcSettings.setPreferredPermissionOwnerName(badges.get(0).getScanResult().getOwnerName());
        }
    }

    private void showAlertDialog(String message, DialogInterface.OnClickListener ok) {
        // The dialog is not cancelable, so back or an outside tap cannot close it. The user can
        // only close it with OK, which is where callers put their follow-up, such as the restart
        // to login.
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert).setTitle(android.R.string.dialog_alert_title).setMessage(message).setPositiveButton(android.R.string.ok, ok).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false).show();
    }

    void showErrorDialog(FrameworkError error) {
        // Undefined errors get no sheet. BadgeLoadCallback maps an invalid auth code to this code,
        // so that case ends with a blank status text and nothing else.
        if (error.getErrorCode() == TrErrorCode.TRFrameworkErrorUndefined) {
            return;
        }

        // The title comes from the authorize message. The body joins the sync and scan messages
        // with blank lines between them, and each helper gets null as its second argument.
        String title = ErrorMessages.getAuthorizeErrorMessage(this, null, error);
        String syncErrorMessage = ErrorMessages.getSyncErrorMessage(this, null, error);
        String scanErrorMessage = ErrorMessages.getScanErrorMessage(this, null, error);

        InfoBottomSheetDialog infoFragment = new InfoBottomSheetDialog();
        infoFragment.show(getSupportFragmentManager(), infoFragment.getTag());

        infoFragment.setTitleAndMessage(title, syncErrorMessage + " \n" + " \n " + scanErrorMessage);

    }

    private void showProgressDialog() {
        if (isFinishing()) {
            return;
        }

        dismissProgressDialog();

        progressDialog = new Dialog(this);
        // Window setup and show run on the UI thread, so this can be called from any thread;
        // runOnUiThread runs the block at once when already on it.
        this.runOnUiThread(new Runnable() {
            public void run() {
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setContentView(2131558619);
                progressDialog.show();
            }
        });
    }

    private String getLastUpdatedText() {
        // The pattern gives day/month/year with a 12-hour clock and an AM/PM marker.
        // SimpleDateFormat.format takes the boxed Long as milliseconds since the epoch, and
        // getString then inserts the result as the format argument of the string resource.
        String dateString = new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(lastUpdated);
        return getString(2131820824, dateString);
    }

    boolean handleRevoked(FrameworkError error) {
        // Returns true only for a disabled serial number or an invalidated authorization, after
        // showing an alert whose OK logs and restarts at login; the caller then stops. Any other
        // code returns false and shows nothing.
        if (error.getErrorCode() == TrErrorCode.TRFrameworkErrorSerialNumberDisabled ||
                error.getErrorCode() == TrErrorCode.TRFrameworkErrorAuthorizationInvalidated) {

            if (error.getErrorCode() == TrErrorCode.TRFrameworkErrorSerialNumberDisabled) {
                showAlertDialog(getResources().getString(2131820670), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OmcLog.debug("Credential Revoked. TRFrameworkError.TRFrameworkErrorSerialNumberDisabled. " + error.toString());
                        OMCApplication.restartToLogin(getApplicationContext());
                    }
                });
            } else {
                showAlertDialog(getResources().getString(2131820602), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OmcLog.debug("Credential Revoked. TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated. " + error.toString());
                        OMCApplication.restartToLogin(getApplicationContext());
                    }
                });
            }

            return true;
        }

        return false;
    }

    private void populatePager(ArrayList<app.framework.DeviceInfo> badges) {
        // An empty list clears the stored selection. The checks below then find nothing and show
        // no alert, and the pager gets zero pages.
        if (badges.size() == 0) {
            OmcSettings.setPreferredPermissionId(0L);
            OmcSettings.setPreferredPermissionOwnerName("");
        }

        // Zero means nothing is stored, so the first badge becomes preferred: a first load with
        // badges 41 and 57 stores 41.
        if (OmcSettings.getPreferredPermissionId() == 0) {
            saveSelectedBadge();
        }

        // A stored id 12 against badges 41 and 57 finds no match, so the alert below offers the
        // first badge. The stored id only changes when the user taps OK.
        long selectedId = OmcSettings.getPreferredPermissionId();
        boolean selectedExists = false;
        for (app.framework.DeviceInfo di : badges) {
            if (di.getPermissionId() == selectedId) {
                selectedExists = true;
                break;
            }
        }

        if (!selectedExists) {
            if (badges.size() > 0) {
                showAlertDialog(getResources().getString(2131821067), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSelectedBadge();
                    }
                });
            }
        }

        // Converts 20dp to pixels for this screen: at density 2.625 that is 52.5, rounded to 53.
        int pageMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics()));
        badgePager = (ViewPager) findViewById(R.id.viewPager);
        // A new adapter is set on every load, so all pages are rebuilt from the fresh list.
        badgePager.setAdapter(new BadgePagerAdapter(this, badges));
        badgePager.setPageMargin(pageMargin);
    }

    private void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isFinishing is checked again inside the posted block because the activity can
                // start finishing between posting and running.
                if (!isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Lets a caller run code once the list has been delivered and the pager filled.
     */
    private interface LoadCallback {
        void onLoaded();
    }

    /**
     * The list arrives later through CredentialSyncManager's listener, not as a return value, and
     * the progress dialog stays up until then. A null callback means there is nothing more to run.
     */
    private void loadCredentials(final LoadCallback callback) {
        OmcLog.debug(getClass(), "loadCredentials", "loadCredentials");

        showProgressDialog();
        CredentialSyncManager.loadBadgeList(new CredentialSyncManager.BadgeListListener() {
            @Override
            public void onBadgeListReady(ArrayList badges) {
                OmcLog.debug(getClass(), "loadCredentials", "badges: count" + badges.size());

                dismissProgressDialog();
                // The raw list replaces the field before conversion, so saveSelectedBadge, reached
                // from populatePager, sees the same badges as the pager.
                BadgeListActivity.this.badges = badges;
                ArrayList<app.framework.DeviceInfo> sdkBadges = toBadgeList(BadgeListActivity.this.badges);

                populatePager(sdkBadges);

                if (callback != null) {
                    callback.onLoaded();
                }
            }
        });
    }

    /**
     * Called when a sync has finished: it reloads the list and then shows the sync's final error,
     * or null, in the ErrorFragment. The setLoadingState(true) inside the callback starts one more
     * loadCredentials of its own.
     */
    void loadThenRun(final ErrorFragment fragment, final FrameworkError error) {
        loadCredentials(new LoadCallback() {
            @Override
            public void onLoaded() {
                setLoadingState(true);
                fragment.setError(error);
            }
        });
    }

    public void setLoadingState(boolean loaded) {
        applyLoadingState(loaded, null);
    }

    public void applyLoadingState(boolean loaded, FrameworkError error) {
        // False puts the screen into syncing mode. The sync button is hidden but keeps its space,
        // and the fragment container is shown.
        if (!loaded) {
            syncButton.setVisibility(View.INVISIBLE);
            fragmentContainer.setVisibility(View.VISIBLE);
            statusText.setText(2131820678);
        } else {
            syncButton.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.INVISIBLE);
            statusText.setText(2131820676);

            // Takes the new key timestamp and reloads the list, so rebuilt pages show it.
            lastUpdated = CredentialSyncManager.getKeyTimestamp();

            loadCredentials(null);
        }

        // A non-null error overwrites the status text set above: blank for the undefined code,
        // error text for any other code.
        if (error != null) {
            if (error.getErrorCode() == TrErrorCode.TRFrameworkErrorUndefined) {
                statusText.setText("");
            } else {
                statusText.setText(2131820677);
            }
        }
    }

    @Override
    public void onDismiss(ErrorFragment f) {
        f.dismiss();
    }

    @Override
    public void onCancel(ErrorFragment f) {
        f.dismiss();
    }

    @Override
    public void onTryAgain(ErrorFragment f) {
        // The old fragment is dismissed first, because onUpdateCredentialsClicked adds a fresh
        // ErrorFragment of its own.
        f.dismiss();
        onUpdateCredentialsClicked(null);
    }


    @Override
    public void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        this.setContentView(2131558435);

        TextView titleText = (TextView)findViewById(R.id.titleText);
        titleText.setText(2131820679);

        // These views must be found here before any load or sync reports back, since
        // applyLoadingState and BadgeLoadCallback use them directly.
        syncButton = findViewById(R.id.sync_button);
        fragmentContainer = findViewById(R.id.fragment_container);
        statusText = findViewById(R.id.screen_status_text);
    }

    @Override
    protected void onResume() {
        super.onResume();

        OmcLog.debug(getClass(), "onResume", "onResume");

        // Rebuilds the pages from the current list each time the screen comes back to the front.
        loadCredentials(null);
    }

    public void onUpdateCredentialsClicked(View v) {
        // The view argument is never read, which lets onTryAgain call this with null.
        OmcLog.debug(getClass(), "onUpdateCredentialsClicked", "onUpdateCredentialsClicked");

        setLoadingState(false);

        // Each call adds a new ErrorFragment to fragment_container through the platform fragment
        // manager. BadgeLoadCallback keeps it so the sync's result can be shown in it later.
        ErrorFragment errorFrag = ErrorFragment.newInstance(OperationType.Sync, null);
        getFragmentManager().beginTransaction().add(R.id.fragment_container, errorFrag).commit();

        CredentialSyncManager.performSync(true, new BadgeLoadCallback(this, errorFrag));
    }

    /**
     * Maps each credential to its framework record through getScanResult, keeping the order and
     * the size; an empty input gives an empty list.
     */
    public ArrayList<app.framework.DeviceInfo> toBadgeList(ArrayList<DeviceInfo> badges) {
        ArrayList<app.framework.DeviceInfo> sdkBadges = new ArrayList<>();
        for (DeviceInfo badge : badges) {
            sdkBadges.add(badge.getScanResult());
        }
        return sdkBadges;
    }

    /*
     * This adapter is for populating badge views.
     */
    public class BadgePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList<app.framework.DeviceInfo> badges;

        public BadgePagerAdapter(Context context, ArrayList<app.framework.DeviceInfo> badges) {
            this.context = context;
            // Keeps a shallow copy, so later changes to the caller's list do not change the page
            // count the pager was given.
            this.badges = (ArrayList<app.framework.DeviceInfo>)badges.clone();
        }

        private void onTenantClicked(String label) {
        }

        public void onAddressClicked(View v) {

        }

        private void openLink(String link) {
            // Hands the value to AppUtils.dialPhone; the phone text view calls this.
            AppUtils.dialPhone(BadgeListActivity.this, link);
        }

        private void openMail(String email) {
            AppUtils.sendEmail(BadgeListActivity.this, email);
        }

        /*
         * Populate the badge's fields.
         */
        private void bindBadgeView(final app.framework.DeviceInfo a, ViewGroup container) {
            // The friendly name is looked up by permission id, so every page with that id shows
            // the same name.
            String friendlyName = OmcDatabase.getBadgeName(a.getPermissionId());

            // The tag is the boxed permission id. findViewWithTag compares tags with equals, which
            // lets the select button find this page again from the id alone.
            container.setTag(a.getPermissionId());

            // Read on every bind, so a page shows the selection as it stood when the page was last
            // bound.
            long selectedId = OmcSettings.getPreferredPermissionId();

            /* start of main badge information */
            RelativeLayout mainSection = (RelativeLayout)container;
            RelativeLayout topHeader = (RelativeLayout)mainSection.findViewById(R.id.layout_badge_section_top);
            TextView beginWithTextView = (TextView)topHeader.findViewById(R.id.info_begin_with);
            String beginWith = a.getCardCategoryName();
            beginWithTextView.setText(beginWith == null ? "" : beginWith);
            /* end of main badge information */


            /* start of details of badge */
            RelativeLayout deviceInformation = (RelativeLayout)mainSection.findViewById(R.id.layout_info_layout);
            TextView deviceNameTextView = (TextView)deviceInformation.findViewById(R.id.token);
            TextView tenantTextView = (TextView)deviceInformation.findViewById(R.id.tenant_name);
            TextView countryCodeTextView = (TextView)deviceInformation.findViewById(R.id.country_code);
            TextView emailTextView = (TextView)deviceInformation.findViewById(R.id.mail_text);
            TextView lastUpdatedView = (TextView)deviceInformation.findViewById(R.id.last_updated_view);
            Button selectButton = (Button)deviceInformation.findViewById(R.id.btn_select_card);
            ImageView customerIcon = (ImageView)deviceInformation.findViewById(R.id.customer_icon);
            // access the edittext field from the view.
            final UUClearableEditText friendlyNameText = deviceInformation.findViewById(R.id.friendlyName);
            final View pencilImage = (ImageView)deviceInformation.findViewById(R.id.icon_edit_permission_name_PNG);

            // The watcher from an earlier bind of this view is removed before setText. Otherwise
            // setText would fire it and write the name back to OmcDatabase, and each rebind would
            // stack one more watcher.
            TextWatcher oldWatcher = (TextWatcher) friendlyNameText.getTag(R.id.friendlyName);
            if (oldWatcher != null) {
                friendlyNameText.removeTextChangedListener(oldWatcher);
            }
            friendlyNameText.setText(friendlyName == null ? "" : friendlyName);
            String ownerName = a.getOwnerName();
            deviceNameTextView.setText(ownerName == null ? "" : ownerName);
            lastUpdatedView.setText(getLastUpdatedText());

            String tenant = a.getOwnerAddress();
            if (tenant == null) {
                tenant = "";
            } else if (tenant.contains("TENANT_NAME")) {
                tenant = tenant.substring(tenant.indexOf(";") + 1);
            }
            tenantTextView.setText(tenant);

            String ownerPhone = a.getOwnerPhone();
            countryCodeTextView.setText(ownerPhone == null ? "" : ownerPhone);
            String email = a.getEmailAddress();
            emailTextView.setText(email == null ? "" : email);

            // The preferred badge hides its select button and gets one icon; every other badge
            // shows the button and the other icon.
            if (selectedId == a.getPermissionId()) {
                selectButton.setVisibility(View.INVISIBLE);
                customerIcon.setImageResource(2131623998);
            } else {
                selectButton.setVisibility(View.VISIBLE);
                customerIcon.setImageResource(2131623960);
            }

            // With a single badge there is nothing to choose, so the button and the icon are
            // removed from the layout.
            if (getCount() == 1) {
                selectButton.setVisibility(View.GONE);
                customerIcon.setVisibility(View.GONE);
            }
            /* end of details of badge */

            /* start of professional logo */
            ImageView professionalLogo = (ImageView)mainSection.findViewById(R.id.professional_logo);
            Bitmap bitmap = a.getAvatar();
            // A null avatar leaves the logo empty.
            professionalLogo.setImageBitmap(bitmap);
            /* end of professional logo */

            // add listener
            TextWatcher nameWatcher = new TextWatcher() {
                public void afterTextChanged(Editable arg0) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // get text from clearable edit text
                    OmcLog.debug(getClass(), "onTextChanged", "Friendly Name: " + s.toString());
                    // Every keystroke saves the full current text under this badge's permission
                    // id; there is no separate save step.
                    OmcDatabase.setBadgeName(a.getPermissionId(), s.toString());
                }
            };
            friendlyNameText.addTextChangedListener(nameWatcher);
            // Stored on the field under its own id, so the next bind can find and remove this
            // watcher.
            friendlyNameText.setTag(R.id.friendlyName, nameWatcher);

            tenantTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTenantClicked(a.getOwnerAddress());
                }
            });
            countryCodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(a.getOwnerPhone());
                }
            });
            emailTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMail(a.getEmailAddress());
                }
            });

            pencilImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus comes first because the soft keyboard is only shown for the focused
                    // view.
                    friendlyNameText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(friendlyNameText, InputMethodManager.SHOW_IMPLICIT);  // show the keyboard to the field
                }
            });

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mark this badge as the selected permission
                    customerIcon.setImageResource(2131623998);
                    selectButton.setVisibility(View.INVISIBLE);
                    // Stores this badge as preferred, taking both the id and the owner name from
                    // the clicked page.
                    OmcSettings.setPreferredPermissionId(a.getPermissionId());
                    OmcSettings.setPreferredPermissionOwnerName(a.getOwnerName());

                    // rebind every badge page currently in the pager so the selection state is refreshed
                    for (app.framework.DeviceInfo a : badges) {
                        ViewGroup topView = (ViewGroup)badgePager.findViewWithTag(a.getPermissionId());
                        if (topView != null) {
                            bindBadgeView(a, topView);
                        }
                    }
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout)object);
        }

        @Override
        public int getCount() {
            return this.badges.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and then added by hand, so the page root itself is
            // returned as the key that isViewFromObject compares by identity.
            ViewGroup view = (ViewGroup)LayoutInflater.from(this.context).inflate(2131558485, container, false);
            container.addView(view);

            bindBadgeView(badges.get(position), view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
