/*
 * Gives SyncWriteThread a background Looper: the constructor starts a thread named WatchDog and
 * blocks on lock until that thread has prepared its Looper, so getLooper is non-null once
 * construction returns. quitLooper ends Looper.loop and lets the thread finish.
 */
package com.quanonix;

import android.os.Looper;

import com.quanonix.log.Logger;

class WatchDog implements Runnable
{
  private final Object lock;
  final SyncWriteThread writeThread;
  private Looper looper;
  
  public WatchDog(SyncWriteThread t)
  {
    writeThread = t;
    lock = new Object();
    looper = null;
    Logger.debug("WatchDog", "create WatchDog");
    new Thread(this, "WatchDog").start();

    synchronized (lock)
    {
      // The loop re-checks looper under the lock, so a notify sent before the wait starts is not
      // missed.
      while (looper == null)
      {
	try {
	  Logger.info("WatchDog", "Looper Wait notify");
	  lock.wait();
	}catch (InterruptedException paramContext) {
	  paramContext.printStackTrace();
	}
      }
    }

    return;
  }

  public void quitLooper()
  {
    looper.quit();
  }

  public Looper getLooper()
  {
    return looper;
  }

  @Override
  public void run()
  {
    Logger.debug("WatchDog", "enter run: " + toString());

    synchronized (lock)
    {
      Looper.prepare();
      looper = Looper.myLooper();
      Logger.info("WatchDog", "Looper notify | " + looper);
      lock.notifyAll();    
    }
      Looper.loop();
    Logger.debug("WatchDog", "leave run: " + toString());
  }
}
