/*
 * Drives the pairing screen from service message codes, with each what value selecting one step.
 * Codes in the 200s report pairing failure, timeout, success and the pairing key. Codes in the
 * 300s reset and fill pairingView.phone, storing it under "phone_info" as parts arrive. Code 307
 * hands the loaded phone to the service through bindDevice. Code 309 merges imported module state,
 * resets ViewSelectDataType's static selection and opens ViewReadWriteData, unless a
 * duplicate-data dialog is shown instead.
 */
package com.quanonix.ui;

import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

import com.quanonix.R;
import com.quanonix.log.Logger;
import com.quanonix.service.DMIMsgParam;
import com.quanonix.service.DMIPhone.DMIPhoneModule;
import com.quanonix.service.OpHistoryStore;
import com.quanonix.service.PairManager;

import java.util.ArrayList;
import java.util.HashMap;

class PairingMessageHandler implements MessageListener{

	final ViewPairingWith pairingView;

	PairingMessageHandler(ViewPairingWith pairingView) {
		this.pairingView = pairingView;
	}

	@Override
	public void onMessage(Message activityMsg) {
		Logger.debug(pairingView.tag, "coming msg: " + activityMsg.what);
		switch (activityMsg.what) {
		// When arg1 is 1, toast timers start with a message naming the phone, or with a generic
		// text when the Bluetooth name is null or empty; any other arg1 cancels the timers.
		case 10:
			Logger.debug(pairingView.tag, "notify show?: " + activityMsg.arg1);

			if (activityMsg.arg1 == 1) {
				String info;
				if( pairingView.phone.btDevice.name != null && pairingView.phone.btDevice.name.length() != 0 ){
					info = pairingView.getResString(R.string.UI_OPENOPORT_TEXT);
					info = String.format(info,
							pairingView.phone.btDevice.name);
				} else {
					info = pairingView.getResString(R.string.UI_OPENOPORT_SOURCEPHONE);
				}

				pairingView.startToastTimers(info, 300);
			} else {
				pairingView.cancelTimers();
			}

			break;
			// The cancel button's handler ignores clicks until this enables them through
			// setCanClick(true).
			case 159:{
				pairingView.setCanClick(true);
			}
			break;
		case 200:
			Logger.error(pairingView.tag, "pair fail");
			pairingView.showResumeDialog(
					R.string.UI_MSGBOX_TITLE_PAIRING_FAILED,
					R.string.UI_MSGBOX_CONN_FAILED);
			break;
		case 201:
			Logger.error(pairingView.tag, "pair fail timeout");
			pairingView
					.showTimeoutDialog(R.string.UI_MSGBOX_TITLE_PAIRING_FAILED);
			break;
		case 202:
			Logger.debug(pairingView.tag, "pair successful");
			// Success only calls isPaired for the device, and the return value is not used here.
			try {
				pairingView.remoteService
						.isPaired(pairingView.device);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case 203:
			// The key is stored and shown. A key equal to PairManager.defaultPin gets the
			// UI_TIP_PaWi tip and any other key gets UI_TIP_CONFIRM, then both text views are
			// refreshed from the stored ids.
			pairingView.pairKey = ((DMIMsgParam) activityMsg.obj).text;
			pairingView.setPairKey(pairingView.pairKey);

			if (PairManager.defaultPin
					.equals(pairingView.pairKey))
				pairingView.setTipId(R.string.UI_TIP_PaWi);
			else
				pairingView.setTipId(R.string.UI_TIP_CONFIRM);
			pairingView.setTitleId(R.string.UI_TITLE_PAIRING);

			pairingView.titleView
					.setText(pairingView.getTipText(pairingView.titleId));
			pairingView.tipView1.setText(pairingView.getTipText(pairingView.tipId));
			break;
		case 300:
			Logger.debug(pairingView.tag, "The size of the modlist is:" + pairingView.phone.modules.size());
			// A query start empties the module list so modules from an earlier run are not kept;
			// the tip id becomes 0 and its view is blanked.
			pairingView.phone.modules.clear();
			Logger.debug(pairingView.tag, "query start");

			pairingView.setTitleId(R.string.UI_TITLE_QUERYING_PHONE);
			pairingView.titleView
					.setText(pairingView.getTipText(pairingView.titleId));
			pairingView.setTipId(0);
			pairingView.tipView1.setText("");
			break;
		case 301:
			Logger.error(pairingView.tag, "dun query fail");
			pairingView.showResumeDialog(
					R.string.UI_MSGBOX_TITLE_QUERY_FAILED,
					R.string.UI_MSGBOX_CONN_FAILED);
			break;
		case 302:
			Logger.error(pairingView.tag, "dun query fail timeout");
			pairingView.showTimeoutDialog(
					R.string.UI_MSGBOX_TITLE_QUERY_FAILED);
			break;
		case 303:
			Logger.debug(pairingView.tag, "The size of the modlist is:" + pairingView.phone.modules.size());
			// Loading the phone config also starts from an empty module list, so modules later
			// added by code 305 start fresh.
			if(pairingView.phone.modules.size() > 0)
				pairingView.phone.modules.clear();
			Logger.debug(pairingView.tag, "load phone config start");
			pairingView.setTitleId(R.string.UI_TITLE_LOADING_PHONE_CONFIG);
			pairingView.titleView
					.setText(pairingView.getTipText(pairingView.titleId));
			pairingView.setTipId(0);
			pairingView.tipView1.setText("");
			break;
		case 304:
			pairingView.phone.phoneModel = ((DMIMsgParam) activityMsg.obj).text;
			Logger.debug(pairingView.tag, "get phone model: "
					+ pairingView.phone.phoneModel);
			pairingView.putParam("phone_info",pairingView.phone);
			break;
		case 305:
			DMIPhoneModule m = (DMIPhoneModule) activityMsg.obj;

			Logger.debug(pairingView.tag, "get phone module: "
					+ m.getDisplayName(pairingView)
					+ " ;policy: " + m.mode);
			
			pairingView.phone.modules.add(m);
			pairingView.putParam("phone_info", pairingView.phone);
			break;
			case 306:{
				DMIMsgParam param = (DMIMsgParam) activityMsg.obj;
				ArrayList<String> modules = param.strings;
				// The string list must hold at least two entries: index 0 is the process type and
				// index 1 the config info; a shorter list throws IndexOutOfBoundsException.
				pairingView.phone.processType = modules.get(0);
				pairingView.phone.configInfo = modules.get(1);				
				Logger.debug(pairingView.tag, "get phone proc type"
						+ pairingView.phone.processType);
				Logger.debug(pairingView.tag, "get phone info in xml"
						+ modules.toString());
				pairingView.putParam("phone_info", pairingView.phone);
			}
			break;
		case 307:
			Logger
					.debug(pairingView.tag,
							"load phone config end, going to load phone history");
			try {
				pairingView.remoteService.bindDevice(pairingView.device, pairingView.phone);
			} catch (RemoteException e) {
				e.printStackTrace();
				// If bindDevice fails remotely, the query-failed dialog is shown instead.
				pairingView.showResumeDialog(
						R.string.UI_MSGBOX_TITLE_QUERY_FAILED,
						R.string.UI_MSGBOX_CONN_FAILED);
			}
			break;
		case 308:
			String txt = ((DMIMsgParam) activityMsg.obj).text;
			NestedIntMap
					opHistory = new NestedIntMap();
			opHistory.parseFromString(txt);
			
			pairingView.putParam("opHistory",opHistory);
			break;
		case 309:
			ArrayList<DMIPhoneModule> importedMods = ((DMIMsgParam) activityMsg.obj).modules;
			Logger.debug(pairingView.tag, "get imported modules: "
					+importedMods.toString());
			// Each imported module copies selected and revision onto the first phone module with
			// the same moduleType. Imported modules with no match are ignored, and unmatched phone
			// modules keep their values.
			for (DMIPhoneModule imod : importedMods) {
				for (DMIPhoneModule mod : pairingView.phone.modules) {
					if (imod.moduleType == mod.moduleType) {
						mod.selected = imod.selected;
						mod.revision = imod.revision;
						break;
					}
				}
			}
			Logger.debug(pairingView.tag, pairingView.phone.toString());
			pairingView.putParam("phone_info", pairingView.phone);
			// The static selection state is wiped only when dataTypes is non-null, so the next
			// data-type screen builds its lists anew.
			if(ViewSelectDataType.dataTypes!=null){
				ViewSelectDataType.dataTypes = null;
				ViewSelectDataType.accountItems = null;
				ViewSelectDataType.phoneItems = null;
				ViewSelectDataType.selectionPb = 0;
				ViewSelectDataType.selectionCal = 0;
				ViewSelectDataType.selectIndex = 0;
				
				ViewSelectDataType.accounts = new ArrayList<>();
				ViewSelectDataType.googleAccounts = new ArrayList<>();
				ViewSelectDataType.exchangeAccounts = new ArrayList<>();
				ViewSelectDataType.selectedItems = null;
			}
			//open data
			DMIPhoneModule targetMod = pairingView.phone.modules.get(0);
			// Only the first phone module, taken just above, is stored as "selectedMods", so the
			// module list must not be empty here.
			ArrayList<DMIPhoneModule> selectedMods = new ArrayList<DMIPhoneModule>();
			selectedMods.add(targetMod);
			pairingView.putParam("selectedMods", selectedMods);

			NestedIntMap
					opHistories = OpHistoryStore.loadHistory(pairingView.getApplicationContext(), pairingView.phone);

			// warn about duplicates when this module was handled before and the phone already holds its data
			if (opHistories.containsKey(pairingView.phone.btDevice.address)) {
				HashMap<Integer, Integer> history = opHistories
						.get(pairingView.phone.btDevice.address);
				Integer operation;
				// History keys are the module type plus 100, so moduleType 2 is looked up as 102;
				// a missing key counts as 0.
				operation = targetMod.moduleType + 100;
				int opCount = 0;
				if (history.containsKey(operation)) {
					opCount = history.get(operation);
				}
				if (opCount > 0) {
					if (targetMod.createHandler(pairingView,
							targetMod.moduleType).countAll() > 0) {
						// Showing the duplicate dialog returns without opening ViewReadWriteData;
						// PairingOpenDataListener is a dialog button that opens it.
						pairingView.Dlg_duplicate_data();
						return;
					}
				}
			}
			pairingView.startActivityWithTransition(new Intent().setClass(pairingView,ViewReadWriteData.class),"open");
			break;
		case 310:
			// For an unsupported model the phone is still stored, sendFinishBroadcast(0) is called
			// and ViewNotSupportedModel is opened.
			pairingView.putParam("phone_info", pairingView.phone);
			pairingView
					.sendFinishBroadcast(0);
			pairingView.startActivityWithTransition(new Intent().setClass(pairingView,ViewNotSupportedModel.class),"open");
			break;
		case 311:
			pairingView.Dlg_fetchUUIDFail();
			break;
		case 312:{
			DMIPhoneModule module = (DMIPhoneModule) activityMsg.obj;
			// A null module clears every module; otherwise List.remove deletes the first entry
			// equal to the given module, per DMIPhoneModule's equals.
			if( module==null ){//remove all modules
				Logger.debug(pairingView.tag, "remove phone module:ALL");
				pairingView.phone.modules.clear();
			}
			else{
				Logger.debug(pairingView.tag, "remove phone module:" + module.toString());
				pairingView.phone.modules.remove(module);				
			}
			pairingView.putParam("phone_info", pairingView.phone);
		}
			break;
		default:
			break;
		}
	}

}
