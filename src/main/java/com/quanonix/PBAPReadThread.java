/*
 * Reads over OBEX with a PbapSession for every session type, enabling the base class's retry after
 * a failed first request.
 */
package com.quanonix;

import com.quanonix.data.SyncSession;
import com.quanonix.obex.AbstractObexSession;
import com.quanonix.obex.PbapSession;

public class PBAPReadThread extends ObexReadThread {

	public PBAPReadThread(SyncSession session) {
		super(session);		
		retryEnabled = true;
	}
	
	@Override
	protected AbstractObexSession createSession(int sessionType){
		return new PbapSession();
	}
}
