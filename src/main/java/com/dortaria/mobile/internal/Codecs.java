package com.dortaria.mobile.internal;

import com.dortaria.mobile.enums.EncodingValue;

import java.util.Arrays;

/**
 * Picks the codec for a payload encoding. Only compression is supported, and only once a platform
 * client has set its deflater. NONE and the *_REQUESTED values leave the payload as it is.
 */
public class Codecs {
    /**
     * Capability bit sent in the connection request when compressed payloads can be decoded.
     */
    private static final byte COMPRESSION_CAPABILITY = 2;

    private static Codec theDeflater;

    public static void setDeflater(Codec deflater) {
        theDeflater = deflater;
    }

    /**
     * True for ENCRYPTED, COMPRESSED and BASE_64, whose payload has to be decoded before parsing.
     */
    public static boolean isEncoded(EncodingValue encoding) {
        return encoding.equals(EncodingValue.ENCRYPTED)
            || encoding.equals(EncodingValue.COMPRESSED)
            || encoding.equals(EncodingValue.BASE_64);
    }

    public static boolean canHandle(EncodingValue encoding) {
        if (!isEncoded(encoding)) {
            return true;
        }
        return encoding.equals(EncodingValue.COMPRESSED) && theDeflater != null;
    }

    public static void checkEncoding(EncodingValue encoding) {
        if (!canHandle(encoding)) {
            throw new IllegalArgumentException("Cannot handle encoding = " + encoding);
        }
    }

    /**
     * Returns the bytes from startPos on, decoded.
     */
    public static byte[] decode(EncodingValue encoding, byte[] data, int startPos) {
        if (!isEncoded(encoding)) {
            return Arrays.copyOfRange(data, startPos, data.length);
        }
        checkEncoding(encoding);
        return theDeflater.decode(data, startPos);
    }

    /**
     * Returns the bytes from startPos on, encoded.
     */
    public static byte[] encode(EncodingValue encoding, byte[] data, int startPos) {
        if (!isEncoded(encoding)) {
            return Arrays.copyOfRange(data, startPos, data.length);
        }
        checkEncoding(encoding);
        return theDeflater.encode(data, startPos);
    }

    /**
     * Fourth byte of the connection request: 2 when compressed payloads can be decoded, else 0.
     */
    public static byte capabilitiesByte() {
        return theDeflater != null ? COMPRESSION_CAPABILITY : 0;
    }
}
