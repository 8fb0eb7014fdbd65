/*
 * Shows a fixed privacy web page in a WebView with JavaScript enabled, hiding the progress bar
 * when the page finishes loading; the close button finishes the activity.
 */
package com.brivono.lenel.omc.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brivono.lenel.omc.R;

import logging2.OmcLog;

public class DataPrivacyActivity extends BaseLocationActivity
{
    ProgressBar progressBar = null;

    public void onCloseClicked(View button)
    {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Turns off the base class's receiver, battery check and auto-request for this screen.
        receiverEnabled = false;
        batteryCheckEnabled = false;
        autoRequestEnabled = false;

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_data_privacy);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        WebView web = (WebView)findViewById(R.id.web_view);
        web.getSettings().setJavaScriptEnabled(true);
        web.loadUrl("https://www.badge-portal.example/privacy/");

        // The client is attached after loadUrl is called; its onPageFinished hides the progress
        // bar.
        web.setWebViewClient(
                new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
        );

    }
}
