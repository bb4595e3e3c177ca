package com.quanonix.service;

import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Each remote call forwards to a single module call. Trust the body of each method over its name.
 */
class ServiceBinder extends SvrAllStub {
    final DMIService service;
    
    ServiceBinder(DMIService service) {
        this.service = service;
    }
	@Override
	public void bindDevice(DMIBTDevice d, DMIPhone p) {
		service.pairModule.startHistoryQuery(d, p);
	}
	
	@Override
	public boolean isDiscovering() {
		// Returns the device module's bonded state.
		return service.deviceModule.isBonded();
	}

	@Override
	public boolean isConnected() {
		// Starts a scan. The result only says whether the scan thread started.
		return service.scanModule.startScan();
	}

	@Override
	public boolean isReady() {
		// Returns the scanning flag set by startScan.
		return service.scanModule.isScanning();
	}

    @Override
    public void release() {
    	// Cancels the transfer notification and drops the callbacks before killing the process,
    	// because nothing after killProcess runs.
    	if (service.controller != null)
    		service.controller.cancel2();
    	
        DMIService.remoteCallbacks.kill();
		
		service.stopSelf();
		Process.killProcess(Process.myPid());
	}

    @Override
    public void setBtDevice(DMIBTDevice d) {
    	service.deviceModule.bindDevice(d);
    }

	@Override
	public void setPhone(DMIPhone target) {
		service.rwModule.startTask(target,DMIService.noopCallback);
	}
	@Override
	public void setPhoneModules(DMIPhone target, List moduleIds) {
		ArrayList ids = new ArrayList();
		for (Object o: moduleIds)
			ids.add(Integer.valueOf((String)o));
		service.rwModule.clearModules(target, ids);
	}
	@Override
	public void setPin(String pin) {
		service.pairModule.setCommunication(pin);
	}
    @Override
    public void registerCallback(RemoteServiceCallback cb) {
    	if (cb != null) {
            DMIService.remoteCallbacks.register(cb);
            // Resumes delivery, then replays the messages cached while paused. Emptying the cache
            // under its lock keeps any message from being sent twice.
            DMIService.noopCallback.resume();
            
            // forward all cached messages
            synchronized (DMIService.clients) {
				for (DMIMessage m : (ArrayList<DMIMessage>) DMIService.clients) {
	                DMIService.noopCallback.sendMessage(DMIService.noopCallback.obtainMessage(
	                        m.what, m.arg1, m.arg2, m.obj));
				}
				DMIService.clients.clear();
	    	}
            
    	}
    }
    
    @Override
    public void setEnabled(boolean enabled) {
    	// true pauses delivery, so messages are cached. false resumes delivery and replays the
    	// cache.
    	if (enabled) {
            DMIService.noopCallback.pause();
			    		
    	} else {
	    	DMIService.noopCallback.resume();
            // forward all cached messages
            synchronized (DMIService.clients) {
				for (DMIMessage m : (ArrayList<DMIMessage>) DMIService.clients) {
	                DMIService.noopCallback.sendMessage(DMIService.noopCallback.obtainMessage(
	                        m.what, m.arg1, m.arg2, m.obj));
				}
				DMIService.clients.clear();
            }
    	}
    }

	@Override
	public void reset() {
		// Returns at once. The turn-off runs on a background thread.
		service.scanModule.turnOffBluetoothAsync();		
	}

	@Override
	public boolean isOpen() {
		return service.deviceModule.startPairing();
	}

	@Override
	public boolean isSupported() {
		return service.scanModule.isBluetoothEnabled();
	}
    

    @Override
    public void unregisterCallback(RemoteServiceCallback cb) {
    	// Pauses even when cb is null. Later messages are cached until a client registers.
    	DMIService.noopCallback.pause();
        if (cb != null) DMIService.remoteCallbacks.unregister(cb);
    }

	@Override
	public boolean isLocked() {
		return service.rwModule.isTaskRunning();
	}

	@Override
	public boolean isAuthorized() {
		return service.deviceModule.isPairing();
	}

	@Override
	public boolean isPhoneConnected() {
		return service.deviceModule.isAccepted();
	}

	@Override
	public boolean isPaired(DMIBTDevice d) {
		return service.pairModule.queryDevice(d);
	}

	@Override
	public void clearPin(String pin) {
		service.pairModule.setInfo(pin);
	}

	@Override
	public boolean isScanning() {
		// Cancels discovery if it is running and always returns true.
		return service.scanModule.cancelDiscovery();
	}

	@Override
	public void removeDevice(DMIBTDevice d) {
		service.pairModule.sendApk(d);
	}
	@Override
	public boolean isActive() {
		return service.pairModule.isQuerying();
	}
	@Override
	public void sendCommand(String device) {
		service.pairModule.setPhoneModel(device);
	}
	@Override
	public boolean isRunning() {
		return service.deviceModule.isConfirmed();
	}
	@Override
	public void setMode(int cmd) {
    	service.rwModule.dispatchCommand(cmd);
	}
	
}
