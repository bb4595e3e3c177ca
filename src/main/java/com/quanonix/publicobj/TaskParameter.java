/*
 * Gathers what one transfer task needs for a content type. The UI context, handler, Bluetooth
 * device and parser policy are copied from ParametersFromUI at construction. The communication
 * class, policy, UUIDs and parser class are then looked up by InitFromPhoneSetting. contentName,
 * set by the constructor, keys those lookups.
 */
package com.quanonix.publicobj;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.quanonix.log.Logger;
import com.quanonix.config.XMLConfiguration;

public class TaskParameter {
	public static final String LOGTAG = "TaskParameter"; // debug
	
	public int contentType = 0; //0:PB --- 1:Calendar  --- 2:SMS
	public String contentName = "pb";
	
	public Context context = null;
	public Handler uiHandler = null;
	
	
	public ReadParameters rPara = new ReadParameters();
	public ParserParameters pPara = new ParserParameters();
	/**
	 * Left null, and WriteParameters holds no fields.
	 */
	public WriteParameters wPara = null;
	
	public class ReadParameters {
		public String commuClassName = null;
		public String commuPolicy = null;
		public BluetoothDevice btDevice = null;
		public String[] uuid = null;
	}
	
	public class ParserParameters{
		public String parserClassName = null;
		public String parserPolicy = null;
	}
	
	public class WriteParameters {
		
	}
	
	public TaskParameter(int contentType, String contentName, ParametersFromUI uiPara){
		this.contentType = contentType;
		this.contentName = contentName;
		
		InitFromUIPara(uiPara);
	}
	
	
	private void InitFromUIPara(ParametersFromUI uiPara){
		this.context = uiPara.context;
		this.uiHandler = uiPara.uiHandler;
		
		this.rPara.btDevice = uiPara.btDevice;
		
		// Only contentType 0, 1 or 2 picks a policy; any other value is logged and leaves
		// parserPolicy null.
		if(this.contentType == 0) this.pPara.parserPolicy = uiPara.pbParserPolicy;
		else if(1 == this.contentType) this.pPara.parserPolicy = uiPara.calParserPolicy;
		else if(2 == this.contentType) this.pPara.parserPolicy = uiPara.smsParserPolicy;
		else {
			Logger.i(LOGTAG, "wrong module type: "+String.valueOf(this.contentType)+" ModuleName: "+this.contentName);
		}
	}
	
	
	/**
	 * Overwrites the read and parser class settings from the config for this content name and
	 * phone model. The btDevice and parserPolicy taken from the UI are kept.
	 */
	public void InitFromPhoneSetting(XMLConfiguration phoneSettingConfig, String phoneModel){
		//read communication settings
		this.rPara.commuClassName = phoneSettingConfig.getCommClassName(this.contentName, phoneModel);
		this.rPara.commuPolicy = phoneSettingConfig.getCommuPolicy(this.contentName, phoneModel);
		this.rPara.uuid = phoneSettingConfig.getUUID(this.contentName, phoneModel);
		
		//read parser settings
		this.pPara.parserClassName = phoneSettingConfig.getParserClassName(this.contentName, phoneModel);
	}
}
