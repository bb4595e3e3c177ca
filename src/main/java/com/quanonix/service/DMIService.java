/*
 * Bound Android service that hosts a list of function modules and drives their lifecycle. onCreate
 * calls startModules, which adds modules and calls initModules, and onDestroy calls stopModules,
 * which calls releaseModules. The base startModules registers all four modules, and subclasses
 * override both hooks to register a subset. The static callback list, client list and handler are
 * shared by every service instance in the process.
 */
package com.quanonix.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.quanonix.log.Logger;
import com.quanonix.ui.NotificationHelper;
import com.quanonix.ui.PausableHandler;

import java.util.ArrayList;

public class DMIService extends Service {
    static final RemoteCallbackList remoteCallbacks = new RemoteCallbackList();
    static final ArrayList clients = new ArrayList();
    static final PausableHandler noopCallback = new MessageHandler();
    /**
     * getDefaultAdapter returns null on a device without Bluetooth.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    String tag = "[DMI service]";
    NotificationHelper controller = null;
    
	/**
	 * Raw list whose entries initModules and releaseModules cast to FunctionModule, so only
	 * FunctionModule instances may be added.
	 */
	ArrayList modules = new ArrayList();
	/**
	 * All four modules are created for every instance, even when a subclass registers only some of
	 * them.
	 */
	BluetoothScanModule scanModule = new BluetoothScanModule();
	PairManager deviceModule = new PairManager();
	QueryManager pairModule = new QueryManager();
	PhoneTaskModule rwModule = new PhoneTaskModule();

    protected void startModules() {
        Logger.info(tag, " *** DMI service start ***");

        modules.add(scanModule);
        modules.add(deviceModule);
        modules.add(pairModule);
        modules.add(rwModule);

        initModules();

    }
    
    protected void stopModules() {
        Logger.info(tag, " *** DMI service end ***");
        releaseModules();
    }
    
    public void initModules() {
        // For each module in list order: attach this service, call onStart, then install the
        // shared no-op handler.
        for (int i = 0; i < modules.size(); i++) {
            ((FunctionModule)modules.get(i)).setService(this);
            ((FunctionModule)modules.get(i)).onStart();
            ((FunctionModule)modules.get(i)).setHandler(noopCallback);
        }
    }
    
    public void releaseModules() {
        // Stops modules in the order they were started; the list itself is not cleared.
        for (int i = 0; i < modules.size(); i++) {
            ((FunctionModule)modules.get(i)).onStop();
        }
    }

    /**
     * The binder receives this instance, so client calls reach this service's modules.
     */
    private final SvrAllStub serviceBinder = new ServiceBinder(this);

    @Override
     public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Modules start once per service instance here, not on each onStartCommand.
        startModules();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
       return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    public void onDestroy() {
        // Modules are stopped before the framework's own teardown in super.onDestroy.
        stopModules();
        super.onDestroy();
    }
}
