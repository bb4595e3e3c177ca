/*
 * Calls recreate() on the owning activity when run; Android requires that call on the main thread.
 */
package com.quanonix.ui;

/**
 * Recreates the owning activity.
 *
 */
class RecreateRunnable implements Runnable {
    final ViewHowToEnableBT owner;

    RecreateRunnable(ViewHowToEnableBT owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recreate();
    }
}
