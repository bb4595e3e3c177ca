package com.quanonix.bluetooth;

/** Writing to the RFCOMM connection failed. */
public class BluetoothIoException extends RuntimeException {
	public BluetoothIoException(String message) {
		super(message);
	}
}
