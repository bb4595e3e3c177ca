/*
 * A codec whose size counts two extra one-byte fields beyond the base size.
 */
package com.quanonix.obex;

public class ObexPacketHeader extends ObexPacketCodec {
	protected byte flagA = 0;
	protected byte flagB = 0;

	@Override
	public int getSize() {
		return super.getSize() + 1 + 1;
	}	
}
