/*
 * Callback that MessageHandler invokes for each message its looper delivers.
 */
package com.quanonix;

import android.os.Message;

public interface MessageListener {
	public void handle(Message msg);
}
