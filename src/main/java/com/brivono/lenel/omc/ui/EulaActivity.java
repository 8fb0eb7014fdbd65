/*
 * Shows the bundled terms page in a WebView with JavaScript turned off, and closes when the close
 * button is tapped.
 */
package com.brivono.lenel.omc.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivono.lenel.omc.R;

import assets.AssetUrls;
import logging2.OmcLog;

public class EulaActivity extends BaseLocationActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Clears three flags inherited from BaseLocationActivity, for this screen only.
		receiverEnabled = false;
		batteryCheckEnabled = false;
		autoRequestEnabled = false;
		OmcLog.debug(getClass(), "onCreate", "onCreate");

		setContentView(R.layout.eula);
		final WebView webView = (WebView) findViewById(R.id.wv_content);
		webView.setWebChromeClient(new WebChromeClient());
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);

		// The cookie sync manager must be created before getInstance is called on it.
		CookieSyncManager.createInstance( this );
		CookieSyncManager.getInstance().sync();

		final String filename =
			AssetUrls.getAssetUrl( getApplicationContext(), "terms.html" );
		// The URL comes from AssetUrls for the terms.html asset.
		webView.loadUrl( filename );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void onCloseClicked(final View v) {
		finish();
	}

}
