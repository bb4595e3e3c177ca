package com.quanonix.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import com.quanonix.log.Logger;

import java.util.ArrayList;

/**
 * Turns the adapter on and off and starts discovery. ScanReceiver fills `devices` from the
 * discovery broadcasts.
 */
public class BluetoothScanModule extends FunctionModule {
	boolean scanning = false;
	public int airplaneShowTimes = 0;

	/**
	 * @return the scanning
	 */
	public boolean isScanning() {
		return scanning;
	}

	String logTag = "DMI Service - Scan";

	BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	ArrayList<DMIBTDevice> devices = new ArrayList<DMIBTDevice>();
	boolean discoveryFinished = false;
	BroadcastReceiver scanReceiver =  new ScanReceiver(this);

	public BluetoothScanModule() {

	}

	@Override
	public void onStart() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

		registerReceiver(scanReceiver, intentFilter);

	}

	@Override
	public void onStop() {
		// Setting this also releases a scan thread that is waiting for a cancelled discovery to
		// end.
		discoveryFinished = true;

		unregisterReceiver(scanReceiver);

	}
	/**
	 * bluetooth on
	 */
	boolean turnOnBluetooth() {

		Logger.debug(logTag, "turn on BT; current status: " + adapter.getState());
		// enable() is only requested when the adapter is fully OFF. In any other state the code
		// just waits for STATE_ON.
		if ((adapter.getState() == BluetoothAdapter.STATE_OFF) && (!adapter.enable())) {
			Logger.warn(logTag, "can not turn on bluetooth (aircaraft mode?)");
			return false;

		} else {

			try {
				// 20 polls of 500 ms give up to 10 s for the adapter to reach STATE_ON.
				int retry = 10 * 2;
    				while (adapter.getState() != BluetoothAdapter.STATE_ON && retry-- > 0) {
                        Thread.sleep(500);                        
                    }
			
				if (adapter.getState() != BluetoothAdapter.STATE_ON)
					return false;

			} catch (Exception e) {
				// Any exception, including an interrupt during the wait, counts as a failure to
				// turn on.
				return false;
			}

		}
		return true;
	}

	/**
	 * turn off bluetooth synchronously.
	 * the method polls the bluetooth state until bluetooth is off
	 * (or, before API 17, until airplane mode is on).
	 * 
	 * @return always true.
	 */
	boolean turnOffBluetooth() {
		Logger.debug(logTag, "turn off BT; current status: " + adapter.getState());
		
	
	
		// Polls every 500 ms with no limit. A rejected disable() is requested again on each pass
		// until it is accepted.
		if (adapter.getState() != BluetoothAdapter.STATE_OFF) {
			boolean requested = adapter.disable();
			
			try {
				while (adapter.getState() != BluetoothAdapter.STATE_OFF) {
						Thread.sleep(500);			
						// Below API 17, airplane mode counts as off and ends the wait early.
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
						{
							if(isAirplaneModeOn())
								return true;
						}
					
					if (!requested)
						requested = adapter.disable();
					
				
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return true;
	}

	public void turnOffBluetoothAsync() {
		BluetoothDisableThread thread = new BluetoothDisableThread(this);
		thread.start();
	}
	
	/**
	 * Starts the scan on a background thread.
	 * The actual result is reported indirectly 
	 * via broadcast of ACTION_DISCOVERY_STARTED and ACTION_DISCOVERY_FINISHED
	 * 
	 * @return 
	 * 	- true if the scan thread is started
	 * 	- false if the scan thread could not be started
	 */
	public boolean startScan() {
		
        // The flag is set before the thread starts. BluetoothScanThread clears it once discovery
        // has been requested.
        scanning = true;
        

		try {
			BluetoothScanThread thread = new BluetoothScanThread(this);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean cancelDiscovery() {
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		// Returns true whether or not discovery was running.
		return true;
	}

	public boolean isBluetoothEnabled() {
		return adapter.isEnabled();
	}

	
	boolean isAirplaneModeOn() 
	{  	
		boolean airplaneModeOn  = false;
		// API 17 moved the airplane setting from System to Global. A missing value reads as 0,
		// which means off.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{		
			int isOn =Settings.System.getInt(service.getContentResolver(),Settings.System.AIRPLANE_MODE_ON,0);
			if(isOn == 0)
				airplaneModeOn = false;
			else 
				airplaneModeOn = true;
			
		}else
		{
			int isOn = Settings.Global.getInt(service.getContentResolver(),Settings.Global.AIRPLANE_MODE_ON,0);
			if(isOn == 0)
				airplaneModeOn = false;
			else 
				airplaneModeOn = true;	
		}
		
		return airplaneModeOn;
	}

}
