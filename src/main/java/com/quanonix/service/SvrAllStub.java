/*
 * Service-side base for SvrAllInterface: a Binder that decodes incoming transactions and calls the
 * abstract interface methods a subclass implements. The constructor attaches the object under the
 * descriptor, so asInterface can hand it back directly to callers in the same process and wrap any
 * other binder in SvrAllProxy. onTransact checks the interface token on each numbered call and
 * reads arguments in the order the proxy wrote them. It writes the no-exception header before any
 * result int.
 */
package com.quanonix.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public abstract class SvrAllStub extends Binder implements SvrAllInterface {

	/**
	 * Must match SvrAllProxy.SERVICE_INTERFACE, or enforceInterface rejects every proxied call.
	 */
	private static final String IFACE = "com.quanonix.service.ISvrAllInterface";

	public SvrAllStub() {
		this.attachInterface(this, IFACE);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * A null binder yields null; the instanceof check keeps a local object of another type
	 * registered under this descriptor from being cast.
	 */
	public static SvrAllInterface asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(IFACE);
		if (iin == null || !(iin instanceof SvrAllInterface)) {
			return new SvrAllProxy(obj);
		}
		return (SvrAllInterface)iin;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Descriptor queries are answered without a token check.
		case INTERFACE_TRANSACTION:
			reply.writeString(IFACE);
			return true;
		case 1:
			// enforceInterface throws if the caller's token differs from IFACE, so no method runs
			// for a foreign interface.
			data.enforceInterface(IFACE);
			registerCallback(RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface(IFACE);
			unregisterCallback(RemoteServiceCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 4:
			data.enforceInterface(IFACE);
			// able, device and btPhone are declared in earlier cases and reused in later ones,
			// because every case shares the switch's single scope.
			boolean able = isConnected();
			reply.writeNoException();
			// Results go after writeNoException, matching the proxy's readException then readInt.
			reply.writeInt(able?1:0);
			return true;
		case 3:
			data.enforceInterface(IFACE);
			release();
			reply.writeNoException();
			return true;
		case 5:
			data.enforceInterface(IFACE);
			able = isReady();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 6:
			data.enforceInterface(IFACE);
			able = isScanning();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 7:
			data.enforceInterface(IFACE);
			able = isSupported();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 8:
			data.enforceInterface(IFACE);
			reset();
			reply.writeNoException();
			return true;
		case 9:
			data.enforceInterface(IFACE);
			DMIBTDevice device = null;
			// A 0 flag means the proxy sent null, so no device fields follow and none are read.
			if (0 != data.readInt()) {
				device = (DMIBTDevice)DMIBTDevice.CREATOR.createFromParcel(data);
			}
			setBtDevice(device);
			reply.writeNoException();
			return true;
		case 10:
			data.enforceInterface(IFACE);
			able = isDiscovering();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 11:
			data.enforceInterface(IFACE);
			able = isOpen();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 12:
			data.enforceInterface(IFACE);
			able = isAuthorized();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 13:
			data.enforceInterface(IFACE);
			able = isPhoneConnected();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 14:
			data.enforceInterface(IFACE);
			able = isRunning();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 15:
			data.enforceInterface(IFACE);
			sendCommand(data.readString());
			reply.writeNoException();
			return true;
		case 16:
			data.enforceInterface(IFACE);
			device = null;
			if (0 != data.readInt()) {
				device = (DMIBTDevice)DMIBTDevice.CREATOR.createFromParcel(data);
			}
			removeDevice(device);
			reply.writeNoException();
			return true;
		case 17:
			data.enforceInterface(IFACE);
			device = null;
			if (0 != data.readInt()) {
				device = (DMIBTDevice)DMIBTDevice.CREATOR.createFromParcel(data);
			}
			able = isPaired(device);
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 18:
			data.enforceInterface(IFACE);
			able = isActive();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 19:
			data.enforceInterface(IFACE);
			device = null;
			// Flags and objects are read in the proxy's order: device first, then phone.
			if (0 != data.readInt()) {
				device = (DMIBTDevice)DMIBTDevice.CREATOR.createFromParcel(data);
			}
			DMIPhone btPhone = null;
			if (0 != data.readInt()) {
				btPhone = (DMIPhone)DMIPhone.CREATOR.createFromParcel(data);
			}
			bindDevice(device, btPhone);
			reply.writeNoException();
			return true;
		case 20:
			data.enforceInterface(IFACE);
			btPhone = null;
			if (0 != data.readInt()) {
				btPhone = (DMIPhone)DMIPhone.CREATOR.createFromParcel(data);
			}
			setPhone(btPhone);
			reply.writeNoException();
			return true;
		case 21:
			data.enforceInterface(IFACE);
			able = isLocked();
			reply.writeNoException();
			reply.writeInt(able?1:0);
			return true;
		case 22:
			data.enforceInterface(IFACE);
			setMode(data.readInt());
			reply.writeNoException();
			return true;
		case 23:
			data.enforceInterface(IFACE);
			btPhone = null;
			if (0 != data.readInt()) {
				btPhone = (DMIPhone)DMIPhone.CREATOR.createFromParcel(data);
			}
			// The list follows the phone in the parcel, so it is read only after the phone.
			List<String> moduleStatusList = data.createStringArrayList();
			setPhoneModules(btPhone, moduleStatusList);
			reply.writeNoException();
			return true;
		case 24:
			data.enforceInterface(IFACE);
			setPin(data.readString());
			reply.writeNoException();
			return true;
		case 25:
			data.enforceInterface(IFACE);
			clearPin(data.readString());
			reply.writeNoException();
			return true;
		case 26:
			data.enforceInterface(IFACE);
			// Any nonzero int counts as true.
			setEnabled(data.readInt()!=0);
			reply.writeNoException();
			return true;
		// Unknown codes fall through to Binder.onTransact below.
		default:
			break;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
