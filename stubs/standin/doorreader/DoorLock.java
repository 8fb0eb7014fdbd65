/*
 * Stand-in for the door reader's firmware (the BLE lock the trframework's BrokerSession talks to):
 * the message layer of one GATT session, in plain Java. DoorReaderStandIn carries the packets
 * over Robolectric's Bluetooth shadows and hands each complete message here.
 *
 * Session modes: 6 (fully encrypted: StartConnection carries the encrypted kPin and the PDA key in
 * the clear, every later frame is encrypted) and 4 (partially encrypted: the configuration cookie
 * gives the kPin, frames after the SendConfiguration reply are encrypted, their first byte in the
 * clear). The cipher is the framework's: AES under kPin XOR a fixed mask, a 16-byte register
 * started from the lock's nonce and carried across the frames of both directions, 8 bytes per
 * step, the register shifted by the second half of the key stream and the fed-back bytes
 * (ciphertext, except for the lock's replies in mode 4, where the plaintext is fed back).
 *
 * Keys are those the stand-in credential server (stubs/standin/credentialserver) issues:
 * - site key: the configuration cookie (type 1) holds AES-ECB(site key, kPin) at 8-23; identity
 *   (type 0), configuration (type 1) and owner (type 51) cookies close with 8 bytes of
 *   AES-ECB(site key, first 16 bytes); the PDA key (owner cookie bytes 15-32) is version 0x0001
 *   and AES-ECB(site key, system code BE + "PDAKEY").
 * - door key: the door permission (type 52, door serial at 4, quarter-hour window) closes with
 *   8 bytes of AES-ECB(door key, first 16 bytes).
 * A phone from another site, or a permission sealed with another key, is refused with a status
 * byte the framework maps to its own errors (0x25, 0x43: authorization invalidated; 0x7A: outside
 * the access window; 0x71: wrong PIN; 0x10, 0x11: bad or out-of-order command).
 *
 * Open flow (authentication class 0): StartConnection, SendIdentity, SendConfiguration,
 * ObtainKey (PIN digits under AES-CBC(kPin, nonce), key parameters, clock ticks),
 * ObtainKeyAuthorize (door permission), ObtainKeyExecute (opens), CloseConnection. WriteRtc takes
 * the server's clock cookie. Each command is recorded with its outcome, each open with the key.
 */
package standin.doorreader;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DoorLock {

    // Commands (byte 0 of a message)
    static final int START_CONNECTION = 0x30;
    static final int SEND_IDENTITY = 0x31;
    static final int SEND_CONFIGURATION = 0x32;
    static final int CLOSE_CONNECTION = 0x35;
    static final int WRITE_RTC = 0x49;
    static final int OBTAIN_KEY = 0x4A;
    static final int OBTAIN_KEY_AUTHORIZE = 0x4B;
    static final int OBTAIN_KEY_EXECUTE = 0x4C;

    // Reply status bytes
    static final int OK = 0x00;
    static final int BAD_COMMAND = 0x10;
    static final int OUT_OF_ORDER = 0x11;
    static final int NOT_AUTHORIZED = 0x25;
    static final int PERMISSION_INVALID = 0x43;
    static final int WRONG_PIN = 0x71;
    static final int OUTSIDE_ACCESS_WINDOW = 0x7A;

    static final int MODE_PARTIALLY_ENCRYPTED = 4;
    static final int MODE_FULLY_ENCRYPTED = 6;

    static final long EPOCH_2000_MS = LocalDateTime.of(2000, 1, 1, 0, 0).toEpochSecond(ZoneOffset.UTC) * 1000L;
    static final long QUARTER_HOUR_MS = 900_000L;
    private static final byte[] CIPHER_MASK = hex("456E63204B657931456E63204B657932");

    /** One message the lock received and how it answered. */
    public static final class CommandRecord {
        public final int command;
        public final int status;
        public final int mode;
        public final long time;

        CommandRecord(int command, int status, int mode, long time) {
            this.command = command;
            this.status = status;
            this.mode = mode;
            this.time = time;
        }

        public String getName() {
            return commandName(command);
        }

        public boolean isAccepted() {
            return status == OK;
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "%s(0x%02X) -> 0x%02X", getName(), command, status);
        }
    }

    /** One time the door opened. */
    public static final class OpenRecord {
        public final long keySerialNumber;
        public final long time;
        public final String pinDigits;

        OpenRecord(long keySerialNumber, long time, String pinDigits) {
            this.keySerialNumber = keySerialNumber;
            this.time = time;
            this.pinDigits = pinDigits;
        }
    }

    private final long serialNumber;
    private final long systemCode;
    private final byte[] doorKey;
    private final byte[] siteKey;
    private final String pinCode;
    private final SecureRandom random = new SecureRandom();

    private final List<CommandRecord> commands = new ArrayList<>();
    private final List<OpenRecord> opens = new ArrayList<>();
    private long clockOffsetMs;

    // Session state, cleared by resetSession (on every new link).
    private int mode;
    private boolean encrypting;
    private byte[] kPin;
    private byte[] encryptedKPin;
    private byte[] nonce;
    private byte[] register;
    private long keySerial = -1;
    private boolean configured;
    private String keyDigits;
    private boolean keyObtained;
    private boolean authorized;
    private boolean closed;

    /**
     * serialNumber and systemCode as the door advertises them; doorKey seals its permissions,
     * siteKey its site's cookies; pinCode, when not null, must match the digits the phone sends.
     */
    public DoorLock(long serialNumber, long systemCode, byte[] doorKey, byte[] siteKey, String pinCode) {
        this.serialNumber = serialNumber;
        this.systemCode = systemCode;
        this.doorKey = doorKey.clone();
        this.siteKey = siteKey.clone();
        this.pinCode = pinCode;
    }

    /** The same door and keys, wanting this PIN (null: any digits). */
    public DoorLock withPinCode(String pin) {
        return new DoorLock(serialNumber, systemCode, doorKey, siteKey, pin);
    }

    public long getSerialNumber() {
        return serialNumber;
    }

    public long getSystemCode() {
        return systemCode;
    }

    public synchronized List<CommandRecord> getCommands() {
        return Collections.unmodifiableList(new ArrayList<>(commands));
    }

    public synchronized List<OpenRecord> getOpens() {
        return Collections.unmodifiableList(new ArrayList<>(opens));
    }

    public synchronized int getOpenCount() {
        return opens.size();
    }

    /** The lock's clock, moved by the server's clock cookie. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    /** A new link: nothing of the last session carries over. */
    synchronized void resetSession() {
        mode = 0;
        encrypting = false;
        kPin = null;
        encryptedKPin = null;
        nonce = null;
        register = null;
        keySerial = -1;
        configured = false;
        keyDigits = null;
        keyObtained = false;
        authorized = false;
        closed = false;
    }

    /** Whether the phone ended the session (CloseConnection answered). */
    synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Takes one complete message as it came over the air and returns the reply as it goes back
     * (encrypted where the session is), or null when there is nothing to answer.
     */
    synchronized byte[] handleMessage(byte[] received) {
        if (received == null || received.length == 0) {
            return null;
        }
        byte[] message = encrypting ? decrypt(received) : received.clone();
        int command = message[0] & 0xFF;
        byte[] reply;
        try {
            reply = dispatch(command, message);
        } catch (RuntimeException e) {
            reply = new byte[] {(byte) command, (byte) BAD_COMMAND};
        }
        int status = reply.length > 1 ? reply[1] & 0xFF : OK;
        commands.add(new CommandRecord(command, status, mode, now()));

        boolean encryptReply = encrypting;
        byte[] out = encryptReply ? encrypt(reply) : reply;

        // Encryption starts after the reply that hands over the keys: StartConnection in mode 6,
        // SendConfiguration in mode 4.
        if (status == OK && !encrypting && kPin != null && register != null
                && ((mode == MODE_FULLY_ENCRYPTED && command == START_CONNECTION)
                || (mode == MODE_PARTIALLY_ENCRYPTED && command == SEND_CONFIGURATION))) {
            encrypting = true;
        }
        return out;
    }

    private byte[] dispatch(int command, byte[] m) {
        switch (command) {
            case START_CONNECTION:
                return startConnection(m);
            case SEND_IDENTITY:
                return sendIdentity(m);
            case SEND_CONFIGURATION:
                return sendConfiguration(m);
            case OBTAIN_KEY:
                return obtainKey(m);
            case OBTAIN_KEY_AUTHORIZE:
                return obtainKeyAuthorize(m);
            case OBTAIN_KEY_EXECUTE:
                return obtainKeyExecute();
            case WRITE_RTC:
                return writeRtc(m);
            case CLOSE_CONNECTION:
                closed = true;
                return status(command, OK);
            default:
                return status(command, BAD_COMMAND);
        }
    }

    // region commands

    /** [0x30, mode, (mode 6:) encrypted kPin 16, PDA key 18] -> device data, clock and nonce. */
    private byte[] startConnection(byte[] m) {
        resetSession();
        if (m.length < 2) {
            return status(START_CONNECTION, BAD_COMMAND);
        }
        int requested = m[1] & 0xFF;
        if (requested == MODE_FULLY_ENCRYPTED) {
            if (m.length < 2 + 16 + 18) {
                return status(START_CONNECTION, BAD_COMMAND);
            }
            byte[] pda = Arrays.copyOfRange(m, 18, 36);
            if (!Arrays.equals(pda, pdaKey(siteKey, systemCode))) {
                return status(START_CONNECTION, NOT_AUTHORIZED);
            }
            encryptedKPin = Arrays.copyOfRange(m, 2, 18);
            kPin = aesEcbDecrypt(siteKey, encryptedKPin);
        } else if (requested != MODE_PARTIALLY_ENCRYPTED) {
            return status(START_CONNECTION, BAD_COMMAND);
        }
        mode = requested;
        nonce = new byte[16];
        random.nextBytes(nonce);
        register = nonce.clone();

        long now = now();
        byte[] r = new byte[50];
        r[0] = (byte) START_CONNECTION;
        r[1] = OK;
        r[2] = 0x01;                        // device type
        r[3] = 0x01;                        // hardware version
        r[4] = 0x03;                        // firmware version
        putUInt32(r, 5, serialNumber);
        putUInt32(r, 9, systemCode);
        // 13-14 flags, 15-16 status value: none
        putTime48(r, 17, now);
        putRtcTime(r, 23 + 7, now);         // time data: the clock again at its offset 7
        System.arraycopy(nonce, 0, r, 34, 16);
        return r;
    }

    /** [0x31, identity cookie]: type 0, this site's system code, sealed with the site key. */
    private byte[] sendIdentity(byte[] m) {
        if (mode == 0) {
            return status(SEND_IDENTITY, OUT_OF_ORDER);
        }
        byte[] cookie = Arrays.copyOfRange(m, 1, m.length);
        if (cookie.length < 24 || (cookie[2] & 0xFF) != 0 || getUInt32(cookie, 8) != systemCode
                || !sealMatches(cookie, 16, siteKey)) {
            return status(SEND_IDENTITY, NOT_AUTHORIZED);
        }
        keySerial = getUInt32(cookie, 4);
        return status(SEND_IDENTITY, OK);
    }

    /**
     * [0x32, configuration cookie 40, PDA key 18] -> [0x32, 0, seed 4]. The cookie is sealed with
     * the site key, its access window holds now, and in mode 6 its encrypted kPin is the one the
     * session started with; in mode 4 it gives the kPin.
     */
    private byte[] sendConfiguration(byte[] m) {
        if (keySerial < 0) {
            return status(SEND_CONFIGURATION, OUT_OF_ORDER);
        }
        if (m.length < 1 + 40 + 18) {
            return status(SEND_CONFIGURATION, BAD_COMMAND);
        }
        byte[] cookie = Arrays.copyOfRange(m, 1, 41);
        byte[] pda = Arrays.copyOfRange(m, 41, 59);
        if ((cookie[2] & 0xFF) != 1 || !sealMatches(cookie, 32, siteKey)
                || !Arrays.equals(pda, pdaKey(siteKey, systemCode))) {
            return status(SEND_CONFIGURATION, NOT_AUTHORIZED);
        }
        byte[] cookieKPin = Arrays.copyOfRange(cookie, 8, 24);
        if (mode == MODE_FULLY_ENCRYPTED && !Arrays.equals(cookieKPin, encryptedKPin)) {
            return status(SEND_CONFIGURATION, NOT_AUTHORIZED);
        }
        long shift = (cookie[25] & 0xFF) * QUARTER_HOUR_MS;
        long start = EPOCH_2000_MS + getUInt24(cookie, 26) * QUARTER_HOUR_MS - shift;
        long end = EPOCH_2000_MS + getUInt24(cookie, 29) * QUARTER_HOUR_MS - shift;
        long now = now();
        if (now < start || now > end) {
            return status(SEND_CONFIGURATION, OUTSIDE_ACCESS_WINDOW);
        }
        byte[] seed = new byte[4];
        random.nextBytes(seed);
        if (mode == MODE_PARTIALLY_ENCRYPTED) {
            encryptedKPin = cookieKPin;
            kPin = makeKPin(aesEcbDecrypt(siteKey, cookieKPin), getUInt32(seed, 0));
        }
        configured = true;
        byte[] r = new byte[6];
        r[0] = (byte) SEND_CONFIGURATION;
        r[1] = OK;
        System.arraycopy(seed, 0, r, 2, 4);
        return r;
    }

    /**
     * [0x4A, key payload (16 * n), key parameter count, packed digits, clock ticks]: the payload is
     * the PIN digits (one per byte, zero padded) under AES-CBC with kPin and the nonce.
     */
    private byte[] obtainKey(byte[] m) {
        if (!configured) {
            return status(OBTAIN_KEY, OUT_OF_ORDER);
        }
        // The payload is whole blocks; the key parameters say their own length.
        int rest = m.length - 2;
        int payloadLength = -1;
        for (int blocks = 0; 16 * blocks < rest; blocks++) {
            int count = m[1 + 16 * blocks] & 0xFF;
            if (rest - 16 * blocks == 1 + (count + 1) / 2) {
                payloadLength = 16 * blocks;
                break;
            }
        }
        if (payloadLength < 0) {
            return status(OBTAIN_KEY, BAD_COMMAND);
        }
        byte[] clear = payloadLength > 0
                ? aesCbcDecrypt(kPin, nonce, Arrays.copyOfRange(m, 1, 1 + payloadLength)) : new byte[0];
        for (byte b : clear) {
            if (b < 0 || b > 9) {
                // Not digits: the payload was not made with this session's kPin and nonce.
                return status(OBTAIN_KEY, NOT_AUTHORIZED);
            }
        }
        if (pinCode != null && !Arrays.equals(clear, digitBlocks(pinCode))) {
            return status(OBTAIN_KEY, WRONG_PIN);
        }
        // Recorded as the door's PIN, or without the zero padding (where a PIN's own trailing
        // zeros cannot be told from it).
        int used = clear.length;
        while (used > 0 && clear[used - 1] == 0) {
            used--;
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < used; i++) {
            digits.append((char) ('0' + clear[i]));
        }
        keyDigits = pinCode != null ? pinCode : digits.toString();
        keyObtained = true;
        return status(OBTAIN_KEY, OK);
    }

    /** [0x4B, door permission]: type 52 for this door, sealed with the door key, valid now. */
    private byte[] obtainKeyAuthorize(byte[] m) {
        if (!keyObtained) {
            return status(OBTAIN_KEY_AUTHORIZE, OUT_OF_ORDER);
        }
        byte[] cookie = Arrays.copyOfRange(m, 1, m.length);
        if (cookie.length < 24 || (cookie[2] & 0xFF) != 52 || getUInt32(cookie, 4) != serialNumber) {
            return status(OBTAIN_KEY_AUTHORIZE, PERMISSION_INVALID);
        }
        // 8 version, 9 quarter hours subtracted, 10 flag bits (0-2 inline data length, 0x08 start
        // present, 0x10 tag), then the data, start and end (24 bits each), the tag, the seal.
        int shift = cookie[9];
        int flagBits = cookie[10] & 0xFF;
        int pos = 11 + (flagBits & 0x07);
        Long start = null;
        if ((flagBits & 0x08) != 0) {
            start = getUInt24(cookie, pos);
            pos += 3;
        }
        long end = getUInt24(cookie, pos);
        pos += 3;
        if ((flagBits & 0x10) != 0) {
            pos += 2;
        }
        int sealAt = Math.max(pos, 16);
        if (cookie.length < sealAt + 8 || !sealMatches(cookie, cookie.length - 8, doorKey)) {
            return status(OBTAIN_KEY_AUTHORIZE, PERMISSION_INVALID);
        }
        long now = now();
        long shiftMs = shift * QUARTER_HOUR_MS;
        if ((start != null && now < EPOCH_2000_MS + start * QUARTER_HOUR_MS - shiftMs)
                || now > EPOCH_2000_MS + end * QUARTER_HOUR_MS - shiftMs) {
            return status(OBTAIN_KEY_AUTHORIZE, OUTSIDE_ACCESS_WINDOW);
        }
        authorized = true;
        return status(OBTAIN_KEY_AUTHORIZE, OK);
    }

    /** [0x4C] -> the door opens; [0x4C, 0, time 48 bits, clock 32 bits]. */
    private byte[] obtainKeyExecute() {
        if (!authorized) {
            return status(OBTAIN_KEY_EXECUTE, OUT_OF_ORDER);
        }
        long now = now();
        opens.add(new OpenRecord(keySerial, now, keyDigits));
        // One open per authorization.
        authorized = false;
        keyObtained = false;
        byte[] r = new byte[12];
        r[0] = (byte) OBTAIN_KEY_EXECUTE;
        r[1] = OK;
        putTime48(r, 2, now);
        putRtcTime(r, 8, now);
        return r;
    }

    /**
     * The server's clock cookie sent as it is: [0x49, AES-CBC(door key, IV = nonce) of seconds
     * since 2000 (32 bits) and the first 12 bytes of the nonce].
     */
    private byte[] writeRtc(byte[] m) {
        if (nonce == null || m.length < 17) {
            return status(WRITE_RTC, OUT_OF_ORDER);
        }
        byte[] clear = aesCbcDecrypt(doorKey, nonce, Arrays.copyOfRange(m, 1, 17));
        if (!Arrays.equals(Arrays.copyOfRange(clear, 4, 16), Arrays.copyOf(nonce, 12))) {
            return status(WRITE_RTC, NOT_AUTHORIZED);
        }
        long serverTime = EPOCH_2000_MS + getUInt32(clear, 0) * 1000L;
        clockOffsetMs = serverTime - System.currentTimeMillis();
        return status(WRITE_RTC, OK);
    }

    // endregion

    // region cipher

    private byte[] decrypt(byte[] frame) {
        if (mode == MODE_PARTIALLY_ENCRYPTED) {
            byte[] out = frame.clone();
            byte[] body = stream(Arrays.copyOfRange(frame, 1, frame.length), true);
            System.arraycopy(body, 0, out, 1, body.length);
            return out;
        }
        return stream(frame, true);
    }

    private byte[] encrypt(byte[] frame) {
        if (mode == MODE_PARTIALLY_ENCRYPTED) {
            byte[] out = frame.clone();
            byte[] body = stream(Arrays.copyOfRange(frame, 1, frame.length), true);
            System.arraycopy(body, 0, out, 1, body.length);
            return out;
        }
        return stream(frame, false);
    }

    /**
     * XORs data with the key stream; feedInput chooses whether the input or the output bytes are
     * fed back into the register.
     */
    private byte[] stream(byte[] data, boolean feedInput) {
        byte[] key = xor(kPin, CIPHER_MASK);
        byte[] out = new byte[data.length];
        for (int block = 0; block * 8 < data.length; block++) {
            byte[] keyStream = aesEcbEncrypt(key, register);
            for (int j = 0; j < 8; j++) {
                int index = block * 8 + j;
                byte fed = 0;
                if (index < data.length) {
                    out[index] = (byte) (data[index] ^ keyStream[j]);
                    fed = feedInput ? data[index] : out[index];
                }
                register[j] = keyStream[j + 8];
                register[j + 8] = fed;
            }
        }
        return out;
    }

    // endregion

    // region helpers

    /** The PDA key the site's owner cookie carries: version 0x0001, AES-ECB(site key, code + "PDAKEY"). */
    static byte[] pdaKey(byte[] siteKey, long systemCode) {
        byte[] block = new byte[16];
        putUInt32(block, 0, systemCode);
        byte[] label = "PDAKEY".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(label, 0, block, 4, label.length);
        byte[] key = new byte[18];
        key[1] = 0x01;
        System.arraycopy(aesEcbEncrypt(siteKey, block), 0, key, 2, 16);
        return key;
    }

    /** As the framework makes it: a 12-byte token gets the seed in front, other tokens stand as they are. */
    private static byte[] makeKPin(byte[] token, long seed) {
        byte[] pin = new byte[16];
        int offset = 0;
        if (token.length == 12) {
            putUInt32(pin, 0, seed);
            offset = 4;
        }
        System.arraycopy(token, 0, pin, offset, Math.min(token.length, 16 - offset));
        return pin;
    }

    /** PIN digits one per byte, zero padded to whole AES blocks, as the phone encrypts them. */
    private static byte[] digitBlocks(String pin) {
        byte[] digits = new byte[(pin.length() + 15) / 16 * 16];
        for (int i = 0; i < pin.length(); i++) {
            digits[i] = (byte) (pin.charAt(i) - '0');
        }
        return digits;
    }

    private static boolean sealMatches(byte[] cookie, int offset, byte[] key) {
        if (cookie.length < offset + 8) {
            return false;
        }
        byte[] mac = aesEcbEncrypt(key, Arrays.copyOf(cookie, 16));
        return Arrays.equals(Arrays.copyOf(mac, 8), Arrays.copyOfRange(cookie, offset, offset + 8));
    }

    private static byte[] status(int command, int status) {
        return new byte[] {(byte) command, (byte) status};
    }

    static String commandName(int command) {
        switch (command) {
            case START_CONNECTION: return "StartConnection";
            case SEND_IDENTITY: return "SendIdentity";
            case SEND_CONFIGURATION: return "SendConfiguration";
            case CLOSE_CONNECTION: return "CloseConnection";
            case WRITE_RTC: return "WriteRtc";
            case OBTAIN_KEY: return "ObtainKey";
            case OBTAIN_KEY_AUTHORIZE: return "ObtainKeyAuthorize";
            case OBTAIN_KEY_EXECUTE: return "ObtainKeyExecute";
            default: return String.format(Locale.US, "Unknown%02X", command);
        }
    }

    /** 48-bit time: milliseconds within the tick, sixteenths of a minute in the day, days since 2000 (each 16 bits, LE). */
    static void putTime48(byte[] buffer, int offset, long millis) {
        long since = millis - EPOCH_2000_MS;
        long days = since / 86_400_000L;
        long inDay = since % 86_400_000L;
        putUInt16Le(buffer, offset, (int) (inDay % 3750L));
        putUInt16Le(buffer, offset + 2, (int) (inDay / 3750L));
        putUInt16Le(buffer, offset + 4, (int) days);
    }

    /** 32-bit clock: sixteenths of a minute in the day, days since 2000 (LE). */
    static void putRtcTime(byte[] buffer, int offset, long millis) {
        long since = millis - EPOCH_2000_MS;
        putUInt16Le(buffer, offset, (int) ((since % 86_400_000L) / 3750L));
        putUInt16Le(buffer, offset + 2, (int) (since / 86_400_000L));
    }

    private static void putUInt16Le(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >> 8);
    }

    static void putUInt32(byte[] buffer, int offset, long value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }

    static long getUInt32(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 24) | ((buffer[offset + 1] & 0xFFL) << 16)
                | ((buffer[offset + 2] & 0xFFL) << 8) | (buffer[offset + 3] & 0xFFL);
    }

    private static long getUInt24(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xFFL) << 16) | ((buffer[offset + 1] & 0xFFL) << 8) | (buffer[offset + 2] & 0xFFL);
    }

    private static byte[] xor(byte[] a, byte[] b) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            out[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return out;
    }

    static byte[] aesEcbEncrypt(byte[] key, byte[] block) {
        return aes("AES/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, null, block);
    }

    private static byte[] aesEcbDecrypt(byte[] key, byte[] block) {
        return aes("AES/ECB/NoPadding", Cipher.DECRYPT_MODE, key, null, block);
    }

    private static byte[] aesCbcDecrypt(byte[] key, byte[] iv, byte[] data) {
        return aes("AES/CBC/NoPadding", Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] aes(String transformation, int mode, byte[] key, byte[] iv, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            if (iv != null) {
                cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            } else {
                cipher.init(mode, new SecretKeySpec(key, "AES"));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // endregion
}
