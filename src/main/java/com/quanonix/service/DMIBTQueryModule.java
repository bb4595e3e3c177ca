/*
 * Finds out which phone model a remote Bluetooth device is and which data modules it supports, and
 * reports each step to the UI through numbered SendMsg codes. dmi_bt_query_phone_model starts
 * query_info_thread, which runs up to three SDP rounds through dmi_do_sdp, then tries a DUN modem
 * query for a model string, looks that model up in the ReturnString.xml asset, and falls back to a
 * phonebook-only PBAP setup. dmi_do_sdp waits on SDPReceiver, which fills m_uuids under its lock
 * and raises m_bGotIt. dmi_bt_query_phone_history starts query_history_thread, which reads saved
 * result marks per device address and checks the content providers to report which modules hold
 * imported data.
 */
package com.quanonix.service;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Parcelable;
import android.util.Log;

import com.quanonix.bluetooth.BtQueryManufacturer;
import com.quanonix.bluetooth.ExceptionForUI;
import com.quanonix.pim.G2Calendar;
import com.quanonix.pim.G2Phonebook;
import com.quanonix.pim.G2Sms;
import com.quanonix.ui.DataStructures;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class DMIBTQueryModule extends DMIFunctionModule {
		
	/**
	 * Progress codes passed to SendMsg; the 300 range keeps them apart from the scan module's
	 * 101–108 codes.
	 */
	public final static int DMI_BT_QUERY_START_ACTION = 300;
	public final static int DMI_BT_QUERY_FAIL_ACTION = 301;
	public final static int DMI_BT_QUERY_FAIL_TIMEOUT_ACTION = 302;
	public final static int DMI_BT_LOADPHONECFG_START_ACTION = 303;
	public final static int DMI_BT_PHONE_MODEL_ACTION = 304;
	public final static int DMI_BT_PHONE_MOD_CONFIG_ACTION = 305;
	public final static int DMI_BT_PHONE_CONFIG_ACTION = 306;
	public final static int DMI_BT_LOADPHONECFG_END_ACTION = 307;
	public final static int DMI_DMI_HISTORY_ACTION = 308;
	public final static int DMI_DMI_IMPORTED_MODS_ACTION = 309;	
	public final static int DMI_BT_NOT_SUPPORT_ACTION = 310;
	public final static int DMI_BT_FETCHUUIDSWITHSDP_ACTION = 311;
	
	String TAG = "DMI Serivce - Query";	
	/**
	 * Shared by the caller, the worker threads and SDPReceiver; each query call replaces it.
	 */
	DMIBTDevice m_target = null; 
	String m_phoneModel = null;
	int m_failedCount = 0;
	BTHideAPIRunner m_apiRunner = null;		
	/**
	 * Filled by SDPReceiver and cleared or copied by the worker thread, so every access locks the
	 * list itself.
	 */
	ArrayList<String> m_uuids = new ArrayList<String>();
	SDPReceiver m_sdpRec = new SDPReceiver();
	/**
	 * Volatile so the polling loop in dmi_do_sdp sees the receiver's write without taking a lock.
	 */
	volatile boolean m_bGotIt = false;
	DMIPhone m_phone = null;
	
	/**
	 * Static, so the limit is shared by all instances; compared as m_failedCount >= 3.
	 */
	static int QUERY_FAIL_TIMEOUT_LIMIT = 3; // if DUN query fails X times, abort IO operation
	
	/* override */public void init_module() {
		// Bond state changes are registered too, but onReceive acts only on the UUID action and
		// merely logs the others.
		IntentFilter filter = new IntentFilter();
		filter.addAction(SDPReceiver.ACTION_SDP_COMING);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		
		registerReceiver(m_sdpRec, filter);
	}
	
	/* override */public void finalize_module() {
		unregisterReceiver(m_sdpRec);
	}
	
	
	/**
	 * Polls every 100 ms for at most 100 ticks, so one call waits about 10 s. An interrupted sleep
	 * does not count a tick. Returns a copy of the list the receiver fills, which is not cleared here,
	 * so UUIDs from earlier calls in a run stay in it.
	 */
	ArrayList<String> dmi_do_sdp(){
		m_bGotIt = false;
		// The flag is cleared before this request, so a reply that arrives while the loop is still
		// starting is not lost.
		m_apiRunner.dmi_api_fetchUuidsWithSdp();
		int timeouttick = 100;
		int timetick = 0;
		while (!m_bGotIt&& (timetick < timeouttick) ) {
			try {
				Thread.currentThread().sleep(100);
				timetick++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Reaching the limit means the loop ran its full 100 ticks without the receiver having
		// answered first.
		if( timetick ==  timeouttick){
			Log.e("Bluetooth", "Bluetooth Error = " + String.valueOf(109));
			Log.e(TAG, "fetch uuid timeout");
		}
		
		synchronized (m_uuids) {
			// The copy is taken under the lock so the caller can iterate it while the receiver
			// keeps adding.
			return new ArrayList<String>(m_uuids);
		}
	}
	
	private boolean has_pbap(ArrayList<String> uuidList){
		// An exact contains match on the upper-cased strings the receiver stores; either of the
		// two PBAP UUIDs is enough.
		return 	(uuidList.contains(BtQueryManufacturer.PBAP_PSE_UUID_STR) 		
				|| 
				uuidList.contains(BtQueryManufacturer.BDCOM_PBAP_UUID_STR));
	}
	
	/**
	 * Returns true only when a record matches m_phoneModel, after sending the phone config, up to
	 * three module configs and the END code; returns false on no match or on any exception,
	 * leaving the caller to try PBAP.
	 */
	private boolean query_xml(){
		AssetManager am = m_service.getResources().getAssets();
				
		InputStream returnStringXml = null;
		try {
			returnStringXml = am.open("ReturnString.xml");
			SAXReader xmlReader = new SAXReader();
			Document doc = xmlReader.read(returnStringXml);
			// match the model by attribute value instead of building the XPath from it
			Node node = null;
			for (Object rs : doc.selectNodes("returnstrings/rs")) {
				// m_phoneModel is non-null here because the caller checks it first; rows without a
				// value attribute simply never match.
				if (m_phoneModel.equals(((Element) rs).attributeValue("value"))) {
					node = (Node) rs;
					break;
				}
			}
			if (node != null) {
				Element e = (Element) node;
				String phoneProcType = e.attributeValue("communication");
				SendMsg(DMI_BT_PHONE_CONFIG_ACTION, phoneProcType);
				
				{
					// Module IDs 0, 1 and 2 stand for pb, cal and sms; query_history_thread uses
					// the same IDs with get_modulebyID.
					Node nodePb = node.selectSingleNode("module[@type='pb']");
					if (nodePb != null) {
						DMIPhone.DMIPhoneModule pbMod = new DMIPhone.DMIPhoneModule(m_service,
								0);
						nodePb = (Element) nodePb;
						// dom4j returns null for a missing attribute, so the policy may be null.
						pbMod.m_policy = ((Element) nodePb).attributeValue("policy");
		
						SendMsg(DMI_BT_PHONE_MOD_CONFIG_ACTION, pbMod);
					}
				}
		
				{
					Node nodeCal = node.selectSingleNode("module[@type='cal']");
					if (nodeCal != null) {
						DMIPhone.DMIPhoneModule calMod = new DMIPhone.DMIPhoneModule(m_service,
								1);
						nodeCal = (Element) nodeCal;
						calMod.m_policy = ((Element) nodeCal).attributeValue("policy");
		
						SendMsg(DMI_BT_PHONE_MOD_CONFIG_ACTION, calMod);
					}
				}
		
				{
					Node nodeSms = node.selectSingleNode("module[@type='sms']");
					if (nodeSms != null) {
						DMIPhone.DMIPhoneModule smsMod = new DMIPhone.DMIPhoneModule(m_service,
								2);
						nodeSms = (Element) nodeSms;
						smsMod.m_policy = ((Element) nodeSms).attributeValue("policy");
		
						SendMsg(DMI_BT_PHONE_MOD_CONFIG_ACTION, smsMod);
					}
				}

				returnStringXml.close();
				SendMsg(DMI_BT_LOADPHONECFG_END_ACTION);
				return true;
			} else {
				Log.d(TAG, "not supported phone model.(no record in xml), try PBAP");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (returnStringXml != null) {
				try {
					returnStringXml.close();
				} catch (Exception ignored) {
				}
			}
		}
		
		return false;
	}

	public boolean dmi_bt_query_phone_model(DMIBTDevice d) {
		// A new runner is built per call so the SDP fetch and the receiver's UUID read both
		// address this device.
		m_target = d;
		m_apiRunner = new BTHideAPIRunner(m_target.device);
		new query_info_thread().start();
		return true;
	}
	
	public void dmi_bt_query_phone_history(DMIBTDevice d, DMIPhone phoneinfo) {
		m_target = d;
		m_phone = phoneinfo;
		new query_history_thread().start();
	}
		
	class query_history_thread extends Thread {
		@Override
		public void run() {
			// build statistics from file
			DataStructures.SerialHashMap opHistory = new DataStructures.SerialHashMap();

			// Used as the mark when the history file lacks this address or cannot be read.
			String m_opMark = m_phone.get_default_result_string().toString();

			//load the operation mark
			FileInputStream fis = null;
			try {
				fis = m_service.openFileInput("op_history.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				// The file holds one serialized map keyed by device address; on any failure
				// opHistory stays empty and is still sent below.
				opHistory = (DataStructures.SerialHashMap) ois.readObject();
				if(true == opHistory.containsKey(m_target.address)){
					m_opMark = opHistory.get(m_target.address);
				}
				Log.d(TAG, "pre-op-result:" + m_opMark);
				ois.close();
				fis.close();
			} catch (Exception e) {
				Log.e(TAG, "op history load failed");
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ignored) {
					}
				}
			}
			
			SendMsg(DMI_DMI_HISTORY_ACTION, opHistory);
			
			
			ArrayList<DMIPhone.DMIPhoneModule> importedMod = new ArrayList<DMIPhone.DMIPhoneModule>();
			// Character i of the mark belongs to module i; with mark "101", only pb and sms are
			// checked, and each counts as imported only if its provider also reports a nonzero
			// count.
			for(int i = 0; i < m_opMark.length(); i++){
				DMIPhone.DMIPhoneModule m = m_phone.get_modulebyID(i);
				
				if(null != m){
					m.m_preResult = m_opMark.charAt(i);
					if(m.m_preResult == '1'){
						// check actual data for validation
						if( (i ==  0) && (G2Phonebook.InquireContactNumbers(m_service.getContentResolver()) != 0)){
							m.m_bImported = true;
							importedMod.add(m);
						}else if((i ==  1) && (G2Calendar.getEventCounts(m_service.getContentResolver()) != 0)){
							m.m_bImported = true;
							importedMod.add(m);
						}else if((i ==  2) && (G2Sms.getSmsCount(m_service.getContentResolver()) != 0)){
							m.m_bImported = true;
							importedMod.add(m);
						}
						
					}
				}

			}
			
			SendMsg(DMI_DMI_IMPORTED_MODS_ACTION, importedMod);
		}
	}
	
	class query_info_thread extends Thread {
		@Override
		public void run() {
			SendMsg(DMI_BT_QUERY_START_ACTION);
			// Reset on every run so a model or UUIDs from an earlier device do not mix into this
			// result.
			m_phoneModel = null;
			synchronized (m_uuids) {
				m_uuids.clear();
			}
			ArrayList<String> phoneUUIDs = null;			
			// m_failedCount carries over between runs until a DUN query succeeds.
			
			// try several times, until one service is found
			Log.d(TAG, "do SDP");
			// At most three SDP rounds of about 10 s each, so roughly 30 s pass before reporting
			// failure.
			for (int i = 0; i < 3; i++) {
				phoneUUIDs = dmi_do_sdp();
				if (phoneUUIDs.size() != 0) {
					break;
				}
			}
			
			Log.d(TAG, "source phone UUID:" + phoneUUIDs.toString());
			if (phoneUUIDs.size() == 0) {
				SendMsg(DMI_BT_FETCHUUIDSWITHSDP_ACTION);
			} else {
				BtQueryManufacturer m_query = new BtQueryManufacturer();
				m_query.SetBTRemote(m_target.device, m_uiHandler);
				// The DUN path is taken when the DUN UUID is advertised or the manufacturer query
				// reports the other service.
				if ((phoneUUIDs.contains(BtQueryManufacturer.DUN_UUID_STR))
						||m_query.HasNokiaService()) {
					Log.d(TAG, "work with DUN");
					try{
						m_phoneModel = m_query.QueryInfo();
						m_failedCount = 0;
					}catch (ExceptionForUI ui){
						Log.e(TAG, "dun query rejected/timeout");
						if(!has_pbap(phoneUUIDs)){
							Log.d(TAG, "user rejected connection request, and there's no PBAP -> MUST resume");
							m_failedCount++;
							// The count is reset when a DUN query succeeds.
							if(m_failedCount >= QUERY_FAIL_TIMEOUT_LIMIT){
								SendMsg(DMI_BT_QUERY_FAIL_TIMEOUT_ACTION);
							}else{
								SendMsg(DMI_BT_QUERY_FAIL_ACTION);
							}
							return;
						}
					}

					Log.d(TAG, "(modem query) phone model:" + m_phoneModel);
					
					// A null or empty model, or one missing from the XML, falls through to the
					// PBAP check.
					if(m_phoneModel != null && m_phoneModel.length() != 0){
						SendMsg(DMI_BT_PHONE_MODEL_ACTION, m_phoneModel);
						SendMsg(DMI_BT_LOADPHONECFG_START_ACTION);
						if(query_xml()){
							return;
						}
					}
				}
			
				// Reached when DUN is absent, the model is unknown, or DUN was rejected while PBAP
				// exists.
				if (has_pbap(phoneUUIDs)) {
					Log.d(TAG, "work with PBAP");
					// only the phonebook module is configured
					DMIPhone.DMIPhoneModule pbMod = new DMIPhone.DMIPhoneModule(m_service,
							0);
					pbMod.m_policy = "default";
					SendMsg(DMI_BT_PHONE_MOD_CONFIG_ACTION, pbMod);
					SendMsg(DMI_BT_PHONE_CONFIG_ACTION, "PBAP_TYPE_1");
					SendMsg(DMI_BT_LOADPHONECFG_END_ACTION);
				} else {
					Log.d(TAG, "not supported phone model.(no modem, no pbap)");
					// modem query failed & no PBAP
					SendMsg(DMI_BT_NOT_SUPPORT_ACTION);
				}
			}
		}
	}
	
	private class SDPReceiver extends BroadcastReceiver {
		public final static String ACTION_SDP_COMING = "android.bluetooth.device.action.UUID";
		public final static String EXTRA_SDP_UUID = "android.bluetooth.device.extra.UUID";			

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "coming action: " + action);
			
			// Broadcasts are ignored until a query has chosen a target device.
			if (null == m_target)
				return;
			
			if (action.equals(ACTION_SDP_COMING)) {
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);				
				// Broadcasts for other devices are skipped; UUIDs come from m_apiRunner rather
				// than the intent extra and are upper-cased to match the UUID constants.
				if (device.equals(m_target.device)) {					
					Parcelable[] uuids = m_apiRunner.dmi_api_getUuids();
					synchronized (m_uuids) {
						for (int i = 0; i < uuids.length; i++) {
							m_uuids.add(uuids[i].toString().toUpperCase());
						}
					}
				
					m_bGotIt = true;
					Log.e(TAG, "getuuid:" + m_uuids.toString());						
				}
			}
		} // END onReceive()
	}
}
