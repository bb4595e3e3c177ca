package com.quanonix.service;

import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.quanonix.DmiHandler;
import com.quanonix.log.Logger;
import com.quanonix.ui.PausableHandler;

import java.util.ArrayList;

public class PhoneTaskModule extends FunctionModule {
	AclReceiver receiver = new AclReceiver(this);
	private boolean running = false;
	/**
	 * Static, so every instance shares one runner, and setHandler on any instance retargets it.
	 */
	static DmiHandler taskRunner = new DmiHandler();

	public void startTask(DMIPhone target,PausableHandler handler) {

		// A call made while a task is running is only logged. The new target is ignored.
		if(running)
		{
			Logger.warn(moduleName, "There is a doTsak thread is running,mustn't start another one!!!");

		}
		else
		{
			running = true;
			// Requires setService to have been called first.
			taskRunner.init(target,service.getApplicationContext(),handler);
			taskRunner.runAsync();
		
		}
	}
	public void clearModules(DMIPhone target, ArrayList moduleIds) {
		ModuleClearThread thread = new ModuleClearThread(this);
		thread.phone = target;
		thread.moduleIds = moduleIds;
		thread.start();
	}
	
	
	@Override
	public void setHandler(PausableHandler handler) {
		this.handler = handler;
		taskRunner.setHandler(handler);
	}
	
	public boolean isTaskRunning() {
		return running;
	}

	@Override
	public void onStart() {

		IntentFilter aclFilter = new IntentFilter();
		aclFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(receiver, aclFilter);
	}

	@Override
	public void onStop() {

		unregisterReceiver(receiver);
	}

	public void dispatchCommand(int cmd) {
		// Codes 0 to 4 map to runner actions. Any other code is ignored.
		switch (cmd) {
		case 0:
			taskRunner.abort();		
			break;
		case 1:
			taskRunner.pauseTransfer();
			break;
		case 2:
			taskRunner.resumeTransfer();
			break;
		case 3:
			taskRunner.disableReader();
			break;
		case 4:
			taskRunner.cancelThreads();
			break;
		}

	}
}
