/*
 * Gives each enumeration constant a one-byte wire code, so subclasses can map between constants
 * and the bytes the protocol uses. Lookup by byte scans the subclass's shared values vector in
 * insertion order.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

/**
 * A superclass to provide enumeration-like functionality.
 * 
 */
public class ByteEnum extends Enum {
    private byte byteRepresentation;

    protected ByteEnum(Vector values, String name, int ordinal,
                        byte byteRepresentation) {
        super(values, name, ordinal);
        this.byteRepresentation = byteRepresentation;
    }

    public byte getByteRepresentation() {
        return byteRepresentation;
    }

    /**
     * Compares only the stored byte code with a raw byte, so a constant can be tested directly
     * against a byte read from a stream.
     */
    public boolean equals(byte byteRepresenation) {
        return byteRepresentation == byteRepresenation;
    }

    /**
     * Returns the first constant with a matching byte, since duplicate bytes are not rejected at
     * construction; an unknown byte throws IllegalArgumentException.
     */
    protected static Enum get(Vector values, byte byteRepresenation) {
        for (int i = 0; i < values.size(); i++) {
            ByteEnum e = (ByteEnum) values.elementAt(i);
            if (e.byteRepresentation == byteRepresenation) {
                return e;
            }
        }
        throw new IllegalArgumentException("Byte '"
                + (int) byteRepresenation
                + "' not known");
    }
}
