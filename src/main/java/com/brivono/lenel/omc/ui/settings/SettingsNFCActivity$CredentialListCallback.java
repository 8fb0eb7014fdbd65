package com.brivono.lenel.omc.ui.settings;

import A3.d_2;
import A3.f_2;
import A3.x_2;

import M2.Checks;

import androidx.lifecycle.u_2;

import api.model.OwnerDetailsResponse;

import app.cumulus.CumulusService;

import java.util.Collection;
import java.util.List;

/**
 * Every outcome reaches onOwnerResult with a null owner. Only the HTTP code differs.
 */
public final class SettingsNFCActivity$CredentialListCallback implements f_2 {
    final u_2 credentialResponseModel;
    final CumulusService.OwnerCallback callback;

    SettingsNFCActivity$CredentialListCallback(u_2 responseModel, CumulusService.OwnerCallback ownerCallback) {
        this.credentialResponseModel = responseModel;
        this.callback = ownerCallback;
    }

    @Override // A3.f_2
    public void a(d_2 call, x_2 response) {
        Checks.f(call, "call");
        Checks.f(response, "response");
        if (response.b() == 200) {
            this.credentialResponseModel.n(response.a());
            OwnerDetailsResponse ownerDetailsResponse = (OwnerDetailsResponse) this.credentialResponseModel.f();
            if (ownerDetailsResponse != null) {
                // Missing or empty credentials report the same way as every other 200 response.
                if (ownerDetailsResponse.getCredentials() == null || !(!((Collection) ownerDetailsResponse.getCredentials()).isEmpty())) {
                    this.callback.onOwnerResult(response.b(), null);
                    return;
                }
                OwnerDetailsResponse ownerDetailsResponse2 = (OwnerDetailsResponse) this.credentialResponseModel.f();
                List credentials = ownerDetailsResponse2 != null ? ownerDetailsResponse2.getCredentials() : null;
                Checks.c(credentials);
                String credentialId = (String) credentials.get(0);
                this.callback.onOwnerResult(response.b(), null);
                return;
            }
            this.callback.onOwnerResult(response.b(), null);
        } else if (response.b() == 401) {
            this.callback.onOwnerResult(response.b(), null);
        } else {
            this.callback.onOwnerResult(response.b(), null);
        }
    }

    @Override // A3.f_2
    public void b(d_2 call, Throwable t) {
        Checks.f(call, "call");
        Checks.f(t, "t");
        // -1 marks a failure before any HTTP response, which is distinct from any status code.
        this.callback.onOwnerResult(-1, null);
    }
}
