package app.reader2;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The settings screen's list of setting pages, one title per row; the screen handles the taps.
 */
public class PreferenceAdapter extends ArrayAdapter {

    public PreferenceAdapter(Context context, ArrayList titles) {
        super(context, android.R.layout.simple_list_item_1, titles);
    }
}
