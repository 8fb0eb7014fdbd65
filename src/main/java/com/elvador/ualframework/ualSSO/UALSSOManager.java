/*
 * Hosts a web view that loads the SSO authorization page and watches each navigation for the
 * redirect that carries an authorization code. A non-empty code records the login time, tells
 * AuthFramework the login succeeded and closes the screen. A back press reports failure and closes
 * the screen, and so does a pause that happens while the screen isn't already finishing. Because
 * onPause checks isFinishing, calling finish on success is what stops a failure from also being
 * reported.
 */
package com.elvador.ualframework.ualSSO;

import app.auth.ual.ResourceIds;
import app.auth.ual.AuthFramework;

import databinding.ActivitySsoManagerBinding;

import auth.sso.OamEndpointProvider;
import auth.sso.SsoLoginScheduler;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

public final class UALSSOManager extends AppCompatActivity {

    private ActivitySsoManagerBinding binding;
    /**
     * Stays empty until a redirect arrives with a code; empty means no code has been received.
     */
    private String authCode = "";

    /**
     * Created enabled, so once registered it takes over the back press for this screen.
     */
    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            AuthFramework.INSTANCE.onSsoFailed();
            UALSSOManager.this.finish();
        }
    };
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            Uri uri = request.getUrl();
            // The query may carry the authorization code, so it is kept out of the logs.
            Uri loggedUri = uri.buildUpon().clearQuery().build();
            System.out.println("UALFramework ::Getting URI :: " + loggedUri);
            AuthFramework.INSTANCE.log("SSO URI :: " + loggedUri + " and on override URI :: " + loggedUri);
            System.out.println("Getting on override :: " + loggedUri);
            // Only the redirect target is intercepted, and returning true stops the web view
            // loading it. Every other URL returns false and loads normally.
            if (uri.toString().startsWith("https://auth-redirect.example/link")) {
                // Get the authcode from the redirected URI
                String code = uri.getQueryParameter("code");
                // A redirect with no code parameter leaves authCode empty. The screen then stays
                // open, and the redirect page is not loaded.
                authCode = code == null ? "" : code;
                String loggedCode = authCode.length() > 0 ? "***" : "";
                System.out.println("UALFramework ::Getting auth code :: " + loggedCode);
                AuthFramework.INSTANCE.log("Authorization code in sso manager :: " + loggedCode);
                if (authCode.length() > 0) {
                    // The login time is saved before success is reported and the screen closes.
                    new SsoLoginScheduler(UALSSOManager.this).saveSsoLoginTime();
                    AuthFramework.INSTANCE.onSsoSuccess();
                    AuthFramework.INSTANCE.log("SSO Login Authentication Success");
                    finish();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DataBindingUtil.setContentView already makes the binding's root the content view, and
        // the next line sets that same root again.
        binding = (ActivitySsoManagerBinding) DataBindingUtil.setContentView(this, ResourceIds.loginLayout);
        setContentView(binding.getRoot());
        AuthFramework.INSTANCE.log("SSO Manager initiated to show SSO Login page.");
        getOnBackPressedDispatcher().addCallback(backPressCallback);
        // JavaScript is switched on and the cache cleared before the auth URL from
        // OamEndpointProvider loads, so pages cached earlier are not reused.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(webViewClient);
        binding.webView.clearCache(true);
        binding.webView.loadUrl(OamEndpointProvider.INSTANCE.buildAuthUrl());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause closes the screen. A pause that no success or back press has already closed
        // is reported as a failed login, as a back press is.
        if (!isFinishing()) {
            AuthFramework.INSTANCE.onSsoFailed();
        }
        finish();
    }
}
