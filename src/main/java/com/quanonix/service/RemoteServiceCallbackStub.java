/*
 * Receiving side of RemoteServiceCallback: subclasses implement onMessage, and onTransact unpacks
 * transaction code 1 into a DMIMessage and calls it. asInterface returns the local object when the
 * binder is in the same process, and otherwise wraps the binder in RemoteServiceCallbackProxy.
 */
package com.quanonix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteServiceCallbackStub extends Binder implements RemoteServiceCallback {
    private static final String DESCRIPTOR = "com.quanonix.service.IRemoteServiceCallback";

    public RemoteServiceCallbackStub() {
        // Registering the descriptor lets queryLocalInterface find this object in-process, so
        // asInterface skips marshaling.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static RemoteServiceCallback asInterface(IBinder obj) {
        // A null binder gives a null callback.
        if (obj == null)
            return null;

        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof RemoteServiceCallback)
            return (RemoteServiceCallback) iin;
        
        return new RemoteServiceCallbackProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                // Answers the framework's descriptor query.
                reply.writeString(DESCRIPTOR);
                return true;
            case 1:
                data.enforceInterface(DESCRIPTOR);
                DMIMessage arg0;
                // Mirrors the proxy's format: a presence flag, then the fields read by
                // DMIMessage's Parcel constructor.
                if (0 != data.readInt()) {
                    arg0 = (DMIMessage) DMIMessage.CREATOR.createFromParcel(data);
                } else {
                    arg0 = null;
                }
                this.onMessage(arg0);
                return true;
        }
        // Any other code falls back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
