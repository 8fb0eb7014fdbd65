/*
 * Receives the owner lookup result, moves to the UI thread, shows the first credential id, and
 * when that id is non-empty asks the activity to fetch that credential's card number.
 */
package com.brivono.lenel.omc.ui.settings;

import kotlin.jvm.internal.Intrinsics;

import android.widget.TextView;

import api.model.OwnerDetailsResponse;

import app.cumulus.CumulusService;

import java.util.List;

public final class SettingsNFCActivity$CredentialIdCallback implements CumulusService.OwnerCallback {
    final SettingsNFCActivity activity;

    SettingsNFCActivity$CredentialIdCallback(SettingsNFCActivity settingsNFCActivity) {
        this.activity = settingsNFCActivity;
    }

    /**
     * A null owner, a null list or a null first entry all fall back to "", which shows the label
     * with no id and skips fetchCredential. Only the first credential is used.
     */
    private static final void updateCredentialId(OwnerDetailsResponse ownerDetailsResponse, SettingsNFCActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        List credentials;
        String credentialId;
        if (ownerDetailsResponse == null || (credentials = ownerDetailsResponse.getCredentials()) == null || (credentialId = (String) credentials.get(0)) == null) {
            credentialId = "";
        }
        TextView textView = SettingsNFCActivity.getNfcApiView(activity);
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txt_nfc_api");
            textView = null;
        }
        textView.setText("Credential ID :-" + credentialId);
        if (credentialId.length() != 0) {
            activity.fetchCredential(credentialId);
        }
    }

    @Override
    public void onOwnerResult(int responseCode, OwnerDetailsResponse ownerDetails) {
        // The response code is ignored. Posting to the UI thread keeps the view update and the
        // follow-up request on the main thread whatever thread calls this.
        this.activity.runOnUiThread(() -> updateCredentialId(ownerDetails, activity));
    }
}
