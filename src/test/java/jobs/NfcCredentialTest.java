package jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.settings.SettingPreferenceActivity;
import com.brivono.lenel.omc.ui.settings.SettingsNFCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After a cloud sign-up, the NFC screen (from the settings list) shows the card number the stand-in cloud's credential server holds. */
@RunWith(RobolectricTestRunner.class)
public class NfcCredentialTest extends CloudSignedUpBase {

    @Test
    public void nfcScreenShowsTheCardNumber() {
        signUp();
        SettingPreferenceActivity menu = Robolectric.buildActivity(SettingPreferenceActivity.class).setup().get();
        Intent row = SettingsTest.open(menu, 8, SettingsNFCActivity.class);
        SettingsNFCActivity nfc = Robolectric.buildActivity(SettingsNFCActivity.class, row).setup().get();
        TextView card = nfc.findViewById(R.id.txt_card_number);
        waitFor(() -> card.getText().toString().startsWith("Card Number") ? card : null);
        assertEquals("Card Number :- 0012345678", card.getText().toString());
    }
}
