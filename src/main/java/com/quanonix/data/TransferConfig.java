package com.quanonix.data;

import android.content.Context;
import android.os.Handler;

/** What DmiHandler knows of the run: the old phone (its address) and, per module type, its mode. */
public class TransferConfig {
	public String device;
	public Handler handler;
	public Context context;
	public String deviceName;
	/** Per module type (index 0-8): the module's mode, i.e. its parser policy. */
	public String[] deviceUuids = new String[9];
	public String serviceName;
	public String packageName;
}
