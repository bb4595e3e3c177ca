package com.quanonix.ui;

import android.os.Handler;
import android.os.Message;

import com.quanonix.log.Logger;

/**
 * The handler class for UI. It can pause message handling.
 * It provides an interface for message listener.
 *
 */
public class PausableHandler extends Handler {
    String tag = "UIHandler";
    private MessageListener listener = null;
    /**
     * While true, incoming messages are dropped, not queued, so nothing replays on resume.
     */
    protected boolean paused = false;
    /**
     * Pause the handler for skip UI process.
     */
    public void pause() {
        Logger.info(tag, "handler paused");
        paused = true;
    }

    /**
     * Set msg listener for handleMessage().
     *
     * @param listener The message listener.
     */
    public void setListener(MessageListener listener) {
        // Replaces any earlier listener. Passing null makes every message be dropped.
        this.listener = listener;
    }

    /**
     * Activate the handler, start to process UI message.
     */
    public void resume() {
        Logger.info(tag, "handler actived");
        paused = false;
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        // Messages are discarded when there is no listener or the handler is paused.
        if (listener == null || paused) {
            Logger.debug(tag, "ignore msg: " + msg.what + "   handler addr:" + this);
            return;
        } else {
            listener.onMessage(msg);
        }
    }
}
