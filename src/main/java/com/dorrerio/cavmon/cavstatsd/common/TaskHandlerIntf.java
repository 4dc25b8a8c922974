/*
 * Exposes a received packet's byte buffer and its length.
 */
package com.dorrerio.cavmon.cavstatsd.common;

public interface TaskHandlerIntf {
    byte[] getBuffer();
    int getPacketLength();
}
