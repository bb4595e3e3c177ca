/*
 * Runs DmiHandler.runTasks on its own thread for runAsync.
 */
package com.quanonix;

class DmiRunThread extends Thread {
	final DmiHandler dmi;

	DmiRunThread(DmiHandler dmi) {
		this.dmi = dmi;
	}

	@Override
	public void run() {
		dmi.runTasks();
	}
}
