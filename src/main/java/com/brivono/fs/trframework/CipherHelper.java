/*
 * Collects the AES, SHA-256 and key-derivation helpers for this package. encryptPacket builds
 * session packets, and decryptPacket checks and opens them; both work from a SessionState's secret
 * and key buffers. The secret is XORed with a fixed mask: defaultKey for the cipher key and
 * defaultKeyAlt for the MAC key. The IV is the key buffer with the sequence counter mixed into its
 * last two bytes. A 16-bit value from a CBC pass over the packet serves as MAC. Cipher calls go
 * through aesCrypt or aesEncryptWithAlg, which turn exceptions into null results that callers must
 * expect.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract class CipherHelper {

    /**
     * Cipher mode 1 is Cipher.ENCRYPT_MODE, and the ZeroBytePadding transformation pads the output
     * to whole blocks.
     */
    static byte[] cbcEncrypt(byte[] key, byte[] iv, byte[] data) {
        return cbcEncryptZeroPad(key, iv, data, 1);
    }

    /**
     * mode is passed straight to Cipher.init, so cbcDecrypt reuses this method with 2
     * (DECRYPT_MODE).
     */
    private static byte[] cbcEncryptZeroPad(byte[] key, byte[] iv, byte[] data, int mode) {
        return aesCrypt(key, iv, data, mode, "AES/CBC/ZeroBytePadding");
    }

    /**
     * A stream cipher with 8-byte feedback over a register of at least 16 bytes. Each round
     * AES-encrypts a copy of the register and XORs the first 8 keystream bytes with the next 8
     * input bytes. The register is then rebuilt from the last 8 keystream bytes followed by those
     * 8 input bytes. The caller's register array is overwritten in place, so a reused IV must be
     * copied first.
     */
    static byte[] ofbEncrypt(byte[] key, byte[] register, byte[] dataToEncrypt, int dataLength) {

        byte[] output = new byte[dataLength];
        int block_length = register.length;
        // Index of the last 8-byte group. For 20 bytes, 20/8 = 2, so groups 0 to 2 cover bytes
        // 0-7, 8-15 and 16-19. For 16 bytes the next line lowers 2 to 1, giving exactly two
        // groups. Zero length gives -1, so the loop never runs and the output is empty.
        int lastBlock = dataLength / 8;

        if (dataLength % 8 == 0) --lastBlock;

        for (int block = 0; block <= lastBlock; block++) {
            byte[] registerCopy = new byte[block_length];
            ByteUtils.copyBytes(register, 0, registerCopy, 0, block_length);
            byte[] keystream = CipherHelper.aesEncryptWithAlg(key, registerCopy, "AES");

            // Shift the register by 8 bytes and feed back the input byte
            for (int j = 0; j < 8; ++j) {
                int index = block * 8 + j;
                byte feedback;
                if (index < dataLength) {
                    feedback = dataToEncrypt[index];
                    output[index] = (byte)(keystream[j] ^ feedback);
                }
                else {
                    // Past the end of the data, zero bytes are fed back and no output is written.
                    // ofbDecrypt does the same, so both registers end identical.
                    feedback = 0;
                }
                register[j] = keystream[j + 8];
                register[j + 8] = feedback;
            }
        }

        return output;
    }

    /**
     * Hashes the UTF-16LE bytes of text. A null text makes toUtf16Bytes return null, so the result
     * is null rather than an exception.
     */
    static byte[] sha256OfString(String text) {
        byte[] digest = null;
        try {
            digest = CipherHelper.sha256(CipherHelper.toUtf16Bytes(text));
        }
        catch(Exception ex) {

        }
        return digest;
    }

    /**
     * Null input, or SHA-256 being unavailable, gives null instead of throwing.
     */
    static byte[] sha256(byte[] data) {
        byte[] digest = null;
        if (data != null) {
            try {
                digest = MessageDigest.getInstance("SHA-256").digest(data);
            }
            catch(Exception ex) {
                return digest;
            }
        }

        return digest;
    }

    static byte[] cfbEncrypt(byte[] key, byte[] iv, byte[] data) {
        return CipherHelper.aesCrypt(key, iv, data, 1, "AES/CFB/NoPadding");
    }

    /**
     * Inverse of ofbEncrypt, with the same keystream schedule and group count. Here the register's
     * upper half is filled with the decrypted bytes, which are exactly the plaintext bytes
     * ofbEncrypt fed back. The register is also modified in place.
     */
    static byte[] ofbDecrypt(byte[] key, byte[] register, byte[] dataToEncrypt, int dataLength) {
        byte[] output = new byte[dataLength];
        int registerLength = register.length;
        int lastBlock = dataLength / 8;
        if(dataLength % 8 == 0) --lastBlock;
        int block;
        for(block = 0; block <= lastBlock; ++block) {
            byte[] registerCopy = new byte[registerLength];
            ByteUtils.copyBytes(register, 0, registerCopy, 0, registerLength);
            byte[] keystream = CipherHelper.aesEncryptWithAlg(key, registerCopy, "AES");
            byte outByte = 0;
            int j;
            // Shift the register by 8 bytes and feed back the output byte
            for(j = 0; j < 8; ++j) {
                int index = j + block * 8;
                register[j] = keystream[j + 8];
                if(index < dataLength) {
                    outByte = (byte)(dataToEncrypt[index] ^ keystream[j]);
                    output[index] = outByte;
                    register[j + 8] = outByte;
                }
                else {
                    register[j + 8] = 0;
                }
            }
        }

        return output;
    }

    /**
     * CBC-MAC: encrypts data with zero-byte-padded AES-CBC and returns the last key-length bytes.
     * Returns null if any argument is null, if data is not a multiple of the key length (e.g. 20
     * bytes with a 16-byte key), or if iv and key differ in length. With a 16-byte key and 32
     * bytes of data, the result is ciphertext bytes 16-31.
     */
    static byte[] computeMac(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        if(key != null && iv != null && data != null) {
            int misaligned = key.length > 0 && data.length > 0 && (data.length % key.length) != 0 ? 1 : 0;

            if(misaligned == 0) {
                int blockLength = key.length;
                if(blockLength != iv.length) {
                    return result;
                }

                byte[] encrypted = CipherHelper.cbcEncrypt(key, iv, data);
                byte[] mac = new byte[blockLength];
                ByteUtils.copyBytes(encrypted, encrypted.length - blockLength, mac, 0, blockLength);
                return mac;
            }
        }

        return result;
    }

    /**
     * decryptCbc passes mode 1, so this is an AES-CBC encryption of data zero-padded to the IV
     * length. The MAC is the 16-bit value read from the first two bytes of the last 16-byte block.
     * Null arguments or a cipher failure return 0.
     */
    static int checkMac(byte[] key, byte[] iv, byte[] data) {
        if(key != null && iv != null && data != null) {
            byte[] encrypted = CipherHelper.decryptCbc(key, iv, data);
            if(encrypted == null) {
                return 0;
            }

            return ByteUtils.readUInt16(1, encrypted, encrypted.length - 16);
        }

        return 0;
    }

    static byte[] decryptCbc(byte[] key, byte[] iv, byte[] data) {
        // Mode 1 is ENCRYPT_MODE: data is padded by ByteUtils.padToBlockSize to the IV's length
        // and then encrypted with no further padding.
        return CipherHelper.aesCrypt(key, iv, ByteUtils.padToBlockSize(data, iv), 1, "AES/CBC/NoPadding");
    }

    /**
     * The key payload of an ObtainKey command: the key data, zero-padded to whole blocks,
     * AES-CBC encrypted with the session key and the device nonce as IV. Null without key or nonce.
     */
    static byte[] createKeyPayload(byte[] key, byte[] nonce, byte[] keyData) {
        if (key == null || nonce == null || keyData == null) {
            return null;
        }
        return aesCrypt(key, nonce, ByteUtils.padToBlockSize(keyData, nonce), 1, "AES/CBC/NoPadding");
    }

    /**
     * Masks key with defaultKey and runs ofbEncrypt with iv as the register, so the caller's iv
     * array is modified in place.
     */
    static byte[] decryptWithKey(byte[] key, byte[] iv, byte[] data) {
        byte[] encryptionKey = ByteUtils.xorBytes(key, CipherHelper.defaultKey(key));
        StringCodec.bytesToHex(iv);
        return CipherHelper.ofbEncrypt(encryptionKey, iv, data, data.length);
    }

    static String encryptToBase64(byte[] key, byte[] iv, byte[] data) {
        String encoded = Base64.encodeToString(CipherHelper.cbcEncrypt(key, iv, data), Base64.NO_WRAP);

        return encoded;
    }

    /**
     * The packet layout is a 2-byte sequence, the payload, then a 2-byte MAC computed over the
     * sequence and payload. Status 0x9A02 means too short, 0x9A32 a MAC mismatch, 0x9A33 a
     * sequence not newer than the last accepted one, and 0 success. The MAC is tested before the
     * sequence, and pendingCode only advances after both pass, so a rejected packet never moves
     * the accepted sequence.
     */
    static CryptoResult decryptPacket(SessionState session, byte[] packet) {

        if (packet.length < 4) {
            return new CryptoResult(null, 0x9A02);
        }

        int incomingSequence = ByteUtils.readUInt16(1, packet, 0);

        byte[] sessionSecret = session.secretBuffer;
        byte[] sessionKeyBuffer = session.keyBuffer;
        Integer pendingCode = session.pendingCode;

        byte[] keyWithSequence = CipherHelper.appendCounter(sessionKeyBuffer, incomingSequence);

        byte[] decryptionKey;
        // Sequence 0 with a 32-byte secret uses an all-0xFF 32-byte key and an all-0xFF 16-byte IV
        // instead of the session values. A nonzero sequence, or a secret of any other length, uses
        // the session secret and the counter-mixed key buffer.
        if (incomingSequence != 0 || sessionSecret.length != 32) {
            decryptionKey = sessionSecret;
        } else {
            keyWithSequence = new byte[16];
            ByteUtils.fill(keyWithSequence, 0, keyWithSequence.length, (byte) -1);
            decryptionKey = new byte[32];
            ByteUtils.fill(decryptionKey, 0, decryptionKey.length, (byte) -1);
        }

        int receivedMac = ByteUtils.readUInt16(1, packet, packet.length - 2);

        // A 4-byte packet yields an empty payload.
        int payloadLength = packet.length - 4;
        byte[] payload = new byte[payloadLength];
        ByteUtils.copyBytes(packet, 2, payload, 0, payloadLength);

        byte[] cipherData = new byte[packet.length - 2];
        ByteUtils.copyBytes(packet, 0, cipherData, 0, cipherData.length);

        // The mask is chosen by sessionSecret's length, so in the all-0xFF case the 32-byte key
        // meets a 32-byte mask.
        int computedMAC = checkMac(ByteUtils.xorBytes(decryptionKey, CipherHelper.defaultKeyAlt(sessionSecret)), keyWithSequence, cipherData);
        if (receivedMac != computedMAC) {
            return new CryptoResult(null, 0x9A32);
        }

        // A null pendingCode means nothing has been accepted yet, so any sequence passes. With
        // pendingCode 7, sequences 0 to 7 are rejected and 8 passes.
        if (pendingCode != null && incomingSequence <= pendingCode) {
            return new CryptoResult(null, 0x9A33);
        }

        byte[] decryptionKeyXor = ByteUtils.xorBytes(decryptionKey, CipherHelper.defaultKey(sessionSecret));
        byte[] decryptedData = cfbDecrypt(decryptionKeyXor, keyWithSequence, payload);

        // Records the accepted sequence for the replay check on later packets.
        session.setPendingCode(incomingSequence);
        return new CryptoResult(decryptedData, 0);
    }

    /**
     * Every failure result carries null data. A status-0 result can still hold null data if the
     * CFB call failed.
     */
    static final class CryptoResult {

        byte[] data;
        int status;

        CryptoResult(byte[] data, int status) {
            this.data = data;
            this.status = status;
        }
    }

    private static String getKeySeedA() {
        return "AC44F0A1-1B35-455F-8141-123785934C69";
    }

    static String decryptBase64String(byte[] key, byte[] iv, String encoded, boolean decodeAndExpand) {
        byte[] decoded = Base64.decode(encoded, Base64.NO_WRAP);
        return CipherHelper.decryptToString(key, iv, decoded, decodeAndExpand);
    }

    /**
     * A new SecureRandom is made per call, and a length of 0 gives an empty array.
     */
    static byte[] randomBytes(int length) {
        SecureRandom random = new SecureRandom();
        byte[] output = new byte[length];
        random.nextBytes(output);
        return output;
    }

    static byte[] getDeviceKey(Context context) {
        return CipherHelper.deriveKey(context, CipherHelper.getSecretGuid());
    }

    /**
     * Builds a 16-byte key. The AES key is the first 16 UTF-8 bytes of a fixed GUID string, and
     * the IV is the first 16 bytes of this installation's stored UUID. The message is the UTF-8
     * bytes of secret plus the Android ID, padded to 16-byte blocks, and the result is computeMac
     * over it. Any null step returns null. The key changes whenever a new installation UUID is
     * generated.
     */
    static byte[] deriveKey(Context context, String secret) {

        int keySize = 16;
        byte[] seedKey = CipherHelper.truncatedKey(CipherHelper.getKeySeedA(), keySize);
        if(seedKey == null) {
            return null;
        }

        byte[] installationKey = CipherHelper.truncatedKey(CipherHelper.getInstallationId(context), 16);
        if(installationKey == null) {
            return null;
        }

        byte[] material = StringCodec.toUtf8Bytes(secret + DeviceInfo.getAndroidId(context));
        if(material == null) {
            return null;
        }

        // Padding to the 16-byte seed key length makes computeMac's alignment check pass.
        material = ByteUtils.padToBlockSize(material, seedKey);
        return CipherHelper.computeMac(material, seedKey, installationKey);
    }

    static byte[] decodeBase64(String encoded) {
        try {
            return Base64.decode(encoded, Base64.DEFAULT);
        } catch(Exception ex) {
            return null;
        }
    }

    /**
     * Returns null unless the UTF-8 encoding is strictly longer than size. A 36-character UUID
     * gives its first 16 bytes, but a 16-byte string gives null.
     */
    private static byte[] truncatedKey(String keyString, int size) {
        byte[] utf8 = StringCodec.toUtf8Bytes(keyString);
        if(utf8 == null || utf8.length <= size) {
            return null;
        }

        byte[] truncated = new byte[size];
        ByteUtils.copyBytes(utf8, 0, truncated, 0, size);
        return truncated;
    }

    /**
     * Fixed XOR mask for cipher keys: 16-byte keys get the 16-byte constant and any other length
     * gets the 32-byte one.
     */
    static byte[] defaultKey(byte[] key) {
        if (key.length == 16) {
            return StringCodec.hexToBytes("456E63204B657931456E63204B657932");
        } else {
            return StringCodec.hexToBytes("52A05CEC7EE64568B2BB3B58303AE7E869D2089825BB426FA47FA83251B48711");
        }
    }

    /**
     * Copies source and XORs its last two bytes with the 16-bit encoding of counters, leaving the
     * other bytes unchanged; source needs at least 2 bytes. Since XOR with different counters
     * gives different bytes, each sequence number yields a distinct IV.
     */
    private static byte[] appendCounter(byte[] source, int counters) {
        byte[] counterBytes = new byte[2];
        ByteUtils.writeUInt16(1, counterBytes, 0, counters);

        byte[] tail = new byte[2];
        ByteUtils.copyBytes(source, source.length - 2, tail, 0, tail.length);

        byte[] newBytes = new byte[source.length];
        ByteUtils.copyBytes(source, 0, newBytes, 0, newBytes.length);

        counterBytes = ByteUtils.xorBytes(tail, counterBytes);
        ByteUtils.copyBytes(counterBytes, 0, newBytes, source.length - 2, 2);

        return newBytes;
    }

    /**
     * Builds a 16-byte block with the 32-bit counter at offset 0 and the label in the 12 bytes
     * from offset 4. That block is passed through aesEcbDecrypt, which uses Cipher mode 2
     * (decryption). The result is null on any cipher failure.
     */
    static byte[] encryptCounter(byte[] key, long counter, String label) {
        byte[] data = new byte[16];
        ByteUtils.clear(data, 0, 16);

        ByteUtils.writeUInt32(1, data, 0, counter);
        ByteUtils.writeString(data, 4, label, 12);

        byte[] result = aesEcbDecrypt(key, data);
        return result;
    }

    private static byte[] aesEcbDecrypt(byte[] key, byte[] data) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(2, keySpec);
            result = cipher.doFinal(data);
        }
        catch(Exception e) {

        }

        return result;
    }

    /**
     * Mode 1 encrypts. The result is cut to the input length, so any padding block the provider
     * appends for the "AES" transformation is discarded and 16 bytes in gives 16 bytes out.
     */
    private static byte[] aesEncryptWithAlg(byte[] key, byte[] data, String algorithm) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, 0, key.length, algorithm);
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(1, keySpec);
            byte[] encrypted = cipher.doFinal(data);
            byte[] truncated = new byte[data.length];
            System.arraycopy(encrypted, 0, truncated, 0, truncated.length);
            result = truncated;
        }
        catch(Exception ex) {

        }

        return result;
    }

    /**
     * Runs ofbDecrypt with the defaultKey-masked key in both directions. With decrypt true, byte 0
     * is copied through and bytes 1 onward are processed; inputs of 0 or 1 byte are returned as
     * the same array. With decrypt false the whole input is processed. ofbDecrypt changes iv in
     * place.
     */
    static byte[] processBlocks(byte[] keyBytes, byte[] iv, boolean decrypt, byte[] inputData) {

        int offset = 1;
        if(decrypt && inputData.length <= 1) return inputData;

        byte[] result = new byte[inputData.length];
        if(decrypt) result[0] = inputData[0];

        byte[] processedKey = ByteUtils.xorBytes(keyBytes, CipherHelper.defaultKey(keyBytes));
        byte[] encryptedBlocks;

        if(decrypt) {
            encryptedBlocks = new byte[inputData.length - 1];
            ByteUtils.copyBytes(inputData, 1, encryptedBlocks, 0, encryptedBlocks.length);
        }
        else {
            offset = 0;
            encryptedBlocks = new byte[inputData.length];
            ByteUtils.copyBytes(inputData, 0, encryptedBlocks, 0, encryptedBlocks.length);
        }

        StringCodec.bytesToHex(iv);

        byte[] processedBlocks = ofbDecrypt(processedKey, iv, encryptedBlocks, encryptedBlocks.length);
        ByteUtils.copyBytes(processedBlocks, 0, result, offset, processedBlocks.length);
        return result;
    }

    static byte[] cfbDecrypt(byte[] key, byte[] iv, byte[] data) {
        return CipherHelper.aesCrypt(key, iv, data, 2, "AES/CFB/NoPadding");
    }

    /**
     * mode goes to Cipher.init, where 1 encrypts and 2 decrypts. Every exception, such as an
     * invalid key length or a non-aligned input with NoPadding, yields null.
     */
    static byte[] aesCrypt(byte[] keyBytes, byte[] ivBytes, byte[] data, int mode, String transformation) {
        byte[] result = null;
        try {
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes, 0, ivBytes.length);
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, keySpec, ivSpec);
            result = cipher.doFinal(data);
        } catch(Exception ex) {

        }

        return result;
    }

    /**
     * When zeroPadded is true, trailing zero-byte padding is removed via ZeroBytePadding; when
     * false, the raw decrypted blocks are returned.
     */
    static byte[] cbcDecrypt(byte[] key, byte[] iv, byte[] data, boolean zeroPadded) {
        if(zeroPadded) {
            return CipherHelper.cbcEncryptZeroPad(key, iv, data, 2);
        }

        return CipherHelper.aesCrypt(key, iv, data, 2, "AES/CBC/NoPadding");
    }

    private static String getSecretGuid() {
        return "905A9545-63A0-45D2-B29B-6AF3BBCD5EC5";
    }

    /**
     * Reads the installation UUID from private preferences (mode 0), generating and committing a
     * random one on first use so later calls return the same value. Returns null on any exception.
     */
    private static String getInstallationId(Context context) {
        String installationId = null;

        try {
            SharedPreferences prefs = context.getSharedPreferences("TRFrameworkInternalPrefs", 0);

            String stored = null;
            if(prefs.contains("TRFrameworkInstallationGuid")) {
                stored = prefs.getString("TRFrameworkInstallationGuid", null);
            }

            if(stored == null) {
                stored = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("TRFrameworkInstallationGuid", stored);
                editor.commit();
            }

            installationId = stored;
        }
        catch(Exception ex) {

        }

        return installationId;
    }

    /**
     * With encodeAndCompress, the UTF-8 bytes are gzipped before zero-byte-padded CBC encryption;
     * the result is Base64 without line wraps.
     */
    static String encodeToBase64(byte[] key, byte[] iv, String text, boolean encodeAndCompress) {
        byte[] utf8 = StringCodec.toUtf8Bytes(text);
        String encoded = CipherHelper.encryptToBase64(key, iv, encodeAndCompress ? GzipUtil.compress(utf8) : utf8);
        return encoded;
    }

    /**
     * When pad is true, the data is CBC-decrypted without unpadding and then gunzipped. When pad
     * is false, it is CBC-decrypted with zero-byte padding removed. A null result from these steps
     * returns null instead of a string.
     */
    static String decryptToString(byte[] key, byte[] iv, byte[] encryptedData, boolean pad) {
        byte[] result = cbcDecrypt(key, iv, encryptedData, !pad);
        if(pad) result = GzipUtil.decompress(result);
        if(result == null) return null;
        return StringCodec.bytesToUtf8(result);
    }

    /**
     * Produces the layout decryptPacket reads. It starts with the 2-byte sequence, then the
     * AES-CFB ciphertext made with the defaultKey-masked secret and the counter-mixed key buffer
     * as IV. Last comes the checkMac value over sequence plus ciphertext, keyed by the
     * defaultKeyAlt-masked secret. Unlike decryptPacket, sequence 0 has no special case. 10 data
     * bytes give a 14-byte packet, and the session sequence advances only after the packet is
     * built.
     */
    static byte[] encryptPacket(SessionState sessionState, byte[] data) {
        byte[] sessionKeyBase = sessionState.secretBuffer;
        byte[] keyxor = sessionState.keyBuffer;
        int sessionCounter = sessionState.sequence;

        byte[] encryptionKey = ByteUtils.xorBytes(sessionKeyBase, CipherHelper.defaultKey(sessionKeyBase));

        byte[] iv = appendCounter(keyxor, sessionCounter);

        byte[] encryptedData = cfbEncrypt(encryptionKey, iv, data);

        byte[] packet2 = new byte[encryptedData.length + 2];
        ByteUtils.writeUInt16(1, packet2, 0, sessionCounter);
        ByteUtils.copyBytes(encryptedData, 0, packet2, 2, encryptedData.length);

        byte[] macKey = ByteUtils.xorBytes(sessionKeyBase, defaultKeyAlt(sessionKeyBase));
        int packetChecksum = checkMac(macKey, iv, packet2);

        byte[] finalPacket = new byte[encryptedData.length + 4];
        ByteUtils.copyBytes(packet2, 0, finalPacket, 0, packet2.length);
        ByteUtils.writeUInt16(1, finalPacket, packet2.length, packetChecksum);

        sessionState.nextSequence();
        return finalPacket;
    }

    static byte[] toUtf16Bytes(String text) {
        byte[] bytes = null;
        try {
            bytes = text.getBytes("UTF-16LE");
            byte[] copy = new byte[bytes.length];
            ByteUtils.copyBytes(bytes, 0, copy, 0, copy.length);
            bytes = copy;
        }
        catch(Exception ex) {
            return null;
        }

        return bytes;
    }

    /**
     * Fixed XOR mask for MAC keys, chosen by key length in the same way as defaultKey.
     */
    static byte[] defaultKeyAlt(byte[] key) {
        if(key.length == 16) {
            return StringCodec.hexToBytes("4D4143204B4559314D4143204B455932");
        }

        return StringCodec.hexToBytes("D63EA69A3721409980EE5ACD5D564F8907A18175C19A4F3797DBD8D2EECF2BC5");
    }

    /**
     * Mixes seed, key and keyLabel into a 16-byte key. seed is bit-rotated by an amount taken from
     * the byte sums, then XORed bytewise with a label block and with key.
     */
    static byte[] deriveSessionKey(byte[] key, byte[] seed, String keyLabel) {

        // Sums signed byte values, and & 0x7F keeps the rotation between 0 and 127. For example,
        // sums of 200 and -70 give 130 & 0x7F = 2.
        int sum = 0;
        for (byte b : seed) sum += b;
        for (byte b : key) sum += b;

        byte[] rotated = ByteUtils.rotateBits(seed, sum & 0x7F);

        byte[] iv = new byte[16];

        // The label block holds a zero byte, the label's length, then the label capped at 14
        // bytes, all within 16 bytes.
        int p = ByteUtils.writeUInt8(iv, 0, 0);
        p += ByteUtils.writeUInt8(iv, p, keyLabel.length());
        ByteUtils.writeString(iv, p, keyLabel, 14);

        // Indexes iv (16 bytes) and key by seed position, so a seed longer than 16 bytes, or a key
        // shorter than the seed, throws.
        for(int i = 0; i < seed.length; i++) {
            int tmp = (rotated[i] ^ iv[i]);
            rotated[i] = (byte)(tmp ^ key[i]);
        }

        byte[] result = new byte[16];
        System.arraycopy(rotated, 0, result, 0, result.length);
        return result;
    }
}
