/*
 * Sleeps one second at a time for up to 30 rounds and, unless cancel set finished first, posts
 * 5006 so the handler stops the service. The flag is checked only between sleeps, so cancel takes
 * effect within about a second. An interrupt only shortens the current sleep.
 */
package com.quanonix.fdbtserver;

import com.quanonix.log.Logger;

class TimeoutMonitorThread extends Thread {
	private int timeoutSeconds = 30;
	public volatile boolean finished = false;
	final FdbtService service;

	TimeoutMonitorThread (FdbtService s){
		service = s;
	}
	public synchronized void cancel(){
		finished = true;
	}
	@Override
	public void run() {
		int count = 0;
		Logger.trace("FDBTService", "TimeoutMonitor run");
		while(!finished && count++ < timeoutSeconds){
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if(!finished){
			Logger.trace("FDBTService", "TimeoutMonitor timeout.");
			service.mHandler.sendMessage(service.mHandler.obtainMessage(5006));
		}
		Logger.trace("FDBTService", "TimeoutMonitor out");

	}

}
