/*
 * Plain holder of UI-side inputs: handler, context, Bluetooth device and one parser policy per
 * content type, which TaskParameter copies.
 */
package com.quanonix.publicobj;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

public class ParametersFromUI {
	public Handler uiHandler = null;
	public Context context = null;
	public BluetoothDevice btDevice = null;
	
	public String pbParserPolicy = null;
	public String calParserPolicy = null;
	public String smsParserPolicy = null;
}
