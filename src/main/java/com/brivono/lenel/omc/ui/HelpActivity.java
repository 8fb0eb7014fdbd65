/*
 * Shows the bundled help page, index.html, in a WebView with JavaScript enabled, under a Help
 * title bar.
 */
package com.brivono.lenel.omc.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivono.lenel.omc.R;

import assets.AssetUrls;
import logging2.OmcLog;

public class HelpActivity extends BaseLocationActivity
{

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the receiver flag is cleared here; EulaActivity also clears the battery-check and
		// auto-request flags.
		receiverEnabled = false;

		OmcLog.debug(getClass(), "onCreate", "onCreate");

		setContentView(R.layout.help);
		WebView webView = (WebView) findViewById(R.id.wv_content);
		// With a WebViewClient set, links open inside this WebView instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		TextView titleView = (TextView) findViewById(R.id.tv_title_bar);
		titleView.setText(R.string.help);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);

		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().sync();

		final String filename =
				AssetUrls.getAssetUrl( getApplicationContext(), "index.html" );

		webView.loadUrl(filename);
	}

	@Override
	public void onBackClicked(final View v) {
		onBackPressed();

		// Slide animations replace the default back transition.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
