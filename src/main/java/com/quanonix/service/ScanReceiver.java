package com.quanonix.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanonix.log.Logger;

/**
 * Keeps named phones and computers from discovery broadcasts in module.devices and reports
 * additions and renames through the handler.
 */
class ScanReceiver extends BroadcastReceiver {
	final BluetoothScanModule module;

	ScanReceiver(BluetoothScanModule module) {
		this.module = module;
	}

	@Override
	public void onReceive(Context context, Intent received) {
		Intent intent=new Intent(received);

		String action = intent.getAction();
		Logger.info(module.logTag, "coming action: " + action);
		if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
			Logger.info(module.logTag, "scan started");
			// Each new discovery starts from an empty device list.
			module.devices.clear();
			module.sendEmptyMessage(102);
		}

		else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			Logger.info(module.logTag, "scan completed");
			module.sendEmptyMessage(104);
			// Also ends the scan thread's wait for a cancelled discovery.
			module.discoveryFinished = true;
		}

		else if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {

			try {
				Logger.info(module.logTag, "device found");
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {

					// Devices that report no class are logged and never listed.
					BluetoothClass btClass = device.getBluetoothClass();
					if(btClass==null){
						
						Logger.warn(module.logTag, "BluetoothClass is null!!!!!");
					} else {
					
					int major = btClass.getMajorDeviceClass();
					String name = device.getName();
					String address = device.getAddress();
					
					// only phones and computers with a name are listed
					if ((address != null)
							&& (major == BluetoothClass.Device.Major.PHONE
									|| major == BluetoothClass.Device.Major.COMPUTER)
									&& (name != null && (name.length() != 0))) {

						 DMIBTDevice d =   new DMIBTDevice(device, name, address);
						// The duplicate check uses DMIBTDevice equality, the same equality indexOf
						// relies on in the name-change branch.
						if (!module.devices.contains(d)) {  			
							module.devices.add(d);
							
							
							module.sendMessage(103, d);
						}
						else{
				    		Logger.debug(module.logTag, "duplicate DEVICE ADD message -> update name (BT issue)");
				    		Intent namechangeIntent = new Intent();
				    		namechangeIntent.setAction(BluetoothDevice.ACTION_NAME_CHANGED);
				    		namechangeIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
				    		// A repeated FOUND is replayed as NAME_CHANGED to refresh the stored
				    		// name. NAME_CHANGED hands back to FOUND only when the device is
				    		// absent, so the two branches cannot call each other in a loop.
				    		onReceive(context, namechangeIntent);
				    	} 
					}
					}
				}
			} catch (Exception e) {
				Logger.error(module.logTag, "BluetoothDevice.ACTION_FOUND Exception !!!!!!!!!!!");
			}
		}

		else if (action
				.equalsIgnoreCase(BluetoothDevice.ACTION_NAME_CHANGED)) {
			Logger.info(module.logTag, "name changed");
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null) {
				if (device.getName() != null
						&& device.getName().length() != 0) {

					DMIBTDevice devExample = new DMIBTDevice(device,
							device.getName(), device.getAddress());
					int result = module.devices.indexOf(devExample);

					if (-1 != result) {
						Logger.info(module.logTag,
								"name change"
										+ module.devices.get(result).name
										+ " -> "
										+ device.getName());
						// The stored entry is updated in place. The message carries the new probe
						// object, not the stored entry.
						module.devices.get(result).name = device.getName();

						module.sendMessage(105,
								devExample);
					}
					else
					{
			    		Logger.debug(module.logTag, "DEVICE name change message -> add device");
			    		Intent foundIntent = new Intent();
			    		foundIntent.setAction(BluetoothDevice.ACTION_FOUND);
			    		foundIntent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
			    		// An unknown device is routed through FOUND so that the phone/computer
			    		// filter still applies.
			    		onReceive(context, foundIntent);
			    	}
				}
			}

		}

		else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
			// MIN_VALUE marks a missing extra and matches no adapter state.
			int prevState = intent.getIntExtra(
					BluetoothAdapter.EXTRA_PREVIOUS_STATE, Integer.MIN_VALUE);
			int curState = intent
					.getIntExtra(BluetoothAdapter.EXTRA_STATE,
							Integer.MIN_VALUE);
			Logger.info(module.logTag, "bt status changed" + prevState + " - > "
					+ curState);

			if ((prevState == BluetoothAdapter.STATE_TURNING_ON)
					&& (curState == BluetoothAdapter.STATE_OFF))
				Logger.warn(module.logTag, "open bt failed");
			switch (curState) {
			case BluetoothAdapter.STATE_OFF:
				// Turning off posts 104, the same code as a finished discovery.
				module.sendEmptyMessage(104);
				Logger.info(module.logTag, "off");
				break;
			case BluetoothAdapter.STATE_ON:
				Logger.info(module.logTag, "on");
				break;
			}
		}
		else{
			Logger.info(module.logTag, "igonre action: " + action);	
		}
	}
}
