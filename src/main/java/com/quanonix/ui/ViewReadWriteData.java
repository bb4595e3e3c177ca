/*
 * Drives the screen shown while the background service transfers the selected modules, and
 * switches to ViewReport when it cannot start. initialize shows the layout and tries to take a
 * file lock in the app's files directory. Only the instance holding the lock starts and binds
 * DMIRWService; any other instance opens the report straight away. loadView checks the passed
 * parameters, keeps one map row per module (text, status image, id) in the static moduleList, and
 * then sets up the list, receivers and dialogs in registerFinishReceiver. Row status changes
 * through setModuleInProgress and updateModuleResult, and the current-transfer fields are mirrored
 * into activityParam so that restoreParam can bring them back after recreation.
 */
package com.quanonix.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.provider.StateDbHelper;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.DMIPhone.DMIPhoneModule;
import com.quanonix.service.DMIRWService;
import com.quanonix.service.OpHistoryStore;
import com.quanonix.service.RemoteServiceCallback;
import com.htc.lib1.cc.app.HtcProgressDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public class ViewReadWriteData extends ListViewController {

    /**
     * Shared row models: each element is a HashMap with "string" (display name), "image" (one of
     * the status codes below), "id" (the module type) and, after a failure, "err_status". Because
     * it is static it outlives a recreated instance, and it is also saved as m_dealMod in
     * activityParam.
     */
    static ArrayList moduleList = new ArrayList();
    /**
     * Current-transfer state. Each setter below writes both the static field and an activityParam
     * key, and restoreParam reads them back.
     */
    static int moduleId = -1;
    static int progress = 0;
    static boolean cancelable = false;
    static String wroteCount = " ";
    static String moduleName = "";

    LinearLayout rootLayout = null;
    HtcProgressDialog progressDialog = null;
    ButtonClickListener backPressListener = null;

    ModuleListAdapter moduleAdapter = null;

    DMIPhone phone = null;

    NestedIntMap opHistory = null;

    /**
     * Status codes stored in each row's "image" entry. addModules starts every row at
     * imageInProgress.
     */
    int imageDone = 1;
    int imageInProgress = 2;
    int imageFailed = 3;

    private PairingConfirmReceiver pairingReceiver = null;

    /**
     * viewShown keeps onBackKey inert until registerFinishReceiver has run. While notifyPaused is
     * true, updateModuleResult does not refresh the adapter.
     */
    boolean viewShown = false;
    boolean notifyPaused = false;


    /**
     * These stay open for as long as this activity holds the lock, because closing the channel
     * drops it. releaseFileLock closes them from finish.
     */
    private FileLock fileLock = null;
    private FileOutputStream lockStream = null;
    private FileChannel lockChannel = null;
    /**
     * finish and onDestroy unregister this same instance, so the field must keep pointing at it.
     */
    RemoteServiceCallback serviceCallback = new DataMessageRelay(this);

    public ViewReadWriteData() {
        tag = "[reading/writing data]";
        activityClassName = this.getClass().getName();
        receiverEnabled = false;
    }

    @Override
    /**
     * 初始化界面内容
     */
    protected void initialize() {

        /**
         * 主要功能：
         * 1、启动DMIRWService后台服务,服务开始接手资料传输
         * 2、绑定服务
         */
        Logger.info(tag, "CreateActivity");
        // The layout and Cancel button are set up before the lock attempt, so the view exists even
        // when the report opens immediately.
        showImportingView();

        try {
            // Only one instance may run a transfer. A second instance, or an IOException while
            // locking, goes to the report instead of starting the service.
            if (tryLockFile()) {
                pendingIntent = new Intent(this, DMIRWService.class);
                Logger.error(tag, "start DMIRWService  ");
                Logger.info(tag, "start service");
                // The service is started before it is bound, so unbinding alone does not end it;
                // finish stops it explicitly through pendingIntent.
                startService(pendingIntent);
                bindDmiService();
            } else {
                openReport();
             }
        } catch (IOException e) {
            e.printStackTrace();
            openReport();
        }
    }

    //打开一个锁定文件，得到文件锁后进入下一步工作，否则打开报告界面
    private boolean tryLockFile() throws IOException {
        boolean canDo = false;
        String file_path = getFilesDir() + "/testlock.txt";
        Logger.error(tag, "rwUI: file path: " + file_path);
        // FileOutputStream creates or truncates the file. Only the lock on its channel matters,
        // never its content.
        lockStream = new FileOutputStream(file_path);
        lockChannel = lockStream.getChannel();
        try {
            // tryLock returns null when another process holds the lock, and throws
            // OverlappingFileLockException when this JVM already holds it. Both cases end up as
            // fileLock == null.
            fileLock = lockChannel.tryLock();
        } catch (OverlappingFileLockException e) {
            fileLock = null;
        }
        // On failure the channel and stream are closed here, so releaseFileLock later sees a null
        // fileLock and does nothing.
        if (null == fileLock) {
            Logger.error(tag, file_path + " have been locked");
            if (null != lockChannel) lockChannel.close();
            if (null != lockStream) lockStream.close();

        } else if (fileLock.isValid()) {
            Logger.error(tag, file_path + " locked suc");
            // On success the stream, channel and lock are left open in the fields, which keeps the
            // lock held until releaseFileLock.
            canDo = true;
        } else {
            Logger.error(tag, file_path + " locked failed");
            fileLock.release();
            lockChannel.close();
            lockStream.close();
            fileLock = null;
        }

        return canDo;
    }

    /**
     * A null fileLock means the lock was never taken or has already been released, so repeated
     * calls are harmless.
     */
    private void releaseFileLock() {
        if (null != fileLock) {
            Logger.error(tag, "Release locked ");
            try {
                fileLock.release();
                lockChannel.close();
                lockStream.close();
                fileLock = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindDmiService() {
        serviceConnection = new DataServiceConnection(this);
        Logger.info(tag, "bind & connect service");
        // pendingIntent must already have been set by initialize. BIND_AUTO_CREATE creates the
        // service if it is not running.
        bindService(pendingIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * 取消RW的对话框
     */
    void Dlg_cancel_RW() {
        String msg_text = String.format(getResString(R.string.UI_MSGBOX_TEXT_CANCEL_RW_1));
        // Asks whether to cancel the transfer; Yes, No and back each have their own listener. As
        // with every Dlg_ method here, the dialog is registered with dialogManager under the
        // method's own name.
        new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_cancel_RW", activityParam)
                .setMessage(msg_text)
                .setTitle(R.string.app_name)
                .setOnCancelListener(new CancelBackListener(this))
                .setPositiveButton(R.string.UI_MSGBOX_BTN_YES, new CancelYesListener(this))
                .setNegativeButton(R.string.UI_MSGBOX_BTN_NO, 	new NoClickListener(this)).show();
    }


    /**
     * 开始连接蓝牙、连接手机时发生错误对话框
     */
    void Dlg_error_c1_process() {
        Logger.debug(tag, "enter c1 error process");
        // The dialog is not cancellable, so OK is the only way out. The message inserts
        // phone.btDevice.name, so phone must already be set.
        new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_error_c1_process", activityParam)
                .setTitle(R.string.UI_MSGBOX_TITLE_CONN_FAILED)
                .setMessage(getResources().getString(R.string.UI_ALERT_MSG_UNPAIR, phone.btDevice.name))
                .setCancelable(false)
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new YesClickListener(this)).show();
    }

    /**
     * 输入手机端密码的对话框
     */
    void Dlg_pin_request() {
        // OK and back both resume through the Resume listeners, while Cancel goes to
        // DataCancelDismissListener.
        new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_pin_request", activityParam)
                .setTitle(R.string.UI_MSGBOX_TITLE_BLACKBERRY_REMOVE_PWD)
                .setMessage(R.string.UI_MSGBOX_TEXT_BLACKBERRY_REMOVE_PWD)
                .setOnCancelListener(new ResumeBackListener(this))
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new ResumeClickListener(this))
                .setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new DataCancelDismissListener(this))
                .show();
    }


    void Dlg_process_Cancel() {

        // An indeterminate, non-cancellable progress dialog shown while cancelling. It is
        // registered so that dialogManager tracks it like the built dialogs.
        progressDialog = HtcProgressDialog.show(this, null, getResString(R.string.UI_ALERT_MSG_CANCELING_DATA), true, false);
        dialogManager.registerDialog(progressDialog, "Dlg_process_Cancel");

    }

    void Dlg_resume_cancel() {
        new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_cancel", activityParam)
                .setOnCancelListener(new DataBackListener(this))
                .setTitle(R.string.app_name)
                .setMessage(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR)
                .setNegativeButton(R.string.UI_MSGBOX_BTN_NO, new DataNoListener(this))
                .setPositiveButton(R.string.UI_MSGBOX_BTN_YES, new DataYesListener(this))
                .show();
    }

    /**
     * Any exception while building or showing the dialog is only printed, and the method returns
     * true either way.
     */
    boolean Dlg_resume_process() {
        try {
            new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_process", activityParam)
                    .setTitle(R.string.UI_MSGBOX_TITLE_CONN_FAILED)
                    .setMessage(R.string.UI_MSGBOX_CONN_FAILED)
                    .setOnCancelListener(new DataBackResumeListener(this))
                    .setPositiveButton(R.string.UI_MSGBOX_BTN_RESUME, new DataResumeListener(this))
                    .setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new DataCancelListener(this))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    void Dlg_resume_times_out() {
        // Not cancellable; the device name is formatted into the pairing-failed text.
        new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_times_out", activityParam)
                .setTitle(R.string.UI_MSGBOX_TITLE_CONN_FAILED)
                .setCancelable(false)
                .setMessage(String.format(getResString(R.string.UI_MSGBOX_TEXT_PAIRING_FAILED), phone.btDevice.name))
                .setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new DataOkListener(this))
                .show();
    }



    @Override
    //初始化ListView
    Boolean registerFinishReceiver() {

        // Set first so that onBackKey starts reacting.
        viewShown = true;
        Logger.info(tag, "set_view");

        // Held for the whole screen and released in onExtraDestroy.
        wakeLock.acquire();
        progressBar.setVisibility(View.VISIBLE);
        setStepProgress(4);

        // onStop unregisters the receiver and nulls it, so a later call here builds and registers
        // a fresh one.
        if (pairingReceiver == null) {
            pairingReceiver = new PairingConfirmReceiver(this);
        }

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter2.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");

        registerReceiver(pairingReceiver, filter2);

        activityState.setListener(new MessageHandler(this));

        // Rebuilds the text of every saved row so that a restored list uses the current locale.
        // The display name is looked up again by module id, and an existing error text is replaced
        // with the current try-again string. Empty maps are skipped.
        for (int i = 0; i < moduleList.size(); i++) {

            HashMap module = (HashMap)moduleList.get(i);
            if (module.isEmpty())
                continue;
            Integer id = (Integer)module.get("id");
            String string;

            if (module.containsKey("err_status")) {
                module.put("err_status", getResString(R.string.UI_ERROR_TRY_AGAIN));
            }

            string =  phone.findModule(id).getDisplayName(this);
            module.put("string", string);
        }

        moduleAdapter = new ModuleListAdapter(this, moduleList, R.layout.listitem_text_and_image);

        listView.setAdapter(moduleAdapter);
        // The list is display only: clicking and focus are turned off.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);    // select multiply module
        listView.setClickable(false);
        listView.setFocusable(false);

        // Cancel is usable only when the static cancelable flag allows it. setCancelable and
        // restoreParam carry that flag across recreation.
        midButton.setClickable(cancelable);
        midButton.setEnabled(cancelable);
        midButton.setOnClickListener(backPressListener);

        titleView.setText(String.format(getResString(R.string.UI_TITLE_IMPORTING), ""));

        // A restored activity that already has registered dialogs shows them again. In every other
        // case invokeDialogMethods runs.
        if(dialogManager.count()> 0){
            if(hasActivityParam){
                dialogManager.showAll();
            }else{
                invokeDialogMethods();
            }
        }else{
            invokeDialogMethods();
        }

        //Launch a broadcast
        dataProvider = new StateDbHelper(this);
        // First start: write the transferring state, broadcast START and hand the phone to the
        // service. A RemoteException from setPhone is only printed.
        if (false == hasActivityParam) {
            try {
                dataProvider.updateState(10, 10, 10, 10, 10, "transferring ", 0);
                Intent receiverIntent = new Intent();
                receiverIntent.setAction("com.quanonix.action.START");
                sendBroadcast(receiverIntent);
                Logger.debug(tag, "send broadcast,resultcode is:START");
                remoteService.setPhone(phone);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // After recreation the broadcast is repeated only if a module name was saved. The name
            // is first re-read through moduleId so it follows the current locale.
            if (moduleName.length() > 0) {
                moduleName = phone.findModule(moduleId).getDisplayName(this);

                setModuleName(moduleName);
                dataProvider.updateState(10, 10, 10, 10, 10, "transferring ", 0);
                Intent receiverIntent = new Intent();
                receiverIntent.setAction("com.quanonix.action.START");
                sendBroadcast(receiverIntent);
                Logger.debug(tag, "send broadcast,resultcode is:START");
            }
            // Cleared, so a later call takes the first-start branch.
            hasActivityParam = false;
        }
        return true;
    }

    @Override
    Boolean checkParams(Object ... args) {

        // All three parameters are required; loadView opens the report when any is missing.
        if(hasParam("selectedMods") == false) {
            Logger.error(tag, "cannot find selectedMods");
            return false;
        }

        if(hasParam("phone_info") == false) {
            Logger.error(tag, "cannot find phone_info");
            return false;
        }

        if(hasParam("opHistory") == false) {
            Logger.error(tag, "cannot find opHistory");
            return false;
        }

        HashMap mOpHistory = (HashMap)getParam("opHistory");
        opHistory = new NestedIntMap(mOpHistory);

        ArrayList local_selected_modules = (ArrayList)getParam("selectedMods");
        phone = (DMIPhone) getParam("phone_info");
        // An empty selection also counts as bad input and leads to the report.
        if (local_selected_modules.size() == 0) {
            Logger.error(tag, "selectedMods.size() is 0");
            return false;

        }

        // The rows are built only when m_dealMod is absent. Once it exists, the rows and their
        // statuses come from the saved list via restoreParam rather than from selectedMods.
        if (false == activityParam.containsKey("m_dealMod")) {
            moduleList = new ArrayList();
            if (moduleList.isEmpty()) {
                // Sorting uses the modules' natural order, so rows follow that order rather than
                // the order of selection.
                Collections.sort(local_selected_modules);
                addModules(local_selected_modules);
            }
            activityParam.putSerializable("m_dealMod", moduleList);
        }
        return true;
    }

    /**
     * Marks the module's row as running and drops any earlier error text. The loop stops after the
     * first row that passes the id test.
     */
    void setModuleInProgress(Integer moduleId) {
        for (int i=0; i<moduleList.size(); i++) {
            HashMap module = (HashMap) moduleList.get(i);
            if ((Integer) module.get("id") != moduleId)
                continue;
            module.put("image", imageInProgress);
            if (module.containsKey("err_status"))
                module.remove("err_status");
            moduleAdapter.notifyDataSetChanged();
            break;
        }
    }

    //true is done, false is failed
    void updateModuleResult(Integer moduleId, boolean result) {
        // A failure stores the try-again text in err_status, which registerFinishReceiver
        // re-localizes and hasNoError checks. The adapter refresh is skipped while notifyPaused is
        // set.
        for (int i=0; i<moduleList.size(); i++) {
            HashMap module = (HashMap) moduleList.get(i);
            if ((Integer) module.get("id") != moduleId)
                continue;
            Logger.info(tag, "module: " + module.get("string") + " -> " + result);
            if (result) {
                module.put("image", imageDone);
            } else {
                module.put("image", imageFailed);
                module.put("err_status", getResString(R.string.UI_ERROR_TRY_AGAIN));
            }
            if (this.notifyPaused == false)
                moduleAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Each selected module is enabled and gets a row whose id is its moduleType, the key
     * registerFinishReceiver later passes to phone.findModule. Every row starts with the
     * in-progress image.
     */
    void addModules(ArrayList modules) {

        for (int i=0; i<modules.size(); i++) {
            DMIPhoneModule module = (DMIPhoneModule)modules.get(i);
            Logger.info(tag ,"add module: " + module.getDisplayName(this));
            module.enabled = true;
            HashMap map = new HashMap();
            String displayName =  module.getDisplayName(this);
            map.put("string", displayName);
            map.put("image", imageInProgress);  //default is all items are in progress
            map.put("id",  module.moduleType);
            moduleList.add(map);
        }
    }

    //set the value of m_cancelable
    void setCancelable(boolean isCancel) {
        // Like the other setters, the static copy serves this instance and the activityParam copy
        // survives recreation. restoreParam reads m_curcancelable back.
        ViewReadWriteData.cancelable = isCancel;
        activityParam.putBoolean("m_curcancelable", ViewReadWriteData.cancelable);
    }

    void setWroteCount(String count) {
        ViewReadWriteData.wroteCount = count;
        activityParam.putString("m_curwrotecount", ViewReadWriteData.wroteCount);
    }

    void setModuleId(int id) {

        ViewReadWriteData.moduleId = id;
        activityParam.putInt("m_curmoduleID", ViewReadWriteData.moduleId);
    }

    void setModuleName(String name) {
        ViewReadWriteData.moduleName = name;
        activityParam.putString("m_curModuleName", ViewReadWriteData.moduleName);
    }

    void setCurrentProgress(int prog) {
        ViewReadWriteData.progress = prog;
        activityParam.putInt("m_curprogress", ViewReadWriteData.progress);
    }

    /**
     * 在关闭Activity之前先stop Service；
     * 实现机制，调用Service内部方法
     */
    @Override
    public void finish() {
        // All steps share one try block, so an exception skips the steps after it. stopService
        // still runs because it sits outside the block.
        try {
            Logger.error(tag, "stop DMIRWService  ");
            releaseFileLock();
            if (remoteService != null)
                remoteService.unregisterCallback(serviceCallback);
            unbindService(serviceConnection);
            if (remoteService != null)
                remoteService.setMode(0);
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(pendingIntent != null){
            stopService(pendingIntent);
        }
        super.finish();
    }

    @Override
    protected void onExtraDestroy() {
        // opHistory is saved here on destroy, as well as in startDmiTransfer.
        OpHistoryStore.saveHistory(this, phone, opHistory);
        //release the wake lock
        if ((wakeLock!= null) &&  (wakeLock.isHeld() == true)) {
            // The lock is released only if it is held, because releasing a reference-counted wake
            // lock that is not held throws.
            wakeLock.release();
        }
    }

    @Override
    Boolean initWidgets() {
        super.initWidgets();

        // Handles Cancel and back. showImportingView calls initWidgets before assigning this
        // listener to midButton, so it is already set by then.
        backPressListener = new CancelButtonListener(this,
                this, "com.quanonix.ui.ViewAppFinish");

        return true;
    }

    @Override
    public void onDestroy() {
        // Repeats the detach done in finish. Exceptions, for example from unbinding a connection
        // that is no longer bound, are ignored.
        try {
            if (remoteService != null)
                remoteService.unregisterCallback(serviceCallback);
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {

        // Unregistered on every stop; registerFinishReceiver registers a new receiver next time.
        if (pairingReceiver != null) {
            unregisterReceiver(pairingReceiver);
            pairingReceiver = null;
        }
        super.onStop();
    }

    private void showImportingView() {
        setContentView(this.contentLayoutId);
        initWidgets();

        titleView.setText(String.format(getResString(R.string.UI_TITLE_IMPORTING), ""));

        setFooterMode(1);

        setButtonText(midButton, R.string.UI_MSGBOX_BTN_CANCEL, R.drawable.icon_btn_cancel_dark_s);
        primaryButton.setVisibility(View.GONE);
        secondaryButton.setVisibility(View.GONE);
        midButton.setVisibility(View.VISIBLE);
        midButton.setOnClickListener(this.backPressListener);
    }

    @Override
    void restoreParam() {
        super.restoreParam();

        // Each saved value replaces the static field only when it differs from its default. A
        // stored -1, 0, empty string or false leaves the field as it was; for example, a saved
        // progress of 0 keeps the current static progress.
        int mid = this.activityParam.getInt("m_curmoduleID", -1);
        if (-1 != mid) {
            this.moduleId = mid;
        }
        int prog  = this.activityParam.getInt("m_curprogress", 0);
        if (0 != prog) {
            this.progress = prog;
        }
        String wc = this.activityParam.getString("m_curwrotecount", "");
        if (!wc.isEmpty()) {
            this.wroteCount = wc;
        }
        String mn = this.activityParam.getString("m_curModuleName", "");
        if  (!mn.isEmpty()) {
            this.moduleName = mn;
        }
        boolean cancel = this.activityParam.getBoolean("m_curcancelable", false);
        if (cancel) {
            this.cancelable = cancel;
        }

        Object list =  this.activityParam.getSerializable("m_dealMod");
        if (list != null) {
            moduleList = (ArrayList)list;
        }

        // Guarantees a non-null list for registerFinishReceiver.
        if (moduleList == null) {
            moduleList = new ArrayList();
        }

    }

    /**
     * process back key
     */
    @Override
    void onBackKey() {

        // Back is ignored until registerFinishReceiver has shown the list.
        if (false == this.viewShown)
            return;

        if (null == this.midButton) {
            Logger.error(tag, "m_ibtnMid is null");
            finish();
        } else if (this.midButton.isEnabled() && this.midButton.isClickable()) {
            if (null == this.backPressListener) {
                Logger.error(tag, "on_back_key,m_btnBackPress is null");
                // If there is no listener, the activity closes with closeApp set.
                closeApp = true;
                finish();
            } else {
                this.backPressListener.onClick(null);
            }
        }
    }

    @Override
    public void loadView(){
        Object arr[] = null;
        // checkParams does not use its arguments, so a null array is enough.
        if (true == checkParams(arr)) {
            registerFinishReceiver();
        } else {
            Logger.warn(tag, "maybe retart phone or reinstall apk");
            Logger.warn(tag, " can not started! (short of args?)");
            openReport();
        }
    }

    @Override
    /**
     * on 交换屏幕方向
     */
    void onOrientationChanged() {
        super.onOrientationChanged();

        // The footer is re-applied only once the list view has been set up.
        if (viewShown) {
            setFooterMode(1);

            this.primaryButton.setVisibility(View.GONE);
            this.secondaryButton.setVisibility(View.GONE);
            this.midButton.setVisibility(View.VISIBLE);

            setButtonText(midButton, R.string.UI_MSGBOX_BTN_CANCEL, R.drawable.icon_btn_cancel_dark_s);
        }
    }

    boolean hasNoError() {

        // Only the first row is checked, and an empty moduleList makes get(0) throw
        // IndexOutOfBoundsException.
        HashMap firstModule = (HashMap) moduleList.get(0);
        return (null == (String) firstModule.get("err_status")) ? true : false;
    }

    //Destroy the view ,and also finish the app
    void exitTransferApp() {
        AppFinisher.getInstance().finishApp(this);
    }

    /**
     * Only persists opHistory for phone.
     */
    void startDmiTransfer(){
        //Save the modification of record
        OpHistoryStore.saveHistory(this, phone, opHistory);
    }

    protected void openReport() {
    	// The status of the module the route transferred (the phone's first) is reset before the
    	// report is shown.
    	if (hasParam("phone_info")) {
    		// ViewReport needs phone_info as well; without it the status reset is skipped and only
    		// an error is logged.
    		phone = (DMIPhone) getParam("phone_info");
    		//reset status
    		phone.modules.get(0).status = 0 ;
    	} else {
    		Logger.error(tag, "cannot find phone_info in mem.");
    	}

    	// initialize and loadView call this when the transfer screen cannot start.
    	Intent intent = new Intent().setClass(this, ViewReport.class);
    	startActivityWithTransition(intent, "open");
    }

}
