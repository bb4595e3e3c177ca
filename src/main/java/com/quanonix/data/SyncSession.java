package com.quanonix.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.quanonix.serializer.PhoneSetting;

/**
 * Settings of one module's run, shared by its reader, parser and writer threads: the old phone,
 * the reader class with its RFCOMM service UUIDs, and the parser class with its policy.
 */
public class SyncSession {
	/** The reader side. */
	public static class ComponentSettings {
		public BluetoothDevice device;
		public String[] uuids;
		public String serviceName;
		public String className;
	}

	/** The parser side. */
	public static class ParserSettings {
		public String policy;
		public String className;
	}

	public Context context;
	public Handler handler;
	public int moduleType;
	public String name;
	/** Which attempt of the module this is (the reader's channel). */
	public int state = 0;
	public String deviceName;
	public String packageName;
	public String serviceName;
	public ComponentSettings componentSettings = new ComponentSettings();
	public ParserSettings parserSettings = new ParserSettings();

	public SyncSession(int moduleType, String name, TransferConfig config) {
		this.moduleType = moduleType;
		this.name = name;
		context = config.context;
		handler = config.handler;
		deviceName = config.deviceName;
		packageName = config.packageName;
		serviceName = config.serviceName;
		componentSettings.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(config.device);
		// The reader's service is the module's policy (the SyncML readers' entry in syncml.config.xml);
		// config.serviceName is the writer's account.
		componentSettings.serviceName = config.deviceUuids[moduleType];
		parserSettings.policy = config.deviceUuids[moduleType];
	}

	/**
	 * Takes the reader class, its UUIDs, the parser class and the default policy of the phone's
	 * communication type.
	 */
	public void applySettings(PhoneSetting.SettingType setting) {
		componentSettings.className = setting.getReaderClass();
		componentSettings.uuids = setting.getUuidsList().toArray(new String[0]);
		parserSettings.className = setting.getParserClass();
		// A module left at its default mode parses with the communication type's policy.
		if (parserSettings.policy == null || "default".equals(parserSettings.policy))
			parserSettings.policy = setting.getPolicy();
	}
}
