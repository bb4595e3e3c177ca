/*
 * Runs delayed pairing retries. A message whose what equals the owner's pairMessageWhat raises
 * attemptCount and calls startPairing again; all other messages are ignored.
 */
package com.quanonix.service;

import android.os.Handler;
import android.os.Message;

class PairHandler extends Handler
{
    final PairManager owner;

    PairHandler(PairManager pairmanager)
    {
        owner = pairmanager;
    }

    @Override
    public void handleMessage(Message message)
    {
        if (message.what == owner.pairMessageWhat)
        {
            owner.attemptCount = 1 + owner.attemptCount;
            owner.startPairing();
        }
    }
}
