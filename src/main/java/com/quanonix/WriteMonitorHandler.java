/*
 * Runs on the WatchDog looper and records written item URIs for SyncWriteThread. For message 256
 * it appends each URI string from the list in obj to logWriter, one per line, flushing after each.
 * writeIndex persists across messages, so each message starts where the previous one stopped.
 */
package com.quanonix;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quanonix.log.Logger;

import java.util.ArrayList;

class WriteMonitorHandler extends Handler
{
  private String tag = "WDHandler";
  private int writeIndex = 0;
  final SyncWriteThread writeThread;
  
  public WriteMonitorHandler(SyncWriteThread t,Looper looper)
  {
    super(looper);
    writeThread = t;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    int 		what = msg.what;
    ArrayList 	urlList = null;
    Logger.info(tag, "get message: " + what);
    switch (what)
    {
    case 256:
      Logger.info(tag, "update write url");
      try
      {
        urlList = (ArrayList)msg.obj;
        if (writeThread.logWriter == null)
        {
          Logger.info(tag, "empty fos");
          break;
        }
        if ((urlList == null) || (urlList.isEmpty()))
        {
          Logger.info(tag, "uri list empty");
          break;
        }
        Logger.info(tag, "uri list size: " + urlList.size());
        // Example: a first list of two URIs writes entries 0 and 1; a later list of five writes
        // only 2 to 4. An empty string is skipped but still advances writeIndex, while a null
        // logWriter or empty list leaves it unchanged.
        for (int i = writeIndex;i < urlList.size(); i++)
        {
          String nextUrl = ((Uri)urlList.get(i)).toString();
          if ((nextUrl != null) && (!nextUrl.isEmpty()))
          {
            writeThread.logWriter.write(nextUrl);
            writeThread.logWriter.write("\n");
            writeThread.logWriter.flush();
            Logger.info(tag, "update write url successful, current: " + writeIndex);
          }
          else
          {
            Logger.info(tag, "update write url failed.(empty)");
          }
          writeIndex = (1 + writeIndex);
        }
      }
      catch (Exception ex)
      {
        Logger.error(tag, "save uri exception.");
        ex.printStackTrace();
      }
      break;
    }
  }
}
