package com.brivono.lenel.omc.cumulus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.DataPrivacyActivity;
import com.brivono.lenel.omc.ui.EulaActivity;

import databinding.ActivityAuthorizeEulaBinding;
import logging2.OmcLog;

/**
 * The legal terms gate shown before sign-in: links to the licence agreement and the privacy
 * notice, and an Accept button enabled once the box is ticked. Acceptance is stored
 * (OmcSettings.setCumulusEulaAccepted) and the sign-in choice opens, with the extras this screen
 * was started with (a deep link's AuthLink among them).
 */
public final class LegalActivity extends AppCompatActivity {

    private ActivityAuthorizeEulaBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_authorize_eula);
        binding.acceptButton.setEnabled(binding.acceptCheckBox.isChecked());
        binding.acceptCheckBox.setOnCheckedChangeListener((button, checked) -> binding.acceptButton.setEnabled(checked));
    }

    public void onEulaClicked(View view) {
        startActivity(new Intent(this, EulaActivity.class));
    }

    public void onPrivacyClicked(View view) {
        startActivity(new Intent(this, DataPrivacyActivity.class));
    }

    public void onAcceptClicked(View view) {
        if (!binding.acceptCheckBox.isChecked()) {
            return;
        }
        OmcLog.debug(LegalActivity.class, "onAcceptClicked", "Legal terms accepted");
        OmcSettings.setCumulusEulaAccepted(true);
        Intent intent = new Intent(this, LoginOptionsActivity.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
