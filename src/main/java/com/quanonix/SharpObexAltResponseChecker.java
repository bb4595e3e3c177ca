/*
 * Treats a reply of three or more bytes as complete when its text, decoded with the default
 * charset, ends with CONNECT or OK plus CR LF.
 */
package com.quanonix;

import com.quanonix.bluetooth.ResponseChecker;

class SharpObexAltResponseChecker implements ResponseChecker {
    SharpObexAltResponseChecker(SharpObexReadThread inThread) {
        this.sharpThread = inThread;
    }

    final SharpObexReadThread sharpThread;

    @Override
    public boolean isComplete(byte[] response) {
        if (response.length < 3) {
            return false;
        } else {
            String rsp = new String(response);
            return (rsp.endsWith("CONNECT\r\n") || rsp.endsWith("OK\r\n"));
        }
    }
}
