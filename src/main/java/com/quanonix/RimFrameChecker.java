/*
 * Decides whether a buffered reply is a complete frame by checking a fixed three-byte start,
 * optionally preceded by a 0x06 byte, then applying a rule chosen by the byte that follows.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class RimFrameChecker implements ResponseChecker {
    RimFrameChecker(RIMReadThread rim_readthread) {
        this.readThread = rim_readthread;
    }

    final RIMReadThread readThread;

    @Override
    public boolean isComplete(byte[] response) {
        // At least four bytes are needed before the start is examined; shorter buffers wait.
        if (response.length > 3) {
            int offset = 0;
            if (response[offset] == 6) { // optional leading 0x06 byte
                offset++;
            }
            if (response[offset++] == (byte) 0xd9) {
                if (response[offset++] == (byte) 0xae) {
                    if (response[offset++] == (byte) 0xfb) {
                        // With the leading 0x06 the offset is now 4, so the selector byte may not
                        // have arrived yet.
                        if (response.length > offset) {
                            if (response[offset] == (byte) 0xc1) {
                                // For 0xc1 the frame is complete once the 0xce byte four positions
                                // later is present.
                                if (response.length > offset + 4 && response[offset + 4] == (byte) 0xce) {
                                    return true;
                                }
                            } else if (response[offset] == 0x41) {
                                if (response.length > offset + 2 && response[offset + 1] == 0x00 && response[offset + 2] == 0x00) { //41 00 00
                                    return true;
                                }
                            } else if ((response[offset] == 0x40 || response[offset] == 0x60) && response.length > offset + 3) {
                                // Bytes offset+2 and offset+3 hold a big-endian length; with
                                // offset 3 and length 10 the buffer must exceed 18 bytes.
                                int frame_len = ((response[offset + 2] << 8) & 0xFF00) | (response[offset + 3] & 0xFF);
                                if (response.length > offset + 5 + frame_len) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
