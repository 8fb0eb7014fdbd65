/*
 * Stand-in for a door reader (BLE lock) near the phone, for tests under Robolectric. It stands in
 * for the device on the other side of the trframework's Bluetooth classes (Peripheral,
 * BluetoothScanner, BrokerSession): it advertises through Robolectric's Bluetooth shadows and
 * answers the GATT session the phone opens. The firmware's message layer is DoorLock.
 *
 * Advertisement (what the framework's scanner filters on and AdvertisementFrame parses): flags,
 * the 16-bit service FEA7 in the service list, service data for FEA7 holding record 0x01 (door
 * serial, uint32 BE, as the permission key; BCD count; flags, bits 4-5 = protocol mode 0, six
 * only) and record 0x02 (16-bit event counter), and the local name "<serial>.<system code as 8 hex
 * digits>".
 *
 * GATT: service 1BC5D5A5-0200-9CA5-E311-770E2068DC76 with the command/TX-status (notify), ack
 * (write without response), TX buffer (notify), RX (write without response), message timeout
 * (write), frame size (write, read) and RTC (write) characteristics, the notifying ones with a
 * client configuration descriptor (0x2902). Packets: [length low byte][length bits 8-11 | index
 * << 4] + up to frame size - 5 bytes, at most 16 per message; the phone's ack write (16-bit LE
 * mask of the packets it has) makes the reader send the missing ones again, and a message from the
 * phone still incomplete after 200 ms is answered on the command characteristic with the mask of
 * the packets that arrived. A write of 255 to the RTC characteristic drops the link.
 *
 * Under Robolectric: placeNearPhone gives the device its name, lets the scanner shadow report it
 * (to scans already running and to later ones) and re-advertises every second of looper time;
 * when the app connects (BluetoothDevice.connectGatt), the reader takes the new BluetoothGatt
 * through ShadowBluetoothDevice's connection interceptor, offers its service to discovery, stands
 * between the shadow and the app's callback to see each write, and answers with notifications on
 * the main looper. moveAway ends all of that.
 *
 * Keys and doors come from the stand-in credential server's data file (fromDataFile); each command
 * the reader was sent, with its answer, and each open are kept (getCommands, getOpens).
 */
package standin.doorreader;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DoorReaderStandIn {

    public static final UUID ADVERTISED_SERVICE_UUID = UUID.fromString("0000FEA7-0000-1000-8000-00805F9B34FB");
    public static final UUID SERVICE_UUID = UUID.fromString("1BC5D5A5-0200-9CA5-E311-770E2068DC76");
    public static final UUID COMMAND_UUID = UUID.fromString("1BC5D5A5-0200-FF97-E211-CE0880D5505D");
    public static final UUID ACK_UUID = UUID.fromString("1BC5D5A5-0200-B99F-E211-CE0840B5DB73");
    public static final UUID TX_BUFFER_UUID = UUID.fromString("1BC5D5A5-0200-B38B-E211-CE0800F47D87");
    public static final UUID RX_UUID = UUID.fromString("1BC5D5A5-0200-9CA7-E211-CE086083B399");
    public static final UUID MESSAGE_TIMEOUT_UUID = UUID.fromString("1BC5D5A5-0200-A786-E411-0FC9E0F8F25B");
    public static final UUID FRAME_SIZE_UUID = UUID.fromString("7126001F-3692-AE93-E711-A92B1836FA58");
    public static final UUID RTC_UUID = UUID.fromString("47AFB3AC-9FCC-F1A8-4049-322739CAF065");
    public static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    private static final int DEFAULT_FRAME_SIZE = 23;
    private static final int MAX_MTU = 247;
    private static final long ADVERTISING_INTERVAL_MS = 1000L;
    private static final long MISSING_PACKET_DELAY_MS = 200L;

    private final DoorLock lock;
    private final String name;
    private final String macAddress;
    private int rssi;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Context context;
    private BluetoothDevice device;
    private ScanResult scanResult;
    private boolean placed;
    private int connectionCount;
    private Link link;
    private final Runnable readvertise = new Runnable() {
        @Override
        public void run() {
            if (placed) {
                advertise();
                handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
            }
        }
    };

    public DoorReaderStandIn(DoorLock lock, String name, String macAddress, int rssi) {
        this.lock = lock;
        this.name = name;
        this.macAddress = macAddress;
        this.rssi = rssi;
    }

    /**
     * The door with this serial number from the credential server's data file: its key, its
     * site's key and system code, its name and, when the door has one, its PIN ("pinCode").
     */
    public static DoorReaderStandIn fromDataFile(Path dataFile, long serialNumber) throws IOException {
        return fromDataFile(dataFile, serialNumber, null);
    }

    /**
     * As fromDataFile, but the door holds doorKeyHex instead of the key in the file (a door the
     * server's permissions were not sealed for); a serial number not in the file needs it.
     */
    public static DoorReaderStandIn fromDataFile(Path dataFile, long serialNumber, String doorKeyHex) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject site = data.getAsJsonObject("site");
        JsonObject door = null;
        for (JsonElement element : data.getAsJsonArray("doors")) {
            if (element.getAsJsonObject().get("serialNumber").getAsLong() == serialNumber) {
                door = element.getAsJsonObject();
            }
        }
        if (door == null && doorKeyHex == null) {
            throw new IllegalArgumentException("No door " + serialNumber + " in " + dataFile);
        }
        String keyHex = doorKeyHex != null ? doorKeyHex : door.get("keyHex").getAsString();
        String pin = door != null && door.has("pinCode") ? door.get("pinCode").getAsString() : null;
        String doorName = door != null ? door.get("name").getAsString() : "Door " + serialNumber;
        DoorLock lock = new DoorLock(serialNumber, site.get("systemCode").getAsLong(), DoorLock.hex(keyHex),
                DoorLock.hex(site.get("siteKeyHex").getAsString()), pin);
        String mac = String.format(Locale.US, "D0:0E:%02X:%02X:%02X:%02X",
                (serialNumber >> 24) & 0xFF, (serialNumber >> 16) & 0xFF, (serialNumber >> 8) & 0xFF, serialNumber & 0xFF);
        return new DoorReaderStandIn(lock, doorName, mac, -55);
    }

    /** The same reader (keys, name, address), its door wanting this PIN; use before placing it. */
    public DoorReaderStandIn withPinCode(String pin) {
        return new DoorReaderStandIn(lock.withPinCode(pin), name, macAddress, rssi);
    }

    /**
     * The signal strength (dBm) the phone hears the reader at, as the phone moves nearer or
     * farther: the next advertisements (and a new GATT link) carry it.
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public DoorLock getLock() {
        return lock;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    /** The advertised local name: decimal serial, a dot, the system code as 8 hex digits. */
    public String getLocalName() {
        return String.format(Locale.US, "%d.%08X", lock.getSerialNumber(), lock.getSystemCode());
    }

    public List<DoorLock.CommandRecord> getCommands() {
        return lock.getCommands();
    }

    public List<DoorLock.OpenRecord> getOpens() {
        return lock.getOpens();
    }

    public int getOpenCount() {
        return lock.getOpenCount();
    }

    /** How many GATT links the phone opened to this reader. */
    public int getConnectionCount() {
        return connectionCount;
    }

    public boolean isConnected() {
        return link != null && link.connected;
    }

    // region advertising

    /** The scan record as the reader broadcasts it (advertisement and scan response). */
    public byte[] getScanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x02, 0x01, 0x06}, 0, 3);                         // LE general discoverable
        out.write(new byte[] {0x03, 0x03, (byte) 0xA7, (byte) 0xFE}, 0, 4);     // 16-bit services: FEA7

        byte[] serviceData = new byte[2 + 7 + 3];
        serviceData[0] = (byte) 0xA7;
        serviceData[1] = (byte) 0xFE;
        serviceData[2] = 0x01;                                                  // record 0x01
        DoorLock.putUInt32(serviceData, 3, lock.getSerialNumber());
        serviceData[7] = 0x00;                                                  // BCD count
        serviceData[8] = 0x00;                                                  // flags: mode 0, six only
        serviceData[9] = 0x02;                                                  // record 0x02
        int events = Math.min(lock.getOpenCount(), 0xFFFF);
        serviceData[10] = (byte) (events >> 8);
        serviceData[11] = (byte) events;
        out.write(serviceData.length + 1);
        out.write(0x16);
        out.write(serviceData, 0, serviceData.length);

        byte[] nameBytes = getLocalName().getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    /**
     * Puts the reader in range: scans running now hear it at once, scans started later find it,
     * and it advertises again every second of looper time. Needs Bluetooth on.
     */
    public void placeNearPhone(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BluetoothAdapter adapter = getAdapter(this.context);
        if (adapter == null) {
            throw new IllegalStateException("No Bluetooth adapter");
        }
        device = adapter.getRemoteDevice(macAddress);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(getLocalName());
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
        placed = true;
        handler.removeCallbacks(readvertise);
        advertise();
        handler.postDelayed(readvertise, ADVERTISING_INTERVAL_MS);
    }

    /** Out of range: no more advertisements, no new links, the open link drops. */
    public void moveAway() {
        placed = false;
        handler.removeCallbacks(readvertise);
        ShadowBluetoothLeScanner shadowScanner = getShadowScanner();
        if (shadowScanner != null && scanResult != null) {
            removeStoredResult(shadowScanner, scanResult);
        }
        if (link != null) {
            link.drop();
        }
    }

    /** One advertisement: to every running scan whose filters match, and kept for later scans. */
    public void advertise() {
        if (!placed || device == null) {
            return;
        }
        ShadowBluetoothLeScanner shadowScanner = getShadowScanner();
        if (shadowScanner == null) {
            return;
        }
        if (scanResult != null) {
            removeStoredResult(shadowScanner, scanResult);
        }
        scanResult = new ScanResult(device, ScanRecord.parseFromBytes(getScanRecord()), rssi, SystemClock.elapsedRealtimeNanos());
        shadowScanner.addScanResult(scanResult);
        final ScanResult result = scanResult;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowScanner.getActiveScans()) {
            if (!matches(scan.scanFilters(), result)) {
                continue;
            }
            final ScanCallback callback = scan.scanCallback();
            final PendingIntent pendingIntent = scan.pendingIntent();
            if (callback != null) {
                handler.post(() -> callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result));
            } else if (pendingIntent != null) {
                handler.post(() -> deliver(pendingIntent, result));
            }
        }
    }

    private void deliver(PendingIntent pendingIntent, ScanResult result) {
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(result);
        Intent fillIn = new Intent();
        fillIn.putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
        fillIn.putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // The scan was stopped meanwhile.
        }
    }

    private static boolean matches(Collection<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    private ShadowBluetoothLeScanner getShadowScanner() {
        BluetoothAdapter adapter = getAdapter(context);
        BluetoothLeScanner scanner = adapter != null ? adapter.getBluetoothLeScanner() : null;
        return scanner != null ? (ShadowBluetoothLeScanner) Shadow.extract(scanner) : null;
    }

    /** The shadow keeps every result it was given; an old advertisement is taken out of it. */
    private static void removeStoredResult(ShadowBluetoothLeScanner shadowScanner, ScanResult result) {
        try {
            Field field = ShadowBluetoothLeScanner.class.getDeclaredField("scanResults");
            field.setAccessible(true);
            ((Collection<?>) field.get(shadowScanner)).remove(result);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Left in: a later scan start also reports the older advertisement.
        }
    }

    private static BluetoothAdapter getAdapter(Context context) {
        BluetoothAdapter adapter = null;
        if (context != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null) {
                adapter = manager.getAdapter();
            }
        }
        return adapter != null ? adapter : BluetoothAdapter.getDefaultAdapter();
    }

    // endregion

    // region GATT

    private void onNewGattConnection(BluetoothGatt gatt) {
        if (!placed) {
            // Out of range: the connection attempt never completes.
            return;
        }
        if (link != null) {
            link.drop();
        }
        connectionCount++;
        link = new Link(gatt);
        final Link connecting = link;
        handler.post(connecting::connect);
    }

    /** One GATT link: the reader's side of the service, the packet layer and the app's callback. */
    private final class Link {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt shadowGatt;
        final BluetoothGattCallback appCallback;
        final BluetoothGattService service;
        final BluetoothGattCharacteristic command;
        final BluetoothGattCharacteristic ack;
        final BluetoothGattCharacteristic txBuffer;
        final BluetoothGattCharacteristic rx;
        final BluetoothGattCharacteristic messageTimeout;
        final BluetoothGattCharacteristic frameSizeCharacteristic;
        final BluetoothGattCharacteristic rtc;

        boolean connected;
        int mtu = DEFAULT_FRAME_SIZE;
        int frameSize = DEFAULT_FRAME_SIZE;
        int messageTimeoutMs;
        boolean txNotifying;
        boolean commandNotifying;

        byte[] incoming;
        int incomingMask;
        List<byte[]> lastReplyPackets = new ArrayList<>();

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.shadowGatt = Shadow.extract(gatt);
            this.appCallback = shadowGatt.getGattCallback();

            service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            command = characteristic(COMMAND_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            ack = characteristic(ACK_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false);
            txBuffer = characteristic(TX_BUFFER_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
            rx = characteristic(RX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false);
            messageTimeout = characteristic(MESSAGE_TIMEOUT_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, false);
            frameSizeCharacteristic = characteristic(FRAME_SIZE_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, false);
            rtc = characteristic(RTC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, false);

            shadowGatt.addDiscoverableService(service);
            shadowGatt.allowCharacteristicNotification(command);
            shadowGatt.allowCharacteristicNotification(txBuffer);
            shadowGatt.setRssi(rssi);
            shadowGatt.setGattCallback(readerSide);
        }

        private BluetoothGattCharacteristic characteristic(UUID uuid, int properties, boolean withConfiguration) {
            int permissions = (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0
                    ? BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE
                    : BluetoothGattCharacteristic.PERMISSION_WRITE;
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, permissions);
            if (withConfiguration) {
                c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION_UUID,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(c);
            return c;
        }

        void connect() {
            if (!placed || link != this) {
                return;
            }
            lock.resetSession();
            connected = true;
            shadowGatt.notifyConnection(macAddress);
        }

        /** The reader ends the link (out of range, or told to close). */
        void drop() {
            if (connected) {
                connected = false;
                lock.resetSession();
                shadowGatt.notifyDisconnection(macAddress);
            }
            if (link == this) {
                link = null;
            }
        }

        void onWritten(UUID uuid, byte[] value) {
            if (!connected || value == null) {
                return;
            }
            if (RX_UUID.equals(uuid)) {
                onPacket(value);
            } else if (ACK_UUID.equals(uuid)) {
                onAck(value);
            } else if (MESSAGE_TIMEOUT_UUID.equals(uuid) && value.length >= 2) {
                messageTimeoutMs = (value[0] & 0xFF) | ((value[1] & 0xFF) << 8);
            } else if (FRAME_SIZE_UUID.equals(uuid) && value.length >= 1) {
                frameSize = Math.max(DEFAULT_FRAME_SIZE, Math.min(value[0] & 0xFF, mtu));
            } else if (RTC_UUID.equals(uuid) && value.length >= 1 && (value[0] & 0xFF) == 255) {
                handler.post(this::drop);
            }
        }

        int payloadPerPacket() {
            return frameSize - 5;
        }

        /** Reassembles a message from the phone by packet index; a complete one is answered. */
        void onPacket(byte[] packet) {
            if (packet.length < 2) {
                return;
            }
            int total = (packet[0] & 0xFF) | ((packet[1] & 0x0F) << 8);
            int index = (packet[1] & 0xFF) >> 4;
            int per = payloadPerPacket();
            if (incomingMask == 0 || incoming == null || incoming.length != total) {
                incoming = new byte[total];
                incomingMask = 0;
            }
            int offset = index * per;
            int length = packet.length - 2;
            if (offset + length > total) {
                incoming = null;
                incomingMask = 0;
                return;
            }
            System.arraycopy(packet, 2, incoming, offset, length);
            incomingMask |= 1 << index;
            int packets = (total + per - 1) / per;
            if (incomingMask != (1 << packets) - 1) {
                // Still incomplete after a while: tell the phone which packets arrived.
                final byte[] waiting = incoming;
                final int mask = incomingMask;
                handler.postDelayed(() -> {
                    if (incoming == waiting && incomingMask == mask) {
                        notifyPhone(command, new byte[] {(byte) mask, (byte) (mask >> 8)}, commandNotifying);
                    }
                }, MISSING_PACKET_DELAY_MS);
            } else {
                byte[] message = incoming;
                incoming = null;
                incomingMask = 0;
                byte[] reply = lock.handleMessage(message);
                if (reply != null) {
                    send(reply);
                }
            }
        }

        /** The phone's ack: the packets of the last reply it holds; the others go again. */
        void onAck(byte[] value) {
            int held = value.length >= 2 ? (value[0] & 0xFF) | ((value[1] & 0xFF) << 8) : 0;
            for (int i = 0; i < lastReplyPackets.size(); i++) {
                if ((held & (1 << i)) == 0) {
                    notifyPhone(txBuffer, lastReplyPackets.get(i), txNotifying);
                }
            }
        }

        void send(byte[] message) {
            int per = payloadPerPacket();
            List<byte[]> packets = new ArrayList<>();
            for (int index = 0; index * per < Math.max(message.length, 1); index++) {
                int length = Math.min(per, message.length - index * per);
                byte[] packet = new byte[length + 2];
                packet[0] = (byte) message.length;
                packet[1] = (byte) (((message.length >> 8) & 0x0F) | (index << 4));
                System.arraycopy(message, index * per, packet, 2, length);
                packets.add(packet);
            }
            lastReplyPackets = packets;
            for (byte[] packet : packets) {
                notifyPhone(txBuffer, packet, txNotifying);
            }
        }

        @SuppressWarnings("deprecation")
        void notifyPhone(BluetoothGattCharacteristic characteristic, byte[] value, boolean notifying) {
            if (!notifying) {
                return;
            }
            final byte[] copy = value.clone();
            handler.post(() -> {
                if (connected && link == this) {
                    characteristic.setValue(copy);
                    appCallback.onCharacteristicChanged(gatt, characteristic, copy);
                }
            });
        }

        /** Stands between the shadow and the app's callback: the reader sees what the app writes. */
        final BluetoothGattCallback readerSide = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = false;
                    lock.resetSession();
                    if (link == Link.this) {
                        link = null;
                    }
                }
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int requested, int status) {
                mtu = Math.max(DEFAULT_FRAME_SIZE, Math.min(requested, MAX_MTU));
                appCallback.onMtuChanged(g, mtu, status);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                final UUID uuid = characteristic.getUuid();
                final byte[] value = characteristic.getValue() != null ? characteristic.getValue().clone() : null;
                appCallback.onCharacteristicWrite(g, characteristic, status);
                handler.post(() -> onWritten(uuid, value));
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                appCallback.onCharacteristicRead(g, characteristic, status);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                byte[] value = descriptor.getValue();
                boolean on = value != null && value.length > 0 && value[0] != 0;
                UUID owner = descriptor.getCharacteristic() != null ? descriptor.getCharacteristic().getUuid() : null;
                if (TX_BUFFER_UUID.equals(owner)) {
                    txNotifying = on;
                } else if (COMMAND_UUID.equals(owner)) {
                    commandNotifying = on;
                }
                appCallback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int value, int status) {
                appCallback.onReadRemoteRssi(g, value, status);
            }

            @Override
            public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                appCallback.onPhyUpdate(g, txPhy, rxPhy, status);
            }

            @Override
            public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
                appCallback.onPhyRead(g, txPhy, rxPhy, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt g, int status) {
                appCallback.onReliableWriteCompleted(g, status);
            }

            @Override
            public void onServiceChanged(BluetoothGatt g) {
                appCallback.onServiceChanged(g);
            }
        };
    }

    // endregion
}
