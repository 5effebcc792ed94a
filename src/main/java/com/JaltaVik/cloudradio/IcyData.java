/*
 * Refers to a slice of a byte array by its offset and length.
 */
package com.JaltaVik.cloudradio;

public class IcyData {
    byte[] buffer;
    int offset;
    int length;
    public IcyData() { }
    public IcyData(byte[] _buffer, int _offset, int _length) {
        buffer = _buffer;
        offset = _offset;
        length = _length;
    }
}
