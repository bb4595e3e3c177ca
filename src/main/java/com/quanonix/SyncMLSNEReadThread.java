/*
 * Keeps all of SyncML12ReadThread's behaviour and changes only the session object: createSession
 * returns a new SyncML_SNE.
 */
package com.quanonix;

import com.quanonix.data.SyncSession;
import com.quanonix.syncml.SyncML_NOK;
import com.quanonix.syncml.SyncML_SNE;

// SyncMLSNE Read thread
public class SyncMLSNEReadThread extends SyncML12ReadThread {
	
   public SyncMLSNEReadThread(SyncSession session){
	   	super(session);
   }
	
	@Override
	protected SyncML_NOK createSession() {
		return new SyncML_SNE();
	}
}
