/*
 * Adapts a BluetoothSocket to a.a.g: a closes the socket, b returns its input stream and c its
 * output stream, each call passed straight through.
 */
package com.quanonix.fdbtserver;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothSocketConnection implements a.a.g {
	private BluetoothSocket socket = null;
	public BluetoothSocketConnection(BluetoothSocket socket) {
		this.socket = socket;
	}
	@Override
	public void a() throws IOException {
		socket.close();
	}
	@Override
	public InputStream b() throws IOException {
		return socket.getInputStream();
	}
	@Override
	public OutputStream c() throws IOException {
		return socket.getOutputStream();
	}
}
