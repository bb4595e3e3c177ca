package com.quanonix.bluetooth;

/**
 * Holder through which receive hands back a reply; data stays null until a reply is stored.
 */
public class DataBuffer {
	public byte[] data = null;
}
