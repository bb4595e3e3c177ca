/*
 * Runs an AT command exchange over the session's connection and passes the replies to ParseThread.
 * onBeforeRead creates an AtCommandParser with the context and this thread, and executes the
 * policy with it. The public methods take counts, timeouts, flags and indices as strings and parse
 * them themselves. sendCommThenPutDataInMap sends a command and stores parts of the reply in
 * valueMap and in named lists of listMap. sendReadComm then reads those entries by name to decide
 * how many records to fetch and where to start, so a value or list must be stored, and a list
 * created with ensureListKey, before sendReadComm names it.
 */
package com.quanonix;

import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.atparser.AtCommandParser;
import com.quanonix.atengine.CRegexHelper;
import com.quanonix.data.SyncSession;
import com.quanonix.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ATReadThread extends ReadThread
{
    /**
     * Comma-separated values, possibly holding escaped \r and \n, that shouldShowProgress turns
     * into an ATResponseMatcher; it must be non-empty by then.
     */
    public String callbackText = null;
    /**
     * Values parsed from replies by sendCommThenPutDataInMap, keyed by field name and read by
     * sendReadComm.
     */
    private HashMap valueMap = new HashMap();
    /**
     * Named lists created by ensureListKey, appended to by sendCommThenPutDataInMap's listRegex,
     * and walked entry by entry by sendReadComm when begin names one.
     */
    private HashMap listMap = new HashMap();
    /**
     * Text of the most recent reply; sendCommThenPutDataInMap narrows it to the first regex group
     * before splitting it.
     */
    private String response = null;
    /**
     * 0 when the init command in sendInitComm succeeded, 1 when it failed.
     */
    private int initResult = 0;
    /**
     * When true, sendReadComm waits after each page for ParseThread to go idle before deciding
     * whether to fetch more.
     */
    private boolean waitForResponse = false;

    public ATReadThread(SyncSession syncSession)
    {
        super(syncSession);
        waitForResponse = false;
    }

    public static String unescapeText(String text)
    {
        // Turns the literal two-character sequences backslash-r and backslash-n into real carriage
        // return and line feed characters. Commands, regexes and split strings all pass through
        // here before use, and text must not be null.
        return text.replace("\\r", "\r").replace("\\n", "\n");                           
    }

    private String extractNumber(String text)
    {
        if (text != null)
        {
           String cap = text;
           // Takes the first run of digits, optionally followed by comma-separated groups of
           // three, without the commas. For example, "used: 12" gives "12" and "1,250" gives
           // "1250". Text with no digits is returned unchanged, and null stays null.
           Pattern p = Pattern.compile("\\d+(,\\d{3})*");
           Matcher m = p.matcher(cap);
      
           if (m.find())
           {
               cap = m.group().replace(",", "");
           }
           return cap;
        }
        return text;
    }

    protected void shouldShowProgress()
    {
        // Without callback text the method returns before touching the connection's response
        // checker.
        if (this.callbackText == null || this.callbackText.length() == 0)
        {
           Logger.error("ATReadThread", "Call back is error!");
           return;
        }
        this.callbackText = unescapeText(this.callbackText);
        // The unescaped text replaces callbackText, and each comma-separated part becomes one
        // value of the matcher, so "A,B" gives two values.
        String[] values = this.callbackText.split(",");
        connection.setResponseChecker(new ATResponseMatcher(this, values));
    }

    public void sendInitComm(String repeatTimeText, String check, String timeOutText, String command) throws CommandException
    {
        Logger.trace("Enter sendInitComm()");
        // sendNormalComm returns 0 on success, and 1 when check is true and the reply is missing
        // or lacks OK.
        this.initResult = this.sendNormalComm(repeatTimeText, check, timeOutText, command);
        checkResult(this.initResult, 1);
        // A failed init ends the read with CommandException, and a zero lastStatus counts as a
        // cancel even when the command succeeded.
        if (this.initResult != 0)
        {
            throw new CommandException();
        }
        else if (this.lastStatus == 0)
        {
            throw new ObexCancelException();
        }
        Logger.trace("Exit sendInitComm()");
    }
    
    /**
     * Works out how many read commands to send and with which indices, then sends them and queues
     * each reply in ParseThread. capacity, useCapacity and begin each take a literal number, a
     * valueMap key, or "prefix:key", where the part after the first colon is the key. For capacity
     * and useCapacity, a key missing from valueMap makes the parse fail and the call throw
     * CommandException.
     */
    public void sendReadComm(String command, String capacity, String useCapacity, String begin, String pageCapacity, String timeoutStr) throws CommandException
    {
        Logger.trace("Enter sendReadComm()");
        String[] values = null;

        try
        {
            int useCapInt = 0;
            command = unescapeText(command);

            String useCapacityField = null;
            // For example "used:count" reads the valueMap entry "count". A value with nothing
            // after the colon has no second element and fails the call.
            if (useCapacity != null && useCapacity.indexOf(":") > 0)
            {
                values = useCapacity.split(":");
                useCapacityField = values[1];
            }
            else if (useCapacity != null && !Pattern.matches("\\d+", useCapacity))
            {
                useCapacityField = useCapacity;
            }
    
            String capField = null;
            if (capacity != null && capacity.indexOf(":") > 0)
            {
                values = capacity.split(":");
                capField = values[1];
            }
            else if (capacity != null && !Pattern.matches("\\d+", capacity))
            {
                capField = capacity;
            }

            // pageCapacity must be a number; otherwise the outer catch turns the
            // NumberFormatException into CommandException.
            int pageCapInt = Integer.parseInt(pageCapacity);

            if (useCapacityField != null)
            {
                // extractNumber keeps only the first number of the stored text, so "12/250" gives
                // 12.
                useCapInt = Integer.parseInt(extractNumber((String)this.valueMap.get(useCapacityField)));
            }
            else
            { 
                try
                {
                    // A null or non-numeric literal is only logged and leaves useCapInt at 0,
                    // which later skips the paged reads.
                    useCapInt = Integer.parseInt(useCapacity);
                }
                catch (Exception e)
                {
                    Logger.error("ATReadThread", "ERROR: Failed to parse usecapacity!");
                }
            }
            
            int phonebookSize = 0;
            if (capField != null)
            {
                phonebookSize = Integer.parseInt(extractNumber((String)this.valueMap.get(capField)));
            }
            else
            {
                try
                {
                    // A bad literal capacity likewise leaves phonebookSize at 0, which gives zero
                    // pages when pageCapacity is not 0.
                    phonebookSize = Integer.parseInt(capacity);
                }
                catch (Exception e)
                {
                    Logger.error("ATReadThread", "ERROR: Failed to parse capacity!");
                }
            }

            int pageNum;
            // This is ceiling division: 250 records at 100 per page gives 2 full pages plus a
            // remainder of 50, so 3 pages. A pageCapacity of 0 means a single command with begin
            // appended as given.
            if (pageCapInt == 0)
            {
                pageNum = 1;
            }
            else
            {
                pageNum = phonebookSize / pageCapInt;
                if (phonebookSize % pageCapInt != 0)
                {
                    pageNum = pageNum + 1;
                }
            }

            int beginIdx = 0;

            // begin takes the same forms; a null or empty begin leaves the start index at 0.
            if (begin != null && begin.indexOf(":") > 0)
            {
                values = begin.split(":");
                // The key after the colon is looked up with no fallback, so a missing value fails
                // the call.
                beginIdx = Integer.parseInt(extractNumber((String)this.valueMap.get(values[1])));
            }
            else if (begin != null && begin.length() > 0 && ! Pattern.matches("\\d+", begin))
            {
                // A bare name is looked up in valueMap first, and only when no value is stored
                // does it select list mode.
                String s = (String)this.valueMap.get(begin);
                if (s != null)
                {
                    beginIdx = Integer.parseInt(extractNumber(s));                  
                }
                else
                {
                    // If begin names no stored value, send the command once for each entry of the list with that name.
                    if (begin == null || begin.trim().length() == 0)
                    {
                        // begin is non-empty here, so only a begin made of spaces reaches this
                        // branch, and it starts the paged read at 0.
                        beginIdx = 0;
                    }
                    else
                    {
                        // The list must have been created by ensureListKey. An unknown name throws
                        // here, and the call ends in CommandException.
                        ArrayList l = (ArrayList)this.listMap.get(begin);
                        int count = l.size();
                        DataBuffer dataBuffer = null;
                        String atCommand = null;
                        int timeout = 20000;
            
                        // List mode ignores capacity, pageCapacity and waitForResponse, and it
                        // runs even when useCapInt is 0 because it returns before that check.
                        for (int i = 0; i < count; i++)
                        {
                            dataBuffer = new DataBuffer();

                            // Without timeoutStr each command keeps the default timeout of 20000.
                            if (timeoutStr == null || timeoutStr.length() == 0)
                            {
                            }
                            else
                            {
                                timeout = Integer.parseInt(timeoutStr);
                            }

                            String item = (String)l.get(i);
                            // Each list entry is appended to the command, and the line is ended
                            // with a carriage return.
                            atCommand = command + item + "\r";
                            try
                            {
                                this.sendData(atCommand.getBytes(), timeout);
                                Logger.debug("ATReadThread", "***AT Command:" + atCommand);
                                recvData(dataBuffer, timeout);
                            }
                            catch (Exception e)
                            {
                            }

                            // A failed send or receive is not fatal in list mode, and the entry is
                            // only logged when the buffer holds no data.
                            if (dataBuffer.data != null)
                            {
                                this.response = new String(dataBuffer.data);
                                Logger.debug("ATReadThread", "Receive Data:" + this.response);
                                ParseThread.idle = false;
                                ParseThread.addByteItem(dataBuffer.data);

                                if (this.isStopped())
                                {
                                    throw new ObexCancelException();
                                }
                            }
                            else
                            {
                                Logger.debug("ATReadThread", "Receive Data: null");
                            }
                        }
                        // Returning here also skips the lastStatus check at the end.
                        return;
                    }
                }
            }
            else if (begin != null && Pattern.matches("\\d+", begin))
            {
                beginIdx = Integer.parseInt(begin);
            }

            // With nothing in use there is nothing to read, so the method returns without sending
            // and without the lastStatus check.
            if (useCapInt == 0)
            {
                Logger.debug("ATReadThread", "Exit sendReadComm()");
                return;
            }

            DataBuffer dataBuffer = null;
            String atCommand = null;
            int timeout = 20000;

            for (int i = 0; i < pageNum; i++)
            {
                dataBuffer = new DataBuffer();

                // There are three command shapes: pageCapacity 0 appends begin unchanged, 1
                // appends one index per command, and larger values append a "start,end" range.
                if (pageCapInt == 0)
                {
                    atCommand = command + begin + "\r";
                }
                else if (1 == pageCapInt)
                {
                    atCommand = command + beginIdx + "\r";        
                    beginIdx = beginIdx + 1;
                }
                else
                {
                    // With begin 1, pages of 100 and 250 records, the ranges are 1,100 then
                    // 101,200 then 201,250, the last end clamped from 300.
                    int endIdx = pageCapInt + beginIdx - 1;
                    if (endIdx > phonebookSize)
                    {
                       endIdx = phonebookSize;
                    }

                    atCommand = command + beginIdx + "," + endIdx + "\r";        
                    beginIdx = beginIdx + pageCapInt;
                }

                if (timeoutStr == null || timeoutStr.length() == 0)
                {
               }
               else
               {
                  // A timeoutStr that is not a number fails here and ends the call in
                  // CommandException.
                  timeout = Integer.parseInt(timeoutStr);
               }

               try
               {
                  this.sendData(atCommand.getBytes(), timeout);
                  Logger.debug("ATReadThread", "***AT Command:" + atCommand);
                  this.recvData(dataBuffer, timeout);
               }
               catch (Exception e)
               {
                   // Only a failure on the last page is fatal, and earlier failed pages are
                   // skipped.
                   if (i == pageNum - 1)
                   {
                       throw new CommandException();
                   }
               }

               if (dataBuffer.data != null)
               {
                  this.response = new String(dataBuffer.data);
                  Logger.debug("ATReadThread", "Receive Data:" + this.response);
                  // idle is cleared before the reply is queued, so the wait below does not end on
                  // an idle state left over from the previous page.
                  ParseThread.idle = false;
                  ParseThread.addByteItem(dataBuffer.data);

                  if (this.waitForResponse)
                  {
                      // This polls every 100 ms up to 101 times, about ten seconds, and then
                      // carries on even if ParseThread is still busy.
                      int counter = 0;
                      while (true)
                      {
                          Thread.sleep(100L);
                          if (ParseThread.idle)
                          {
                              break;
                          } 
                          if (counter++ >= 100)
                          {
                              break;
                          }
                      }
                  }

                  // Stops early once ParseThread has counted as many items as are in use. With 120
                  // used of 250 and pages of 100, it stops after the second page if the parser has
                  // seen all 120 by then.
                  if (ParseThread.lastItemCount >= useCapInt)
                  {
                     break;
                  }

                  // The stop check comes after the reply is queued, so a page already received
                  // still reaches the parser.
                  if (this.isStopped())
                  {
                     throw new ObexCancelException();
                  }
               }
               else
               {
                   Logger.debug("ATReadThread", "Receive Data: null");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.trace("Exit sendReadComm()");
            // Once the user has stopped the read, a failure, such as a receive that the stop broke off, is a cancel.
            throw this.isStopped() ? new ObexCancelException() : new CommandException();
        }
        // A zero lastStatus after the pages is reported as a cancel.
        if (this.lastStatus == 0)
        {
            Logger.trace("Exit sendReadComm()");
            throw new ObexCancelException();
        }
        Logger.trace("Exit sendReadComm()");
    }
    
    /**
     * Sends command up to repeatTimes times until a reply arrives, then stores parts of it:
     * listRegex matches go into the named list, and fields picked out by regex, split and key go
     * into valueMap. Exceptions are printed and end the call rather than reaching the caller, and
     * keys stored before the failure stay in valueMap.
     */
    public void sendCommThenPutDataInMap(String command, String regex, String split, ArrayList key, String repeatTimes, String limit, String timeoutStr, String listRegex, String listKey)
    {
        Logger.trace("Enter sendCommThenPutDataInMap()");
        DataBuffer dataBuffer = new DataBuffer();
        int count = 0;
        int intTimeOut = 0;
        
        try
        {
            command = unescapeText(command);
            // repeatTimes and timeoutStr must be numbers, or nothing is sent.
            count = Integer.parseInt(repeatTimes);
            intTimeOut = Integer.parseInt(timeoutStr);

            for (int i = 0; i < count; i++)
            {
                // The same buffer is used for every try, and a failed try is retried until the
                // count runs out.
                try
                {
                    sendData(command.getBytes(), intTimeOut);
                    recvData(dataBuffer, intTimeOut);
                }
                catch (Exception e)
                {
                }

                if (dataBuffer.data != null)
                {
                    response = new String(dataBuffer.data);
                    Logger.debug("ATReadThread", "Receive Data:" + response);
                    break;
                }
                else
                {
                    Logger.debug("ATReadThread", "Receive Data: null");
                }
            }

            // With no reply to any try there is nothing to parse, so the maps keep what they hold.
            if (dataBuffer.data == null)
            {
                Logger.trace("Exit sendCommThenPutDataInMap()");
                return;
            }

            // List extraction runs only when both listRegex and listKey are non-blank.
            if (listRegex == null || listRegex.trim().length() == 0 || listKey == null || listKey.trim().length() == 0)
            {
            }
            else
            {
                listRegex = unescapeText(listRegex);
          
                // listKey must have been created by ensureListKey before this call.
                ArrayList al = (ArrayList)this.listMap.get(listKey);
          
                // Group 1 of each match (DOTALL, so an entry may span lines) is appended, so
                // entries accumulate across calls. ensureListKey never clears them.
                CRegexHelper.match_single_group_loop(response, listRegex, al);
            }

            // Without a regex only the list extraction happens.
            if (regex == null || regex.trim().length() == 0)
            {
                Logger.trace("Exit sendCommThenPutDataInMap()");
                return;
            }

            regex = unescapeText(regex);

            Pattern p = Pattern.compile(regex, Pattern.DOTALL);
            Matcher m = p.matcher(response);
            String RETVAL2 = "";
            //Suppose first value group is RETVAL1, and the second group is RETVAL2
            if (m.find())
            {
                // The first group replaces response. When the regex does not match, the whole
                // reply is split as it is and RETVAL2 stays empty. A regex with no group throws
                // here, and nothing is stored.
                response = m.group(1);
                if (m.groupCount() >= 2)
                {
                    try
                    {
                        // An optional second group that took no part in the match gives null.
                        RETVAL2 = m.group(2);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }

            // split must not be null, since unescaping null throws and ends the call before any
            // key is stored.
            split = unescapeText(split);
            String[] values = null;

            if (split != null && split.length() > 0)
            {
                // split is used as a regex on the trimmed text, so "," on "12,250" gives "12" and
                // "250".
                values = response.trim().split(split);
            }
            else if (split != null && split.length() == 0)
            {
                // An empty split keeps both groups whole, as values 0 and 1.
                values = new String[2];

                values[0] = response;
                values[1] = RETVAL2;
            }

            int keyNum = key.size();
            for (int i = 0; i < keyNum; i++)
            {
                // Each key is "field:index". A single index counts from 0, so "used:0" stores
                // values[0]. A comma list counts from 1 and joins the pieces, so "both:1,2" with
                // values "12" and "250" stores "12250". A key without a colon, or an index out of
                // range, ends the call.
                String[] elements = ((String)key.get(i)).split(":");
                String value = "";
                String fieldStr = elements[0];
                String trueStr = elements[1];

                if (-1 != trueStr.indexOf(","))
                {
                    String[] trueUKI = trueStr.split(",");
                    StringBuffer strBuf = new StringBuffer();
                    for (int j = 0; j < trueUKI.length; j++)
                    {
                        String temp = values[(Integer.parseInt(trueUKI[j]) - 1)];
                        strBuf.append(temp);
                    }
                    value = strBuf.toString();
                    this.valueMap.put(fieldStr, value);
                }
                else
                {
                    value = values[Integer.parseInt(trueStr)];
                    this.valueMap.put(fieldStr, value);
                }
            }
        }
        catch (PatternSyntaxException pse)
        {
            pse.printStackTrace();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        Logger.trace("Exit sendCommThenPutDataInMap()");
    }

    public void setWaitForResponse(boolean b)
    {
        this.waitForResponse = b;
    }

    /**
     * Sends command up to repeatTime times and stops early once a reply contains OK after its
     * first character, as in "\r\nOK\r\n". It returns 1 when check is true and the last reply text
     * is empty or has no OK anywhere, and 0 otherwise, so with check false a missing reply still
     * returns 0. repeatTime and timeOutText are parsed outside any try, so a non-number throws
     * NumberFormatException to the caller.
     */
    public int sendNormalComm(String repeatTime, String check, String timeOutText, String command)
    {
        Logger.trace("Enter sendNormalComm()");
        DataBuffer dataBuffer = new DataBuffer();
        int count = Integer.parseInt(repeatTime);
        int intTimeOut = Integer.parseInt(timeOutText);
        command = unescapeText(command);
        String rev = "";

        for (int i = 0; i < count; i++)
        {
            try
            {
                this.sendData(command.getBytes(), intTimeOut);
                this.recvData(dataBuffer, intTimeOut);

                if (dataBuffer.data != null)
                {
                    rev = new String(dataBuffer.data);
                }
                if (rev.length() != 0 && rev.toUpperCase().indexOf("OK") > 0)
                {
                    Logger.debug("ATReadThread", "Receive Data:" + rev);
                    break;
                }
                else
                {
                    Logger.debug("ATReadThread", "Receive Data: null");
                }
            }
            catch (Exception e)
            {
            }
        }
        
        try
        {
            // Boolean.parseBoolean gives true only for "true" in any case, so null or any other
            // text skips the verification.
            boolean b = Boolean.parseBoolean(check);
            if(b)
            {
                if (rev == null || rev.length() == 0)
                {
                    throw new CommandException();
                }
                else if (-1 == rev.toUpperCase().indexOf("OK"))
                {
                    throw new CommandException("ERROR. Cause: data error!");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 1;
        }
        Logger.trace("Exit sendNormalComm()");
        return 0;
    }

    @Override
    protected void onBeforeRead()
    {
        // resultCode starts at 1, so an unexpected exception leaves it marking a failure.
        this.resultCode = 1;
        try
        {
            new AtCommandParser(this.context, this).execute(this.policy);
            this.resultCode = 0;
        }
        catch (UiException e)
        {
            // A UiException marks the read as cancelled with result 103, while other exceptions
            // keep result 1.
            this.cancelled = true;
            logError(1);
            this.resultCode = 103;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logError(1);
        }
        // Every Exception is caught above, so closeAndNotify runs after success and failure alike.
        this.closeAndNotify(Boolean.valueOf(false));
    }

    public void setCallbackText(String paramString)
    {
        this.callbackText = paramString;
        // Setting the text at once installs a new response matcher built from it.
        shouldShowProgress();
    }

    public void ensureListKey(String key)
    {
      // Repeat calls keep the first list made for a key, so entries gathered under it stay
      // readable.
      if (!this.listMap.containsKey(key))
      {
         ArrayList al = new ArrayList();
         this.listMap.put(key, al);
        }
    }

    /**
     * Sends command until a reply arrives, up to repeat times. With check true, a receive failure
     * ends the call at once and the reply must contain OK somewhere. With check false, an empty
     * result still returns normally. Every failure, including a send error or a non-numeric
     * argument, leaves as CommandException even though the method declares none.
     */
    public void sendOperComm(String repeat, String check, String timeout, String command)
    {
        Logger.trace("Enter sendOperComm()");
        String rev = null;
        DataBuffer dataBuffer = new DataBuffer();

        try
        {
            int count = Integer.parseInt(repeat);
            int intTimeOut = Integer.parseInt(timeout);
            boolean b = Boolean.parseBoolean(check);
            command = unescapeText(command);

            for (int i = 0; i < count; i++)
            {
                // A send failure is not caught inside the loop, so it ends the call whatever check
                // is.
                this.sendData(command.getBytes(), intTimeOut);
                try
                {
                    this.recvData(dataBuffer, intTimeOut);
                }
                catch (Exception e)
                {
                    if (b)
                    {
                        e.printStackTrace();
                        throw new CommandException();
                    }
                }
                if (dataBuffer.data != null)
                {
                    rev = new String(dataBuffer.data);
                    Logger.debug("ATReadThread", "Receive Data:" + rev);
                    break;
                }
                else
                {
                    Logger.debug("ATReadThread", "Receive Data: null");
                }
            }

            if(b)
            {
                if (rev == null || rev.length() == 0)
                {
                    throw new CommandException();
                }
                else if (-1 == rev.toUpperCase().indexOf("OK"))
                {
                    throw new CommandException("ERROR. Cause: data error!");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // sneakyThrow never returns, and the throw in front of it only marks this path as
            // ending.
            throw sneakyThrow(new CommandException());
        }
        Logger.trace("Exit sendOperComm()");
    }

    public void sendMessage(String variable)
    {
        // Posts message code 102 with the given text to the receive thread.
        this.recvThread.postMessage(102,variable);
    }    

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T has no effect at run time, so the exception passed in is thrown unchanged.
        throw (T) thrown;
    }
}
