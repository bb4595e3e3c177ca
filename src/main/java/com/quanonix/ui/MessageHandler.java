/*
 * Dispatches incoming Message objects to the ViewReadWriteData screen by their what code, updating
 * shared static progress fields, module records and dialogs. Each module gets a start message
 * (401), progress updates (406, 413) and an end message (402); the end message always calls
 * startDmiTransfer again. Code 405 either exits, when a cancel was confirmed, or broadcasts a
 * result and opens ViewReport. Other codes toggle toast timers, cancelability, screen brightness
 * and dialogs. onMessage is synchronized, so messages from different threads are applied one at a
 * time.
 */
package com.quanonix.ui;

import android.content.Intent;
import android.os.Message;
import android.provider.Settings;
import android.view.WindowManager;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.service.DMIMsgParam;
import com.quanonix.service.DMIPhone.DMIPhoneModule;

class MessageHandler implements MessageListener {
    final ViewReadWriteData owner;

    MessageHandler(ViewReadWriteData owner) {
        this.owner = owner;
    }

    @Override
    public synchronized void onMessage(Message msg) {
        Logger.debug(this.owner.tag, "coming msg: " + msg.what + ",arg1:" + msg.arg1 + ",arg2:" + msg.arg2 + ",obj:" + msg.obj);
        switch (msg.what) {
            case 10:
                Logger.debug(this.owner.tag, "notify show?: " + msg.arg1);
                // An arg1 of 1 shows a toast naming the Bluetooth device, or a generic
                // source-phone text when the name is null or empty; any other value cancels the
                // timers.
                if (msg.arg1 == 1) {
                    String deviceName = this.owner.phone.btDevice.name;
                    String text = deviceName != null && deviceName.length() != 0
                            ? String.format(this.owner.getResString(R.string.UI_OPENOPORT_TEXT), this.owner.phone.btDevice.name)
                            : this.owner.getResString(R.string.UI_OPENOPORT_SOURCEPHONE);
                    this.owner.startToastTimers(text, 300);
                    return;
                }
                this.owner.cancelTimers();
                return;
            case 401:
                // A new module is starting. The cancel latch is re-armed and the written count
                // cleared before the module name and in-progress state are shown.
                this.owner.dialogManager.showing = true;
                ((CancelButtonListener) this.owner.backPressListener).cancelled = false;
                // This runs before the static moduleId is read by the lookups below.
                this.owner.setModuleId(msg.arg1);
                Logger.debug(this.owner.tag, "R/W " + ViewReadWriteData.moduleId + " start");
                this.owner.setWroteCount("");
                ViewReadWriteData.moduleName = this.owner.phone.findModule(ViewReadWriteData.moduleId).getDisplayName(this.owner);
                this.owner.setModuleName(ViewReadWriteData.moduleName);
                this.owner.setModuleInProgress(Integer.valueOf(ViewReadWriteData.moduleId));
                return;
            case 402:
                // End of a module: arg1 is the module id, arg2 its written count and obj a
                // DMIMsgParam whose type is the module status. The bar is first forced to 100.
                this.owner.setCurrentProgress(100);
                int mId = msg.arg1;
                int writeCount = msg.arg2;
                int moduleStatus = ((DMIMsgParam) msg.obj).type;
                Logger.debug(this.owner.tag, "R/W " + mId + " end");
                // Lookup failures are only printed, so the progress dialog is still dismissed and
                // the next transfer step still starts.
                try {
                    DMIPhoneModule module = this.owner.phone.findModule(mId);
                    String displayName = this.owner.phone.findModule(mId).getTypeName(this.owner);
                    module.status = moduleStatus;
                    module.writeCount = writeCount;
                    // Status 1 marks the module as successful and selected and passes -1 to the
                    // data provider. Any other status, such as 0 or 2, deselects the module and
                    // passes 0.
                    if (moduleStatus == 1) {
                        this.owner.updateModuleResult(Integer.valueOf(mId), true);
                        module.selected = true;
                        this.owner.dataProvider.updateField(displayName, -1);
                    } else {
                        module.selected = false;
                        this.owner.updateModuleResult(Integer.valueOf(mId), false);
                        this.owner.dataProvider.updateField(displayName, 0);
                    }
                    ((CancelButtonListener) this.owner.backPressListener).cancelled = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.owner.dialogManager.showing = true;
                if (this.owner.progressDialog != null) {
                    try {
                        this.owner.progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.owner.startDmiTransfer();
                return;
            case 403:
                this.owner.Dlg_resume_process();
                return;
            case 404:
                this.owner.Dlg_resume_times_out();
                return;
            case 405:
                // CancelYesListener sets notifyPaused and CancelBackListener clears it, so a run
                // that finishes after a confirmed cancel exits without a report.
                if (this.owner.notifyPaused) {
                    Logger.debug(this.owner.tag, "all modules finished, but cancel clicked.");
                    this.owner.exitTransferApp();
                    return;
                }
                Logger.debug(this.owner.tag, "all modules finished, going to report page");
                BaseActivity.resultOk = true;
                // pbap_success is recorded only when the process type contains pbap, in any letter
                // case, and no module reported an error. PbapDedupButton needs this value before
                // it offers the dedup dialog.
                if (this.owner.phone.processType.toLowerCase().contains("pbap") && this.owner.hasNoError()) {
                    this.owner.putParam("pbap_success", Boolean.valueOf(true));
                }
                Intent intent = new Intent();
                intent.setAction("com.quanonix.action.RESULT");
                this.owner.dataProvider.updateState(10, 10, 10, 10, 10, "over", -1);
                intent.putExtra("resultcode", -1);
                Logger.info(this.owner.tag, "send broadcast,resultcode is:-1");
                this.owner.sendBroadcast(intent);
                this.owner.startActivityWithTransition(new Intent().setClass(this.owner, ViewReport.class), "open");
                return;
            case 406:
                // arg1 is the percentage for the current module. Refreshing the adapter redraws
                // that row from the static progress value, which the log line also reports.
                this.owner.setCurrentProgress(msg.arg1);
                this.owner.moduleAdapter.notifyDataSetChanged();
                Logger.debug(this.owner.tag, "set progress bar to: " + ViewReadWriteData.progress);
                return;
            case 407:
                this.owner.exitTransferApp();
                return;
            case 408:
                // Flags only the first module in the phone's list as forced; an empty list throws
                // here.
                this.owner.phone.modules.get(0).forced = true;
                return;
            case 409:
                // Codes 409 and 410 are a pair: 409 makes the screen cancelable and the middle
                // button usable, and 410 turns both off.
                this.owner.setCancelable(true);
                this.owner.midButton.setClickable(true);
                this.owner.midButton.setEnabled(true);
                return;
            case 410:
                this.owner.setCancelable(false);
                this.owner.midButton.setClickable(false);
                this.owner.midButton.setEnabled(false);
                return;
            case 411:
                Logger.debug(this.owner.tag, "need password");
                this.owner.Dlg_pin_request();
                return;
            case 412:
                Logger.debug(this.owner.tag, "disconnected");
                return;
            case 413:
                // arg1 is the running written count. It is kept as a string for the row stamp and
                // as an int on the current module.
                ViewReadWriteData.wroteCount = msg.arg1 + "";
                this.owner.setWroteCount(ViewReadWriteData.wroteCount);
                this.owner.moduleAdapter.notifyDataSetChanged();
                try {
                    this.owner.phone.findModule(ViewReadWriteData.moduleId).writeCount = msg.arg1;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 415:
                try {
                    // Reads the system brightness setting (0 to 255) and applies it to this window
                    // as a fraction; for example, 128 gives about 0.50. A missing setting is only
                    // printed.
                    float curBrightnessValue = Settings.System.getFloat(this.owner.getContentResolver(), "screen_brightness");
                    WindowManager.LayoutParams lp = this.owner.getWindow().getAttributes();
                    lp.screenBrightness = curBrightnessValue / 255.0f;
                    this.owner.getWindow().setAttributes(lp);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 416:
                // An arg1 of 0 calls Dlg_process_Cancel, 1 sets the dialog manager's showing flag,
                // and any other value is ignored.
                if (msg.arg1 == 0) {
                    this.owner.Dlg_process_Cancel();
                    return;
                } else if (msg.arg1 == 1) {
                    this.owner.dialogManager.showing = true;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
