/*
 * Persists per-device module results in a private file as one Java-serialized NestedIntMap keyed
 * by the device address. loadHistory reads the whole map back and falls back to an empty map on
 * any read or cast failure, such as when the file does not exist yet. saveHistory merges the
 * current phone's modules into that device's record, then rewrites the whole file. Both methods
 * synchronize on the class, so a load and a save never interleave.
 */
package com.quanonix.service;

import android.content.Context;

import com.quanonix.log.Logger;
import com.quanonix.ui.NestedIntMap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class OpHistoryStore {

	public static synchronized NestedIntMap loadHistory(final Context context, final DMIPhone phone) {
		NestedIntMap hisData = new NestedIntMap();
		try (FileInputStream fis = context.openFileInput("op_history.txt");
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			hisData = (NestedIntMap)ois.readObject();
		} catch (Exception e) {
			Logger.debug("HistoryManager", "op history load failed(first run?)");
		}
		return hisData;
	}

	public static synchronized void saveHistory(final Context context, final DMIPhone phone,
			final NestedIntMap hisData) {
		if (null == phone || null == hisData) {
			return;
		}
		HashMap<Integer, Integer> preRecord = new HashMap<Integer, Integer>();
		if (null != hisData && hisData.containsKey(phone.btDevice.address)) {
			preRecord = hisData.get(phone.btDevice.address);
		}
		// Copying leaves preRecord unchanged, so the log line below can show the state before and
		// after this save.
		HashMap<Integer, Integer> record = new HashMap<Integer, Integer>(preRecord);
		for (int i = 0; i < phone.modules.size(); i++) {
			DMIPhone.DMIPhoneModule module = phone.modules.get(i);
			if (module.enabled) {
				// An enabled module stores 1 only when it is both selected and at status 1,
				// otherwise 0; for example, type 3 with 5 writes sets key 3 and key 103 = 5.
				if (module.selected && (module.status == 1)) {
					record.put(module.moduleType, 1);
				} else {
					record.put(module.moduleType, 0);
				}
				record.put(module.moduleType + 100, module.writeCount);
			} else {
				// A disabled module loses its result key unless its revision is 1; its +100 count
				// key is kept either way.
				if (module.revision != 1) {
					record.remove(module.moduleType);
				}
			}
		}
		hisData.put(phone.btDevice.address, record);
		Logger.info("HistoryManager", "pre-op result:" + preRecord.toString() + ";now result:" + record.toString());
		try (FileOutputStream fos = context.openFileOutput("op_history.txt", Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			oos.writeObject(hisData);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write deletes the file, so the next load starts from an empty map instead
			// of reading a partial stream.
			context.deleteFile("op_history.txt");
		}
	}
}
