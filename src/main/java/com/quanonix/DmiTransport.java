/*
 * Transport operations: connect by id and service name, send a byte array within a size limit,
 * open a file, and disconnect.
 */
package com.quanonix;

import android.content.Context;

import com.quanonix.data.FieldSetList;

public interface DmiTransport {
	int connect(int irdaId, String serviceName, FieldSetList session,
			FieldSetList settings);

	int sendData(int flags, byte[] asciiComp, int maxSize,
			FieldSetList session, FieldSetList obexFields);

	int openFile(Context context, int mode, String filename);

	void disconnect(FieldSetList session);
}
