package com.quanonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RFCOMM service UUIDs (upper case, as BtCommHelper.fetchUuids lists them) and the query of a
 * remote phone's model: AT+GMM over the DUN port, or the PC Suite OBEX capability object.
 */
public class BluetoothConfig {
    /** This app's own OBEX server (fdbtserver) on an old Android phone. */
    public static final String DMI_UUID = BtCommHelper.serviceUuid.toString().toUpperCase();
    public static final String SERVICE_UUID = DMI_UUID;
    /** Dial-up networking: the AT command port. */
    public static final String DEFAULT_UUID = "00001103-0000-1000-8000-00805F9B34FB";
    /** Phonebook access server. */
    public static final String ALTERNATE_UUID = "0000112F-0000-1000-8000-00805F9B34FB";
    /** A phone listing this is asked for its model over AT. */
    public static final String WHITELIST_ENTRY = DEFAULT_UUID;
    /** A phone listing this (PC Suite) is asked for its model over OBEX. */
    public static final String BLACKLIST_ENTRY = "00005005-0000-1000-8000-0002EE000001";

    private final String TAG = "BluetoothConfig";
    private final int BLUETOOTH_TIMEOUT = 10000;
    private final Context context;
    private BluetoothDevice device = null;
    private Handler handler = null;
    private BtCommHelper connection = null;

    public BluetoothConfig(Context context) {
        this.context = context;
    }

    /**
     * Must run before the queries. An AT reply counts as complete once a final OK or ERROR line
     * appears anywhere in the buffer.
     */
    public void init(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
        connection = new BtCommHelper(context, device, handler);
        connection.setResponseChecker(new ResponseChecker() {
            @Override
            public boolean isComplete(byte[] response) {
                String str = new String(response);
                return str.indexOf("\r\nOK\r\n") != -1 || str.indexOf("\r\nERROR\r\n") != -1;
            }
        });
    }

    public boolean isAndroid(ArrayList uuids) {
        return uuids.contains(DMI_UUID);
    }

    /**
     * AT, ATE0V1, AT+GMM over DUN; the model is read from the last reply. When DUN cannot be
     * opened, the PC Suite query is tried; a refused connect is rethrown only when that finds no
     * model either.
     */
    public String queryModel() throws UiException {
        String model = "";
        DataBuffer response = new DataBuffer();

        int status;
        try {
            status = connection.openPort(UUID.fromString(WHITELIST_ENTRY), false);
        } catch (Throwable e) {
            e.printStackTrace();
            model = queryModelFallback();
            if (model.length() == 0 && e instanceof UiException) {
                throw (UiException) e;
            }
            return model;
        }
        if (status != 0) {
            return queryModelFallback();
        }

        try {
            // The reply to the bare AT only drains the channel; the next receive overwrites it.
            connection.send("AT\r".getBytes(), 2000);
            connection.receive(response, 5000);

            // ATE0 turns off command echo and V1 selects verbose result codes.
            if (connection.send("ATE0V1\r".getBytes(), 5000) == 0) {
                connection.receive(response, 5000);
            }

            if (connection.send("AT+GMM\r".getBytes(), 5000) == 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connection.receive(response, BLUETOOTH_TIMEOUT / 5);
            }
        } catch (BluetoothIoException e) {
            e.printStackTrace();
            connection.close();
            return model;
        }
        connection.close();

        if (response.data != null) {
            String text = new String(response.data);
            Log.i(TAG, text);

            // Only when the buffer starts with a stray OK, every "\r\nOK\r\n" in it is removed.
            if (text.indexOf("\r\nOK\r\n") == 0) {
                text = text.replace("\r\nOK\r\n", "");
            }

            // The first line, with an optional "+GMM: " prefix: "\r\n+GMM: X100\r\n" gives X100.
            Matcher m = Pattern.compile("\r*\n*(?:\\+GMM:)? ?(.+?)\r+\n+").matcher(text);
            // A quoted MODEL= value takes priority: +GMM: "MODEL=V3" gives V3.
            Matcher mMoto = Pattern.compile(".+\"MODEL=(.+?)\"").matcher(text);

            if (mMoto.find()) {
                MatchResult result = mMoto.toMatchResult();
                model = result.group(1);
            } else if (m.find()) {
                MatchResult result = m.toMatchResult();
                model = result.group(1);
            }
            model = model.trim();

            // Any model text containing BlackBerry is reduced to that single word.
            if (model.indexOf("BlackBerry") != -1) {
                model = "BlackBerry";
            }
        }
        return model;
    }

    /**
     * PC Suite OBEX: CONNECT, GET of the capability object (possibly over several replies),
     * DISCONNECT; the model is the object's General/Model. Any failure gives "".
     */
    public String queryModelFallback() throws UiException {
        String model = "";
        BtCommHelper obex = new BtCommHelper(context, device, handler);
        // a reply is complete once the OBEX packet length in bytes 1-2 matches the received size
        obex.setResponseChecker(new ResponseChecker() {
            @Override
            public boolean isComplete(byte[] buf) {
                return buf.length >= 3 && (((buf[1] << 8) & 0xFF00) | (buf[2] & 0xFF)) == buf.length;
            }
        });

        try {
            if (obex.openPort(UUID.fromString(BLACKLIST_ENTRY), false) != 0) {
                return model;
            }
            ObexSession session = new ObexSession();
            DataBuffer response = new DataBuffer();
            if (obex.send(session.buildConnectRequest(), BLUETOOTH_TIMEOUT) != 0
                    || obex.receive(response, BLUETOOTH_TIMEOUT) != 0
                    || !session.handleConnectResponse(response.data)) {
                return model;
            }
            // One GET per pass, each adding a body chunk.
            session.buildCapabilityRequest();
            while (true) {
                if (obex.send(session.buildGetObjectRequest(), BLUETOOTH_TIMEOUT) != 0
                        || obex.receive(response, BLUETOOTH_TIMEOUT) != 0
                        || !session.handleGetObjectResponse(response.data)) {
                    return model;
                }
                if (session.isSuccess()) {
                    byte[] capability = session.assembleObjectData();
                    // The disconnect reply is not read; a failure here still lets the model be
                    // returned. The wait lets the phone take the disconnect before the close.
                    try {
                        obex.send(session.buildDisconnectRequest(), BLUETOOTH_TIMEOUT);
                        Thread.sleep(3000);
                    } catch (Exception e) {
                    }
                    if (session.parseDeviceModel(capability)) {
                        model = session.getDeviceModel();
                    }
                    return model;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return model;
        } finally {
            obex.close();
        }
    }
}
