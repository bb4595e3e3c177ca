/*
 * Declares the binder contract between clients and the service: device and phone setup, PIN
 * handling, commands, callback registration and boolean state queries. SvrAllProxy marshals each
 * call into a Parcel under a fixed transaction code, and SvrAllStub maps those codes back onto
 * these methods. The two must agree on both the codes and the argument order. Any method may throw
 * RemoteException when the remote side fails.
 */
package com.quanonix.service;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Service AIDL interface
 * 
 */
public interface SvrAllInterface extends IInterface {
	public void release() throws RemoteException;

	public void setMode(final int mode) throws RemoteException;

	public void setBtDevice(final DMIBTDevice device) throws RemoteException;

	/**
	 * Either argument may be null; proxy and stub mark each one's presence with a leading int
	 * flag.
	 */
	public void bindDevice(final DMIBTDevice device, final DMIPhone btPhone) throws RemoteException;

	public void setPhone(final DMIPhone phone) throws RemoteException;

	/**
	 * The phone is written before the list, and the stub reads them back in that order.
	 */
	public void setPhoneModules(final DMIPhone phone, final List<String> moduleStatusList)
			throws RemoteException;

	/**
	 * The callback crosses as its binder; the stub rebuilds it through
	 * RemoteServiceCallbackStub.asInterface.
	 */
	public void registerCallback(final RemoteServiceCallback hcb) throws RemoteException;

	public void setPin(String pin) throws RemoteException;

	public void setEnabled(final boolean isOn) throws RemoteException;

	public void removeDevice(final DMIBTDevice device) throws RemoteException;

	public void unregisterCallback(final RemoteServiceCallback hcb) throws RemoteException;

	public void clearPin(String pin) throws RemoteException;

	public boolean isConnected() throws RemoteException;

	public void sendCommand(final String cmd) throws RemoteException;

	public boolean isReady() throws RemoteException;

	public boolean isPaired(final DMIBTDevice device) throws RemoteException;

	public boolean isScanning() throws RemoteException;

	public boolean isSupported() throws RemoteException;

	public void reset() throws RemoteException;

	public boolean isDiscovering() throws RemoteException;

	public boolean isOpen() throws RemoteException;

	public boolean isAuthorized() throws RemoteException;

	public boolean isPhoneConnected() throws RemoteException;

	public boolean isRunning() throws RemoteException;

	public boolean isActive() throws RemoteException;

	public boolean isLocked() throws RemoteException;

}
