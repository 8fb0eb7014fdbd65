package codec;

import java.util.Locale;

import org.apache.commons.codec.binary.Base32;

/**
 * Decodes a credential string written in Base32 (RFC 4648 alphabet A-Z and 2-7, either case,
 * optional '=' padding) into its bytes, through commons-codec. A 26-character string carries 16
 * bytes. Any other character throws IllegalArgumentException.
 */
public class StringDecoder {
    private final Base32 base32 = new Base32();

    public byte[] decode(String text) {
        String upper = text.toUpperCase(Locale.ROOT);
        if (!base32.isInAlphabet(upper.replace("=", ""))) {
            throw new IllegalArgumentException("Not Base32: " + text);
        }
        return base32.decode(upper);
    }
}
