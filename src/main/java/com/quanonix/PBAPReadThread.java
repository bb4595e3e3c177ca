package com.quanonix;

import com.quanonix.data.SyncSession;
import com.quanonix.obex.ObexSession2;
import com.quanonix.obex.PbapSession;

/**
 * Always uses a PbapSession, whatever sessionType, and allows retrying a failed first GET.
 */
public class PBAPReadThread extends ObexReadThread {

	public PBAPReadThread(SyncSession session) {
		super(session);		
		retryEnabled = true;
	}
	
	@Override
	protected ObexSession2 createSession(int sessionType){
		return new PbapSession();
	}
}
