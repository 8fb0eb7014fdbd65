package com.brivono.fs.trframework;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * A BLE device seen in a scan, and the GATT link to it. The scan record is split into its AD
 * structures: local name, service UUIDs and the body (service data, else manufacturer data) that
 * subclasses read in parseBody. GATT operations run one at a time, each with its own timeout;
 * their results are delivered on the main thread.
 */
class Peripheral {

    /**
     * The link as this object tracks it.
     */
    enum ConnectionState {
        Disconnected,
        Connecting,
        Connected,
        Disconnecting
    }

    /**
     * The link as the system's Bluetooth manager reports it.
     */
    enum ConnectionStatus {
        Disconnected,
        Connecting,
        Connected,
        Disconnecting
    }

    private static final int AD_FLAGS = 0x01;
    private static final int AD_UUID16_PARTIAL = 0x02;
    private static final int AD_UUID16_COMPLETE = 0x03;
    private static final int AD_UUID32_PARTIAL = 0x04;
    private static final int AD_UUID32_COMPLETE = 0x05;
    private static final int AD_UUID128_PARTIAL = 0x06;
    private static final int AD_UUID128_COMPLETE = 0x07;
    private static final int AD_NAME_SHORT = 0x08;
    private static final int AD_NAME_COMPLETE = 0x09;
    private static final int AD_SERVICE_DATA16 = 0x16;
    private static final int AD_MANUFACTURER_DATA = 0xFF;

    static final int DEFAULT_MTU = 23;

    private BluetoothDevice device;
    private String address;
    private int rssi;
    private byte[] scanRecord;
    private long lastSeen;
    private String localName;
    private final ArrayList<String> serviceUuids = new ArrayList<>();

    private BluetoothGatt gatt;
    private ConnectionState connectionState = ConnectionState.Disconnected;
    private int mtu = DEFAULT_MTU;
    private ExchangeCallback connectCallback;
    private long connectTimeoutMs;
    private final HashMap<UUID, CharacteristicListener> changeListeners = new HashMap<>();
    private final LinkedList<GattOperation> operations = new LinkedList<>();
    private GattOperation current;
    private Runnable currentTimeout;
    private Runnable connectTimeoutTask;
    private Runnable rssiPoll;

    Peripheral() {
    }

    Peripheral(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.address = device != null ? device.getAddress() : null;
        this.rssi = rssi;
        this.lastSeen = System.currentTimeMillis();
        applyScanRecord(scanRecord);
    }

    // ---------------------------------------------------------------------------------------------
    // Advertisement
    // ---------------------------------------------------------------------------------------------

    private void applyScanRecord(byte[] record) {
        this.scanRecord = record;
        this.localName = null;
        this.serviceUuids.clear();
        byte[] serviceData = null;
        byte[] manufacturerData = null;

        if (record != null) {
            int index = 0;
            while (index < record.length) {
                int length = record[index] & 0xFF;
                if (length == 0 || index + 1 + length > record.length) {
                    break;
                }
                int type = record[index + 1] & 0xFF;
                int start = index + 2;
                int dataLength = length - 1;
                switch (type) {
                    case AD_UUID16_PARTIAL:
                    case AD_UUID16_COMPLETE:
                        addUuids(record, start, dataLength, 2);
                        break;
                    case AD_UUID32_PARTIAL:
                    case AD_UUID32_COMPLETE:
                        addUuids(record, start, dataLength, 4);
                        break;
                    case AD_UUID128_PARTIAL:
                    case AD_UUID128_COMPLETE:
                        addUuids(record, start, dataLength, 16);
                        break;
                    case AD_NAME_SHORT:
                    case AD_NAME_COMPLETE:
                        if (localName == null || type == AD_NAME_COMPLETE) {
                            localName = new String(record, start, dataLength, StandardCharsets.UTF_8);
                        }
                        break;
                    case AD_SERVICE_DATA16:
                        if (dataLength >= 2) {
                            addUuids(record, start, 2, 2);
                            if (serviceData == null) {
                                serviceData = ByteArrayUtils.copyRange(record, start, dataLength);
                            }
                        }
                        break;
                    case AD_MANUFACTURER_DATA:
                        if (manufacturerData == null) {
                            manufacturerData = ByteArrayUtils.copyRange(record, start, dataLength);
                        }
                        break;
                    case AD_FLAGS:
                    default:
                        break;
                }
                index += 1 + length;
            }
        }

        byte[] body = serviceData != null ? serviceData : manufacturerData;
        parseBody(body != null ? body : new byte[0]);
        onPrepare();
    }

    /**
     * UUIDs are kept as the hex of their bytes in advertisement order, so the 16-bit FEA7 is "A7FE".
     */
    private void addUuids(byte[] record, int start, int length, int size) {
        for (int offset = start; offset + size <= start + length; offset += size) {
            String hex = HexFormatter.bytesToHexRange(record, offset, size);
            if (hex != null && !serviceUuids.contains(hex.toUpperCase(Locale.US))) {
                serviceUuids.add(hex.toUpperCase(Locale.US));
            }
        }
    }

    /**
     * Subclasses read the advertisement body here (service data or manufacturer data, empty when
     * there is none).
     */
    protected void parseBody(byte[] body) {
    }

    /**
     * Called after the scan record has been parsed.
     */
    protected void onPrepare() {
    }

    /**
     * Takes the values of a newer scan of the same device.
     */
    void update(int rssi, byte[] scanRecord) {
        this.rssi = rssi;
        this.lastSeen = System.currentTimeMillis();
        applyScanRecord(scanRecord);
    }

    boolean hasServiceUuid(String hex) {
        return hex != null && serviceUuids.contains(hex.toUpperCase(Locale.US));
    }

    /**
     * The advertised local name, or the device's name when none was advertised.
     */
    String validate() {
        if (localName != null) {
            return localName;
        }
        if (device != null) {
            try {
                return device.getName();
            } catch (SecurityException e) {
                Logger.debug(Peripheral.class, "validate", "No permission to read the device name");
            }
        }
        return null;
    }

    String getName() {
        return validate();
    }

    String getDescription() {
        return String.format(Locale.US, "%s (%s)", getName(), getAddress());
    }

    String getAddress() {
        return address;
    }

    String getMacAddress() {
        return getAddress();
    }

    String getMac() {
        return getAddress();
    }

    BluetoothDevice getDevice() {
        return device;
    }

    int getRssi() {
        return rssi;
    }

    long getLastSeen() {
        return lastSeen;
    }

    byte[] getScanRecord() {
        return scanRecord;
    }

    /**
     * The scan record as hex text.
     */
    String getRawData() {
        return HexFormatter.bytesToHex(scanRecord);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("address", address);
            json.put("rssi", rssi);
            json.put("lastSeen", lastSeen);
            if (scanRecord != null) {
                json.put("scanRecord", HexFormatter.bytesToHex(scanRecord));
            }
        } catch (Exception e) {
            Logger.logException(Peripheral.class, "toJson", e);
        }
        return json;
    }

    void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        address = json.optString("address", null);
        rssi = json.optInt("rssi", -127);
        lastSeen = json.optLong("lastSeen", 0L);
        device = null;
        if (address != null) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                    device = adapter.getRemoteDevice(address);
                }
            } catch (Exception e) {
                Logger.logException(Peripheral.class, "fromJson", e);
            }
        }
        String hex = json.optString("scanRecord", null);
        applyScanRecord(hex != null ? HexFormatter.hexToBytes(hex) : null);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, %s, %d", getAddress(), getName(), rssi);
    }

    // ---------------------------------------------------------------------------------------------
    // Connection
    // ---------------------------------------------------------------------------------------------

    ConnectionState getConnectionState(Context context) {
        return connectionState;
    }

    ConnectionStatus getConnectionStatus(Context context) {
        if (device == null || context == null) {
            return ConnectionStatus.Disconnected;
        }
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                switch (manager.getConnectionState(device, BluetoothProfile.GATT)) {
                    case BluetoothProfile.STATE_CONNECTED:
                        return ConnectionStatus.Connected;
                    case BluetoothProfile.STATE_CONNECTING:
                        return ConnectionStatus.Connecting;
                    case BluetoothProfile.STATE_DISCONNECTING:
                        return ConnectionStatus.Disconnecting;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Logger.logException(Peripheral.class, "getConnectionStatus", e);
        }
        // The manager may not know links opened by this object; fall back to our own view.
        switch (connectionState) {
            case Connected:
                return ConnectionStatus.Connected;
            case Connecting:
                return ConnectionStatus.Connecting;
            case Disconnecting:
                return ConnectionStatus.Disconnecting;
            default:
                return ConnectionStatus.Disconnected;
        }
    }

    int getMtu() {
        return mtu;
    }

    List<BluetoothGattService> getServices() {
        BluetoothGatt g = gatt;
        if (g != null) {
            List<BluetoothGattService> services = g.getServices();
            if (services != null) {
                return services;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Starts a fresh session on this object: queued operations and notification listeners of an
     * earlier session are dropped.
     */
    synchronized void acquire() {
        operations.clear();
        changeListeners.clear();
        stopRssiPolling();
    }

    synchronized void connect(Context context, boolean autoConnect, long bleTimeout, long connectTimeout, ExchangeCallback callback) {
        if (device == null) {
            final OperationResult failed = new OperationResult(OperationError.InvalidParam);
            Sleeper.post(() -> callback.onResponse(this, failed));
            return;
        }
        this.connectCallback = callback;
        this.connectTimeoutMs = connectTimeout > 0 ? connectTimeout : bleTimeout;
        this.mtu = DEFAULT_MTU;
        this.connectionState = ConnectionState.Connecting;
        closeGatt();

        BluetoothGatt created = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                created = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                created = device.connectGatt(context, autoConnect, gattCallback);
            }
        } catch (SecurityException e) {
            Logger.logException(Peripheral.class, "connect", e);
        }

        if (connectionState == ConnectionState.Disconnected || connectCallback != callback) {
            // The link already failed (or another connect took over) while connectGatt ran.
            if (created != null && created != gatt) {
                created.close();
            }
            return;
        }
        gatt = created;

        if (gatt == null) {
            connectionState = ConnectionState.Disconnected;
            connectCallback = null;
            final OperationResult failed = new OperationResult(OperationError.ConnectionFailed);
            Sleeper.post(() -> callback.onResponse(this, failed));
            return;
        }

        if (connectTimeoutMs > 0 && connectionState == ConnectionState.Connecting) {
            connectTimeoutTask = () -> onConnectTimeout();
            Sleeper.postDelayed(connectTimeoutTask, connectTimeoutMs);
        }
    }

    private synchronized void onConnectTimeout() {
        connectTimeoutTask = null;
        if (connectionState == ConnectionState.Connecting) {
            Logger.debug(Peripheral.class, "connect", "Connect timed out for " + getDescription());
            handleDisconnected(OperationResult.timeout());
        }
    }

    private void cancelConnectTimeout() {
        if (connectTimeoutTask != null) {
            Sleeper.getMainHandler().removeCallbacks(connectTimeoutTask);
            connectTimeoutTask = null;
        }
    }

    synchronized void disconnect() {
        BluetoothGatt g = gatt;
        if (g == null) {
            connectionState = ConnectionState.Disconnected;
            return;
        }
        if (connectionState == ConnectionState.Connected || connectionState == ConnectionState.Connecting) {
            connectionState = ConnectionState.Disconnecting;
        }
        try {
            g.disconnect();
        } catch (SecurityException e) {
            Logger.logException(Peripheral.class, "disconnect", e);
            handleDisconnected(OperationResult.disconnected());
        }
    }

    /**
     * Drops the link at once and releases the GATT client; no disconnect callback follows.
     */
    synchronized void close() {
        cancelConnectTimeout();
        stopRssiPolling();
        connectCallback = null;
        failAllOperations(OperationResult.disconnected());
        closeGatt();
        connectionState = ConnectionState.Disconnected;
    }

    /**
     * Clears the system's cache of this device's GATT services on a fresh link, so the next
     * discovery reads them from the device, and reports whether the cache was cleared. The link
     * stays up.
     */
    void reset(ResetCallback callback) {
        boolean success = false;
        BluetoothGatt g = gatt;
        if (g != null) {
            try {
                // BluetoothGatt.refresh() is not public API; without it the cached services stay.
                Object result = BluetoothGatt.class.getMethod("refresh").invoke(g);
                success = Boolean.TRUE.equals(result);
            } catch (Exception e) {
                Logger.debug(Peripheral.class, "reset", "GATT cache not refreshed: " + e);
            }
        }
        final boolean refreshed = success;
        Sleeper.post(() -> {
            if (callback != null) {
                callback.onReset(this, refreshed);
            }
        });
    }

    private void closeGatt() {
        BluetoothGatt g = gatt;
        gatt = null;
        if (g != null) {
            try {
                g.disconnect();
                g.close();
            } catch (SecurityException e) {
                Logger.logException(Peripheral.class, "closeGatt", e);
            }
        }
    }

    private synchronized void handleConnected() {
        cancelConnectTimeout();
        connectionState = ConnectionState.Connected;
        final ExchangeCallback callback = connectCallback;
        if (callback != null) {
            Sleeper.post(() -> callback.onRequest(this));
        }
    }

    private synchronized void handleDisconnected(OperationResult result) {
        cancelConnectTimeout();
        stopRssiPolling();
        final ExchangeCallback callback = connectCallback;
        connectCallback = null;
        failAllOperations(result != null ? result : OperationResult.disconnected());
        closeGatt();
        connectionState = ConnectionState.Disconnected;
        if (callback != null) {
            final OperationResult reported = result;
            Sleeper.post(() -> callback.onResponse(this, reported));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // GATT operations
    // ---------------------------------------------------------------------------------------------

    void discoverServices(long timeout, ResultCallback4 callback) {
        enqueue(new GattOperation("discoverServices", timeout) {
            @Override
            boolean start(BluetoothGatt g) {
                return g.discoverServices();
            }

            @Override
            void finish(OperationResult result) {
                callback.onComplete(Peripheral.this, result);
            }
        });
    }

    void requestMtu(long timeout, int size, ResultCallback4 callback) {
        enqueue(new GattOperation("requestMtu", timeout) {
            @Override
            boolean start(BluetoothGatt g) {
                return g.requestMtu(size);
            }

            @Override
            void finish(OperationResult result) {
                callback.onComplete(Peripheral.this, result);
            }
        });
    }

    void write(BluetoothGattCharacteristic characteristic, byte[] data, long timeout, CharacteristicListener callback) {
        writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, timeout, callback);
    }

    void writeNoResponse(BluetoothGattCharacteristic characteristic, byte[] data, long timeout, CharacteristicListener callback) {
        writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, timeout, callback);
    }

    @SuppressWarnings("deprecation")
    private void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data, int writeType, long timeout, CharacteristicListener callback) {
        enqueue(new GattOperation("writeCharacteristic", timeout) {
            @Override
            boolean start(BluetoothGatt g) {
                target = characteristic;
                characteristic.setWriteType(writeType);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return g.writeCharacteristic(characteristic, data, writeType) == BluetoothGatt.GATT_SUCCESS;
                }
                characteristic.setValue(data);
                return g.writeCharacteristic(characteristic);
            }

            @Override
            void finish(OperationResult result) {
                callback.onCharacteristicResult(Peripheral.this, characteristic, result);
            }
        });
    }

    void readCharacteristic(BluetoothGattCharacteristic characteristic, long timeout, CharacteristicListener callback) {
        enqueue(new GattOperation("readCharacteristic", timeout) {
            @Override
            boolean start(BluetoothGatt g) {
                target = characteristic;
                return g.readCharacteristic(characteristic);
            }

            @Override
            void finish(OperationResult result) {
                callback.onCharacteristicResult(Peripheral.this, characteristic, result);
            }
        });
    }

    /**
     * Turns notifications (or indications, where the characteristic only indicates) on or off:
     * the local switch plus the CCCD write. changed hears every later value; done hears the
     * outcome of the CCCD write.
     */
    @SuppressWarnings("deprecation")
    void setNotification(BluetoothGattCharacteristic characteristic, boolean enable, long timeout,
                         CharacteristicListener changed, CharacteristicListener done) {
        enqueue(new GattOperation("setNotification", timeout) {
            @Override
            boolean start(BluetoothGatt g) {
                target = characteristic;
                if (!g.setCharacteristicNotification(characteristic, enable)) {
                    return false;
                }
                synchronized (Peripheral.this) {
                    if (enable && changed != null) {
                        changeListeners.put(characteristic.getUuid(), changed);
                    } else {
                        changeListeners.remove(characteristic.getUuid());
                    }
                }
                BluetoothGattDescriptor cccd = characteristic.getDescriptor(GattUuids.clientCharacteristicConfiguration);
                if (cccd == null) {
                    // Nothing to write: the local switch is all there is.
                    Sleeper.post(() -> complete(this, null));
                    return true;
                }
                byte[] value;
                if (!enable) {
                    value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                        && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                } else {
                    value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return g.writeDescriptor(cccd, value) == BluetoothGatt.GATT_SUCCESS;
                }
                cccd.setValue(value);
                return g.writeDescriptor(cccd);
            }

            @Override
            void finish(OperationResult result) {
                done.onCharacteristicResult(Peripheral.this, characteristic, result);
            }
        });
    }

    /**
     * Polls the RSSI every interval while connected, reporting each reading.
     */
    synchronized void requestInfo(Context context, long interval, ResultCallback3 callback) {
        stopRssiPolling();
        final long period = Math.max(100L, interval);
        rssiPoll = new Runnable() {
            @Override
            public void run() {
                if (rssiPoll != this) {
                    return;
                }
                if (connectionState != ConnectionState.Connected || gatt == null) {
                    rssiPoll = null;
                    return;
                }
                enqueue(new GattOperation("readRemoteRssi", period) {
                    @Override
                    boolean start(BluetoothGatt g) {
                        return g.readRemoteRssi();
                    }

                    @Override
                    void finish(OperationResult result) {
                        if (result == null && callback != null) {
                            callback.onResult(Peripheral.this);
                        }
                    }
                });
                Sleeper.postDelayed(this, period);
            }
        };
        Sleeper.post(rssiPoll);
    }

    private synchronized void stopRssiPolling() {
        if (rssiPoll != null) {
            Sleeper.getMainHandler().removeCallbacks(rssiPoll);
            rssiPoll = null;
        }
    }

    private void enqueue(GattOperation operation) {
        synchronized (this) {
            operations.add(operation);
        }
        Sleeper.execute(this::startNext);
    }

    private void startNext() {
        GattOperation next;
        BluetoothGatt g;
        synchronized (this) {
            if (current != null || operations.isEmpty()) {
                return;
            }
            next = operations.removeFirst();
            current = next;
            g = gatt;
        }
        if (g == null || connectionState != ConnectionState.Connected) {
            complete(next, OperationResult.notConnected());
            return;
        }
        boolean started;
        try {
            started = next.start(g);
        } catch (Exception e) {
            Logger.logException(Peripheral.class, next.name, e);
            started = false;
        }
        if (!started) {
            complete(next, OperationResult.operationFailed(next.name));
            return;
        }
        if (next.timeout > 0) {
            final GattOperation timed = next;
            Runnable timeout = () -> complete(timed, OperationResult.timeout());
            synchronized (this) {
                currentTimeout = timeout;
            }
            Sleeper.postDelayed(timeout, next.timeout);
        }
    }

    /**
     * Ends the operation once, reports its result and starts the next one.
     */
    private void complete(GattOperation operation, OperationResult result) {
        synchronized (this) {
            if (operation.finished) {
                return;
            }
            operation.finished = true;
            if (current == operation) {
                current = null;
                if (currentTimeout != null) {
                    Sleeper.getMainHandler().removeCallbacks(currentTimeout);
                    currentTimeout = null;
                }
            }
        }
        try {
            operation.finish(result);
        } catch (Exception e) {
            Logger.logException(Peripheral.class, operation.name + ".finish", e);
        }
        startNext();
    }

    private void completeCurrent(String name, BluetoothGattCharacteristic characteristic, OperationResult result) {
        GattOperation operation;
        synchronized (this) {
            operation = current;
        }
        if (operation != null && operation.name.equals(name)
                && (characteristic == null || operation.target == null || operation.target == characteristic
                || operation.target.getUuid().equals(characteristic.getUuid()))) {
            Sleeper.post(() -> complete(operation, result));
        }
    }

    private void failAllOperations(OperationResult result) {
        ArrayList<GattOperation> failed = new ArrayList<>();
        synchronized (this) {
            if (current != null) {
                failed.add(current);
            }
            failed.addAll(operations);
            operations.clear();
        }
        for (GattOperation operation : failed) {
            Sleeper.post(() -> complete(operation, result));
        }
    }

    private abstract static class GattOperation {
        final String name;
        final long timeout;
        BluetoothGattCharacteristic target;
        boolean finished;

        GattOperation(String name, long timeout) {
            this.name = name;
            this.timeout = timeout;
        }

        abstract boolean start(BluetoothGatt gatt);

        abstract void finish(OperationResult result);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            synchronized (Peripheral.this) {
                // The first report may arrive before connectGatt has returned its client.
                if (gatt == null && connectionState == ConnectionState.Connecting) {
                    gatt = g;
                } else if (g != gatt) {
                    return;
                }
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                handleConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                OperationResult result = OperationResult.gattFailure("onConnectionStateChange", status);
                if (result == null) {
                    result = connectionState == ConnectionState.Connecting
                            ? new OperationResult(OperationError.ConnectionFailed)
                            : OperationResult.disconnected();
                }
                handleDisconnected(result);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            completeCurrent("discoverServices", null, OperationResult.gattFailure("discoverServices", status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
            }
            completeCurrent("requestMtu", null, OperationResult.gattFailure("requestMtu", status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            completeCurrent("writeCharacteristic", characteristic, OperationResult.gattFailure("writeCharacteristic", status));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            characteristic.setValue(value);
            onCharacteristicRead(g, characteristic, status);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            completeCurrent("readCharacteristic", characteristic, OperationResult.gattFailure("readCharacteristic", status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            completeCurrent("setNotification", descriptor.getCharacteristic(), OperationResult.gattFailure("setNotification", status));
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Each value is handed over in its own copy of the characteristic, so a later
            // notification cannot overwrite one not yet handled.
            BluetoothGattCharacteristic copy = new BluetoothGattCharacteristic(characteristic.getUuid(),
                    characteristic.getProperties(), characteristic.getPermissions());
            copy.setValue(value);
            dispatchChange(characteristic.getUuid(), copy);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int newRssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                rssi = newRssi;
                lastSeen = System.currentTimeMillis();
            }
            completeCurrent("readRemoteRssi", null, OperationResult.gattFailure("readRemoteRssi", status));
        }
    };

    private void dispatchChange(UUID uuid, BluetoothGattCharacteristic characteristic) {
        final CharacteristicListener listener;
        synchronized (this) {
            listener = changeListeners.get(uuid);
        }
        if (listener != null) {
            Sleeper.post(() -> listener.onCharacteristicResult(this, characteristic, null));
        }
    }
}
