/*
 * Handles the Retrofit response for the owner lookup and turns it into a single OwnerCallback
 * call. The body is stored in the shared LiveData and read back from it before being reported. A
 * transport failure with no HTTP response reports -1 as the code.
 */
package com.brivono.lenel.omc.ui.settings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.MutableLiveData;

import api.model.OwnerDetailsResponse;

import app.cumulus.CumulusService;


/**
 * Only a 200 response whose owner lists credentials reaches onOwnerResult with the owner; every
 * other outcome reports a null owner with its HTTP code.
 */
public final class SettingsNFCActivity$CredentialListCallback implements Callback {
    /**
     * Created per request by fetchCredentialList. setValue must run on the main thread, so
     * onResponse has to be delivered there.
     */
    final MutableLiveData credentialResponseModel;
    final CumulusService.OwnerCallback callback;

    SettingsNFCActivity$CredentialListCallback(MutableLiveData responseModel, CumulusService.OwnerCallback ownerCallback) {
        this.credentialResponseModel = responseModel;
        this.callback = ownerCallback;
    }

    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // For example, a 200 response with one credential reports (200, owner), a 200 response
        // with an empty list reports (200, null), and a 401 response reports (401, null).
        if (response.code() == 200) {
            this.credentialResponseModel.setValue(response.body());
            OwnerDetailsResponse ownerDetailsResponse = (OwnerDetailsResponse) this.credentialResponseModel.getValue();
            if (ownerDetailsResponse != null) {
                // A null or empty credential list counts as having no owner to report.
                if (ownerDetailsResponse.getCredentials() == null || ownerDetailsResponse.getCredentials().isEmpty()) {
                    this.callback.onOwnerResult(response.code(), null);
                    return;
                }
                OwnerDetailsResponse ownerDetailsResponse2 = (OwnerDetailsResponse) this.credentialResponseModel.getValue();
                this.callback.onOwnerResult(response.code(), ownerDetailsResponse2);
                return;
            }
            this.callback.onOwnerResult(response.code(), null);
        } else if (response.code() == 401) {
            this.callback.onOwnerResult(response.code(), null);
        } else {
            this.callback.onOwnerResult(response.code(), null);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
        // -1 marks a request that got no HTTP response at all, so callers can tell it apart from
        // any HTTP status code.
        this.callback.onOwnerResult(-1, null);
    }
}
