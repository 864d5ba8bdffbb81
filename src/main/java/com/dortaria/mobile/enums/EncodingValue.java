/*
 * Enumerates payload encodings as byte-coded constants in two groups, requested codes 0 to 3 and
 * applied codes 17 to 19. Each applied code is its request plus 16, for example
 * COMPRESSION_REQUESTED 2 and COMPRESSED 18. The valueOf methods find constants in the shared
 * values vector by name, ordinal or byte.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

/**
 * A typesafe enumeration of payload encoding types.
 *
 */
public class EncodingValue extends ByteEnum {
    /**
     * Initialized before the constants below because each constructor appends to it; lookups of an
     * unknown key throw IllegalArgumentException.
     */
    private static Vector values = new Vector(4);

    public final static EncodingValue NONE =
        new EncodingValue("NONE", (byte) 0, 0);

    public final static EncodingValue ENCRYPTION_REQUESTED =
        new EncodingValue("ENCRYPTION_REQUESTED", (byte) 1, 1);

    public final static EncodingValue COMPRESSION_REQUESTED =
        new EncodingValue("COMPRESSION_REQUESTED", (byte) 2, 2);

    public final static EncodingValue BASE64_REQUESTED =
        new EncodingValue("BASE64_REQUESTED", (byte) 3, 3);

    public final static EncodingValue ENCRYPTED =
        new EncodingValue("ENCRYPTED", (byte) 17, 4);

    public final static EncodingValue COMPRESSED =
        new EncodingValue("COMPRESSED", (byte) 18, 5);

    public final static EncodingValue BASE_64 =
        new EncodingValue("BASE_64", (byte) 19, 6);

    private EncodingValue(String name,
                          byte byteRepresentation,
                          int ordinal) {
        super(values, name, ordinal, byteRepresentation);
    }

    public static EncodingValue valueOf(String name) {
        return (EncodingValue) get(values, name);
    }

    public static EncodingValue valueOf(int ordinal) {
        return (EncodingValue) get(values, ordinal);
    }

    public static EncodingValue valueOf(byte byteRepresentation) {
        return (EncodingValue) get(values, byteRepresentation);
    }

}
