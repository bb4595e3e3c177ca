/*
 * Forwards each message to the set UIProcessor unless no processor is set or handling is paused.
 */
package com.quanonix.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class UIHandler extends Handler {

	String	TAG = "UIHandler";
	
	private UIProcessor		m_processor = null;
	private boolean			m_bPause = false;
	
	public void set_processor(UIProcessor p){
		m_processor = p;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		
		// Messages arriving while paused or before set_processor are logged and dropped, not
		// queued for later.
		if(m_processor != null && m_bPause == false){
			
			m_processor.handleMsg(msg);
		}
		else
			Log.e(TAG, "ignore msg: " + msg.what);
	}

	public void pauseHandle(){
		Log.d(TAG, "handler paused");
		m_bPause = true;
	}
	
	public void continueHandle(){
		Log.d(TAG, "handler actived");
		m_bPause = false;
	}
	
}
