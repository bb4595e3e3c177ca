package com.quanonix.ui;

import android.os.Message;

/**
 * Receives messages that PausableHandler passes on, on that handler's thread.
 */
interface MessageListener {
    // The method which is called when UI message arrives.
    void onMessage(Message msg);
}
