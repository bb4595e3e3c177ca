package com.quanonix.bluetooth;

/**
 * Framing differs by protocol: AT callers look for a final OK or ERROR, and OBEX callers compare
 * the packet length.
 */
public interface ICommCallback {

    /**
     * Call this after a read to determine if the current data represents the entire reply
     *
     * @param Data
     * @return boolean, true if the reply is complete
     */
    boolean checkDataOver(byte[] Data);


}
