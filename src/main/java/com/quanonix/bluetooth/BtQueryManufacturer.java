/*
 * Asks a remote Bluetooth phone for its model name and returns it as a string, or an empty string
 * on most failures. SetBTRemote stores the device and Handler that the query methods use, and
 * installs a reply check that ends a read at an OK or ERROR line. QueryInfo opens a channel on
 * DUN_UUID_STR, sends AT commands and pulls the model out of the text reply. If that channel
 * cannot be opened, it falls back to QueryNokiaInfo. QueryNokiaInfo first probes NOK_UUID_STR with
 * a throwaway connection, then drives an OBEX connect, capability GET and disconnect exchange
 * through DetectNokiaObex on a second helper whose reply check is packet length.
 */
package com.quanonix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BtQueryManufacturer {
    private final String TAG = "BtQuery_Robin";
    private BluetoothDevice remoteDevice = null;
    public btcommhelper bthelper = new btcommhelper();
    /**
     * Passed as the timeout to the OBEX Send and recv calls; QueryInfo divides it by 5 for the
     * model read.
     */
    private final int BLUETOOTH_TIMEOUT = 10000;
    public static String DUN_UUID_STR = "00001103-0000-1000-8000-00805F9B34FB";
    public static String PBAP_PSE_UUID_STR = "0000112F-0000-1000-8000-00805F9B34FB";
    public static String PBAP_PCE_UUID_STR = "0000112E-0000-1000-8000-00805F9B34FB";
    public static String BDCOM_PBAP_UUID_STR = "00001130-0000-1000-8000-00805F9B34FB";
    public static String NOK_UUID_STR = "00005005-0000-1000-8000-0002EE000001";
    /**
     * Handed to every btcommhelper built here, so SetBTRemote must have run before any query.
     */
    private Handler m_handler = null;

    void BtQueryManufacturer() {

    }

    /**
     * Performs the same steps as SetBTRemote.
     */
    void BtQueryManufacturer(BluetoothDevice btDevice, Handler context) {
        remoteDevice = btDevice;
        bthelper.setCommLister(new ICommCallback() {

            @Override
            public boolean checkDataOver(byte[] buf) {
                String str = new String(buf);
                // The reply counts as complete once the received text holds a whole OK or ERROR
                // result line anywhere in it, not just at the end.
                if (str.indexOf("\r\nOK\r\n") != -1
                        || str.indexOf("\r\nERROR\r\n") != -1)
                    return true;

                return false;
            }
        });
        Log.i("Robin_debug", "Enter SetBTRemote4.");
        m_handler = context;
        bthelper.setRemoteBTDevice(remoteDevice, context);
    }

    public void SetBTRemote(BluetoothDevice remotedevice, Handler context) {
        remoteDevice = remotedevice;
        bthelper.setCommLister(new ICommCallback() {

            @Override
            public boolean checkDataOver(byte[] buf) {
                String str = new String(buf);
                if (str.indexOf("\r\nOK\r\n") != -1
                        || str.indexOf("\r\nERROR\r\n") != -1)
                    return true;

                return false;
            }
        });
        Log.i("Robin_debug", "Enter SetBTRemote4.");
        m_handler = context;
        bthelper.setRemoteBTDevice(remoteDevice, context);
    }

    /**
     * Opens and closes a separate connection only to test for the service; any Throwable,
     * including one from close, yields false.
     */
    public boolean HasNokiaService() {
        Log.e("xxxx", "try nokia uuid");
        UUID nokiid = UUID.fromString(NOK_UUID_STR);
        btcommhelper bluesocket = new btcommhelper(remoteDevice, m_handler);
        boolean bRet = false;
        try {
            if (bluesocket.Open(nokiid) == 0)
                bRet = true;

            bluesocket.close();

        } catch (Throwable e1) {
            bRet = false;
        }

        return bRet;

    }

    public String QueryNokiaInfo() throws ExceptionForUI {
        String strRet = "";
        ByteArrayData arrData = new ByteArrayData();
        if (HasNokiaService()) {
            ByteArrayData Respone = new ByteArrayData();
            btcommhelper btNokiaHelper = new btcommhelper(remoteDevice, m_handler);
            UUID id = UUID.fromString(NOK_UUID_STR);
            // a reply is complete once the OBEX packet length in bytes 1-2 matches the received size
            btNokiaHelper.setCommLister(new ICommCallback() {
                @Override
                public boolean checkDataOver(byte[] buf) {

                    if (buf.length >= 3) {
                        // Masking keeps both bytes unsigned: bytes 0xA0 0x01 0x05 give 0x0105 =
                        // 261, so the read stops once 261 bytes are in.
                        int len = (buf[1] << 8) & 0xFF00 | (buf[2] & 0xFF);
                        if (len == buf.length)
                            return true;
                    }

                    return false;
                }
            });

            DetectNokiaObex nokiaobex = new DetectNokiaObex();

            try{
                // A nonzero return or any Throwable from Open ends the query with an empty string.
                if(btNokiaHelper.Open(id)!=0)
                    return strRet;
		    }catch (Throwable e) {
					e.printStackTrace();
		        return strRet;
		    }

            byte[] data = nokiaobex.getConnectPCSuiteStream();
            if (data == null || data.length == 0)
                return strRet;
            int ret;
            try {
                ret = btNokiaHelper.Send(data, BLUETOOTH_TIMEOUT);
                if (ret != 0) {
                    closeHelper(btNokiaHelper);
                    return strRet;
                }
                ret = btNokiaHelper.recv(Respone, BLUETOOTH_TIMEOUT);
                if (ret != 0) {
                    closeHelper(btNokiaHelper);
                    return strRet;
                }
            } catch (Exception e) {

                closeHelper(btNokiaHelper);
                return strRet;

            }

            // The connect reply must parse before the GET loop starts, because the GET requests
            // reuse the connection header taken from it.
            if (nokiaobex.setConnectResponseStream(Respone.buffer)) {

                if (nokiaobex.initGetCapabilityObject()) {

                    // Each pass sends one GET and feeds its reply back in; the loop leaves only
                    // when the object is finished or on a failure, which returns an empty string.
                    for (; ; ) {
                        byte[] d = nokiaobex.getGetObjectStream();
                        if (d == null || d.length == 0)
                            return strRet;
                        try {
                            ret = btNokiaHelper.Send(d, BLUETOOTH_TIMEOUT);
                            if (ret != 0) {
                                closeHelper(btNokiaHelper);
                                return strRet;
                            }

                            ret = btNokiaHelper.recv(arrData, BLUETOOTH_TIMEOUT);
                            if (ret != 0) {
                                closeHelper(btNokiaHelper);
                                return strRet;
                            }

                        } catch (Exception e) {

                            closeHelper(btNokiaHelper);
                            return strRet;

                        }

                        // A reply with a response code other than continue or success is rejected
                        // here and stops the transfer.
                        if (!nokiaobex.setGetObjectResponseStream(arrData.buffer)) {
                            closeHelper(btNokiaHelper);
                            return strRet;
                        }
                        if(nokiaobex.IsObexFinished()){

                            byte[] result;
                            byte[] b;
                            try {
                                result = nokiaobex.getResult();
                                b = nokiaobex.getDisconnectStream();
                            } catch (Exception e) {
                                closeHelper(btNokiaHelper);
                                return strRet;
                            }
                            try {
                                // The disconnect reply is never read; errors from sending it or
                                // from the 3000 ms sleep are ignored, so a model already gathered
                                // is still returned.
                                btNokiaHelper.Send(b, BLUETOOTH_TIMEOUT);
                                Thread.sleep(3000);
                            } catch (Exception e) {

                            }
                            // The model is set only when the collected bytes parse as XML with a
                            // Model element under General; otherwise the empty string is returned.
                            if (nokiaobex.setCapabilityObject(result)) {
                                strRet = nokiaobex.GetPhoneModel();

                            }
                            try {
                                btNokiaHelper.close();

                            } catch (BluetoothException e) {
                                e.printStackTrace();
                            }
                            return strRet;
                        }

                    }
                }

            }

        }

        return strRet;

    }

    public String QueryInfo() throws ExceptionForUI {
        int ret;
        String strRet = "";
        ByteArrayData Respone = new ByteArrayData();

        UUID id = UUID.fromString(DUN_UUID_STR);

        try {

            // The device and handler are applied again before each Open, so a later SetBTRemote
            // call takes effect here.
            bthelper.setRemoteBTDevice(remoteDevice, m_handler);

            ret = bthelper.Open(id);
        } catch (Throwable e1) {
            e1.printStackTrace();

            // no DUN service: fall back to the Nokia PC Suite OBEX query
            strRet = QueryNokiaInfo();
            String strMsg = e1.toString();
            if (strMsg == null)
                strMsg = "";

            // ExceptionForUI.toString starts with "ExceptionForUI", so this rethrows for that
            // exception type only when the fallback query also returned nothing.
            if (strRet.length() == 0 && strMsg.indexOf("ExceptionForUI") != -1)
                throw new ExceptionForUI();

            return strRet;


        }

        // An error code from Open also falls back, but without the rethrow check above.
        if (ret != 0)
            return QueryNokiaInfo();

        System.out.println("Send1");

        try {
            // Return codes of this first AT exchange are not checked; the exchange serves only to
            // get the modem talking before the real commands.
            ret = bthelper.Send("AT\r".getBytes(), 2000);
            ret = bthelper.recv(Respone, 5000);

            // ATE0V1 turns command echo off and selects verbose result codes, so later replies
            // hold no copy of the command sent.
            ret = bthelper.Send("ATE0V1\r".getBytes(), 5000);
            if (ret == 0) {
                System.out.println("Recv1");
                ret = bthelper.recv(Respone, 5000);
                if (Respone.buffer != null) {
                    String strTemp = new String(Respone.buffer);

                    Log.i(TAG, strTemp);
                }
            }
        } catch (BluetoothException e) {

            e.printStackTrace();
            closeHelper(bthelper);
            return strRet;
        }


        System.out.println("Send2");


        try {
            // AT+GMM is the standard request for the model identification.
            ret = bthelper.Send("AT+GMM\r".getBytes(), 5000);
            if (ret == 0) {
                System.out.println("Recv2");
                try {
                    // Waits one second before reading, then reads with a timeout of
                    // BLUETOOTH_TIMEOUT / 5 = 2000.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ret = bthelper.recv(Respone, BLUETOOTH_TIMEOUT / 5);
                if (Respone.buffer != null) {
                    String strTemp = new String(Respone.buffer);
                    Log.i(TAG, strTemp);
                }
            }
        } catch (BluetoothException e) {
            e.printStackTrace();
            closeHelper(bthelper);
            return strRet;
        }


        try {
            // A failed close returns an empty string even when a reply was already received.
            bthelper.close();
        } catch (Exception e) {
            e.printStackTrace();
            return strRet;
        }

        // Respone is reused by every recv above, so parsing works on the buffer as the last recv
        // left it.
        if (Respone.buffer != null) {
            String strTemp = new String(Respone.buffer);
            Log.i(TAG, strTemp);

            // Runs only when the reply starts with an OK block, and then replace removes every
            // such block: "\r\nOK\r\n\r\nX100\r\n\r\nOK\r\n" becomes "\r\nX100\r\n".
            if (strTemp.indexOf("\r\nOK\r\n") == 0) {
                strTemp = strTemp.replace("\r\nOK\r\n", "");
            }

            // Skips leading CR and LF characters, an optional "+GMM:" prefix and one space, then
            // lazily captures up to the next CR LF run: "\r\n+GMM: X100\r\n" gives "X100".
            Pattern p = Pattern.compile("\r*\n*(?:\\+GMM:)? ?(.+?)\r+\n+");
            Matcher m = p.matcher(strTemp);

            // Matches a quoted MODEL= field that has at least one character before it on the same
            // line: "info \"MODEL=X100\"" gives "X100".
            Pattern pMoto = Pattern.compile(".+\"MODEL=(.+?)\"");
            Matcher mMoto = pMoto.matcher(strTemp);

            // The MODEL= form wins over the plain line form when both match.
            if (mMoto.find()) {
                MatchResult aResult = mMoto.toMatchResult();
                strRet = aResult.group(1);
            } else if (m.find()) {
                MatchResult aResult = m.toMatchResult();
                strRet = aResult.group(1);
            }

            strRet = strRet.trim();

            // Any model containing this literal is reduced to exactly that literal.
            if (strRet.indexOf("BlackBerry") != -1)
                strRet = "BlackBerry";
        }

        return strRet;
    }

    /**
     * Swallows close errors, so the early-return paths can always hand back their empty string.
     */
    private void closeHelper(btcommhelper helper) {
        try {
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
