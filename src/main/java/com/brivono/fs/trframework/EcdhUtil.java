/*
 * Performs P-256 (secp256r1) elliptic-curve work on raw byte arrays: decoding keys, verifying
 * ECDSA signatures and computing an ECDH shared secret. Private keys arrive as unsigned big-endian
 * scalars, public keys as X followed by Y, and signatures as 64 bytes of R followed by S.
 * encodeDerSignature turns that form into the DER form that Java's SHA256withECDSA verifier
 * expects. deriveKeyMaterial chains computeSharedSecret, a SHA-256 hash and two XORs to produce a
 * challenge response. The decoding, verification, key-agreement and DER-encoding methods catch
 * every Exception and report failure as null or false.
 */
package com.brivono.fs.trframework;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;

import javax.crypto.KeyAgreement;

/**
 * Implement Ellipse curve diffie hellman cryptographic key exchange.
 */
abstract class EcdhUtil {
    /**
     * Returns a fresh EC AlgorithmParameters on each call; callers init it with secp256r1 to
     * obtain the curve's ECParameterSpec.
     */
    private static AlgorithmParameters getEcParameters() throws NoSuchAlgorithmException {
        return AlgorithmParameters.getInstance("EC");
    }

    private static PrivateKey decodePrivateKey(final byte[] privateKeyData) {
        if (privateKeyData == null) {
            return null;
        }

        try {
            final KeyFactory keyFactory = getKeyFactory();
            if (keyFactory == null) {
                return null;
            }

            final ECParameterSpec parameterSpec;  // named curve P-256
            {
                // Resolving the named curve through AlgorithmParameters yields the full
                // ECParameterSpec that the key spec needs; decodePublicKey repeats the same block.
                final AlgorithmParameters algorithmParameters = getEcParameters();
                final ECGenParameterSpec genParameterSpec = new ECGenParameterSpec("secp256r1");
                algorithmParameters.init(genParameterSpec);
                parameterSpec = algorithmParameters.getParameterSpec(ECParameterSpec.class);
            }

            // Signum 1 reads the bytes as an unsigned big-endian number, so a first byte of 0x80
            // or more does not produce a negative scalar.
            final BigInteger privateKeyInt = new BigInteger(1, privateKeyData);  // 1 means positive
            final ECPrivateKeySpec keySpec = new ECPrivateKeySpec(privateKeyInt, parameterSpec);
            return keyFactory.generatePrivate(keySpec);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns true only when the signature matches; null inputs, an undecodable key, a signature
     * that is not 64 bytes long, or any exception all give false.
     */
    static boolean verifySignature(final byte[] publicKeyData, final byte[] signatureData, final byte[] dataToVerify) {
        if (publicKeyData == null || signatureData == null || dataToVerify == null) {
            return false;
        }

        try {
            final PublicKey publicKey = decodePublicKey(publicKeyData);
            if (publicKey == null) {
                return false;
            }
            final Signature signature = getSignature();
            signature.initVerify(publicKey);
            signature.update(dataToVerify);

            // From 64 bytes RS to a DER-encoded signature.
            final byte[] derSignatureData = encodeDerSignature(signatureData);
            if (derSignatureData == null) {
                return false;
            }
            return signature.verify(derSignatureData);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Combines our private scalar with the peer's X-then-Y public point and returns null when
     * either key cannot be decoded or the agreement throws; for P-256 the JCE secret is the
     * 32-byte X coordinate of the shared point.
     */
    static byte[] computeSharedSecret(final byte[] myPrivateKeyData, final byte[] remotePublicKeyData) {
        try {
            final PrivateKey key = decodePrivateKey(myPrivateKeyData);
            if (key == null) {
                return null;
            }
            final PublicKey peerPublicKey = decodePublicKey(remotePublicKeyData);
            if (peerPublicKey == null) {
                return null;
            }
            final KeyAgreement keyAgreement = KeyAgreement.getInstance("ECDH");
            keyAgreement.init(key);
            keyAgreement.doPhase(peerPublicKey, true);
            return keyAgreement.generateSecret();
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Steps: secret = ECDH(a, B), hash = SHA-256(secret), result = hash XOR nonce XOR challenge.
     */
    static byte[] deriveKeyMaterial(final byte[] aPrivateKeyData, final byte[] bPublicKeyData, final byte[] nonceData, final byte[] challengeData) {
        final byte[] sharedSecretData = computeSharedSecret(aPrivateKeyData, bPublicKeyData);
        // shared_secret_hash = sha256(shared_secret)
        final byte[] sharedSecretHashData = CipherHelper.sha256(sharedSecretData);
        // ab_xor_result = shared_secret_hash xor nonce
        final byte[] xorResultData = ByteUtils.xorBytes(sharedSecretHashData, nonceData);
        // response_to_randomB = ab_xor_result xor challenge
        return ByteUtils.xorBytes(xorResultData, challengeData);
    }

    private static KeyFactory getKeyFactory() throws NoSuchAlgorithmException {
        return KeyFactory.getInstance("EC");
    }

    private static PublicKey decodePublicKey(final byte[] publicKeyData) {

        if (publicKeyData == null) {
            return null;
        }

        try {
            final KeyFactory keyFactory = getKeyFactory();
            if (keyFactory == null) {
                return null;
            }

            // Expects the raw layout without the 0x04 prefix: 64 bytes split into 32-byte X and Y
            // halves. A 65-byte SEC1 point that still has its prefix has an odd length and is
            // rejected here.
            final int publicKeySize = publicKeyData.length;
            if (publicKeySize % 2 != 0) {
                return null;  // must be multiple of 2 (x and y)
            }

            // public key point q on the underlaying elliptic curve
            // Q = (x, y)
            final int xySize = publicKeySize / 2;
            final byte[] xData = new byte[xySize];
            final byte[] yData = new byte[xySize];
            ByteUtils.copyBytes(publicKeyData, 0, xData, 0, xySize);  // x coordinate is first
            ByteUtils.copyBytes(publicKeyData, xySize, yData, 0, xySize);  // y coordinate is second

            final BigInteger x = new BigInteger(1, xData);  // 1 means positive
            final BigInteger y = new BigInteger(1, yData);
            final ECPoint w = new ECPoint(x, y);  // 2D point

            final ECParameterSpec parameterSpec;  // named curve P-256
            {
                final AlgorithmParameters algorithmParameters = getEcParameters();
                final ECGenParameterSpec genParameterSpec = new ECGenParameterSpec("secp256r1");
                algorithmParameters.init(genParameterSpec);
                parameterSpec = algorithmParameters.getParameterSpec(ECParameterSpec.class);
            }

            // Any exception from generatePublic for unusable coordinates is caught below and
            // turned into null.
            final ECPublicKeySpec pubKeySpec = new ECPublicKeySpec(w, parameterSpec);
            return keyFactory.generatePublic(pubKeySpec);
        }
        catch (Exception ex) {
            return null;
        }
    }

    private static Signature getSignature() throws NoSuchAlgorithmException {
        return Signature.getInstance("SHA256withECDSA");
    }

    /**
     * Tests the 0x80 bit of the first non-zero byte, skipping leading zeros, so it reports whether
     * the top bit of the value would read as a sign bit; an all-zero array gives false. Example:
     * {0x00, 0x9A} gives true and {0x00, 0x7F} gives false.
     */
    static boolean isNegative(final byte[] dataBlock) {
        for (int i = 0; i < dataBlock.length; i++) {
            if (dataBlock[i] != 0) {
                return ByteUtils.hasFlag(dataBlock[i], 0x80);
            }
        }
        return false;
    }

    /**
     * Produces the minimal two's-complement content of a DER INTEGER from an unsigned big-endian
     * value. Examples with 32-byte input: 0x9A... becomes 33 bytes with a 0x00 prefix; 0x00 0x00
     * 0x7F... drops both zeros and becomes 30 bytes; 0x00 0x9A... keeps one zero and stays 32
     * bytes; 0x7F... is returned as the same array.
     */
    static byte[] toDerInteger(final byte[] integerData) {
        final boolean bitSet = isNegative(integerData);
        if (bitSet && integerData[0] != 0) {
            // Leading byte has bit set and first byte is NOT 0-byte, it must add 0-byte to the beginning,
            // otherwise the sign of integer would change.
            final byte[] derData = new byte[1 + integerData.length];
            derData[0] = 0;  // 0-byte
            ByteUtils.copyBytes(integerData, 0, derData, 1, integerData.length);
            return derData;
        }
        else if (integerData[0] == 0) {
            // If the leading byte is 0-byte, must remove it for DER.
            int firstNonZero = 0;
            for (int i = 0; i < integerData.length; i++) {
                if (integerData[i] != 0) {
                    firstNonZero = i;
                    break;
                }
            }
            if (bitSet) {
                firstNonZero--;  // keep one 0-byte so the sign stays positive
            }
            final byte[] derData = new byte[integerData.length - firstNonZero];
            ByteUtils.copyBytes(integerData, firstNonZero, derData, 0, derData.length);
            return derData;
        }
        else {
            return integerData;
        }
    }

    /**
     * Builds SEQUENCE { INTEGER r, INTEGER s } from 64 bytes of R followed by S; input of any
     * other length gives null.
     */
    static byte[] encodeDerSignature(final byte[] signatureData) {

        if (signatureData == null) {
            return null;
        }

        try {
            final int signatureSize = 32;
            final int signatureTotalSize = signatureSize * 2;  // 64

            if (signatureData.length != signatureTotalSize) {
                return null;
            }

            final byte[] rData = new byte[signatureSize];  // 32 bytes of R
            ByteUtils.copyBytes(signatureData, 0, rData, 0, signatureSize);
            final byte[] sData = new byte[signatureSize];  // 32 bytes of S
            ByteUtils.copyBytes(signatureData, signatureSize, sData, 0, signatureSize);

            final byte[] derRData = toDerInteger(rData);
            final byte[] derSData = toDerInteger(sData);

            // --sequence
            final int sequenceLengthValue = derRData.length + 2 + derSData.length + 2;  // DER-R size + two bytes, DER-S size + two bytes
            // Each INTEGER is at most 33 bytes, so the content is at most 70 bytes and fits a
            // one-byte short-form DER length. Example: a 33-byte r and a 32-byte s give 33+2+32+2
            // = 69 content bytes in a 71-byte array.
            final byte[] derSequenceData = new byte[2 + sequenceLengthValue];  // two bytes + sequence size
            int derSequencePos = 0;

            // --sequence tag
            derSequencePos += ByteUtils.writeUInt8(derSequenceData, derSequencePos, 0x30);
            // --sequence length
            derSequencePos += ByteUtils.writeUInt8(derSequenceData, derSequencePos, sequenceLengthValue);

            // --r
            derSequencePos += ByteUtils.writeUInt8(derSequenceData, derSequencePos, 0x02);  // int tag
            derSequencePos += ByteUtils.writeUInt8(derSequenceData, derSequencePos, derRData.length);  // int length
            // The copy's return value moves the cursor past R before the S element is written.
            derSequencePos += ByteUtils.copyBytes(derRData, 0, derSequenceData, derSequencePos, derRData.length);  // int

            // --s
            derSequencePos += ByteUtils.writeUInt8(derSequenceData, derSequencePos, 0x02);  // int tag
            derSequencePos += ByteUtils.writeUInt8(derSequenceData, derSequencePos, derSData.length);  // int length
            ByteUtils.copyBytes(derSData, 0, derSequenceData, derSequencePos, derSData.length);  // int

            return derSequenceData;
        }
        catch (Exception ex) {
            return null;
        }
    }
}
