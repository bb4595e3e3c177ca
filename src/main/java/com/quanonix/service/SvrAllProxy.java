/*
 * Forwards each SvrAllInterface call to a remote IBinder. Every method obtains a data and a reply
 * Parcel and writes the interface token, then its arguments. It calls transact with a fixed code
 * and calls readException, which rethrows any exception the service recorded. Both parcels are
 * recycled in finally, even when transact throws. Boolean queries read one int from the reply and
 * treat any nonzero value as true. A nullable Parcelable argument is preceded by a 1 or 0 presence
 * flag, which SvrAllStub reads back in the same order.
 */
package com.quanonix.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Service Proxy class
 * 
 */
class SvrAllProxy implements SvrAllInterface {
	/**
	 * Must equal the descriptor SvrAllStub attaches and enforces; with a mismatch,
	 * enforceInterface on the service side rejects every call.
	 */
	private static final String SERVICE_INTERFACE = "com.quanonix.service.ISvrAllInterface";

	/**
	 * Service binder, set once by the constructor and returned by asBinder.
	 */
	private IBinder remote;

	/**
	 * Created by SvrAllStub.asInterface when the binder has no local SvrAllInterface.
	 */
	SvrAllProxy(final IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	/**
	 * Code 3 carries only the token; readException turns a service-side failure into an exception
	 * here.
	 */
	@Override
	public void release() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(3, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 22; the stub reads the mode back with readInt and passes it to setMode.
	 */
	@Override
	public void setMode(final int mode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			data.writeInt(mode);
			remote.transact(22, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 9; a null device is sent as a lone 0, so the stub passes null on, while a device is
	 * sent as 1 followed by its own fields.
	 */
	@Override
	public void setBtDevice(final DMIBTDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (null != device) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(9, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 19 sends two flag-and-object pairs, device first; for example, a null device with a
	 * phone gives 0, then 1, then the phone's fields.
	 */
	@Override
	public void bindDevice(final DMIBTDevice device, final DMIPhone btPhone) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (null != device) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			if (null != btPhone) {
				data.writeInt(1);
				btPhone.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(19, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 20 uses the same presence-flag encoding as setBtDevice.
	 */
	@Override
	public void setPhone(final DMIPhone phone) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (null != phone) {
				data.writeInt(1);
				phone.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(20, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 23; the flagged phone comes first and the string list after it, which the stub rebuilds
	 * with createStringArrayList, so swapping the two writes would garble the read.
	 */
	@Override
	public void setPhoneModules(final DMIPhone phone, final List<String> moduleStatusList) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (null != phone) {
				data.writeInt(1);
				phone.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeStringList(moduleStatusList);
			remote.transact(23, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 1; only the callback's binder is sent, and a null callback becomes a null binder.
	 */
	@Override
	public void registerCallback(final RemoteServiceCallback hcb) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			data.writeStrongBinder((hcb != null) ? hcb.asBinder() : null);
			remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 24; the PIN is the only argument and goes as a plain string.
	 */
	@Override
	public void setPin(String pin) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			data.writeString(pin);
			remote.transact(24, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 26; true is encoded as 1 and false as 0, and the stub treats any nonzero value as true.
	 */
	@Override
	public void setEnabled(final boolean isOn) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			data.writeInt(isOn ? 1 : 0);
			remote.transact(26, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 16, with the device in the presence-flag form.
	 */
	@Override
	public void removeDevice(final DMIBTDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (null != device) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(16, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Same encoding as registerCallback under code 2, so the stub receives the callback's binder
	 * to unregister.
	 */
	@Override
	public void unregisterCallback(final RemoteServiceCallback hcb) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			data.writeStrongBinder((hcb != null) ? hcb.asBinder() : null);
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 25; the PIN string is the only argument.
	 */
	@Override
	public void clearPin(String pin) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			data.writeString(pin);
			remote.transact(25, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 4; readException must come before readInt, because the reply starts with the exception
	 * header the stub writes before the result.
	 */
	@Override
	public boolean isConnected() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(4, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 15; the stub reads the command back with readString.
	 */
	@Override
	public void sendCommand(final String cmd) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			data.writeString(cmd);
			remote.transact(15, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 5, no arguments, one int result.
	 */
	@Override
	public boolean isReady() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(5, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 17; the device goes in the presence-flag form, and one int comes back as the result.
	 */
	@Override
	public boolean isPaired(final DMIBTDevice device) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			if (null != device) {
				data.writeInt(1);
				device.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			remote.transact(17, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 6, no arguments.
	 */
	@Override
	public boolean isScanning() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(6, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 7, no arguments.
	 */
	@Override
	public boolean isSupported() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(7, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 8, no arguments and no result.
	 */
	@Override
	public void reset() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(8, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 10, no arguments.
	 */
	@Override
	public boolean isDiscovering() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(10, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 11, no arguments.
	 */
	@Override
	public boolean isOpen() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(11, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 12, no arguments.
	 */
	@Override
	public boolean isAuthorized() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(12, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 13, no arguments.
	 */
	@Override
	public boolean isPhoneConnected() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(13, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 14, no arguments.
	 */
	@Override
	public boolean isRunning() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(14, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 18, no arguments.
	 */
	@Override
	public boolean isActive() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(18, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	/**
	 * Code 21, no arguments.
	 */
	@Override
	public boolean isLocked() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			boolean able = false;
			data.writeInterfaceToken(SERVICE_INTERFACE);
			remote.transact(21, data, reply, 0);
			reply.readException();
			able = 0 != reply.readInt();
			return able;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
