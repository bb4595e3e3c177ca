package com.quanonix.fdbtserver;

import android.os.Handler;
import android.os.Message;

import com.quanonix.log.Logger;

import obex.core.ObexAuthenticator;
import obex.core.ObexCredentials;

/**
 * Hands OBEX authentication challenges to the handler. The setters and the wait loop use the same
 * monitor, and each setter wakes the loop.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FdbtAuthenticator implements ObexAuthenticator {
  private Handler handler;
  private boolean challenged;
  private String passkey;
  private boolean cancelled;

  public FdbtAuthenticator(Handler handler) {
    this.handler = handler;
    this.challenged = false;
    this.cancelled = false;

    this.passkey = null;
  }

  @Override
  public ObexCredentials onAuthChallenge(String description, boolean userIdRequired, boolean fullAccess)
  {
    // Posts message 5003, then waits in wait() on this object while both challenged and cancelled
    // are false.
    waitForChallenge();
    // A missing, blank or whitespace-only passkey answers with null credentials.
    return this.passkey != null && this.passkey.trim().length() != 0?new ObexCredentials(null, this.passkey.getBytes()) : null;
  }

  @Override
  public byte[] onAuthResponse(byte[] data)
  {
    return null;
  }

  private void waitForChallenge()
  {
    Message msg = Message.obtain(this.handler);
    // authentication challenge message
    msg.what = 5003;
    msg.sendToTarget();
    synchronized (this) {
      while (!challenged && !cancelled) {
        try {
          // An interrupt is only logged. The loop re-checks both flags and keeps waiting.
          wait();
        } catch (InterruptedException e) {
          Logger.error("FdbtAuthenticator", "Interrupted while waiting on isChalled");
        }
      }
    }
  }


  public final synchronized void setChallenged(boolean challenged) {
    this.challenged = challenged;
    notifyAll();
  }

  public final synchronized void setCancelled(boolean cancelled) {
    this.cancelled = cancelled;
    notifyAll();
  }
}
