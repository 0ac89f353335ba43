/*
 * Immutable header of a pairing message: a version byte, a type byte and an int payload, with a
 * readable toString.
 */
package app.adb;

/** A class holding the header of a pairing message. */
public final class PairingPacketHeader {

    public final byte version;
    public final byte type;
    public final int payload;

    public PairingPacketHeader(byte version, byte type, int payload) {
        this.version = version;
        this.type = type;
        this.payload = payload;
    }

    /**
     * Shared by toString; for example version 1, type 0, payload 32 gives "version=1, type=0,
     * payload=32".
     */
    public final String describeFields() {
        return "version=" + this.version + ", type=" + this.type + ", payload=" + this.payload;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("PairingPacketHeader(");
        sb.append(describeFields());
        sb.append(')');
        return sb.toString();
    }
}
