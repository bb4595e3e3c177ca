package com.quanonix.service;

import com.quanonix.bluetooth.BluetoothConfig;
import com.quanonix.bluetooth.UiException;
import com.quanonix.log.Logger;

class PhoneQueryThread extends Thread{
	final QueryManager module;

	PhoneQueryThread(QueryManager module) {
		this.module = module;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// String literals are interned, so every thread that locks on this literal shares one
		// lock, and queries run one at a time.
		synchronized ("DMI Service - Query") {
			module.sendEmptyMessage(300);
			module.phoneModel = "";
			module.modelSet.clear();
			Logger.info("DMI Service - Query", "do SDP");

			try {
				// Waits 3 s before the SDP lookup. An interrupt only cuts the wait short, and the
				// query still goes ahead.
				sleep(3000L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			// Makes up to three lookups with no pause between them and keeps the first non-empty
			// record list.
			for(int i = 0;i<3;i++)
			{
			module.records = module.connection.fetchUuids();
			
			if(module.records.size() != 0)
				break;
			}
			Logger.info("DMI Service - Query","source phone UUID:" + module.records.toString());
			// If all three lookups came back empty, the query reports 311 and ends.
			if (module.records.size() == 0) {
				module.sendEmptyMessage(311);
				return;
			}

			BluetoothConfig bluetoothConfig = new BluetoothConfig(module.service.getApplicationContext());
			bluetoothConfig.init(module.device.device,module.handler);
			try {
				if (module.phoneModel.isEmpty()) {	
					if  (module.isWhitelisted(module.records)) {
						module.phoneModel = bluetoothConfig.queryModel();	
					} 
				}
				
				// A UiException from the fallback query is ignored here, so only the whitelisted
				// query's exception reaches the retry handler below.
				try {					
					if (module.phoneModel.isEmpty()) {
					if (module.isBlacklisted(module.records)) {
						module.phoneModel = bluetoothConfig.queryModelFallback();
					}
					}
				} catch (UiException ue) {
				}
				// An Android match replaces any model found by the queries above.
				if (bluetoothConfig.isAndroid(module.records))
					module.phoneModel = "android";
					
			} catch (UiException ue) {
				Logger.warn("DMI Service - Query", "dun query rejected/timeout");
				module.phoneModel = "";
				
				// The attempt count is saved. Below maxRetry the query posts 301 and stops. At or
				// above it, the query goes on and reports an empty model.
				module.runtime++;
				module.saveRuntime();
				if (module.runtime < QueryManager.maxRetry) {
					module.sendEmptyMessage(301);
					return;
				}
			}

			Logger.info("DMI Service - Query", "phone model:" + module.phoneModel);
			
			DMIMsgParam param = new DMIMsgParam();
			param.text = module.phoneModel;
			module.sendMessage(304, param);
			module.sendEmptyMessage(303);

			boolean phonemodel = false;
			phonemodel = module.queryXml();

			// When queryXml succeeds the thread ends here, and 310 is not posted.
			if (phonemodel == true)
				return;

			Logger.info(
							"DMI Service - Query",
							"not supported phone model.(noDMI_BT_PHONE_MOD_CONFIG_ACTION modem, no pbap)");

			module.sendEmptyMessage(310);
			return;

		}

	}

}
