package com.quanonix.service;

import static org.robolectric.Shadows.shadowOf;

import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A screen's side of a bound service: the callback it registers and the messages that come back. */
class MessageLog extends RemoteServiceCallbackStub {
    final List<DMIMessage> messages = new ArrayList<>();

    @Override
    public void onMessage(DMIMessage msg) {
        // Transfer codes (4xx) can only come from the process-wide transfer runner of an earlier
        // test's run, which a new process would not have.
        if (msg.what < 400) messages.add(msg);
    }

    /**
     * Binds like the screens' ServiceConnections: asInterface on the binder, then registerCallback.
     * release() ends the process on a device; here the shared callback list and message cache start
     * as a new process has them.
     */
    SvrAllInterface connect(IBinder binder) throws Exception {
        Field killed = RemoteCallbackList.class.getDeclaredField("mKilled");
        killed.setAccessible(true);
        killed.setBoolean(DMIService.remoteCallbacks, false);
        DMIService.clients.clear();
        SvrAllInterface remote = SvrAllStub.asInterface(binder);
        remote.registerCallback(this);
        return remote;
    }

    /** Runs the main looper until a message with this code has come back; returns the newest one. */
    DMIMessage await(int what, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).what == what) return messages.get(i);
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("no message " + what + " in " + codes());
            Thread.sleep(20);
        }
    }

    List<Integer> codes() {
        List<Integer> codes = new ArrayList<>();
        for (DMIMessage m : messages) codes.add(m.what);
        return codes;
    }
}
