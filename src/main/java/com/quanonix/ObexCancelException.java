/*
 * Thrown by androidReadThread when a stop is requested; it leads to resultCode 4.
 */
package com.quanonix;

public class ObexCancelException extends CommandException {
}
