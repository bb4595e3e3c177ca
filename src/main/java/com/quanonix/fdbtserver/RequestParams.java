/*
 * Bundles per-request get options. The constructor sets every field, giving maxCount 0xffff and
 * active true, and keeps the owning server.
 */
package com.quanonix.fdbtserver;

class RequestParams {
	final FdbtObexServer server;

	public RequestParams(final FdbtObexServer server) {
		this.server = server;
		maxCount = 0xffff;
		offset = 0;
		name = "";
		type = "";
		description = "";
		appType = 0;
		active = true;
	}

	public int maxCount;
	public int offset;
	public String name;
	public String type;
	public String description;
	public int appType;
	public boolean active;
}
