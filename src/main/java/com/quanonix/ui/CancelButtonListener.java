/*
 * Click listener for the cancel button of ViewReadWriteData; its public cancelled flag is a latch
 * that the dialog listeners and MessageHandler clear to re-arm the button.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.view.View;

import com.quanonix.log.Logger;

/**
 * Cancel button. Repeated presses send the pause (1) only once until something clears cancelled.
 */
class CancelButtonListener extends ButtonClickListener {
    public boolean cancelled;
    final ViewReadWriteData owner;

    public CancelButtonListener(ViewReadWriteData owner, Activity activity, String tag) {
        super(activity, tag);
        this.cancelled = false;
        this.owner = owner;
    }

    /**
     * Synchronized so rapid clicks cannot both pass the check. A failed setMode(1) is only
     * printed, and the cancel dialog still opens.
     */
    private synchronized void cancelPressed() {
        if (!this.cancelled) {
            this.cancelled = true;
            Logger.debug(this.owner.tag, "cancel pressed");
            try {
                this.owner.remoteService.setMode(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.owner.Dlg_cancel_RW();
        }
    }

    @Override
    public void onClick(View v) {
        cancelPressed();
    }
}
