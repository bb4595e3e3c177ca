/*
 * On click, opens the app's settings through the owner and then finishes the owner activity.
 */
package com.quanonix.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ViewHowToEnableBT owner;

    CloseClickListener(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openAppSettings();
        owner.finish();
    }
}
