/*
 * Shows diagnostic NFC credential information. onCreate finds the two text views and refreshes the
 * access token. The refresh callback, whatever its outcome, starts the owner lookup with the
 * stored token and people URL. CredentialListCallback and CredentialIdCallback pass the first
 * credential id back to fetchCredential, which requests that credential and writes its card number
 * or an error into the card number view. The static getters give those separate callback classes
 * access to the private views.
 */
package com.brivono.lenel.omc.ui.settings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import api.model.CredentialResponse;

import cumulus.CumulusApi;
import app.cumulus.CumulusService;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import logging2.OmcLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SettingsNFCActivity extends BaseLocationActivity {
    private TextView cardNumberText;
    private TextView nfcApiText;

    /**
     * Both views are null until onCreate has run, which callers check before using them.
     */
    public static final TextView getCardNumberView(SettingsNFCActivity instance) {
        return instance.cardNumberText;
    }

    public static final TextView getNfcApiView(SettingsNFCActivity instance) {
        return instance.nfcApiText;
    }

    /**
     * Builds the credential URL from the stored base URL, client id and credential id, then adds
     * "/" because Retrofit needs a base URL ending in a slash. With base B, client C and id 7 the
     * URL is "B/credential/C/7/".
     */
    public final void fetchCredential(String credentialId) {
        Intrinsics.checkNotNullParameter(credentialId, "credentialId");

        String client_id = OmcSettings.getCumulusClientId();
        String credentialApiUrl = OmcSettings.getCumulusCredentialUrl();
        String checkUrl = credentialApiUrl + "/credential/" + client_id + "/" + credentialId;
        CumulusApi api = CumulusService.Companion.getInstance().createRetrofit(checkUrl + "/").create(CumulusApi.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("Connection", "Keep-Alive");
        // The stored token is sent as is, with no scheme prefix added here.
        headers.put("Authorization", OmcSettings.getCumulusAccessToken());
        api.getCredential(headers).enqueue(new Callback() {
            // If the body was null, StringBuilder appends the text "null" as the card number.
            private static final void updateCardNumber(SettingsNFCActivity activity, MutableLiveData credentialResponseModel) {
                Intrinsics.checkNotNullParameter(activity, "activity");
                Intrinsics.checkNotNullParameter(credentialResponseModel, "credentialResponseModel");
                TextView textView = SettingsNFCActivity.getCardNumberView(activity);
                String cardNumber = null;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txt_card_number");
                    textView = null;
                }
                StringBuilder append = new StringBuilder().append("Card Number :- ");
                CredentialResponse credentialResponse = (CredentialResponse) credentialResponseModel.getValue();
                if (credentialResponse != null) {
                    cardNumber = credentialResponse.getCardNumber();
                }
                textView.setText(append.append(cardNumber).toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                // A fresh LiveData for each response. setValue requires the main thread, and the
                // view update is posted with runOnUiThread.
                MutableLiveData credentialResponseModel = new MutableLiveData();
                if (response.code() == 200) {
                    credentialResponseModel.setValue(response.body());
                    runOnUiThread(() -> updateCardNumber(SettingsNFCActivity.this, credentialResponseModel));

                } else {
                    // Any non-200 response shows its code, for example "getCredential API Response
                    // code:- 404".
                    TextView textView = SettingsNFCActivity.getCardNumberView(SettingsNFCActivity.this);
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("txt_card_number");
                        textView = null;
                    }
                    textView.setText("getCredential API Response code:- " + response.code());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                TextView textView = SettingsNFCActivity.getCardNumberView(SettingsNFCActivity.this);
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txt_card_number");
                    textView = null;
                }
                textView.setText("getCredential onFailure() called");
            }
        });
    }

    /**
     * ownerURL becomes the Retrofit base URL with a trailing "/". The LiveData is handed to
     * CredentialListCallback, which fills it and reports through the given callback.
     */
    public final void fetchCredentialList(String accessToken, String ownerURL, CumulusService.OwnerCallback callback) {
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        Intrinsics.checkNotNullParameter(ownerURL, "ownerURL");
        Intrinsics.checkNotNullParameter(callback, "callback");
        MutableLiveData credentialResponseModel = new MutableLiveData();
        CumulusApi api = CumulusService.Companion.getInstance().createRetrofit(ownerURL + "/").create(CumulusApi.class);
        Map<String, String> headers = new HashMap<>();
        headers.put("Connection", "Keep-Alive");
        headers.put("Authorization", accessToken);
        api.fetchOwner(headers).enqueue(new SettingsNFCActivity$CredentialListCallback(credentialResponseModel, callback));
    }

    @Override // com.brivono.lenel.omc.ui.BaseLocationActivity
    public void onBackClicked(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(SettingsNFCActivity.class, "onCreate", "onCreate");
        setContentView(R.layout.activity_settings_nfc_layout);
        ((TextView) findViewById(R.id.txtHeader)).setText("NFC");
        this.nfcApiText = (TextView) findViewById(R.id.txt_nfc_api);
        this.cardNumberText = (TextView) findViewById(R.id.txt_card_number);
        // The callback's accessToken, refreshToken and list arguments are not used, and the
        // response code is only logged. The owner lookup always starts, using the token read from
        // OmcSettings.
        CumulusService.Companion.getInstance().refreshAccessToken(new CumulusService.TokenRefreshCallback() {
            @Override
            public void onTokenRefreshed(String accessToken, String refreshToken, int responseCode, List list) {
                Log.i("refresh_token_response", "" + responseCode);
                SettingsNFCActivity settingsNFCActivity = SettingsNFCActivity.this;
                String cumulusAccessToken = OmcSettings.getCumulusAccessToken();
                Intrinsics.checkNotNullExpressionValue(cumulusAccessToken, "getCumulusAccessToken(...)");
                String peopleUrl = OmcSettings.getCumulusPeopleUrl();
                Intrinsics.checkNotNullExpressionValue(peopleUrl, "getPeopleUrl(...)");
                // CredentialIdCallback holds this activity so it can update nfcApiText and call
                // fetchCredential.
                settingsNFCActivity.fetchCredentialList(cumulusAccessToken, peopleUrl, new SettingsNFCActivity$CredentialIdCallback(SettingsNFCActivity.this));
            }
        });
    }
}
