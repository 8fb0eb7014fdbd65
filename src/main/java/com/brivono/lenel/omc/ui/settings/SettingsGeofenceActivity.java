/*
 * Lists the saved geofence locations. onCreate sets the layout, and loadGeofences reads the saved
 * locations from GeofenceManager and attaches a GeofenceAdapter only when there is at least one.
 * The adapter reuses GeofenceItemView rows, and each row shows the subtitle and detail of one
 * ReaderInfo.
 */
package com.brivono.lenel.omc.ui.settings;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.geofence.GeofenceManager;
import app.reader.ReaderInfo;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import java.util.ArrayList;

public final class SettingsGeofenceActivity extends BaseLocationActivity {
    /**
     * Replaced wholesale by loadGeofences. The adapter is built over the replacement list.
     */
    private ArrayList<ReaderInfo> geofences = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter adapter;

    /**
     * One list row. It inflates its layout with attachToRoot set to true, so the inflated children
     * live inside this view and convertView is the root that inflate returns.
     */
    public static final class GeofenceItemView extends RelativeLayout {
        private LayoutInflater inflater;
        private View convertView;

        public GeofenceItemView(Context context) {
            super(context);
            Intrinsics.checkNotNullParameter(context, "context");
            LayoutInflater from = LayoutInflater.from(context);
            this.inflater = from;
            this.convertView = from.inflate(R.layout.layout_geofence_listitem, this, true);
        }

        /**
         * String.valueOf turns a null reader or a null field into the literal text "null" instead
         * of throwing.
         */
        public final void bind(ReaderInfo reader) {
            ((TextView) this.convertView.findViewById(R.id.txt_geofence_name)).setText(String.valueOf(reader != null ? reader.subtitle : null));
            ((TextView) this.convertView.findViewById(R.id.txt_geofence_coord)).setText(String.valueOf(reader != null ? reader.detail : null));
        }

        public final View getConvertView() {
            return this.convertView;
        }

        public final LayoutInflater getMInflater() {
            return this.inflater;
        }

        public final void setConvertView(View view) {
            Intrinsics.checkNotNullParameter(view, "<set-?>");
            this.convertView = view;
        }

        public final void setMInflater(LayoutInflater layoutInflater) {
            Intrinsics.checkNotNullParameter(layoutInflater, "<set-?>");
            this.inflater = layoutInflater;
        }
    }

    /**
     * With an empty list no adapter is created, so the ListView stays empty. The null check covers
     * a layout without listData.
     */
    private final void loadGeofences() {
        ((TextView) findViewById(R.id.txtHeader)).setText(R.string.settings_geofences);
        this.listView = (ListView) findViewById(R.id.listData);
        this.geofences = GeofenceManager.getSavedLocations();
        if (this.geofences.size() > 0) {
            final Context context = this;
            // The activity serves both as the adapter's context and as the context for new rows.
            this.adapter = new GeofenceAdapter(context, this.geofences, this);
            ListView listView = this.listView;
            if (listView != null) {
                listView.setAdapter(this.adapter);
            }
        }
    }

    /**
     * Adds a fade animation to the normal back navigation.
     */
    @Override // com.brivono.lenel.omc.ui.BaseLocationActivity
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_geofence_layout);
        loadGeofences();
    }

    /**
     * Uses ArrayAdapter only for item storage and getItem. getView builds its own rows, so the
     * layout id passed to super is not inflated here.
     */
    public static final class GeofenceAdapter extends ArrayAdapter<ReaderInfo> {
        private SettingsGeofenceActivity settingsActivity;

        public GeofenceAdapter(Context context, ArrayList<ReaderInfo> data, SettingsGeofenceActivity settingsActivity) {
            super(context, R.layout.layout_geofence_listitem, data);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(data, "data");
            Intrinsics.checkNotNullParameter(settingsActivity, "settingsActivity");
            this.settingsActivity = settingsActivity;
        }

        @Override // android.widget.ArrayAdapter, android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            ReaderInfo reader = getItem(position);
            // A recycled convertView is cast to GeofenceItemView. Only rows this adapter created
            // can come back, so the cast holds.
            if (convertView == null) {
                convertView = new GeofenceItemView(this.settingsActivity);
            }
            GeofenceItemView itemView = (GeofenceItemView) convertView;
            itemView.bind(reader);
            return itemView;
        }
    }
}
