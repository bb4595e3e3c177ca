package com.quanonix;

import com.quanonix.data.SyncSession;
import com.quanonix.protocol.Sync12Protocol;
import com.quanonix.protocol.SyncMLProtocol;

// SyncMLSNE Read thread
public class SyncMLSNEReadThread extends SyncML12ReadThread {
	
   public SyncMLSNEReadThread(SyncSession session){
	   	super(session);
   }
	
	/**
	 * Only the protocol factory differs; everything else comes from SyncML12ReadThread.
	 */
	@Override
	protected SyncMLProtocol createSession() {
		return new Sync12Protocol();
	}
}
