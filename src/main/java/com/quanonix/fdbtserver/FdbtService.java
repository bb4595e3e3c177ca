/*
 * Runs a Bluetooth RFCOMM listener on DMI_UUID and serves OBEX over each accepted socket, driven
 * by start commands and by messages on mHandler. onCreate and parseIntent post message 1 to start
 * the listener, which startRfcommSocketListener runs on a ListenerStartThread after marking
 * mHasStarted; initSocket opens the server socket with retries. For a connection in connSocket,
 * startObexServerSession takes a wake lock, enters the foreground and builds the
 * ObexServerSession. stopObexServerSession undoes this, then either closes the service or listens
 * again. mStop, mHasStarted and the static mCloseRequested are the state shared between these
 * paths and the threads they start.
 */
package com.quanonix.fdbtserver;

import obex.core.ObexServerSession;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;

import com.quanonix.log.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.UUID;

@SuppressWarnings({"FieldCanBeLocal", "UnusedAssignment"})
public class FdbtService extends Service {
    // Set in onCreate from the default adapter; onCreate and onStartCommand treat null as an
    // adapter that is off.
    BluetoothAdapter mAdapter;
    // Volatile because initSocket polls it in its retry loop. closeSocket sets it when the server
    // socket is closed, and an interrupted retry wait sets it too; only the constructor and
    // onCreate clear it.
    private volatile boolean mStop;
    // Holds the startId of the last start command handled while super.onStartCommand returned 1;
    // -1 until then.
    int mStartId = -1;
    static String cachedName = null;
    static long cachedTime = 0;
    private FdbtAuthenticator mAuthenticator = null;
    private ObexServerSession mSession = null;
    BluetoothServerSocket serverSocket = null;
    AcceptThread obexConnection = null;
    BluetoothSocket connSocket = null;
    BluetoothDevice connectedDevice = null;
    private FdbtObexServer mSrvr;
    // True once a listener start is scheduled or begun. closeService and stopObexServerSession
    // clear it, and parseIntent schedules message 1 only while it is false.
    private boolean mHasStarted = false;
    private PowerManager.WakeLock mObexWakeLock = null;
    private TimeoutMonitorThread mTimeOutThread = null;
    private CloseMonitorThread mCloseThread = null;
    // Static, so it is shared by every instance in the process. onStartCommand clears it, and
    // stopObexServerSession reads it to choose between closing the service and listening again.
    public static boolean mCloseRequested = false;
    public static final UUID DMI_UUID = UUID
            .fromString("00006675-7475-7265-6469-616C62756D70");
    // Built in the constructor and passed to FdbtObexServer and to each FdbtAuthenticator, so all
    // of them post to the same queue that carries messages 1 and 2.
    final Handler mHandler;

    // Parameter lists for the reflective lookups in initForegroundMethods: setForeground and
    // stopForeground take one boolean, startForeground takes an int id and a Notification.
    private static final Class[] mSetForegroundSignature = new Class[] {
            boolean.class};
    private static final Class[] mStartForegroundSignature = new Class[] {
            int.class, Notification.class};
    private static final Class[] mStopForegroundSignature = new Class[] {
            boolean.class};

    // Used both for startForeground and for the notify and cancel fallback, so
    // stopForegroundCompat removes the same notification that startForegroundCompat posted.
    private final int NOTIFICATION_ID = 0x1001;
    private NotificationManager mNotificationManager = null;
    private Notification mNotification = null;
    // These argument arrays are reused for each reflective call rather than allocated per call.
    private Object[] mForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];
    // Lock, stream and channel stay open together from a successful acquireFileLock until
    // releaseFileLock.
    private FileLock mFileLock = null;
    private FileOutputStream mLockStream = null;
    private FileChannel mChannel = null;
    // waitForPermission clears it before polling, and its wait ends early as soon as it reads
    // true.
    boolean permissionGranted ;

    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;

    /**
     * Listens to permission changes and report to this service.
     */
    private BroadcastReceiver permissionReceiver  = new ServiceReceiver(this);

    public FdbtService() {
        mAdapter = null;
        mStop = false;

        mHandler = new ServiceHandler(this);
    }

    // Reads the action that BTServiceReceiver copied into the "action" extra. An adapter switched
    // off closes the service and returns. A stop request drops pending start and timeout messages
    // and closes the service but does not return; because closeService has cleared mHasStarted, it
    // reaches the check below and schedules a listener start 500 ms later. Any other action only
    // reaches that check.
    private void parseIntent(Intent intent) {
        Logger.debug("FDBTService", "enter function parseIntent");
        String action = intent.getStringExtra("action");
        Logger.debug("FDBTService", "action is "+action);
        // Integer.MIN_VALUE is the default, so an intent without EXTRA_STATE matches no adapter
        // state such as STATE_OFF.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
        if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
          if(state==BluetoothAdapter.STATE_OFF){
            Logger.debug("FDBTService", "bluetooth adapter is off");
            closeService();
            return;
          }
        } else if(action.equals("com.quanonix.intent.STOP_DMISERVICE")) {
          Logger.info("FDBTService", "com.quanonix.intent.STOP_DMISERVICE");
          // 1: start listener, 2: timeout
          mHandler.removeMessages(1);
          mHandler.removeMessages(2);
          closeService();
        }

        if(!mHasStarted) {
          Logger.debug("FDBTService", "send msg: START_LISTENER");
          mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 500);
        }

        Logger.debug("FDBTService", "exit function parseIntent");
        return;
    }

    // Calls method on this service with args. Any exception, including the NullPointerException
    // from a null method after a failed lookup, is only printed and logged, so foreground
    // switching is best effort.
    private void invokeMethod(Method method, Object[] args) {
        Logger.debug("FDBTService", "invokeMethod");
        try {
          method.invoke(this, args);
        } catch (Exception e) {
          e.printStackTrace();
          Logger.error("FDBTService", e.toString());
        }
        return;
    }

    // Closing the server socket also sets mStop, which ends the retry loop in initSocket. Neither
    // socket field is cleared here, and an IOException from the first close skips the second.
    void closeSocket(boolean closeServerSocket, boolean closeConnSocket)throws IOException{
        Logger.debug("FDBTService", "enter function closeSocket");

        if (closeServerSocket) {
            this.mStop = true;
            if (this.serverSocket != null) {
                this.serverSocket.close();

                Logger.info("FDBTService", "FD bt close mServerSocket");
            }
        }
        if (closeConnSocket && this.connSocket != null) {
            this.connSocket.close();

            Logger.info("FDBTService", "FD bt close mConnSocket");
        }

        Logger.debug("FDBTService", "exit function closeSocket");
    }

    // Uses startForeground(NOTIFICATION_ID, notification) when that method was found. Otherwise it
    // posts the notification and calls setForeground(true), which needs mNotificationManager from
    // initForegroundMethods. The empty Notification is created once and reused on later calls.
    private void startForegroundCompat() {
        Logger.debug("FDBTService", "startForegroundCompat");

        if(isForegroundNeeded()) {
            if (mNotification == null) {
                mNotification = new Notification();
            }

            if (mStartForeground != null) {
                mStartForegroundArgs[0] = Integer.valueOf(NOTIFICATION_ID);
                mStartForegroundArgs[1] = mNotification;
                invokeMethod(mStartForeground, mStartForegroundArgs);

                Logger.debug("FDBTService", "StartForeground");
            } else {
                mNotificationManager.notify(NOTIFICATION_ID, mNotification);
                mForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(mSetForeground, mForegroundArgs );

                Logger.debug("FDBTService", "SetForeground true");
            }
        }
    }

    // Opens, and so truncates, testlock.txt in the files directory and tries a non-blocking
    // exclusive lock. tryLock returns null when another program holds an overlapping lock; if this
    // process already holds one, it throws OverlappingFileLockException instead. Returns true only
    // when a valid lock is held, and only then are the stream and channel left open.
    final boolean acquireFileLock()throws IOException
    {
        boolean locked = false;

        String filePath = getFilesDir() + "/testlock.txt";
        Logger.error("FDBTService", "service: file path: " + filePath);

        mLockStream = new FileOutputStream(filePath);
        mChannel = mLockStream.getChannel();
        mFileLock = mChannel.tryLock();
        if(mFileLock == null) {
            Logger.error("FDBTService", filePath + " have been locked");
            mChannel.close();
            mLockStream.close();
        }
        else if(mFileLock.isValid()){
            Logger.error("FDBTService", filePath + " locked suc");
            locked = true;
        }
        else {
            Logger.error("FDBTService", filePath + " locked failed");
            mFileLock.release();
            mChannel.close();
            mLockStream.close();
            mFileLock = null;
        }

        return locked;
    }

    // Does nothing when no lock is held. An IOException from release or from either close is
    // printed, and mFileLock then stays set.
    final void releaseFileLock()
    {
        if(mFileLock != null) {
            Logger.error("FDBTService", "Release locked ");
            try {
                mFileLock.release();
                mChannel.close();
                mLockStream.close();
                mFileLock = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Mirrors startForegroundCompat: stopForeground(true) also removes the notification, while the
    // fallback cancels it and calls setForeground(false).
    private void stopForegroundCompat() {
        Logger.debug("FDBTService", "stopForegroundCompat");

        if(isForegroundNeeded()) {
            if (mStopForeground != null) {
                mStopForegroundArgs[0] = Boolean.TRUE;
                invokeMethod(mStopForeground, mStopForegroundArgs);

                Logger.debug("FDBTService", "stopForeground");
            } else {
                mNotificationManager.cancel(NOTIFICATION_ID);
                mForegroundArgs[0] = Boolean.FALSE;
                invokeMethod(mSetForeground, mForegroundArgs);

                Logger.debug("FDBTService", "stopForeground false");
            }
        }
    }

    // Returns null so clients cannot bind; the service runs only through start commands.
    @Override
    public IBinder onBind(Intent intent)
    {
    return null;
    }

  // Looks up the fixed package name "com.quanonix", not getPackageName(); if that package is not
  // installed, the exception is printed and no version is logged.
  private void logPackageVersion()
  {
    try {
      String pkgName = "com.quanonix";
      PackageInfo pi = getPackageManager().getPackageInfo(pkgName, 0);
      Logger.debug("FDBTService", String.format("TransferData Version(%s),VersionCode(%s)",pi.versionName,pi.versionCode));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

    // Expects connSocket to hold the accepted connection. The wake lock is acquired at most once
    // and is not reference counted, so the single release in stopObexServerSession or onDestroy
    // frees it.
    final void startObexServerSession()
            throws IOException {
        Logger.debug("FDBTService", "enter function startObexServerSession");

        if(mObexWakeLock == null) {
            // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the
            // screen may turn off.
            mObexWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(1, "StartingExampleObexTransaction");
            mObexWakeLock.setReferenceCounted(false);
            mObexWakeLock.acquire();
        }

      Logger.debug("FDBTService", "start Foreground mode");
      // Entered before the session is built, so the transfer runs in the foreground;
      // stopObexServerSession leaves the foreground as its last step.
      startForegroundCompat();

        this.mSrvr = new FdbtObexServer(this.mHandler, getApplicationContext(), this);
        // Each session gets a fresh authenticator. Both flags are reset, so its onAuthChallenge
        // blocks until setChallenged(true) or setCancelled(true) is called.
        synchronized (this) {
            this.mAuthenticator = new FdbtAuthenticator(this.mHandler);
            this.mAuthenticator.setChallenged(false);
            this.mAuthenticator.setCancelled(false);
        }
        BluetoothSocketConnection connection = new BluetoothSocketConnection(this.connSocket);
        // mSession is what stopObexServerSession and closeService close; each call here replaces
        // it.
        this.mSession = new ObexServerSession(connection, this.mSrvr, this.mAuthenticator);

        Logger.debug("FDBTService", "exit function startObexServerSession");
    }

    // Synchronized on the service, and sets mHasStarted before the thread starts, so parseIntent
    // skips scheduling another start while the flag is set. Each call starts a new
    // ListenerStartThread.
    final synchronized void startRfcommSocketListener() {
        Logger.debug("FDBTService", "enter function startRfcommSocketListener");
        this.mHasStarted = true;

        ListenerStartThread listenerThread = new ListenerStartThread(this);
        listenerThread.start();

        Logger.debug("FDBTService", "exit function startRfcommSocketListener");
    }

    // Makes up to 10 attempts to open the server socket, sleeping 3 s after each failure, so ten
    // failures take about 30 s before returning false. A disabled adapter returns false at once.
    // If mStop is already true, the loop is skipped and the method returns true without opening a
    // socket, because initSocketOK starts as true.
    final boolean initSocket() {
        Logger.debug("FDBTService", "enter function initSocket");
        Logger.info("FDBTService", "FD bluetooth Service initSocket");

        boolean initSocketOK = true;
        int i = 0;
        while ((i < 10) && (!this.mStop)) {
            if (!this.mAdapter.isEnabled()) {
                Logger.debug("FDBTService", "bluetooth adapter is disabled");
                initSocketOK = false;
                break;
            }

            try {
                Logger.debug("FDBTService", "start to bind DMI service to DMIBTUUID ");
                this.serverSocket = this.mAdapter.listenUsingRfcommWithServiceRecord("ExampleDMI",DMI_UUID);

                Logger.info("FDBTService", "FD listenUsingRfcommWithServiceRecord Service initSocket");

                initSocketOK = true;
            } catch (IOException e) {
                Logger.info("FDBTService", "fail in calling listenUsingRfcommWithServiceRecord",
                        e.getCause());
                initSocketOK = false;
            }

            if (initSocketOK)
                break;
            // The sleep runs while holding the service monitor, so startTimeOut, stopTimeOut and
            // startRfcommSocketListener called on other threads block for those 3 s.
            synchronized (this) {
                try {
                    Logger.info("FDBTService", "wait 3 seconds");
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    Logger.error("FDBTService", "socketAcceptThread thread was interrupted (3)");
                    // Setting mStop ends the loop at the next check, and the method returns false.
                    this.mStop = true;
                }
            }
            i += 1;
        }

        Logger.debug("FDBTService", "exit function initSocket, initSocketOK is "+String.valueOf(initSocketOK));
        return initSocketOK;
    }

  // The wake lock is released and the session closed before the connection socket. Only the
  // connection socket is closed, which leaves any server socket open. connSocket is cleared only
  // when its close succeeds.
  final void stopObexServerSession() {
    Logger.debug("FDBTService", "enter function stopObexServerSession");
    Logger.info("FDBTService", "Service stopObexServerSession");

    this.mHasStarted = false;

    if (this.mObexWakeLock != null) {
      this.mObexWakeLock.release();
      this.mObexWakeLock = null;
    }
    if (this.mSession != null) {
      this.mSession.close();
      this.mSession = null;
    }
    this.obexConnection = null;
    try {
      closeSocket(false, true);
      this.connSocket = null;
    } catch (IOException e) {
      Logger.info("FDBTService", "fail in calling closeSocket", e.getCause());
    }
    // When a close was requested, ending this session closes the service. Otherwise a new listener
    // starts, but only while the adapter is enabled; nothing is scheduled when it is not.
    if (mCloseRequested) {

      closeService();
    }else{
      if (this.mAdapter.isEnabled()){
        startRfcommSocketListener();
      }
    }

    //跟startForegroundCompat对应
    stopForegroundCompat();

    Logger.debug("FDBTService", "exit function stopObexServerSession");
    return;
  }

    // Cancels the pending timeout and starts a TimeoutMonitorThread and a CloseMonitorThread,
    // skipping either one while its previous thread is alive, so repeated calls do not start a
    // second copy. It then closes any session; sockets are not closed here.
    final void closeService() {
        Logger.debug("FDBTService", "enter function closeService");
        Logger.info("FDBTService", "FD bt Service closeService");

        stopTimeOut();

        if ((this.mTimeOutThread == null) || (!this.mTimeOutThread.isAlive())) {
            this.mTimeOutThread = new TimeoutMonitorThread(this);
            this.mTimeOutThread.start();
        }
        if ((this.mCloseThread == null) || (!this.mCloseThread.isAlive())) {
            this.mCloseThread = new CloseMonitorThread(this);
            this.mCloseThread.start();
        }

        if (this.mSession != null) {
            this.mSession.close();
            this.mSession = null;
        }
        this.mHasStarted = false;

        Logger.debug("FDBTService", "exit function closeService");
        return;
    }

    // Posts message 2 to fire 300000 ms, five minutes, from now. Each call queues another message,
    // and stopTimeOut removes every pending one at once.
    final synchronized void startTimeOut() {
        Logger.debug("FDBTService", "enter function startTimeOut");

        // message 2 is the timeout
        Handler handler = this.mHandler;
        Message message = handler.obtainMessage(2);
        handler.sendMessageDelayed(message, 300000L);

        Logger.debug("FDBTService", "exit function startTimeOut");
        return;
    }

    final synchronized void stopTimeOut() {
        Logger.debug("FDBTService", "enter function stopTimeOut");
        this.mHandler.removeMessages(2);
        Logger.debug("FDBTService", "exit function stopTimeOut");
        return;
    }


    /**
     * 只要resource中有相应的字段，并且其值为0,showInForeground便为false
     */
    private boolean isForegroundNeeded() {
      boolean showInForeground = true;
        try {
          final String packageName = "com.quanonix";
          // The resource is looked up in the "com.quanonix" package. An identifier of 0 means no
          // such resource and keeps the default true; any exception also leaves it true.
          final int res = getResources().getIdentifier("notification_foreground", "integer", packageName);
          if (res == 0) {
            showInForeground = true;
          } else {
            showInForeground = (getResources().getInteger(res) != 0);
          }
        } catch (Exception e) {
            // any failure at this point is safe and will ensure we still try to show in foreground
        }
      Logger.verbose("FDBTService", String.format("isForegroundNeeded:%s", showInForeground));
        return showInForeground;
    }

    // Below API 23, permissions are granted at install time, so only newer releases check
    // WRITE_CONTACTS at runtime.
    private boolean checkNeededPermission() {
        boolean result = true;
        Logger.debug("FDBTService", "enter checkNeededPermission");
        if (Build.VERSION.SDK_INT < 23) {
            Logger.debug("FDBTService", "current sdk int is less than M, GRANTED");
        } else {
            if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                Logger.debug("FDBTService", "exit checkNeededPermission, permission has been granted");
            } else {
                Logger.debug("FDBTService", "Manifest.permission.WRITE_CONTACTS not granted");
                result = false;
                Logger.debug("FDBTService", "exit checkNeededPermission");
            }
        }
        return result;
    }

    private void showPermissionActivity() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.quanonix.ui.ApplyPermission");
        // A service has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void registerPermissionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_confirmed_permission");
        // Only senders holding the "fd.transferdata.broadcast" permission can deliver
        // "user_confirmed_permission" here. Registered in onCreate and unregistered in onDestroy.
        registerReceiver(permissionReceiver, filter, "fd.transferdata.broadcast", null);
    }

    // getMethod finds public methods, including inherited ones. startForeground and stopForeground
    // are looked up as a pair, so if either is missing both are null and the compat methods fall
    // back to setForeground; a missing setForeground leaves mSetForeground null. Also fetches the
    // notification manager that the fallback needs.
    public void initForegroundMethods(){
        try {
            mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
            mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (NoSuchMethodException e) {
            mStartForeground = mStopForeground = null;

            Logger.error("FDBTService", "No startForeground class");
            e.printStackTrace();
        }
        try {
            mSetForeground = getClass().getMethod("setForeground", mSetForegroundSignature);
        } catch (NoSuchMethodException e) {
            Logger.error("FDBTService", "No setForeground class");
            e.printStackTrace();
        }

        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Logger.error("FDBTService", "InitForegroundMethods");
    }

    // Blocks the calling thread while the permission screen is shown, polling once a second for at
    // most 120 s. The loop ends early when permissionGranted turns true or the check passes, and
    // the return value comes from a fresh check. Returns true at once when the permission is
    // already held.
    public boolean waitForPermission(){
        if (!checkNeededPermission()) {
            permissionGranted = false;
            showPermissionActivity();
            int tryCnt = 0;
            while (tryCnt++ < 120 && !permissionGranted && !checkNeededPermission()) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return checkNeededPermission();
        }
        return true;
    }

    @Override
    public void onCreate()
    {
        Logger.error("FDBTService", "enter function onCreate");

        super.onCreate();

        registerPermissionReceiver();

        this.mStop = false;

        this.mAdapter = BluetoothAdapter.getDefaultAdapter();
        Logger.error("FDBTService", "mHasStarted value is " + String.valueOf(mHasStarted));
        // mHasStarted is set even when the adapter is not on and no start is posted, so
        // parseIntent then skips scheduling until closeService or stopObexServerSession clears the
        // flag.
        if(!mHasStarted){
            mHasStarted = true;
            // A null adapter, as on a device without Bluetooth, is treated as STATE_OFF.
            int state = this.mAdapter == null ? BluetoothAdapter.STATE_OFF : this.mAdapter.getState();
            Logger.error("FDBTService", "state is " + String.valueOf(state));
            if(state==BluetoothAdapter.STATE_ON){
                // message 1 starts the listener
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 2000);
            }
        }
        // Fills the foreground method fields and mNotificationManager that startForegroundCompat
        // and stopForegroundCompat rely on.
        initForegroundMethods();

        Logger.error("FDBTService", "exit function onCreate");
    }

    // Cancels the timeout thread and releases the wake lock but closes no socket or session;
    // killing the process below ends the remaining threads.
    @Override
    public void onDestroy()
    {
        Logger.debug("FDBTService", "enter function onDestroy");
        super.onDestroy();

        unregisterReceiver(permissionReceiver);
        stopForegroundCompat();

        if ((this.mTimeOutThread != null) && (this.mTimeOutThread.isAlive())) {
            this.mTimeOutThread.cancel();
        }
        this.mTimeOutThread = null;

        if (this.mObexWakeLock != null) {
            this.mObexWakeLock.release();
            this.mObexWakeLock = null;
        }

        Logger.debug("FDBTService", "exit function onDestroy");

        // killing the process has to be the last call of this service
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // super.onStartCommand returns START_STICKY, value 1, unless the app targets an old API, in
    // which case it returns START_STICKY_COMPATIBILITY. The command is handled only in the sticky
    // case.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug("FDBTService", "enter function onStartCommand");

        int retCode = super.onStartCommand(intent, flags, startId);
        Logger.debug("FDBTService", "retCode is " + String.valueOf(retCode));

        logPackageVersion();

        // Cleared on every start command, before the sticky check.
        mCloseRequested = false;
        int i = 0;
        if (retCode == 1) {
          // Thread.enumerate fills at most the array length taken from activeCount, which is an
          // estimate, so a thread started in between can be missed. i becomes 1 only when a thread
          // named BluetoothFDAcceptThread, ignoring case, is alive.
          int j = Thread.activeCount();
          Thread[] threads = new Thread[j];
          int k = Thread.enumerate(threads);
          j = 0;
          while (true) {
            if (j >= k) {
              i = 0;
              break;
            }
            Logger.verbose("FDBTService", threads[j].getName()+" has same Thread!");
            if ("BluetoothFDAcceptThread".equalsIgnoreCase(threads[j].getName())) {
              Logger.debug("FDBTService", "found accepting thread: BluetoothFDAcceptThread");
              i = 1;
              break;
            }

            j++;
          }

          Logger.debug("FDBTService", "startId is " + String.valueOf(startId));
          this.mStartId = startId;
          // Only STATE_OFF closes the service; the turning-on and turning-off states fall through
          // to the branches below.
          if ((this.mAdapter == null) || (this.mAdapter.getState() == BluetoothAdapter.STATE_OFF)){
            String log_msg = this.mAdapter == null ? "mAdapter is null" : "bluetooth adapter is off";
            Logger.debug("FDBTService", log_msg);

            closeService();
          } else if ((intent == null) || ((i != 0) && !"com.quanonix.intent.STOP_DMISERVICE".equals(intent.getStringExtra("action")))){
            // With the accept thread alive, any intent but a stop request is only logged.
            if (intent != null) Logger.debug("FDBTService", "action is " + intent.getAction());
          }
          else {
            Logger.debug("FDBTService", "start to parse intent");
            // Reached for any intent when no accept thread is found, and for a stop request even
            // when one is.
            parseIntent(intent);
          }
        }

        Logger.debug("FDBTService", "exit function onStartCommand, retCode is " + String.valueOf(retCode));
        return retCode;
  }

}
