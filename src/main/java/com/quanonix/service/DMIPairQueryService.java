/*
 * Service variant that registers only the PairManager and QueryManager modules and then uses
 * DMIService's shared start and stop sequence.
 */
package com.quanonix.service;

import com.quanonix.log.Logger;

public class DMIPairQueryService extends DMIService {
    @Override
    protected void startModules() {
        Logger.info(tag, " *** DMI service start ***");

        modules.add( deviceModule);
        modules.add( pairModule);
        
        // Must come after the adds, because initModules only visits modules already in the list.
        initModules();

    }
    
    @Override
    protected void stopModules() {
        Logger.info(tag, " *** DMI service end ***");
        releaseModules();
    }
}
