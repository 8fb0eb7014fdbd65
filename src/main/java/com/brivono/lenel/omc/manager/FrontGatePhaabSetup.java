/*
 * Seeds first-run data when start is called: it asks the shared framework for devices and, from
 * the result, replaces a nearby stored pathway with a Front Gate pathway bound to a matching
 * device, and it adds one default Phaab reader. Each step is guarded by its own OmcSettings flag,
 * so a repeat call to start redoes only a step whose flag is still unset. Instances are built
 * through the Companion, which hands FrontGatePhaabSetupFactory to SingletonHolder as the function
 * that turns a Context into a FrontGatePhaabSetup.
 */
package com.brivono.lenel.omc.manager;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.location.Location;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;

import app.database.RequestEntry;
import app.framework.DeviceInfo;
import app.framework.ErrorState;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import notification.SingletonHolder;
import app.reader.ReaderInfo;
import logging2.OmcLog;

import java.util.ArrayList;
import java.util.Iterator;

public final class FrontGatePhaabSetup {
    public static final Companion Companion = new Companion(null);
    private final Context context;

    public static final class Companion extends SingletonHolder<Context, FrontGatePhaabSetup> {
        private Companion() {
            super(FrontGatePhaabSetupFactory.INSTANCE);
        }

        /**
         * The marker argument is ignored; this only forwards to the private constructor.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    private FrontGatePhaabSetup(Context context) {
        this.context = context;
    }

    /**
     * FrontGatePhaabSetupFactory.create calls this with a null marker, which is ignored.
     */
    public FrontGatePhaabSetup(Context $context, DefaultConstructorMarker $constructor_marker) {
        this($context);
    }


    private final void addDefaultPhaab() {
        // The reader name comes from a string resource resolved against this Context.
        String str1 = this.context.getString(2131820587);
        Intrinsics.checkNotNullExpressionValue(str1, "getString(...)");
        // Serial "0" parses to 0, and unlike addReadersFromJson this path has no serial > 0 check.
        // The reader is stored with serial 0 and RSSI -75.0, or an existing serial-0 reader has
        // its name and RSSI overwritten.
        PhaabReaderManager.getInstance().updateReaderFromValues(str1, "0", -75.0d);
        OmcLog.debug("Default Phaab is added once at -75.0");
    }

    private final void ensureDefaultPhaab() {
        if (!OmcSettings.getBooleanByKey("DEFAULT_PHAAB_KEY")) {
            addDefaultPhaab();
            // The flag is set after the add whatever happened inside it, because
            // updateReaderFromValues catches its own errors and only shows a toast.
            OmcSettings.setFlagTrue("DEFAULT_PHAAB_KEY");
        }
    }

    private final void registerFrontGateCallback() {
        // The flag is set only in handleFrontGateScan after a pathway is stored, so every start
        // fetches again until a matching device with coordinates is found.
        if (!OmcSettings.isHangerOneDefaultPathwayAdded()) {
            // The lambda casts the callback's untyped arguments; handleFrontGateScan ignores
            // errorState and uses only the device list.
            CredentialSyncManager.getSharedFramework().fetchDevices((errorState, pathways) -> handleFrontGateScan((ErrorState) errorState, (ArrayList) pathways));
        }
    }

    /**
     * Takes the first device whose device name passes both "FG" checks and has latitude and
     * longitude. It removes the first stored pathway within 250 m of it, then stores a new pathway
     * with that device as its favourite reader.
     */
    private static final Unit handleFrontGateScan(ErrorState errorState, ArrayList list) {
        Intrinsics.checkNotNullParameter(list, "list");
        // An empty list returns at once and leaves the flag unset.
        if (!list.isEmpty()) {
            ArrayList arrayList3 = new ArrayList<>();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                DeviceInfo deviceInfo = (DeviceInfo) next;
                String deviceName = deviceInfo.getDeviceName();
                // A null device name makes checkNotNull throw, which ends the whole scan.
                Intrinsics.checkNotNull(deviceName);
                // Both checks are case-sensitive: "FG-North-FG" passes, "fg-North-FG" does not,
                // and the bare name "FG" passes both.
                if (StringsKt.startsWith(deviceName, "FG", false)) {
                    String deviceName2 = deviceInfo.getDeviceName();
                    Intrinsics.checkNotNull(deviceName2);
                    if (StringsKt.endsWith(deviceName2, "FG", false)) {
                        arrayList3.add(next);
                    }
                }
            }
            if (!arrayList3.isEmpty()) {
                DeviceInfo deviceInfo2 = (DeviceInfo) arrayList3.get(0);
                Double latitude = deviceInfo2.getLatitude();
                Double longitude = deviceInfo2.getLongitude();
                // If the first match lacks either coordinate the scan ends without trying later
                // matches.
                if (!(latitude == null || longitude == null)) {
                    Iterator it2 = PathwayManager.getInstance().getPathways().iterator();
                    Intrinsics.checkNotNullExpressionValue(it2, "iterator(...)");
                    while (true) {
                        boolean z = false;
                        if (!it2.hasNext()) {
                            break;
                        }
                        RequestEntry entry = (RequestEntry) it2.next();
                        ReaderInfo readerInfo = entry.callback;
                        if (readerInfo != null) {
                            String latitude2 = readerInfo.subtitle;
                            if (!(latitude2 == null || readerInfo.detail == null)) {
                                Intrinsics.checkNotNullExpressionValue(latitude2, "latitude");
                                // Stored pathways keep latitude in subtitle and longitude in
                                // detail as strings, as the new pathway is written below;
                                // parseDouble throws on a non-numeric value.
                                double parseDouble = Double.parseDouble(latitude2);
                                String longitude2 = entry.callback.detail;
                                Intrinsics.checkNotNullExpressionValue(longitude2, "longitude");
                                double parseDouble2 = Double.parseDouble(longitude2);
                                float[] fArr = {0.0f};
                                // distanceBetween writes the distance in metres between the two
                                // points into fArr[0].
                                Location.distanceBetween(latitude.doubleValue(), longitude.doubleValue(), parseDouble, parseDouble2, fArr);
                                // The float is truncated to int before comparing, so 250.9 m
                                // becomes 250 and counts as in range, while 251.2 m becomes 251
                                // and does not.
                                if (((int) fArr[0]) <= 250.0f) {
                                    z = true;
                                }
                                if (z) {
                                    PathwayManager.getInstance().removePathway(entry);
                                    break;
                                }
                            }
                        }
                    }
                    ArrayList arrayList4 = new ArrayList<>();
                    // A device id that is not a decimal number makes Long.parseLong throw here,
                    // after any nearby pathway was already removed but before the new one is
                    // stored.
                    FavouriteReader favouriteReader = new FavouriteReader(deviceInfo2.getDeviceName(), Long.parseLong(deviceInfo2.getDeviceId()));
                    FavouriteReaderManager.getInstance().add(favouriteReader);
                    arrayList4.add(favouriteReader);
                    ReaderInfo readerInfo2 = new ReaderInfo();
                    readerInfo2.title = "Front Gate Pathway";
                    // extra holds the creation time in milliseconds.
                    readerInfo2.extra = String.valueOf(System.currentTimeMillis());
                    // String.valueOf of a Double gives text such as "51.5", which a later scan
                    // parses back with parseDouble.
                    readerInfo2.subtitle = String.valueOf(deviceInfo2.getLatitude());
                    readerInfo2.detail = String.valueOf(deviceInfo2.getLongitude());
                    RequestEntry entry2 = new RequestEntry("Parking Gate", arrayList4, (Long) 15L, readerInfo2, "Front Gate Pathway");
                    PathwayManager.getInstance().addPathway(entry2);
                    // Set only here, after addPathway succeeds, so registerFrontGateCallback stops
                    // fetching from then on.
                    OmcSettings.setHangerOneDefaultPathwayAdded(true);
                }
            }
        }
        return Unit.INSTANCE;
    }

    public final void start() {
        // The pathway fetch starts first, then the default reader is ensured; the two steps share
        // no state in this class.
        registerFrontGateCallback();
        ensureDefaultPhaab();
    }
}
