/*
 * Defines the three delimiter constants with their byte codes, each registered in a private values
 * vector that the valueOf lookups search by name, ordinal or byte.
 */
package com.dortaria.mobile.enums;

import java.util.Vector;

/**
 * A typesafe enumeration of field delimiter types.
 * 
 */
public class Delimiter extends ByteEnum {
    /**
     * Must stay above the constants: static fields initialize in text order, and each constructor
     * below adds itself to this vector.
     */
    private static Vector values = new Vector(3);

    public final static Delimiter RECORD = new Delimiter("RECORD", (byte) 1, 0);

    public final static Delimiter FIELD = new Delimiter("FIELD", (byte) 2, 1);

    public final static Delimiter MESSAGE =
        new Delimiter("MESSAGE", (byte) 0, 2);

    private Delimiter(String name, byte byteRepresentation, int ordinal) {
        super(values, name, ordinal, byteRepresentation);
    }

    public static Delimiter valueOf(String name) {
        return (Delimiter) get(values, name);
    }

    public static Delimiter valueOf(int ordinal) {
        return (Delimiter) get(values, ordinal);
    }

    public static Delimiter valueOf(byte byteRepresentation) {
        return (Delimiter) get(values, byteRepresentation);
    }
}
