/*
 * Outside rescan mode, a tap stops discovery and switches to rescan mode. In rescan mode, each tap
 * counts up, and the tap that brings the count to 3 opens the rescan-count dialog instead of
 * rescanning.
 */
package com.quanonix.ui;

import android.view.View;

class RescanClickListener implements View.OnClickListener {
	final ViewSelectYourPhone owner;
	
	 RescanClickListener(ViewSelectYourPhone owner)
	{
		 this.owner = owner;
	}
	
	 @Override
	public void onClick(View v) {
		if(!owner.rescanMode)
		{
			owner.stopDiscovery();
			owner.showRescanMode();
		}
		else
		{
			owner.rescanCount++;
			if(owner.rescanCount == 3)
				owner.Dlg_rescan_count();
			else
				owner.resetScan();
		}
		
	}
}
