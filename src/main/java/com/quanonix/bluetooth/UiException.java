/*
 * Error thrown by openSocket for refused or failed connections; it extends Throwable, so catch
 * (Exception) blocks miss it.
 */
package com.quanonix.bluetooth;

public class UiException extends Throwable {
	public static int   errorBase = 2;
	public Integer 		errorCode = new Integer(0); /* Error number */
	
    public String toString()
    {
        return "ExceptionForUI" + errorCode.toString();
    }
}
