/*
 * Wraps one RFCOMM connection to a Bluetooth device: openSocket connects and starts a
 * MonitorThread, send writes a packet, receive polls the input until a ResponseChecker accepts the
 * gathered bytes, and close stops the monitor and then closes the streams. The fields
 * timeoutMillis, idle, lastActivityTime and stopRequested are shared with MonitorThread, which
 * closes the socket when a send stays non-idle past its timeout. After closeSocket has run, the
 * stream fields are null, so send and receive return 104 until the next open. Progress is reported
 * through the optional Handler.
 */
package com.quanonix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.quanonix.BaseThread;
import com.quanonix.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class BtCommHelper {
	/**
	 * Default service UUID; openWithRetries, openPort and openSocket each take their own UUID
	 * parameter instead of reading this field.
	 */
	public static final UUID serviceUuid = UUID.fromString("00006675-7475-7265-6469-616C62756D70");	 
	
	protected InputStream inputStream = null;/* 蓝牙通讯输入流 */
	protected OutputStream outputStream = null;/* 蓝牙通讯输出流 */
	protected BluetoothSocket socket = null;/* 蓝牙设备连接句柄 */
	/**
	 * Must be set with setResponseChecker before receive gets data, because receive calls it
	 * without a null check.
	 */
	private ResponseChecker responseChecker;/* 数据包校验 */
	
	/**
	 * Written by send and read by MonitorThread, which compares it with the time passed since
	 * lastActivityTime.
	 */
	int timeoutMillis = 0;/* 接收数据包超时时间 */ 	
	boolean stopRequested = false;
	/**
	 * False only while send is writing; MonitorThread skips the timeout check while it is true.
	 */
	boolean idle = true;
	long 	lastActivityTime = 0;
	
	/* for monitor Thread */
	private Handler handler = null;
	private Thread  monitorThread = null;
	/**
	 * Set to true by MonitorThread when its loop ends; waitForMonitorThreadExit polls it.
	 */
	boolean 		monitorExited = false;

	private Context context = null;

	private BluetoothDevice device;
	
	public BtCommHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * Use this constructor, or setDevice after the other one, before opening, since openSocket and
	 * fetchUuids use device without a null check.
	 */
	public BtCommHelper(Context ctx, BluetoothDevice btDev, Handler prgHandler) {
		this.context = ctx;
		device = btDev;
		handler = prgHandler;
	}
	
	private synchronized void setTimeoutMillis(int value) {
		timeoutMillis = value;
	}
	
	private synchronized void setLastActivityTime(long value) {
		lastActivityTime = value;
	}
	
	private synchronized void setIdle(boolean value) {
		idle = value;
	}
	
	/**
	 * Sets stopRequested and interrupts the monitor so that a sleeping pass wakes and sees the
	 * flag, then polls monitorExited up to 10 times every 500 ms, about 5 seconds at most. If the
	 * limit is reached, i ends at 11 and the debug line is skipped; monitorThread is cleared in
	 * both cases.
	 */
	private void waitForMonitorThreadExit() {
		Logger.debug("btcommhelper", "enter function WaitForMonitorThreadExit");

		int i = 0;
		stopRequested = true;
		if (monitorThread != null) {
			monitorThread.interrupt();
			while ((i++ < 10) && !monitorExited) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// the loop ended because the monitor thread exited, not because of the retry limit
			if (i <= 10) {
				Logger.debug("btcommhelper", "Monitor thread has been terminated.");
			}
		}
		monitorThread = null;
		Logger.debug("btcommhelper", "exit function WaitForMonitorThreadExit");
	}
	
	/**
	 * Closes input, output and socket each in its own try, so a failure on one still closes the
	 * rest. Each field is nulled, so a later call, such as one from MonitorThread, only logs. The
	 * lock is the class object, so closing is serialized across every instance.
	 */
	final void closeSocket() {
        Logger.debug("btcommhelper", "enter function CloseSocket");
        
		synchronized (BtCommHelper.class) {
			try {
				if (inputStream != null) {
					Logger.debug("btcommhelper", "close inputstream");
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
	            Logger.exception("btcommhelper", e.getMessage(), e.getCause());
			}
			
			try {
				if (outputStream != null) {
					Logger.debug("btcommhelper", "close outputstream");
					outputStream.close();
					outputStream = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.exception("btcommhelper", e.getMessage(), e.getCause());
			}
			
			try {
				if (socket != null) {
					Logger.debug("btcommhelper", "close socket");
					socket.close();
					socket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
	            Logger.exception("btcommhelper", e.getMessage(), e.getCause());
			}
		}
        Logger.debug("btcommhelper", "exit function CloseSocket");
	}

	/**
	 * Returns 0 with the complete packet in buffer.data, 104 without an open stream, 101 on an
	 * IOException, and 100 on timeout or when BaseThread.lastStatus is 0. The timeout counts from
	 * the start of the loop, not from the last byte: with timeoutMillis 3000, pieces that keep
	 * arriving but never pass isComplete still end with 100 after about 3 seconds.
	 */
	public int receive(DataBuffer buffer, int timeoutMillis) {
		Logger.debug("btcommhelper", "bt recv in");

		if (inputStream == null) {
			Logger.error("btcommhelper", "in function recv: input is null");
			return 104;
		}

		int len = 0;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// Bounds one read call; longer responses arrive over several passes and are joined in
		// byteArrayOutputStream.
		byte[] readBuffer = new byte[5130];
		
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		long loopBegin = System.currentTimeMillis();
		
		do {
			try {
				if (BaseThread.lastStatus == 0) {
					Logger.error("btcommhelper", "bt recv, but cancel clicked.");
					break;
				}
				
				// Polling available() keeps the loop out of a blocking read while no data waits,
				// so the timeout and cancel checks run every 50 ms.
				len = inputStream.available();
				if (len == 0) {
					long now = System.currentTimeMillis();
					// With timeoutMillis 0, the first empty poll ends the call.
					if (now - loopBegin >= timeoutMillis)
					{
						Logger.debug("btcommhelper", "bt recv timeout: " + timeoutMillis);
						break;
					}

					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						Logger.debug("btcommhelper", "bt recv sleep exception");
	                    Logger.exception("btcommhelper", e.getMessage(), e.getCause());
						e.printStackTrace();
					}
					continue;
				}
				Logger.debug("btcommhelper", "len = " + len);
				hideProgress();
				int bytesRead = inputStream.read(readBuffer);
				Logger.debug("btcommhelper", "bt read len: " + bytesRead);
				if (bytesRead > 0) {
					byteArrayOutputStream.write(readBuffer, 0, bytesRead);
			        Logger.info("btcommhelper", "System.arraycopy success, total length: " + byteArrayOutputStream.toByteArray().length);
					// The checker gets every byte gathered in this call, not just the latest read,
					// so a response split across reads is judged as a whole.
					if (responseChecker.isComplete(byteArrayOutputStream.toByteArray())) {
			            buffer.data = new byte[byteArrayOutputStream.toByteArray().length];
						System.arraycopy(byteArrayOutputStream.toByteArray(), 0, buffer.data, 0, byteArrayOutputStream.toByteArray().length);
			            Logger.debug("btcommhelper", "The received data is complete and its length is " + buffer.data.length);
						return 0;	
					} else {
						Logger.debug("btcommhelper", "The received data is incomplete and its length is " + byteArrayOutputStream.toByteArray().length);
					}			
				} else {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
			            Logger.exception("btcommhelper", e.getMessage(), e.getCause());	
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				Logger.exception("btcommhelper", e.getMessage(), e.getCause());
				Logger.error("btcommhelper", "Bluetooth Error = " + String.valueOf(108));
				return 101;
			}

			// Checked again after a read that did not complete the packet, so a steady trickle of
			// data cannot keep the call alive past timeoutMillis.
			long now = System.currentTimeMillis();
			if (now - loopBegin >= timeoutMillis) {
				break;
			}
		} while (true);

		Logger.debug("btcommhelper", "bt recv out");
		/* timed out or cancelled */
		return 100;
	}
	
	/**
	 * Calls openPort with discovery up to 10 times and sleeps 1 second after each failed attempt,
	 * returning the last code, 0 on success. A UiException from openSocket is not caught here, so
	 * it ends the retries at once.
	 */
	public int openWithRetries(UUID serviceUuid) throws UiException {
		int openRet = 1;
		
		for (int i = 0; i < 10; i++) {
			openRet = openPort(serviceUuid, true);
			if (openRet == 0)
				break;
			
			try {
				Thread.sleep(1000);
			} catch (Exception e) {e.printStackTrace();}
		}
		
		return openRet;
	}
	
	public int openPort(UUID serviceUuid, boolean doDiscovery) throws UiException {
		return openSocket(serviceUuid, doDiscovery, true);
	}

	/**
	 * Stops any adapter discovery, optionally fetches SDP UUIDs, connects a new RFCOMM socket,
	 * takes its streams and starts a fresh MonitorThread. Returns 0 on success. On an IOException
	 * it closes the socket and, depending on the exception message, either throws UiException or
	 * returns 103. When checkStatus is true, progress is shown before the attempt and hidden after
	 * it.
	 */
	public int openSocket(UUID serviceUuid, boolean doDiscovery, boolean checkStatus) throws UiException {
        System.out.println("open port:" + serviceUuid);

		Logger.debug("btcommhelper", "enter function Open");
		
		try {
			if (checkStatus) {
				showProgress();
			}
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			btAdapter.cancelDiscovery();

			if (doDiscovery) {
				Logger.debug("btcommhelper", "fetch uuid before connect");
				fetchUuids();
			}
			
			socket = device.createRfcommSocketToServiceRecord(serviceUuid);
			Logger.debug("btcommhelper", "begin to connect: ");
			// Blocks until the link is up or fails with IOException.
			socket.connect();
			Logger.debug("btcommhelper", "connect successfully: ");

			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			
			/* start the monitor */
			stopRequested = false;
			monitorThread = new MonitorThread(this);
			// Reset before start, so waitForMonitorThreadExit waits for this thread and not for an
			// earlier one.
			monitorExited = false;
			Logger.debug("btcommhelper", "start monitor thread");
			monitorThread.start();
		} catch (IOException e) {
			if (checkStatus) {
				hideProgress();
			}
			
			e.printStackTrace();
			try {
				Logger.warn("btcommhelper", "close socket");
				if (socket != null) {
					socket.close();
					socket = null;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
            Logger.exception("btcommhelper", e.getMessage(), e.getCause());
			// Only these three messages reach the caller as UiException; every other IOException
			// becomes 103, with the logged number (106, 110 or 103) telling the cases apart.
			if ("Connection refused".equalsIgnoreCase(e.getMessage()) || 
					"read failed, socket might closed or timeout, read ret: -1".equalsIgnoreCase(e.getMessage()) ||
					"socket failed to connect".equalsIgnoreCase(e.getMessage())) {
				Logger.warn("btcommhelper", "Bluetooth Error = " + String.valueOf(107));
				throw new UiException();
			} else if ("Service discovery failed".equalsIgnoreCase(e.getMessage())) {
				Logger.warn("btcommhelper", "Bluetooth Error = " + String.valueOf(106));
				if (doDiscovery) {
					fetchUuids();
				}
				
				return 103;
			} else if ("Software caused connection abort".equalsIgnoreCase(e.getMessage())) {
				Logger.warn("btcommhelper", "Bluetooth Error = " + String.valueOf(110));
				return 103;
			} else {
				Logger.warn("btcommhelper", "Bluetooth Error = " + String.valueOf(103));
				return 103;
			}
		} finally {
			if (checkStatus) {
				hideProgress();
			}
		}

		Logger.debug("btcommhelper", "exit function Open");
        System.out.println("Exit OpenPort");
		return 0;
	}

	/**
	 * Returns 104 without an open stream and 0 once the data is written and flushed; a write
	 * failure throws BluetoothIoException. Example: with timeoutMillis 5000, if write and flush
	 * take longer than 5000 ms, MonitorThread, which rechecks every 500 ms, closes the socket
	 * within about half a second of the limit.
	 */
	public int send(byte[] data, int timeoutMillis) throws BluetoothIoException {
		if (outputStream == null) {
			Logger.error("btcommhelper", "in function Send: output is null");
			return 104;
		}
		
		// while idle is false the monitor thread closes the socket once the timeout has elapsed
		setTimeoutMillis(timeoutMillis);
		long now = System.currentTimeMillis();
		setLastActivityTime(now);
		setIdle(false);

		try {
			outputStream.write(data);
			outputStream.flush();
			// Restored on both paths so the monitor stops watching once the write is over.
			setIdle(true);
		} catch (IOException e) {
			e.printStackTrace();
            Logger.exception("btcommhelper", e.getMessage(), e.getCause());
			Logger.error("btcommhelper", "Bluetooth Error = " + String.valueOf(108));
			setIdle(true);
			throw new BluetoothIoException("Send exception!");
		}

		return 0;
	}
	
	/**
	 * Registers a BTSDPReceiver for the UUID broadcast, starts an SDP query and polls
	 * receiver.done every 100 ms up to 100 times, about 10 seconds. Returns receiver.uuids as it
	 * stands then, or null if an exception came first. The receiver is unregistered whenever it
	 * was created.
	 */
	public ArrayList fetchUuids() {
    	Logger.debug("btcommhelper", "enter function getFetchUuidsWithSdp");
		
    	ArrayList uuids = null;
    	BTSDPReceiver receiver = null;
		try {
			receiver = new BTSDPReceiver(device);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.device.action.UUID");
			context.registerReceiver(receiver, filter);
			
			boolean fetchRet = device.fetchUuidsWithSdp();
			if (!fetchRet) {
				Logger.info("btcommhelper", "Function fetchUuidsWithSdp returned false: the sanity check fails");
			}
			
			int timeout = 0;
	        while (!receiver.done && timeout++ < 100) {
	        	try {
	        		Thread.sleep(100);
	        	} catch (InterruptedException e) {
	        		e.printStackTrace();
	        	}
	        }
	        if (!receiver.done && timeout >= 100) {
	        	Logger.error("btcommhelper", "fetchUuidsWithSdp is timeout.");
	        }
	        uuids = receiver.uuids;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        if (receiver != null) {
        	context.unregisterReceiver(receiver);
        }
    	Logger.debug("btcommhelper", "exit function getFetchUuidsWithSdp");    
        return uuids;
	}
	
	/**
	 * The new device is used from the next openSocket or fetchUuids on; the handler takes effect
	 * for the next progress message.
	 */
	public void setDevice(BluetoothDevice dev, Handler prgHandler) {
		device = dev;
		handler = prgHandler;
	}
	
	public void setResponseChecker(ResponseChecker p_checker) {
		responseChecker = p_checker;
	}
	
    /**
     * Sends message code 10 with arg1 1; hideProgress sends the same code with arg1 0. Both do
     * nothing without a handler.
     */
    public void showProgress() {
    	if(handler != null) {
    		handler.sendMessage(handler.obtainMessage(10, 1, 0));
    	}
    }
    
    public void hideProgress() {
    	if(handler != null) {
    		handler.sendMessage(handler.obtainMessage(10, 0, 0));
    	}
    }
    
    /**
     * Stops the monitor before closing the socket, so the monitor cannot start another close while
     * teardown runs.
     */
    public void close() {
    	Logger.debug("btcommhelper", "enter function close");
    	
    	/* clean the progress bar */
		hideProgress();	
		
    	waitForMonitorThreadExit();
    	closeSocket();
    	
    	Logger.debug("btcommhelper", "exit function close");
    }
}
