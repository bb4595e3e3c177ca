package com.quanonix.transfer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quanonix.service.DMIMessage;
import com.quanonix.service.DMIRWService;
import com.quanonix.service.RemoteServiceCallbackStub;
import com.quanonix.service.SvrAllInterface;
import com.quanonix.service.SvrAllStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

/** DMIRWService bound as ViewReadWriteData binds it (asInterface, then registerCallback), the messages it sends recorded. */
public class TransferRun extends RemoteServiceCallbackStub {
    public final SvrAllInterface binder;
    private final List<DMIMessage> messages = Collections.synchronizedList(new ArrayList<DMIMessage>());

    public TransferRun(Context context) throws Exception {
        Intent bind = new Intent(context, DMIRWService.class);
        binder = SvrAllStub.asInterface(Robolectric.buildService(DMIRWService.class, bind).create().get().onBind(bind));
        binder.registerCallback(this);
    }

    @Override
    public void onMessage(DMIMessage msg) {
        messages.add(msg);
    }

    /** The messages with this code, in the order they came. */
    public List<DMIMessage> received(int what) {
        List<DMIMessage> found = new ArrayList<DMIMessage>();
        synchronized (messages) {
            for (DMIMessage m : messages) {
                if (m.what == what) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the run reports its end (405 or 407). */
    public void awaitEnd() throws InterruptedException {
        for (int i = 0; i < 1200 && received(405).isEmpty() && received(407).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
