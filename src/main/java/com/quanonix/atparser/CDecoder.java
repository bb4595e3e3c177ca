/*
 * Single-method contract that maps one parameter string to a decoded string.
 */
package com.quanonix.atparser;

interface CDecoder {
	public String decode(String para);
};
