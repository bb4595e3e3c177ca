/*
 * Binder interface for delivering a DMIMessage event to a client callback.
 */
package com.quanonix.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteServiceCallback extends IInterface {
    public void onMessage(DMIMessage eventArgs) throws RemoteException;
}
