/*
 * Turns the local Bluetooth adapter on or off and runs device discovery, reporting to the UI
 * through SendMsg codes 101–108. ScanWorker opens the adapter, waits for any running discovery to
 * end, and starts a new one. The m_scanRec receiver, registered in init_module, then builds
 * m_btDeviceList from found and renamed devices. It also sets the m_bstopped and m_bOpenFailed
 * flags that the polling loops in ScanWorker and open_bt read.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class DMIBTScanModule extends DMIFunctionModule {
		
	public final static int DMI_BT_OPEN_FAIL_ACTION = 101;
	public final static int DMI_SCAN_START_ACTION = 102;
	public final static int DMI_DEVICE_FOUND_ACTION = 103;
	public final static int DMI_SCAN_END_ACTION = 104;
	public final static int DMI_NAME_CHANGED_ACTION = 105;
	public final static int DMI_BT_CLOSE_START_ACTION = 106;
	public final static int DMI_BT_CLOSE_END_ACTION = 107;
	public final static int DMI_EXISTING_DISV_FINISHED_ACTION = 108;
	
	String TAG = "DMI Service - Scan";	
	BluetoothAdapter m_localBT = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Filled only by the receiver and cleared on each discovery start; duplicates are found
	 * through DMIBTDevice equality via contains and indexOf.
	 */
	ArrayList<DMIBTDevice> m_btDeviceList = new ArrayList<DMIBTDevice>();	
	/**
	 * Both flags are volatile because the receiver sets them while worker threads poll them.
	 */
	volatile boolean m_bstopped = false;
	volatile boolean m_bOpenFailed = false;
	
	BroadcastReceiver m_scanRec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "coming action: " + action);
			
			if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
				Log.d(TAG, "scan started");
				m_btDeviceList.clear();
				SendMsg(DMI_SCAN_START_ACTION);
			} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				Log.d(TAG, "scan completed");
				SendMsg(DMI_SCAN_END_ACTION);
				m_bstopped = true;
			} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
				// extract device from message
				Log.d(TAG, "device found");
				BluetoothDevice rmtBT = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int iMajorDeviceClass = rmtBT.getBluetoothClass().getMajorDeviceClass();
				String devName = rmtBT.getName();
				String devAddress = rmtBT.getAddress();
				
				Log.i(TAG, String.format("device major class:%d, address: %s, name: %s", iMajorDeviceClass, devAddress, devName));				
					
				// Only phone and computer classes with a non-empty name are listed; a nameless
				// device can still be added later from a name-change broadcast.
				if(BluetoothClass.Device.Major.PHONE == iMajorDeviceClass || BluetoothClass.Device.Major.COMPUTER == iMajorDeviceClass){
					if( devName != null && devName.length() != 0){
						DMIBTDevice btDevice = new DMIBTDevice(rmtBT, devName, devAddress);
						
						if(!m_btDeviceList.contains(btDevice)){
							m_btDeviceList.add(btDevice);
							SendMsg(DMI_DEVICE_FOUND_ACTION, btDevice);
						}else{
							Log.e(TAG, "duplicate DEVICE ADD message -> update name (BT issue)");
							// A repeated found event is re-dispatched as a name change by
							// rewriting the action and recursing.
							intent.setAction(BluetoothDevice.ACTION_NAME_CHANGED);
							onReceive(context, intent);
						}
					}
				}
			} else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_NAME_CHANGED)){
				Log.d(TAG, "name changed");
				BluetoothDevice rmtBT = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				if( rmtBT.getName() != null && rmtBT.getName().length() != 0){
					DMIBTDevice btDevice = new DMIBTDevice(rmtBT, rmtBT.getName(), rmtBT.getAddress());
					int idx = m_btDeviceList.indexOf(btDevice);
					if( -1 != idx){
						Log.d(TAG, "name change" + m_btDeviceList.get(idx).name + " -> "+  rmtBT.getName());
						m_btDeviceList.get(idx).name = rmtBT.getName();
						SendMsg(DMI_NAME_CHANGED_ACTION, btDevice);
					}else{
						Log.e(TAG, "DEVICE name change message -> add device");
						// An unknown device's rename is re-dispatched as found, which applies the
						// class filter. The two branches cannot loop, since found forwards only
						// listed devices, rename forwards only unlisted ones, and the list does
						// not change between them.
						intent.setAction(BluetoothDevice.ACTION_FOUND);
						onReceive(context, intent);
					}
				}				
			} else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)){
				// MIN_VALUE defaults mean a missing extra matches no real state.
				int preState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
				Log.d(TAG, "bt status changed" + preState +" - > " +  state);
				
				// A fall from turning on back to off means enabling failed; open_bt polls this
				// flag.
				if(preState == BluetoothAdapter.STATE_TURNING_ON && state == BluetoothAdapter.STATE_OFF){
					m_bOpenFailed = true;
					Log.e(TAG, "open bt failed");											
				}
			}else{
				Log.d(TAG, "igonre action: " + action);
			}
		}
	};
	
	/* override */public void init_module() {
		IntentFilter filter = new IntentFilter();
		
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);		
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		
		registerReceiver(m_scanRec, filter);
	}
	
	/* override */public void finalize_module() {
		unregisterReceiver(m_scanRec);
	}
	
	
	boolean open_bt(){
		Log.i(TAG, "turn on BT; current status: " + m_localBT.getState());
		boolean bCanOpen = true;
		// Cleared before enabling so a failure from an earlier attempt is not reused.
		m_bOpenFailed = false;
		
		// enable is called only from OFF; if the adapter is already turning on, the loop below
		// just waits.
		if (m_localBT.getState() == BluetoothAdapter.STATE_OFF){
			bCanOpen = m_localBT.enable();
		}
		
		if(!bCanOpen){
			Log.e(TAG,"can not turn on bluetooth (aircaraft mode?)");
			return false;
		}else{
			try{
				// Polls every second until the adapter is on; an interrupt, or the adapter falling
				// back from turning on to off, ends the wait with false.
				while(m_localBT.getState() != BluetoothAdapter.STATE_ON){
					if(m_bOpenFailed)
						return false;
					Thread.sleep(1000);
				}
			}catch(Exception e){
				return false;
			}
			
			return true;
		}		
	}

	boolean close_bt(){
		Log.i(TAG, "turn off BT; current status: " + m_localBT.getState());
		// While the first disable call returned false, it is retried every 2 s; the loop exits
		// only once the state is OFF, and the method returns true either way.
		boolean bCanClose =  m_localBT.disable();
		try{
			while(m_localBT.getState() != BluetoothAdapter.STATE_OFF){
				Thread.sleep(2000);
				if(!bCanClose)
					bCanClose =  m_localBT.disable();
			}
		}catch(Exception e){
			return true;
		}
		return true;
	}
	
	public void dmi_bt_close_bt(){
		// Runs on its own thread because close_bt blocks; the START and END codes bracket the
		// wait.
		new Thread(){
			public void run(){
				SendMsg(DMI_BT_CLOSE_START_ACTION);
				close_bt();
				SendMsg(DMI_BT_CLOSE_END_ACTION);
			}
		}.start();
	}
	
	/**
	 * Returns false only if starting the thread throws; open and discovery results arrive later as
	 * messages.
	 */
	public boolean dmi_bt_start_scan() {
		try {
			new ScanWorker().start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean dmi_bt_stop_scan() {
		// The resulting discovery-finished broadcast sends SCAN_END and sets m_bstopped.
		m_localBT.cancelDiscovery();		
		return true;
	}
	
	public boolean dmi_bt_is_open(){
		return m_localBT.isEnabled();
	}
	
	class ScanWorker extends Thread {
		@Override
		public void run() {
			if(!open_bt()){
				SendMsg(DMI_BT_OPEN_FAIL_ACTION);
			}else{
				Log.d(TAG, "BlueTooth on");
				// Cleared before checking and cancelling so that a true left from an earlier finish
				// cannot skip the wait, and a finish landing after the check is not lost.
				m_bstopped = false;
				if(m_localBT.isDiscovering()){
					Log.e(TAG, "cancel existing disovering");
					m_localBT.cancelDiscovery();
					while(!m_bstopped){
						Log.d(TAG, "wait for existing discovering process stop");						
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}					
				}
				// Sent whether or not a running discovery had to be cancelled.
				SendMsg(DMI_EXISTING_DISV_FINISHED_ACTION);
				
				// One retry only; if it fails too, the scan is reported as ended.
				if(!m_localBT.startDiscovery()){
					Log.e(TAG, "retry start discovery ");
					if(!m_localBT.startDiscovery()){
						SendMsg(DMI_SCAN_END_ACTION);
					}
				}															
			}
		}
	}
}
