/*
 * Service variant that runs only the PhoneTaskModule and, once it is started, shows a notification
 * through NotificationHelper.
 */
package com.quanonix.service;

import com.quanonix.log.Logger;
import com.quanonix.ui.NotificationHelper;

public class DMIRWService extends DMIService {
    @Override
    protected void startModules() {
        Logger.info(tag, " *** DMI service start ***");

        modules.add( rwModule);

        initModules();
        // The application context is available here because startModules runs from onCreate, after
        // the service is attached.
        controller = new NotificationHelper(getApplicationContext());
        controller.show();
    }

    @Override
    protected void stopModules() {
        Logger.info(tag, " *** DMI service end ***");
        releaseModules();
    }
}
