/*
 * Runs the phone selection screen. It starts and binds DMIScanService, lists Bluetooth devices in
 * a single-choice list and moves the footer between a scanning mode and a rescan mode. initialize
 * starts and binds the service; loadView then calls registerFinishReceiver, which builds the list,
 * picks a message listener, starts a scan or reopens pending dialogs, and registers a Bluetooth
 * state receiver. The setters mirror scan flags and the selection into activityParam, and
 * restoreParam rebuilds these and the device lists after recreation. onDestroy unregisters the
 * receiver, stops the service and unbinds it.
 */
package com.quanonix.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.view.View;
import android.widget.ListView;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.service.DMIScanService;
import com.quanonix.service.RemoteServiceCallback;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.Objects;

public class ViewSelectYourPhone extends ListViewController {
    /**
     * Mirrored in activityParam under m_button_enable_next; change it through setNextButtonEnabled
     * so the saved copy stays in step.
     */
    private boolean nextButtonEnabled = false;
    /**
     * Mirrored under m_is_scanning through setScanning; startScan skips its cleanup while this is
     * true and the service reports ready.
     */
    private boolean scanning = false;
    /**
     * -1 means no selection; mirrored under m_index_selected through setSelectedIndex.
     */
    private int selectedIndex = -1;

    /// The state of Bluetooth on mobile device. True means enable.
    Boolean btEnabled = new Boolean(false);
    /**
     * Set by showRescanMode and cleared by showStopScanMode; setFooterListeners reads it to label
     * the middle button.
     */
    Boolean rescanMode = false;
    Integer tempIndex= 0;
    /// Rescans in a row; the third one asks to make the old phone visible.
    int rescanCount = 0;
    /**
     * Registered at the end of registerFinishReceiver and unregistered in onDestroy.
     */
    private BluetoothStateReceiver bluetoothStateReceiver= new BluetoothStateReceiver(this);
    /// The button click listener for scan button.
    ButtonClickListener scanButtonListener = null;
    /// The ArrayList for BT devices.
    ArrayList devicesAround = null;
    /// The adapter for devicesAround.
    SingleChoiceAdapter deviceAdapter = null;
    /// The detail BT device list.
    ArrayList btDeviceList = null;
    /// The state to indicate whether view is initialized.
    boolean viewInitialized = false;
    /**
     * True when the intent's OOBE_MANUFACTURER_NAME extra equals the one value checked in
     * initialize, which then discards all saved activityParam state.
     */
    private boolean appleManufacturer = false;
    /// Whether wait the user come back to enable bluetooth.
    boolean waitingForOsSetting = false;

    /**
     * Passed to remoteService.unregisterCallback in onDestroy.
     */
    RemoteServiceCallback serviceCallback = new PhoneServiceCallback(this);

    public ViewSelectYourPhone() {
        // Sets the log tag and records the class name for the base controller.
        tag = "[select your phone]";
        activityClassName = getClass().getName();
    }

    private void showScanningView() {
        // Inflate content layout, init footer widgets.
        setContentView(contentLayoutId);
        // Must run after setContentView and before titleView and secondaryButton are used below.
        initWidgets();
        // Set footer mode.
        setFooterMode(3);
        titleView.setText(R.string.UI_TITLE_SCANNING);
        // Next stays disabled and unclickable until nextButtonEnabled, saved or newly set, allows
        // it.
        secondaryButton.setClickable(nextButtonEnabled);
        secondaryButton.setEnabled(nextButtonEnabled);
    }

    /**
     * Update the Next button state.
     */
    private void updateNextButton() {
        secondaryButton.setEnabled(nextButtonEnabled);
        secondaryButton.setClickable(nextButtonEnabled);
        // The screen switches to rescan mode only when no scan is running; during a scan the
        // current mode stays.
        if (!scanning) {
            showRescanMode();
        }
    }

    synchronized void showMsgboxAlert() {
        // Returns without an alert while the user is expected back from the OS settings.
        if (waitingForOsSetting) {
            return;
        }
        Logger.info(tag, "msgbox");
        // Posted rather than run here: a Handler runs posted Runnables without going through
        // handleMessage, so the alert appears even while activityState is paused.
        activityState.post(new BtOpenFailRunnable(this));
    }

    synchronized void showAirplaneAlert() {
        Logger.info(tag, "alert_Airplane_bt");
        activityState.post(new AirplaneAlertRunnable(this));
    }

    /**
     * Scan bt devices nearby.
     */
    void startScan() {
        // Nothing happens until the service connection has set remoteService.
        if (remoteService == null) {
            return;
        }
        boolean isScanning = false;
        try {
            // If the call throws, isScanning stays false and the cleanup below runs.
            isScanning = remoteService.isReady();
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
        // Example: with scanning true and isReady() true, the cleanup is skipped and only the
        // footer changes; with scanning false, or a service that is not ready, the lists,
        // selection and Next button are cleared first.
        if (!scanning || !isScanning) {
            // Clean up before scan.
            devicesAround.clear();
            btDeviceList.clear();
            listView.clearChoices();
            setNextButtonEnabled(false);
            setSelectedIndex(-1);
            deviceAdapter.setSelectedIndex(-1);
            // Invoke scan function.
            try {
                remoteService.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            setScanning(true);
        }
        // Runs on both paths, so after this call the footer shows Stop and the progress bar is
        // visible.
        showStopScanMode();
    }

    /**
     * Reset the device list and update footer widgets,
     * start scan again.
     */
    void resetScan() {
        // Returns silently while no service is bound, leaving the lists as they are.
        if (remoteService == null) {
            return;
        }
        // Reset list data and widgets.
        setNextButtonEnabled(false);
        setSelectedIndex(-1);
        btDeviceList.clear();
        devicesAround.clear();
        // Clears the lists unconditionally and notifies the adapter, because startScan skips its
        // own cleanup when a scan is running and the service is ready.
        deviceAdapter.notifyDataSetChanged();
        listView.clearChoices();
        deviceAdapter.setSelectedIndex(-1);
        // Start scan again.
        startScan();
    }

    void Dlg_rescan_count() {
        // Objects.requireNonNull throws NullPointerException if dialogManager is null. The name
        // matches the activityParam key that registerFinishReceiver checks before calling this
        // method again, and setCancelable(false) keeps back from closing the dialog.
        HtcAlertDialog.Builder mDlgScanTimes = new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_rescan_count", activityParam)
                .setCancelable(false)
                .setTitle(R.string.app_name)
                .setMessage(R.string.UI_MSGBOX_SET_OLDPHONE_VISIBLE)
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new RescanCountDialogListener(this));
        mDlgScanTimes.show();
    }

    void stopDiscovery() {
        // Skipped while no service is bound; a RemoteException is printed and ignored.
        if (remoteService != null) {
            try {
                remoteService.isScanning();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    Boolean registerFinishReceiver() {
        Logger.info(tag, "set_view()");
        // Also becomes the primary button's listener, and onBackKey forwards back presses to it.
        scanButtonListener = new FinishButtonListener(this, this, "");
        // Reuses lists that restoreParam already restored and creates them only when they are
        // missing.
        if (btDeviceList == null) {
            btDeviceList = new ArrayList();
        }
        if (devicesAround == null) {
            devicesAround = new ArrayList();
        }
        // Stored only when the key is absent, so a saved list is not overwritten.
        if ( ! activityParam.containsKey("m_devicesAround") ) {
        	activityParam.putStringArrayList("m_devicesAround", devicesAround);
        }
        if ( ! activityParam.containsKey("m_btDeviceList") ) {
        	activityParam.putParcelableArrayList("m_btDeviceList", btDeviceList);
        }
        // From here on, onBackKey and onOrientationChanged act; initialize resets this to false.
        viewInitialized = true;

        // Initialize the devicesAround ListView.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        setStepProgress(3);
        // Add devicesAround to the list.
        deviceAdapter = new SingleChoiceAdapter(this, listItemLayout,
                devicesAround);
        listView.setAdapter(deviceAdapter);

        MessageListener uiHandler;
        // Without hasActivityParam the handler gets ScanMessageListener, otherwise
        // ExistingScanMessageListener; PausableHandler forwards each unpaused message to whichever
        // one is set.
        if (!hasActivityParam) {
            uiHandler = new ScanMessageListener(this);
        } else {
            uiHandler = new ExistingScanMessageListener(this);
        }
        activityState.setListener(uiHandler);

        // Get the BT state of mobile device from service.
        try {
            // remoteService is not checked for null here, so it must already be bound; a
            // RemoteException leaves btEnabled at its previous value.
            btEnabled = remoteService.isSupported();
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
        // Written only once, so the Bluetooth state from the first load is kept for later readers
        // such as onDestroy.
        if (!hasParam("btInitStatus")) {
            Logger.info(tag, "bt init status: " + btEnabled);
            putParam("btInitStatus", btEnabled);
        }
        // A new scan starts only when no dialog is open and none of the three dialog keys is
        // saved; otherwise the middle button offers ReScan and the dialog is reopened further
        // down.
        if (dialogManager.count() == 0
                && !activityParam.containsKey("Dlg_rescan_count")
                && !activityParam.containsKey("alert_cannot_open_bt")
                && !activityParam.containsKey("alert_Airplane_bt")) {
            // Start scan.
            Logger.info(tag, "start new scan");
            startScan();
        } else {
            // Set second button text to scan mode, do not start new scan.
            setButtonText(midButton, R.string.UI_BTN_ReScan, R.drawable.icon_btn_previous_dark);
        }

        // Set list view listeners.
        ItemClickListener listViewOnItemClickListener = new PhoneItemClickListener(this);

        // Example: a restored selectedIndex of 2 is given to the listener, saved as
        // targetPhoneSelector and checked in the list; with -1, nothing is saved.
        listViewOnItemClickListener.selectedPosition = selectedIndex;
        if (listViewOnItemClickListener.selectedPosition != -1) {
          putParam("targetPhoneSelector", listViewOnItemClickListener.selectedPosition);
        }
        deviceAdapter.setSelectedIndex(selectedIndex);
        // Restore single choice highlight state.
        listView.setOnItemClickListener(listViewOnItemClickListener);
        // List positions count header rows, so with one header, selectedIndex 2 checks position 3.
        listView.setItemChecked(selectedIndex + listView.getHeaderViewsCount(), true);
        // Set click listener for footer buttons.
        primaryButton.setOnClickListener(scanButtonListener);
        // BtButtonClickListener is given com.quanonix.ui.ViewPairingWith as its target name.
        secondaryButton.setOnClickListener(new BtButtonClickListener(this,
                this, "com.quanonix.ui.ViewPairingWith"));

        midButton.setOnClickListener(new RescanClickListener(this));

        putParam("rmtBTDevices", btDeviceList);
        // If dialogManager still holds dialogs, they are shown again with showAll when
        // hasActivityParam is set, or rebuilt by invokeDialogMethods otherwise; if it holds none,
        // each saved dialog key reopens its own dialog.
        if (dialogManager.count() > 0) {
            if (hasActivityParam) {
                dialogManager.showAll();
            } else {
                invokeDialogMethods();
            }
        } else {
            if (activityParam.containsKey("Dlg_rescan_count")) {
                this.Dlg_rescan_count();
            }
            if (activityParam.containsKey("alert_cannot_open_bt")) {
                showMsgboxAlert();
            }
            if (activityParam.containsKey("alert_Airplane_bt")) {
                showAirplaneAlert();
            }
        }
        // Also switches to rescan mode when no scan is running.
        updateNextButton();
        // Register the broadcast receiver for Bluetooth state changed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter
                .addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(bluetoothStateReceiver, intentFilter);
        return true;
    }

    @Override
    Boolean checkParams(Object[] params) {
        // Accepts any parameters, including null.
        return true;
    }

    @Override
    void setFooterListeners(View.OnClickListener primaryListener,
                            View.OnClickListener secondaryListener, View.OnClickListener midListener) {
        super.setFooterListeners(primaryListener, secondaryListener,
                midListener);
        // The middle button is made visible again after the base class sets the listeners, and its
        // label follows rescanMode.
        midButton.setVisibility(View.VISIBLE);
        if (rescanMode) {
            setButtonText(midButton, R.string.UI_BTN_ReScan, R.drawable.icon_btn_previous_dark);
        } else {
            setButtonText(midButton, R.string.UI_BTN_Stop, R.drawable.icon_btn_previous_dark);
        }
    }

    /**
     * Each setter below updates its field and the activityParam copy together; restoreParam reads
     * the same keys.
     */
    void setWaitingForOsSetting(boolean waiting) {
        this.waitingForOsSetting = waiting;
        activityParam.putBoolean("m_bWaitForOSSetting", waitingForOsSetting);
    }

    void setScanning(boolean scanFlag) {
        this.scanning = scanFlag;
        activityParam.putBoolean("m_is_scanning", scanning);
    }

    void setNextButtonEnabled(boolean enabled) {
        this.nextButtonEnabled = enabled;
        activityParam.putBoolean("m_button_enable_next", nextButtonEnabled);
    }

    void setSelectedIndex(int index) {
        this.selectedIndex = index;
        activityParam.putInt("m_index_selected", selectedIndex);
    }

    @Override
    public void onDestroy() {
        Logger.debug(tag, "enter onDestroy");
        Boolean status = (Boolean) getParam("btInitStatus");
        Boolean airplane = (Boolean) getParam("btAirplaneStatus");
        // All dialogs are removed only when Bluetooth was off at the start and airplane mode was
        // on; a null value for either skips this.
        if (status != null && !status && airplane != null && airplane) {
            dialogManager.removeAll(false);
        }
        // Unregistered before the service is torn down.
        unregisterReceiver(bluetoothStateReceiver);
        // Any exception here skips the remaining teardown steps in this block, but super.onDestroy
        // still runs.
        try {
            if (pendingIntent != null) {
                stopService(pendingIntent);
            }
            if (remoteService != null) {
                remoteService.unregisterCallback(serviceCallback);
            }
            unbindService(serviceConnection);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        super.onDestroy();
        Logger.debug(tag, "out onDestroy");
    }

    @Override
    protected void initialize() {
        // Initialize UI.
    	showScanningView();

        if ( getIntent().hasExtra("OOBE_MANUFACTURER_NAME") ) {
            String manufacturerName = getIntent().getStringExtra("OOBE_MANUFACTURER_NAME");
            if ( null != manufacturerName && manufacturerName.equals("apple") ) {
                appleManufacturer = true;
            }
        }
        // Clears every saved value in activityParam, including the scan flags, the selection, the
        // lists and the dialog keys.
        if ( appleManufacturer ) {
            activityParam.clear();
        }
        // Stays false until registerFinishReceiver runs, so back presses and orientation changes
        // do nothing in between.
        viewInitialized = false;
        // Connect to data service.
        Logger.info(tag, "start service");
        pendingIntent = new Intent(this, DMIScanService.class);
        // Started as well as bound, so the service's lifetime does not depend on this binding
        // alone; onDestroy stops it.
        startService(pendingIntent);

        // Kept so that onDestroy can unbind with the same connection.
        serviceConnection = new PhoneServiceConnection(this);
        Logger.info(tag, "bind & connect service");
        bindService(pendingIntent, serviceConnection,
                Context.BIND_AUTO_CREATE);

    }

    @Override
    void restoreParam() {
        super.restoreParam();
        // Defaults for a first start are: not scanning, Next disabled, not waiting, no selection
        // (-1) and empty lists.
        scanning = activityParam.getBoolean("m_is_scanning", false);
        nextButtonEnabled = activityParam.getBoolean("m_button_enable_next",
                false);
        waitingForOsSetting = activityParam.getBoolean("m_bWaitForOSSetting",
                false);
        selectedIndex = activityParam.getInt("m_index_selected", -1);
        devicesAround = activityParam.getStringArrayList("m_devicesAround");
        if (devicesAround == null) {
            devicesAround = new ArrayList();
        }
        btDeviceList = activityParam.getParcelableArrayList("m_btDeviceList");
        if (btDeviceList == null) {
            btDeviceList = new ArrayList();
        }
    }

    @Override
    void onBackKey() {
        if (viewInitialized) {
            // Without a listener, the app is closed directly; otherwise back acts like the primary
            // button, with a null view passed to onClick.
            if (scanButtonListener == null) {
                Logger.error(tag, "on_back_key,m_btnBackPress is null");
                this.closeApp = true;
                finish();
            } else {
                scanButtonListener.onClick(null);
            }
        }
    }

    @Override
    public void loadView() {
        registerFinishReceiver();
    }

    @Override
    void onOrientationChanged() {
        // Footer listeners are rebound only after registerFinishReceiver has run; the middle
        // button then gets a BtButtonClickListener for ViewPairingWith and the secondary button
        // gets none.
        super.onOrientationChanged();
        if (viewInitialized) {
            View.OnClickListener cancel = new BtButtonClickListener(this,
                    this, "com.quanonix.ui.ViewPairingWith");
            setFooterListeners(scanButtonListener, null, cancel);
        }
    }
    /**
     * Set the device list widgets status to rescan mode.
     */
    void showRescanMode() {
        Logger.info(tag, "re-scan mode");
        titleView.setText(R.string.UI_TITLE_CHOOSE_YOUR_PHONE);
        // Set mid button text to "ReScan".
        setButtonText(midButton, R.string.UI_BTN_ReScan, R.drawable.icon_btn_previous_dark);
        rescanMode = true;
        // INVISIBLE hides the bar but keeps its space in the layout.
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Set the device list widgets status to Stop scan mode.
     */
    void showStopScanMode() {
        Logger.info(tag, "stop-scan mode");
        // Refresh button state according to BT state of mobile device.
        refreshScanButton();
        titleView.setText(R.string.UI_TITLE_SCANNING);
        setButtonText(midButton, R.string.UI_BTN_Stop, R.drawable.icon_btn_previous_dark);
        rescanMode = false;
        // Update the Next button state.
        secondaryButton.setClickable(nextButtonEnabled);
        secondaryButton.setEnabled(nextButtonEnabled);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Update the scan button's status.
     */
    void refreshScanButton() {
        // Get the BT state of mobile device from service.
        try {
            // Within this class it is reached only through showStopScanMode, which startScan calls
            // after checking remoteService for null; a RemoteException keeps the previous
            // btEnabled value.
            btEnabled = remoteService.isSupported();
        } catch (RemoteException e2) {
            e2.printStackTrace();
        }
        midButton.setEnabled(btEnabled);
    }

    void finishApp() {
        // Uses the shared AppFinisher and passes this screen as the activity whose parameters it
        // reads.
        AppFinisher.getInstance().finishApp(this);
    }

}
