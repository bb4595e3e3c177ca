/*
 * Callback that UIHandler gives each message it accepts.
 */
package com.quanonix.ui;

import android.os.Message;

interface UIProcessor	{
	
	void handleMsg(Message msg);
	
}
