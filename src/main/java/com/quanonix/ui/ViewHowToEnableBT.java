/*
 * Activity screen that lists numbered steps for turning on Bluetooth and choosing a paired phone,
 * but first makes sure contacts-writing permission is granted. onPrepare checks the permission.
 * loadView then shows either a permission explanation or the tips, restarts any running
 * ViewReadWriteData or ViewReport screen, and calls registerFinishReceiver(), which, with
 * permission, shows a turn-on dialog and starts BluetoothEnableThread. Paired-device scanning and
 * connecting run on their own threads; testConnect probes a device over RFCOMM and
 * handleConnectedDevice opens ViewPairingWith. Broadcast receivers follow onStart and onStop,
 * while the return-code receiver lives from initialize until onDestroy.
 */
package com.quanonix.ui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanonix.R;
import com.quanonix.bluetooth.BluetoothConfig;
import com.quanonix.bluetooth.BluetoothHelper;
import com.quanonix.bluetooth.BtCommHelper;
import com.quanonix.bluetooth.PairingRequestReceiver;
import com.quanonix.log.Logger;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.res.HtcResUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public class ViewHowToEnableBT extends FooterViewController {
    private final int msgBluetoothOn = 0x106;
    private final int msgBluetoothOff = 0x107;
    private final int msgBluetoothStateChange = 0x108;

    /**
     * Set in onPrepare from checkContactsPermission. When false, registerFinishReceiver() returns
     * before showing the turn-on dialog or starting the Bluetooth waiter.
     */
    boolean hasPermission = false;
    /**
     * Set only on API 23+ when the permission is missing. When true, no request is issued and
     * loadView shows the ApplyPermission dialog instead.
     */
    private boolean shouldShowRationale = false;
    private final int listChoiceMode = ListView.CHOICE_MODE_SINGLE;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts request.
     */
    private final int requestCodeContacts = 2;

    /**
     * Survives recreation through the "show_permission_explanation" key written in
     * onSaveInstanceState. When true, onPrepare skips the permission check and loadView shows the
     * explanation layout instead of the tips.
     */
    private boolean showPermissionExplanation = false;

    LinearLayout phoneTipsLayout;
    LinearLayout tipsLayout;
    TextView tipNumberView, tipContentView;
    TextView tipTextView5, tipTextView4;
    String tipDescription = null;

    ButtonClickListener finishListener = null;
    ButtonClickListener selectPhoneListener = null;
    BroadcastReceiver finishBroadcastReceiver = null;
    BroadcastReceiver pairingRequestReceiver = null;
    String manufacturerName = "";
    /**
     * Created with this activity at construction. It is registered in initialize and unregistered
     * in onDestroy, so it outlives the onStart/onStop receivers.
     */
    ViewHowToEnableBT$ReturnCodeReceiver returnCodeReceiver = new ViewHowToEnableBT$ReturnCodeReceiver(this);
    HtcAlertDialog alertDialog = null;
    /**
     * Backs the choose-paired-phone list. It must be non-null before refreshPairedPhoneDialog,
     * which calls size() on it.
     */
    ArrayList pairedDevices = null;
    ArrayList deviceList = null;
    SingleChoiceAdapter pairedDeviceAdapter = null;
    HtcProgressDialog bluetoothDialog = null;
    HtcProgressDialog connectingDialog = null;
    /**
     * True when loadView found a running child screen and started it again.
     */
    boolean hasStartedActivity = false;
    /**
     * Holds the DeviceConnectThread from the latest connectDevice call; each call replaces it.
     */
    Thread fetchThread = null;
    /**
     * When true, showChoosePairedDialog still builds the dialog but does not show it.
     */
    boolean chooseDialogDismissed = false;
    /**
     * Read by testConnect only at its cancellation checkpoints.
     */
    boolean connectCanceled = false;

    /**
     * Returns true below API 23 or when WRITE_CONTACTS is granted. Otherwise it records whether a
     * rationale is needed and returns false. The system permission request is sent only when no
     * rationale is needed, and its answer arrives in onRequestPermissionsResult.
     */
    private boolean checkContactsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // before M
            Logger.debug(tag, "current sdk int is less than M, GRANTED");
            return true;
        } else { // check permission
            if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                Logger.debug(tag, "Manifest.permission.WRITE_CONTACTS not granted");

                shouldShowRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);
                if (!shouldShowRationale) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, requestCodeContacts);
                }

                return false; // permission is not granted
            } else {
                Logger.debug(tag, "user has granted transfer to access contacts.");
                return true;
            }
        }
    }

    /**
     * Expects the apply_permission layout to be set already. Its content_frame must be an empty
     * view whose first child is the explanation TextView. The OK button, if present, gets a
     * CloseClickListener.
     */
    private        void setupPermissionView() {
        HtcEmptyView htcEmptyView = (HtcEmptyView) findViewById( R.id.content_frame );

        if (htcEmptyView != null) {

            htcEmptyView.disableAllCaps();
            TextView explanation = ( TextView ) htcEmptyView.getChildAt( 0 );
            explanation.setGravity( Gravity.LEFT );
            explanation.setAllCaps( false );
            // Produces two lines: the explanation text, then the phonebook label prefixed by a
            // dash, for example "<explanation>\n-<phonebook>".
            String permissionDescription = String.format( "%s\n%s", this.getResources().getString( R.string.PERMISSION_EXPLANATION_V1 ),
                    String.format( "-%s", this.getResources().getString( R.string.UI_MOD_PHONEBOOK )));
            htcEmptyView.setText( permissionDescription );

            Button okButton = ( Button ) htcEmptyView.findViewById( R.id.give_permission_btn );

            if (okButton != null) {
                okButton.setOnClickListener(new CloseClickListener(this));
            }
        }
    }

    /**
     * Opens this package's app details page. If starting it throws, for example when no activity
     * handles that action, it falls back to the general application settings list.
     */
    final void openAppSettings() {
        String packageName = getPackageName();
        try {
            Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
            Uri uri = Uri.parse( "package:" + packageName );
            intent.setData( uri );
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            this.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }
    /**
     * Bound to this activity when the activity is constructed. handleConnectedDevice reports an
     * empty UUID list through this handler rather than changing views itself.
     */
    final Handler uiHandler = new BluetoothEnableHandler(this);
    BluetoothHelper bluetoothHelper = null;

    /**
     * Sets base-class fields before any lifecycle callback runs: the log tag, the class name, and
     * finishOnJump and receiverEnabled both false.
     */
    public ViewHowToEnableBT() {
        tag = "[how to enable bluetooth]";
        activityClassName = getClass().getName();
        finishOnJump = false;
        receiverEnabled = false;
    }

    /**
     * Called from loadView after setContentView and initWidgets. initViews runs first so the
     * layout fields are bound and appleDevice is resolved from the parameters before any text is
     * chosen.
     */
    private void showEnableBluetoothTips() {
        initViews();
        tipView2.setVisibility(View.GONE);

        tipDescription = getResString(R.string.UI_TIP_TUONBL_1);
        titleView.setText(tipDescription);

        setFooterMode(1);
        // The secondary button's label depends on appleDevice: Next when it is set, Back
        // otherwise.
        if (this.appleDevice){
            setButtonText(this.secondaryButton, R.string.UI_BTN_Next, R.drawable.icon_btn_previous_dark);
        } else {
            setButtonText(this.secondaryButton, R.string.UI_MSGBOX_BTN_BACK, R.drawable.icon_btn_previous_dark);
        }
        tipTextView4.setVisibility(View.GONE);

        phoneTipsLayout.setVisibility( LinearLayout.VISIBLE);

        // Needs tipsLayout, which initViews has just bound; with a null tipsLayout it only logs
        // and returns.
        updateTipsLayout();

        // display the description
        tipView1.setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.tip_description_1);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText( R.string.UI_TIP_BT_TITLE_1 );
            // The old-phone name is upper-cased, inserted into on_old_phone_1, and then
            // highlighted inside that formatted text.
            String oldPhoneName = getString( R.string.old_phone ).toUpperCase();
            String oldPhoneNameBuf = getString( R.string.on_old_phone_1, oldPhoneName);;
            TextStyler.getInstance().highlightText(this, textView, oldPhoneName, oldPhoneNameBuf);
        } else {
            Logger.error(tag, "cannot find textview tip_description_1.");
        }

        TextView titleTextView = (TextView) findViewById(R.id.tipsTitle2);
        if (titleTextView != null) {
            titleTextView.setText(R.string.on_this_phone);
            TextStyler.getInstance().styleResText(this, titleTextView, R.string.on_this_phone, R.style.list_primary_xl_bold);
        }
        else{
            Logger.error(tag, "cannot find TextView(tipsTitle2)");
        }

        if (this.appleDevice) {
            tipTextView5.setText(Html.fromHtml(getString(R.string.UI_TIP_BT_22)));
        }
        else{
            tipTextView5.setText(Html.fromHtml(getString(R.string.UI_TIP_BT_21)));
        }
    }

    /**
     * Shows a query-failed dialog tagged "Dlg_fetchUUIDFail" through dialogManager. requireNonNull
     * throws a NullPointerException if dialogManager is null.
     */
    final void Dlg_fetchUUIDFail() {
        Logger.debug(tag, "enter Dlg_fetchUUIDFail");
        String strMsg = getResString(R.string.UI_MSGBOX_TEXT_RESTART);
        final DialogBuilder builder = new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_fetchUUIDFail", activityParam);
        builder.setTitle(R.string.UI_MSGBOX_TITLE_QUERY_FAILED).
                setMessage(strMsg).setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new DialogOkListener(ViewHowToEnableBT.this)).show();
        Logger.debug(tag, "exit Dlg_fetchUUIDFail");
    }

    /**
     * Runs in this order: rebuild the tips, re-enable the secondary button, dismiss the turn-on
     * dialog, then start a PairedDeviceScanThread. Each call starts a new scan thread.
     */
    final void refreshUi() {
        updateTipsLayout();
        enableNextButton();
        dismissBluetoothDialog();
        checkBluetoothState();
    }

    /**
     * With no dialog tagged "Dialog_Choose_Paired_Phone" and a non-empty list, it builds one.
     * Otherwise, if the list is empty, it cancels any existing dialog. Example: size 2 and no
     * dialog means a new dialog is shown; size 0 with a dialog means that dialog is cancelled.
     */
    final void refreshPairedPhoneDialog() {
        Logger.info(tag, "updateUIChoose, in");

        if ( ! dialogManager.containsTag( "Dialog_Choose_Paired_Phone" ) &&
                pairedDevices.size() > 0) {
            showChoosePairedDialog();
        } else {
            Logger.info(tag, String.format("updateUIChoose, already has dialog(%s)", "Dialog_Choose_Paired_Phone"));

            if (pairedDevices.size() < 1) {
                Logger.info(tag, String.format("NO paired devices."));

                // close dialog
                Dialog pairedPhoneDialog = dialogManager.findDialog("Dialog_Choose_Paired_Phone");
                if (pairedPhoneDialog != null) {
                    pairedPhoneDialog.cancel();
                } else {
                    Logger.error(tag, String.format("Can not find dialog:%s", "Dialog_Choose_Paired_Phone"));
                }
            }
        }

        // A second lookup re-shows whichever dialog is registered under the tag, covering the case
        // where one already existed.
        Dialog pairedPhoneDialog = dialogManager.findDialog("Dialog_Choose_Paired_Phone");
        if (pairedPhoneDialog != null) {
            pairedPhoneDialog.show();
        }

        // The adapter wraps pairedDevices, so this refresh shows any change to that list.
        if (pairedDeviceAdapter != null) {
            pairedDeviceAdapter.notifyDataSetChanged();
        }

        Logger.info(tag, "updateUIChoose, out");
        Logger.error("updateUIChoose, out", "Context");
    }

    /**
     * Indeterminate and cancelable; cancelling goes to ConnectCancelListener. It is registered as
     * "Dlg_Connecting" so dialogManager.removeAll can dismiss it with the others.
     */
    final void showConnectingDialog() {
        connectingDialog = HtcProgressDialog.show(this, null,
                getResString(R.string.connecting).toUpperCase(), true, true, new ConnectCancelListener(this));
        dialogManager.registerDialog(connectingDialog, "Dlg_Connecting");
    }

    /**
     * Creates the two button listeners, which target ViewAppFinish and ViewSelectYourPhone, and
     * binds the tip views. It also resolves the manufacturer: when appleDevice is not yet set and
     * the parameter exists, it reads it and may set appleDevice; otherwise it writes
     * manufacturerName back as a parameter, using an empty string for null.
     */
    private void initViews() {
        finishListener = new ButtonClickListener(this,
                "com.quanonix.ui.ViewAppFinish");
        selectPhoneListener = new ButtonClickListener(this,
                "com.quanonix.ui.ViewSelectYourPhone");
        phoneTipsLayout = (LinearLayout) findViewById(R.id.phoneTips);
        tipsLayout = (LinearLayout) findViewById(R.id.tips);
        tipTextView5 = (TextView) findViewById(R.id.TextViewTips5);
        tipTextView4 = (TextView) findViewById(R.id.TextViewTips4);

        // Example: with appleDevice already true, the else branch runs and only stores the current
        // manufacturerName, so appleDevice stays true.
        if ((!this.appleDevice) && hasParam( "OOBE_MANUFACTURER_NAME" )) {
            manufacturerName = (String) getParam( "OOBE_MANUFACTURER_NAME" );
            if (manufacturerName.equals( "apple" )) {
                this.appleDevice = true;
                Logger.debug(tag, String.format("Is apple:%s", this.appleDevice ? "True" : "False") );
            }
        } else {
            putParam( "OOBE_MANUFACTURER_NAME", manufacturerName == null ? "":manufacturerName);
        }
    }

    /**
     * Called from onStart. It reuses receiver objects left from earlier. The BT_CONNECTED receiver
     * accepts only senders holding "fd.transferdata.broadcast", while the pairing receiver takes
     * pairing-request and bond-state broadcasts with no permission.
     */
    final void registerReceivers() {
        if (this.finishBroadcastReceiver == null) {
            this.finishBroadcastReceiver = new BtConnectedReceiver(this);
        }

        final IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(PairingRequestReceiver.BT_CONNECTED);
        this.registerReceiver(this.finishBroadcastReceiver, finishFilter, "fd.transferdata.broadcast", null);

        if (this.pairingRequestReceiver == null) {
            this.pairingRequestReceiver = new PairingRequestReceiver();
        }
        final IntentFilter pairingRequestFilter = new IntentFilter();
        pairingRequestFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        pairingRequestFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.registerReceiver(this.pairingRequestReceiver, pairingRequestFilter);
    }

    /**
     * Called from onRestart. When a running screen name is returned, it adjusts the title and
     * footer for that screen, starts it, and sets jumpPending, which onResume clears.
     */
    private void launchPendingActivity() {
        final String lastActivity = getRunningActivity((String[])null);
        if (!lastActivity.isEmpty()) {
            launchActivityIfNeeded(lastActivity);
            final Intent intent = new Intent().setClassName("com.quanonix", lastActivity);
            startActivity(intent);
            jumpPending = true;
        }
    }

    /**
     * Nulls each field after unregistering, so a repeated call does nothing and the next onStart
     * creates fresh receivers.
     */
    private void unregisterReceivers() {
        if (this.finishBroadcastReceiver != null) {
            this.unregisterReceiver(this.finishBroadcastReceiver);
            this.finishBroadcastReceiver = null;
        }
        if (this.pairingRequestReceiver != null) {
            this.unregisterReceiver(this.pairingRequestReceiver);
            this.pairingRequestReceiver = null;
        }
    }

    private void enableNextButton() {
        if (this.secondaryButton != null) {
            this.secondaryButton.setEnabled(true);
        }
    }

    private String getBluetoothName() {

        String deviceName = null;
        // getDefaultAdapter returns null on hardware without Bluetooth; the name then stays null.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            deviceName = bluetoothAdapter.getName();
        }

        // The name is HTML-escaped because it is inserted into strings rendered by Html.fromHtml.
        // '&' is replaced first so the entities added by later replacements are not escaped again.
        // For example, "A & B" becomes "A&nbsp;&amp;&nbsp;B". A null name (no adapter, or no name)
        // yields two spaces.
        deviceName = (deviceName != null) ? deviceName
                .replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;")
                .replace(" ", "&nbsp;").replace("©", "&copy;")
                .replace("®", "&reg") : "  ";
        Logger.debug(tag, "device name is " + deviceName);
        return deviceName;
    }

    /**
     * Reuses one progress dialog instance and makes it non-cancelable. It is shown only while
     * Bluetooth is off and the dialog is not already showing, so repeated calls never stack.
     * Requires bluetoothHelper, which initialize assigns.
     */
    private void showTurnOnBluetoothDialog() {
        if( this.bluetoothDialog == null ){
            this.bluetoothDialog = new HtcProgressDialog( this );
        }

        this.bluetoothDialog.setCancelable(false);
        this.bluetoothDialog.setIndeterminate(true);

        String updating = getString( R.string.UI_BT_MSG_TURN_ON );
        this.bluetoothDialog.setMessage(updating);
        Logger.error("showBluetoothDialog", "Context");

        if( !this.bluetoothHelper.isEnabled() && !this.bluetoothDialog.isShowing() ){
            this.bluetoothDialog.show();
        }
    }

    /**
     * Any exception from dismiss, such as a window already detached, is logged and swallowed so
     * that refreshUi continues.
     */
    private void dismissBluetoothDialog() {
        if( this.bluetoothDialog != null ){
            try {
                this.bluetoothDialog.dismiss();
            } catch (Exception e) {
                // unable to dismiss dailog.
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a new BluetoothEnableThread on each call, with no check for one already running.
     */
    private void startBluetoothWaiter() {
        final BluetoothEnableThread thread = new BluetoothEnableThread(this);
        thread.start();
    }

    /**
     * Starts a new PairedDeviceScanThread on each call.
     */
    private void checkBluetoothState() {
        final PairedDeviceScanThread thread = new PairedDeviceScanThread(this);
        thread.start();
    }

    /**
     * If the package is not found, only the stack trace is printed and nothing else changes.
     */
    private void logVersion() {
        try {
            final PackageInfo pi = getPackageManager().getPackageInfo(
                    "com.quanonix", 0);
            Logger.debug(tag, String.format("TransferData Version(%s),VersionCode(%s)",
                    pi.versionName, pi.versionCode));
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent from loadView and onDestroy; only receivers holding "fd.transferdata.broadcast" get the
     * "FinishActivity" broadcast.
     */
    private void sendFinishBroadcast() {
        Logger.debug(tag, "finishAllActivity start.");
        final Intent i = new Intent();
        i.setAction("FinishActivity");
        this.sendBroadcast(i, "fd.transferdata.broadcast");
    }

    /**
     * Broadcasts this package name once per onPrepare, limited to receivers holding the named
     * permission.
     */
    private void sendLaunchedMessage() {
        Logger.debug(tag, "enter sendLaunchedMessage");

        Intent intent = new Intent();
        intent.setAction( "com.htc.intent.action.APP_LAUNCHED" );
        intent.putExtra( "name", getPackageName());
        sendBroadcast( intent, "com.htc.permission.APP_DEFAULT" );

        Logger.debug(tag, "exit sendLaunchedMessage");
    }

    /**
     * Runs the connection on a DeviceConnectThread and keeps a reference to it in fetchThread.
     */
    void connectDevice(final BluetoothDevice device) {
        fetchThread = new DeviceConnectThread(this, device);
        fetchThread.start();
    }

    /**
     * Right-to-left languages (Arabic, legacy-code Hebrew, Persian) put the dot before the number.
     * Example: tip 2 shows ".2" there and "2." elsewhere.
     */
    private void setTipNumber( String currentLanguage, int tipNumber) {
        if (currentLanguage.equalsIgnoreCase("ar") ||
                currentLanguage.equalsIgnoreCase("iw") ||
                currentLanguage.equalsIgnoreCase("fa")) {
            tipNumberView.setText("." + tipNumber);
        } else {
            tipNumberView.setText(tipNumber + ".");
        }
    }

    /**
     * Probes whether the device accepts an RFCOMM connection. It fetches UUIDs, waits for DMI_UUID
     * with retries, picks a UUID, opens a socket and connects. Any exception leaves the result
     * false, and the socket is always closed afterwards, so a true result means only that a
     * connection succeeded. Before the socket and after connecting, connectCanceled forces false.
     */
    boolean testConnect(BluetoothDevice device) {
        BluetoothSocket bluetoothSocket = null;
        Logger.debug(tag, "enter function isDeviceOpen");
        boolean bRet = false;
        String uuid_string = BluetoothConfig.DEFAULT_UUID;

        try {
            do {
                BtCommHelper helper = new BtCommHelper(ViewHowToEnableBT.this.getApplicationContext(), device, null);

                ArrayList uuid_list = helper.fetchUuids();
                // The post-decrement allows two retries: the count goes 2 then 1, each with a
                // retry, and 0 breaks. That gives at most three fetches and about six seconds of
                // sleeping.
                int retry_count = 2;
                while ( !uuid_list.contains( BluetoothConfig.DMI_UUID ) ) {
                    if (retry_count-- > 0) {
                        Logger.debug(tag, "There is no DMI_UUID in the list. Try one more time three seconds later.");
                        try {
                            Thread.sleep( 3000 );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        uuid_list = helper.fetchUuids();
                    } else {
                        break;
                    }
                }

                // do-while(false) lets each break skip the lower choices, so the priority is DMI,
                // then DEFAULT, then ALTERNATE. If none is listed, uuid_string keeps its
                // DEFAULT_UUID starting value.
                do {
                    // get uuid
                    if (uuid_list.contains( BluetoothConfig.DMI_UUID )) {
                        uuid_string = BluetoothConfig.DMI_UUID;
                        break;
                    }

                    if (uuid_list.contains( BluetoothConfig.DEFAULT_UUID )) {
                        uuid_string = BluetoothConfig.DEFAULT_UUID;
                        break;
                    }

                    if ( uuid_list.contains( BluetoothConfig.ALTERNATE_UUID )) {
                        uuid_string = BluetoothConfig.ALTERNATE_UUID;
                        break;
                    }
                } while (false);

                Logger.debug(tag, "uuid = " + uuid_string);
                // First cancellation checkpoint, before any socket is created.
                if (connectCanceled) {
                    Logger.error(tag, String.format("isDeviceOpen, connecting canceled."));
                    bRet = false;
                    break;
                }

                bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString(uuid_string));
                if (null == bluetoothSocket) {
                    Logger.error(tag, String.format("cannot create socket."));
                    bRet = false;
                    if (connectCanceled) {
                        Logger.error(tag, String.format("isDeviceOpen, connecting canceled."));
                    }
                    break;
                }

                // connect blocks until it connects or throws; a thrown IOException lands in the
                // catch below with bRet still false.
                bluetoothSocket.connect();

                // once connected the device counts as open, even if the following log fails
                bRet = true;
                Logger.info(tag, String.format("device is valid:%s", device.getName()));
                if (connectCanceled) {
                    Logger.error(tag, String.format("isDeviceOpen, connecting canceled."));
                    bRet = false;
                    break;
                }
            }while(false);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on success, failure and cancellation alike, so no socket outlives this call.
            try
            {
                if( null != bluetoothSocket )
                {
                    bluetoothSocket.close();
                }
            }
            catch( Exception e  )
            {
                e.printStackTrace();
            }
        }

        Logger.debug(tag, "exit function isDeviceOpen, bRet = " + bRet);
        return bRet;
    }
    /**
     * Runs DeviceConnectRunnable on a new unnamed thread and returns at once.
     */
    private void startThreadToFetchUuids(BluetoothDevice device) {
        Logger.debug(tag, "enter function startThreadToFetchUuids");
        final Thread thread = new Thread(new DeviceConnectRunnable(this, device));
        thread.start();
        Logger.debug(tag, "exit function startThreadToFetchUuids");
    }

    /**
     * Fetches the device's UUIDs. A non-empty list clears BaseActivity.hasActivityParam and opens
     * ViewPairingWith with the device as EXTRA_DEVICE and the "open" transition. A null or empty
     * list sends message 311 to uiHandler instead.
     */
    void handleConnectedDevice(BluetoothDevice device) {
        Logger.debug(tag, "enter function funcFetchUuids");
        ArrayList uuidList = new BtCommHelper(this, device, null).fetchUuids();

        if (uuidList != null && !uuidList.isEmpty()) {
            Logger.debug(tag, "start Activity: ViewPairingWith");
            BaseActivity.hasActivityParam = false;
            startActivityWithTransition(
                    new Intent()
                            .setClass(getApplicationContext(), ViewPairingWith.class)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device),
                    "open");
        }
        else {
            Logger.debug(tag, "uuid list is empty");
            uiHandler.sendMessage(
                    uiHandler.obtainMessage( 311 ));
        }
        Logger.debug(tag, "exit function funcFetchUuids");
    }

    /**
     * Matches by substring, and the two checks are independent; a name containing both markers
     * gets the ViewReport title and button last.
     */
    private void launchActivityIfNeeded(String lastActivity) { // if lastActivity is specified, should not pass null parameter

        if (lastActivity.contains("ViewReadWriteData")) {
            titleView.setText(String.format(getResString(R.string.UI_TITLE_IMPORTING), ""));
            setFooterMode(1);

            setButtonText( midButton, R.string.UI_MSGBOX_BTN_CANCEL, R.drawable.icon_btn_cancel_dark_s);
        }
        if (lastActivity.contains("ViewReport")) {
            titleView.setText(R.string.UI_TITLE_SUMMARY);
            setFooterMode(1);
            setButtonText( secondaryButton, R.string.UI_BTN_Done, R.drawable.icon_btn_done_dark);
        }
    }
    /**
     * The result code is set before finish, so the caller receives it. returnCodeReceiver is
     * assigned at construction, so finish is reached here.
     */
    final void closeActivity(int returnValue) {
        setResult(returnValue);
        Logger.debug(tag, "setResult :" + returnValue);
        Logger.debug(tag, "CloseActivity, returnCodeReceiver:" + returnCodeReceiver);
        if(returnCodeReceiver != null)
        {
            finish();
        }
    }
    /**
     * Sets up the step screen: step progress 2, and finishListener on the secondary button. With
     * appleDevice set, the button becomes Next and selectPhoneListener replaces finishListener;
     * otherwise the wait spinner is shown. It always returns true.
     */
    @Override
    Boolean registerFinishReceiver() {
        Logger.info(tag, "enter set_view()");
        setStepProgress(2);
        tipView2.setVisibility(View.GONE);

        secondaryButton.setOnClickListener(finishListener);
        if (this.appleDevice) {
            if( this.secondaryButton != null ){
                setButtonText(this.secondaryButton, R.string.UI_BTN_Next, R.drawable.icon_btn_previous_dark);
                this.secondaryButton.setOnClickListener( this.selectPhoneListener);
            }
        } else {
            showWaitProgress();
        }

        // Without permission it returns before showing the turn-on dialog or starting the waiter,
        // so Bluetooth is left untouched.
        if (!this.hasPermission) {
            Logger.info(tag, "exit set_view(), request for permission");
            return true;
        }

        showTurnOnBluetoothDialog();
        startBluetoothWaiter();

        Logger.info(tag, "exit set_view()");
        return true;
    }

    /**
     * Accepts any parameters.
     */
    @Override
    Boolean checkParams(Object[] bundle) {
        return true;
    }

    /**
     * Registers the given receiver for the finish action and accepts only senders holding
     * "fd.transferdata.broadcast". initialize calls it with returnCodeReceiver.
     */
    protected void registerFinishReceiver(BroadcastReceiver broadcastReceiver ) {
        final IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("com.quanonix.FinishOOBEActivity");
        this.registerReceiver(broadcastReceiver, finishFilter, "fd.transferdata.broadcast", null);
        Logger.debug("loginState", "registerBroadCast_firstGroup");
    }
    /**
     * The base runs first, then the launch broadcast and the restore of the saved flag. The
     * permission is checked only when the explanation is not being shown, so after a denial and
     * recreation no new request is made.
     */
    @Override
    protected void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);

        sendLaunchedMessage();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey( "show_permission_explanation")) {
                this.showPermissionExplanation = savedInstanceState.getBoolean( "show_permission_explanation" );
            }
        }

        if (!this.showPermissionExplanation ) {
            this.hasPermission = this.checkContactsPermission();
        }
    }

    /**
     * Dialogs and the return-code receiver go first, then the helper is released and the finish
     * broadcast sent. Bluetooth is turned off only when no ViewReadWriteData or ViewReport screen
     * is running and innerMemory holds "btInitStatus" as FALSE.
     */
    @Override
    public void onDestroy() {
        this.dialogManager.removeAll(true);

        unregisterReceiver(returnCodeReceiver);

        Logger.error("onDestory", "Context");
        bluetoothHelper.release();
        this.sendFinishBroadcast();
        final ArrayList<String> childIndicator = new ArrayList<>();
        childIndicator.add("ViewReadWriteData");
        childIndicator.add( "ViewReport" );

        String[] ind = childIndicator.toArray( new String[childIndicator.size()] ) ;
        final String lastActivity = getRunningActivity(ind);

        if (lastActivity.isEmpty() && innerMemory != null && innerMemory.containsKey( "btInitStatus" ) ) {
            Boolean isAlreadyEnable = (Boolean) innerMemory.get( "btInitStatus" );
            if (isAlreadyEnable != null && isAlreadyEnable == Boolean.FALSE) {
                bluetoothHelper.disable();
            }
        }
        super.onDestroy();
    }

    /**
     * appleDevice is recomputed from the intent. The manufacturer extra is read only when
     * appleDevice is false; otherwise the stored name is written back as a parameter. A name equal
     * to the literal checked below also sets appleDevice.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.debug(tag, "onNewIntent start");
        this.appleDevice = this.isAppleDevice( intent );
        if ((!this.appleDevice) && intent.hasExtra( "OOBE_MANUFACTURER_NAME" )) {
            this.manufacturerName = intent.getStringExtra( "OOBE_MANUFACTURER_NAME" );
        } else {
            putParam( "OOBE_MANUFACTURER_NAME", this.manufacturerName );
        }
        if (this.manufacturerName != null && this.manufacturerName.equals( "apple" )) {
            this.appleDevice = true;
        }
        super.onNewIntent( intent );
    }
    /**
     * Records grant or denial, then posts RecreateRunnable with a 1 ms delay. The flag saved in
     * onSaveInstanceState then lets onPrepare and loadView pick the matching screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        switch (requestCode) {
            case requestCodeContacts: {
                // an interrupted request delivers empty results, treated as denied
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showPermissionExplanation = false;
                } else {
                    showPermissionExplanation = true;
                }

                (new Handler()).postDelayed(new RecreateRunnable(this), 1);

                break;
            }

        }
    }

    /**
     * Restarts a pending child screen before the base onRestart runs.
     */
    @Override
    protected void onRestart() {
        Logger.debug(tag, "onRestart");
        launchPendingActivity();
        super.onRestart();
    }

    @Override
    public void onResume() {
        Logger.info(tag, "onResume");
        super.onResume();
        // Clears the flag set by launchPendingActivity once this screen is visible again.
        jumpPending = false;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onPrepare to keep the permission explanation across recreation.
        outState.putBoolean( "show_permission_explanation", this.showPermissionExplanation );
    }

    @Override
    protected void onStart() {
        // Paired with onStop, so the BT_CONNECTED and pairing receivers are live only while the
        // activity is started.
        registerReceivers();
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceivers();
        super.onStop();
    }

    /**
     * Logs the version and obtains the helper before super.initialize. The return-code receiver is
     * registered last.
     */
    @Override
    protected void initialize() {
        this.logVersion();

        this.bluetoothHelper = BluetoothHelper.getInstance( getApplicationContext() );

        super.initialize();

        this.registerFinishReceiver(this.returnCodeReceiver);
    }

    /**
     * When finishListener is null, as on the permission screen where initViews never ran, it sets
     * closeApp and finishes. Otherwise it simulates the button click with a null view.
     */
    @Override
    void onBackKey() {
        if (finishListener == null) {
            Logger.error(tag, "on_back_key,m_btnBackPress is null");
            closeApp = true;
            finish();
        } else {
            finishListener.onClick(null);
        }
    }

    /**
     * Shows the rationale dialog first if needed. It then picks the permission layout or the main
     * layout. On the main layout it inserts the optional DMI layout when dmiLayoutId is non-zero,
     * fills the tips, sends the finish broadcast, restarts any running child screen and brings
     * those tasks forward. Finally it calls registerFinishReceiver(), which may turn Bluetooth on.
     */
    @Override
    public void loadView(){

        if (this.shouldShowRationale) {
            Logger.debug( tag, "show dialog to explain why need permissions to run Transfer" );
            ApplyPermission.showPermissionDialog( this, true );
        }

        if (this.showPermissionExplanation) {
            setContentView(R.layout.apply_permission);
            if (titleView != null) {
                titleView.setText(R.string.app_icon_name);
            }
            setupPermissionView();
        } else {
            setContentView(contentLayoutId);
            if (dmiLayoutId != 0) {
                ViewGroup dataContentView = (ViewGroup)findViewById(R.id.DMIContent);
                View dmiLayoutView = getLayoutInflater().inflate(dmiLayoutId, null);
                if (dataContentView != null ) {
                    dataContentView.addView(dmiLayoutView);
                }
            }
            initWidgets();
            this.showEnableBluetoothTips();

            this.sendFinishBroadcast();
            ArrayList<String> childIndicator = new ArrayList<>();

            childIndicator.add("ViewReadWriteData");
            childIndicator.add( "ViewReport" );

            String[] ind = childIndicator.toArray(new String[childIndicator.size()]);
            String lastActivity = this.getRunningActivity(ind);

            // An empty name means no child screen is running, so this screen stays in front.
            if (lastActivity.isEmpty()) {
                this.hasStartedActivity = false;
            } else {
                this.hasStartedActivity = true;
                Logger.debug(tag, "startActivity " + lastActivity);
                final Intent intent = new Intent().setClassName("com.quanonix", lastActivity);
                startActivity(intent);
                this.bringTasksToFront(ind);
            }

            this.registerFinishReceiver();
        }
    }

    /**
     * Builds a single-choice list over pairedDevices with index 0 preselected silently, and sets
     * the OK, Cancel and back-cancel handlers. The "Dialog_Choose_Paired_Phone" tag is what
     * refreshPairedPhoneDialog looks up.
     */
    void showChoosePairedDialog() {
        Logger.debug(tag, String.format("Dialog_Choose_Paired_Phone, in."));

        final LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.choose_paired_phone, null);

        final HtcListView listView = (HtcListView) view.findViewById(R.id.listview_choose_paired_phone);
        listView.enableAnimation(1, false);

        TextView tipTextView2 = (TextView) view.findViewById(R.id.tips);
        if (tipTextView2 != null) {
            tipTextView2.setText(R.string.choose_tip_1);
            TextStyler.getInstance().styleText(this, tipTextView2, getString(R.string.choose_tip_1));
        }

        pairedDeviceAdapter = new SingleChoiceAdapter(this, R.layout.listitem_single_check, pairedDevices);
        pairedDeviceAdapter.setSelectedIndexSilently(0);
        listView.setChoiceMode(listChoiceMode);
        listView.setAdapter(pairedDeviceAdapter);
        listView.setOnItemClickListener(new HowToItemClickListener(this));

        final DialogBuilder builder = new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dialog_Choose_Paired_Phone", activityParam);
        builder.setTitle( R.string.choose_from_paired_devices).setView(view)
                .setOnCancelListener(new DialogBackCancelListener(this))
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new DeviceSelectOkListener(this))
                .setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL,
                        new DialogCancelListener(this));
        if (!this.chooseDialogDismissed) { builder.show(); }
        Logger.debug(tag, String.format("Dialog_Choose_Paired_Phone, out."));
    }

    /**
     * Clears every managed dialog and cancels the connecting dialog before showing the
     * unable-to-connect message, so only that message stays on screen.
     */
    void showUnableToConnectDialog() {
        dialogManager.removeAll(true);
        if (this.connectingDialog != null) {
            this.connectingDialog.cancel();
        }

        final DialogBuilder builder = new DialogBuilder(Objects.requireNonNull( dialogManager ), this, "Dialog_Unable_Connect", activityParam);
        builder.setTitle(R.string.unable_to_connect)
                .setMessage(R.string.tip_bt_1)
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new UnableConnectOkListener(this))
                .show();
    }

    /**
     * Requires the wait views in the current layout; a missing one raises a NullPointerException.
     * In all-caps locales the title is upper-cased before the HTML is parsed.
     */
    void showWaitProgress() {
        LinearLayout layoutWaitProgress = (LinearLayout) findViewById(R.id.layoutWaitProgress);
        layoutWaitProgress.setVisibility(View.VISIBLE);

        ImageView progressImage = (ImageView) findViewById(R.id.progress);
        SpinnerAnimator.showUpdating(progressImage);
        TextView titleTextView = (TextView) findViewById(R.id.wait_connect);
        String title = getString(R.string.wait_connect_1);
        titleTextView.setText(Html.fromHtml(HtcResUtil.isInAllCapsLocale(this) ? title.toUpperCase() : title));
    }

    /**
     * Rebuilds the numbered tips from scratch. Examples: without appleDevice and with a paired
     * device, tips 1, 2 and 3 use UI_TIP_BT_14, 15 and 16; without appleDevice and no paired
     * device, tips 1 and 2 use 14 and 16; with appleDevice, tips 1 and 2 use 14 and 17.
     */
    void updateTipsLayout() {
        if (tipsLayout == null) {
            Logger.error(tag, "tipsLayout is null.");
            return;
        }
        tipsLayout.removeAllViews();

        boolean isEnable = false;
        boolean hasPairedDevice = false;

        try {
            Logger.error(tag, "do is Enable");
            // Paired devices are queried only while Bluetooth is on, and an exception leaves both
            // flags false, so a failure shows the shortest list.
            isEnable = this.bluetoothHelper.isEnabled();
            if (isEnable) {
                Logger.error(tag, "do HasPairedDevice");
                hasPairedDevice = this.bluetoothHelper.hasPairedDevice();
                Logger.error(tag, "do HasPairedDevice End");
            }

        } catch (Exception e) {
            Logger.error(tag, "UpdateTip Exception");
            e.printStackTrace();
        }

        int tipIndex = 1;
        Locale cLocale = Locale.getDefault();
        Logger.debug(tag, "LANGUAGE:" + String.format("%s", cLocale.getLanguage()));
        String currentLanguage = String.format("%s", cLocale.getLanguage());
        // Each tip inflates its own row. Afterwards tipNumberView and tipContentView point to the
        // last row added.
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_phonetips,
                null);
        tipNumberView = (TextView) itemView.findViewById(R.id.tipsNum);
        tipContentView = (TextView) itemView.findViewById(R.id.tipsContent);

        setTipNumber(currentLanguage, tipIndex);
        tipContentView.setText(Html.fromHtml(getString(R.string.UI_TIP_BT_14)));
        tipsLayout.addView(itemView);

        ++tipIndex;
        if (!this.appleDevice && hasPairedDevice) {
            itemView = LayoutInflater.from(this).inflate(
                    R.layout.item_phonetips, null);
            tipNumberView = (TextView) itemView.findViewById(R.id.tipsNum);
            tipContentView = (TextView) itemView.findViewById(R.id.tipsContent);

            setTipNumber(currentLanguage, tipIndex);
            String bluetoothName = getBluetoothName();
            tipContentView.setText(Html.fromHtml(getString(R.string.UI_TIP_BT_15,
                    bluetoothName)));
            tipContentView.setTextAppearance(this, R.style.list_body_primary_m);
            tipContentView.getPaint().setFakeBoldText(true);

            // Highlights the escaped Bluetooth name inside the formatted tip in bold extra-large
            // style.
            TextStyler.getInstance().highlightFormatArgument(this, tipContentView, getString(R.string.UI_TIP_BT_15), getBluetoothName(), R.style.list_primary_xl_bold);

            tipNumberView.setTextAppearance(this, R.style.list_body_primary_m);
            tipNumberView.getPaint().setFakeBoldText(true);
            tipsLayout.addView(itemView);

            ++tipIndex;
        }

        if ( !this.appleDevice) {

            itemView = LayoutInflater.from(this).inflate(R.layout.item_phonetips, null);
            tipNumberView = (TextView) itemView.findViewById(R.id.tipsNum);
            tipContentView = (TextView) itemView.findViewById(R.id.tipsContent);

            setTipNumber(currentLanguage, tipIndex);
            String bluetoothName = getBluetoothName();
            tipContentView.setText(Html.fromHtml(getString(R.string.UI_TIP_BT_16, bluetoothName)));
            TextStyler.getInstance().highlightFormatArgument(this, tipContentView, getString(R.string.UI_TIP_BT_16), getBluetoothName(), R.style.list_primary_xl_bold);

            tipsLayout.addView(itemView);
            ++tipIndex;
        }

        if (this.appleDevice) {
            itemView = LayoutInflater.from(this).inflate(R.layout.item_phonetips,
                    null);
            tipNumberView = (TextView) itemView.findViewById(R.id.tipsNum);
            tipContentView = (TextView) itemView.findViewById(R.id.tipsContent);

            // The post-increment numbers this last tip with the current index before it is bumped.
            setTipNumber(currentLanguage, tipIndex++);
            tipContentView.setText(Html.fromHtml(getString(R.string.UI_TIP_BT_17)));
            tipsLayout.addView(itemView);
        }
    }

}
