/*
 * Writes parsed items through ItemProvider while a parser fills the shared FieldSetList. run
 * drains the list with writeAll, sleeps briefly and checks lastStatus; once handle has seen the
 * parser-done message, it drains again, makes a final write and stops. Each successful write posts
 * the written URIs to a WriteMonitorHandler on a WatchDog looper, which records them in a private
 * file that is deleted on exit. The counters are static, so all instances share them and each
 * constructor resets them.
 */
package com.quanonix;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.quanonix.calendar.ItemProvider;
import com.quanonix.calendar.PhonebookWriter;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.data.SyncSession;
import com.quanonix.log.Logger;

import java.io.File;
import java.io.PrintWriter;

public class SyncWriteThread extends BaseThread implements MessageListener {
	
	public static int lastWriteCount;
	public static int writeCount;
	public static int skipCount;
	protected FieldSetList dataSource ;
	public boolean mismatchFound = false;
	private ItemProvider writer;
	private Boolean parserDone;	
	private WatchDog watchDog;
	private WriteMonitorHandler monitorHandler;
	private File logFile;
	PrintWriter logWriter;
	
	static{
		lastWriteCount = 0;
		writeCount = 0;
		skipCount = 0;
	}
	
	public SyncWriteThread(SyncSession syn,FieldSetList list){
		super();
		watchDog = null;
		monitorHandler = null;
		logFile = null;
		logWriter = null;		
		dataSource = null;
		writer = null;		
		parserDone = false;		
		dataSource = list;
		// Empties the caller's list, so this thread only sees items added after construction.
		this.dataSource.clear();
		sessionType = syn.moduleType;
		context = syn.context;
		writer = new ItemProvider(context,sessionType);
		writer.setServiceInfo(syn.packageName, syn.serviceName);
		parserDone = false;
		stopFlag = false;
		handler = syn.handler;
		resultCode = 0;
		// Registers with parseThread as a MessageListener; handle reacts to message 104.
		parseThread.register(this);
		mismatchFound = false;
		writeCount = 0;
		lastWriteCount = writeCount;
		skipCount = 0;
	}
	
	/**
	 * Removes every app file whose name starts with fditem_; run calls it during shutdown.
	 */
	public static void clearSavedItems(Context paramContext)
	  {
	    Logger.info("WriteThread", "RemoveAllSerializeItem");
	    for (String name : paramContext.fileList()) {
	    	if (name.startsWith("fditem_"))
	    		paramContext.deleteFile(name);//delete file
	    }
	    return;
	  }
	
	/**
	 * parserDone is written from handle and read in run; both accessors take the instance lock so
	 * the change is seen.
	 */
	private synchronized void setParserDone(Boolean paramBoolean)
	  {
	    this.parserDone = paramBoolean;
	  }
	
	private synchronized Boolean isParserDone() {
		return parserDone;
	}
	
	/**
	 * Must run before writeAll, which posts to monitorHandler. If the log file named after
	 * sessionType cannot be opened, logWriter stays null and the handler skips writing.
	 */
	private void initWriteMonitor()
	{
		Logger.info("WriteThread", "InitWriteMonitor in");
		logFile = new File(context.getDir("local", Context.MODE_PRIVATE), String.valueOf(sessionType));
		
		try
		{
			logWriter = new PrintWriter(logFile);
			Logger.info("WriteThread", "create watch dog successful: " + logFile.getName());
		}
		catch (Exception ex)
		{
			Logger.error("WriteThread", "create watch dog failed." + ex.toString());
			ex.printStackTrace();
		}
		
		if (watchDog == null)
		{
			watchDog = new WatchDog(this);
		}
		
		monitorHandler = new WriteMonitorHandler(this, watchDog.getLooper());
		Logger.info("WriteThread", "InitWriteMonitor out");
	}
	
	/**
	 * Closes the URI log and deletes its file, so the file survives only if this method is never
	 * reached; then quits the WatchDog looper.
	 */
	private void finalizeWriteMonitor()
	{		
		Logger.info("WriteThread", "FinalizeWriteMonitor in");
		try
		{
			if (logWriter != null)
			{
				logWriter.close();
			}
			logWriter = null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			Logger.info("WriteThread", "clear saved data");
			if (logFile.exists())
			{
				if (logFile.delete())
				{
					Logger.info("WriteThread", "clear saved data successful: " + logFile.getName());
				}
			}
		}
		watchDog.quitLooper();
		Logger.info("WriteThread", "FinalizeWriteMonitor out");
	}
	
    public synchronized void sendSyncBegin()
    {
    	if (sessionType == 0)
    	{
    		Intent sendInt = new Intent("com.htc.contacts.intent.action.sync_begin");
    		context.sendBroadcast(sendInt);
    	}
    }
	
	// handle message
	@Override
	public synchronized void handle(Message msg)  {
		switch (msg.what)
		{
		// A zero arg1 marks the parser done; any other value becomes resultCode and stops run at
		// its next check.
		case 104:
			if (msg.arg1 == 0)
			{
				Logger.info("WriteThread", "Parser over message recved.");
				setParserDone(true);	
			}
			else
			{
				resultCode = msg.arg1;
				stopFlag = true;
				Logger.info("WriteThread", "Parser failed message recved.");
			}
		break;
		}
	}
	
    public synchronized void sendSyncEnd()
    {
    	if (sessionType == 0)
    	{
    		Intent sendInt = new Intent("com.htc.contacts.intent.action.sync_end");
    		context.sendBroadcast(sendInt);
    	}
    }
	
	@Override
	public void setLastStatus(int lastStatus) {
		super.setLastStatus(lastStatus);
		// A status of 0 sets resultCode 4 and clears paused, so run cannot stay stuck in a pause
		// wait.
		if (this.lastStatus == 0) {
			resultCode = 4;
			paused = false;
		}
	}
	
	/**
	 * Drains dataSource from index 0 until it is empty, returning 0 early on cancel or stop; each
	 * item is removed even when its result ends the loop. Example: results 0, 20004, 0 add two to
	 * writeCount, one to skipCount, and return 0.
	 */
	public int writeAll()
	{
		FieldSet wItem = null;
		int ret = 0;
		int idx = 0;
		// Takes each item from the front, so items are written in the order they were parsed.
		for (idx = 0; dataSource.size() > 0; ) {
			if(lastStatus == 0 || stopFlag)
				return 0;
			wItem = dataSource.get(idx);			
			Logger.debug("WriteThread", "begin to write...");
			ret = writer.write(sessionType, wItem, false);
			if(20034 == ret && !mismatchFound){
				Logger.warn("WriteThread", "*****FOUND MISMATCH,ret = "+ret);
				mismatchFound = true;
			}
			checkResult(ret, 3);
			dataSource.removeAt(idx);
			if (sessionType == 7) {				
				handler.sendMessage(handler.obtainMessage(415, 0, 0));
			}
			
			// 20019 and 1 end the batch and are returned, so run sets resultCode 20019.
			if ((ret == 20019) || (ret == 1))
				break;
	    
			else if (ret != 20004 && ret != 1)
	    	{
				writeCount++;
				Logger.debug("WriteThread", "write count: " + writeCount);
				monitorHandler.sendMessage(monitorHandler.obtainMessage(256, writer.getWrittenUris()));
               // Progress reaches handler only when sessionType is not 0 or the phonebook writer
               // has completed.
               if (sessionType != 0 || PhonebookWriter.completed)
               {	
	         	handler.sendMessage(handler.obtainMessage(413, writeCount, 0));
            	   lastWriteCount = writeCount;
               }

	        }
			if (ret == 20004)
				skipCount++;
		}
		return ret;
	}
	
	@Override
	public void run() {
		int ret = 0;
		active = true;
		initWriteMonitor();
		sendSyncBegin(); // send sync_begin message
		try {
			while (true){
				if(stopFlag)
					break;
				if (paused) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				
				ret = writeAll();
				if ((ret == 20019) || (ret == 1)){
					resultCode = 20019;
					break;
				}

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (this.lastStatus == 0) {
					resultCode = 4;
					Logger.info("WriteThread", "Cancel exit Write thread.");
					break;
				}

				boolean ParserOver = false;
				ParserOver = isParserDone();
				// After the parser finishes, a last drain picks up items added since the previous
				// one, then write is called with no item and the final flag true.
				if (ParserOver) {
					Logger.info("WriteThread", "Last Flag exit Write thread.");
					ret = writeAll();
					if (ret == 20019
							|| ret == 1) {
						resultCode = 20019;
						break;
					}
					
					ret = writer.write(sessionType, null, true);
					if (ret == 20019
							|| ret == 1) {
						resultCode = 20019;
						break;
					}
					if (sessionType != 0
							|| PhonebookWriter.completed) {
						handler.sendMessage(handler.obtainMessage(
								413, writeCount, 0));
						lastWriteCount = writeCount;
					}
					resultCode = 0;
					// Setting stopFlag makes the next loop pass exit with resultCode 0.
					stopFlag = true;
				}

				if (ret == 20019) {
					resultCode = 20019;
					break;
				}

				while (paused == true) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}catch (Exception e) {
			Logger.error("WriteThread", "Write data Exception");
			// Any exception during writing ends the loop with resultCode 3.
			resultCode = 3;
		}

		if (this.lastStatus == 0) {
			resultCode = 4;
			Logger.info("WriteThread", "end  Write thread.");
		}

		handler.sendMessage(handler.obtainMessage(406, 100, 0));
		Logger.info("WriteThread", "ExitThread exit Write thread.");
		
		if (this.resultCode == 0 && !isParserDone()) {
		}
		// Cleanup runs on every exit path: end broadcast, saved item files, the monitor, then the
		// parser queues.
		sendSyncEnd();
		clearSavedItems(context);	
		finalizeWriteMonitor();
		ParseThread.clearQueues();
		active = false;
		Logger.info("WriteThread", "write thread end");
	}
}
