/*
 * Feeds string and byte payloads queued by other threads to a parser class loaded by name,
 * collecting the resulting field sets into the caller's list. run drains the queues with 50 ms
 * pauses until handle records a read-finished message, then drains once more, passes pendingItems
 * to the parser's disconnect and moves them to the output. In new-version sync sessions
 * (sessionType 0) sets are staged in itemBuffer and written through ItemSerializer, leaving only
 * each key and label in the output. Queues, policy and counters are static and shared by every
 * instance, so the constructor resets them.
 */
package com.quanonix;

import android.os.Message;

import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.data.ItemSerializer;
import com.quanonix.data.SyncSession;
import com.quanonix.log.Logger;

import java.util.ArrayList;

public class ParseThread extends BaseThread implements MessageListener
{
	/**
	 * Set from the session in the constructor or replaced by message 102, and handed to openFile
	 * whenever a parser is built.
	 */
	protected static String policy = "";

	/**
	 * Producers append through the static add methods and drainQueues removes from the front, so
	 * each queue is first-in first-out.
	 */
	protected static ArrayList<String> stringQueue = new ArrayList<String>();
	protected static ArrayList<byte[]> byteQueue = new ArrayList<byte[]>();
	protected DmiTransport parser = null;
	protected String parserClassName = "";

	/**
	 * Set by handle on message 102; run rebuilds the parser before its next drain and then clears
	 * it.
	 */
	private static Boolean policyChanged = false;

	/**
	 * Passed to the parser on every call; only at the end of run are its sets moved to the output
	 * and the list cleared.
	 */
	private final FieldSetList pendingItems = new FieldSetList();
	private FieldSetList outputItems = null;
	private Boolean readFinished = false;
	/**
	 * Staging list for new-version sync sessions, emptied after each payload by
	 * serializeItemArray; static, so the constructor clears leftovers.
	 */
	static FieldSetList itemBuffer = new FieldSetList();
	private static int subThreadCount =0;

    private static String lock = new String("I am a lock");

	public static Boolean idle = true;
	public static int lastItemCount = 0;

	public ParseThread(SyncSession session, FieldSetList items)
	{
		context = session.context;

		sessionType = session.moduleType;
		parserClassName = session.parserSettings.className;
		handler = session.handler;

		if(parserClassName == null || parserClassName.length() == 0){
			Logger.error("ParseThread", "Class Name is null, Parser will failed.");
		}

		outputItems = items;
		itemBuffer.clear();

		subThreadCount = 0;

		policy = session.parserSettings.policy;
		// Without a policy no parser is created, so parseString and parseBytes return 0 without
		// parsing anything.
		if(null != policy && policy.length() != 0)
		{
			//initialize parser
			initParser();
		}else{
			Logger.notice("ParseThread", "Policy is null!");
		}

		stringQueue.clear();
		byteQueue.clear();
		stopFlag = false;

		// Registering on recvThread is how message 101 posted by ReadThread reaches handle here.
		recvThread.register(this);

		clearQueues();

		readFinished = false;

		idle = true;
		lastItemCount = 0;
	}

	/**
	 * Takes each set from the front, so the target receives the sets in the order parsed (the
	 * write thread also takes them from the front). A set whose key comes back empty is dropped
	 * rather than copied. The source list is always left empty.
	 */
	private void serializeItemArray(FieldSetList item_array_from, FieldSetList item_array_to){
		Logger.debug("ParseThread", "enter function SerializeItemArray");
		for(int i = 0; item_array_from.size() > 0; ){
			FieldSet tmpFieldSet = item_array_from.get(i);
			String key = ItemSerializer.writeFieldSet(context, tmpFieldSet);
			Logger.debug("ParseThread", "item file name is " + key);
			if(!key.isEmpty()){
				FieldSet pair = new FieldSet();
				pair.name = key;
				pair.label = tmpFieldSet.label;
				item_array_to.addSet(pair);
			}
			item_array_from.removeAt(i);
		}
		Logger.debug("ParseThread", "exit function SerializeItemArray");
	}
	/**
	 * Null or empty input is dropped; the stringQueue lock orders this against drainQueues.
	 */
	public static synchronized void addStringItem(String input)
	{
		synchronized(stringQueue)
		{
			if(null != input && input.length() > 0)
			{
				stringQueue.add(input);
			}
		}
	}

	public static synchronized void addByteItem(byte[] item)
	{
		Logger.notice("ParseThread", "AddByteArray ");
		synchronized(byteQueue)
		{
			if(null != item && item.length > 0)
			{
				byteQueue.add(item);
			}
		}
	}

   /**
    * Polls every 100 ms for at most 600 checks, so it returns after about 60 seconds even if the
    * count is still above zero.
    */
   private void waitForSubThreads(){
	   // wait here before subthread finish
	   int checkCount = 0;
	   Logger.debug("subParseThreadCount", "enter check: subParseThreadCount = " + subThreadCount);
	   while(subThreadCount > 0 && checkCount < 600){
		   checkCount += 1;
		   try {
				Thread.sleep(100);//wait 100ms
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	   }
	   Logger.debug("subParseThreadCount", "enter check: subParseThreadCount = " + subThreadCount);
   }
	/**
	 * A nonzero code from connect or any exception is logged, reported through logError(2) and
	 * surfaces as CommandException; with no parser it returns 0.
	 */
	public int parseString(String source, FieldSetList buffer, FieldSetList itemArray) throws CommandException
	{
		Logger.trace("Enter parse2()");
		int returnCode = 0;
		try
		{
			//parse string
			if(null != parser)
			{
				returnCode = parser.connect(sessionType, source, buffer, itemArray);
				if(0 != returnCode)
				{
					Logger.error("ParseThread", "ERROR, Cause: Failed to parse source data.");
					throw new CommandException();
				}
				else
				{
					checkResult(returnCode, 2);
				}
			}
			//handle error
		}
		catch(Exception e)
		{
			Logger.error("ParseThread", "ERROR: Cause:");
			e.printStackTrace();
			logError(2);
			throw new CommandException();
		}

		Logger.trace("Exit parse2()");
		return returnCode;
	}

	public int parseBytes(byte[] source, FieldSetList buffer, FieldSetList itemArray) throws CommandException
	{
		Logger.trace("Enter parse()");
		int returnCode = 0;
		try
		{
			//parse byte sequence
			if(null != parser)
			{
				if(source == null)
				{	returnCode = parser.sendData(sessionType, source, 0, buffer, itemArray);
				}
				else
				{
					returnCode = parser.sendData(sessionType, source, source.length, buffer, itemArray);
				}
				if(0 != returnCode)
				{
					Logger.error("ParseThread", "ERROR, Cause: Failed to parse source data.");
					throw new CommandException();
				}
				else
				{
					checkResult(returnCode, 2);
				}
			}
			//handle error
		}
		catch(Exception e)
		{
			Logger.error("ParseThread", "ERROR: Cause:");
			e.printStackTrace();
			logError(2);
			throw new CommandException();
		}

		Logger.trace("Exit parse()");
		return returnCode;
	}
	protected static void clearQueues()
	{
		synchronized(stringQueue)
		{
			stringQueue.clear();
		}
		synchronized(byteQueue)
		{
			byteQueue.clear();
		}
	}
	/**
	 * Message 101 with arg1 0 marks reading finished and arg1 1 stops this thread with result 1.
	 * Message 102 carries a new policy. Message 105 with arg1 3 posts 104/2 on sendThread, which
	 * ReadThread.handle treats as a stop, and ends with result 3.
	 */
	@Override
	public synchronized void handle(Message msg)
	{
		switch(msg.what)
		{
			case 101:
			{
				if(0 == msg.arg1)
				{
					Logger.notice("ParseThread", "ReadIsFinish msg is recved.");
					readFinished = true;
				}
				//Receive Failed
				else if(1 == msg.arg1)
				{
					parseThread.post(104, 2, 0);
					Logger.notice("ParseThread", "Read failed msg is recved.");
					stopFlag = true;
					resultCode = 1;
				}
				break;
			}
			case 102:
			{
				policy = (String) msg.obj;
				policyChanged = true;
				break;
			}
			case 105:
			{
				if(msg.arg1 == 3)
				{
					sendThread.post(104, 2, 0);
					resultCode = 3;
					stopFlag = true;
				}
				break;
			}
		}
	}

	/**
	 * Adds sets held for the parser, sets already in the output, and SyncWriteThread's written and
	 * skipped counters.
	 */
	public synchronized int pendingCount()
	{
		return pendingItems.size() + outputItems.size() + SyncWriteThread.writeCount + SyncWriteThread.skipCount;
	}
	@Override
	public void setLastStatus(int status) {
		super.setLastStatus(status);
		if (lastStatus == 0) {
			this.resultCode = 4;
		}		
	}

	/**
	 * Takes one string and then one byte payload per pass. The more flags come from the size
	 * before removal, so with two strings and no bytes, pass one parses a string with moreStrings
	 * true, pass two parses the other and exits. Items added after the last check wait for the
	 * next call.
	 */
	protected void drainQueues()
	{
		String stringItem = "";
		Boolean moreStrings = false;
		Boolean moreBytes = false;

		byte[] byteItem = null;
		//drain item queues
		while(lastStatus != 0 && !stopFlag)
		{
			synchronized(stringQueue)
			{
				int size = stringQueue.size();
				if(size > 0)
				{
					stringItem = stringQueue.get(0);
					stringQueue.remove(0);
				}
                moreStrings = size - 1 > 0;
			}
			if(stringItem.length() > 0)
			{
				//parse string
				try
				{
					// Sub-threads are awaited only when this was the last queued string;
					// itemBuffer is serialized after every string either way.
					if(DmiHandler.isNewVersion&&sessionType == 0){//only for sync
						Logger.debug("ParseThread","begin to serialize item");
						//when drain to last string, then must be certain sub-threads all finished.
						parseString(stringItem, itemBuffer, pendingItems);
						if(!moreStrings)
							waitForSubThreads();	// wait here before subthread finish

						serializeItemArray(itemBuffer, outputItems);
						Logger.debug("ParseThread","end of serializing item");
					}else{
						parseString(stringItem, outputItems, pendingItems);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// A parse failure does not stop this loop; run sees 10001 and ends with that
					// result.
					resultCode = 10001;
				}
				stringItem = "";
			}
			// Checked between the string and byte halves so a stop or status 0 is noticed before
			// the next payload.
			if(lastStatus == 0 || stopFlag)
			{
				//stop looping
				break;
			}

			synchronized(byteQueue)
			{
				int size = byteQueue.size();
				if(size > 0)
				{
					byteItem = byteQueue.get(0);
					byteQueue.remove(0);
				}
                moreBytes = size - 1 > 0;
			}
			if(null != byteItem)
			{
				//Parse Byte Array
				try
				{
					if(DmiHandler.isNewVersion&&sessionType == 0){//only for sync
						Logger.debug("ParseThread","begin to serialize item");
						parseBytes(byteItem, itemBuffer, pendingItems);
						if(!moreBytes)
							waitForSubThreads();	// wait here before subthread finish

						serializeItemArray(itemBuffer, outputItems);
						Logger.debug("ParseThread","end of serializing item");
					}else{
							parseBytes(byteItem, outputItems, pendingItems);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					resultCode = 10001;
				}
				byteItem = null;
			}
            if (!moreBytes && !moreStrings) {
                break;
            }
		}
		lastItemCount = pendingCount();
		idle = true;
	}

	/**
	 * Instantiates parserClassName through its public no-argument constructor and opens it with
	 * the current policy. Any exception, such as a missing class or one that is not a
	 * DmiTransport, is reported through logError(2) and yields null.
	 */
	protected DmiTransport createParser()
	{
		Logger.trace("Enter getParser()");
		DmiTransport nextInstance = null;
		try
		{
			Class<?> mClazz = Class.forName(this.parserClassName);

			Object mDmiHandler = mClazz.getConstructor().newInstance();
			nextInstance = (DmiTransport)mDmiHandler;

			int code = nextInstance.openFile(context, sessionType, policy);
			if(0 != code)
			{
				Logger.error("ParseThread", "ERROR, Cause: Failed to init parser module.");
			}
			checkResult(code, 2);
		}
		catch(Exception e)
		{
			Logger.error("ParseThread", "ERROR: Cause:");
			e.printStackTrace();
			logError(2);
			return null;
		}

		Logger.trace("Exit getParser()");
		return nextInstance;
	}
	/**
	 * Replaces the current parser; a null result leaves later parse calls doing nothing.
	 */
	protected void initParser()
	{
		Logger.trace("Enter setParser()");
		parser = createParser();
		if(null == parser)
		{
			logError(2);
		}
		else
		{
			Logger.trace("Exit setParser()");
		}
	}

	/**
	 * Status 0 ends with result 4, a parse failure with 10001, any exception with 2; once reading
	 * has finished the last pending sets are moved out and the result becomes 0.
	 */
	@Override
	public void run()
	{
		active = true;

		//loop indefinitely
		try
		{
			while(!stopFlag)
			{
				//If recv thread initiated a policy change
				if(policyChanged)
				{
					//change policy, init a new parser
					initParser();
					policyChanged = false;
				}
				drainQueues();

				if(lastStatus == 0)
				{
					resultCode = 4;
					break;
				}

				try
				{
					Thread.sleep(50);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				if(resultCode == 10001)
				{
					break;
				}
				//If the read finished data notification and then random data came
				if(readFinished)
				{
					// A last drain picks up payloads queued between the finish message and this
					// point.
					drainQueues();
					if(resultCode == 10001)
					{
						break;
					}

					// disconnect gets pendingItems before they are moved, so anything the parser
					// adds there reaches the output too.
					if(null != parser)
						parser.disconnect(pendingItems);
					if(DmiHandler.isNewVersion&&sessionType == 0){
						waitForSubThreads();  //wait before all sub-threads finished.
						Logger.debug("ParseThread","begin to serialize item");
						itemBuffer.addAllSets(pendingItems.items);
						serializeItemArray(itemBuffer, outputItems);
						Logger.debug("ParseThread","end of serializing item");
					}else{
						//Add internal pending items to external queue
						outputItems.addAllSets(pendingItems.items);
					}
					pendingItems.clear();

					resultCode = 0;
					stopFlag = true;
				}
			}
		}
		catch(Exception e)
		{
			Logger.warn("ParseThread","Parser Thread Exception!!");
			resultCode = 2;
		}

		//just display the parsing counts
		if (lastStatus != 0) {
			handler.sendMessage(handler.obtainMessage(406, 80, 0));
		}

		//Send the resultCode to other parties
		if(resultCode == 0)
		{
			Logger.notice("ParseThread","Parser Thread Success!!");
			parseThread.post(104, 0, 0);
		}
		else
		{
			Logger.notice("ParseThread","parser Thread fail!! Error code = " + resultCode);
			parseThread.post(104, resultCode, 0);
		}
		recvThread.unregister();

		active = false;
	}
}
