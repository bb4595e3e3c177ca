/*
 * Base class for service-side feature modules. Callers inject an Android Service and a UIHandler
 * through the setters. The helpers below then send broadcasts and register receivers through that
 * Service, and post Messages to the UI handler. Subclasses override the empty init_module and
 * finalize_module hooks. The setters must be called first: each helper checks for a null Service
 * or handler and then only logs or returns false.
 */
package com.quanonix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.util.Log;

import com.quanonix.ui.UIHandler;

public class DMIFunctionModule {
    public static final int DMI_BT_NOTIFY_ACTION = 1;
    public static final int ARG_DMI_BT_NOTIFY_OFF = 0;
    public static final int ARG_DMI_BT_NOTIFY_ON = 1;

    /**
     * Log tag for the helpers' messages; it is protected and not final, so a subclass can assign
     * its own.
     */
    protected String TAG = "DMIFunctionModule";

    protected Service m_service = null;

    protected UIHandler m_uiHandler = null;

    protected void sendBroadcast(Intent intent){
        if (m_service != null) m_service.sendBroadcast(intent);
        else{
            Log.e(this.TAG, "no service for this function module - s");
        }
    }

    /**
     * Returns the sticky Intent that Context.registerReceiver hands back, or null when no sticky
     * broadcast matches or no Service is set.
     */
    protected Intent registerReceiver(BroadcastReceiver rec, IntentFilter filt){
        Intent sticti = null;
        if (m_service != null) sticti = m_service.registerReceiver(rec, filt);
        else{
            Log.e(this.TAG, "no service for this function module - r");
        }

        return sticti;
    }

    protected void unregisterReceiver(BroadcastReceiver rec){
        if (m_service != null) m_service.unregisterReceiver(rec);
        else{
            Log.e(this.TAG, "no service for this function module - u");
        }
    }

    /**
     * An interrupt is caught and only printed, so the sleep can end early, and the thread's
     * interrupt flag stays cleared after Thread.sleep throws.
     */
    protected void sleep_for_while(int msec){
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other helpers, this reads m_service without a null check, so set_service_handler
     * must have been called before it.
     */
    public String get_resource_string(int res_id){
        return m_service.getResources().getString(res_id);
    }

    public void set_service_handler(Service ser){
        m_service = ser;
    }

    public void set_ui_handler(UIHandler handler){
        m_uiHandler = handler;
    }

    public void init_module(){
    }

    public void finalize_module(){
    }

    /**
     * Each SendMsg overload takes a Message from the handler's pool and queues it. With no UI
     * handler set it sends nothing and returns false; otherwise it returns what sendMessage
     * returns.
     */
    protected boolean SendMsg(int what, Object info){
        boolean bret = false;

        if (m_uiHandler != null){
            Message msg = m_uiHandler.obtainMessage(what, info);
            bret = m_uiHandler.sendMessage(msg);
        }

        return bret;
    }

    protected boolean SendMsg(int what, int arg1, int arg2, Object info){
        boolean bret = false;

        if (m_uiHandler != null){
            Message msg = m_uiHandler.obtainMessage(what, arg1, arg2, info);
            bret = m_uiHandler.sendMessage(msg);
        }

        return bret;
    }

    protected boolean SendMsg(int what, int arg1, int arg2){
        boolean bret = false;

        if (m_uiHandler != null){
            Message msg = m_uiHandler.obtainMessage(what, arg1, arg2);
            bret = m_uiHandler.sendMessage(msg);
        }

        return bret;
    }

    protected boolean SendMsg(int what){
        boolean bret = false;

        if (m_uiHandler != null){
            Message msg = m_uiHandler.obtainMessage(what);
            bret = m_uiHandler.sendMessage(msg);
        }

        return bret;
    }

    /**
     * Sends a Message with no fields filled in, so its what code is 0.
     */
    protected boolean SendMsg(){
        boolean bret = false;

        if (m_uiHandler != null){
            Message msg = m_uiHandler.obtainMessage();
            bret = m_uiHandler.sendMessage(msg);
        }

        return bret;
    }
}
