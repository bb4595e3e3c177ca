/*
 * Holds a 32-bit value as two WordValue halves: high holds bytes 3 and 2, low holds bytes 1 and 0.
 */
package com.quanonix.obex;

public class DwordValue {
	protected WordValue high;
	protected WordValue low;
	
	public DwordValue(){
		this.high = new WordValue();
		this.low = new WordValue();
	}
	
	public int getSize() {
		return 4;
	}

	public void setBytes(byte b3, byte b2, byte b1, byte b0) {
		this.high.setBytes(b3, b2);
		this.low.setBytes(b1, b0);
	}

	public void setValue(int v) {
		// For example, 0x12345678 puts 0x1234 in high and 0x5678 in low.
		high.setValue(((v & 0xffff0000) >> 16) & 0xffff);
		low.setValue(v & 0x0000ffff);
	}

	public int getValue() {
		// A high word of 0x8000 or more gives a negative int.
		return (high.getWord() << 16) | low.getWord();
	}

	public int getByte3() {
		return high.getHigh();
	}

	public int getByte2() {
		return high.getLow();
	}

	public int getByte0() {
		return low.getLow();
	}

	public int getByte1() {
		return low.getHigh();
	}	
}
