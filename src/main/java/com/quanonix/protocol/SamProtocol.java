package com.quanonix.protocol;

/**
 * A Samsung phone's SyncML session: the same OBEX server side as the Motorola one (the reader
 * switches the phone over with its own AT commands and hands it no modem replies).
 */
public class SamProtocol extends MotProtocol {
}
