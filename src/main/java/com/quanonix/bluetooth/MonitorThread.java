/*
 * Watchdog for one BtCommHelper: every half second it checks whether a send has been running for
 * timeoutMillis or longer, and if so it closes the owner's socket. It runs until the owner sets
 * stopRequested, then sets monitorExited.
 */
package com.quanonix.bluetooth;

import com.quanonix.log.Logger;

class MonitorThread extends Thread
{
	final BtCommHelper owner;

	MonitorThread(BtCommHelper conn)
	{
		owner = conn;
	}
	
    public void run()
    {
    	try
    	{
    	while (owner.stopRequested == false)
		{		
    		if (owner.idle)
    		{
    			try {
					Thread.sleep(1000/2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    			continue;
    		}
    		
    		long now = System.currentTimeMillis();
			// Example: with timeoutMillis 3000, activity 4 s ago closes the socket, while activity
			// 1 s ago leads to another 500 ms sleep.
			if ((now - owner.lastActivityTime) >= owner.timeoutMillis)
			{
				try
				{
					Logger.error("btcommhelper", "call function CloseSocket in monitor thread");
					owner.closeSocket();
				}
				catch (Exception e)
				{
					e.printStackTrace();
                    Logger.exception("btcommhelper", e.getMessage(), e.getCause());
				}
			}
			else
			{
				try {
					Thread.sleep(1000/2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		owner.monitorExited = true;
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
	        Logger.exception("btcommhelper", e.getMessage(), e.getCause());
    	}
    }
}
