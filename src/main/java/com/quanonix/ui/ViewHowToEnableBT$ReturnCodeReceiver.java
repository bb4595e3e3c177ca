/*
 * Closes the owning ViewHowToEnableBT when the finish broadcast arrives, handing the broadcast's
 * result code to closeActivity, which sets it as the activity result before finishing. This
 * receiver ignores any other action delivered to it.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quanonix.log.Logger;

/**
 * Closes the activity when "com.quanonix.FinishOOBEActivity" arrives. A missing "resultcode"
 * extra is logged as -100 but passed on as RESULT_CANCELED.
 */
public class ViewHowToEnableBT$ReturnCodeReceiver extends BroadcastReceiver {

    /**
     * Activity that supplies the log tag and receives the close call. It is fixed at construction.
     */
    final ViewHowToEnableBT activity;

    public ViewHowToEnableBT$ReturnCodeReceiver(ViewHowToEnableBT activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals( "com.quanonix.FinishOOBEActivity" ))
        {
            Logger.debug(this.activity.tag, "onReceive :" + intent.getIntExtra( "resultcode", -100 ) );
            this.activity.closeActivity(intent.getIntExtra( "resultcode", Activity.RESULT_CANCELED ) );
        }
    }
}
