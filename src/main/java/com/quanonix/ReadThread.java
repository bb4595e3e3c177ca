/*
 * Base for threads that read from a Bluetooth device: the constructor takes the device, UUIDs,
 * channel and policy from the session, creates a BtCommHelper and registers on sendThread so
 * handle can receive stop requests. run calls readLoop, which repeats the onBeforeRead hook while
 * resultCode is 103 or 105, pausing for the UI between passes. The outcome is posted as message
 * 101 on recvThread, which ParseThread.handle reads. Helpers retry opening a port, send and
 * receive bytes, and report progress through the session handler.
 */
package com.quanonix;

import android.bluetooth.BluetoothDevice;
import android.os.Message;

import com.quanonix.bluetooth.BluetoothIoException;
import com.quanonix.bluetooth.BtCommHelper;
import com.quanonix.bluetooth.DataBuffer;
import com.quanonix.bluetooth.UiException;
import com.quanonix.data.SyncSession;
import com.quanonix.log.Logger;

import java.util.UUID;

public abstract class ReadThread extends BaseThread implements MessageListener {
    /**
     * readLoop spins while this is true, checking every 100 ms; another thread must clear it for
     * the loop to continue.
     */
    public volatile boolean waitingForUi = false;
    public boolean cancelled = false;
    public boolean uiError = false;
    private final String tag = "ReadThread";
    protected BluetoothDevice device;
    protected BtCommHelper connection;
    public String deviceLabel = "Unkown XXX";
    private final int maxRetries = 3;
    protected final int timeout = 20000;
    /**
     * Static and reset by each constructor; set true when readLoop gives up after repeated 103
     * results.
     */
    public static boolean progressFlag = false;
    protected String serviceName = null;
    protected String[] uuids = null;
    protected int channel = 0;
    protected String policy = "";

    protected int retryCount=0;
    protected final int attemptLimit = 3;

    /**
     * Called at the start of every readLoop pass; empty here, so resultCode stays 0 and the loop
     * ends after one pass unless an override sets 103 or 105.
     */
    protected void onBeforeRead() {
    }

    protected void reportProgress(int percent) {
        if (lastStatus != 0) {
            handler.sendMessage(handler.obtainMessage(406, percent, 0));
        }
    }

    public ReadThread(SyncSession session) {
        device = session.componentSettings.device;
        this.context = session.context;
        uuids = session.componentSettings.uuids;
        connection = new BtCommHelper(context, device, session.handler);

        serviceName = session.componentSettings.serviceName;
        channel = session.state;
        sessionType = session.moduleType;
        handler = session.handler;
        // Registering on sendThread lets handle receive the 104 stop request.
        sendThread.register(this);

        //Reset it each time.
        ReadThread.progressFlag = false;
        this.cancelled = false;

        this.deviceLabel = session.deviceName;
        this.policy = session.parserSettings.policy;
    }

    /**
     * Reads the integer resource progress_rw_8 from the com.quanonix package; 0 disables progress,
     * while a missing resource or any lookup exception leaves it enabled.
     */
    private boolean shouldShowProgress() {
        boolean ret = true;
        try {
            int progress_config = this.context.getResources().getIdentifier("progress_rw_8", "integer", "com.quanonix");
            if (progress_config != 0) {
                int progress = this.context.getResources().getInteger(progress_config);
                ret = progress == 0 ? false : true;
            }
        } catch (Exception ex) {

        }
        return ret;
    }

    /**
     * Makes up to 10 openPort attempts one second apart and returns the last code; a UiException
     * from openPort ends the attempts at once.
     */
    private int connectWithRetry(UUID uuid) throws UiException {
        int code = 0;
        boolean throwException = true;
        for (int retry = 0; retry < 10; retry++) {
            code = connection.openPort(uuid, throwException);
            if (code == 0) {
                break;
            } else {
                try {
                    Thread.sleep(1000); //sleep for 1 second
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return code;
    }

    //Receives data over the bluetooth connection.
    public int recvData(DataBuffer buffer, int amountToRead) throws CommandException {
        int returnCode = 0;

        Logger.trace("Enter recv()");
        try {
            //receive data using bluetooth connection
            returnCode = connection.receive(buffer, amountToRead);

            if (returnCode != 0) {
                Logger.warn(tag, "***Received failure. Return Code:" + returnCode);
                throw new CommandException();
            }
        } catch (Exception e) {
            Logger.error(tag, "ERROR: Cause:");
            e.printStackTrace();
            throw new CommandException();
        }
        Logger.trace("Exit recv()");
        return returnCode;
    }

    /**
     * Needs at least one UUID in the session. A nonzero code goes to checkResult and then becomes
     * CommandException; on success message 409 is sent, then progress 8 if enabled.
     */
    public int connectFirstUuid() throws UiException, CommandException {
        int code = connectWithRetry(UUID.fromString(uuids[0]));
        checkResult(code, 1);
        if (code != 0) {
            //throw an exception
            //handle error
            throw new CommandException();
        }
        this.handler.sendMessage(this.handler.obtainMessage(409));

        if (shouldShowProgress()) {
            handler.sendMessage(handler.obtainMessage(406, 8, 0));
        }
        return code;
    }

    public int connectUuid(UUID uuid) throws UiException, CommandException {
        int code = connectWithRetry(uuid);
        checkResult(code, 1);
        if (code != 0) {
            //throw an exception
            //handle error
            throw new CommandException();
        }
        this.handler.sendMessage(this.handler.obtainMessage(409));

        if (shouldShowProgress()) {
            handler.sendMessage(handler.obtainMessage(406, 8, 0));
        }
        return code;
    }

    /**
     * Unlike connectUuid, progress 8 is sent only when completedSDP_UUID is true, and before
     * message 409 rather than after.
     */
    public int connectWithProgress(UUID uuid, boolean completedSDP_UUID) throws UiException, CommandException {
        int code = connectWithRetry(uuid);
        checkResult(code, 1);
        if (code != 0) {
            //throw an exception
            //handle error
            throw new CommandException();
        }
        if (completedSDP_UUID && shouldShowProgress()) {
            handler.sendMessage(handler.obtainMessage(406, 8, 0));
        }
        this.handler.sendMessage(this.handler.obtainMessage(409));

        return code;
    }

    /**
     * Closes the port if one was created, logging close failures, and reports progress 70 unless
     * status is 0.
     */
    public void closeConnection() {
        Logger.notice("ReadThread", "Begin Close Bluetooth.");
        try {
            if (connection != null) connection.close();
        } catch (BluetoothIoException e) {
            e.printStackTrace();
        }
        if (lastStatus != 0) {
            handler.sendMessage(handler.obtainMessage(406, 70, 0));
        }
    }

    //close connection and update UI
    public void closeAndNotify(Boolean shouldUpdate) {
        Logger.notice("ReadThread", "Begin Close Bluetooth.");
        try {
            if (connection != null) connection.close();
        } catch (BluetoothIoException e) {
            e.printStackTrace();
        }

        if (shouldUpdate) {
            if (lastStatus != 0) {
                handler.sendMessage(handler.obtainMessage(406, 70, 0));
            }
        }
    }

    public int sendData(byte[] data, int length) throws CommandException {
        int returnCode = 0;

        Logger.trace("Enter send()");
        try {
            //send data
            returnCode = connection.send(data, length);

            if (returnCode != 0) {
                Logger.warn(tag, "***Sent failure. Return Code:" + returnCode);
                throw new CommandException();
            }
        } catch (Exception e) {
            Logger.error(tag, "ERROR: Cause:");
            e.printStackTrace();
            throw new CommandException();
        }
        Logger.trace("Exit send()");
        return returnCode;
    }

    /**
     * Message 104 with arg1 2 sets stopFlag, which isStopped reports; ParseThread posts it on
     * sendThread after receiving 105 with arg1 3.
     */
    @Override
    public synchronized void handle(Message msg) {
        switch (msg.what) {
            case 104: {
                if (msg.arg1 == 2) {
                    stopFlag = true;
                }
                break;
            }
        }
    }

    public synchronized boolean isStopped() {
        return (lastStatus == 0 || stopFlag == true);
    }

    /**
     * Each pass resets resultCode and runs onBeforeRead. Attempt starts at 1 and grows on each
     * 103, which sends 403 and waits for the UI; the fourth 103 finds attempt 4 above attemptLimit
     * 3, sends 404 and ends with 103. Result 105 sends 411 and waits; any other result,
     * cancellation or status 0 ends the loop.
     */
    protected void readLoop() {
        int attempt = 1;
        do {
            resultCode = 0;

            waitingForUi = false;
            if (cancelled == true) {
                break;
            }
            onBeforeRead();

            if (lastStatus == 0) {
                resultCode = 4;
                break;
            }

            // give up reconnecting after too many attempts
            if (attempt > attemptLimit && resultCode == 103) {
                progressFlag = true;
                handler.sendMessage(handler.obtainMessage(404));
                break;
            } else if (resultCode == 103) {
                attempt++;
                waitingForUi = true;
                handler.sendMessage(handler.obtainMessage(403));
            } else if (resultCode == 105) {
                waitingForUi = true;
                handler.sendMessage(handler.obtainMessage(411));
            } else {
                break;
            }
            // wait until waitingForUi is cleared
            while (waitingForUi == true) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } while (resultCode == 103 || resultCode == 105);
        // The result goes to recvThread as message 101: arg1 0 on success, otherwise arg1 1 with
        // the code as the third argument.
        closeConnection();
        if (resultCode == 0) {
            Logger.info(tag, "Read Thread Success!!");
            recvThread.post(101, 0, 0);
        } else {
            Logger.info(tag, "Read Thread fail!! Error code = " + resultCode);
            recvThread.post(101, 1, resultCode);
        }
    }

    @Override
    public void run() {
        active = true;
        resultCode = 0;
        try {
            this.readLoop();
        } catch (Exception ex) {
            resultCode = 1;
            ex.printStackTrace();
            Logger.warn(tag, "Read Thread fail!! Error code = " + resultCode);
            recvThread.post(101, 1, resultCode);
        }
        // Closes again here so the port is released even when readLoop threw.
        closeConnection();
        sendThread.unregister();
        active = false;
    }
}
