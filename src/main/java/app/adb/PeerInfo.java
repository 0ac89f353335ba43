/*
 * Holds a type byte and a fixed 8191-byte data buffer, copying the given bytes into it.
 */
package app.adb;

import java.util.Arrays;

/**
 * A class holding the information of a peer info.
 */
public final class PeerInfo {

    public final byte type;
    public final byte[] data;

    public PeerInfo(byte type, byte[] data) {
        this.type = type;
        // The buffer is always 8191 bytes: shorter input leaves trailing zeros and longer input is
        // cut, so 10000 bytes keep only the first 8191.
        this.data = new byte[8191];
        // Copying keeps the buffer independent of the caller's array.
        kotlin.collections.ArraysKt.copyInto(data, this.data, 0, 0, data.length <= this.data.length ? data.length : this.data.length);
    }

    public final String describe() {
        // Prints all 8191 bytes, trailing zeros included.
        String arrays = Arrays.toString(this.data);
        return "type=" + this.type + ", data=" + arrays;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PeerInfo(");
        sb.append(describe());
        sb.append(')');
        return sb.toString();
    }
}
