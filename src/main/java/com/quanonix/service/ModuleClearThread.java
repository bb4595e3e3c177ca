package com.quanonix.service;

import com.quanonix.calendar.BaseSyncSource;
import com.quanonix.log.Logger;

import java.util.ArrayList;

class ModuleClearThread extends Thread {
	final PhoneTaskModule module;

	public DMIPhone phone;
	public ArrayList moduleIds;

	ModuleClearThread(PhoneTaskModule module) {
		this.module = module;
	}

	@Override
	public void run() {
		// phone and moduleIds must be set before start(). Each matching module is cleared through
		// a fresh handler and deselected, and 414 follows once all are done.
		for (int i = 0; i < phone.modules.size(); i++) {
			DMIPhone.DMIPhoneModule m = phone.modules
					.get(i);
			if (moduleIds.contains(m.moduleType)) {
				Logger.info(module.moduleName,
						"clear: " + m.getDisplayName(module.service));
				BaseSyncSource h = m.createHandler(module.service,
						Integer.valueOf(m.moduleType));
				
				h.countChanges();
				m.selected = false;
			}
		}
		module.sendEmptyMessage(414);
	}
}
