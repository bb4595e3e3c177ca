/*
 * Runs the screen that shows progress while pairing or connecting with one Bluetooth phone,
 * offering only a cancel button. initialize builds the view, resolves the target device from the
 * intent or from selector parameters, then starts and binds DMIPairQueryService. loadView then
 * runs registerFinishReceiver, which links the device to the phone record, sends the selected
 * model to the service, and either restores saved dialogs or begins pairing or reconnecting.
 * Title, tip, pair key and click state are static and mirrored into activityParam, so restoreParam
 * can bring them back after the activity is recreated.
 */
package com.quanonix.ui;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.service.DMIBTDevice;
import com.quanonix.service.DMIPairQueryService;
import com.quanonix.service.DMIPhone;
import com.quanonix.service.RemoteServiceCallback;
import com.htc.lib1.cc.widget.HtcListItem1LineTextProgressBar;

import java.util.ArrayList;
import java.util.Objects;

public class ViewPairingWith extends FooterViewController {

	/**
	 * Target device, taken from the intent extra or from the selector list in initView; it also
	 * supplies the name shown in tips and dialogs.
	 */
	DMIBTDevice device = null;
	DMIPhone phone = null;
	/**
	 * Attached to the middle button and also run by the back key.
	 */
	PairingCancelOnceDialog cancelListener = null;
	/**
	 * Set true only in registerFinishReceiver; until then the back key is ignored and orientation
	 * changes leave the footer alone.
	 */
	boolean viewReady = false;
	/**
	 * True when the intent carries no device; it picks the pairing title and skips the phonebook
	 * progress row.
	 */
	boolean fromSelector = false;
	/**
	 * These statics are shared by every instance; each setter also copies its value into
	 * activityParam under its own key.
	 */
	static int titleId = 0;
	static int tipId = R.string.UI_TIP_PaWi;
	static String pairKey = "1234";
	static boolean canClick = false;

	public ViewPairingWith() {
		super();
		tag = "[pairing with x]";
		activityClassName = getClass().getName();
	}

	private void initView() {
		this.setContentView(contentLayoutId);
		if (dmiLayoutId != 0) {
			ViewGroup dmiView = (ViewGroup) findViewById(R.id.DMIContent);
			View child = getLayoutInflater().inflate(dmiLayoutId, null);
			if (dmiView != null) {
				dmiView.addView(child);
			}
		}
		initWidgets();

		// Footer mode 1 is used with only the middle cancel button visible; onOrientationChanged
		// applies the same layout again.
		setFooterMode(1);
		cancelListener = new PairingCancelOnceDialog(this, this,
				"com.quanonix.ui.ViewAppFinish");
		setButtonText(midButton, R.string.UI_MSGBOX_BTN_CANCEL,
				R.drawable.icon_btn_cancel_dark_s);
		primaryButton.setVisibility(View.GONE);
		secondaryButton.setVisibility(View.GONE);
		midButton.setVisibility(View.VISIBLE);
		setStepProgress(3);

		if (getIntent().hasExtra(BluetoothDevice.EXTRA_DEVICE)) {
			BluetoothDevice devc = getIntent().getParcelableExtra(
					BluetoothDevice.EXTRA_DEVICE);
			device = new DMIBTDevice(devc, devc.getName(), devc.getAddress());
		} else {
			fromSelector = true;
			// The selector index picks from the device list, so targetPhoneSelector 2 selects the
			// third entry; if either parameter is absent, device stays null.
			if (hasParam("targetPhoneSelector") && hasParam("rmtBTDevices")) {
				Integer selPhone = (Integer) getParam("targetPhoneSelector");
				@SuppressWarnings("unchecked")
				ArrayList<DMIBTDevice> dev = (ArrayList<DMIBTDevice>) getParam("rmtBTDevices");
				if (device == null)
					device = dev.get(selPhone);
			} else {
				Logger.error(
						tag,
						String.format("do not find targetPhoneSelector or rmtBTDevices"));
			}
		}
		
		if (fromSelector) {
			setTitleId(R.string.UI_TITLE_PAIRING);
		} else {
			setTitleId(R.string.UI_TITLE_CONN_WITH);
		}
		titleView.setText(getTipText(titleId));
	}

	/**
	 * Each dialog passes its own method name to DialogBuilder; the Dlg_resume_* methods rebuild
	 * their dialogs from values saved in activityParam.
	 */
	void Dlg_cancel_resume() {
		Logger.debug(tag, "retore cancel dlg");
		(new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_cancel_resume",
				activityParam))
				.setOnCancelListener(new PairingBackSelectPhoneListener(this))
				.setTitle(R.string.app_name)
				.setMessage(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR)
				.setNegativeButton(R.string.UI_MSGBOX_BTN_NO,
						new PairingCancelDismissListener(this))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_YES,
						new PairingYesFinishListener(this)).show();
	}

	void Dlg_duplicate_data() {
		// The message reads the first module's display name and phone.btDevice, so phone must
		// already be set by registerFinishReceiver and hold at least one module.
		dialogManager.removeDialog((Dialog) null);
		(new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_duplicate_data",
				activityParam))
				.setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL,
						new PairingCancelListener(this))
				.setTitle(
						getResources().getString(
								R.string.UI_MSGBOX_CONTENT_TITLE))
				.setMessage(
						getResources().getString(
								R.string.UI_MSGBOX_RETRY_CONTENT,
								phone.modules.get(0)
										.getDisplayName(getApplicationContext()),
								phone.btDevice.name))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_OK,
						new PairingOpenDataListener(this))
				.setOnCancelListener(new PairingBackFinishListener(this))
				.show();
	}

	void Dlg_fetchUUIDFail() {
		(new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_fetchUUIDFail",
				activityParam))
				.setTitle(R.string.UI_MSGBOX_TITLE_QUERY_FAILED)
				.setMessage(
						String.format(
								getResString(R.string.UI_MSGBOX_TEXT_RESTART),
								device.name))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_OK,
						new PairingOkListener(this)).show();
	}

	void Dlg_pair_cancel() {
		(new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_pair_cancel", activityParam))
				.setTitle(R.string.app_name)
				.setMessage(getResString(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR))
				.setOnCancelListener(new PairingDismissListener(this))
				.setPositiveButton(
						getResString(R.string.UI_MSGBOX_BTN_YES),
						new PairingYesListener(this))
				.setNegativeButton(R.string.UI_MSGBOX_BTN_NO,
						new PairingNoListener(this)).show();
	}

	void Dlg_resume_process() {
		// Uses the title and content that showResumeDialog stored; both default to 0 when nothing
		// was saved.
		showResumeDialog(
				activityParam.getInt("sdlgTitle", 0),
				activityParam.getInt("sdlgContent",
						0));
	}

	void Dlg_resume_times_out() {
		showTimeoutDialog(activityParam.getInt(
				"stimeoutdlgTitle", R.string.UI_MSGBOX_TITLE_PAIRING_FAILED));
	}

	@Override
	Boolean checkParams(Object[] args) {
		return true;
	}

	synchronized void showResumeDialog(int title, int content) {
		// Both ids are stored before the dialog is built, so Dlg_resume_process can show the same
		// dialog again later.
		activityParam.putInt("sdlgTitle", title);
		activityParam.putInt("sdlgContent", content);
		String sTitle = getResString(title);
		String sContent = getResString(content);
		(new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_process",
				activityParam))
				.setTitle(sTitle)
				.setMessage(sContent)
				.setOnCancelListener(new PairingBackListener(this))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_RESUME,
						new PairingResumeListener(this))
				.setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL,
						new PairingCancelClickListener(this)).show();
	}

	/**
	 * Each setter updates the static and activityParam together, so restoreParam reads back the
	 * latest value.
	 */
	void setCanClick(boolean canClick) {
		ViewPairingWith.canClick = canClick;
		activityParam.putBoolean("bCanClick", ViewPairingWith.canClick);
	}

	void setPairKey(String pairKey) {
		ViewPairingWith.pairKey = pairKey;
		activityParam.putString("pairkey", ViewPairingWith.pairKey);
	}

	void setTitleId(int titleId) {
		ViewPairingWith.titleId = titleId;
		activityParam.putInt("sTitleId", ViewPairingWith.titleId);
	}

	void setTipId(int tipId) {
		ViewPairingWith.tipId = tipId;
		activityParam.putInt("sTipId", ViewPairingWith.tipId);
	}

	@Override
	public void finish() {
		// The callback is unregistered before unbinding, and the service is released last; any
		// exception is swallowed so finish still goes ahead, but a failed unbind skips release.
		try {
			if (remoteService != null)
				remoteService.unregisterCallback(serviceCallback);
			this.unbindService(serviceConnection);
			if (remoteService != null)
				remoteService.release();
		} catch (Exception localException) {
		}

		// Stops the service that initialize started explicitly; unbinding alone does not stop a
		// started service.
		if (pendingIntent != null) {
			this.stopService(pendingIntent);
		}

		super.finish();
	}

	String getTipText(int tipId) {
		// Ids of 0 or less give an empty string; for example titleId 0 yields "", and
		// registerFinishReceiver then keeps the title it already shows.
		String ret = "";
		if (tipId > 0) {
			// The pairing and confirm tips are formatted with the pair key and the device name;
			// the connect title uses only the device name.
			if (tipId == R.string.UI_TIP_PaWi)
				ret = getResources().getString(tipId, pairKey, device.name);
			else if (tipId == R.string.UI_TIP_CONFIRM)
				ret = getResources().getString(tipId, pairKey, device.name);
			else if (tipId == R.string.UI_TITLE_CONN_WITH)
				ret = getResources().getString(tipId, device.name);
			else
				ret = getResources().getString(tipId);
		}

		return ret;
	}

	void showTimeoutDialog(int title) {
		activityParam.putInt("stimeoutdlgTitle", title);
		String sTitle = getResString(title);
		(new DialogBuilder(Objects.requireNonNull(dialogManager), this, "Dlg_resume_times_out",
				activityParam))
				.setTitle(sTitle)
				.setCancelable(false)
				.setMessage(
						String.format(
								getResString(R.string.UI_MSGBOX_TEXT_PAIRING_FAILED),
								device.name))
				.setPositiveButton(R.string.UI_MSGBOX_BTN_OK,
						new PairingConfirmOkListener(this)).show();
	}

	@Override
	public void onDestroy() {
		// Mirrors finish but neither releases nor stops the service.
		try {
			if (remoteService != null)
				remoteService.unregisterCallback(serviceCallback);
			this.unbindService(serviceConnection);
		} catch (Exception localException) {
		}

		super.onDestroy();
	}

	/**
	 * Created along with the instance, so it exists before the service connection can register it.
	 */
	RemoteServiceCallback serviceCallback = new PairingMessageRelay(this);

	@Override
	protected void initialize() {
		Logger.info(tag, "start service");
		// The view is built first so that device is known before the service connects.
		initView();
		pendingIntent = new Intent(this, DMIPairQueryService.class);
		startService(pendingIntent);
		serviceConnection = new PairingServiceConnection(this);
		Logger.info(tag, "bind & connect service");
		// The service is started and then bound, so it can outlive the binding; flag 1 is
		// Context.BIND_AUTO_CREATE.
		bindService(pendingIntent, serviceConnection, 1);
	}

	@Override
	void restoreParam() {
		super.restoreParam();
		
		// A saved value replaces the static only when it differs from its default; for example a
		// stored sTitleId of 0 keeps the current title.
		int titleId = activityParam.getInt("sTitleId", 0);
		if (titleId != 0)
			ViewPairingWith.titleId = titleId;
		int tipId = activityParam.getInt("sTipId", R.string.UI_TIP_PaWi);
		if (tipId != R.string.UI_TIP_PaWi)
			ViewPairingWith.tipId = tipId;
		String tempKey = activityParam.getString("pairkey", "1234");
		if (!tempKey.equalsIgnoreCase(pairKey))
			pairKey = tempKey;
		// Only a saved true is applied, so this step never resets canClick to false.
		boolean tempClick = activityParam.getBoolean("bCanClick", false);
		if (tempClick)
			canClick = tempClick;
		Logger.info(tag, pairKey + ":" + ViewPairingWith.titleId + ":" + ViewPairingWith.tipId);
		
	}

	@Override
	void onBackKey() {
		if (!viewReady) {
			return;
		}
		if (cancelListener == null) {
			Logger.error(tag, "on_back_key,m_btnBackPress is null");
			closeApp = true;
			finish();
		} else {
			// Passing null simulates a cancel-button press.
			cancelListener.onClick(null);
		}
	}

	@Override
	public void loadView() {
		try {
			registerFinishReceiver();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn(tag, "show, can not started! (short of args?)");
			// Any failure while setting up the view ends the whole app.
			AppFinisher.getInstance().finishApp(this);
		}

	}

	@Override
	void onOrientationChanged() {
		super.onOrientationChanged();
		if (viewReady) {
			setFooterMode(1);
			setButtonText(midButton, R.string.UI_MSGBOX_BTN_CANCEL,
					R.drawable.icon_btn_cancel_dark_s);
			primaryButton.setVisibility(View.GONE);
			secondaryButton.setVisibility(View.GONE);
			midButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	Boolean registerFinishReceiver() {
		Logger.info(tag, "set_view()");
		viewReady = true;
		if (hasParam("phone_info")) {
			phone = (DMIPhone) getParam("phone_info");
		}
		if (phone == null)
			phone = new DMIPhone();
		// An empty activityParam means a fresh start, so any modules left over on the phone record
		// are cleared.
		if (activityParam.isEmpty())
			phone.modules.clear();
		phone.btDevice = device;

		progressBar.setVisibility(View.VISIBLE);
		this.activityState
				.setListener(new PairingMessageHandler(this));
		setStepProgress(3);
		if (remoteService != null)
			try {
				remoteService.sendCommand((String) getParam("selPhoneModel"));
				Logger.debug(tag,
						"Manufacturer:" + (String) getParam("selPhoneMaker")
								+ "|Modle:"
								+ (String) getParam("selPhoneModel"));
				remoteService.setBtDevice(device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		String tipText = getTipText(titleId);
		if (tipText.length() > 0) {
			titleView.setText(tipText);
		}

		// Existing dialogs are shown again when parameters were restored, or re-created by method
		// name otherwise; the service calls below run only when no dialog is pending.
		if (dialogManager.count() > 0) {
			if (hasActivityParam)
				dialogManager.showAll();
			else
				invokeDialogMethods();
		} else if (activityParam.containsKey("DMIDialogManager")) {
			invokeDialogMethods();
		} else if (remoteService != null) {
			// check paired state and determine to start or reconnect
			boolean paired = false;
			try {
				// The isDiscovering result is treated as the paired flag that decides between
				// reconnecting and starting a new pairing.
				paired = remoteService.isDiscovering();
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			if (paired) {
				Logger.info(tag, "paired yet");
				if (tipText.length() <= 0) {
					setTitleId(R.string.UI_TITLE_CONN_WITH);
					tipText = getTipText(titleId);
				}
				titleView.setText(tipText);

				// On a restored instance the connect or pair request is not sent a second time.
				if (!hasActivityParam)
					try {
						remoteService.isPaired(device);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			} else {
				Logger.info(tag, "start pair");
				setTitleId(R.string.UI_TITLE_PAIRING);
				titleView.setText(getTipText(titleId));
				if (!hasActivityParam)
					try {
						remoteService.isOpen();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
			}
		}

		midButton.setOnClickListener(cancelListener);
		// Cleared here so the restore behaviour applies only to the first setup after recreation.
		if (hasActivityParam)
			hasActivityParam = false;
		// Queues message 159 to the state handler one second (1000 ms) after setup.
		activityState.sendMessageDelayed(
				activityState.obtainMessage(159), 1000L);

		// Adds a phonebook progress row to the title area and hides the main content area when the
		// device came from the intent.
		if (!fromSelector) {
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.pair_layout, null);
			((HtcListItem1LineTextProgressBar) v
					.findViewById(R.id.item_1line_progress_rw))
					.setPrimaryText(R.string.UI_MOD_PHONEBOOK);
			((LinearLayout) findViewById(R.id.DMITitleContent)).addView(v);
			((LinearLayout) findViewById(R.id.DMIContent))
					.setVisibility(View.GONE);
		}
		return true;
	}

	void finishApp() {
		AppFinisher.getInstance().finishApp(this);
	}
}
