/*
 * Mutable holder; callers pass it to recv and then read buffer.
 */
package com.quanonix.bluetooth;

public class ByteArrayData {
	public byte[] buffer = null;
}
