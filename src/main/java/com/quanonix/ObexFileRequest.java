/*
 * One file request for an ObexFileReadThread; name and path start empty, and the untyped parts and
 * items lists start empty.
 */
package com.quanonix;

import java.util.ArrayList;

class ObexFileRequest {
	final ObexFileReadThread thread;

	public String name;
	public String path;

	public ArrayList parts;
	public ArrayList items;

	public ObexFileRequest(ObexFileReadThread thread) {
		this.thread = thread;
		name = "";
		path = "";
		parts = new ArrayList();
		items = new ArrayList();
	}
}
