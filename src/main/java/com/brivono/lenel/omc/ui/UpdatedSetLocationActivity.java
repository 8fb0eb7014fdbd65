package com.brivono.lenel.omc.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.service.FetchAddressIntentService;

import app.reader.ReaderInfo;

import app.readers.AbstractLocationActivity;

import device.AsyncCallback;

import logging2.OmcLog;

import java.util.Arrays;
import java.util.Locale;

/**
 * Screen for picking a location by place search, the phone's position or panning the map. The
 * choice goes back to the caller as a ReaderInfo under "LOCATION_CELL": subtitle holds the
 * latitude, detail the longitude (both as strings) and title the address.
 */
public class UpdatedSetLocationActivity extends BaseLocationActivity
{

    public static final Class ownClass = UpdatedSetLocationActivity.class;

    private boolean fetchingAddress = false;
    private ProgressBar progressBar;

    private AutocompleteSupportFragment autocompleteFragment;
    private FusedLocationProviderClient locationClient;

    /** The current best guess for user location */
    private LatLng currentLatLng;

    /** The selected location (null if none) */
    private ReaderInfo selectedLocation;

    /** The Google Map displayed to the user */
    private GoogleMap map;

    /** True if the user is moving the map */
    private boolean cameraMoving = false;
    /** True if a camera idle event is expected after the my location button recentered the map */
    private boolean pendingCameraIdle = false;
    /** The zoom level when the user started moving the map */
    private float lastZoom = 0;

    /** The view displaying the Google Map */
    private SupportMapFragment mapFragment;

    /** True until the location access callback has run once */
    private boolean autoLocate = true;
    /** The last zoom level saved/used -- will be set automatically in onStart if needed */
    private float zoomLevel = 12;

    /** Called when the map fragment has been realized */
    private final OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback()
    {
        @Override
        public void onMapReady(final GoogleMap googleMap)
        {
            map = googleMap;
            if (ContextCompat
                    .checkSelfPermission(UpdatedSetLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(UpdatedSetLocationActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                // Without fine or coarse permission nothing is drawn: no marker, no camera move
                // and no camera listeners.
                return;
            }
            if (isLocationEnabled(UpdatedSetLocationActivity.this) && hasLocationPermissions())
            {

                // visualize the current user location
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                // set a callback for the location view button
                googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
                {
                    @Override
                    public boolean onMyLocationButtonClick()
                    {
                        // Returning true consumes the click, so the map does not recenter while
                        // offline. Returning false lets the default recenter run, and
                        // pendingCameraIdle makes the following idle event look up the new center.
                        if (isNetworkConnected() == false)
                        {
                            Toast.makeText(UpdatedSetLocationActivity.this,
                                    getString(R.string.OfflineNetworkDisconnect), Toast.LENGTH_LONG).show();
                            return true;
                        }
                        else
                        {
                            pendingCameraIdle = true;
                            return false;
                        }
                    }
                });

            }

            // remove any existing markers
            map.clear();

            // add a specified or current location marker
            if (selectedLocation != null)
            {
                // Coordinates are stored as strings, for example subtitle "47.6" and detail
                // "-122.3", and are parsed back here.
                final LatLng latLng = new LatLng(Double.parseDouble(selectedLocation.subtitle),
                        Double.parseDouble(selectedLocation.detail));
                map.addMarker(new MarkerOptions().position(latLng).title(selectedLocation.title));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
            else if (currentLatLng != null)
            {
                // A position fix with no selection becomes the selection. currentLatLng is then
                // cleared so a later run of this callback cannot replace a choice the user made.
                map.addMarker(new MarkerOptions().position(currentLatLng).title(getString(R.string.PhoneCurrentLocation)));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoomLevel));
                selectedLocation = new ReaderInfo();
                selectedLocation.subtitle = String.valueOf(currentLatLng.latitude);
                selectedLocation.detail = String.valueOf(currentLatLng.longitude);

                // look up the address of the current location since it was
                // not selected from auto complete
                lookupAddress(selectedLocation);
                currentLatLng = null;
            }
            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener()
            {

                @Override
                public void onCameraMoveStarted(int i)
                {
                    // Only user gestures count. Camera moves from moveCamera or the location
                    // button do not set cameraMoving.
                    if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)

                    {
                        cameraMoving = true;
                        lastZoom = googleMap.getCameraPosition().zoom;
                    }
                }
            });

            // look up the address at the map center when the camera stops
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
            {
                @Override
                public void onCameraIdle()
                {

                    // we only want to do this if the user has moved the map
                    if (cameraMoving)
                    {
                        // Only a pan at the zoom held when the gesture started picks a new point.
                        // A pinch zoom returns here without a lookup.
                        cameraMoving = false;
                        if (map.getCameraPosition().zoom != lastZoom)
                        {
                            return;
                        }

                        // The map center becomes the selection, and the reverse lookup fills in
                        // its title.
                        LatLng center = map.getCameraPosition().target;
                        selectedLocation = new ReaderInfo();
                        selectedLocation.subtitle = String.valueOf(center.latitude);
                        selectedLocation.detail = String.valueOf(center.longitude);

                        lookupAddress(selectedLocation);
                    }
                    // this is the case of the my location button camera animating
                    else if (pendingCameraIdle)
                    {
                        pendingCameraIdle = false;

                        LatLng center = map.getCameraPosition().target;
                        selectedLocation = new ReaderInfo();
                        selectedLocation.subtitle = String.valueOf(center.latitude);
                        selectedLocation.detail = String.valueOf(center.longitude);

                        lookupAddress(selectedLocation);
                    }
                }
            });
        }
    };

    /** Called when the auto complete fragment has a location selected */
    private final PlaceSelectionListener placeSelectionListener = new PlaceSelectionListener()
    {
        @Override
        public void onError(final Status status)
        {
            Log.e("TAG", String.valueOf(status.getStatusMessage()));
            String reason = status.getStatusMessage();
            OmcLog.error( AbstractLocationActivity.class, "onComplete","Place query did not complete." + reason);
        }

        @Override
        public void onPlaceSelected(final Place place)
        {

            // A place without coordinates is ignored, and the previous selection stays.
            if (place.getLatLng() != null)
            {
                // select the chosen place and move the map to it
                selectedLocation = new ReaderInfo();
                // The search already supplies the address, so no reverse lookup is started for
                // this selection.
                selectedLocation.title = place.getAddress();
                selectedLocation.subtitle = String.valueOf(place.getLatLng().latitude);
                selectedLocation.detail = String.valueOf(place.getLatLng().longitude);

                // refresh the view
                autocompleteFragment.setText(place.getAddress());
                // reloadMapCamera does nothing until the map is ready.
                reloadMapCamera();
            }
        }
    };

    /** Receives location change events until a first fix arrives */
    private LocationCallback locationCallback = new LocationCallback()
    {
        @Override
        public void onLocationAvailability(final LocationAvailability locationAvailability)
        {
            super.onLocationAvailability(locationAvailability);
        }

        @Override
        public void onLocationResult(final LocationResult locationResult)
        {
            super.onLocationResult(locationResult);
            if (locationResult != null && locationResult.getLocations() != null
                    && !locationResult.getLocations().isEmpty())
            {
                // The last entry in the batch is the newest fix.
                int latestLocationIndex = locationResult.getLocations().size() - 1;
                Location location = locationResult.getLocations().get(latestLocationIndex);
                if (location != null)
                {

                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                    // stop receiving location updates now that we have
                    // a fix
                    locationClient.removeLocationUpdates(locationCallback);
                    // One fix is enough. Updates stop and the map is redrawn at zoom 12 around the
                    // fix.
                    zoomLevel = 12;
                    mapFragment.getMapAsync(mapReadyCallback);

                }
            }
        }

    };

    /** Remove text from search field */
    public void clearText(final View v)
    {
        autocompleteFragment.setText("");
    }

    /** Return to previous panel */
    @Override
    public void onBackClicked(final View view)
    {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** Dismiss panel */
    public void onCloseClicked(final View view)
    {
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OmcLog.debug( getClass(), "onCreate","onCreate");
        setContentView(R.layout.activity_updated_reader_loc);

        initViews();
        initPlaces();
        initSelectedLocation();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        OmcLog.debug( getClass(), "onStart","onStart");
        // start location tracking if possible
        withLocationAccess(new AsyncCallback()
        {
            @Override
            public void onComplete()
            {
                // start tracking user location only if so desired and possible
                if (autoLocate && selectedLocation == null && isLocationEnabled(UpdatedSetLocationActivity.this)
                        && hasLocationPermissions())
                {
                    startLocationTracking();
                }
                else
                {

                    // don't keep following user location
                    zoomLevel = map == null ? 12 : map.getCameraPosition().zoom;
                    mapFragment.getMapAsync(mapReadyCallback);
                }

                // remember that the callback has been executed once
                autoLocate = false;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        if (locationClient != null)
        {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /** Return the highlighted location to calling activity */
    public void useLocation(final View view)
    {
        if (isNetworkConnected() == false)
        {
            Toast.makeText(UpdatedSetLocationActivity.this, getString(R.string.OfflineNetworkDisconnect),
                    Toast.LENGTH_LONG).show();
        }
        else
        {
            // With no selection the button does nothing and the screen stays open.
            if (selectedLocation != null)
            {

                OmcLog.debug( getClass(), "onUseLocation",
                                "location: " + selectedLocation.subtitle + "," + selectedLocation.detail);

                // set the result to original location information
                final Intent output = new Intent();
                // This is the same "LOCATION_CELL" key that initSelectedLocation reads the initial
                // location from.
                output.putExtra("LOCATION_CELL", selectedLocation);
                setResult(Activity.RESULT_OK, output);

                // we are done here
                finish();

            }
        }
    }

    private void reloadMapCamera()
    {
        if (map == null) return;
        // Keep the user's current zoom when redrawing instead of resetting it to 12.
        zoomLevel = map.getCameraPosition().zoom;
        mapFragment.getMapAsync(mapReadyCallback);
    }

    /** Initialize selected widget location search location information */
    private void initSelectedLocation()
    {
        // if an initial location is not set by intent go ahead and show search field too to search location
        if (getIntent() == null || getIntent().hasExtra("LOCATION_CELL") == false)
        {
            // With no preset location, the keyboard is requested for the search field.
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(autocompleteFragment.getView(), 0);
        }
        else
        {
            // A preset location fills the search field and stops onStart from tracking the user.
            selectedLocation = (ReaderInfo) getIntent().getSerializableExtra("LOCATION_CELL");
            autocompleteFragment.setText(selectedLocation.title);
        }
    }

    private void startLocationTracking() {

        locationClient = LocationServices.getFusedLocationProviderClient(this);

        if (ContextCompat
                .checkSelfPermission(UpdatedSetLocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(UpdatedSetLocationActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return;
        }
        // Both intervals are 60000 ms, one minute, at high accuracy. Callbacks arrive on the
        // looper of the thread making this call.
        LocationRequest request = new LocationRequest();
        final int FASTEST_LOCATION_INTERVAL = 60000;
        final int LOCATION_INTERVAL = 60000;
        request.setInterval(LOCATION_INTERVAL);
        request.setFastestInterval(FASTEST_LOCATION_INTERVAL);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
    }

    /** Create and initialize Google Places services */
    private void initPlaces()
    {

        // initialize Google places
        if (!Places.isInitialized())
        {
            // Places is initialized only once per process, with US locale results.
            Places.initialize(getApplicationContext(), getString(R.string.gcloudApiKeyPlaces), Locale.US);
        }

        // link to the Google places auto complete widget
        autocompleteFragment = (AutocompleteSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.autocomplete_fragment);

        // set up the auto complete widget if defined as part of this activity
        if (autocompleteFragment != null)
        {
            autocompleteFragment.setHint(getString(R.string.TypeYourLocation));
            // LAT_LNG and ADDRESS must stay in this list, because onPlaceSelected reads both.
            autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG,
                    Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS));
            autocompleteFragment.setOnPlaceSelectedListener(placeSelectionListener);
        }
    }

    /** Initialize the views and callbacks */
    private void initViews()
    {
        ((TextView) findViewById(R.id.mapTitle)).setText(getString(R.string.SearchLocation));

        progressBar = findViewById(R.id.progress_spinner);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this,
                android.R.color.holo_blue_dark), PorterDuff.Mode.SRC_IN);

        // link to the map fragment object from auto generated UI code
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);

        // initialize page state and prepare for lookup
        updateProgressVisibility();
    }

    private class AddressResultReceiver extends ResultReceiver
    {
        /** The selection this lookup was started for */
        private ReaderInfo target;

        AddressResultReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData)
        {

            // update view state on completion
            fetchingAddress = false;
            updateProgressVisibility();

            // ignore results for a selection that has since been replaced
            if (target != selectedLocation)
            {
                return;
            }

            // success is simple -- local address is correct
            if (resultCode == 0)
            {

                final String address = resultData.getString("com.locationaddress.RESULT_DATA_KEY");
                selectedLocation.title = address;
                autocompleteFragment.setText(selectedLocation.title);
            }

            // map data may be missing
            else
            {

                // remove invalid result
                selectedLocation = null;
                clearText(null);

                // display error
                final String reason = resultData.getString("com.locationaddress.RESULT_DATA_KEY");
                Toast.makeText(UpdatedSetLocationActivity.this, reason, Toast.LENGTH_LONG).show();
            }

            // Redraw in both cases so the marker matches the new or cleared selection.
            reloadMapCamera();
        }
    }

    /**
     * The spinner stays visible until the receiver answers. The service receives the ReaderInfo
     * with its coordinates set and replies through an AddressResultReceiver bound to it.
     */
    private void lookupAddress(final ReaderInfo selectedLocation)
    {
        // initialize progress before searching reverse
        fetchingAddress = true;
        updateProgressVisibility();

        // launch reverse geo lookup service
        final Intent intent = new Intent(this, FetchAddressIntentService.class);
        final AddressResultReceiver receiver = new AddressResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.target = selectedLocation;
        intent.putExtra("com.locationaddress.RECEIVER", receiver);
        intent.putExtra("com.locationaddress.LOCATION_DATA_EXTRA", selectedLocation);
        startService(intent);
    }

    private void updateProgressVisibility()
    {
        if (fetchingAddress)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.GONE);
        }
    }

}
