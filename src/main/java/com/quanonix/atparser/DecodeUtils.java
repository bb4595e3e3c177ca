/*
 * Decodes a string by a named scheme. "base64" decodes to bytes, swaps each byte pair and reads
 * them with the UNICODE charset. "ucshex" reads four-hex-digit character codes. Any other name is
 * used as a charset to reinterpret the string's default-charset bytes. Null input comes back as
 * null.
 */
package com.quanonix.atparser;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class DecodeUtils {

	/**
	 * Holds the last decode result; each call overwrites it, so one instance carries state between
	 * calls.
	 */
	String result = null;

	public String decode(String decodeType, String str) {
		result = str;
		// For an unknown charset name the exception is printed and the input is returned
		// unchanged, because result was set to str first.
		if (str != null) {
			try {
				if ("base64".equalsIgnoreCase(decodeType)) {
					byte[] buf = Base64.decodeBase64(str.getBytes());
					SwitchByte(buf, 0, buf.length);
					// The last two decoded bytes are dropped: six bytes decode from the first
					// four, and two or fewer give an empty string.
					result = new String(buf, 0, Math.max(0, buf.length - 2), "UNICODE");
				} else if ("ucshex".equalsIgnoreCase(decodeType)) {
					result = hexToString(str);
				} else {
					result = new String(str.getBytes(), decodeType);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Swaps each adjacent byte pair in [iStart, iEnd), so {1,2,3,4,5} becomes {2,1,4,3,5}. An odd
	 * trailing byte stays in place, and buffers shorter than two bytes are left alone.
	 */
	private void SwitchByte(byte[] buffer, int iStart, int iEnd) {
		byte temp;
		if (iStart >= buffer.length - 1) {
			return;
		}
		if (iEnd > buffer.length) {
			iEnd = buffer.length;
		}
		for (int i = iStart; i < iEnd - 1; i += 2) {
			temp = buffer[i];
			buffer[i] = buffer[i + 1];
			buffer[i + 1] = temp;
		}
	}

	/**
	 * Reads each group of four hex digits as one character code, so "00410042" gives "AB". Input
	 * shorter than four characters yields "", and a shorter final group is parsed as it is. A
	 * group that is not hex throws NumberFormatException out of decode.
	 */
	private String hexToString(String original) {
		if (original == null || (original.length() < 4))
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < original.length(); i += 4) {
			int len = i + 4;
			if (len > original.length())
				len = original.length();
			String temp = original.substring(i, len);
			char tempChar = (char) Integer.parseInt(temp, 16);
			sb.append(tempChar);
		}
		return sb.toString();
	}
}
