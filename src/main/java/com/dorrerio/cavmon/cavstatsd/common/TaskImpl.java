/*
 * Stores the given byte array reference and packet length unchanged; the array is not copied, so
 * later writes to it show through getBuffer.
 */
package com.dorrerio.cavmon.cavstatsd.common;

public class TaskImpl implements TaskHandlerIntf {


    private byte[] buffer;
    private int packetLength;

    public TaskImpl(byte[] buffer, int packetSize) {
        this.buffer = buffer;
        packetLength = packetSize;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public int getPacketLength() {
        return packetLength;
    }
}
