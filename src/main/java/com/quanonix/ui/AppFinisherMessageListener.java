/*
 * Reacts to messages from the finisher's Bluetooth shutdown. Message 106 shows the progress dialog
 * and registers it with the dialog manager under Dlg_close_bt; 107 ends the flow; other codes are
 * ignored. It reads the finisher's activity and progressDialog fields, so finishApp must have run
 * first.
 */
package com.quanonix.ui;

import android.os.Message;

import com.quanonix.log.Logger;

/**
 * The message listener class for AppFinisher.
 *
 */
class AppFinisherMessageListener implements MessageListener {
    final AppFinisher controller;

    AppFinisherMessageListener(AppFinisher controller) {
        this.controller = controller;
    }

    @Override
    public void onMessage(Message msg) {
        Logger.info(controller.logTag, "coming msg: " + msg.what);
        switch (msg.what) {
            case 106:
                controller.showProgressDialog();
                ((ViewController)controller.activity).dialogManager.registerDialog(controller.progressDialog, "Dlg_close_bt");
                break;
            case 107:
                ((ViewController)controller.activity).activityState.pause();
                // activityState was paused just before this, so PausableHandler drops any later
                // messages while the activity closes.
                controller.dismissProgressDialog();
                ViewController viewController = (ViewController)controller.activity;
                viewController.dialogManager.removeDialog(controller.progressDialog);
                viewController.setCloseApp(true);
                ((ViewController)controller.activity).sendFinishBroadcast(-1);
                controller.activity.finish();
                break;
            default:
                break;
        }
    }

}
