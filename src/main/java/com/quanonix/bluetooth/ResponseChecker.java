/*
 * Decides whether the bytes received so far hold a whole response.
 */
package com.quanonix.bluetooth;

public interface ResponseChecker {
	public boolean isComplete(byte response[]);/* 收到的数据是否完整 */
}
