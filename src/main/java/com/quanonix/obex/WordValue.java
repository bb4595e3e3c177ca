/*
 * Holds a 16-bit value as two unsigned bytes, each in the range 0 to 255.
 */
package com.quanonix.obex;

public class WordValue {
	protected int high;
	protected int low;
	
	public WordValue(){
		this.high = 0;
		this.low = 0;
	}
	
	public int getSize() {
		return 2;
	}

	public void setBytes(byte b1, byte b0) {
		this.high = (b1 & 0xff);
		this.low = (b0 & 0xff);
	}

	/**
	 * Bits above 16 are dropped; for example, 0x12345 gives high 0x23 and low 0x45.
	 */
	public void setValue(int v) {
		low = (v & 0x000000ff);
		high = (((v & 0x0000ff00) >> 8) & 0xff);
	}

	public int getLow() {
		return low;
	}
	public int getHigh() {
		return high;
	}

	public int getWord() {
		return (high << 8) | (low);
	}
}
