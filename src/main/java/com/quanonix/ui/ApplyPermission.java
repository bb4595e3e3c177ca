/*
 * Obtains the WRITE_CONTACTS permission and reports the outcome by broadcast. onCreate checks
 * whether the platform wants a rationale shown. If it does, it shows an explanation dialog whose
 * OK button hands off to ContactsPermissionRequester. Otherwise it requests the permission at once
 * with request code 2. onRequestPermissionsResult compares the rationale state saved before the
 * request with a fresh reading. It then either sends "user_confirmed_permission" and finishes, or
 * shows a settings dialog whose buttons go to PermissionSettingsListener and
 * PermissionCloseListener.
 */
package com.quanonix.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog.Builder;

public class ApplyPermission extends FooterViewController {
    private final String logTag2 = this.getClass().getName();
    /**
     * Rationale state read in onCreate before any request; onRequestPermissionsResult compares it
     * with the state after the denial, so it must be set before requestPermissions runs.
     */
    private boolean showRationale = false;

    /**
     * activityClassName is the value BaseActivity.onCreate looks for in the stored running screen
     * name.
     */
    public ApplyPermission() {
        activityClassName = getClass().getName();
    }

    private static View createPermissionView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.apply_permission_dlg, null);
        view.findViewById(R.id.content_frame);
        return view;
    }

    /**
     * Static so any Activity can show it. OK is the only button and cancelling is off, so the
     * dialog is left only through ContactsPermissionRequester.
     */
    public static void showPermissionDialog(Activity context, boolean showFlag) {
        View permissionView = createPermissionView(context);
        TextView tvExplanation = (TextView) permissionView.findViewById(R.id.permission_explanation);
        Resources resources = context.getResources();
        // showFlag true picks PERMISSION_EXPLANATION_V2 and false picks V4; onCreate passes false.
        // Either format's placeholder receives the lower-cased ACCESS_YOUR_CONTACTS text.
        String preExplain = showFlag ? resources.getString(R.string.PERMISSION_EXPLANATION_V2) : resources.getString(R.string.PERMISSION_EXPLANATION_V4);
        String explanation = String.format(preExplain, resources.getString(R.string.ACCESS_YOUR_CONTACTS).toLowerCase());
        tvExplanation.setText(explanation);

        // load theme and layout to show dialog
        Builder permissionDialog = new Builder(new ContextThemeWrapper(context, R.style.HtcDeviceDefault_Dialog_Alert));
        permissionDialog.setTitle(R.string.app_icon_name)
                .setCancelable(false)
                .setView(permissionView)
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new ContactsPermissionRequester(context));
        permissionDialog.show();
    }

    // broadcast that the user confirmed the permission request
    final void broadcastUserConfirmed() {
        // Delivered only to receivers holding the given permission; it is sent after a grant and
        // also after a denial that still leaves the system prompt available.
        Intent intent = new Intent();
        intent.setAction("user_confirmed_permission");
        sendBroadcast(intent, "fd.transferdata.broadcast");
    }

    /**
     * Same layout as the explanation dialog but with the V3 text; with cancelling off, the user
     * must press Settings or Close.
     */
    private void showSettingsDialog() {
        View permissionView = createPermissionView(this);
        TextView tvExplanation = (TextView) permissionView.findViewById(R.id.permission_explanation);
        Resources resources = getResources();
        String explanation = String.format(resources.getString(R.string.PERMISSION_EXPLANATION_V3), resources.getString(R.string.ACCESS_YOUR_CONTACTS).toLowerCase());
        tvExplanation.setText(explanation);

        // load theme and layout to show dialog
        Builder permissionDialog = new Builder(new ContextThemeWrapper(this, R.style.HtcDeviceDefault_Dialog_Alert));
        permissionDialog.setTitle(R.string.app_icon_name)
                .setCancelable(false)
                .setView(permissionView)
                .setPositiveButton(R.string.UI_MOD_SETTINGS, new PermissionSettingsListener(this))
                .setNegativeButton(R.string.CLOSE, new PermissionCloseListener(this));
        permissionDialog.show();
    }

    /**
     * Opens this app's page in system settings through a package: URI; if starting it throws, the
     * general application list is opened instead.
     */
    final void openAppSettings() {
        String packageName = this.getPackageName();
        try {
            // move user to the app settings
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // if the app settings can't be opened, move to application manager
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            this.startActivity(intent);
        }
    }

    @Override
    Boolean registerFinishReceiver() {
        return null;
    }

    @Override
    Boolean checkParams(Object[] objects) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Calls Activity.onBackPressed through BaseActivity.superOnBackPressed, bypassing any
        // onBackPressed override between BaseActivity and this class.
        superOnBackPressed();
    }	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(logTag2, "enter onCreate");
        // In BaseActivity, callSuperOnCreate runs only Activity.onCreate, skipping the setup done
        // in BaseActivity.onCreate.
        super.callSuperOnCreate(savedInstanceState);
        Logger.debug(logTag2, "launched as a translucent page");
        HtcCommonUtil.initTheme(this, 0);
        // process the permission dialog
        showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);
        if (showRationale) {
            showPermissionDialog(this, false);
        } else {
            requestPermissions(new String[] { Manifest.permission.WRITE_CONTACTS }, 2);
        }
        Logger.debug(logTag2, "exit onCreate");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // An empty grantResults, which the platform passes when the request is
                // interrupted, is handled as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    broadcastUserConfirmed();
                    this.finish();
                } else {
                    // Example: false before and true after is a first denial, so the screen
                    // broadcasts and finishes. False both times means the system prompt was not
                    // offered, so only the settings dialog remains.
                    boolean rshowRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS);
                    // no rationale before or after the request: offer the settings page instead
                    if (showRationale == false && rshowRationale == false) {
                        showSettingsDialog();
                    } else {
                        broadcastUserConfirmed();
                        this.finish();
                    }
                }
                break;
        }
    }
}
