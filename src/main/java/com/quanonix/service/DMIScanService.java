/*
 * Service variant that runs only the Bluetooth scan module and resets that module's
 * airplaneShowTimes to zero on each start command, before the standard handling runs.
 */
package com.quanonix.service;

import android.content.Intent;

import com.quanonix.log.Logger;

public class DMIScanService extends DMIService {
    @Override
    protected void startModules() {
        Logger.info(tag, " *** DMI service start ***");

        modules.add( scanModule);

        initModules();

    }

    @Override
    protected void stopModules() {
        Logger.info(tag, " *** DMI service end ***");
        releaseModules();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start request, not just the first one, so the value starts again from zero
        // with each request.
        scanModule.airplaneShowTimes = 0;
        return super.onStartCommand(intent, flags, startId);
    }
}
