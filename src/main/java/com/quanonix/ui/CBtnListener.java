package com.quanonix.ui;

import android.util.Log;
import android.view.View;

//button listener that switches to the target view
class   CBtnListener implements View.OnClickListener
{
	/**
	 * Fully qualified class name. The target must be a ViewController with a public no-argument
	 * constructor.
	 */
	String		    m_targetWindowClassName = null;
	Boolean			m_responseClick = new Boolean(true);
	String		logTAG = "[CBtnListener]";
	
	CBtnListener(String s)
	{
		m_targetWindowClassName = s;
	}
	
	// !!! if need additional op in sub-classes, such op must be set in this method
	// afterwards, these op would be carried out(via onClick)
	void additional_op()
	{
	    
	}
	
	@Override
	public void onClick(View v)
	{
	    Log.d(logTAG, "click <|?  ?|>");
	    // Runs before the flag check, so a subclass can clear m_responseClick here to cancel this
	    // click's view change.
	    additional_op();
	    if(!m_responseClick)
		    Log.e(logTAG, "skip pre-ordered view");
	    else
	    	ViewChange();
	}

	void ViewChange(){
		
		try {
			Class<?> targetWindowClass = Class.forName(m_targetWindowClassName);
			ViewController targetView = (ViewController) targetWindowClass.getConstructor().newInstance();
			Log.d(logTAG, targetView.toString()); 
			targetView.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}//class
