/*
 * Calls hidden BluetoothDevice methods on one target device by name through reflection. Each
 * public wrapper builds an argument array and a RetObject holding a default result, then passes
 * both to RunBTHideApi. RunBTHideApi invokes the first declared method whose name matches and
 * stores its return value in the RetObject. If no method matches or the call throws, the default
 * is kept, so the boolean wrappers return false and getUuids returns null.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.reflect.Method;

public class BTHideAPIRunner{
    String TAG = "[BTHideAPIRunner]";
    /**
     * Device every reflective call is invoked on; it is fixed at construction.
     */
    BluetoothDevice m_target;
    public BTHideAPIRunner(BluetoothDevice d){
        m_target = null;
        m_target = d;
    }

    /**
     * Mutable holder that lets RunBTHideApi hand the invoked method's return value back to the
     * wrapper that created it.
     */
    public static class RetObject{
        public RetObject(){}
        public RetObject(Object o){ m_ret = o; }
        Object m_ret;
    };


    public boolean dmi_api_setPin(final byte [] pinCode){
        Object[] arg = new Object[1];
        // The PIN goes in a one-element array, so invoke receives the byte array as the single
        // argument of setPin.
        arg[0]=pinCode;
        RetObject ret = new RetObject(false);
        RunBTHideApi("setPin", ret, arg);
        return (Boolean)ret.m_ret;
    }

    public boolean dmi_api_cancelBondProcess(){
        RetObject bReturn = new RetObject(false);
        Object[] arg=new Object[0];
        RunBTHideApi("cancelBondProcess", bReturn, arg);
        return (Boolean)bReturn.m_ret;
    }

    public boolean dmi_api_removeBond(){
        RetObject bReturn = new RetObject(false);
        Object[] arg=new Object[0];
        RunBTHideApi("removeBond", bReturn, arg);
        return (Boolean)bReturn.m_ret;
    }
    public boolean dmi_api_createBond(){
        RetObject bReturn = new RetObject(false);
        Object[] arg=new Object[0];
        RunBTHideApi("createBond", bReturn, arg);
        return (Boolean)bReturn.m_ret;
    }

    public boolean dmi_api_fetchUuidsWithSdp(){
        RetObject bReturn = new RetObject(false);
        Object[] arg=new Object[0];
        RunBTHideApi("fetchUuidsWithSdp", bReturn, arg);
        return (Boolean)bReturn.m_ret;
    }


    /**
     * Unlike the boolean wrappers this starts with no default, so the result is null when the
     * lookup or the call fails.
     */
    public ParcelUuid[] dmi_api_getUuids(){
        RetObject bReturn = new RetObject();
        Object[] arg=new Object[0];
        RunBTHideApi("getUuids", bReturn, arg);
        return (ParcelUuid[])bReturn.m_ret;
    }


    // Invokes the first declared BluetoothDevice method whose name matches api (case-insensitive)
    private boolean RunBTHideApi(String api, RetObject ret, Object...arg){
        boolean bSuccess = false;
        try {
            // Only methods declared directly on BluetoothDevice are searched, not inherited ones.
            Method[] classMethods = BluetoothDevice.class.getDeclaredMethods();
            for(int i=0;i<classMethods.length;++i){
                if(classMethods[i].getName().compareToIgnoreCase(api)!=0){
                    continue;
                }
                try{
                    ret.m_ret = classMethods[i].invoke(m_target, arg);
                    bSuccess = true;
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops at the first name match, even when its invocation threw, so overloads with
                // the same name are never tried.
                break;
            }
        } catch (SecurityException e) {
            Log.e(TAG, "NO THIS API: " + api);
            return false;
        }
        return bSuccess;
    }
}//end class
