package com.brivono.fs.trframework;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * The framework's BLE scanner. An active scan reports through a ScanCallback; a passive scan
 * hands its results to a broadcast receiver through a PendingIntent, which passes them back to
 * handleScanResults. Each result becomes a Peripheral (made by the factory), is put to the
 * filters (DiscoveryPromptHandler) and, when all of them answer Discover, goes to the listener.
 * A filter answering IgnoreForever keeps that address out until it is forgotten or the scanner is
 * reset.
 */
class BluetoothScanner {

    interface DeviceListener {
        void onPeripheralFound(BluetoothScanner scanner, Peripheral peripheral);
    }

    private static final int PASSIVE_SCAN_REQUEST_CODE = 0x7E57;

    private final Context context;
    private final HashSet<String> ignoredAddresses = new HashSet<>();

    private BleScanCallback factory;
    private ArrayList filters;
    private DeviceListener listener;
    private boolean running;
    private boolean scanning;
    private boolean activeScanning;
    private Class<? extends BroadcastReceiver> passiveReceiver;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handleScanResult(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            handleScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.error(BluetoothScanner.class, "onScanFailed", "Scan failed, error " + errorCode);
            synchronized (BluetoothScanner.this) {
                scanning = false;
                activeScanning = false;
            }
        }
    };

    BluetoothScanner(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    synchronized void setRunning(boolean running) {
        this.running = running;
    }

    synchronized boolean isScanning() {
        return scanning;
    }

    synchronized boolean isActiveScanning() {
        return scanning && activeScanning;
    }

    void startActiveScan(BleScanCallback factory, UUID[] serviceUuids, ScanSettings settings, ArrayList filters, DeviceListener listener) {
        stopScanning();
        BluetoothLeScanner scanner = getLeScanner();
        if (scanner == null) {
            Logger.error(BluetoothScanner.class, "startActiveScan", "No BLE scanner available");
            return;
        }
        synchronized (this) {
            this.factory = factory;
            this.filters = filters;
            this.listener = listener;
        }
        try {
            scanner.startScan(buildFilters(serviceUuids), buildSettings(settings), scanCallback);
            synchronized (this) {
                scanning = true;
                activeScanning = true;
            }
        } catch (SecurityException e) {
            Logger.logException(BluetoothScanner.class, "startActiveScan", e);
        }
    }

    void startPassiveScan(Class<? extends BroadcastReceiver> receiver, Context context, BleScanCallback factory, UUID[] serviceUuids,
                          ScanSettings settings, ArrayList filters, DeviceListener listener) {
        stopScanning();
        BluetoothLeScanner scanner = getLeScanner();
        if (scanner == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.error(BluetoothScanner.class, "startPassiveScan", "Passive scanning is not available");
            return;
        }
        synchronized (this) {
            this.factory = factory;
            this.filters = filters;
            this.listener = listener;
            this.passiveReceiver = receiver;
        }
        try {
            int status = scanner.startScan(buildFilters(serviceUuids), buildSettings(settings), getScanPendingIntent(context, receiver));
            synchronized (this) {
                scanning = status == 0;
                activeScanning = false;
            }
        } catch (SecurityException e) {
            Logger.logException(BluetoothScanner.class, "startPassiveScan", e);
        }
    }

    void stopScanning() {
        boolean wasActive;
        Class<? extends BroadcastReceiver> receiver;
        synchronized (this) {
            if (!scanning) {
                return;
            }
            wasActive = activeScanning;
            receiver = passiveReceiver;
            scanning = false;
            activeScanning = false;
            passiveReceiver = null;
        }
        BluetoothLeScanner scanner = getLeScanner();
        if (scanner == null) {
            return;
        }
        try {
            if (wasActive) {
                scanner.stopScan(scanCallback);
            } else if (receiver != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                scanner.stopScan(getScanPendingIntent(context, receiver));
            }
        } catch (Exception e) {
            Logger.logException(BluetoothScanner.class, "stopScanning", e);
        }
    }

    /**
     * Forgets every address a filter asked to ignore.
     */
    synchronized void resetScanner() {
        ignoredAddresses.clear();
    }

    synchronized void forgetDevice(String address) {
        if (address != null) {
            ignoredAddresses.remove(address);
        }
    }

    void handleScanResults(List<ScanResult> results) {
        if (results != null) {
            for (ScanResult result : results) {
                handleScanResult(result);
            }
        }
    }

    private void handleScanResult(ScanResult result) {
        if (result == null || result.getDevice() == null) {
            return;
        }
        final BleScanCallback factory;
        final ArrayList filters;
        final DeviceListener listener;
        synchronized (this) {
            if (!running || ignoredAddresses.contains(result.getDevice().getAddress())) {
                return;
            }
            factory = this.factory;
            filters = this.filters;
            listener = this.listener;
        }
        if (factory == null || listener == null) {
            return;
        }
        try {
            ScanRecord record = result.getScanRecord();
            Peripheral peripheral = factory.onDeviceFound(result.getDevice(), result.getRssi(), record != null ? record.getBytes() : null);
            if (peripheral == null) {
                return;
            }
            if (filters != null) {
                for (Object filter : filters) {
                    DiscoveryPromptHandler.PromptResponse response = ((DiscoveryPromptHandler) filter).onDevicePrompt(peripheral);
                    if (response == DiscoveryPromptHandler.PromptResponse.IgnoreForever) {
                        synchronized (this) {
                            ignoredAddresses.add(result.getDevice().getAddress());
                        }
                        return;
                    }
                    if (response != DiscoveryPromptHandler.PromptResponse.Discover) {
                        return;
                    }
                }
            }
            listener.onPeripheralFound(this, peripheral);
        } catch (Exception e) {
            Logger.logException(BluetoothScanner.class, "handleScanResult", e);
        }
    }

    private BluetoothLeScanner getLeScanner() {
        try {
            BluetoothAdapter adapter = UuidUtil.getAdapter(context);
            if (adapter != null && adapter.isEnabled()) {
                return adapter.getBluetoothLeScanner();
            }
        } catch (Exception e) {
            Logger.logException(BluetoothScanner.class, "getLeScanner", e);
        }
        return null;
    }

    private static List<ScanFilter> buildFilters(UUID[] serviceUuids) {
        ArrayList<ScanFilter> result = new ArrayList<>();
        if (serviceUuids != null) {
            for (UUID uuid : serviceUuids) {
                result.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        return result;
    }

    private static ScanSettings buildSettings(ScanSettings settings) {
        if (settings != null) {
            return settings;
        }
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /**
     * The PendingIntent a passive scan delivers to the given receiver. The same intent cancels
     * that scan.
     */
    static PendingIntent getScanPendingIntent(Context context, Class receiver) {
        Intent intent = new Intent(context, receiver);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The system fills in the scan results, so the intent must stay mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(context, PASSIVE_SCAN_REQUEST_CODE, intent, flags);
    }
}
