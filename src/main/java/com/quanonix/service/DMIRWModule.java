/*
 * Service module that runs tasks for a phone and clears its data stores. dmi_start_rw hands a
 * DmiHandler the phone description, the application context and a UI handler, then tells it to run
 * its task. dmi_clean_module starts a worker thread that deletes every record of each selected
 * store and then posts DMI_CLEAN_END_ACTION to the UI handler. init_module registers a receiver
 * for Bluetooth ACL disconnects, which are only logged, and finalize_module unregisters it, so the
 * two hooks must be called in pairs.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.quanonix.DmiHandler;
import com.quanonix.pim.G2Calendar;
import com.quanonix.pim.G2Phonebook;
import com.quanonix.pim.G2Sms;
import com.quanonix.ui.UIHandler;

import java.util.ArrayList;

public class DMIRWModule extends DMIFunctionModule{
    /**
     * Message codes posted to the UI; within this file only DMI_CLEAN_END_ACTION is sent.
     */
    public static final int DMI_RW_MOD_START_ACTION = 401;
    public static final int DMI_RW_MOD_END_ACTION = 402;
    public static final int DMI_RW_RESUME_ACTION = 403;
    public static final int DMI_RW_RESUME_TIMEOUT_ACTION = 404;
    public static final int DMI_RW_MODS_END_ACTION = 405;
    public static final int DMI_RW_UI_PBAR_FW_ACTION = 406;
    public static final int DMI_RW_QUIT_ACTION = 407;
    public static final int DMI_RW_PB_MISMATCH_ACTION = 408;
    public static final int DMI_RW_CANCELABLE = 409;
    public static final int DMI_RW_UNCANCELABLE = 410;
    public static final int DMI_RW_ACCESS_NEEDPW = 411;
    public static final int DMI_RW_CONN_LOST = 412;
    public static final int DMI_RW_WRITEN_COUNT = 413;
    public static final int DMI_CLEAN_END_ACTION = 414;

    /**
     * Created together with the module, so the same instance is registered in init_module and
     * unregistered in finalize_module.
     */
    BluetoothBroadcastReceiver m_rwRec = new BluetoothBroadcastReceiver();

    private class BluetoothBroadcastReceiver extends BroadcastReceiver{
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(DMIRWModule.this.TAG, "coming action: " + action);

            // A disconnect is only logged; no module state changes here.
            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
                Log.d(DMIRWModule.this.TAG, "target disconnected");
            }
        }
    }

    /**
     * Needs set_service_handler first, because the application context is taken from m_service;
     * the handler passed in here is given to the DmiHandler rather than to m_uiHandler.
     */
    public void dmi_start_rw(DmiHandler son, DMIPhone dmiphone, UIHandler handler){
        son.FromUIParam(dmiphone, m_service.getApplicationContext(), handler);
        son.ThreadDoTask();
    }

    /**
     * The fields are filled in by dmi_clean_module before start(), and run reads them on the new
     * thread.
     */
    class DeleteWorker extends Thread{
        public DMIPhone phoneinfo;
        public ArrayList<Integer> rmModules;

        public void run(){
            // Walks every supported module and acts only on those whose index appears in
            // rmModules; an index in rmModules with no supported module is ignored.
            for (int ii = 0; ii < this.phoneinfo.m_supportMods.size(); ii++) {
                DMIPhone.DMIPhoneModule disco = this.phoneinfo.m_supportMods.get(ii);
                if (this.rmModules.contains(disco.m_moduleIndex)) {
                    Log.d(DMIRWModule.this.TAG, "clear: " + disco.get_moduleName());

                    // Indexes 0, 1 and 2 select phonebook, calendar and SMS deletion. Any other
                    // listed index deletes nothing but still has its imported flag cleared below.
                    switch (disco.m_moduleIndex) {
                        case 0: //phonebook
                            G2Phonebook.DeleteAllContacts(DMIRWModule.this.m_service.getApplicationContext().getContentResolver());
                        break;
                        case 1: //calendar
                            G2Calendar.DeleteAllEvents(DMIRWModule.this.m_service.getApplicationContext().getContentResolver());
                        break;
                        case 2: //sms
                            G2Sms.DeleteAllSms(DMIRWModule.this.m_service.getApplicationContext().getContentResolver());
                        break;
                    }

                    // Marks the store as no longer imported now that its records are gone.
                    disco.m_bImported = false;
                }
            }

            // Sent once after the loop, even when nothing matched; if no UI handler is set,
            // nothing is sent.
            DMIRWModule.this.SendMsg(DMI_CLEAN_END_ACTION);
        }
    }

    /**
     * Returns at once, and completion is signalled later by DMI_CLEAN_END_ACTION. The list is read
     * on the worker thread, so callers should leave it unchanged until then.
     */
    public void dmi_clean_module(DMIPhone dmiphone, ArrayList<Integer> rmModules) {
        DeleteWorker son = new DeleteWorker();
        son.phoneinfo = dmiphone;
        son.rmModules = rmModules;
        son.start();
    }

    /**
     * Registration goes through the base helper, which only logs when no Service is set.
     */
    public void init_module(){
        IntentFilter filt = new IntentFilter();
        filt.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(m_rwRec, filt);
    }

    public void finalize_module(){
        unregisterReceiver(m_rwRec);
    }
}
