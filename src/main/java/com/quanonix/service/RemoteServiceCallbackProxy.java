/*
 * Client-side proxy that turns onMessage into a one-way Binder transaction handled by
 * RemoteServiceCallbackStub on the other side.
 */
package com.quanonix.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class RemoteServiceCallbackProxy implements RemoteServiceCallback {
    private IBinder remote;
    /**
     * Must match the stub's descriptor, or enforceInterface on the receiving side rejects the
     * call.
     */
    private static final String DESCRIPTOR = "com.quanonix.service.IRemoteServiceCallback";

    RemoteServiceCallbackProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onMessage(DMIMessage msg) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            // A 1 or 0 presence flag comes before the message, so the stub can pass null through.
            if (msg != null) {
                _data.writeInt(1);
                msg.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // Code 1 is the code the stub sends to onMessage. FLAG_ONEWAY returns without waiting,
            // so there is no reply parcel and receiver-side errors are not reported back.
            remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Returns the parcel to the pool even if transact throws.
            _data.recycle();
        }
        
    }
}
