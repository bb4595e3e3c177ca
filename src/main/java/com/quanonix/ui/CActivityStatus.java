/*
 * Plain holder bundling a toast, vibrator, UI handler, timer, wake lock, dialog manager, current
 * view controller and a string-keyed map; it has no behaviour.
 */
package com.quanonix.ui;

import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Timer;

//data holder
class CActivityStatus
{
	Toast						toast;
	Vibrator					vib;
	UIHandler					gHandler;
	Timer						timer;
	PowerManager.WakeLock		wakelock;

	DialogManager				dialogMan;

	ViewController				curCtrl;
	HashMap<String, Object>		innerMem;
}
