/*
 * Shows the user's badges in a swipeable pager with a dot indicator, using badge details read from
 * settings and a badge list fetched through the sync manager. loadCredentials runs on every resume
 * and after each reload or retry: it shows a blocking progress dialog and refreshes
 * credentialData, and on the list callback it stores the raw list in badges and rebuilds the
 * pager. The update button attaches an error fragment and starts a sync. The sync listener routes
 * an error one of three ways: to a revocation alert that restarts login, to an error sheet plus a
 * reload, or, when there is no framework error, to a token refresh, a people-URL load and a retry.
 * credentialData and badges are shared by the pager adapter, the page listener and the
 * badge-selection logic.
 */
package com.brivono.lenel.omc.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.TrErrorCode;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.FrontGatePhaabSetup;

import app.cumulus.CumulusService;
import app.database.ResultGroup;
import app.device.DeviceInfo;
import app.device.ErrorMessages;
import app.device.OperationType;
import app.framework.AuthCallback;
import app.framework.ErrorState;
import logging2.OmcLog;
import app.readers.InfoBottomSheetDialog;
import app.sensors.Trigger;
import app.ui.ErrorFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CumulusBadgeListActivity extends BaseLocationActivity implements ErrorFragment.ErrorListener
{
    /**
     * Raw DeviceInfo list from the last badge-list callback; selectFirstBadge and the page
     * listener cast its elements back to DeviceInfo.
     */
    private ArrayList badges = new ArrayList();
    private Button updateButton;
    private FrameLayout fragmentContainer;
    private TextView statusText;
    /**
     * Captured at construction and refreshed each time setLoadingState(true, ...) starts a reload.
     */
    private Long lastUpdateTime = CredentialSyncManager.getKeyTimestamp();
    /**
     * Source of every page's title, detail and subtitle, and of the page count through items;
     * replaced on each loadCredentials call, and the initial empty group keeps it non-null before
     * the first load.
     */
    private ResultGroup credentialData = new ResultGroup();
    /**
     * Set on any sync error so that finish() reports RESULT_OK to the caller.
     */
    private boolean finishWithResult = false;

    private TextView messageText;
    private LinearLayout detailLayout;
    private LinearLayout contentLayout;
    /**
     * Replaced on each showProgressDialog call after the previous one is dismissed.
     */
    private Dialog progressDialog;

    /**
     * Dismisses on the UI thread so sync callbacks can call it from any thread; isFinishing is
     * checked again inside because the activity may start finishing before the runnable runs.
     */
    private void hideProgressDialog() {
        if (isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    ViewPager viewPager = null;


    /**
     * Chooses between the empty screen and the pager by credentialData.items, not by the loaded
     * badge list; for example, two loaded badges with an empty items list still show the empty
     * screen and hide the update button.
     */
    private void updateEmptyState()
    {
        if ( credentialData.items.isEmpty() )
        {
            findViewById(R.id.layoutEmptyScreen).setVisibility(View.VISIBLE);
            findViewById(R.id.pager_layout).setVisibility(View.GONE);
            messageText.setText(getString(R.string.no_badges_available));
            updateButton.setVisibility(View.INVISIBLE);
        }
        else {
            findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
            messageText.setText(getString(R.string.tap_update_credentials));
            updateButton.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutEmptyScreen).setVisibility(View.GONE);
        }
    }

    /**
     * credentialData is refreshed synchronously before the request, so populatePager already sees
     * the new details when the list callback arrives.
     */
    private void loadCredentials(LoadCallback loadCallback)
    {
        OmcLog.debug(getClass(), "loadCredentials", "loadCredentials");
        showProgressDialog();

        credentialData = OmcSettings.getCumulusBadgeDetails();

        CredentialSyncManager.loadBadgeList(
            new CredentialSyncManager.BadgeListListener() {
                @Override
                public void onBadgeListReady(ArrayList devices) {
                    OmcLog.debug(getClass(), "loadCredentials", "badges: count" + devices.size());
                    hideProgressDialog();

                    // The raw list is kept for selectFirstBadge and the page listener, while
                    // actionDevices holds the scan results that populatePager matches against the
                    // preferred permission id.
                    badges = devices;
                    ArrayList actionDevices = toBadgeItems(devices);
                    populatePager(actionDevices);

                    // The first badge's owner name becomes the preferred owner name. With an
                    // empty list the previous value is kept.
                    if (actionDevices.isEmpty() == false)
                    {
                        OmcSettings.setPreferredPermissionOwnerName(((app.framework.DeviceInfo) actionDevices.get(0)).getOwnerName());
                    }

                    // onResume and setLoadingState pass null; only retryWithCredential supplies a
                    // callback.
                    if (loadCallback != null)
                    {
                        loadCallback.onLoaded();
                    }
                }
            }
        );
    }

    /**
     * setLoading(true) itself calls loadCredentials(null), so a completed retry triggers one more
     * list load before the error is handed to the fragment.
     */
    private void retryWithCredential(ErrorFragment fragment, FrameworkError error)
    {
        loadCredentials(
            new LoadCallback()
            {
                @Override
                public void onLoaded()
                {
                    setLoading(true);

                    fragment.setError(error);
                }
            }
        );
    }


    /**
     * bindPage reads the activity's credentialData, not this adapter's data, so every page shows
     * the same title, detail and subtitle; data only decides how many pages exist.
     */
    public class BadgePagerAdapter extends PagerAdapter {
        private Context context;
        private ResultGroup data = new ResultGroup();



        /**
         * A null detail or subtitle is shown as an empty string; the title is set as-is.
         */
        private void bindPage(ViewGroup layout) {
            TextView txtHeader = layout.findViewById(R.id.textDisplayName);
            TextView txtDetail = layout.findViewById(R.id.text1);
            TextView txtAddress = layout.findViewById(R.id.text2);

            txtHeader.setText(credentialData.title);

            String detail = credentialData.detail;
            txtDetail.setText(detail == null ? "" : detail);

            String subtitle = credentialData.subtitle;
            txtAddress.setText(subtitle == null ? "" : subtitle);

            ImageView avatarView = layout.findViewById(R.id.imageAvatar);

            // A non-empty photo path is decoded on the UI thread; when decoding yields null, the
            // default badge drawable is shown, and an exception is only printed, leaving the image
            // unchanged.
            if (OmcSettings.getCumulusPhoto().isEmpty() == false) {
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Bitmap bmAvatar = BitmapFactory.decodeFile(OmcSettings.getCumulusPhoto());
                                    if (bmAvatar == null) {
                                        avatarView.setImageBitmap(null);
                                        avatarView.setImageResource(R.drawable.badge);
                                    } else {
                                        avatarView.setImageBitmap(bmAvatar);

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
            } else {
                // With no stored photo path the default badge drawable is used directly, without
                // touching the file system.
                avatarView.setImageBitmap(null);
                avatarView.setImageResource(R.drawable.badge);

            }

            // The click handlers read credentialData when tapped, so they see details replaced
            // after the page was bound.
            txtDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNameSelected(credentialData.detail);
                }
            });

            txtAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddressSelected(credentialData.subtitle);

                }
            });
        }


        private void onNameSelected(String detail) {

        }

        private void onAddressSelected(String subtitle) {

        }

        public BadgePagerAdapter(Context context, ResultGroup data )
        {
            this.context = context;
            this.data = data;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {

            // Returns at least one page so the pager is never empty: 0 items gives 1 page, and 3
            // items give 3.
            return data.items.size() == 0 ? 1 : data.items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
            // instantiateItem returns the page view itself as its key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The page is inflated without attaching it and then added explicitly; destroyItem
            // removes that same view.
            ViewGroup layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.badge_item, container, false);
            container.addView(layout);
            bindPage(layout);
            return layout;
        }

        public void onAddressClicked(View view) {

        }
    }


    /**
     * Dismisses any previous dialog before creating a new one, so repeated loads do not stack
     * dialogs. The dialog is created on the calling thread but configured and shown on the UI
     * thread.
     */
    private void showProgressDialog() {
        if (isFinishing()) return;
        hideProgressDialog();
        progressDialog = new Dialog(this);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.show();
            }
        });
    }

    /**
     * For the two revocation codes, shows a non-cancelable alert whose OK button restarts to
     * login, and returns true so the caller stops. Any other code returns false without showing
     * anything.
     */
    private boolean showRevokedDialog(FrameworkError error) {
        if (error.getErrorCode() == TrErrorCode.TRFrameworkErrorSerialNumberDisabled ||
                error.getErrorCode() == TrErrorCode.TRFrameworkErrorAuthorizationInvalidated) {
            if (error.getErrorCode() == TrErrorCode.TRFrameworkErrorSerialNumberDisabled) {
                showAlert(getResources().getString(R.string.errorCredentialRevoked), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OmcLog.debug("Credential Revoked. TRFrameworkError.TRFrameworkErrorSerialNumberDisabled. " + error.toString());
                        OMCApplication.restartToLogin(getApplicationContext());
                    }
                });
            } else {
                showAlert(getResources().getString(R.string.errorAuthorizationInvalidated), new DialogInterface.OnClickListener() {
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

    /**
     * Not cancelable, so the dialog closes only through OK, which always runs the supplied
     * listener.
     */
    private void showAlert(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false).show();
    }

    /**
     * Uses the authorize message as the title and joins the sync and scan messages with a blank
     * line as the body; the text is set after show is called.
     */
    private void showErrorDetails(FrameworkError frameworkError) {
        String reason = ErrorMessages.getAuthorizeErrorMessage(this, null, frameworkError);
        String remedy = ErrorMessages.getSyncErrorMessage(this, null, frameworkError);
        String warning = ErrorMessages.getScanErrorMessage(this, null, frameworkError);

        InfoBottomSheetDialog reasonDialog = new InfoBottomSheetDialog();
        reasonDialog.show(getSupportFragmentManager(), reasonDialog.getTag());
        reasonDialog.setTitleAndMessage(reason, remedy + " \n \n " + warning);
    }

    /**
     * devices holds scan results. An empty list resets the preferred id to 0, and an id of 0 makes
     * selectFirstBadge pick from the raw badges list, which has already been updated. If the
     * preferred id matches none of a non-empty list, an alert asks the user, and OK selects the
     * first badge.
     */
    private void populatePager(ArrayList devices) {
        if (devices.size() == 0) {
            OmcSettings.setPreferredPermissionId(0L);
        }
        if (OmcSettings.getPreferredPermissionId() == 0) {
            this.selectFirstBadge();
        }
        long currentPermissionId = OmcSettings.getPreferredPermissionId();
        // Warn when the preferred badge is not among the loaded ones
        boolean found = false;
        Iterator it = devices.iterator();
        while(it.hasNext()) {
            app.framework.DeviceInfo device = (app.framework.DeviceInfo) it.next();
            if (device.getPermissionId().equals(currentPermissionId)) {
                found = true;
                break;
            }

        }
        if (!found && devices.size() > 0) {
            this.showAlert(this.getResources().getString(R.string.selected_badge_no_longer_exists), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectFirstBadge();
                }
            });
        }

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new BadgePagerAdapter(this, credentialData));
        // Old listeners are cleared because this method runs on every load, and they would
        // otherwise accumulate.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            // Shows the detail layout by default and switches to the content layout when the
            // selected page's item, cast to String, equals a badge display name ignoring case.
            @Override
            public void onPageSelected(int position) {
                detailLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                if ( credentialData.items.isEmpty() == false && badges != null && badges.isEmpty() == false) {
                    String displayName = (String) credentialData.items.get(position);
                    Iterator iterator = badges.iterator();
                    while (iterator.hasNext()) {
                        DeviceInfo device = (DeviceInfo)iterator.next();
                        if (device.getDisplayName() != null && device.getDisplayName().equalsIgnoreCase(displayName) == true) {
                            detailLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        WormDotsIndicator indicator = findViewById(R.id.dots_indicator);
        indicator.setViewPager(viewPager);
        // Runs after the adapter is set, so the visibility matches the freshly loaded details.
        updateEmptyState();


    }

    /**
     * Reads the permission id from the first raw badge's scan result and does nothing when no
     * badges are loaded.
     */
    private void selectFirstBadge() {
        if (badges.size() > 0) {
            OmcSettings.setPreferredPermissionId(((DeviceInfo)badges.get(0)).getScanResult().getPermissionId());
        }
    }


    /**
     * Maps each DeviceInfo to its scan result in the same order; an empty list gives an empty
     * result.
     */
    public ArrayList toBadgeItems(ArrayList deviceInfoList)
    {
        ArrayList result = new ArrayList();

        Iterator it = deviceInfoList.iterator();

        while( it.hasNext() )
        {
            DeviceInfo info = (DeviceInfo)it.next();

            result.add(info.getScanResult());
        }

        return result;
    }

    public void setLoading(boolean loading)
    {
        setLoadingState(loading, null);
    }

    /**
     * Loading shows the update button, hides the error container and starts a reload; not loading
     * does the reverse and shows the not-found text. A non-null error then overrides the status
     * text in either case.
     */
    public void setLoadingState(boolean loading, FrameworkError frameworkError)
    {
        if ( loading )
        {
            updateButton.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.INVISIBLE);
            statusText.setText(R.string.loading_text);
            lastUpdateTime = CredentialSyncManager.getKeyTimestamp();
            loadCredentials(null);
        }
        else
        {
            updateButton.setVisibility(View.INVISIBLE);
            fragmentContainer.setVisibility(View.VISIBLE);
            statusText.setText(R.string.credential_not_found);
        }

        if ( frameworkError != null )
        {
            statusText.setText(R.string.unknown_error_body_2);
        }
     }

    @Override
    public void onDismiss(ErrorFragment fragment)
    {
        fragment.dismiss();
    }

    @Override
    public void onCancel(ErrorFragment fragment)
    {
        fragment.dismiss();
    }

    @Override
    public void onTryAgain(ErrorFragment fragment)
    {
        // The fragment is dismissed first, then a fresh sync starts exactly as a tap on the update
        // button would.
        fragment.dismiss();

        onUpdateCredentialsClicked(null);
    }

    @Override
    public void finish()
    {
        // Without a sync error no result is set, so the caller gets the default result.
        if ( finishWithResult )
        {
            Intent intent = new Intent();

            setResult(RESULT_OK, intent);
        }

        super.finish();
    }

    @Override
    public void onBackClicked(View view)
    {
        this.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_cumulus_badge_list);


        // The views are looked up here because onResume's loadCredentials and the sync callbacks
        // rely on them.
        contentLayout = findViewById(R.id.contentLayout);
        detailLayout = findViewById(R.id.detailLayout);

        messageText = findViewById(R.id.message_text);
        messageText.setText(R.string.tap_update_credentials);
        updateButton = findViewById(R.id.update_credentials_button);
        fragmentContainer = findViewById(R.id.fragmentErrorContainer);
        statusText = findViewById(R.id.status_text);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        OmcLog.debug(getClass(), "onResume", "onResume");

        loadCredentials(null);
    }

    public void onUpdateCredentialsClicked(View button)
    {
        OmcLog.debug(getClass(), "onUpdateCredentialsClicked", "onUpdateCredentialsClicked");

        // setLoading(false) reveals the error container before the fragment is added to it, and
        // the listener keeps both the activity and the fragment for the sync result.
        setLoading(false);

        ErrorFragment fragment = ErrorFragment.newInstance(OperationType.Sync, null);

        getFragmentManager().beginTransaction().add(R.id.fragmentErrorContainer, fragment).commit();

        CredentialSyncManager.performSync(true, new CredentialSyncListener(this, fragment));
    }

    /**
     * Static, with an explicit activity reference, so it can reach the activity's private members;
     * only onError does any work.
     */
    private static class CredentialSyncListener implements AuthCallback
    {
        final CumulusBadgeListActivity activity;
        final ErrorFragment fragment;


        CredentialSyncListener(CumulusBadgeListActivity activity, ErrorFragment fragment )
        {
            this.activity = activity;
            this.fragment = fragment;
        }

        @Override
        public void onResult(app.framework.DeviceInfo device, boolean isGranted, ErrorState errorState)
        {

        }

        @Override
        public void onAuthResult(app.framework.DeviceInfo device, Trigger trigger)
        {
        }

        @Override
        public void onError(ErrorState errorState)
        {
            activity.finishWithResult = true;

            // A null errorState is treated the same as a null framework error.
            FrameworkError frameworkError = (errorState == null) ? null : errorState.getTrError();

            if ( frameworkError != null ) {
                if (activity.showRevokedDialog(frameworkError)) {
                    return;
                }
                activity.statusText.setText(R.string.unknown_error_body_2);
                activity.showErrorDetails(frameworkError);
                activity.setLoadingState(true, frameworkError);
            }
            else {
                // With no framework error, this starts the setup manager, clears the
                // devices-synced flag and refreshes the access token. It then loads the people URL
                // and retries the badge load, passing the null error on to the fragment.
                FrontGatePhaabSetup setupManager = FrontGatePhaabSetup.Companion.getInstance(OMCApplication.getAppContext());
                setupManager.start();

                // Reset devices sync flag
                OmcSettings.setDevicesSynced(false);
                final FrameworkError error = frameworkError;
                CumulusService.Companion.getInstance().refreshAccessToken( new CumulusService.TokenRefreshCallback() {
                    @Override
                    public void onTokenRefreshed(String cumulusAccessToken, String tokenType, int expirationTimeInSeconds, List referenceLinks) {
                        String peopleUrl = "";
                        // Only the first reference link is used; with no links an empty URL is
                        // passed.
                        if ( referenceLinks.isEmpty() == false ) peopleUrl = (String) referenceLinks.get(0);

                        // The token stored in settings is sent, not the token passed to this
                        // callback.
                        String accessCode = OmcSettings.getCumulusAccessToken();
                        CumulusService.Companion.getInstance().loadPeopleUrl(
                                peopleUrl,
                                accessCode,
                                new CumulusService.PeopleUrlCallback() {
                                    @Override
                                    public void onComplete() {
                                        activity.retryWithCredential(fragment, error);
                                    }
                                }
                        );

                    }
                });
            }
        }

        @Override
        public void onFailure(ErrorState errorState)
        {

        }

        @Override
        public void onComplete()
        {

        }

        @Override
        public void onCancel()
        {

        }

        @Override
        public void onDevicesFound(ArrayList devices)
        {
        }
    }

    /**
     * Called after the badge list has arrived and the pager has been rebuilt.
     */
    private interface LoadCallback
    {
        public void onLoaded();
    }
}
