/*
 * Calls a frame complete only when the 16-bit big-endian length in bytes 1 and 2 equals the byte
 * count exactly; fewer than three bytes, or extra bytes, leave it incomplete.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class SyncML12FrameChecker implements ResponseChecker {
    SyncML12FrameChecker(SyncML12ReadThread inThread) {
        this.syncMl12Thread = inThread;
    }

    final SyncML12ReadThread syncMl12Thread;

    @Override
    public boolean isComplete(byte[] response) {
        if (response.length < 3) {
            return false;
        } else {
            int length = (((((int) response[1] << 8) & 0xFF00) | (((int) response[2]) & 0x00FF))) & 0x0000FFFF;
            return length == response.length;
        }
    }
}
