package com.quanonix.obex;

/** Takes each body part of an ObexClient GET; a result other than 0 ends the GET (4: cancelled). */
public interface DataListener {
	int onData(boolean first, boolean last, byte[] body);
}
