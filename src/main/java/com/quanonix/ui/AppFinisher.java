/*
 * Ends the app's main flow in three steps run by finishApp. It builds a progress dialog that
 * cannot be cancelled and reads the saved Bluetooth, airplane and phone parameters from the
 * calling activity. It then records a final state row, broadcasts a result code and resets the run
 * counter. Last, it either finishes the activity at once or starts turning Bluetooth off, in which
 * case activityState routes the shutdown's messages to an AppFinisherMessageListener that shows
 * and later dismisses the dialog. One shared instance is reused, so its fields carry over from one
 * call to the next.
 */
package com.quanonix.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.provider.StateDbHelper;
import com.quanonix.service.BluetoothScanModule;
import com.quanonix.service.DMIPhone;
import com.htc.lib1.cc.app.HtcProgressDialog;

/**
 * The finisher class for Main App.
 *
 */
public class AppFinisher {

    /**
     * True means Bluetooth was already on when the flow began, so setupResultView finishes at
     * once. It is overwritten only when the activity holds btInitStatus; otherwise the value from
     * the previous call, or the initial true, stays.
     */
    Boolean btInitialized = true;
    /**
     * Acted on only when btInitialized is false and the API level is below JELLY_BEAN_MR1.
     */
    Boolean airplaneMode = false;
    StateDbHelper resultProvider;
    /**
     * Built by createProgressDialog but shown only when message 106 reaches
     * AppFinisherMessageListener.
     */
    HtcProgressDialog progressDialog = null;
    DMIPhone phone = null;
    String logTag = "[dmi finish]";
    /**
     * Every method casts this to ViewController, so it must be one; finishApp sets it before the
     * other steps run.
     */
    Activity activity = null;

    AppFinisher() {

    }

    /**
     * Gets the singleton instance of class.
     *
     * @return The singleton instance.
     */
    public static AppFinisher getInstance() {
        // The holder's static field is created when AppFinisherHolder is first loaded, which the
        // JVM does once and thread-safely, so every caller gets the same object.
        return AppFinisherHolder.instance;
    }

    /**
     * Finish the Main App.
     *
     * @param activity the activity that calls this method.
     */
    void finishApp(Activity activity) {
        Logger.info(logTag, String.format("finishApp"));
        // Stored first because every following step reads this.activity.
        this.activity = activity;
        // Create progress dialog.
        createProgressDialog();
        // Restore parameters and get active phone data.
        restoreInArgs();
        // Set up listeners etc.
        setupResultView();

    }

    /**
     * Create progress dialog object.
     *
     * @return True.
     */
    Boolean createProgressDialog() {
        progressDialog = new HtcProgressDialog(activity);
        // The cast throws ClassCastException unless activity is a ViewController.
        progressDialog.setMessage(((ViewController)activity).getResString(R.string.UI_ALERT_MSG_CLOSE_BT));
        // Not cancelable, so the back key cannot hide it while Bluetooth is being turned off.
        progressDialog.setCancelable(false);
        return true;
    }

    /**
     * Show progress dialog.
     */
    void showProgressDialog() {
        // Exceptions from show() are printed and swallowed so the finish flow goes on.
        try {
            if (null != progressDialog) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismiss progress dialog.
     */
    void dismissProgressDialog() {
        if (null != progressDialog) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Get parameters and active phone data from input arguments.
     *
     * @return True if succeed.
     */
    Boolean restoreInArgs() {
        Logger.info(logTag, "set_in_arg()");

        // Each parameter is read only when present; an absent key leaves the field at its current
        // value.
        if (true == ((ViewController)activity).hasParam("btInitStatus")) {
            btInitialized = (Boolean) ((ViewController)activity).getParam("btInitStatus");
        }
        if (true == ((ViewController)activity).hasParam("btAirplaneStatus")) {
            airplaneMode = (Boolean) ((ViewController)activity)
                    .getParam("btAirplaneStatus");
        }
        if (true == ((ViewController)activity).hasParam("phone_info")) {
            phone = (DMIPhone) ((ViewController)activity)
                    .getParam("phone_info");
        }

        resultProvider = new StateDbHelper(activity);

        Intent intent = new Intent();
        intent.setAction("com.quanonix.action.RESULT");
        // Example: with BaseActivity.resultOk true, the state row gets -1 and the broadcast
        // carries resultcode -1; otherwise both get 0.
        if (BaseActivity.resultOk) {
            resultProvider.updateState(10, 10, 10, 10, 10, "over", -1);
            intent.putExtra("resultcode", -1);
            Logger.error(logTag,"send broadcast,resultcode is:-1");
        } else {
            resultProvider.updateState(10, 10, 10, 10, 10, "over", 0);
            intent.putExtra("resultcode", 0);
            Logger.error(logTag,"send broadcast,resultcode is:0");
        }
        // Sent without an explicit target, so any receiver registered for
        // com.quanonix.action.RESULT can get it.
        activity.sendBroadcast(intent);
        return true;
    }

    /**
     * Set up listeners and start finish process.
     *
     * @return True if succeed.
     */
    Boolean setupResultView() {
        Logger.info(logTag, "set_view()");

        ((ViewController)activity).increaseRunCount();
        ((ViewController)activity).deleteStaleFiles();
        ((ViewController)activity).clearTempVars();
        // Resets the stored runtime counter to 0; commit() writes synchronously before the code
        // goes on.
        SharedPreferences run_count = activity.getSharedPreferences(
                "PAIR_Timeount", 0);
        SharedPreferences.Editor runEditor = run_count.edit();
        runEditor.putInt("runtime", 0);
        runEditor.commit();
        ((ViewController)activity).activityState
                .setListener(new AppFinisherMessageListener(
                        this));
        // If Bluetooth was off at the start, it is turned off again and the activity finishes
        // later, through message 107 to the listener installed above; otherwise the activity
        // finishes right here.
        if (!btInitialized) {
            BluetoothScanModule bluetoothHelper = new BluetoothScanModule();
            bluetoothHelper.setHandler(((ViewController)activity).activityState);
            // The condition requires airplaneMode to be true, so the value written is always 1 and
            // the broadcast's state extra is always true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && airplaneMode) {
                Settings.System.putInt(activity.getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON,
                        airplaneMode ? 1 : 0);
                Intent broadcast = new Intent(
                        Intent.ACTION_AIRPLANE_MODE_CHANGED);
                broadcast.putExtra("state", airplaneMode);
                activity.sendBroadcast(broadcast);
            }
            bluetoothHelper.turnOffBluetoothAsync();
        } else {
            ((ViewController)activity).setCloseApp(true);
            ((ViewController)activity).sendFinishBroadcast(-1);
            activity.finish();
        }
        return true;

    }

}
