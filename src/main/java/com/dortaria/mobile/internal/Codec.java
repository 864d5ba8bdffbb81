package com.dortaria.mobile.internal;

/**
 * Turns a payload into its encoded form and back. Both methods work on the bytes from startPos to
 * the end of data and return only the result.
 */
public interface Codec {

    public byte[] decode(byte[] data, int startPos);

    public byte[] encode(byte[] data, int startPos);
}
